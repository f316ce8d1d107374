/*
 * Declares callbacks for error pages, URL loading decisions, status bar color, options and camera.
 */
package com.aldaza.teacheredition.ui.widget;

public interface WVInterface {
    void hideErrorPage();

    void showErrorPage(String message);

    boolean shouldOverrideUrlLoading(String url);

    void changeStatusBarColor(int color);

    void onShowOptions();

    void onShowCamera();
}
