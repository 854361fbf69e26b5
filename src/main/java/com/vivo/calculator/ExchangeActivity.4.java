package com.vivo.calculator;

import anim.AnimationHelper;
import api.JsonRequest;
import api.RequestUrls;
import api.ResponseListener;
import currency.data.CurrencyDataUtils;
import currency.data.CurrencyDbHelper;
import listener.ExchangeListener;
import network.NetworkError;
import network.NetworkFailure;
import network.NetworkRequest;
import network.RetryPolicy;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.ExchangeUtils;
import app.calculator.util.FfpmUtils;
import app.calculator.util.FormulaUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.calculator.entry.CurrencyEntry;
import com.vivo.calculator.entry.ExchangeEntry;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;
import com.vivo.calculator.helper.CountryProvide;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import vivo.util.VLog;

public class ExchangeActivity extends Activity implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener, CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener, ExchangeListener {
    /**
     * These static fields are shared by every instance of this activity and keep their values
     * after it is destroyed.
     */
    private static AnimationHelper animationHelper;
    public static String mCurrentInput = "";
    public static float animStartX;
    public static float animStartY;
    public static float animEndX;
    public static float animEndY;
    public static float animDeltaX;
    public static float animDeltaY;
    private static float mInputTextSize;
    private static float mResultTextSize;
    private static int mInputHeight;
    private static int mResultHeight;
    private static int mCurrHeight;
    private static int mBlankViewHeight;
    private static int mTopMargin;
    private boolean mIsLocalInput;
    private RelativeLayout resultLayout;
    private String displayTextF;
    private String mOtherCurrencyCode;
    private String localCurrency;
    private String otherCurrency;
    private String mLocalCountry;
    private ValueAnimator mAnim;
    private String mOtherCountry;
    private String mLocalExpression;
    private String mOtherExpression;
    private String displayTextN;
    private String displayTextO;
    private CurrencyDataUtils mCurrencyDao;
    private boolean mHasPendingUpdate;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private Context context;
    private CalculatorEngine mLocalEngine;
    private CalculatorEngine mOtherEngine;
    private SQLiteDatabase mDatabase;
    private ViewStub mLocStub;
    private int mRefreshHeight;
    private ViewStub mOthStub;
    private InputTextView mInputLoc;
    private InputTextView mInputOth;
    private CalculatorLocResult mResultLoc;
    private CalculatorOthResult mResultOth;
    private TextView mLocalLabel;
    private TextView mOtherLabel;
    private TextView mLocalCode;
    private TextView mTvHint;
    private TextView mUpdateDateView;
    private ExchangeState mCurrentState;
    private ExchangeState mExCurrentState;
    private String[] mCode;
    private boolean mIsResumed;
    private boolean mCalculateEnabled = false;
    private NestedScrollRefreshLoadMoreLayout mNestedRefreshLayout = null;
    private RefreshHeaderLayout mRefreshHeader = null;
    private String mFirst = "";
    private String mSecond = "";
    private String mVer = "";
    private ExchangeUtils mExchangeUtils = new ExchangeUtils();
    private boolean mFirstLoad = true;
    private boolean mIsLocUping = false;
    private boolean mIsOthUping = false;
    private int errorCount = 0;
    private float mStartX = 0;
    private float mStartY = 0;
    private float mLocOffsetY = 0;
    private float mAlphaStart = 0;
    private float mLocScale = 0;
    private float mOthScale = 0;
    private boolean mIsCopied = false;
    private boolean mIsBouncing = false;
    private boolean mHasPendingResult = false;
    private boolean mIsJump = false;
    private boolean mIsWaiting = false;
    private boolean mIsFlashing = false;
    private boolean mExchangeFailed = false;

    /**
     * The two sides keep separate states: mCurrentState and mExCurrentState.
     */
    private enum ExchangeState {
        INPUT, EVALUATE, INIT,
        INIT_FOR_RESULT, ANIMATE, RESULT,
        ERROR, MEMORY;
    }

    private void loadCurrencyList(String local, String other) {
        String country = ExchangeUtils.getCountryCode();
        errorCount = 0;
        if (TextUtils.isEmpty(mLocalCountry) || TextUtils.isEmpty(mOtherCountry)) {
            setLocalCountryCode(country);
        }
        // When offline and no currency version was ever stored, there is nothing to fall back on,
        // so the error view is shown. With a stored version, the cached inputs and labels are
        // shown under a "no connection" title.
        final boolean networkStatus = ExchangeUtils.isNetworkAvailable(context);
        if (!networkStatus) {
            VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency: getConnectionStatus is false mVer : " + mVer);
            if (TextUtils.isEmpty(mVer)) {
                showOtherErrorView();
            } else {
                setLocTitle(getResources().getString(R.string.update_no_connection));
                loadInputMode();
                resetToDefaultInput();
                updateCurrencyLabels();
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
            // These run in both offline branches so the refresh header and pull animation never
            // stay stuck.
            restoreViewsDelayed();
            // The -1 top padding applies only to the offline path of the currency list.
            setRefreshPaddingTop(-1);
            stopRefreshLayout();
            stopNestedRefresh();
            return;
        }
        VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency: KEY_IS_FIRST == " + mPreferences.getBoolean("is_first", true));
        final String url = RequestUrls.getInstance().getCurrencyUrl();
        String params = RequestUrls.getInstance().buildCurrencyParams(local, other);
        // Cancelling everything tagged "tag_load_currencylist" first leaves at most one currency
        // list request in flight, so a response to an earlier refresh can no longer overwrite the
        // newer one.
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_currencylist");
        NetworkRequest request = new JsonRequest(1, url, params, CurrencyEntry.class, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onSuccessResponse((CurrencyEntry) response);
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                if (error != null) {
                    VLog.d("BBKCalculator/ExchangeActivity", " requestCurrency  NoConnectionErrorvv:" + error.toString());
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalErrorView();
                    } else {
                        resetExchangeState();
                        setLocTitle(getResources().getString(R.string.update_network_error));
                    }
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
                String errMsg = error.getMessage();
                // Unknown-host and socket errors are not reported. Any other non-empty error
                // message is reported with the request URL.
                if (!TextUtils.isEmpty(errMsg) &&
                        !errMsg.contains(CalculatorUtils.unknownHostError) &&
                        !errMsg.contains(CalculatorUtils.socketError)) {
                    FfpmUtils.getInstance().reportCurrencyFailure("11026_4_2", url, error.getMessage(), "");
                }
            }

            public void onSuccessResponse(CurrencyEntry currencyEntry) {
                mCurrencyDao = new CurrencyDataUtils(context);
                VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency,onSuccessResponse. currencyEntry == " + currencyEntry);
                // A response counts as usable only with retcode 0 and a non-empty data list.
                // Anything else is treated as a failure and reported with the retcode, or an empty
                // code when there is no body.
                if (currencyEntry != null && currencyEntry.getRetcode() == 0 && currencyEntry.getData() != null && currencyEntry.getData().size() > 0) {
                    List<CurrencyEntry.DataBean> data = currencyEntry.getData();
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse: " + currencyEntry.getVer());
                    // The new "ver" is only staged here. It is written by the apply() after the
                    // rates request has started, and never in the failure branch.
                    mEditor.putString("ver", currencyEntry.getVer());
                    // While "is_first" is still true, the helper's onUpgrade runs on the database
                    // before any rows are written. "is_first" only turns false after the first
                    // successful exchange response, so this step repeats until then.
                    if (mPreferences.getBoolean("is_first", true)) {
                        CurrencyDbHelper.getInstance(context).onUpgrade(mDatabase, 1, 1);
                    }
                    // mDatabase must be opened here, because the transaction below starts on it
                    // directly.
                    getDatabase();
                    mDatabase.beginTransaction();
                    try {
                        for (int i = 0; i < data.size(); i++) {

                            String mLocal = data.get(i).getCurr();
                            // "BYR" rows are still written below; only the rate selection step is
                            // skipped for that code.
                            if (!mLocal.equals("BYR")) {
                                restoreRateSelection(data.get(i).getCy(), mLocal,
                                        data.get(i).getName());
                            }
                            ContentValues values = mCurrencyDao.buildCurrencyValues
                                    (data.get(i).getCurr(), data.get(i).getCy(), data.get(i).getName(),
                                            mExchangeUtils.getPinyin(data.get(i).getName()));
                            mCode = new String[]{data.get(i).getCurr()};
                            // The row keyed by "curr" is updated, and a new one is inserted only
                            // when no row was updated. Writing the same code twice therefore never
                            // creates duplicate rows.
                            boolean isUpdate = mCurrencyDao.updateCurrency(context, values, "curr=?", mCode);
                            if (!isUpdate) {
                                //Insert currency
                                mCurrencyDao.insertCurrency(context, CountryProvide.CONTENT_URI, values);
                            }
                        }
                        // This is reached only when every row was written. An exception in the
                        // loop skips it, so endTransaction rolls back the whole batch rather than
                        // keeping part of it.
                        mDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeActivity", "requestCurrency  e == " + e);
                    } finally {
                        mDatabase.endTransaction();
                        if (mDatabase.isOpen()) {
                            closeDatabase();
                        }
                    }
                    //update currency name
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse:  Name ==" + localCurrency + otherCurrency);
                    // Names are saved only when both currency names are known.
                    if (!TextUtils.isEmpty(localCurrency) && !TextUtils.isEmpty(otherCurrency)) {
                        mExchangeUtils.saveCurrencyName(context, otherCurrency, localCurrency);
                    }

                    updateLocale();
                    checkEmptyInput();
                    // The rates request starts only after the currency table has been rewritten,
                    // so rate rows are updated on existing codes.
                    loadExchangeRate(displayTextF, mOtherCurrencyCode);
                    mEditor.apply();
                } else {
                    VLog.d("BBKCalculator/ExchangeActivity", "requestCurrency onSuccessResponse:  mVer" + mVer);
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalErrorView();
                    } else {
                        resetExchangeState();
                        setLocTitle(getResources().getString(R.string.updte_fail));
                    }
                    stopRefreshLayout();
                    stopNestedRefresh();
                    String retCode = "";
                    if (currencyEntry != null) {
                        retCode = String.valueOf(currencyEntry.getRetcode());
                    }
                    FfpmUtils.getInstance().reportCurrencyFailure("11026_3_1", url, "", retCode);
                }
                restoreViewsDelayed();
            }
        });
        request.setRetryPolicy(new RetryPolicy(20000, 1, 1.f));
        request.setShouldCache(false);
        request.setTag("tag_load_currencylist");
        BBKCalculatorApplication.getInstance().getAppCache().add(request);
    }

    private void loadExchangeRate(final String local, final String other) {
        VLog.d("BBKCalculator/ExchangeActivity", " requestExchange," + local + ":" + other + mVer);
        // Both codes are required. If either is empty, the request is skipped and refresh
        // indicators are left as they are.
        if (TextUtils.isEmpty(local) || TextUtils.isEmpty(other)) {
            return;
        }

        final boolean networkStatus = ExchangeUtils.isNetworkAvailable(context);
        if (!networkStatus) {
            if (!TextUtils.isEmpty(mVer)) {
                setLocTitle(getResources().getString(R.string.update_no_connection));
                loadInputMode();
                resetToDefaultInput();
            }
            restoreViewsDelayed();
            stopRefreshLayout();
            stopNestedRefresh();
            return;
        }
        final String url = RequestUrls.getInstance().getExchangeUrl();
        String params = RequestUrls.getInstance().buildExchangeParams(local, other);
        // Same rule as the currency list: any earlier "tag_load_exchange" request is cancelled, so
        // only the latest pair of codes gets its rates applied.
        BBKCalculatorApplication.getInstance().getAppCache().cancelAll("tag_load_exchange");
        NetworkRequest request = new JsonRequest(1, url, params, ExchangeEntry.class, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onSuccessResponse((ExchangeEntry) response);
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                VLog.d("BBKCalculator/ExchangeActivity", "onErrorResponse " + error);
                // NetworkFailure errors get the "network error" title. Every other error gets the
                // "update failed" title. Without a stored version, both show the local error view.
                if (error instanceof NetworkFailure) {
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalErrorView();
                    } else {
                        setLocTitle(getResources().getString(R.string.update_network_error));
                        resetExchangeState();
                    }
                } else {
                    if (TextUtils.isEmpty(mVer)) {
                        showLocalErrorView();
                    } else {
                        setLocTitle(getResources().getString(R.string.updte_fail));
                        resetExchangeState();
                    }
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
                String errMsg = error.getMessage();
                if (!TextUtils.isEmpty(errMsg) &&
                        !errMsg.contains(CalculatorUtils.unknownHostError) &&
                        !errMsg.contains(CalculatorUtils.socketError)) {
                    FfpmUtils.getInstance().reportExchangeFailure("11026_2_2", url, local, other, error.getMessage(), "");
                }
            }

            public void onSuccessResponse(ExchangeEntry exchangeEntry) {
                VLog.d("BBKCalculator/ExchangeActivity", "requestExchange,onSuccessResponse.");
                // A response with retcode 0 and a null data field is treated as a failure.
                if (exchangeEntry != null && exchangeEntry.getRetcode() == 0 && exchangeEntry.getData() != null) {
                    VLog.d("BBKCalculator/ExchangeActivity", "exchange:" + local + ":" + other);
                    if (displayTextN != null && displayTextO != null && !TextUtils.isEmpty(displayTextN)) {
                        TextUtils.isEmpty(displayTextO);
                    }
                    mCurrencyDao = new CurrencyDataUtils(context);
                    BBKCalculatorApplication.setFoldInnerScreenFlag(false);
                    getDatabase();
                    try {
                        JSONObject jsonObj = new JSONObject(String.valueOf(exchangeEntry.getData().getRate()));
                        Iterator<String> keyIter = jsonObj.keys();
                        mDatabase.beginTransaction();
                        while (keyIter.hasNext()) {
                            String key = keyIter.next();
                            String curValue = jsonObj.getString(key);
                            // The rate keyed by the local code goes to mSecond and the one keyed
                            // by the other code goes to mFirst. The match ignores case. A key
                            // missing from the response leaves the previous value in place, so the
                            // computed result can mix old and new rates.
                            if (key.equalsIgnoreCase(displayTextF)) {
                                mSecond = curValue;
                            }
                            if (key.equalsIgnoreCase(mOtherCurrencyCode)) {
                                mFirst = curValue;
                            }
                            ContentValues values = mCurrencyDao.buildExchangeValues(key, curValue);
                            mCode = new String[]{key};
                            mCurrencyDao.updateCurrency(context, values, "curr=?", mCode);
                        }
                        mDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeActivity", "requestExchange,Exception " + e);
                    } finally {
                        mDatabase.endTransaction();
                        closeDatabase();
                    }

                    evaluateLocalAmount();
                    // This must run after the loop, because mFirst and mSecond are only set while
                    // the rate keys are walked.
                    mCurrentInput = computeExchange(mFirst, mSecond);
                    VLog.d("BBKCalculator/ExchangeActivity", "onSuccessResponse: mExchange  == " + mCurrentInput);
                    // When "input_type" is false, the default mode is used: the local side shows
                    // "1" and the other side shows the computed rate. That pair is also saved as
                    // the default input.
                    if (!mPreferences.getBoolean("input_type", false)) {
                        displayTextN = "1";
                        displayTextO = mCurrentInput;
                        clearInputFocus();
                        setDefaultType();
                        mExchangeUtils.saveInputType(context, false);
                        mExchangeUtils.saveDefaultInput(context, "1", "" + mCurrentInput);
                        resetToDefaultInput();
                    } else {
                        // If either side is in ERROR, its display is left untouched, so an error
                        // message stays on screen after the rates refresh.
                        if (mCurrentState != ExchangeState.ERROR && mExCurrentState != ExchangeState.ERROR) {
                            // The recomputed value goes to the side that is not being typed in.
                            // Local input refreshes the other result, and otherwise the local
                            // result is refreshed.
                            if (mPreferences.getBoolean("input_type", false) && isLocalActive()) {
                                mResultOth.resetDisplay();
                                mIsWaiting = true;
                                insertExchangeResult(mCurrentInput);
                            } else {
                                mResultLoc.resetDisplay();
                                mIsFlashing = true;
                                insertOthToExchange(mCurrentInput);
                            }
                        }
                    }
                    // The source fields are saved even when the rate loop above threw an
                    // exception.
                    mExchangeUtils.saveResource(context, exchangeEntry.getData().getCfrom(), exchangeEntry.getData().getCfromEn());
                    long currentR = System.currentTimeMillis();
                    showRate(currentR);
                    mExchangeUtils.saveExchange(context, "" + mCurrentInput,
                            mSecond, mFirst);
                    if (resultLayout != null) {
                        updateCurrencyLabels();
                        // The update date is shown only once a currency version is known.
                        if (!TextUtils.isEmpty(mVer) && mUpdateDateView != null) {
                            mUpdateDateView.setVisibility(View.VISIBLE);
                            refreshUpdateDate();
                        }
                        hideBlankViews();
                        if (mFirstLoad) {
                            showResultLayer(false);
                        }
                        mTvHint.setVisibility(View.GONE);
                        // "is_first" is cleared only here, after a successful rates response with
                        // the result layout present. Until then the first-run layout margins and
                        // the table reset above keep being applied.
                        if (mPreferences != null && mPreferences.getBoolean("is_first", true)) {
                            updateLayoutMargins();
                            mEditor.putBoolean("is_first", false);
                            mEditor.apply();
                        }
                        VLog.d("BBKCalculator/ExchangeActivity", "requestExchange: KEY_IS_FIRST = " + mPreferences.getBoolean("is_first", true));
                    }
                } else {
                    VLog.d("BBKCalculator/ExchangeActivity", "onSuccessResponse: update_fail");
                    if (!TextUtils.isEmpty(mVer)) {
                        setLocTitle(getResources().getString(R.string.updte_fail));
                        resetExchangeState();
                    }
                    String retCode = "";
                    if (exchangeEntry != null) {
                        retCode = String.valueOf(exchangeEntry.getRetcode());
                    }
                    FfpmUtils.getInstance().reportExchangeFailure("11026_1_1", url, local, other, "", retCode);
                }
                restoreViewsDelayed();
                stopRefreshLayout();
                stopNestedRefresh();
            }
        });
        request.setRetryPolicy(new RetryPolicy(20000, 1, 1.f));
        request.setShouldCache(false);
        request.setTag("tag_load_exchange");
        BBKCalculatorApplication.getInstance().getAppCache().add(request);
    }

    private void restoreDisplay() {
        // The side the user is typing on is restored first, then the other side. The same order is
        // used for state below.
        if (isLocalActive()) {
            restoreLocalDisplay();
            restoreOtherDisplay();
        } else {
            restoreOtherDisplay();
            restoreLocalDisplay();
        }
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay mCurrentState " + mCurrentState);
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay mExCurrentState " + mExCurrentState);
        VLog.d("BBKCalculator/ExchangeActivity", "restoreDisplay: mIsLocalInput " + mIsLocalInput);
        if (isLocalActive()) {
            resumeLocalState();
            resumeOtherState();
        } else {
            resumeOtherState();
            resumeLocalState();
        }

        // Saved inputs are restored only when both input fields are empty and "IS_EXCHANGE_UPDATE"
        // is not yet set. The flag is set right after, so this restore happens once.
        if (TextUtils.isEmpty(mInputLoc.getTextString())
                && TextUtils.isEmpty(mInputOth.getTextString())
                && !mPreferences.getBoolean("IS_EXCHANGE_UPDATE", false)) {
            // The "other_input" key fills displayTextN and "local_input" fills displayTextO. These
            // are the same fields the default mode sets to "1" and the rate.
            displayTextN = mPreferences.getString("other_input",
                    null);
            displayTextO = mPreferences.getString("local_input",
                    null);
            mLocalExpression = mPreferences.getString(
                    "local_result", null);
            mOtherExpression = mPreferences.getString(
                    "other_result", null);
            // Both sides start again as INPUT before the stored history is inserted.
            mCurrentState = ExchangeState.INPUT;
            mExCurrentState = ExchangeState.INPUT;
            boolean isEqup = mPreferences.getBoolean("IS_EQUP", false);
            if (mIsLocalInput) {
                // The local side flashes only when no update is pending, the stored text is not a
                // plain number and a saved local expression exists. For example, a stored "2+3"
                // with an expression triggers the flash, but "5" does not.
                boolean isFlashed = !mHasPendingUpdate && displayTextO != null
                        && !FormulaUtils.isNumberText(displayTextO) && !TextUtils.isEmpty(mLocalExpression);
                mIsFlashing = isFlashed;
                mIsLocUping = isFlashed;
                mHasPendingResult = isFlashed;
                insertLocalHistory(displayTextO);
                insertExchangeResult(mCurrentInput);
            } else {
                // The other side waits only when "IS_EQUP" is false, an expression was saved and
                // the stored text is not a plain number.
                boolean isWaiting = !isEqup && !TextUtils.isEmpty(mOtherExpression) && !FormulaUtils.isNumberText(displayTextN);
                mIsWaiting = isWaiting;
                mIsOthUping = isWaiting;
                mIsCopied = isWaiting;
                insertOtherHistory(displayTextN);
                insertOthToExchange(mCurrentInput);
            }
            mEditor.putBoolean("IS_EXCHANGE_UPDATE", true);
            // commit() writes the flag synchronously, so a quick re-entry cannot repeat the
            // restore before the flag is stored.
            mEditor.commit();

        }
        refreshInputMode();
    }

    /**
     * Focus is cleared only while accessibility is enabled, so focus is kept in ordinary use.
     */
    private void clearInputFocus2() {
        if (CalculatorUtils.isAccessibilityEnabled(context)) {
            mInputOth.clearFocus();
        }
    }
}
