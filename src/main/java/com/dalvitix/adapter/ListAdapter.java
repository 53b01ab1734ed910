/*
 * Renders one row per stored heart-rate reading. Each row shows its date, its type text flattened
 * to a single line and its beat value, with the clock font used for the numbers and the other font
 * for the text. A disabled SeekBar gives a visual gauge of the beat. Tapping a row opens
 * MeasureDetails for that reading's id and finishes the activity held in
 * HistoryActivity.HistoryActivity.
 */
package com.dalvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;
import com.dalvitix.HistoryActivity;
import com.dalvitix.MeasureDetails;
import com.dalvitix.database.Heart_Rate;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    public List<Heart_Rate> data = new ArrayList<>();
    Typeface tf;
    Typeface tf1;

    public ListAdapter(Context context, List<Heart_Rate> beat_list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.data = beat_list;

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
        View vi = inflater.inflate(R.layout.list_values, null);

        TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
        TextView txt_feel = (TextView) vi.findViewById(R.id.txt_feel);
        TextView hear_beat = (TextView) vi.findViewById(R.id.hear_beat);

        LinearLayout result_layout = (LinearLayout) vi.findViewById(R.id.result_layout);
        SeekBar seek_Bar = (SeekBar) vi.findViewById(R.id.seek_Bar);

        txt_date.setText(data.get(position).date);
        // Stored type text may contain line breaks. Replacing them with spaces keeps it on one
        // line in the row.
        txt_feel.setText(data.get(position).type.replace("\n", " "));
        hear_beat.setText(data.get(position).heart_beat);

        txt_date.setTypeface(tf1);
        txt_feel.setTypeface(tf);
        hear_beat.setTypeface(tf1);

        // The bar starts at 30 beats, so a reading of "72" gives progress 42. SeekBar clamps
        // values outside its range, so readings below 30 show as empty. A non-numeric stored value
        // makes parseInt throw NumberFormatException.
        seek_Bar.setProgress(Integer.parseInt(data.get(position).heart_beat) - 30);
        // Disabled so the bar only displays the value and cannot be dragged.
        seek_Bar.setEnabled(false);

        result_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the row id is passed on, so MeasureDetails has to load the reading itself,
                // e.g. through getHeartBeat with tag 3.
                context.startActivity(new Intent(context, MeasureDetails.class).putExtra("id", data.get(position).id));
                HistoryActivity.HistoryActivity.finish();
            }
        });
        return vi;
    }


}
