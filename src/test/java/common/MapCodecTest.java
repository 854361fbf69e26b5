/*
 * Checks MapCodec.buildQuery in plain form and with both flags set, where the output is sorted by
 * key and form-encoded, and checks that parseQuery reads the encoded query back into the map that
 * normalize gives.
 */
package common;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MapCodecTest {
    @Test
    public void queryIsBuiltAndParsedBack() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("rate", "1.5 & up");
        params.put("from", "CNY");
        assertEquals("rate=1.5 & up&from=CNY", MapCodec.buildQuery(params, false, false));
        String query = MapCodec.buildQuery(params, true, true);
        assertEquals("from=CNY&rate=1.5+%26+up", query);
        assertEquals(MapCodec.normalize(params), MapCodec.parseQuery("https://host/path?" + query));
    }
}
