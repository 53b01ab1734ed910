/*
 * Checks that BitmapColorAdapter reads the palette drawable as rows of shades. Each colour it
 * reports is compared against the same pixel decoded straight from the bitmap.
 */
package com.dalvitix;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.larswerkman.lobsterpicker.adapters.BitmapColorAdapter;
import com.selrilin.ratemonitor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ColourAdapterTest extends AppTest {
    // job 21: size, shades and colours of the palette drawable
    @Test
    public void palette() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        BitmapColorAdapter a = new BitmapColorAdapter(RuntimeEnvironment.getApplication(), R.drawable.default_pallete);
        // The bitmap is decoded separately, so the expected colours come from the raw pixels
        // rather than from the adapter itself.
        Bitmap b = BitmapFactory.decodeResource(r, R.drawable.default_pallete);
        assertEquals(20, a.size());
        assertEquals("2 4 6", a.shades(0) + " " + a.shades(1) + " " + a.shades(4));
        // Row 0 has 2 shades, so index 2 is past its end. The assertion expects it to give the
        // colour of pixel column 1, which is the row's last shade.
        assertEquals(b.getPixel(1, 0), a.color(0, 2));
        for (int row = 0; row < a.size(); row++) {
            for (int i = 0; i < a.shades(row); i++) {
                // Every pixel inside a row's shade count must be non-zero. This ties each row's
                // shade count to the painted part of that row.
                assertNotEquals(0, b.getPixel(i, row));
                assertEquals(b.getPixel(i, row), a.color(row, i));
            }
        }
    }
}
