/*
 * Holds one mutable static int, maxRetries, starting at 3.
 */
package unnamed;

final class Limits {
  public static int maxRetries = 3;
}
