/*
 * Supplies the pages of a three-page swipeable pager. For each position, getItem packs a drawable
 * id and a string id into a Bundle, and PageFragment reads them back to build, in code, a centered
 * image above a caption.
 */
package com.dalvitix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilin.ratemonitor.R;

public class TestFragmentAdapter extends FragmentPagerAdapter {
    /**
     * IMAGES and TEXTS are read with the same index, so both arrays must stay the same length;
     * getCount looks only at IMAGES.length.
     */
    private static final int[] IMAGES = {R.drawable.ic_launcher, R.drawable.ic_happy, R.drawable.ic_genaral};
    private static final int[] TEXTS = {R.string.lbl_demo_1, R.string.lbl_demo_2, R.string.lbl_demo_3};

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The ids are passed as arguments rather than through a constructor, so the
        // FragmentManager can recreate the page with the same content after a configuration
        // change.
        Bundle args = new Bundle();
        args.putInt("image", IMAGES[position]);
        args.putInt("text", TEXTS[position]);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    /**
     * Must stay a public static class with a no-argument constructor so the framework can
     * re-instantiate it.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getActivity());
            // Arguments are set only by getItem, so a PageFragment created any other way gets null
            // here and throws.
            image.setImageResource(getArguments().getInt("image"));
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setText(getArguments().getInt("text"));
            layout.addView(image);
            layout.addView(text);
            return layout;
        }
    }
}
