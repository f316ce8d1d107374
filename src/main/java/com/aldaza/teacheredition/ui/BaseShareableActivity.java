/*
 * Gives subclasses a shared set of social actions: sharing a web link, text with an image or a
 * bitmap, opening a WeChat mini program, WeChat or QQ login, copying a link and sending plain text
 * to QQ. Each share method builds a ShareAction wired to the single umShareListener, whose success
 * path calls the overridable shareSuccess hook. Logins go through authListener into the
 * overridable authSuccess hook. onActivityResult forwards every result to UMShareAPI, and
 * onDestroy releases it, tying the SDK to this activity's lifetime.
 */
package com.aldaza.teacheredition.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.aldaza.teacheredition.R;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

public abstract class BaseShareableActivity extends BaseActivity {

    /**
     * Shares a link card whose thumbnail is the remote image at iconUrl, or the bundled small logo
     * when iconUrl is null or empty. For SHARE_MEDIA.QQ the share starts only after
     * WRITE_EXTERNAL_STORAGE is granted, and a refusal ends the call with no share and no message;
     * every other platform shares at once.
     */
    public void shareUrlCommon(SHARE_MEDIA media, String title, String desc, String url, String iconUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (TextUtils.isEmpty(iconUrl)) {
            UMImage image = new UMImage(this, R.drawable.logo_small);
            web.setThumb(image);
        } else {
            UMImage image = new UMImage(this, iconUrl);
            web.setThumb(image);
        }
        web.setDescription(desc);

        // Declared final so the permission callback below can fire this same action later, after
        // the asynchronous permission answer arrives.
        final ShareAction shareAction = new ShareAction(this).withMedia(web)
                .setPlatform(media)
                .setCallback(umShareListener);

        if (media == SHARE_MEDIA.QQ) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                shareAction.share();
                            }
                        }
                    });
        } else {
            shareAction.share();
        }

    }


    /**
     * Same flow as the URL-icon overload, but the thumbnail is a drawable resource id. 0 means no
     * resource: iconRes 0 gives logo_small, and any other id is used as is.
     */
    public void shareUrlCommon(SHARE_MEDIA media, String title, String desc, String url, int iconRes) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (iconRes == 0) {
            UMImage image = new UMImage(this, R.drawable.logo_small);
            web.setThumb(image);
        } else {
            UMImage image = new UMImage(this, iconRes);
            web.setThumb(image);
        }
        web.setDescription(desc);

        final ShareAction shareAction =  new ShareAction(this).withMedia(web)
                .setPlatform(media)
                .setCallback(umShareListener);

        if (media == SHARE_MEDIA.QQ) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                shareAction.share();
                            }
                        }
                    });
        } else {
            shareAction.share();
        }

    }

    /**
     * Shares text plus an optional remote image. With an empty iconUrl, image stays null, and that
     * null is what withMedia receives. The QQ permission gate is the same as for the link shares.
     */
    public void shareTextImageCommon(SHARE_MEDIA media, String title, String iconUrl) {

        UMImage image =null;
        if (TextUtils.isEmpty(iconUrl)) {
        } else {
            image = new UMImage(this, iconUrl);
        }

        final ShareAction shareAction = new ShareAction(this).withText(title).withMedia(image)
                .setPlatform(media)
                .setCallback(umShareListener);

        if (media == SHARE_MEDIA.QQ) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                shareAction.share();
                            }
                        }
                    });
        } else {
            shareAction.share();
        }
    }

    /**
     * Same as shareTextImageCommon, but the image comes from an in-memory Bitmap; a null bitmap
     * leaves image null.
     */
    public void shareTextBitmap(SHARE_MEDIA media, String title, Bitmap bitmap) {

        UMImage image =null;
        if (bitmap==null) {
        } else {
            image = new UMImage(this, bitmap);
        }

        final ShareAction shareAction = new ShareAction(this).withText(title).withMedia(image)
                .setPlatform(media)
                .setCallback(umShareListener);

        if (media == SHARE_MEDIA.QQ) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                shareAction.share();
                            }
                        }
                    });
        } else {
            shareAction.share();
        }
    }

    /**
     * Opens the release build of a WeChat mini program at the given page path. When WeChat is not
     * installed, no request is sent and a toast asks the user to install it.
     */
    public void shareWxMiniProgram(String path) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false); // 微信开放平台应用id
        if(iwxapi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
            req.path = path;

            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        } else {
            showYellowToast("跳转失败，请先安装微信");
        }
    }

    /**
     * Single listener shared by all four share methods. onStart does nothing, success defers to
     * shareSuccess so subclasses can react, and cancel shows the share_cancel string.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareSuccess(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String name=platform.getName();
            // The not-installed toast is chosen only when the message holds both the code text and
            // the not-installed phrase. For example, a QQ failure with that message gets QQ
            // appended, WEIXIN or WEIXIN_CIRCLE gets WeChat's name, and any other platform leaves
            // app empty. Every other error shows the raw message after the failure prefix.
            if (t.getMessage().contains("2008") && t.getMessage().contains("没有安装应用")) {
                String app = "";
                if (name.equals(SHARE_MEDIA.WEIXIN.getName()) || name.equals(SHARE_MEDIA.WEIXIN_CIRCLE.getName()))
                    app = "微信";
                else if (name.equals(SHARE_MEDIA.QQ.getName()))
                    app = "QQ";
                showYellowToast("分享失败，请先安装" + app);
            } else {
                showYellowToast("分享失败，" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showYellowToast(getString(R.string.share_cancel));
        }
    };

    /**
     * Default success feedback is a green toast; subclasses override this to add their own
     * handling for the given platform.
     */
    protected void shareSuccess(SHARE_MEDIA share_media) {
        showGreenToast(getString(R.string.share_success));
    }




    /**
     * Fetches WeChat user info only when the WeChat client is installed, otherwise shows
     * no_wx_client. The outcome arrives in authListener.
     */
    public void wxLogin() {
        if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            showYellowToast(R.string.no_wx_client);
        }
    }

    /**
     * Unlike wxLogin, there is no install check here; the SDK call is made directly and its
     * outcome goes to authListener.
     */
    public void qqLogin(){
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    }


    /**
     * Receives login results for both wxLogin and qqLogin. Completion passes the platform and the
     * returned key-value map to authSuccess, while error and cancel only show a long toast.
     */
    UMAuthListener authListener=new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            authSuccess(share_media,map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(BaseShareableActivity.this,"授权失败",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(BaseShareableActivity.this,R.string.cancel_login,Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Empty hook called with the user-info map after a successful login; subclasses that offer
     * login override it to consume the map.
     */
    protected void authSuccess(SHARE_MEDIA share_media, Map<String, String> map){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to UMShareAPI as well, so share and login flows that the SDK
        // launched can report back to the listeners above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * Puts url on the clipboard as plain text labelled copy and shows showResId as a green toast.
     * When no clipboard service is returned, nothing is copied and copy_failed is shown instead.
     */
    public void copyLink(String url,int showResId) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText("copy", url);
            clipboardManager.setPrimaryClip(clipData);
            showGreenToast(showResId);
        } else {
            showYellowToast(R.string.copy_failed);
        }
    }

    /**
     * Convenience form that uses the default copy_succeed message.
     */
    public void copyLink(String url){
        copyLink(url,R.string.copy_succeed);
    }

    /**
     * Sends plain text straight to QQ's JumpActivity through an explicit component, started in a
     * new task. Any exception from startActivity, such as the activity not being found when QQ is
     * absent, is caught and turned into an install-QQ toast.
     */
    public void shareQQWithText(String newstr) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        sendIntent.putExtra(Intent.EXTRA_TEXT, newstr);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sendIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(this, "请先安装QQ",Toast.LENGTH_LONG).show();
        }
    }



}
