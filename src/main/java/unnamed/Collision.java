package unnamed;

public final class Collision {

    /**
     * True when the point (x, y) lies inside the rectangle: rx <= x < rx + rw and ry <= y < ry + rh.
     */
    public static boolean contains(int x, int y, int rx, int ry, int rw, int rh) {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }
}
