/*
 * Shows a short message, a spinning progress indicator, both, or a message with a left icon,
 * inside a Dialog tied to an Activity that touches outside it don't close. Each public show method
 * sets showType and hands off to the private show. That method sets up the text and image views
 * for the chosen type and shows the dialog only while the activity is alive and not finishing. In
 * text and icon modes it also schedules dismiss after 1200 ms. Given a null or finishing activity,
 * the constructor returns early and every field stays null.
 */
package com.aldaza.teacheredition.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;

import java.lang.ref.WeakReference;

public class WJToast {

    private Dialog dialog;
    private ImageView imageView;
    private TextView textView;
    private WeakReference<Activity> activityWeakReference;
    /**
     * Picks the view setup that the private show applies; showWithProgress(String, float) leaves
     * it unchanged.
     */
    private int showType = TOAST_TYPE_TEXT;
    /**
     * The switch in show handles only these four values; any other value changes no views but
     * still shows the dialog.
     */
    public static final int TOAST_TYPE_TEXT = 0;
    public static final int TOAST_TYPE_PROGRESS = 1;
    public static final int TOAST_TYPE_PROGRESS_TEXT = 2;
    public static final int TOAST_TYPE_LEFT_ICON_TEXT = 3;

    public interface OnToastDismissListener {
        void onWjToastDismiss();
    }

    /**
     * 隐藏toast的时候触发的事件
     */
    private OnToastDismissListener onToastDismissListener;

    public WJToast(Activity activity) {

        // After this early return isShowing reports false and dismiss does nothing, because
        // activityWeakReference stays null.
        if (activity == null || activity.isFinishing()) return;

        activityWeakReference = new WeakReference<>(activity);

        View layout = LayoutInflater.from(activity).inflate(R.layout.toast, null);

        textView = layout.findViewById(R.id.toastTextView);
        imageView = layout.findViewById(R.id.toastImageView);
        imageView.setVisibility(View.VISIBLE);
        // The spinner is a white ProgressDrawable started here; the show and hide helpers restart
        // or stop it only if it implements Animatable.
        ProgressDrawable drawable = new ProgressDrawable();
        drawable.setColor(Color.WHITE);
        imageView.setImageDrawable(drawable);
        drawable.start();

        dialog = new Dialog(activity, R.style.WJToastStyle);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        // Passes each dismissal, automatic or manual, to the optional OnToastDismissListener.
        dialog.setOnDismissListener(dialogInterface -> {
            if (onToastDismissListener != null) {
                onToastDismissListener.onWjToastDismiss();
            }
        });
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public boolean isShowing() {

        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Replaces the constructor's forwarding listener, so an OnToastDismissListener set on this
     * object is no longer called after this.
     */
    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public void show(String message) {
        showType = TOAST_TYPE_TEXT;
        // Example: show("Saved") hides the spinner, shows the text and dismisses itself 1200 ms
        // later.
        show(message, true, 1200, 0);
    }

    public void showWithProgress() {
        showType = TOAST_TYPE_PROGRESS;
        show(null, false, 0, 0);
    }

    public void showWithProgress(String message) {
        showType = TOAST_TYPE_PROGRESS_TEXT;
        show(message, false, 0, 0);
    }

    public void showWithIcon(String message, int imgResId) {
        showType = TOAST_TYPE_LEFT_ICON_TEXT;
        // The icon is drawn left of the text; imgResId 0 draws no icon.
        show(message, true, 1200, imgResId);
    }

    private void show(String message, boolean autoDismiss, long dismissTime, int drawableId) {

        // Any exception in these steps is swallowed, so a failed show returns normally.
        try {
            switch (showType) {
                case TOAST_TYPE_TEXT:
                    showOnlyText(message);
                    break;
                case TOAST_TYPE_PROGRESS:
                    showOnlyProgress();
                    break;
                case TOAST_TYPE_PROGRESS_TEXT:
                    showProgressText(message);
                    break;
                case TOAST_TYPE_LEFT_ICON_TEXT:
                    showIconText(message,drawableId);
                    break;
            }

            // The views are updated even when the activity is gone; only the dialog's show call is
            // skipped.
            Activity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                if (dialog != null) {
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }
            }

            if (autoDismiss) {
                // new Handler() binds to the calling thread's Looper, so these methods must be
                // called on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, dismissTime);
            }
        } catch (Exception e) {
        }
    }

    private void showOnlyText(String message) {
        if (textView != null) {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
            // Clears any left icon left over from an earlier showWithIcon on this reused dialog.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        hideProgress();
    }

    private void hideProgress() {
        if (imageView != null) {
            // The animation is stopped as well, so a hidden spinner doesn't keep running.
            imageView.setVisibility(View.GONE);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof Animatable) {
                Animatable animatable = (Animatable) drawable;
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }

    private void showOnlyProgress() {
        if (textView != null) {
            textView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textView, View.GONE);
        }
        showProgress();
    }

    private void showProgress() {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof Animatable) {
                Animatable animatable = (Animatable) drawable;
                animatable.start();
            }
        }
    }

    private void showProgressText(String message) {
        if (textView != null) {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        showProgress();
    }

    private void showIconText(String message,int imgResId){
        if(textView != null){
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
        }
        hideProgress();
    }

    /**
     * Shows the progress view with text anchored to the bottom, with y as the offset from the
     * bottom edge. For example, bottomMargin 48.6 becomes 49 px. It never auto-dismisses, and the
     * new gravity stays for later shows of this instance.
     */
    public void showWithProgress(String message, float bottomMargin) {
        try {
            showProgressText(message);

            Activity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.gravity = Gravity.BOTTOM;
                    wl.y = Math.round(bottomMargin);
                    dialog.getWindow().setAttributes(wl);
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * The dialog closes only while the activity is alive; the spinner is stopped either way,
     * provided the constructor ran fully.
     */
    public void dismiss() {
        if (activityWeakReference != null) {
            Activity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    Animatable animatable = (Animatable) drawable;
                    if (animatable.isRunning()) {
                        animatable.stop();
                    }
                }
            }
        }
    }

    public OnToastDismissListener getOnToastDismissListener() {
        return onToastDismissListener;
    }

    public void setOnToastDismissListener(OnToastDismissListener onToastDismissListener) {
        this.onToastDismissListener = onToastDismissListener;
    }
}
