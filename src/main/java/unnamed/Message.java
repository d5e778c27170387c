package unnamed;

/**
 * A UI event that a widget or page posts to its owner: a command code and the object that
 * posted it (the argument posters pass is not kept).
 */
public final class Message {
    private final int type;
    private final Object source;

    /**
     * Both fields are final and set only here, so a message never changes after it is posted.
     */
    public Message(int type, int arg, Object source) {
        this.type = type;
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
