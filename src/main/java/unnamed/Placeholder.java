/*
 * Declares a class with no fields, so constructing one leaves no state behind.
 */
package unnamed;

public final class Placeholder
{

    public Placeholder()
    {
        int symbol = Integer.MAX_VALUE;
        int sorter = Integer.MAX_VALUE;
        int style = 0;
        int right = 0;
        Placeholder next = this;
    }
}
