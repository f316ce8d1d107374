/*
 * Hosts web pages with a thin progress bar drawn across the top and reports page events to a
 * WVInterface host. The constructor adds the bar as a child and installs two inner clients. The
 * WebViewClient sets loadError through showError and clears it when each page starts. When a page
 * finishes without an error, it hides the host's error page and reads the page's theme-color meta
 * to recolour the status bar. The chrome client drives the bar and title callbacks, and it holds a
 * file chooser callback until the host answers through onActivityCallBack or
 * cancelOpenFileChooser. With no WVInterface set, URLs load normally, errors show nothing and file
 * choosers are declined.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.aldaza.teacheredition.network.PersistentCookieStore;

import okhttp3.Cookie;

/**
 * WebView with a thin progress bar on top. It reports loading, errors, the page's theme colour,
 * file chooser requests and title changes to its host.
 */
public class ProgressWebView extends WebView {

    public interface OnTitleChangeCallback {
        void onTitleChange(String title);
    }

    /**
     * Returns the meta content or ''. evaluateJavascript hands the result back JSON-encoded, so a
     * string arrives wrapped in quotes, which are stripped when the result is received.
     */
    private static final String THEME_COLOR_SCRIPT =
            "(function(){var m=document.querySelector('meta[name=\"theme-color\"]');return m?m.content:'';})()";

    private ProgressBar progressBar;
    private WVInterface wvInterface;
    private OnTitleChangeCallback onTitleChangeCallback;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by showError and cleared when a page starts. A finished page reads it so that a failed
     * load keeps its error page and status bar.
     */
    private boolean loadError;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3dp to pixels; for example, density 2.0 gives 6px.
        int height = Math.round(3 * getResources().getDisplayMetrics().density);
        // WebView's LayoutParams takes width, height, x and y, so x and y of 0 pin the bar to the
        // top-left.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // Matches the 0–100 scale that onProgressChanged reports.
        progressBar.setMax(100);
        addView(progressBar);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebViewClient(new ProgressWebViewClient());
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setWvInterface(WVInterface wvInterface) {
        this.wvInterface = wvInterface;
    }

    public void setOnTitleChangeCallback(OnTitleChangeCallback onTitleChangeCallback) {
        this.onTitleChangeCallback = onTitleChangeCallback;
    }

    /**
     * Copies the session cookies the app's HTTP client saved into the WebView's cookie store.
     */
    public void setDefaultCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : new PersistentCookieStore(getContext()).getCookies()) {
            String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
            cookieManager.setCookie(url, cookie.toString());
        }
        // Writes the cookies just set to persistent storage.
        cookieManager.flush();
    }

    /**
     * Hands the picked or captured file to the page's pending file chooser.
     */
    public void onActivityCallBack(Uri uri) {
        if (filePathCallback != null) {
            // Each chooser callback is answered once and then cleared, so later calls do nothing
            // until the page opens a new chooser.
            filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        }
    }

    public void onActivityResultCancel() {
        cancelOpenFileChooser();
    }

    /**
     * Answers the pending file chooser with nothing, so the page can open it again.
     */
    public void cancelOpenFileChooser() {
        if (filePathCallback != null) {
            // A null answer tells the WebView that no file was picked.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void showError(String code) {
        loadError = true;
        if (wvInterface != null) {
            wvInterface.showErrorPage(code);
        }
    }

    private class ProgressWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself.
            return wvInterface != null && wvInterface.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears a failure from the previous load so this page can hide the error page when it
            // finishes.
            loadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadError || wvInterface == null) {
                return;
            }
            wvInterface.hideErrorPage();
            view.evaluateJavascript(THEME_COLOR_SCRIPT, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // For example, "\"#336699\"" becomes #336699. A page without the meta yields
                    // "\"\"", which becomes empty and is ignored. wvInterface is checked again
                    // because this runs later, asynchronously.
                    String color = value == null ? "" : value.replace("\"", "").trim();
                    if (TextUtils.isEmpty(color) || wvInterface == null) {
                        return;
                    }
                    try {
                        wvInterface.changeStatusBarColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        // Not a #RRGGBB or named colour: keep the current status bar.
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errorCode is one of WebViewClient's ERROR_ constants, passed to the host as text.
            showError(String.valueOf(errorCode));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors for subresources such as images or scripts are ignored; only the page
            // itself shows an error.
            if (request.isForMainFrame()) {
                showError(String.valueOf(errorResponse.getStatusCode()));
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Hidden at 100 and shown again as soon as a new load reports less.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (onTitleChangeCallback != null && !TextUtils.isEmpty(title)) {
                onTitleChangeCallback.onTitleChange(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Any chooser still pending is answered with null first, so every callback the WebView
            // issues gets an answer.
            cancelOpenFileChooser();
            if (wvInterface == null) {
                // Returning false reports the request as not handled, and the callback is not
                // kept.
                return false;
            }
            ProgressWebView.this.filePathCallback = filePathCallback;
            // The input's capture attribute sends the host straight to the camera; otherwise the
            // host shows its choices.
            if (fileChooserParams.isCaptureEnabled()) {
                wvInterface.onShowCamera();
            } else {
                wvInterface.onShowOptions();
            }
            return true;
        }
    }
}
