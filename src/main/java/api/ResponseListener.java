/*
 * Callbacks of a JsonRequest: either the parsed result or a Volley error.
 */
package api;

import com.android.volley.VolleyError;

public interface ResponseListener {

    void onResponse(Object response);

    void onErrorResponse(VolleyError error);
}
