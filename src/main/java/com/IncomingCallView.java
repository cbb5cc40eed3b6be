/*
 * Manages a single caller-ID window drawn over other apps. show adds the window the first time and
 * only moves and refills it on later calls. reset removes it so that the next show adds it afresh.
 * Only the WindowManager taken from the first show's context is used until reset.
 */
package com;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

/**
 * Caller-ID overlay window shown over the incoming call screen; needs the overlay permission.
 */
public final class IncomingCallView {

    private WindowManager windowManager;
    private View view;

    /**
     * Shows the overlay at the top (0), middle (1) or bottom (2) of the screen; when it is already
     * shown, its place and texts are updated.
     */
    @SuppressWarnings("deprecation")
    public void show(Context context, int position, String name, String number, String location,
                     String area, String carrier) {
        // From Android 8.0 only TYPE_APPLICATION_OVERLAY is allowed for third-party overlays.
        // Older versions take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with the call screen beneath. The window spans the
        // screen's width and is as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Any position other than 0 or 1, e.g. 5, falls to the bottom.
        if (position == 0) {
            params.gravity = Gravity.TOP;
        } else if (position == 1) {
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = Gravity.BOTTOM;
        }

        if (view == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Inflating with no parent is fine here, because the window's layout comes from
            // params, not the layout's root.
            view = LayoutInflater.from(context).inflate(R.layout.view_incoming_call, null);
            windowManager.addView(view, params);
        } else {
            // An already shown view keeps its first WindowManager; only its gravity changes here.
            windowManager.updateViewLayout(view, params);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(name);
        ((TextView) view.findViewById(R.id.tvNumber)).setText(number);
        ((TextView) view.findViewById(R.id.tvLocation)).setText(location);
        ((TextView) view.findViewById(R.id.tvArea)).setText(area);
        ((TextView) view.findViewById(R.id.tvCarrier)).setText(carrier);
    }

    /**
     * Removes the overlay if it is shown.
     */
    public void reset() {
        // Clearing view lets the next show add a new window instead of updating a removed one.
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }
}
