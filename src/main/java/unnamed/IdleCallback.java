package unnamed;

/**
 * Called by InactivityTimer once a timing period has passed with no activity.
 */
public interface IdleCallback {
    /**
     * Takes no arguments, so the implementer keeps whatever state it needs itself.
     */
    void onIdle();
}
