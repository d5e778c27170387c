/*
 * Declares a final class whose only member is an empty public constructor.
 */
package unnamed;

final class EmptyHolder {

    public EmptyHolder() {
    }
}
