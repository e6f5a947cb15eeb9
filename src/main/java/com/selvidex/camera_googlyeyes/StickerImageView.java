/*
 * Drags the sticker view by each step of raw finger movement between touch events.
 */
package com.selvidex.camera_googlyeyes;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An eye sticker on the photo: it follows the finger that drags it, so it can be set in place
 * before the picture is saved.
 */
public class StickerImageView extends ImageView {

    float lastX, lastY;

    public StickerImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates, since the view itself moves under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setX(getX() + event.getRawX() - lastX);
            setY(getY() + event.getRawY() - lastY);
        }
        // Stored on every event, including DOWN, so the first MOVE shifts the view only by the
        // distance since the finger landed.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Claiming every event keeps the gesture's later MOVEs coming to this view.
        return true;
    }
}
