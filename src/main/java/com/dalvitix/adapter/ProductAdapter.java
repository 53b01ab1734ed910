package com.dalvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;
import com.dalvitix.LazyImageLoader.ImageLoader;
import com.dalvitix.gson.Products;
import com.dalvitix.support.API;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of products, each row with an original price, a selling price, a discount
 * percentage and an underlined product name. Tapping the name opens the product's link through an
 * ACTION_VIEW intent, which lets the system choose the handler. The product image is fetched by an
 * ImageLoader from API.API_PRODUCT_URL joined with the product's image path. Every getView call
 * inflates a fresh product_list view and creates a new loader.
 */
public class ProductAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    public List<Products> data = new ArrayList<>();
    Typeface tf;
    Typeface tf1;

    public ProductAdapter(Context context, List<Products> product_list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.data = product_list;

        tf = Typeface.createFromAsset(context.getAssets(),
                "Raleway-Regular.ttf");
        tf1 = Typeface.createFromAsset(context.getAssets(),
                "AndroidClockMono-Light.ttf");
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.product_list, null);

        TextView product_name = (TextView) vi.findViewById(R.id.product_name);
        TextView product_price = (TextView) vi.findViewById(R.id.product_price);
        TextView product_discount = (TextView) vi.findViewById(R.id.product_discount);
        TextView product_link = (TextView) vi.findViewById(R.id.product_link);

        ImageView product_image = (ImageView) vi.findViewById(R.id.product_image);

        // The product_name view holds the original price, struck through, e.g. price "20" shows as
        // " $20" crossed out. The selling price is shown in product_price beside it.
        product_name.setText(" $" + data.get(position).price);
        product_name.setPaintFlags(product_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        product_price.setText(" $" + data.get(position).sellingprice);
        product_discount.setText(data.get(position).discount + "%");

        String udata = data.get(position).pro_name;
        // The underline spans the whole name so it reads as a link. An empty name gives a
        // zero-length span and no underline.
        SpannableString content = new SpannableString(udata);
        content.setSpan(new UnderlineSpan(), 0, udata.length(), 0);
        product_link.setText(content);

        product_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link string is parsed as is and handed to the system. If no app can handle
                // the URI, startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(data.get(position).product_link);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
            }
        });

        // A new loader is built for every row, so any state it keeps is per row and not shared
        // between rows.
        ImageLoader imgLoader = new ImageLoader(context);
        // The stored image value is a path appended directly to the base URL, e.g. base plus
        // "a.png".
        String image_url = API.API_PRODUCT_URL + data.get(position).pro_img;

        // If displaying throws, the same call is made once more. An exception from that second
        // attempt is not caught and leaves getView.
        try {
            imgLoader.DisplayImage(image_url, product_image);
        } catch (Exception e) {
            imgLoader.DisplayImage(image_url, product_image);
        }
        return vi;
    }
}
