/*
 * Declares no methods; Scene only holds one in its listener field.
 */
package unnamed;

public interface SceneListener
{
}
