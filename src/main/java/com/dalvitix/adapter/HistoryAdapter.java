/*
 * Builds one expandable row per month summary. The header shows month, year and the rounded
 * average. Below it sits a NonScrollListView holding that month's readings, queried from
 * DatabaseHandler and wrapped in a new ListAdapter each time the row is built. Tapping the header
 * toggles the nested list and the checkbox together. Toggling the checkbox directly also shows or
 * hides the list, so either control leads to the same visible state.
 */
package com.dalvitix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;
import com.dalvitix.database.DatabaseHandler;
import com.dalvitix.database.Heart_Rate;
import com.dalvitix.database.Heart_Rate_Month;
import com.dalvitix.support.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    List<Heart_Rate_Month> data = new ArrayList<>();
    DatabaseHandler db;
    Typeface tf;
    /**
     * This static field is reassigned on every getView call, so it refers to the ListAdapter of
     * whichever month row was built most recently, across all instances.
     */
    public static ListAdapter adapter;

    public HistoryAdapter(Context context, List<Heart_Rate_Month> month_list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.data = month_list;
        db = new DatabaseHandler(context);
        tf = Typeface.createFromAsset(context.getAssets(), "Raleway-Regular.ttf");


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
        View vi = inflater.inflate(R.layout.history_list, null);
        TextView heart_month = (TextView) vi.findViewById(R.id.heart_month);
        TextView heart_avg = (TextView) vi.findViewById(R.id.heart_avg);
        final CheckBox img_arrow = (CheckBox) vi.findViewById(R.id.img_arrow);
        final NonScrollListView list_values = (NonScrollListView) vi.findViewById(R.id.list_values);

        LinearLayout view_layout = (LinearLayout) vi.findViewById(R.id.view_layout);

        // The query runs again every time this row is built. Tag 0 limits it to this month and
        // year and leaves out rows whose sync value is '2'.
        List<Heart_Rate> hbMonth = db.getHeartBeat(0, data.get(position).month, data.get(position).year);
        adapter = new ListAdapter(context, hbMonth);
        list_values.setAdapter(adapter);

        heart_month.setText(data.get(position).month + " " + data.get(position).year);
        // The average arrives as the text form of SQL AVG and is parsed and rounded for display,
        // e.g. "72.6" becomes 73 and "72.5" becomes 73.
        heart_avg.setText(context.getString(R.string.lbl_avg) + ": " + Math.round(Double.parseDouble(data.get(position).avg)));

        heart_month.setTypeface(tf);
        heart_avg.setTypeface(tf);

        view_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When setChecked actually changes the checkbox state, it also fires the listener
                // below, which sets the same visibility again, so the list and the arrow stay in
                // step.
                if (list_values.getVisibility() == View.VISIBLE) {
                    list_values.setVisibility(View.GONE);
                    img_arrow.setChecked(false);
                } else {
                    list_values.setVisibility(View.VISIBLE);
                    img_arrow.setChecked(true);
                }
            }
        });
        // Handles taps on the checkbox itself: checked shows the readings and unchecked hides
        // them, without going through the header click.
        img_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    list_values.setVisibility(View.VISIBLE);

                } else {
                    list_values.setVisibility(View.GONE);
                }

            }
        });

        return vi;
    }

}
