package unnamed;

/**
 * A UI event that a widget or page posts to its owner: a command code, an argument and the
 * object that posted it.
 */
public final class Message {
    private final int type;
    private final int arg;
    private final Object source;

    public Message(int type, int arg, Object source) {
        this.type = type;
        this.arg = arg;
        this.source = source;
    }

    public final int getType() {
        return this.type;
    }

    /** The widget or page that posted this message. */
    public final Object getSource() {
        return this.source;
    }
}
