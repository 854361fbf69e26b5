/*
 * Checks how RomVersionResMap redirects a resource id whose name carries a ROM suffix to the
 * variant chosen for the running ROM, using resources from ResMapManager.byRomVer. Under the test
 * host, both the rom15_0 and the rom13_5 colours resolve to the rom13_5 one. A name with no suffix
 * is left unchanged.
 */
package com.torviria.resmap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.torviria.resmap.map.RomVersionResMap;
import com.vivo.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomVersionResMapTest {

    @Test
    public void resourceOfANewerRomResolvesToTheOldestVariant() {
        // This host reports no ROM (version 0.0), older than every variant.
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = ResMapManager.byRomVer(context).getResources();
        RomVersionResMap map = RomVersionResMap.get(context);

        assertEquals(R.color.torviria_vtoolbar_title_text_color_rom13_5,
                map.getMapId(resources, R.color.torviria_vtoolbar_title_text_color_rom15_0));
        // Mapping an id that is already the chosen variant returns that same id.
        assertEquals(R.color.torviria_vtoolbar_title_text_color_rom13_5,
                map.getMapId(resources, R.color.torviria_vtoolbar_title_text_color_rom13_5));
        // A name without a ROM suffix maps to itself.
        assertEquals(R.color.list_highlight, map.getMapId(resources, R.color.list_highlight));
    }
}
