/*
 * Base for one animated effect owned by a VClickDrawable: subclasses paint it in full or sized
 * form, recompute state in onUpdate, which both start and onBoundsChanged call, and set finished
 * so the owner can discard it.
 */
package app.vclick;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class RippleEffect {
  protected VClickDrawable owner;
  protected long startTime;
  protected boolean finished;

  public RippleEffect(VClickDrawable vClickDrawable) {
    owner = vClickDrawable;
  }

  public abstract void draw(Canvas canvas, Paint paint);

  public abstract void drawSized(int i, int i2, Canvas canvas, Paint paint);

  public boolean isFinished() {
    return finished;
  }

  protected abstract void onUpdate();

  public abstract void reset();

  public void onBoundsChanged() {
    onUpdate();
  }

  public final void start() {
    onUpdate();
  }

  protected final void invalidateOwner() {
    // 触发重新绘制
    owner.invalidateInternal(false);
  }
}
