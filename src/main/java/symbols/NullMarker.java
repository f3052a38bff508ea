/*
 * Gives StateStream a single non-null value to store in place of null.
 */
package symbols;

/** Stands for null in a cell that cannot hold null. */
public enum NullMarker {
    NULL
}
