package unnamed;

/** UI元素的内边距和偏移量 */
final class Insets {
	/** 标准内边距 */
	public static int padding = 8;

	/** 横向偏移 */
	public int offsetX;

	/** 纵向偏移 */
	public int offsetY;
}
