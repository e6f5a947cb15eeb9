/*
 * Stand-in for the MobFox banner ad SDK, which no registry here serves: a plain view with no ad
 * server to ask, so every load answers no fill.
 */
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    private BannerListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setLoc(boolean useLocation) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /** There is no ad server here to send the hash to. */
    public void setInventoryHash(String inventoryHash) {
    }

    /**
     * Answers onNoFill at once inside load, where MobFox answers after its ad server replies.
     */
    public void load() {
        if (listener != null) {
            listener.onNoFill(this);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
