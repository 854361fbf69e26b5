package api;

import android.net.Uri;

import app.display.util.SystemPropertiesUtils;

/**
 * Addresses and bodies of the two rate-server requests. The server address is a setting: the
 * Java system property "exchange.server" or, on a device, the system property
 * "debug.exchange.server" (for example "http://127.0.0.1:8089"). Without one the requests fail
 * and the screen shows its error page.
 */
public class RequestUrls {

    public static final String SERVER_PROPERTY = "exchange.server";

    private static final RequestUrls INSTANCE = new RequestUrls();

    public static RequestUrls getInstance() {
        return INSTANCE;
    }

    /**
     * Read on every call, so a changed property applies to the next request.
     */
    public String getServer() {
        // The Java property wins; with neither set, URLs become bare paths such as
        // "/currency/list".
        return System.getProperty(SERVER_PROPERTY, SystemPropertiesUtils.getString("debug." + SERVER_PROPERTY, ""));
    }

    public String getCurrencyUrl() {
        return getServer() + "/currency/list";
    }

    public String buildCurrencyParams(String language, String version) {
        // Values are percent-encoded and joined into a form body, e.g. "lang=en&ver=1".
        return new Uri.Builder().appendQueryParameter("lang", language)
                .appendQueryParameter("ver", version).build().getEncodedQuery();
    }

    public String getExchangeUrl() {
        return getServer() + "/currency/rate";
    }

    public String buildExchangeParams(String localCode, String otherCode) {
        return new Uri.Builder().appendQueryParameter("from", localCode)
                .appendQueryParameter("to", otherCode).build().getEncodedQuery();
    }
}
