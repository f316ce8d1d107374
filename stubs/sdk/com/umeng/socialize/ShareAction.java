package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UmengErrorCode;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK's ShareAction: share() records the share in lastShare and tells
 * the listener it started and how it ended (outcome), on the main thread.
 */
public class ShareAction {

    /** How a share ends: the listener's onResult, onCancel, or onError for a missing app or a failure. */
    public enum Outcome { SUCCESS, CANCEL, NOT_INSTALLED, FAILED }

    /** The last share made. */
    public static volatile ShareAction lastShare;

    /** How the shares that follow end; a test may choose it. */
    public static volatile Outcome outcome = Outcome.SUCCESS;

    private final Activity activity;
    private UMWeb web;
    private UMImage image;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastShare = this;
        final Outcome end = outcome;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(platform);
                    if (end == Outcome.CANCEL) {
                        listener.onCancel(platform);
                    } else if (end == Outcome.NOT_INSTALLED) {
                        listener.onError(platform, new Throwable(UmengErrorCode.NotInstall.getMessage()));
                    } else if (end == Outcome.FAILED) {
                        listener.onError(platform, new Throwable(UmengErrorCode.ShareFailed.getMessage()));
                    } else {
                        listener.onResult(platform);
                    }
                }
            });
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public UMWeb getWeb() {
        return web;
    }

    public UMImage getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
