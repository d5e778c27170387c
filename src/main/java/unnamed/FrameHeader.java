/*
 * Groups four byte fields with a start offset and a length into one mutable record, and tests
 * whether its code is one of two specific values.
 */
package unnamed;

final class FrameHeader {
	
	public byte kind;
	public byte flags;
	public byte level;
	public byte code;
	public int startOffset;
	public int length;
	
	public FrameHeader(byte kind, byte flags, byte level, byte code, int startOffset, int length) {
		this.kind = kind;
		this.flags = flags;
		this.level = level;
		this.code = code;
		this.startOffset= startOffset;
		this.length = length;
	}

	/**
	 * True only when code is 68 or 77; any other byte value gives false.
	 */
	public final boolean isSpecialCode() {
		if (this.code!=68 && this.code!=77) return false;
		return true;
	}
}
