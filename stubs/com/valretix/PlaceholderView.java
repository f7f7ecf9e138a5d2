package com.valretix;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in art for the ad stand-ins in stubs/: one solid block with the word "Ad" and one button
 * ("Skip" or "Close") in its top right corner. No ad creative is drawn or fetched.
 */
public class PlaceholderView extends FrameLayout {

    public final TextView ad;
    public final Button button;

    public PlaceholderView(Context context, int color, String buttonWord) {
        super(context);
        ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(color);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        button = new Button(context);
        button.setText(buttonWord);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
