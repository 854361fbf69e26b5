/*
 * Sends exception events for failed currency-list and exchange-rate requests through
 * FfpmEventBuilder, tagging each with the app version name. A lazily created singleton reads that
 * version once in its constructor and stores it in a static field that both report methods use.
 * Because reporting needs an instance, getInstance always runs first and fills the field.
 */
package app.calculator.util;

import android.content.Context;

import app.alvalio.FfpmEventBuilder;

import com.vivo.calculator.BBKCalculatorApplication;

import vivo.util.VLog;

public class FfpmUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FfpmUtils instance = null;
    private static String deviceInfo;

    private FfpmUtils() {
        Context context = BBKCalculatorApplication.getInstance().getApplicationContext();
        deviceInfo = CalculatorUtils.getAppVersionName(context);
    }

    public static FfpmUtils getInstance() {
        VLog.v("FfpmUtils", " FfpmUtils getInstance begin...");
        if (instance == null) {
            synchronized (FfpmUtils.class) {
                if (instance == null) {
                    instance = new FfpmUtils();
                }
            }
        }
        return instance;
    }

    public void reportCurrencyRequestException(String currency_list_ver, String server_ver, String error, String retcode) {
        VLog.d("FfpmUtils", "reportCurrencyRequestException,11026_4,error:" + error);
        FfpmEventBuilder eventBuilder = new FfpmEventBuilder(11026, deviceInfo, 2, 0);
        // The values go out as the reason, then data slots 1 to 3: list version, server version,
        // error and return code.
        eventBuilder.setSubType("11026_4").setReason(currency_list_ver).setData(1, server_ver).setData(2, error).setData(3, retcode).send();
    }

    public void reportExchangeRequestException(String reason, String sourceCountryCode, String sourceCurrency, String targetCurrency, String error, String retcode) {
        VLog.d("FfpmUtils", "reportExchangeRequestException,11026_2,reason:" + reason + ",host:" + sourceCountryCode + ",curr1:" + sourceCurrency + ",curr2:" + targetCurrency + ",error:" + error + ",retcode:" + retcode);
        // A reason followed by five data slots, in this order: country code, source currency,
        // target currency, error and return code.
        FfpmEventBuilder send = new FfpmEventBuilder(11026, deviceInfo, 2, 0).setSubType("11026_2").setReason(reason).setData(1, sourceCountryCode).setData(2, sourceCurrency).setData(3, targetCurrency).setData(4, error).setData(5, retcode);
        send.send();
    }
}
