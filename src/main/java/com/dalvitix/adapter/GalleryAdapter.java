/*
 * Feeds a grid with one cell per entry of the name array. getCount follows that array's length.
 * getView inflates a new grid_list view on every call and sets the name in a font loaded once from
 * assets. It takes the icon from the R.array.appicon typed array at the same position, so both
 * sources are matched purely by index.
 */
package com.dalvitix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;

public class GalleryAdapter extends BaseAdapter {

    Context context;
    String[] appname, applink;
    int appicon[];
    LayoutInflater mInflater;
    TypedArray testArrayIcon;
    Typeface tf;

    public GalleryAdapter(Context context, String[] app_name,
                          String[] app_link, int[] app_icon) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.appname = app_name;
        this.applink = app_link;
        this.appicon = app_icon;

        Resources r = context.getResources();
        // The typed array is read once here and kept so getView can resolve icon ids by position
        // without touching resources again.
        testArrayIcon = r.obtainTypedArray(R.array.appicon);
        tf = Typeface.createFromAsset(context.getAssets(), "Raleway-Regular.ttf");
    }

    public int getCount() {
        return appname.length;
    }

    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(final int position, View contentView, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.grid_list, null);
        TextView app_name = (TextView) vi.findViewById(R.id.app_name);

        ImageView img_icon = (ImageView) vi.findViewById(R.id.img_icon);

        app_name.setText("" + appname[position]);
        app_name.setTypeface(tf);

        // The -1 default comes back when the entry at this position is not a resource. The name
        // array and the typed array line up by index, so the resource array needs at least as many
        // entries as appname.
        final int apppos = testArrayIcon.getResourceId(position, -1);

        img_icon.setImageResource(apppos);

        return vi;
    }

}
