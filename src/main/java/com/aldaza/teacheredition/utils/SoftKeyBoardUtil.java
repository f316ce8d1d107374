/*
 * Watches the decor view's visible frame on every global layout. The first layout only records a
 * baseline height, and a later drop or rise of more than MIN_KEYBOARD_HEIGHT pixels is reported as
 * the keyboard showing or hiding; that new height then becomes the baseline.
 */
package com.aldaza.teacheredition.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding, seen as changes of the window's visible height.
 */
public class SoftKeyBoardUtil {
    /**
     * Smaller changes of the visible height (e.g. a suggestion bar) are not a keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnSoftKeyBoardListener {
        void keyBoardShow(int height);

        void keyBoardHide();
    }

    public static void addOnSoftKeyBoardListener(Activity activity, final OnSoftKeyBoardListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // Zero means no baseline yet, so the first layout reports nothing.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // E.g. baseline 1800, now 1100: the drop of 700 exceeds 200, so keyBoardShow(700)
                // runs and 1100 becomes the baseline. A return to 1800 reports a hide. Smaller
                // changes keep the old baseline, so several of them can add up past 200.
                if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardHide();
                    visibleHeight = height;
                }
            }
        });
    }
}
