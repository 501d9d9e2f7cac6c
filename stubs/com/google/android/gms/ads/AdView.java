/*
 * Stand-in for the ad SDK's AdView: not the real ad service. It makes no network call; a loaded
 * banner is a plain amber box.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder banner where an ad would be.
     */
    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.rgb(255, 193, 7));
    }
}
