package app.vclick;

import android.util.Property;

/**
 * A {@link Property} whose values are set as ints.
 */
public abstract class IntProperty extends Property {

  public IntProperty(String name) {
    super(Integer.class, name);
  }

  public final void setValue(Object object, Integer value) {
    setIntValue(object, value);
  }

  public abstract void setIntValue(Object object, int value);

  @Override
  public void set(Object o, Object value) {
    // A value that is not an Integer throws ClassCastException, and a null throws
    // NullPointerException when it is unboxed.
    setValue(o, (Integer) value);
  }
}
