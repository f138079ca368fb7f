/*
 * Shows a small counter window floating over other apps, which the user can drag around and tap to
 * add one to the count. The touch listener takes every down, move and up event itself, so the
 * click listener runs only when the touch listener calls performClick after a short, near-still
 * tap. The close button stops the service, and onDestroy then takes the window off the screen. The
 * view, the window manager and the layout params are shared by all the listeners.
 */
package com.landania.shiacompanion.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

import java.util.Locale;

public class CounterService extends Service {
    /**
     * Added to the window manager in onCreate and removed in onDestroy.
     */
    private View floatingView;
    private WindowManager windowManager;
    /**
     * Kept only in this service instance, so each new start of the service begins again at 0.
     */
    private int count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // No parent is given because the view becomes the root of its own overlay window.
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_counter, null);
        final WindowManager.LayoutParams params;

        int LAYOUT_FLAG;
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE sends key input to the app underneath, and TRANSLUCENT lets the
        // layout's clear areas show through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|START, x and y are offsets from the top-left corner, which the drag maths below
        // relies on.
        params.gravity = Gravity.TOP | Gravity.START;

        params.x = 0;
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The view must be added here before updateViewLayout can move it during a drag.
        windowManager.addView(floatingView, params);
        final TextView counterText = floatingView.findViewById(R.id.count_counter);

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only through performClick in the touch listener, because that listener
                // consumes every down event.
                count++;
                // Locale.ENGLISH keeps the digits Western on devices set to other locales.
                counterText.setText(String.format(Locale.ENGLISH, "%d", count));
            }
        });
        counterText.setText("0");
        ImageView closeBtn = floatingView.findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the service, which leads to onDestroy removing the overlay.
                stopSelf();
            }
        });

        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float rawDownX, rawDownY;
            public float touchDownX;
            public float touchDownY;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used for dragging because the view moves
                        // under the finger, while the view-relative getX and getY are kept only
                        // for the tap test.
                        startLayoutX = params.x;
                        startLayoutY = params.y;
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        float touchUpX = event.getX();
                        float touchUpY = event.getY();
                        AppUtils.log(event.getEventTime() + " onTouch: " + event.getDownTime());
                        // It counts as a tap if the finger moved at most 200 px on each axis and
                        // was down for under 200 ms, for example down at (10,10) and up at (50,30)
                        // after 150 ms.
                        if (isWithinTapSlop(touchDownX, touchUpX, touchDownY, touchUpY) && (event.getEventTime() - event.getDownTime()) < 200) {
                            v.performClick();
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: start x 0, raw down x 300, raw x now 360 gives params.x 60.
                        params.x = (startLayoutX + (int) (event.getRawX() - rawDownX));
                        params.y = (startLayoutY + (int) (event.getRawY() - rawDownY));

                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }

            private boolean isWithinTapSlop(final float x1, final float x2, final float y1, final float y2) {
                final float dx = Math.abs(x1 - x2);
                final float dy = Math.abs(y1 - y2);
                // The bound is inclusive, so a move of exactly 200 px still counts.
                return !(dx  > 200) && !(dy > 200);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingView != null) windowManager.removeView(floatingView);
    }
}
