package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
		this(0, 0, 0, 0);
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Right and bottom edges are excluded. For example, x=10, width=5 covers 10..14, so a point at
	 * 15 fails. A zero or negative size contains nothing.
	 */
	public final boolean contains(int x, int y) {
		Rect r = this;
		int w = r.width;
		int h = r.height;
		if ((w | h) < 0) {
			// at least one of the dimensions is negative...
			return false;
		}
		// Note: if either dimension is zero, tests below must return false...
		int r_x = r.x;
		int r_y = r.y;
		if (x < r_x || y < r_y) {
			return false;
		}
		w += r_x;
		h += r_y;
		//    overflow || intersect
		return ((w < r_x || w > x) && (h < r_y || h > y));
	}
}
