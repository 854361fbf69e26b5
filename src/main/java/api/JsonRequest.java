/*
 * Sends a Volley request with a UTF-8 form-encoded body and turns the reply into an instance of a
 * caller-given class with Gson. Both outcomes go to one ResponseListener: errors through the
 * method reference handed to Request, successes through deliverResponse.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Posts a form body and parses the JSON reply into the given class. Volley delivers the result
 * on the main thread.
 */
public class JsonRequest extends Request<Object> {

    private final String body;
    private final Class<?> type;
    private final ResponseListener listener;

    public JsonRequest(int method, String url, String body, Class<?> type, final ResponseListener listener) {
        // Network errors and the ParseError below reach the same listener object as successes.
        super(method, url, listener::onErrorResponse);
        this.body = body;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no payload.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any charset in the response headers is ignored; the bytes are always decoded as
            // UTF-8.
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Gson's syntax errors are RuntimeExceptions, so malformed JSON becomes a ParseError
            // rather than a crash; the cache entry comes from the response headers.
            return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The listener gets a plain Object and must cast it to the class it asked for.
        listener.onResponse(response);
    }
}
