/*
 * Holds one mutable static spacing value, starting at seven.
 */
package unnamed;

final class Defaults {
    
    public static int defaultSpacing = 7;
}
