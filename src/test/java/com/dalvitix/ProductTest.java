/*
 * Tests ProductActivity's catalogue against the test server. A successful load fills a three-row
 * list whose rows show texts, a downloaded image and an outgoing link. Being offline, a failing
 * request and an error page from the server each leave the list without an adapter and show a
 * snackbar.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class ProductTest extends AppTest {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // job 13: the catalogue with prices, images and links
    @Test
    public void catalogue() {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        ListView list = p.findViewById(R.id.product_list);
        // The adapter is set only after the catalogue has loaded, so the test waits for it.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Chest Strap Monitor", text(row, R.id.product_link));
        // The name view is expected to show " $99" and the price view " $79". (99 - 79) / 99 ≈
        // 20.2%, shown as "20%".
        assertEquals(" $99", text(row, R.id.product_name));
        assertEquals(" $79", text(row, R.id.product_price));
        assertEquals("20%", text(row, R.id.product_discount));
        ImageView image = row.findViewById(R.id.product_image);
        // The image is fetched separately, so the test waits until a bitmap drawable is set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        // The bitmap is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        row.findViewById(R.id.product_link).performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop.example/chest-strap", open.getDataString());
    }

    // job 13: offline, a request that fails, an error page
    @Test
    public void noCatalogue() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored for the next two cases.
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ProductActivity off = Robolectric.buildActivity(ProductActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Offline, the network-title snackbar appears without any request being made.
        assertEquals(off.getString(R.string.lbl_ntwrk_title), snackbar(off));
        shadowOf(cm).setActiveNetworkInfo(net);
        // The previous handler is saved and restored in finally, so later tests get it back.
        CookieHandler cookies = CookieHandler.getDefault();
        // get returns no cookies, and put throws IOException "down". A request that consults the
        // default CookieHandler therefore fails on its response.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                return Map.of();
            }

            public void put(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new IOException("down");
            }
        });
        try {
            ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
            await(() -> p.getString(R.string.no_internet).equals(snackbar(p)));
            assertNull(((ListView) p.findViewById(R.id.product_list)).getAdapter());
        } finally {
            CookieHandler.setDefault(cookies);
        }
        // the server answers with an error page
        Object dir = ReflectionHelpers.getField(server, "dir");
        // The test server's private dir field is swapped by reflection for a path that does not
        // exist, and restored in finally.
        ReflectionHelpers.setField(server, "dir", Path.of("missing"));
        try {
            ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
            await(() -> p.getString(R.string.no_internet).equals(snackbar(p)));
            assertNull(((ListView) p.findViewById(R.id.product_list)).getAdapter());
        } finally {
            ReflectionHelpers.setField(server, "dir", dir);
        }
    }
}
