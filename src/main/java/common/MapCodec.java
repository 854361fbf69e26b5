package common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters as a URL query ("a=1&b=2") and back.
 */
public final class MapCodec {
    private MapCodec() {
    }

    /**
     * With sortKeys, keys must be non-null, because the natural-order sort cannot compare null. A
     * null value is written as empty: {"a": null} gives "a=".
     */
    public static String buildQuery(Map<String, String> params, boolean urlEncode, boolean sortKeys)
            throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<String>(params.keySet());
        if (sortKeys) {
            Collections.sort(keys);
        }
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key) == null ? "" : params.get(key);
            if (query.length() > 0) {
                query.append('&');
            }
            // Without urlEncode, an '&' or '=' inside a key or value is written as is and splits
            // the pair when parsed back. URLEncoder writes a space as "+".
            query.append(urlEncode ? URLEncoder.encode(key, "utf-8") : key).append('=')
                    .append(urlEncode ? URLEncoder.encode(value, "utf-8") : value);
        }
        return query.toString();
    }

    // The parameters sorted by key, without null keys or values, so that equal parameters give the
    // same signed text whatever the order of the caller's map.
    public static Map<String, String> normalize(Map<String, String> params) {
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        return sorted;
    }

    // The decoded parameters of the query after the url's "?", in their order.
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Without a '?', indexOf gives -1, so the whole string is read as the query.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            // Only the first '=' splits: "a=b=c" gives key "a" and value "b=c". A repeated key
            // keeps its first position but takes its last value.
            params.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                    equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape, such as a lone "%", keeps the raw text.
            return text;
        }
    }
}
