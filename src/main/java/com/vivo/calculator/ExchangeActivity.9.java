package com.vivo.calculator;
import parser.ExchangeException;

import app.calculator.ui.KeyMapper;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.ExchangeUtils;
import app.calculator.util.ThemeUtils;

import listener.ExchangeListener;

import anim.AnimationHelper;

import currency.data.CurrencyDataUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, ExchangeListener, CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener {
	private static final String TAG = "BBKCalculator/ExchangeActivity";
	public static boolean hasPendingAnimation;
	public static String currentInput = "";
	public static boolean isAnimating;
	private static int otherTopMarginInit;
	private static int blankViewHeight;
	private static float locResultTextSize;
	private static AudioManager audioManager;
	private static AnimationHelper animationHelper;
	private Context context;
	private RelativeLayout bottomLayout;
	private CalculatorEngine calculatorController;
	private CalculatorEngine exchangeController;
	private VToolbar toolbar;
	private boolean calcLocked = false;
	private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private String exchangeLocal = "";
	private String exchangeOther = "";
	private CurrencyDataUtils currencyDao;
	private ClipboardManager clipboardManager;
	private View contentView;
	private View pendingView = null;
	private boolean firstLoad = true;
	private boolean isLocalUping = false;
	private boolean isDirty = false;
	private boolean hasLocalValue;
	private boolean isLocked = false;
	private boolean isLocalInput;
	private boolean isLocalRequested = false;
	private boolean isMemoryBusy = false;
	private boolean isLocalRefreshing;
	private boolean isOtherRefreshing;
	private boolean emptyInputFlag;
	private boolean hasRhythmPlayed;
	private String localInputText;
	private String otherInputText;
	private String defaultResult;
	private String exchangeResult;
	private RelativeLayout keypadLayout;
	private View keyboardView;
	private RelativeLayout localCurrencyLayout;
	private RelativeLayout resultLayout;
	private CalculatorLocResult localResultView;
	private CalculatorOthResult otherResultView;
	private RefreshLinearLayout refreshLayout;
	private TextView otherLabel;
	private TextView localLabel;
	private InputTextView otherInputView;
	private InputTextView localInputView;
	private ValueAnimator alphaAnimator;
	private ValueAnimator animErrorOut;
	private ValueAnimator animSlide;
	private ValueAnimator animShakeA;
	private ValueAnimator animMemoryOut;
	private ValueAnimator animFadeIn;
	private ValueAnimator animMemoryIn;
	private ValueAnimator animResultIn;
	private ValueAnimator animScaleOut;
	private boolean isExchangeReceived = false;
	private float translationStart = 0.0F;
	private float translationEnd = 0.0F;
	private float alphaStart = 0.0F;
	private float alphaEnd = 0.0F;
	private float localScale = 0.0F;
	private int clickCount = 0;
	private Handler uiHandler;
	private ViewStub otherStub;
	private boolean isOtherUping = false;
	private boolean isBouncing = false;
	private boolean isAnimating2 = false;
	private boolean isFlashing = false;
	private boolean isError = false;
	private String[] localLabels;
	private String pendingText;
	private int decimalLimit;
	private String displayText = null;
	private boolean isCopied = false;
	private boolean hasPendingResult = false;
	private boolean hasPendingUpdate;

	private ExchangeState currentState;

	private ExchangeState otherState;
	private VBlankView blankView2;

	@Override
	public void onCreate(Bundle paramBundle) {
		int i = 2131820961;
		ThemeUtils.applyThemeToActivity(this);
		if (!CalculatorUtils.isMaterialYouEnabled(this))
			setTheme(i);
		super.onCreate(paramBundle);
		getWindow().setSoftInputMode(3);
		// In multi-window mode, returning from the country list in calculator mode finishes this
		// screen at once. The mode flag is cleared first, so the next launch is not also finished.
		if ((isInMultiWindowMode()) && (BBKCalculatorApplication.isRunningInCalculatorMode())) {
			VLog.d(TAG, "onCreate:  isInMultiWindowMode and back form countrylist : " + isInMultiWindowMode());
			BBKCalculatorApplication.setRunningInCalculatorMode(false);
			finish();
			return;
		}
		VLog.d(TAG, "onCreate:  ");
		setShowWhenLocked(true);
		this.context = this;
		if (CalculatorUtils.isFoldableDevice(this)) {
			setRequestedOrientation(-1);
			setContentView(2131427443);
			// A second copy of the same layout is inflated and never attached. It is used only for
			// KeyMapper.register below.
			pendingView = View.inflate(this.context, 2131427443, null);
		} else {
			setRequestedOrientation(1);
			setContentView(2131427364);
			pendingView = View.inflate(this.context, 2131427364, null);
		}
		toolbar = ((VToolbar) findViewById(R.id.toolbar));
		toolbar.setTitle(getString(2131755399));
		toolbar.setNavigationIcon(3909);
		toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		KeyMapper.register(pendingView);
		if (this.uiHandler == null)
			this.uiHandler = new ActivityHandler(this);
		this.calculatorController = CalculatorEngine.getCalculatorInstance(this.context);
		this.exchangeController = CalculatorEngine.getExchangeInstance(this.context);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.preferencesEditor = this.preferences.edit();
		audioManager = (AudioManager) this.context.getSystemService(AUDIO_SERVICE);
		this.isLocalInput = this.preferences.getBoolean("focus", false);
		// One stored IS_EQUP value is read into a different flag depending on which side had
		// focus.
		if (this.isLocalInput) {
			this.isAnimating2 = this.preferences.getBoolean("IS_EQUP", false);
		} else {
			this.isError = this.preferences.getBoolean("IS_EQUP", false);
		}
		VLog.d(TAG, "onCreate:  mIsLocalInput == " + this.isLocalInput);
		// The local-equals setting follows isError and the other-equals setting follows
		// isAnimating2, matching the assignments just above.
		setLocalEqualsEnabled(this.isError);
		setOtherEqualsEnabled(this.isAnimating2);
		this.defaultResult = this.context.getResources().getString(2131755164);
		this.clipboardManager = ((ClipboardManager) this.context.getSystemService(CLIPBOARD_SERVICE));
		// This is the display width minus twice the dimension, kept as a pixel width.
		this.decimalLimit = (this.getWindowManager().getDefaultDisplay().getWidth() - (int) this.getResources().getDimension(2131099830) * 2);
		initViews();
		initExchangeView();
		restoreDisplay();
		LinearLayout exchangeBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		if (CalculatorUtils.isFoldableDevice(this.context) && CalculatorUtils.isAboveDefaultDisplaySize()) {
			if (bottomLayout != null) {
				bottomLayout.setPadding(0, 0, 0, this.getResources()
						.getDimensionPixelSize(2131099742));
			}
			if (keypadLayout != null) {
				RelativeLayout.LayoutParams kpParams = (RelativeLayout.LayoutParams) keypadLayout.getLayoutParams();
				kpParams.setMargins(0, 0, 0, 0);
			}
			if (exchangeBottomLayout != null) {
				RelativeLayout.LayoutParams exParams = (RelativeLayout.LayoutParams) exchangeBottomLayout.getLayoutParams();
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					exParams.height = getResources().getDimensionPixelOffset(2131099905);
					if (localCurrencyLayout != null) {
						RelativeLayout.LayoutParams lcParams = (RelativeLayout.LayoutParams) localCurrencyLayout.getLayoutParams();
						lcParams.setMargins(0, 0, 0, 0);
					}
					if (keyboardView != null) {
						RelativeLayout.LayoutParams kbParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
						kbParams.setMargins(0, 0, 0, 0);
					}
				} else {
					exParams.height = getResources().getDimensionPixelOffset(2131099904);
				}
				exchangeBottomLayout.setLayoutParams(exParams);
			}
		} else if (CalculatorUtils.isFoldableDevice(this.context)) {
			if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					&& exchangeBottomLayout != null) {
				RelativeLayout.LayoutParams exParams = (RelativeLayout.LayoutParams) exchangeBottomLayout.getLayoutParams();
				if (exParams != null) {
					exParams.height = getResources().getDimensionPixelOffset(2131099913);
					exchangeBottomLayout.setLayoutParams(exParams);
				}
			}
		}
		BBKCalculatorApplication.getInstance().setListenerC(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VLog.d(TAG, "onDestroy: ");
		// Settings are saved here only after a broadcast has triggered a currency reload.
		// Otherwise the onPause save already covers them.
		if (this.isExchangeReceived) {
			saveExchangeSettings();
		}
		if (this.uiHandler != null) {
			// Pending messages are dropped before the handler is nulled, so no queued load reaches
			// a destroyed activity.
			this.uiHandler.removeCallbacksAndMessages(null);
			this.uiHandler = null;
		}
		unregisterReceivers();
		cancelPendingRequest();
		stopRefreshLayout();
		stopNestedRefresh();
		BBKCalculatorApplication.getInstance().setListenerC(null);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		VLog.d(TAG, "onMultiWindowModeChanged = " + isInMultiWindowMode);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		VLog.d(TAG, "onPause  mHideState == " + this.calcLocked);
		if (animationHelper != null) {
			animationHelper.pause();
		}
		cancelAnimators();
		// While the calculator is locked, state is not saved, so the locked display does not
		// overwrite the stored inputs.
		if (!this.calcLocked) {
			ExchangeUtils.saveUpdateFlags(this.context, this.isFlashing, this.isOtherUping);
			saveExchangeSettings();
			CharSequence displayO = otherInputView.getTextString();
			CharSequence displayN = localInputView.getTextString();
			// When both inputs are empty, input_type is reset to false, which makes onResume
			// restore the default input.
			if ((TextUtils.isEmpty(displayO)) && (TextUtils.isEmpty(displayN))) {
				ExchangeUtils.saveInputType(this.context, Boolean.valueOf(false));
			}
			
			commitInput();
			
			if (this.isLocalInput) {
				setLocErrorState(this.hasLocalValue);
			} else {
				setOthErrorState(this.hasRhythmPlayed);
			}
		}
		reportExchangeUsage();
	}

	@Override
	public void onResume() {
        VLog.d(TAG, "onResume: ");
		super.onResume();
		if (this.preferences == null) {
			this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
			this.preferencesEditor = this.preferences.edit();
		}
		this.isLocalRefreshing = this.preferences.getBoolean("LOCAL_UP", false);
		this.isOtherRefreshing = this.preferences.getBoolean("OTHER_UP", false);
		VLog.d(TAG, "onResume: mLocUpType == " + this.isLocalRefreshing);
		VLog.d(TAG, "onResume: mOthUpType == " + this.isOtherRefreshing);
		// The default input is restored only after the first run, and only when no user input type
		// was saved.
		if ((!this.preferences.getBoolean("input_type", false))
				&& (!this.preferences.getBoolean("is_first", true))) {
			loadInputMode();
			resetToDefaultInput();
		}
		if (this.resultLayout.getVisibility() == View.VISIBLE) {
			setUpAnimation(false);
		}
		playRhythmIfEnabled();
		// When the local side had focus and its view exists, only the local formula is redrawn.
		// Otherwise the other side is redrawn.
		if (this.isLocalInput) {
			if (this.localInputView != null) {
				redisplayFormula(this.localInputView);
				return;
			}
		}
		if (this.otherInputView != null) {
			redisplayOthFormula(this.otherInputView);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
        VLog.d(TAG, "onStop: ");
		// Loads still running for this screen are cancelled when it stops, so their results do not
		// arrive in the background.
		BBKCalculatorApplication.getInstance().getAppCache().cancelByTag("tag_load_exchange");
		BBKCalculatorApplication.getInstance().getAppCache().cancelByTag("tag_load_currencylist");
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int touchId = v.getId();
			if (touchId == R.id.local_currency) {
				VLog.d(TAG, "onTouch: getExLocalInputString == " + TextUtils.isEmpty(getExLocalInputString()));
				VLog.d(TAG, "onTouch: isOthUping() == " + isOthUping());
				VLog.d(TAG, "onTouch: mIsLocalInput == " + this.isLocalInput);
				VLog.d(TAG, "onTouch: INPUT_TYPE == "
						+ this.preferences.getBoolean("input_type", false));
				// Touching a side clears all four texts when no input type is saved, or when the
				// opposite side shows the default result text.
				if (!this.preferences.getBoolean("input_type", false)
						|| (!(TextUtils.isEmpty(getExOtherInputString()))
						&& (getDefaultResult().equals(getExOtherInputString())))) {
					localInputView.setTextString("");
					otherInputView.setTextString("");
					otherResultView.setTextString("");
					localResultView.setTextString("");
					onInputCleared();
				}
				// Switching from other to local while the other side is up and in INPUT evaluates
				// it first, so its value is kept.
				if ((!TextUtils.isEmpty(getExLocalInputString())) && (isOthUping())
						&& (!this.isLocalInput) && (otherState == ExchangeState.INPUT)) {
					this.isAnimating2 = false;
					this.isMemoryBusy = true;
					VLog.d(TAG, "onTouch:  onEquals Other");
					onEquals(true);
				}
				focusLocalInput();
				this.isLocalInput = true;
			} else {
				if (touchId == R.id.other_currency) {
					VLog.d(TAG, "onTouch: getExOtherInputString == " + TextUtils.isEmpty(getExOtherInputString()));
					VLog.d(TAG, "onTouch: isUping() == " + isUping());
					VLog.d(TAG, "onTouch: mIsLocalInput == " + this.isLocalInput);
					VLog.d(TAG, "onTouch: INPUT_TYPE == "
							+ this.preferences.getBoolean("input_type", false));
					if (!this.preferences.getBoolean("input_type", false)
							|| (!(TextUtils.isEmpty(getExLocalInputString()))
							&& (getDefaultResult().equals(getExLocalInputString())))) {
						localInputView.setTextString("");
						otherInputView.setTextString("");
						otherResultView.setTextString("");
						localResultView.setTextString("");
						onInputCleared();
					}
					// This mirrors the local branch: leaving the local side while it is up and in
					// INPUT evaluates it first.
					if ((!TextUtils.isEmpty(getExOtherInputString())) && (isUping())
							&& (this.isLocalInput) && (currentState == ExchangeState.INPUT)) {
						VLog.d(TAG, "onTouch:  onEquals  Local ");
						this.isLocalRequested = true;
						onEquals(true);
						this.isError = true;
					}
					focusOtherInput();
					this.isLocalInput = false;
				}
			}
			VLog.d(TAG, "onTouch mIsLocalInput = " + this.isLocalInput);
			ExchangeUtils.saveFocus(this.context, this.isLocalInput);
		}
		// Returning false lets the touched view continue its own handling of the event.
		return false;
	}

	public void focusLocalInput() {
			localInputView.setTextColor(this.getActiveTextColor());
			localInputView.requestFocus();
			localInputView.setFocusableInTouchMode(true);
			localInputView.setCursorVisible(true);
			// Both views get the active color here. Only focus and the cursor mark which side is
			// being edited.
			otherInputView.setTextColor(this.getActiveTextColor());
	}

	public void setLocalInputUp(String s, boolean flag) {
		VLog.d(TAG, "setLocalInputUp:  isUping ==  " + this.isFlashing);
		// The fade-in pair runs only when asked to animate and the local side is not already
		// flashing, unless isLocalUping forces it. hasPendingAnimation is raised even when an
		// animation is already running, so the caller can tell that one was requested.
		if ((flag) && ((!this.isFlashing) || (this.isLocalUping))) {
			this.hasPendingAnimation = true;
			// While any animation is in progress, return early. Both the animators and the
			// isFlashing update are skipped, so the flag keeps its old value.
			if (this.isAnimating) {
				return;
			}
			this.cacheViewSizes();
			if (this.animFadeIn == null) {
				this.animFadeIn = ValueAnimator.ofFloat(new float[]{
						0.0F, 1.0F});
				this.animFadeIn.setDuration(300L);
				this.animFadeIn.addListener(this);
				this.animFadeIn.addUpdateListener(this);
			}
			this.animFadeIn.start();
			if (this.animResultIn == null) {
				this.animResultIn = ValueAnimator.ofFloat(new float[]{
						0.0F, 1.0F});
				this.animResultIn.setDuration(300L);
				this.animResultIn.addListener(this);
				this.animResultIn.addUpdateListener(this);
			}
			this.animResultIn.start();
		}
		// These flags pair with setLocalResultText: isFlashing true plus hasPendingUpdate false is
		// the only state in which that method plays its animation.
		this.isFlashing = true;
		this.hasPendingUpdate = false;
	}

	public void setLocalResultText(String s, boolean flag) {
		VLog.d(TAG, "setLocalResultText:  isUping " + this.isFlashing + !this.hasPendingUpdate);
		// Animate only on the first call after setLocalInputUp, while isFlashing is set and no
		// update is pending, and only when there is text to show.
		if ((flag) && (this.isFlashing) && (!this.hasPendingUpdate) && (!TextUtils
				.isEmpty(s))) {
			this.hasPendingAnimation = true;
			if (this.isAnimating) {
				return;
			}
			this.cacheViewSizes();
			if (this.animMemoryIn == null) {
				this.animMemoryIn = ValueAnimator.ofFloat(new float[]{
						0.0F, 1.0F});
				this.animMemoryIn.setDuration(300L);
				this.animMemoryIn.addListener(this);
				this.animMemoryIn.addUpdateListener(this);
			}
			this.animMemoryIn.start();
			if (this.animShakeA == null) {
				this.animShakeA = ValueAnimator.ofFloat(new float[]{
						0.0F, 1.0F});
				this.animShakeA.setDuration(300L);
				this.animShakeA.addListener(this);
				this.animShakeA.addUpdateListener(this);
			}
			this.animShakeA.start();
		}
		this.hasPendingUpdate = true;
		this.isFlashing = false;
		// A null or empty string clears the local input; because isFlashing and hasPendingUpdate
		// are already reset above, a later setLocalInputUp can animate again.
		if ((s == null) || ("".equals(s))) {
			clearLocalInput();
		}
		// Without animation the text is written straight away. It is skipped while animating, so
		// the text set by the animation is not overwritten mid-run.
		if ((!flag) && (!"".equals(s))) {
			if (this.isAnimating) {
				return;
			}
			localInputView.setTextString(s);
		}
	}

	public int getActiveTextColor() {
		return this.context.getResources().getColor(2131034270);
	}

	public void stopRefreshLayout() {
		if (this.refreshLayout != null) {
			this.refreshLayout.stopRefresh();
		}
	}

	public void setLocalUpdating(boolean flag) {
		this.isDirty = flag;
	}

	public void stopNestedRefresh() {
		if (this.nestedRefreshLayout != null) {
			this.nestedRefreshLayout.F(false);
		}
		// This resets the first-load state so that the next load is treated as the first one.
		this.firstLoad = true;
	}

	public void setOtherUpdating(boolean flag) {
		this.isLocked = flag;
	}

	public float getLocalScale() {
		// This compares the width of the result text drawn with the input paint against its width
		// scaled by the text-size ratio. For example, result size 40, input size 80, result width
		// 100 and input width 210 give (100 × 2) / 210 ≈ 0.95.
		float f1 = this.localResultView.getPaint().measureText(localResultView.getText()
				.toString());
		float f2 = this.localInputView.getPaint().measureText(localResultView.getText()
				.toString());
		float f3 = f1 * (this.localInputView.getTextSize() / this.localResultView.getTextSize());
		float f4 = f3 / f2;
		// An empty result text makes both widths 0, and 0/0 is NaN, so 2.0 is used instead. A
		// non-zero width over a zero width gives Infinity, which is not NaN and passes through.
		boolean bool = Float.isNaN(f4);
		float f5 = 2.0F;
		if (!bool) {
			f5 = f4;
		}
		return f5;
	}

	public float getBottomTargetScale() {
		// This is the same ratio as getLocalScale, but for the other-currency result and input
		// views. An empty text falls back to 2.0 in the same way.
		float f1 = this.otherResultView.getPaint().measureText(otherResultView.getText()
				.toString());
		float f2 = this.otherInputView.getPaint().measureText(otherResultView.getText()
				.toString());
		float f3 = f1 * (this.otherInputView.getTextSize() / this.otherResultView.getTextSize());
		float f4 = f3 / f2;
		boolean bool = Float.isNaN(f4);
		float f5 = 2.0F;
		if (!bool) {
			f5 = f4;
		}
		return f5;
	}

	public void setLocalEqualsEnabled(boolean paramBoolean) {
		this.isBouncing = paramBoolean;
	}

	public int getInactiveTextColor() {
		return this.context.getResources().getColor(2131035089);
	}

	public void clearOtherInput2() {
		// With a local value present, the other input shows the default result text rather than
		// being left empty.
		if (this.hasLocalValue) {
			otherInputView.setTextString(this.context.getResources().getString(2131755164));
		} else {
			otherInputView.setTextString("");
		}
		otherResultView.setVisibility(View.GONE);
	}

	public String getTimeFormat(long time) {
		VLog.d(TAG, "getTimeFormat: time " + time);
		String sDate = null;
		try {
				Date date = new Date(time);
				DateFormat dateFormat = DateFormat.getDateTimeInstance(
						DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
				sDate = dateFormat.format(date);
		} catch (Exception e) {
			new SimpleDateFormat("M/d/yyyy " + getResources().getString(2131755390), Locale.getDefault());
			VLog.e(TAG, "getTimeFormat,Exception " + e.getMessage());
			sDate = null;
		}
		String temp = getResources().getString(2131755063);
		// A failed format returns null, and the source-name format is then skipped.
		if (sDate == null) {
			return null;
		} else {
			// The source name is chosen by the language tag, with an empty name if none is stored.
			if ("zh-cn".equalsIgnoreCase(getLanguageTag())) {
				return String.format(temp, preferences.getString("resource_cn", ""), sDate);
			} else {
				return String.format(temp, preferences.getString("resource_en", ""), sDate);
			}
		}
	}

	public View.OnClickListener getClickListener() {
		return this.clickListener;
	}

	String computeExchange(String expr, String value) {
		VLog.d(TAG, "onExChange otherexchanger == " + expr + " localexchagne ===" + value);
		String ret = "";
		if ((!TextUtils.isEmpty(expr)) && (!TextUtils.isEmpty(value))) {
			// The division is applied to the strings themselves, so "expr÷value" is evaluated as
			// one expression. For example, "7.1" and "1" become "7.1÷1".
			expr = expr + "÷" + value;
			try {
				this.exchangeResult = evaluateEx(expr);
			} catch (ExchangeException ex) {
				this.emptyInputFlag = true;
				this.exchangeResult = this.defaultResult;
			}
			if (expr.equals(this.exchangeResult)) {
				this.emptyInputFlag = false;
			}
			return this.exchangeResult;
		}
		return ret;
	}

	public void setOtherInputDown(String paramString, boolean paramBoolean) {
		VLog.d(TAG, "setExOthInputDown:  isOthUping " + this.isOtherUping);
		// The scale-out pair runs only while the other side is marked as up. isOtherUping is
		// cleared afterwards, so a second call does nothing, unless the early return during an
		// animation leaves it set.
		if ((paramBoolean) && (this.isOtherUping)) {
			this.hasPendingAnimation = true;
			if (this.isAnimating) {
				return;
			}
			this.cacheViewSizes();
			if (this.animScaleOut == null) {
				this.animScaleOut = ValueAnimator.ofFloat(new float[]{
						1.0F, 0.0F});
				this.animScaleOut.setDuration(300L);
				this.animScaleOut.addListener(this);
				this.animScaleOut.addUpdateListener(this);
			}
			this.animScaleOut.start();
			if (this.animErrorOut == null) {
				this.animErrorOut = ValueAnimator.ofFloat(new float[]{
						1.0F, 0.0F});
				this.animErrorOut.setDuration(300L);
				this.animErrorOut.addListener(this);
				this.animErrorOut.addUpdateListener(this);
			}
			this.animErrorOut.start();
		}
		this.isOtherUping = false;
	}

	public void queryExchange() {
		VLog.d(TAG, "onQueryExchange: mOtherExchange  == " + this.exchangeOther
				+ "  mLocalExchange == " + this.exchangeLocal);
		this.currencyDao = new CurrencyDataUtils(this.context);
		this.pendingText = "curr=?";
		this.localLabels = new String[]{"exchange"};
		this.currentInput = computeExchange(this.exchangeOther, this.exchangeLocal);
		VLog.d(TAG, "onQueryExchange   mLocalInput === " + this.localInputText);
		VLog.d(TAG, "onQueryExchange   mOtherInput === " + this.otherInputText);
		// When either input is empty, the inputs are seeded as 1 unit of the other currency equal
		// to the computed rate. Animated results are shown only when neither side is in the ERROR
		// state.
		if ((TextUtils.isEmpty(localInputView.getTextString())) || (TextUtils.isEmpty(otherInputView.getTextString()))) {
			this.otherInputText = ("1");
			this.localInputText = (this.currentInput);
		} else if ((this.currentState != ExchangeState.ERROR) && (this.otherState != ExchangeState.ERROR)) {
			if ((this.preferences.getBoolean("input_type", false)) && (this.isOtherInputMode())) {
				this.otherResultView.startResultAnimation();
				this.isCopied = true;
				insertExchangeResult(this.currentInput);
			} else {
				this.localResultView.startResultAnimation();
				this.hasPendingResult = true;
				insertOthToExchange(this.currentInput);
			}
		}
		closeSelector();
		saveExchangeSettings();
		ExchangeUtils.saveExchange(this.context, this.currentInput, this.exchangeLocal, this.exchangeOther);
		// The default input pair saved here matches the seed above: "1" on the other side and the
		// rate on the local side.
		ExchangeUtils.saveDefaultInput(this.context, "1", this.currentInput + "");
		VLog.d(TAG, "onQueryExchange  mExchange === " + this.currentInput);
	}

	public void focusOtherInput() {
		otherInputView.setTextColor(this.getActiveTextColor());
		otherInputView.requestFocus();
		otherInputView.setFocusableInTouchMode(true);
		otherInputView.setCursorVisible(true);
		localInputView.setTextColor(this.getActiveTextColor());
	}

	private enum ExchangeState {
		INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY
	}

	/**
	 * The handler holds the activity weakly, so queued messages do not keep it alive. Messages are
	 * ignored once the activity is gone or finishing.
	 */
	private static final class ActivityHandler extends Handler {
		private WeakReference activityRef = null;

		private ActivityHandler(ExchangeActivity exchangeActivity) {
			this.activityRef = new WeakReference(exchangeActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ExchangeActivity exchangeActivity = (ExchangeActivity) this.activityRef.get();
			if ((exchangeActivity != null) && (!exchangeActivity.isFinishing())) {
					exchangeActivity.handleLoadMessage(msg);
			}
		}
	}

	private class ExchangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String language = null;
			VLog.d(TAG, "onReceive: ");
				language = getLanguageTag();
			loadCurrencyList(language, "");
			isExchangeReceived = true;
		}
	}
}
