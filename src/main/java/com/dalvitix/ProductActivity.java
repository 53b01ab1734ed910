/*
 * Lists products fetched from the remote product endpoint in a ListView backed by ProductAdapter,
 * with a banner ad above. onCreate sets up the toolbar and ad, then calls GetProduct only when a
 * connection is reported, and otherwise shows a network snackbar. GetProduct shows a progress
 * dialog and sends the request asynchronously. It then parses the reply on the UI thread with Gson
 * as a Products array and shows either the list or a message. Leaving by back or the home button
 * clears MainActivity's purchase tab highlight.
 */
package com.dalvitix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrilin.ratemonitor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalvitix.LazyImageLoader.ImageLoader;
import com.dalvitix.adapter.ProductAdapter;
import com.dalvitix.gson.Products;
import com.dalvitix.support.API;
import com.dalvitix.support.ConnectiveCheckingActivity;
import com.dalvitix.support.DialogUtils;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ProductActivity extends AppCompatActivity {
    ProductAdapter adapter;
    ListView product_list;
    Utils util;
    /**
     * Static fields, so one instance is shared by every ProductActivity; neither is assigned in
     * this class.
     */
    public static DisplayImageOptions circleoption;
    public static ImageLoader loader;
    ConnectiveCheckingActivity con;
    public AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        util=new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The banner is created, added to the container and loaded before the product request
        // starts.
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.banner_container);
        adViewContainer.addView(adView);
        adView.loadAd();
        util.Analytics(getResources().getString(R.string.lbl_product));
        toolbar.setTitle(getString(R.string.lbl_product));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        product_list=(ListView)findViewById(R.id.product_list);
        con=new ConnectiveCheckingActivity(this);
        // Without a reported connection no request is sent and the list stays empty.
        if(con.getConnection()){
            GetProduct();
        }else{
            Utils.SnackBar(this, getString(R.string.lbl_ntwrk_title), true);
        }

    }

    @Override
    public void onBackPressed() {
        MainActivity.img_purchase.setBackgroundColor(Color.TRANSPARENT);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            MainActivity.img_purchase.setBackgroundColor(Color.TRANSPARENT);
            // The home button clears the same highlight and finishes directly, bypassing
            // onBackPressed.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Must be called on the UI thread, because it shows the progress dialog before the request is
     * queued.
     */
    public void GetProduct() {
        DialogUtils
                .showDialog(
                        DialogUtils.DialogType.PROGRESS_DIALOG,
                        this, getString(R.string.please_wait));
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .build();
        // The later post call sets the method, so an empty form body is sent as a POST.
        Request request = new Request.Builder().url(API.API_LIST_PRODUCT).get().post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Reading the body can throw IOException, which OkHttp reports instead of
                // dismissing the dialog here.
                final String result = response.body().string().trim();
                LogUtils.d("onSuccess", result);
                if (result != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            // Stays null when parsing throws, and Gson also returns null for an
                            // empty body.
                            Products[] products = null;
                            try {
                                products = gson.fromJson(result, Products[].class);
                            } catch (JsonParseException e) {
                                LogUtils.e("GetProduct", e.getMessage());
                            }
                            if (products == null) {
                                // an error page, an error object or an empty answer
                                Utils.SnackBar(ProductActivity.this, getString(R.string.no_internet), true);
                                return;
                            }
                            // Arrays.asList gives a fixed-size view over the parsed array. An
                            // empty array shows the no-product message.
                            List<Products> ulist = Arrays.asList(products);
                            if (ulist.size() > 0) {
                                adapter = new ProductAdapter(ProductActivity.this, ulist);
                                product_list.setAdapter(adapter);
                            } else {
                                Utils.SnackBar(ProductActivity.this, getString(R.string.lbl_no_product), true);


                            }
                        }
                    });

                }
                // Runs on the callback thread right after the runnable is posted, so the dialog
                // may close before or after the list is filled.
                DialogUtils
                        .dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, ProductActivity.this);

            }

            @Override
            public void onFailure(final Request request, IOException ioException) {
                // These calls run directly on OkHttp's callback thread and are not posted to the
                // UI thread like the success path.
                DialogUtils
                        .dismissDialog(DialogUtils.DialogType.PROGRESS_DIALOG, ProductActivity.this);
                LogUtils.d("registerUser failure response", request + " "+ioException.getMessage());
                Utils.SnackBar(ProductActivity.this, getString(R.string.no_internet), true);
            }
        });


    }
    @Override
    protected void onResume() {
        if(!con.getConnection()){}
        super.onResume();
    }
}
