package com.vivo.calculator;

import app.calculator.ui.KeyMapper;

import app.calculator.util.AnimatorUtils;
import app.calculator.util.CalculatorUtils;
import helper.AnimationHelper;
import listener.ExchangeListener;
import statistics.StatisticsReporter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torviria.widget.blank.VBlankView;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.calculator.keybord.ColorExButton;
import java.text.NumberFormat;
import java.util.Locale;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements
    View.OnTouchListener,
    View.OnClickListener,
    ValueAnimator.AnimatorUpdateListener,
    Animator.AnimatorListener,
    CalculatorEngine.EngineListener,
    CalculatorEngine.OnKeyActionListener,
    ExchangeListener {

  private static AnimationHelper animationHelper;

  public static String exchangeRate = "";

  public static float baseTextSizeLarge;
  public static float baseTextSizeSmall;
  public static float animEndX;
  public static float animEndY;
  private static float inputTextSize;

  public static boolean hasPendingAnimation;

  private Context context;
  private SharedPreferences preferences;
  private Handler uiHandler;

  private ExchangeReceiver localeReceiver = null;

  private enum ExchangeState {
    INPUT,
    EVALUATE,
    INIT,
    INIT_FOR_RESULT,
    ANIMATE,
    RESULT,
    ERROR,
    MEMORY,
  }

  private View contentView;
  private RelativeLayout otherCurrencyLayout;
  private RelativeLayout resultLayout;
  private RelativeLayout localCurrencyLayout;
  private ColorExButton btnEquals;
  private ColorExButton btnClear;
  private RelativeLayout bottomLayout;
  private InputTextView localInputView;
  private InputTextView otherInputView;
  private CalculatorLocResult localResultView;
  private CalculatorOthResult otherResultView;
  private TextView localLabel;
  private TextView otherLabel;
  private TextView localCodeLabel;
  private TextView otherCodeLabel;
  private ViewStub localStub;
  private ViewStub otherStub;

  private VBlankView blankView;
  private VBlankView blankView2;
  private RefreshLinearLayout refreshLayout;
  private View otherErrorRoot = null;
  private View localErrorRoot = null;

  private CalculatorEngine exchangeController;
  private CalculatorEngine calculatorController;

  private boolean localErrorState;
  private boolean otherErrorState;
  private boolean calcLocked = false;
  private boolean pendingUpdate;

  private ExchangeState currentState;
  private ExchangeState otherState;

  private ValueAnimator animBounce;
  private ValueAnimator animShakeA;
  private ValueAnimator animErrorIn;
  private ValueAnimator alphaAnimator;

  // Currency pairs and exchange rates
  private String otherCurrency;
  private String localCurrency;
  private String otherCurrencyCode;
  private String localCurrencyCode;

  private String localCountryCode;
  private String otherCountryCode;
  private String otherExchange = "";
  private String localExchange = "";

  private String appVersion = "";
  private float alphaStart = 0.0F;
  private float touchStartX = 0.0F;
  private float localScale = 0.0F;
  private float touchStartY = 0.0F;

  private boolean isAnimating2 = false;

  private boolean isFlashing = false;

  private String unprocessedChars = null;

  // Renders the "-x" that follows an 'n', 's' or 'h' as a half-size superscript
  private SpannableString buildExponentText(String str) {
    // A null input is treated as empty, so an empty SpannableString is returned.
    if (str == null) {
      str = "";
    }
    SpannableString result = new SpannableString(str);
    int length = str.length();
    for (int i = 0; i < length; i++) {
      int end = i + 3;
      if (end <= length && i != 0
          && (str.charAt(i) == 'n' || str.charAt(i) == 's' || str.charAt(i) == 'h')) {
        int start = i + 1;
        if (str.charAt(start) == '-') {
          result.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          result.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }
    return result;
  }

  // 刷新控件内容
  private void updateCurrencyLabels() {
    if (otherCodeLabel == null || localCodeLabel == null || otherLabel == null
        || localLabel == null) {
      return; // 防空指针崩溃
    }
    // 更新标签内容
    this.otherLabel.setText(otherCurrency);
    this.localLabel.setText(localCurrency);
    this.otherCodeLabel.setText(otherCurrencyCode);
    this.localCodeLabel.setText(localCurrencyCode);

    //更新无障碍文本查询
    otherCurrencyLayout.setContentDescription(otherCurrency + " " + otherCurrencyCode);
    localCurrencyLayout.setContentDescription(localCurrency + " " + localCurrencyCode);
  }

  private void setRefreshPaddingTop(int padding) {
    if (refreshLayout != null) {
      refreshLayout.setHeadViewPaddingTop(padding);
    }
  }

  /**
   * The order matters: the formula is redrawn and the state is set to INPUT before the choice is
   * made among clearing, exchange re-evaluation and instant evaluation. An empty field resets both
   * sides.
   */
  private void handleInputTextChanged(InputTextView view) {
    redisplayOthFormula(view);
    applyResultState(ExchangeState.INPUT);
    // Grouping commas are removed first, so formatted numbers such as "1,234" still count as plain
    // numbers and clear the other result.
    if (CalculatorUtils.isNumber(view.getTextString().replace(",", ""))) {
      otherResultView.reset();
    }
    if (view.getTextString().isEmpty()) {
      resetAll();
    } else if (shouldEvaluateExchange()) {
      exchangeController.reevaluateExchange();
    } else {
      evaluateInstant();
    }
  }

  /**
   * The layer is made fully transparent before it becomes visible, so it does not flash at full
   * opacity before the 250 ms fade-in begins.
   */
  private void showResultLayer(boolean updated) {
    resultLayout.setAlpha(0f);
    resultLayout.setVisibility(View.VISIBLE);
    setUpAnimation(updated);
    AnimatorUtils.createAlphaAnimator(resultLayout, 0f, 1f, 250L,
        AnimatorUtils.createInterpolator(0.4f, 0f, 0.6f, 1f)).start();
  }

  /**
   * On a locale change the currency list is reloaded for the new language tag, and the receipt is
   * recorded in isExchangeReceived.
   */
  private class ExchangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      VLog.d("BBKCalculator/ExchangeActivity", "onReceive: ");
      ExchangeActivity activity = ExchangeActivity.this;
      activity.loadCurrencyList(activity.getLanguageTag(), "");
      ExchangeActivity.this.isExchangeReceived = true;
    }
  }

  // 注册接收消息
  private void registerLocaleReceiver() {
    if (localeReceiver == null) {
      localeReceiver = new ExchangeReceiver();
      IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
      this.context.registerReceiver(localeReceiver, localeFilter);
    }
  }

  private void registerScreenReceivers() {
    // 注册锁屏或者解锁广播接收者
    IntentFilter lockScreenFilter = new IntentFilter();
    lockScreenFilter.addAction(Intent.ACTION_USER_PRESENT);
    lockScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    lockScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, lockScreenFilter);
  }

  /**
   * The locale receiver is unregistered only when it exists and is then set to null, so a later
   * register call can register it again. The screen receiver is unregistered without any check, so
   * this must only follow registerScreenReceivers.
   */
  private void unregisterReceivers() {
    ExchangeReceiver receiver = localeReceiver;
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      localeReceiver = null;
    }
    unregisterReceiver(screenReceiver);
  }

  /**
   * Cancels only while the local side is in EVALUATE, and reports whether anything was cancelled.
   * The flag is passed straight to cancelEvaluation.
   */
  private boolean cancelIfEvaluating(boolean force) {
    boolean bl = force;
    VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluating: mCurrentState == "
        + currentState);
    if (currentState == ExchangeState.EVALUATE) {
      calculatorController.cancelEvaluation(0L, bl);
      return true;
    }
    return false;
  }

  /**
   * Keys that are neither digits nor operators clear the local input. Digits and operators
   * re-enable input and reapply the current input state.
   */
  private void handleLocalKey(int keyCode, boolean flag) {
    if (!KeyMapper.isDigitKey(keyCode) && !KeyMapper.isOperatorKey(keyCode)) {
      calculatorController.clearInput();
    } else {
      CalculatorUtils.enabled = true;
      CalculatorEngine controller = calculatorController;
      controller.setInputState(controller.getInputState());
    }
    applyState(ExchangeState.INPUT);
  }

  /**
   * The exchange counterpart of cancelIfEvaluating: it acts only while otherState is EVALUATE.
   */
  private boolean cancelIfEvaluatingEx(boolean z) {
    VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluatingEx: mExCurrentState " + (this.otherState
        == ExchangeState.EVALUATE));
    if (this.otherState != ExchangeState.EVALUATE) {
      return false;
    }
    VLog.d("BBKCalculator/ExchangeActivity", "cancelIfEvaluatingEx: cancelExchange ");
    exchangeController.cancelExchange(0L, z);
    return true;
  }

  /**
   * Keys that are neither digits nor operators start an asynchronous exchange re-evaluation
   * instead of clearing the input.
   */
  private void handleOtherKey(int keyCode, boolean flag) {
    if (!KeyMapper.isDigitKey(keyCode) && !KeyMapper.isOperatorKey(keyCode)) {
      VLog.d("BBKCalculator/ExchangeActivity", "switchToInputEx: AsyncExchangeReevaluator ");
      exchangeController.reevaluateAsync();
    } else {
      CalculatorUtils.enabled = true;
      CalculatorEngine controller = exchangeController;
      controller.setExchangeInputState(controller.getInputState());
    }
    applyResultState(ExchangeState.INPUT);
  }

  /**
   * Each side is cancelled on its own, depending on whether that side's state is INPUT; both sides
   * can be cancelled in one call.
   */
  private void cancelInputEvaluations() {
    ExchangeState state = this.currentState;
    if (state == ExchangeState.INPUT) {
      calculatorController.cancelEvaluation(0L, true);
    }
    if (otherState == ExchangeState.INPUT) {
      calculatorController.cancelExchange(0L, true);
    }
  }

  private void announceLocalResult(final CalculatorLocResult locResult) {
    locResult.announceForAccessibility(getResources().getString(R.string.calc_label));
  }

  private void announceOtherResult(final CalculatorOthResult otherResult) {
    otherResult.announceForAccessibility(getResources().getString(R.string.calc_label));
  }

  /**
   * Rounds the result of an addition or subtraction to the largest count of significant fraction
   * digits among the operands, so binary floating error does not show. Example: "0.1+0.2" gives
   * 0.30000000000000004; both operands have one fraction digit, so the result becomes 0.3.
   */
  private double roundFloatingError(String formula, double result) {
    String resultStr = String.valueOf(result);
    // String.valueOf gives "Infinity" for an overflowing sum, and such a value is returned
    // unchanged.
    if (!"Infinity".equals(resultStr)) {
      // A result whose string form has no '.' is returned as it is.
      if (resultStr.contains(".")) {
        if (isNumericText(formula)) {
          int digitLengthMax = 0;
          // Splits on '+', the Unicode minus sign and the ASCII hyphen, so each piece is one
          // operand; a leading minus sign yields an empty first piece, which has no '.' and is
          // skipped.
          String[] strArr = formula.split("[+]|[\u2212]|-");
          for (String str : strArr) {
            if (str.contains(".")) {
              int d = str.indexOf(".");
              // The index is taken before trim(), so an operand with leading spaces is cut at a
              // shifted position.
              String subStr = str.trim().substring(d);
              // Trailing zeros do not count as precision: "1.50" counts one fraction digit, and
              // "2.0" counts none.
              while (subStr != null && subStr.endsWith("0")) {
                subStr = subStr.substring(0, subStr.length() - 1);
              }
              if (subStr != null) {
                // Subtracts one for the '.' itself, which the substring still holds.
                digitLengthMax = Math.max(digitLengthMax, subStr.length() - 1);
              }
            }
          }
          VLog.d("BBKCalculator/ExchangeActivity", "digitLengthMax\uff1a" + digitLengthMax);
          // The English locale keeps '.' as the decimal point so that parseDouble can read the
          // output back; grouping commas are stripped just below. With zero fraction digits the
          // value is rounded to a whole number.
          NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
          numberFormat.setMaximumFractionDigits(digitLengthMax);
          result = Double.parseDouble(numberFormat.format(result).replace(",", ""));
          VLog.d("BBKCalculator/ExchangeActivity",
              "avoidFloatingPointNumErrorInAddAndSub result=" + result);
        }
      }
    }
    return result;
  }

  /**
   * Rebuilds the Double string with its exponent normalised: the mantissa is kept and any '+' sign
   * or leading zeros in the exponent are dropped by parsing it as an int. Example: "1.5E10" stays
   * "1.5E10". A value with no 'E' is returned as String.valueOf gives it, and the scale argument
   * is not used.
   */
  private String formatScientific(double result, int scale) {
    int enot;
    String resultStr = String.valueOf(result);
    if (resultStr != null) {
      String sign = null;
      enot = resultStr.indexOf('E');
      if (enot != -1) {
        sign = resultStr.substring(enot + 1);
        if (sign.startsWith("+")) {
          sign = sign.substring(1);
        }
        sign = String.valueOf(Integer.parseInt(sign));

        resultStr = resultStr.substring(0, enot);
      }

      if (sign != null) {
        resultStr += "E" + sign;
      }
      VLog.d("BBKCalculator/ExchangeActivity", "tryFormattingWithExPrecision,result:"
          + resultStr);
      return resultStr;
    }
    // Not reached, because String.valueOf never returns null for a double.
    return "NaN";
  }

  /**
   * Shows the local error page and hides the other side's stub and blank view, so only one error
   * page is visible. The stub is inflated only once, on first use; later calls show the existing
   * view again.
   */
  private void showLocalBlankView() {
    ViewStub stubToHide = otherStub;
    if (stubToHide != null) {
      stubToHide.setVisibility(View.GONE);
    }
    View viewToHide = blankView2;
    if (viewToHide != null) {
      viewToHide.setVisibility(View.GONE);
    }
    hideLoadingView();
    ViewStub stub = (ViewStub) findViewById(2131231236);
    localStub = stub;
    // A ViewStub can be inflated only once, so inflation is guarded by the null checks and later
    // calls take the else branch.
    if (localErrorRoot == null && stub != null && blankView == null) {
      localErrorRoot = stub.inflate();
      VBlankView view = blankView = (VBlankView) localErrorRoot.findViewById(2131231235);
      new VBlankView.g_2(view).b().n(2131166099)
          .l(getString(2131755343), getString(2131755310), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ExchangeActivity.this.blankView.setVisibility(View.GONE);
              ExchangeActivity.this.retryLoad();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ExchangeActivity.this.openNetworkSettings();
            }
          }).a();
      View iconView = blankView.getIconView();
      ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
      layoutParams.height = getResources().getDimensionPixelOffset(2131099731);
      layoutParams.width = getResources().getDimensionPixelOffset(2131099731);
      iconView.setLayoutParams(layoutParams);
      blankView.u0();
    } else {
      View shownView = blankView;
      if (shownView != null) {
        shownView.setVisibility(View.VISIBLE);
        blankView.u0();
      }
    }
  }

  /**
   * The mirror of showLocalBlankView for the other-currency side. It also sets a title text and
   * hides only the local stub, not blankView.
   */
  private void showOtherBlankView() {
    ViewStub stubToHide = localStub;
    if (stubToHide != null) {
      stubToHide.setVisibility(View.GONE);
    }
    hideLoadingView();
    ViewStub stub = (ViewStub) findViewById(2131231246);
    otherStub = stub;
    if (otherErrorRoot == null && stub != null) {
      otherErrorRoot = stub.inflate();
      VBlankView view = blankView2 = (VBlankView) otherErrorRoot.findViewById(2131231245);
      new VBlankView.g_2(view).b().q(getString(2131755314)).n(2131166099)
          .l(getString(2131755343), getString(2131755310), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ExchangeActivity.this.blankView2.setVisibility(View.GONE);
              ExchangeActivity.this.retryLoad();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ExchangeActivity.this.openNetworkSettings();
            }
          }).a();
      View iconView = blankView2.getIconView();
      ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
      layoutParams.height = getResources().getDimensionPixelOffset(2131099731);
      layoutParams.width = getResources().getDimensionPixelOffset(2131099731);
      iconView.setLayoutParams(layoutParams);
      blankView2.u0();
    } else {
      View shownView = blankView2;
      if (shownView != null) {
        shownView.setVisibility(View.VISIBLE);
        blankView2.u0();
      }
    }
  }

  private void applyTheme() {

    LinearLayout topBar = findViewById(R.id.ll_top_bar);
    LinearLayout bottomLinearLayout = findViewById(R.id.linearlayout);
    ImageView ivExchange = findViewById(R.id.iv_exchange);
    ImageView ivequal = findViewById(R.id.iv_equal);

    ColorExButton button0 = findViewById(2131230973);
    ColorExButton button1 = findViewById(2131230975);
    ColorExButton button2 = findViewById(2131230990);
    ColorExButton button3 = findViewById(2131230989);
    ColorExButton button4 = findViewById(2131230991);
    ColorExButton button5 = findViewById(2131230988);
    ColorExButton button6 = findViewById(2131230977);
    ColorExButton button7 = findViewById(2131230978);
    ColorExButton button8 = findViewById(2131230979);
    ColorExButton button9 = findViewById(2131230980);
    ColorExButton button10 = findViewById(2131230981);
    ColorExButton button11 = findViewById(2131230982);
    ColorExButton button12 = findViewById(2131230983);
    ColorExButton button13 = findViewById(2131230984);
    ColorExButton button14 = findViewById(2131230985);
    ColorExButton button15 = findViewById(2131230986);
    ColorExButton button16 = findViewById(2131230976);

    // Theme colours and drawables are changed only when Material You is enabled; otherwise the
    // layout defaults are kept.
    if (CalculatorUtils.isMaterialYouEnabled(this)) {
      //background color
      bottomLayout.setBackgroundColor(getColor(R.color.bkg_activity));
      topBar.setBackgroundColor(getColor(R.color.bkg_activity));
      bottomLinearLayout.setBackgroundColor(getColor(R.color.bkg_activity));

      //text color
      otherLabel.setTextColor(getColor(R.color.ex_text_color));
      otherInputView.setTextColor(getColor(R.color.ex_text_color));
      localLabel.setTextColor(getColor(R.color.ex_text_color));
      localInputView.setTextColor(getColor(R.color.ex_text_color));
      otherCodeLabel.setTextColor(getColor(R.color.ex_tip_text_color));
      localCodeLabel.setTextColor(getColor(R.color.ex_tip_text_color));
      localResultView.setTextColor(getColor(R.color.question_text_color));
      otherResultView.setTextColor(getColor(R.color.question_text_color));

      //  switch image
      ivExchange.setImageResource(R.drawable.icon_switch_materialyou);
      //swap image
      ivequal.setImageResource(R.drawable.icon_switch_materialyou);

      // select color
      otherInputView.setTextCursorDrawable(getDrawable(R.drawable.enter_cursor_green));
      otherInputView.setTextSelectHandle(getDrawable(R.drawable.selection_handle_green));
      otherInputView.setTextColor(getColor(R.color.ex_text_color));
      otherInputView.setHighlightColor(getColor(R.color.ex_bkg_choose));

      localInputView.setTextCursorDrawable(getDrawable(R.drawable.enter_cursor_green));
      localInputView.setTextSelectHandle(getDrawable(R.drawable.selection_handle_green));
      localInputView.setTextColor(getColor(R.color.ex_text_color));
      localInputView.setHighlightColor(getColor(R.color.ex_bkg_choose));

      // select bg color
      localResultView.setHighlightColor(getColor(R.color.ex_bkg_choose));
      otherResultView.setHighlightColor(getColor(R.color.ex_bkg_choose));

      Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_equal);
      Drawable drawablePressed = ContextCompat.getDrawable(context, R.drawable.bg_equal);
      final float alpha3 = 0.8F;
      // The pressed state uses the same drawable tinted at 80% alpha. If that drawable cannot be
      // loaded, the plain drawable is used for both states.
      if (drawablePressed != null) {
        Drawable drawable2 = DrawableCompat.wrap(drawablePressed);
        DrawableCompat.setTint(drawable2, CalculatorUtils.withAlpha(alpha3, getColor(R.color.appui_maring)));
        drawable = CalculatorUtils.createStateDrawable(ContextCompat.getDrawable(context, R.drawable.bg_equal), drawable2);
      }
      if (CalculatorUtils.isFoldableDevice(this)) {
        btnEquals.setBackground(drawable);
        btnClear.setBackgroundResource(R.drawable.bg_number);
      } else {
        btnEquals.setImageResource(R.drawable.bg_equal_new);
        btnClear.setBackgroundResource(R.drawable.bg_clear);
      }

      // This array and drawableExchange are matched by index and must stay the same length and
      // order. Entries 0 to 5 get the number background and the rest the secondary one.
      ColorExButton[] colorExButtons = {button0, button1, button2, button3, button4, button5, button6, button7,
          button8, button9, button10, button11, button12, button13, button14, button15, button16};
      int[] drawableExchange = {2131165577, 2131165649, 2131165613, 2131165626, 2131166039, 2131166264,
          2131165793, 2131165808, 2131165820, 2131165832, 2131165844, 2131165856, 2131165868, 2131165880,
          2131165892, 2131165904, 2131165796};
      for (int i = 0; i < colorExButtons.length; i++) {
        // Buttons missing from the current layout are skipped.
        if (colorExButtons[i] != null) {
          colorExButtons[i].setImageResource(drawableExchange[i]);
          if (i <= 5) {
            if (CalculatorUtils.isFoldableDevice(this)) {
              colorExButtons[i].setBackgroundResource(R.drawable.bg_number_new);
            } else {
              colorExButtons[i].setBackgroundResource(R.drawable.bg_number_material);
            }
          } else {
            if (CalculatorUtils.isFoldableDevice(this)) {
              colorExButtons[i].setBackgroundResource(R.drawable.bg_number);
            } else {
              colorExButtons[i].setBackgroundResource(R.drawable.bg_clear);
            }
          }
        }
      }
    }
  }

  /**
   * Maps a key id to a statistics event code; ids not listed here are not reported.
   */
  private void logKeyClick(int keyId) {
    if (keyId != 2131230974) {
      if (keyId != 2131230977) {
        switch (keyId) {
          case 2131230988:
            StatisticsReporter.getInstance().reportKeyClick(21);
            break;
          case 2131230989:
            StatisticsReporter.getInstance().reportKeyClick(19);
            break;
          case 2131230990:
            StatisticsReporter.getInstance().reportKeyClick(20);
            break;
          case 2131230991:
            StatisticsReporter.getInstance().reportKeyClick(18);
            break;
          default:
            break;
        }
      } else {
        StatisticsReporter.getInstance().reportKeyClick(25);
      }
    } else {
      StatisticsReporter.getInstance().reportKeyClick(67);
    }
  }

  /**
   * The currency list is reloaded only when the system country differs from the one stored under
   * "local_country"; a missing stored value also counts as a change. Labels and input mode are
   * always refreshed afterwards.
   */
  private void refreshView() {
    VLog.d("BBKCalculator/ExchangeActivity", "upDateView: ");

    String currCountry = getResources().getConfiguration().locale.getCountry();
    String lastCountry = preferences.getString("local_country", null);
    // 清除input框焦点
    clearInputFocus();

    // lastCountry may be null; equalsIgnoreCase returns false for null, so a reload happens.
    if (!currCountry.equalsIgnoreCase(lastCountry)) {
      VLog.d("BBKCalculator/ExchangeActivity", "upDateView: oldLocal = " + lastCountry);
      setRefreshPaddingTop(0);
      loadCurrencyList(getLanguageTag(), "");
    }

    updateCurrencyLabels();
    loadInputMode();

    resetToDefaultInput();
  }

  /**
   * A locale change reloads the whole currency list. Otherwise only the rate for the current pair
   * is refreshed, and only once the result layout exists.
   */
  private void refreshOnResume() {

    appVersion = preferences.getString("ver", "");

    VLog.i("BBKCalculator/ExchangeActivity", "updateOntouch: " + isLocaleChanged());
    setButtonsEnabled(true);

    if (isLocaleChanged()) {
      loadCurrencyList(getLanguageTag(), "");
    } else {
      if (resultLayout != null) {
        loadExchangeRate(localCurrencyCode, otherCurrencyCode);
      }
    }
    closeSelector();
  }

  /**
   * Cancels all work of the shared static helper and clears it, so a later call does nothing until
   * a new helper is set.
   */
  private void cancelPendingRequest() {
    AnimationHelper helper = animationHelper;
    if (helper != null) {
      helper.cancelAll();
      animationHelper = null;
    }
  }

  /**
   * Restores the saved state from preferences. Missing currency and exchange keys read as null, so
   * computeExchangeRate may receive null inputs.
   */
  private void loadInputData() {
    localErrorState = preferences.getBoolean("LOC_ERROR_STATE", false);
    otherErrorState = preferences.getBoolean("OTH_ERROR_STATE", false);
    otherCurrencyCode = preferences.getString("other_currency_code", null);
    localCurrencyCode = preferences.getString("local_currency_code", null);
    otherCurrency = preferences.getString("other_currency", null);
    localCurrency = preferences.getString("local_currency", null);
    localCountryCode = preferences.getString("local_country_code", null);
    otherCountryCode = preferences.getString("other_country_code", null);
    otherExchange = preferences.getString("other_exchange", null);
    localExchange = preferences.getString("local_exchange", null);
    // The static exchangeRate is derived from the two stored exchange values, so it must be
    // computed after they are read.
    exchangeRate = computeExchangeRate(otherExchange, localExchange);
    appVersion = preferences.getString("ver", "");
    VLog.d("BBKCalculator/ExchangeActivity",
        "initInputData: mOtherCurrencyCode == " + otherCurrencyCode
            + "  mLocalCurrencyCode == " + localCurrencyCode);
    VLog.d("BBKCalculator/ExchangeActivity",
        "initInputData: mOtherExchange == " + otherExchange
            + "  mLocalExchange == " + localExchange + ",mExchange:"
            + exchangeRate);
  }

}
