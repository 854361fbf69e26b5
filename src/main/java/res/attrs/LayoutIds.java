/*
 * Holds two integer resource attribute id constants.
 */
package res.attrs;

public abstract class LayoutIds {
  public static final int ATTR_VALUE = 2130903104;
  public static final int ATTR_SHAPE = 2130903783;
}
