package app.viewmodel;

public final class MutableExtras extends CreationExtras {

  public MutableExtras() {
    // With bit 1 set in flags, the first argument is ignored and the empty extras are copied, so
    // this starts out empty.
    this(null, 1, null);
  }

  public MutableExtras(CreationExtras initialExtras) {
    super();
    s1.f_2.e(initialExtras, "initialExtras");
    // The entries are copied in, so later set() calls on this object do not add keys to
    // initialExtras.
    a().putAll(initialExtras.a());
  }

  public MutableExtras(CreationExtras flagsExtras, int flags, s1.d_2 marker) {
    this((flags & 1) != 0 ? CreationExtras.Empty.INSTANCE : flagsExtras);
  }

  public final <T> void set(CreationExtras.Key key, T t) {
    s1.f_2.e(key, "key");
    // A key that is already present is overwritten.
    a().put(key, t);
  }
}
