/*
 * Mutable integer x/y pair; equals compares the coordinates of another IntPoint.
 */
package unnamed;

public final class IntPoint {
	private int x;
	private int y;

	public IntPoint() {
		this(0, 0);
	}

	public IntPoint(int v1, int v2) {
        IntPoint target = this;
        int newY = v2;
        int newX = v1;
		target.x = newX;
		target.y = newY;
	}

	public final void set(int v1, int v2) {
        IntPoint target = this;
        int newY = v2;
        int newX = v1;
		target.x = newX;
		target.y = newY;
	}

    @Override
	public final boolean equals(Object v) {
		if (v instanceof IntPoint) {
            IntPoint other = (IntPoint)v;
			if (this.x == other.x && this.y == other.y) {
				return true;
			}

			return false;
		}

		// Any argument that is not an IntPoint, null included, goes to Object.equals, which is
		// true only for the same object.
		return super.equals(v);
	}
}
