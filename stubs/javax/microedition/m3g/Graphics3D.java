/*
 * Stand-in for the JSR-184 (M3G) renderer, which no package registry serves.
 * It holds only the member the game calls; there is no 3D rendering behind it.
 */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }
}
