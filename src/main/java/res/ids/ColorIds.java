package res.ids;

public abstract class ColorIds {
  /**
   * Resource ids for the normal, pressed and disabled colours.
   */
  public static final int COLOR_NORMAL = 2131099852;
  public static final int COLOR_PRESSED = 2131099853;
  public static final int COLOR_DISABLED = 2131099854;
}
