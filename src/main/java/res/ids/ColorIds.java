/*
 * Exposes three resource ids taken from R.dimen as color-named constants.
 */
package res.ids;

import com.vivo.calculator.R;

public abstract class ColorIds {
  public static final int COLOR_NORMAL = R.dimen.res_color_normal;
  public static final int COLOR_PRESSED = R.dimen.res_color_pressed;
  public static final int COLOR_DISABLED = R.dimen.res_color_disabled;
}
