package com.vivo.calculator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.calculator.exchangelist.CountryList;

import listener.ExchangeListener;
import app.calculator.util.CalculatorUtils;
import vivo.util.VLog;

/**
 * Currency exchange screen with two rows, a local input and result above and an other-currency
 * input and result below. The class acts as its own listener for touches, clicks and every
 * animator it holds, so each animation callback tells animators apart by identity.
 */
public class ExchangeActivity extends Activity
        implements View.OnTouchListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener,
        CalculatorEngine.EngineListener,
        CalculatorEngine.OnKeyActionListener,
        ExchangeListener
{

    public static final String TAG = "BBKCalculator/ExchangeActivity";
    protected static final String REQUEST_CODE = "REQUEST_CODE";
    private static final String INTENT_ACTION = "";
    /**
     * This is static, so it is shared by every instance of this activity. It is set true on every
     * animation frame and cleared when any animator ends.
     */
    public static boolean isAnimating;
    public static float baseTextSizeLarge;
    public static float baseTextSizeSmall;
    public static float animStartX;
    public static float animStartY;
    public static float animDeltaX;
    public static float animDeltaY;
    private static float inputTextSize;
    private static float bottomTextWidth;
    private static float bottomBaseWidth;
    private static float exchangeTextSize;
    private static float othResultTextSize;
    private static float locResultTextSize;
    private static int locResultHeight;
    private static int insertOthToExchange;
    private static int otherInputHeight;
    private static int localInputHeight;
    private static int inputAreaHeight;

    private Context context;
    private SharedPreferences.Editor prefsEditor;
    private Intent intent;

    private RelativeLayout resultLayout;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;

    private String localCurrencyCode;
    private String otherCurrencyCode;

    private ValueAnimator animFadeIn;
    private ValueAnimator animFadeOut;
    private ValueAnimator animScaleIn;
    private ValueAnimator animScaleOut;
    private ValueAnimator animResultIn;
    private ValueAnimator alphaAnimator;
    private ValueAnimator animErrorIn;
    private ValueAnimator animErrorOut;
    private ValueAnimator animMemoryIn;
    private ValueAnimator animMemoryOut;
    private ValueAnimator animShakeA;
    private ValueAnimator animShakeB;
    private ValueAnimator animShakeC;
    private ValueAnimator animBounce;
    private ValueAnimator animSlide;
    private ValueAnimator animFlash;

    private ExchangeState localState;
    private ExchangeState otherState;

    private boolean fadeEnabled = true;
    private float touchStartX = 0.0f;
    private float localOffsetY = 0.0f;
    private float bottomTextOffset = 0.0f;
    private float bottomTravelY = 0.0f;
    private float locResultTextOffset = 0.0f;
    private float mLocOffset = 0.0f;
    private float locResultTravelY = 0.0f;
    private float evaluateLocalAmount = 0.0f;
    private float alphaEnd = 0.0f;
    private float localScale = 0.0f;
    private float getDecimalLimit = 0.0f;
    private float pendingLocalOffset = 0.0f;

    private int clickCount = 0;
    private int pendingClicks = 0;
    private boolean pendingAnimation = false;
    private boolean isError = false;
    private String unprocessedChars = null;

    /**
     * These are the states the two rows move through. localState and otherState track each row
     * separately.
     */
    private enum ExchangeState {
        INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator == animResultIn) {
            localResultView.setAlpha(1.0f);
        } else if (animator == alphaAnimator) {
            otherResultView.setAlpha(1.0f);
        } else if (animator == animScaleIn) {
            ViewGroup.LayoutParams params = localInputView.getLayoutParams();
            // The start callback may widen this view while its text is larger than the target
            // size. Here it goes back to the container width once the scale-in is done.
            params.width = getContainerWidth();
            localInputView.setLayoutParams(params);
        } else if (animator == animErrorIn) {
            localResultView.setAlpha(0.0f);
        } else if (animator == animScaleOut) {
            ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
            params.width = getContainerWidth();
            otherInputView.setLayoutParams(params);
        } else if (animator == animErrorOut) {
            otherResultView.setAlpha(0.0f);
        } else if (animator == animMemoryIn) {
            // This pins the view at its final resting position and scale, because the last update
            // frame may not land exactly on progress 1.
            localInputView.setY(baseTextSizeLarge);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            float scale = getLocalScale();
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == animShakeC) {
            otherInputView.setY(baseTextSizeSmall);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            float scale = getBottomTargetScale();
            otherInputView.setScaleX(scale);
            otherInputView.setScaleY(scale);
        } else if (animator == animShakeA) {
            localInputView.setAlpha(1.0f);
            String input = getTopText();
            // The promoted text is written back in exponent form. The caret is then placed by the
            // length of the raw input, not the formatted text.
            localInputView.setText(buildExponentText(input).toString());
            localInputView.setSelection(input.length());
            // The result row is emptied, reset to its rest height, size and scale, and hidden.
            // Only after that does the state move to RESULT.
            localResultView.setText("");
            localInputView.setY(baseTextSizeLarge);
            localResultView.setY(animDeltaY);
            ViewGroup.LayoutParams resultParams = localResultView.getLayoutParams();
            resultParams.height = locResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locResultTextSize);
            localResultView.setScaleX(1.0f);
            localResultView.setScaleY(1.0f);
            localResultView.setTextColor(getInactiveTextColor());
            localResultView.setAlpha(0.0f);
            applyState(ExchangeState.RESULT);
        } else if (animator == animSlide) {
            otherInputView.setAlpha(1.0f);
            String input = getBottomText();
            otherInputView.setText(buildExponentText(input).toString());
            // Only the bottom row refreshes its accessibility description after its text is
            // replaced.
            otherInputView.setContentDescription(CalculatorUtils.toAccessibleText(context, otherInputView.getTextString()));
            otherInputView.setSelection(input.length());
            otherResultView.setText("");
            otherInputView.setY(baseTextSizeSmall);
            otherResultView.setY(animDeltaX);
            ViewGroup.LayoutParams resultParams = otherResultView.getLayoutParams();
            resultParams.height = insertOthToExchange;
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, othResultTextSize);
            otherResultView.setScaleX(1.0f);
            otherResultView.setScaleY(1.0f);
            otherResultView.setTextColor(getInactiveTextColor());
            otherResultView.setAlpha(0.0f);
            otherInputView.clearFocus();
            applyResultState(ExchangeState.RESULT);
        } else if (animator == animMemoryOut) {
            localInputView.setAlpha(1.0f);
            localInputView.setSelection(localInputView.getText().length());
            localInputView.setY(baseTextSizeLarge - localOffsetY);
            localInputView.setTextSize(0, context.getResources().getDimension(R.dimen.input_textview_textsize));
            localInputView.setTextColor(getActiveTextColor());
        } else if (animator == animBounce) {
            otherInputView.setAlpha(1.0f);
            otherInputView.setSelection(otherInputView.getText().length());
            otherInputView.setY(baseTextSizeSmall - bottomTravelY);
            otherInputView.setTextSize(0, context.getResources().getDimension(R.dimen.input_textview_textsize));
            otherInputView.setTextColor(getActiveTextColor());
        } else if (animator == animShakeB) {
            localResultView.setAlpha(1.0f);
            localResultView.setY(animDeltaY - localOffsetY);
            ViewGroup.LayoutParams resultParams = localResultView.getLayoutParams();
            resultParams.height = locResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locResultTextSize);
            localResultView.setScaleX(1.0f);
            localResultView.setScaleY(1.0f);
            localResultView.setTextColor(getInactiveTextColor());
            VLog.d(TAG, "mLocResultText-->" + localResultView);
        } else if (animator == animFlash) {
            otherResultView.setAlpha(1.0f);
            otherResultView.setY(animDeltaX - bottomTravelY);
            ViewGroup.LayoutParams resultParams = otherResultView.getLayoutParams();
            resultParams.height = insertOthToExchange;
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, othResultTextSize);
            otherResultView.setScaleX(1.0f);
            otherResultView.setScaleY(1.0f);
            otherResultView.setTextColor(getInactiveTextColor());
            VLog.d(TAG, "mOthResultText-->" + otherResultView);
        }
        // Any animator ending clears the flag and cancels all animators, not only the one that
        // finished. The next frame of a still-running animator would set the flag again.
        isAnimating = false;
        cancelAnimators();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    // Works out the text sizes, offsets and travel distances the update callback animates with.
    @Override
    public void onAnimationStart(Animator animator) {
        if (animator == animFadeIn) {
            inputTextSize = localInputView.computeTextSize(localInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, exchangeTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            // This is the vertical centring gap of the shrunken text inside the input area. For
            // example, with inputAreaHeight 200, localInputHeight 120, baseSize 40 and currentSize
            // 60, the scaled height is 120*40/60 = 80 and the gap is (200-80)/2 = 60.
            touchStartX = (inputAreaHeight - localInputHeight * baseSize / currentSize) / 2.0f;
            // This is the total distance the top input travels upward during the animation.
            // onAnimationUpdate scales it by progress.
            localOffsetY = (baseTextSizeLarge + localInputHeight) - (((animStartX / 2.0f) + inputAreaHeight) + touchStartX);
            // The view is widened only when the text is larger than the target size, so that after
            // scaling down by exchangeTextSize/inputTextSize it still spans the container. For
            // example, 60/40 * 1000 gives 1500.
            if (exchangeTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) ((inputTextSize / exchangeTextSize) * getContainerWidth());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == animFadeOut) {
            bottomTextWidth = otherInputView.computeTextSize(otherInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, bottomBaseWidth);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            bottomTextOffset = (inputAreaHeight - otherInputHeight * baseSize / currentSize) / 2.0f;
            bottomTravelY = (baseTextSizeSmall + otherInputHeight) - (((animStartY / 2.0f) + inputAreaHeight) + bottomTextOffset);
            if (bottomBaseWidth < bottomTextWidth) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) ((bottomTextWidth / bottomBaseWidth) * getContainerWidth());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == animShakeA) {
            // The maximum text size is used here because this animation grows the result up to
            // input-line size.
            inputTextSize = localInputView.getMaxTextSize();
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            float resultSize = CalculatorUtils.convertTextSize(context, locResultTextSize);
            // This is the same centring idea with the result's height. For example,
            // localInputHeight 120, locResultHeight 60, currentSize 60 and resultSize 30 give
            // 60*60/30 = 120, so the offset is 0.
            locResultTextOffset = (localInputHeight - locResultHeight * currentSize / resultSize) / 2.0f;
            // This is the distance the result travels while it grows into the input line. It is
            // measured from the result's shifted position, animDeltaY - localOffsetY.
            locResultTravelY = animDeltaY - localOffsetY + locResultHeight - (baseTextSizeLarge + localInputHeight - locResultTextOffset);
        } else if (animator == animSlide) {
            bottomTextWidth = otherInputView.getMaxTextSize();
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            float resultSize = CalculatorUtils.convertTextSize(context, othResultTextSize);
            mLocOffset = (otherInputHeight - insertOthToExchange * currentSize / resultSize) / 2.0f;
            evaluateLocalAmount = animDeltaX - bottomTravelY + insertOthToExchange - (baseTextSizeSmall + otherInputHeight - mLocOffset);
        } else if (animator == animMemoryOut) {
            // The memory-out animation recomputes the same offsets as the fade-in. This is because
            // localOffsetY also places the view when that animation ends.
            inputTextSize = localInputView.computeTextSize(localInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, exchangeTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            touchStartX = (inputAreaHeight - localInputHeight * baseSize / currentSize) / 2.0f;
            localOffsetY = (baseTextSizeLarge + localInputHeight) - (((animStartX / 2.0f) + inputAreaHeight) + touchStartX);
            if (exchangeTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) ((inputTextSize / exchangeTextSize) * getContainerWidth());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == animBounce) {
            bottomTextWidth = otherInputView.computeTextSize(otherInputView.getTextString());
            float baseSize = CalculatorUtils.convertTextSize(context, bottomBaseWidth);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            bottomTextOffset = (inputAreaHeight - otherInputHeight * baseSize / currentSize) / 2.0f;
            bottomTravelY = (baseTextSizeSmall + otherInputHeight) - (((animStartY / 2.0f) + inputAreaHeight) + bottomTextOffset);
            if (bottomBaseWidth < bottomTextWidth) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) ((bottomTextWidth / bottomBaseWidth) * getContainerWidth());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == animShakeB) {
            // The result starts at the input line's position and size, then shrinks and moves back
            // to its own slot during the update callback.
            localResultView.setY(baseTextSizeLarge);
            localResultView.setTextSize(0, inputTextSize);
            float currentSize = CalculatorUtils.convertTextSize(context, inputTextSize);
            float resultSize = CalculatorUtils.convertTextSize(context, locResultTextSize);
            locResultTextOffset = (localInputHeight - locResultHeight * currentSize / resultSize) / 2.0f;
            locResultTravelY = animDeltaY - localOffsetY + locResultHeight - (baseTextSizeLarge + localInputHeight - locResultTextOffset);
            localResultView.setAlpha(1.0f);
            localResultView.setTextColor(getActiveTextColor());
        } else if (animator == animFlash) {
            otherResultView.setTextSize(0, bottomTextWidth);
            otherResultView.setY(baseTextSizeSmall);
            float currentSize = CalculatorUtils.convertTextSize(context, bottomTextWidth);
            float resultSize = CalculatorUtils.convertTextSize(context, othResultTextSize);
            mLocOffset = (otherInputHeight - insertOthToExchange * currentSize / resultSize) / 2.0f;
            evaluateLocalAmount = animDeltaX - bottomTravelY + insertOthToExchange - (baseTextSizeSmall + otherInputHeight - mLocOffset);
            otherResultView.setAlpha(1.0f);
            otherResultView.setTextColor(getActiveTextColor());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Every animator routed here must animate a Float. Any other value type would fail this
        // cast.
        float progress = ((Float) animator.getAnimatedValue()).floatValue();
        // These are the off-screen distances used when a row slides fully out or in.
        float localEndY = baseTextSizeLarge + inputAreaHeight;
        float bottomEndY = baseTextSizeSmall + inputAreaHeight;
        if (animator == animFadeIn) {
            float localStartScale = 1.0f;
            // The scale moves linearly from 1 to exchangeTextSize/inputTextSize. With 40/60, the
            // scale is 0.833 at progress 0.5 and 0.667 at progress 1. inputTextSize is only set in
            // onAnimationStart, so the start callback must run before updates.
            float scale = localStartScale - ((((localStartScale - (exchangeTextSize / inputTextSize)) * progress)));
            float localStartY = baseTextSizeLarge - (localOffsetY * progress);
            localInputView.setY(localStartY);
            // The pivot is set to the bottom-right corner so the scaled text stays right-aligned
            // and sits on its baseline.
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == animFadeOut) {
            float bottomStartScale = 1.0f;
            float bottomScale = bottomStartScale - ((((bottomStartScale - (bottomBaseWidth / bottomTextWidth)) * progress)));
            float bottomStartY = baseTextSizeSmall - (bottomTravelY * progress);
            otherInputView.setY(bottomStartY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(bottomScale);
            otherInputView.setScaleY(bottomScale);
        } else if (animator == animScaleIn) {
            float localStartScale = 1.0f;
            float scale = localStartScale - ((((localStartScale - (exchangeTextSize / inputTextSize)) * progress)));
            float localStartY = baseTextSizeLarge - (localOffsetY * progress);
            localInputView.setY(localStartY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scale);
            localInputView.setScaleY(scale);
        } else if (animator == animScaleOut) {
            float bottomStartScale = 1.0f;
            float bottomScale = bottomStartScale - ((((bottomStartScale - (bottomBaseWidth / bottomTextWidth)) * progress)));
            float bottomStartY = baseTextSizeSmall - (bottomTravelY * progress);
            otherInputView.setY(bottomStartY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(bottomScale);
            otherInputView.setScaleY(bottomScale);
        } else if (animator == animResultIn) {
            float locResultStartY = animDeltaX - (localOffsetY * progress);
            localResultView.setY(locResultStartY);
            // When fading is disabled, the result only moves and keeps its current alpha.
            if (fadeEnabled) {
                localResultView.setAlpha(progress);
            }
        } else if (animator == alphaAnimator) {
            float bottomResultStartY = animDeltaX - (bottomTravelY * progress);
            otherResultView.setY(bottomResultStartY);
            if (fadeEnabled) {
                otherResultView.setAlpha(progress);
            }
        } else if (animator == animErrorIn) {
            float locResultStartY = animDeltaX - (localOffsetY * progress);
            localResultView.setY(locResultStartY);
            // Unlike the normal result animation, the error animation always fades, whatever
            // fadeEnabled is set to.
            localResultView.setAlpha(progress);
        } else if (animator == animErrorOut) {
            float bottomResultStartY = animDeltaX - (bottomTravelY * progress);
            otherResultView.setY(bottomResultStartY);
            otherResultView.setAlpha(progress);
        } else if (animator == animMemoryIn) {
            // The input slides up past the top, by an extra baseTextSizeLarge + inputAreaHeight,
            // while it fades out.
            localInputView.setY(baseTextSizeLarge - localOffsetY - localEndY * progress);
            localInputView.setAlpha(1.0f - progress);
        } else if (animator == animShakeC) {
            float otherInputStartY = baseTextSizeSmall - bottomTravelY - (bottomEndY * progress);
            otherInputView.setY(otherInputStartY);
            otherInputView.setAlpha(1.0f - progress);
        } else if (animator == animShakeA) {
            float composition = 1.0f + (((inputTextSize / locResultTextSize) - 1.0f) * progress);
            // The colour switches from inactive to active at the halfway point, as the result
            // becomes the input line.
            localResultView.setTextColor(progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            float locResultEndY = animDeltaY - localOffsetY - (progress * locResultTravelY);
            localResultView.setY(locResultEndY);
            float pivotX = localResultView.getWidth();
            float pivotY = localResultView.getHeight();
            localResultView.setPivotX(pivotX);
            localResultView.setPivotY(pivotY);
            localResultView.setScaleX(composition);
            localResultView.setScaleY(composition);
        } else if (animator == animSlide) {
            float composition = 1.0f + (((bottomTextWidth / othResultTextSize) - 1.0f) * progress);
            otherResultView.setTextColor(progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            float otherResultEndY = animDeltaX - bottomTravelY - (progress * evaluateLocalAmount);
            otherResultView.setY(otherResultEndY);
            float pivotX = otherResultView.getWidth();
            float pivotY = otherResultView.getHeight();
            otherResultView.setPivotX(pivotX);
            otherResultView.setPivotY(pivotY);
            otherResultView.setScaleX(composition);
            otherResultView.setScaleY(composition);
        } else if (animator == animMemoryOut) {
            float composition = 1.0f + (((exchangeTextSize / inputTextSize) - 1.0f) * progress);
            // The input enters from above. At progress 0 its Y is -inputAreaHeight - localOffsetY,
            // and at progress 1 it is baseTextSizeLarge - localOffsetY. It fades in over the same
            // span.
            float progressStartY = (localEndY * progress) - inputAreaHeight;
            float newLocalStartY = progressStartY - localOffsetY;
            localInputView.setY(newLocalStartY);
            float pivotX = localInputView.getWidth();
            float pivotY = localInputView.getHeight();
            localInputView.setPivotX(pivotX);
            localInputView.setPivotY(pivotY);
            localInputView.setScaleX(composition);
            localInputView.setScaleY(composition);
            localInputView.setAlpha(progress);
        } else if (animator == animBounce) {
            float composition = 1.0f + (((bottomBaseWidth / bottomTextWidth) - 1.0f) * progress);
            float progressStartY = (bottomEndY * progress) - inputAreaHeight;
            float newBottomStartY = progressStartY - bottomTravelY;
            otherInputView.setY(newBottomStartY);
            float pivotX = otherInputView.getWidth();
            float pivotY = otherInputView.getHeight();
            otherInputView.setPivotX(pivotX);
            otherInputView.setPivotY(pivotY);
            otherInputView.setScaleX(composition);
            otherInputView.setScaleY(composition);
            otherInputView.setAlpha(progress);
        } else if (animator == animShakeB) {
            float startHeight = localInputHeight;
            float displayGap = getDisplayGap();
            // The result's height grows by the display gap across the animation and is truncated
            // to whole pixels. The new height is set on the params without a further layout
            // request.
            int height = (int) (startHeight + displayGap * progress);
            float composition = 1.0f + (((locResultTextSize / inputTextSize) - 1.0f) * progress);
            float progressStartY = baseTextSizeLarge + (locResultTravelY * progress);
            localResultView.setY(progressStartY);
            float pivotX = localResultView.getWidth();
            float pivotY = localResultView.getHeight();
            localResultView.setPivotX(pivotX);
            localResultView.setPivotY(pivotY);
            localResultView.setScaleX(composition);
            localResultView.setScaleY(composition);
            // This is the reverse of the grow animation. The text stays active for the first half
            // and turns inactive after progress 0.5.
            localResultView.setTextColor(1.0f - progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            localResultView.getLayoutParams().height = height;
        } else if (animator == animFlash) {
            float startHeight = otherInputHeight;
            float displayGap = getDisplayGap();
            int height = (int) (startHeight + displayGap * progress);
            float composition = 1.0f + (((othResultTextSize / bottomTextWidth) - 1.0f) * progress);
            float progressStartY = baseTextSizeSmall + (evaluateLocalAmount * progress);
            otherResultView.setY(progressStartY);
            float pivotX = otherResultView.getWidth();
            float pivotY = otherResultView.getHeight();
            otherResultView.setPivotX(pivotX);
            otherResultView.setPivotY(pivotY);
            otherResultView.setScaleX(composition);
            otherResultView.setScaleY(composition);
            otherResultView.setTextColor(1.0f - progress > 0.5d ? getActiveTextColor() : getInactiveTextColor());
            otherResultView.getLayoutParams().height = height;
        }
        // This is set on every frame, so a frame arriving after an end callback marks the activity
        // as animating again.
        isAnimating = true;
    }

    @Override
    public void onClick(View view) {
        view.getId();
        int viewId = view.getId();
        // Only the two listed view ids get past this check. A click on any other view does
        // nothing.
        if (!(viewId != 2131231141 && viewId != 2131231312)) {
            // 0 is View.VISIBLE. The selector is acted on only while the result layout is showing.
            boolean isVisible = resultLayout.getVisibility() == 0;
            if (isVisible) {
                closeSelector();
                if (view.getId() == 2131231312 || view.getId() == 2131230813) {
                    setButtonsEnabled(true);
                    // The currently chosen code and the request code are stored before the list
                    // opens, so the list can read which row is being changed. apply() writes them
                    // asynchronously.
                    prefsEditor.putString("check_position", otherCurrencyCode);
                    prefsEditor.putInt(REQUEST_CODE, 0);
                    prefsEditor.apply();
                    intent = new Intent();
                    intent.setAction(INTENT_ACTION);
                    intent.setClass(this, CountryList.class);
                    intent.putExtra("is_calculator", false);
                    // Request code 0 selects the other currency and 1 selects the local one. The
                    // same code is also kept in preferences.
                    startActivityForResult(intent, 0);
                } else if (view.getId() == 2131231141 || view.getId() == 2131230814) {
                    setButtonsEnabled(true);
                    prefsEditor.putString("check_position", localCurrencyCode);
                    prefsEditor.putInt(REQUEST_CODE, 1);
                    prefsEditor.apply();
                    intent = new Intent();
                    intent.setClass(this, CountryList.class);
                    intent.putExtra("is_calculator", false);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

}
