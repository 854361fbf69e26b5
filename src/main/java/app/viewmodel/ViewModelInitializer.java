package app.viewmodel;

import r1.l_2;

/**
 * Pairs a class with its creation function. ViewModelFactory compares getClazz() with the
 * requested class.
 */
public final class ViewModelInitializer {

  private final Class clazz;
  private final l_2 initializer;

  public ViewModelInitializer(Class clazz, l_2 initializer) {
    s1.f_2.e(clazz, "clazz");
    s1.f_2.e(initializer, "initializer");
    this.clazz = clazz;
    this.initializer = initializer;
  }

  public final Class getClazz() {
    return this.clazz;
  }

  public final l_2 getInitializer() {
    return this.initializer;
  }
}
