/*
 * Base activity that wraps every screen's layout in a shared frame, with a status-bar-height
 * placeholder above the content. It also sets the status bar colour and icon shade. onCreate makes
 * the bar white, which gives dark icons, and creates the WJToast used by the green, yellow and red
 * toast helpers. Status bar changes only apply from Android M. They always set the
 * layout-fullscreen flag, so the window draws under the status bar and the placeholder keeps
 * content below it.
 */
package com.aldaza.teacheredition.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.widget.WJToast;
import com.aldaza.teacheredition.utils.CommonUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs. The toast helpers check for that before using it.
     */
    public WJToast wjToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        wjToast = new WJToast(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is not set directly. The shared base layout is installed instead,
        // and the subclass layout is inflated into containerLayout below, so subclasses still find
        // their own view ids in the same window.
        super.setContentView(R.layout.acitivity_base);

        View placeholderView = findViewById(R.id.basePlaceholderView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();
        // Matches the status bar height, because the layout-fullscreen flag lets content draw
        // underneath the bar.
        layoutParams.height = CommonUtils.getStatusBarHeight();
        placeholderView.setLayoutParams(layoutParams);
        FrameLayout frameLayout = findViewById(R.id.containerLayout);
        //初始化内容
        View content = LayoutInflater.from(this).inflate(layoutResID, frameLayout, false);
        frameLayout.addView(content);
    }

    /**
     * 设置全屏模式
     */
    public void fakeFullscreen(boolean isFullscreen) {
        // The bar is made transparent with dark icons whatever isFullscreen is; only the
        // placeholder height changes. This needs setContentView to have run first, because the
        // placeholder is looked up in the base layout.
        setStatusBarColor(Color.TRANSPARENT, true);
        View placeholderView = findViewById(R.id.basePlaceholderView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();
        if (isFullscreen) {
            // A zero-height placeholder lets content reach the top edge behind the transparent
            // status bar.
            layoutParams.height = 0;
        } else {
            layoutParams.height = CommonUtils.getStatusBarHeight();
        }
        placeholderView.setLayoutParams(layoutParams);
    }

    private boolean isLightColor(@ColorInt int color) {
        // calculateLuminance returns 0 to 1 and ignores alpha. White gives 1.0, so it is light
        // with dark icons. Color.GRAY gives about 0.25 and Color.TRANSPARENT gives 0, so both get
        // white icons.
        double luminance = ColorUtils.calculateLuminance(color);
        return luminance >= 0.5;
    }

    /**
     * 设置状态栏颜色，且自动采用相应图标颜色（黑色或白色）
     */
    public void setStatusBarColor(@ColorInt int color) {
        setStatusBarColor(color, isLightColor(color));
    }

    /**
     * 设置状态栏颜色
     *
     * @param isLightIcon true: 黑色图标，false: 白色图标
     */
    public void setStatusBarColor(@ColorInt int color, boolean isLightIcon) {
        // The light-status-bar flag exists from API 23, so older devices keep their default status
        // bar. Clearing the translucent flag and enabling bar backgrounds is what lets
        // setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightIcon) {
                // setSystemUiVisibility replaces all visibility flags at once, so any flags set
                // earlier are dropped.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 设置状态栏浅色模式
     */
    public void setStatusBarLight(boolean isLight) {
        // Changes only the icon shade and leaves the current bar colour as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isLight) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 成功提示
     *
     * @param stringId 文字
     */
    public void showGreenToast(int stringId) {
        // getString throws if the resource id does not exist.
        showGreenToast(getString(stringId));
    }

    /**
     * 警告提示
     *
     * @param stringId 文字
     */
    public void showYellowToast(int stringId) {
        showYellowToast(getString(stringId));
    }

    /**
     * 成功提示
     *
     * @param message 文字
     */
    public void showGreenToast(String message) {
        // Skipped both before onCreate and when the message is null or empty.
        if (wjToast != null && !TextUtils.isEmpty(message)) {
            wjToast.showWithIcon(message, R.drawable.status_ok);
        }
    }

    /**
     * 警告提示
     *
     * @param message 文字
     */
    public void showYellowToast(String message) {
        if (wjToast != null && !TextUtils.isEmpty(message)) {
            wjToast.showWithIcon(message, R.drawable.status_alert);
        }
    }

    /**
     * 警告提示
     *
     * @param stringId 文字
     */
    public void showRedToast(int stringId) {
        showRedToast(getString(stringId));
    }

    /**
     * 警告提示
     *
     * @param message 文字
     */
    public void showRedToast(String message) {
        // Unlike the green and yellow variants, the message is passed on without an empty check.
        if (wjToast != null) {
            wjToast.showWithIcon(message, R.drawable.status_red);
        }
    }
}
