/*
 * Activity with a navigation bar holding back, title, action image, action text, action button and
 * number views, above a white content area. onCreate installs activity_base_nav through
 * BaseActivity.setContentView, so the nav layout sits inside the shared status-bar frame.
 * Subclasses then call initContentView to fill navContainerLayout. The back icon calls
 * onBackButtonClicked, which finishes by default and can be overridden.
 */
package com.aldaza.teacheredition.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.utils.CommonUtils;

public class BaseNavActivity extends BaseActivity {
    /**
     * These public views are null until onCreate has run.
     */
    public ImageView backImageView;
    public TextView titleTextView;
    public ImageView actionImageView;
    public TextView actionTextView;
    public TextView numberTextView;
    public TextView actionButton;
    private RelativeLayout navLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that calls setContentView again would replace this nav layout, so content
        // must go through initContentView instead.
        setContentView(R.layout.activity_base_nav);
        navLayout = findViewById(R.id.baseNavLayout);
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the GrowingIO tracker before delegating.
                VdsAgent.onClick(this, v);
                onBackButtonClicked();
            }
        });
        titleTextView = findViewById(R.id.titleTextView);
        actionTextView = findViewById(R.id.actionTextView);
        actionImageView = findViewById(R.id.actionImageView);
        numberTextView = findViewById(R.id.numberTextView);
        actionButton = findViewById(R.id.actionButton);
    }

    public void onBackButtonClicked() {
        finish();
    }

    /**
     * 初始化内容
     */
    public void initContentView(@LayoutRes int layoutID) {
        FrameLayout frameLayout = findViewById(R.id.navContainerLayout);
        // Clearing first means repeated calls swap the content rather than stacking views.
        frameLayout.removeAllViews();
        frameLayout.setBackgroundColor(Color.WHITE);
        //初始化内容
        View content = LayoutInflater.from(this).inflate(layoutID, frameLayout, false);
        frameLayout.addView(content);
    }


    public void setNavTitle(String title) {
        // The null check lets the title be set safely before onCreate has run.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setNavTitle(int stringID) {
        if (titleTextView != null) {
            titleTextView.setText(stringID);
        }
    }

    /**
     * 显示或隐藏nav
     */
    public void showNavLayout(boolean show) {
        if (show) {
            // Each visibility change is also reported to the GrowingIO tracker with the same
            // value.
            navLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) navLayout, View.VISIBLE);
        } else {
            navLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) navLayout, View.GONE);
        }
    }

    /**
     * 获取内容区域高度，屏幕高度 - NavLayout高度 - 状态栏高度
     *
     * @return int
     */
    public int getContentHeight() {
        // Uses the nav height even if showNavLayout(false) has hidden the bar. For example, a 1920
        // px display with a 72 px status bar and a 144 px nav height gives 1704.
        return CommonUtils.getDisplayHeight() - CommonUtils.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.nav_height);
    }
}
