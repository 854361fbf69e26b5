/*
 * Two resource ids that VClickDrawable's context-only constructor picks between by ROM check.
 */
package app.vclick;

public abstract class VClickResIds {
    public final static int firstResId = 2131034903;
    public final static int secondResId = 2131034904;
}
