/*
 * Checks Quaternion.rotationBetween, Matrix4.lookAt and the difference between transforming points
 * and directions. Known vectors are sent through the matrices and compared within 0.01.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {
    private static final float EPS = 0.01f;

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    public void rotationBetweenTurnsTheFirstVectorOntoTheSecond() {
        Quaternion q = new Quaternion();
        // Turning +z onto +x must take (0,0,2) to (2,0,0) and keep its length.
        Quaternion.rotationBetween(q, new Vector3Math(0, 0, 1), new Vector3Math(1, 0, 0));
        Matrix4 m = new Matrix4();
        m.setRotation(q);
        Vector3 v = new Vector3(0, 0, 2);
        m.transform(v);
        assertVector(2, 0, 0, v);
        // Opposite vectors along the turning axis that is tried first.
        Quaternion.rotationBetween(q, new Vector3Math(0, 1, 0), new Vector3Math(0, -1, 0));
        m.setRotation(q);
        v.set(0, 2, 0);
        m.transform(v);
        assertVector(0, -2, 0, v);
        // Equal vectors give the identity.
        Quaternion.rotationBetween(q, new Vector3Math(0, 1, 0), new Vector3Math(0, 2, 0));
        assertEquals(1f, q.w, 0f);
    }

    @Test
    public void lookAtViewMapsTheEyeToTheOriginAndTheCentreAhead() {
        Matrix4 view = new Matrix4();
        Vector3 eye = new Vector3(0, 10, -10);
        view.lookAt(eye, new Vector3(0, 0, 0), new Vector3(0, 1, 0), true);
        Vector3 v = new Vector3(0, 0, 0);
        view.transform(v);
        // The eye (0,10,-10) lies sqrt(200), about 14.142, from the origin, so the view matrix
        // puts the centre that far along +z.
        assertVector(0, 0, 14.142f, v);
        Matrix4 camera = new Matrix4();
        // With false, lookAt builds the matrix that undoes the view, so the view's result goes
        // back to the origin.
        camera.lookAt(eye, new Vector3(0, 0, 0), new Vector3(0, 1, 0), false);
        camera.transform(v);
        assertVector(0, 0, 0, v);
    }

    @Test
    public void transformAddsTranslationButDirectionsDoNot() {
        Matrix4 m = new Matrix4();
        // 1.5707964 is pi/2, a quarter turn about z that takes x onto y.
        m.setRotationZ(1.5707964f);
        m.setTranslation(1, 2, 3);
        Vector3 p = new Vector3(1, 0, 0);
        m.transform(p);
        // The point is turned to (0,1,0) and then moved by (1,2,3) to (1,3,3). The direction gets
        // only the turn.
        assertVector(1, 3, 3, p);
        Vector3 d = new Vector3(1, 0, 0);
        m.transformDirection(d);
        assertVector(0, 1, 0, d);
    }
}
