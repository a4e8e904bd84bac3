// Stand-in for AppIntro's AppIntro2Fragment (see AppIntro2.java): one slide, its title, picture and
// description on its background colour.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntro2Fragment extends Fragment {
    private static final String TITLE = "title", DESCRIPTION = "description", DRAWABLE = "drawable", BG_COLOR = "bg_color";

    public static AppIntro2Fragment newInstance(CharSequence title, CharSequence description, int imageDrawable, int bgColor) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putCharSequence(DESCRIPTION, description);
        args.putInt(DRAWABLE, imageDrawable);
        args.putInt(BG_COLOR, bgColor);
        AppIntro2Fragment slide = new AppIntro2Fragment();
        slide.setArguments(args);
        return slide;
    }

    /**
     * Builds the slide in code, with fixed text sizes, padding and white text, where AppIntro
     * inflates its own slide layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout slide = new LinearLayout(getContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setBackgroundColor(args.getInt(BG_COLOR));
        slide.addView(text(args.getCharSequence(TITLE), 24));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt(DRAWABLE));
        slide.addView(image);
        slide.addView(text(args.getCharSequence(DESCRIPTION), 16));
        return slide;
    }

    private TextView text(CharSequence value, int size) {
        TextView text = new TextView(getContext());
        text.setText(value);
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        return text;
    }
}
