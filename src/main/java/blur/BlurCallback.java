package blur;

/** Told whether a blur request took effect. */
public interface BlurCallback {
    void onResult(boolean success);
}
