/*
 * Declares no methods; Scene skips background painting whenever one is set.
 */
package unnamed;

public interface SceneCallback
{
}
