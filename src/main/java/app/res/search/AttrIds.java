/*
 * Groups three fixed integer id values under first, second and third names.
 */
package app.res.search;

public abstract class AttrIds {
    public final static int firstResId = 2130904205;

    public final static int secondResId = 2130904206;

    public final static int thirdResId = 2130904209;
}
