/*
 * A writable CreationExtras: the constructor copies an initial extras' entries into the inherited
 * map, set adds or replaces a key, and get reads it back. The no-argument form starts from
 * CreationExtras.Empty.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {

  public MutableExtras() {
    this(null, 1, null);
  }

  public MutableExtras(CreationExtras initialExtras) {
    super();
    Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
    getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
  }

  /**
   * Bit 1 of flags means the first argument was left out, so Empty takes its place; the marker is
   * not read.
   */
  public MutableExtras(CreationExtras flagsExtras, int flags, DefaultConstructorMarker marker) {
    this((flags & 1) != 0 ? CreationExtras.Empty.INSTANCE : flagsExtras);
  }

  public final <T> void set(CreationExtras.Key key, T t) {
    Intrinsics.checkNotNullParameter(key, "key");
    getMap$lifecycle_viewmodel_release().put(key, t);
  }

  @Override
  public <T> T get(CreationExtras.Key<T> key) {
    return (T) getMap$lifecycle_viewmodel_release().get(key);
  }
}
