/*
 * An EditText that shows the calculator formula and sizes its text to fit. The constructor picks a
 * maximum and minimum text size for the current layout, onMeasure records the available width, and
 * fitTextSize chooses between the two sizes. changeTextTo works out where the caret should land
 * and stores it in editIndex before setting the text. onTextChanged then refits the size, plays a
 * scale animation when the size changes, updates the accessibility description and places the
 * caret from editIndex, resetting it to -1. The hosting context must be the Calculator activity,
 * because the constructor casts to it.
 */
package com.vivo.calculator;

import app.calculator.ui.KeyMapper;
import app.calculator.ui.StringUtils;

import app.calculator.util.CalculatorUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import vivo.util.VLog;

public class CalculatorFormula extends EditText {
   private float maxTextSize;
   private float minTextSize;
   private boolean zoom = false;
   /**
    * Content width without horizontal padding, -1 until the first measure; while negative,
    * fitTextSize keeps the current size.
    */
   private int availableWidth = -1;
   /**
    * Caret position prepared by changeTextTo and consumed by onTextChanged; -1 means none is
    * pending.
    */
   private int editIndex = -1;
   private final Paint paint = new TextPaint();
   private Calculator calculator;
   private Calculator.MemoryOperationsListener displayMemoryListener;
   private float zoomScale = 1.0f;
   private Context context;
   private float textSizeStep;
   private final Rect textBounds = new Rect();

   public interface OnTextChangeListener {
   }

   public interface OnTextSizeChangeListener {
   }

   public CalculatorFormula(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.context = context;
      this.calculator = (Calculator) context;
      // Checked in order: foldable not in multi-window, then not portrait (1) or multi-window,
      // then the alternate portrait layout, otherwise portrait.
      if (CalculatorUtils.isFoldableDevice(context) && !this.calculator.isInMultiWindowMode()) {
         this.maxTextSize = getResources().getDimension(R.dimen.formula_text_size_max_fold);
         this.minTextSize = getResources().getDimension(R.dimen.formula_text_size_min_fold);
      } else if (getResources().getConfiguration().orientation != 1 || ((Activity) this.context).isInMultiWindowMode()) {
         this.maxTextSize = getResources().getDimension(R.dimen.formula_text_size_max_land);
         this.minTextSize = getResources().getDimension(R.dimen.formula_text_size_min_land);
      } else if (this.calculator.isAlternatePortraitLayout()) {
         this.maxTextSize = getResources().getDimension(R.dimen.formula_text_size_max_space);
         this.minTextSize = getResources().getDimension(R.dimen.formula_text_size_min_space);
      } else {
         this.maxTextSize = getResources().getDimension(R.dimen.formula_text_size_max_port);
         this.minTextSize = getResources().getDimension(R.dimen.formula_text_size_min_port);
      }
      // The step spans the whole range, so fitTextSize only ever returns the maximum or the
      // minimum size.
      this.textSizeStep = this.maxTextSize - this.minTextSize;
      if (canZoom()) {
         setTextSize(0, this.maxTextSize);
      }
   }

   private boolean canZoom() {
      // Below API 30 the activity must also report zoom enabled; on every API level, zoom needs
      // setZoom(true) and no multi-window.
      if (Build.VERSION.SDK_INT < 30) {
         Activity activity = (Activity) this.context;
         boolean zoomEnabled = activity instanceof Calculator ? ((Calculator) activity).isZoomEnabled() : false;
         return this.zoom && !((Activity) this.context).isInMultiWindowMode() && zoomEnabled;
      }
      return this.zoom && !((Activity) this.context).isInMultiWindowMode();
   }

   public void setSelectionSafe(int selectionStart, int textLength) {
      // Clamps the caret to the range 0 to textLength, so an out-of-range index never reaches
      // setSelection.
      if (selectionStart > textLength) {
         setSelection(textLength);
      } else if (selectionStart < 0) {
         setSelection(0);
      } else {
         setSelection(selectionStart);
      }
   }

   @Override
   public int getCompoundPaddingBottom() {
      // Removes up to the bottom padding's worth of font descent: padding 10 and descent 6 remove
      // 6, moving the text closer to the bottom edge.
      return super.getCompoundPaddingBottom() - Math.min(getPaddingBottom(), getPaint().getFontMetricsInt().descent);
   }

   @Override
   public int getCompoundPaddingTop() {
      getPaint().getTextBounds("H", 0, 1, this.textBounds);
      // Ascent is negative, so this removes the gap between ascent and the height of "H", limited
      // to the top padding: ascent -40 with an "H" 30 high removes 10.
      return super.getCompoundPaddingTop() - Math.min(getPaddingTop(), -(getPaint().getFontMetricsInt().ascent + this.textBounds.height()));
   }

   public float getMaximumTextSize() {
      return this.maxTextSize;
   }

   public float getMinimumTextSize() {
      return this.minTextSize;
   }

   public String getTextString() {
      return CalculatorUtils.toStandardNumber(getText().toString());
   }

   public void changeTextTo(CharSequence newText) {
      CharSequence oldText = getText();
      CharSequence strippedText = StringUtils.stripMatchingPrefix(newText, oldText, KeyMapper.asText(",").charAt(0));
      int newTextLength = TextUtils.isEmpty(newText) ? 0 : newText.length();
      int oldTextLength = TextUtils.isEmpty(oldText) ? 0 : oldText.length();
      VLog.d("BBKCalculator/CalculatorFormula", "changeTextTo:oldText:" + oldText + ",newText:" + newText);
      int indexOffset = 0;
      int selectionStart = getSelectionStart();
      if (selectionStart >= 0) {
         indexOffset = selectionStart;
      }
      // New caret equals the old caret plus the length change: a caret at 3 with the length going
      // from 4 to 5 gives 4.
      int index = indexOffset + newTextLength - oldTextLength;
      // Deleting a digit next to a group separator removes two characters at once
      if (!TextUtils.isEmpty(getTextString()) && indexOffset != getTextString().length() && ",".equals(String.valueOf(getTextString().charAt(indexOffset))) && newTextLength < oldTextLength && 2 == oldTextLength - newTextLength) {
         index += 1;
      }
      this.editIndex = index;
      // strippedText comes from StringUtils.stripMatchingPrefix applied to the new and old text
      // with the localized ',' passed. One character is announced by its key description, or by
      // the character itself when there is none. Longer text is announced as is, empty text is not
      // announced, and null announces the whole formula.
      if (strippedText != null) {
         if (strippedText.length() == 1) {
            char charAt = strippedText.charAt(0);
            String description = KeyMapper.getKeyDescription(getContext(), KeyMapper.keyForCharacter(charAt));
            if (description != null) {
               announceForAccessibility(description);
            } else {
               announceForAccessibility(String.valueOf(charAt));
            }
         } else if (strippedText.length() != 0) {
            announceForAccessibility(strippedText);
         }
      } else {
         announceForAccessibility(CalculatorUtils.toAccessibleText(this.context, newText.toString()));
      }
      // Empty text is set as is; anything else goes through setTextString for localization and
      // operator highlighting.
      if (TextUtils.isEmpty(newText)) {
         setText(newText, TextView.BufferType.SPANNABLE);
      } else {
         setTextString(newText.toString());
      }
   }

   public void clearZoomState() {
   }

   public float fitTextSize(String str) {
      // Without a measured width, with an empty size range or with zoom off, the current size is
      // kept unmeasured; empty text gets the maximum size.
      if (this.availableWidth < 0 || this.maxTextSize <= this.minTextSize || !canZoom()) {
         return getTextSize();
      }
      if (str == null || str.equals("")) {
         return this.maxTextSize;
      }
      this.paint.set(getPaint());
      // With a minimum of 30 and a maximum of 60 the step is 30, so the only candidate is 60. It
      // is kept if the text measures within availableWidth; otherwise the loop breaks and 30 is
      // returned.
      float fitSize = this.minTextSize;
      while (fitSize < this.maxTextSize) {
         float min = Math.min(this.textSizeStep + fitSize, this.maxTextSize);
         this.paint.setTextSize(min);
         if (this.paint.measureText(str) > this.availableWidth) {
            break;
         }
         fitSize = min;
      }
      VLog.d("BBKCalculator/CalculatorFormula", "lastFitTextSize = " + fitSize);
      return fitSize;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      this.availableWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
      // The refit is skipped while Calculator.animationPlaying is set, so a running animation
      // keeps its size.
      if (!Calculator.animationPlaying) {
         setTextSize(0, fitTextSize(getTextString()));
      }
   }

   @Override
   public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
      super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
      if (!TextUtils.isEmpty(getContentDescription())) {
         accessibilityNodeInfo.setText(getContentDescription());
      }
   }

   @Override
   protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
      super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
      VLog.d("BBKCalculator/CalculatorFormula", "text = " + charSequence + ", isCallZoom = " + canZoom() + ", mZoom = " + this.zoom);
      if (charSequence != null && !"".equals(charSequence)) {
         int length = charSequence.length();
         // The caret first jumps to the end; the editIndex block below sets the final position.
         if (!(getSelectionStart() == length && getSelectionEnd() == length)) {
            setSelection(length);
         }
         String currentText = getText().toString();
         if (canZoom()) {
            float textSize = getTextSize();
            float fitTextSize = fitTextSize(currentText);
            VLog.d("BBKCalculator/CalculatorFormula", "oldTextSize:" + textSize + ",newTextSize:" + fitTextSize + ",IS_ANIMATION_PLAYING:" + Calculator.animationPlaying);
            setTextSize(0, fitTextSize);
            // Animates only when the size really changed and no result is pending, no animation is
            // playing and this is not the first run. The start scale is the old size over the
            // fitted size, for example 60/30 = 2.0, so the text starts at its old visual size and
            // shrinks to 1.0. It pivots on the right edge at half height.
            if (!(fitTextSize == textSize || Calculator.resultPending || Calculator.animationPlaying || BBKCalculatorApplication.isFirstRun())) {
               float startScale = textSize / fitTextSize(getTextString());
               setPivotX(getWidth());
               setPivotY(getHeight() / 2.0f);

               ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, View.SCALE_X, startScale, 1.0f);
               ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, View.SCALE_Y, startScale, 1.0f);
               AnimatorSet set = new AnimatorSet();
               set.playTogether(animator1, animator2);
               set.setDuration(300L);
               //        设置动画插值器
               set.setInterpolator(new PathInterpolator(0.15f,0.25f,0.15f,1.0f));
               set.start();

            }
         }
         if (!TextUtils.isEmpty(charSequence)) {
            // The accessible form of the formula becomes the description, which
            // onInitializeAccessibilityNodeInfo reports as the node text.
            setContentDescription(CalculatorUtils.toAccessibleText(getContext(), charSequence.toString()));
         } else {
            setContentDescription(null);
         }
         VLog.d("BBKCalculator/CalculatorFormula", "mEditIndex:" + this.editIndex + ",textLength:" + length);
         int pendingIndex = this.editIndex;
         // A pending index within the text is used unless the text is a single character; a
         // missing or out-of-range index puts the caret at the end. Resetting to -1 afterwards
         // makes later text changes that bypass changeTextTo end at the last character.
         if (pendingIndex >= 0 || length != 0) {
            if (pendingIndex < 0 || pendingIndex > length) {
               setSelection(length);
            } else if (length == 1) {
               setSelection(length);
            } else {
               setSelection(pendingIndex);
            }
         } else {
            setSelection(0);
         }
         this.editIndex = -1;
      }
   }

   public void setOnDisplayMemoryOperationsListener(Calculator.MemoryOperationsListener memoryOperationsListener) {
      this.displayMemoryListener = memoryOperationsListener;
   }

   public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
   }

   public void setOnTextSizeChangeListener(OnTextSizeChangeListener onTextSizeChangeListener) {
   }

   @Override
   public void setTextSize(int unit, float size) {
      getTextSize();
      super.setTextSize(unit, size);
   }

   public void setZoom(boolean zoom) {
      this.zoom = zoom;
   }


   public void setTextString(String str) {
      // The number is localized first, and its operators are highlighted with the dynamic neutral
      // color under Material You, or with the app's highlight color otherwise.
      if (CalculatorUtils.isMaterialYouEnabled(context)) {
         setText(StringUtils.highlightOperators(context.getResources().getColor(R.color.material_dynamic_neutral100), CalculatorUtils.toLocalizedNumber(str)), TextView.BufferType.SPANNABLE);
      } else {
         setText(StringUtils.highlightOperators(context.getResources().getColor(R.color.highlighted_text_color), CalculatorUtils.toLocalizedNumber(str)), TextView.BufferType.SPANNABLE);
      }

   }

   public void moveCursorToEnd(CharSequence charSequence) {
      // Places the caret after the last character of the given text, or at 0 when it is empty.
      if (charSequence.length() > 0) {
         setSelection(charSequence.length());
      } else {
         setSelection(0);
      }
   }
}
