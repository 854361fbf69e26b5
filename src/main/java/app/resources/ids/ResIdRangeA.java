/*
 * Holds two int constants, a first and a last bound, as fixed literals.
 */
package app.resources.ids;

public abstract class ResIdRangeA {
    public static final int firstId = 2130903040;
    public static final int lastId = 2130903053;
}
