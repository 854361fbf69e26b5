/*
 * Holds a single integer resource attribute id constant.
 */
package res.ids;

public abstract class AttrIds {
  public static final int ATTR_ID = 2130904143;
}
