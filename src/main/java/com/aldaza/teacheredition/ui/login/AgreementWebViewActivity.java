/*
 * Shows one of three fixed legal documents in a ProgressWebView, picked by the "type" int extra.
 * The activity is also the web view's WVInterface, handling its error page, status bar colour and
 * URL callbacks. Lifecycle events are forwarded to the web view, and the view is destroyed when
 * the activity is.
 */
package com.aldaza.teacheredition.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.ProgressWebView;
import com.aldaza.teacheredition.ui.widget.WVInterface;

import java.util.Locale;

public class AgreementWebViewActivity extends BaseNavActivity implements WVInterface {

    private ProgressWebView webView;
    private LinearLayout errorLayout;
    public static final int TYPE_SERVICE = 0;//服务协议
    public static final int TYPE_PRIVACY = 1;//隐私政策
    public static final int TYPE_CHILDREN_PROTECT = 2;//儿童信息保护规则
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView(R.layout.activity_webview);
        // A missing extra falls back to the service agreement. An unknown type sets no title and
        // loads nothing.
        type = getIntent().getIntExtra("type", TYPE_SERVICE);
        webView = findViewById(R.id.webView);
        errorLayout = findViewById(R.id.errorLayout);
        webView.setWvInterface(this);
        switch (type) {
            case TYPE_SERVICE:
                this.setNavTitle(R.string.agreement);
                webView.loadUrl("https://support.qq.com/products/488513/blog/773271");
                // Each load is also reported to VdsAgent with the same URL, so any change to a
                // page address must be made in both calls.
                VdsAgent.loadUrl((View) webView, "https://support.qq.com/products/488513/blog/773271");
                break;
            case TYPE_PRIVACY:
                this.setNavTitle(R.string.privacy);
                webView.loadUrl("https://support.qq.com/products/488513/blog/773272");
                VdsAgent.loadUrl((View) webView, "https://support.qq.com/products/488513/blog/773272");
                break;
            case TYPE_CHILDREN_PROTECT:
                this.setNavTitle(getString(R.string.children_protect_rule));
                webView.loadUrl("https://support.qq.com/products/488513/blog/773273");
                VdsAgent.loadUrl((View) webView, "https://support.qq.com/products/488513/blog/773273");
                break;
            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        // clearHistory and destroy run inside a try so that an exception is only printed and
        // super.onDestroy is still reached. The System.gc call that follows is only a request to
        // the runtime.
        if (this.webView != null) {
            try {
                this.webView.clearHistory();
                this.webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // webView is assigned in onCreate, so it is non-null here.
        this.webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();//子类回调函数中必须调用super.onPause(),否则会出现异常
        this.webView.onPause();
    }


    /**
     * The View parameter matches the signature Android needs for a click handler named in layout
     * XML; the call is skipped if the web view is null.
     */
    public void reload(View view) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * No-op: this screen offers no camera action.
     */
    @Override
    public void onShowCamera() {

    }

    /**
     * No-op: this screen offers no options menu.
     */
    @Override
    public void onShowOptions() {

    }

    @Override
    public void showErrorPage(String code) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) errorLayout, View.VISIBLE);
            if (!TextUtils.isEmpty(code)) {
                TextView errorCodeTextView = errorLayout.findViewById(R.id.errorCodeTextView);
                errorCodeTextView.setText(String.format(Locale.getDefault(), "(%s)", code));
            }
        }
    }


    @Override
    public void hideErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) errorLayout, View.GONE);
        }
    }

    @Override
    public void changeStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (url.contains("/mregister/")) {
            finish();
        }
        return false;
    }
}
