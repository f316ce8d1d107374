/*
 * Sets up process-wide state at start-up: default pull-to-refresh header and footer, Hawk storage,
 * the API base URL, the async executor and a static handle to the application. Full third-party
 * setup of the push SDK, vendor push channels, share platforms, Tencent and GrowingIO happens in
 * the public initThird, which onCreate calls only when the stored agreement flag is true. Push
 * registration can then bind the stored member id as a push alias through refreshPushAlias.
 * runOnUiThread offers worker threads a handler for posting UI work.
 */
package com.aldaza.teacheredition.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.deeplink.DeeplinkCallback;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.socialize.PlatformConfig;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AsyncTaskExecutor;
import com.aldaza.teacheredition.push.MyUmengMessageHandler;
import com.aldaza.teacheredition.push.MyUmengNotificationClickHandler;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Config;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.LogUtil;
import com.aldaza.teacheredition.utils.MD5Util;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Application
 */
public class TEApp extends Application {


    /**
     * Set in onCreate, so getApp returns null before then.
     */
    private static TEApp mApp; // 当前APP
    /**
     * Created during class initialisation, so it is bound to the looper of the thread that loads
     * this class.
     */
    private static Handler uiHandler = new Handler(); // 用于工作线程更新UI时使用

    static {

        // 全局默认 Header
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // These static defaults apply to each SmartRefreshLayout created later that does not
            // set its own header or footer.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);

            }
        });
        // 全局默认 Footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Set true only at the end of the background thread, so it stays false while that thread is
     * still running.
     */
    private boolean isThirdInit = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;

        Config.init(this);
        // Must be built before the Hawk reads that follow, including the agreement check.
        Hawk.init(this).build();
        // Uses a stored API host override when present, otherwise keeps the current default.
        Api.setBaseUrl(Hawk.get(Constants.KEY_API_HOST, Api.getBaseUrl()));

        AsyncTaskExecutor.startup(Looper.getMainLooper());

        // 预初始化友盟
        UMConfigure.preInit(this,"YOUR_UMENG_APPKEY", CommonUtils.getChannelName());

        // preInit above runs regardless, but full third-party start-up waits until agreement is
        // recorded.
        if (Hawk.get(Constants.KEY_AGREED, false)) {
            initThird(false);
        }
    }


    /**
     * If setup has already finished, this only re-binds the push alias. Otherwise it starts a
     * thread for push and share setup, then starts Tencent and GrowingIO on the calling thread.
     * With refreshPushAlias true, alias binding waits for a successful push registration.
     */
    public void initThird(final boolean refreshPushAlias) {


        if (isThirdInit) {
            refreshPushAlias();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                UMConfigure.init(TEApp.this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

                PushAgent mPushAgent = PushAgent.getInstance(TEApp.this);
                //注册推送服务
                mPushAgent.register(new UPushRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        LogUtil.i("Application", "注册成功 deviceToken:" + deviceToken);
                        // The device token is kept under KEY_PUSH_TOKEN.
                        Hawk.put(Constants.KEY_PUSH_TOKEN, deviceToken);

                        // The alias is bound only after registration succeeds and only when the
                        // caller asked for it.
                        if (refreshPushAlias) {
                            refreshPushAlias();
                        }

                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        LogUtil.e("Application", "注册失败 code:" + s + ", desc:" + s1);
                    }
                });
                mPushAgent.setMessageHandler(new MyUmengMessageHandler());

                mPushAgent.setNotificationClickHandler(new MyUmengNotificationClickHandler());

                mPushAgent.setDisplayNotificationNumber(10);
                mPushAgent.setMuteDurationSeconds(10);

                /**
                 * 第三方推送
                 */
                MiPushRegistar.register(TEApp.this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");


                HuaWeiRegister.register(TEApp.this);
                OppoRegister.register(TEApp.this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                VivoRegister.register(TEApp.this);

                PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
                PlatformConfig.setWXFileProvider("com.aldaza.teacheredition.teacher.fileprovider");

                PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                PlatformConfig.setQQFileProvider("com.aldaza.teacheredition.teacher.android7.fileprovider");

                PlatformConfig.setDing("YOUR_DING_APP_ID");
                PlatformConfig.setDingFileProvider("com.aldaza.teacheredition.teacher.android7.fileprovider");

                // Last step, so the early return above applies only once every registration in
                // this thread has been called.
                isThirdInit = true;
            }
        }).start();


        // Runs on the calling thread for each call that does not return early, possibly before the
        // background thread has finished.
        Tencent.setIsPermissionGranted(true);

        // 初始化GrowingIO
        GrowingIO.startWithConfiguration(this, new Configuration()
                .trackAllFragments()
                .setTestMode(false)
                .setChannel(CommonUtils.getChannelName())
                .setDeeplinkCallback(new DeeplinkCallback() {
                    @Override
                    public void onReceive(Map<String, String> params, int errorCode, long passedTime) {
                        // Logs the parameters only when there is no error and they arrived in
                        // under 1500 ms.
                        if (errorCode == 0 && passedTime < 1500) {
                            LogUtil.d("Application", "DeepLink 参数获取成功，params" + params.toString());
                        }
                    }
                }));
    }

    /**
     * Binds the MD5 of the stored member id as the "campus" alias. The old alias is deleted first
     * and the new one is set inside the delete callback, so the set always follows the delete,
     * whatever its result. With no stored member id it does nothing.
     */
    private void refreshPushAlias(){
        final String userId = Hawk.get(Constants.KEY_MEMBER_ID);
        if (!TextUtils.isEmpty(userId)) {
            final String userIdMd5 = MD5Util.getMD5String(userId);
            PushAgent.getInstance(this).deleteAlias(userIdMd5, "campus", new UPushAliasCallback() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    LogUtil.e("deleteAlias", message);
                    PushAgent.getInstance(TEApp.this).setAlias(MD5Util.getMD5String(userId), "campus", new UTrack.ICallBack() {

                        @Override
                        public void onMessage(boolean success, String message) {
                            LogUtil.e("setAlias", message);
                        }
                    });
                }
            });
        }
    }

    /**
     * @return 当前APP
     */
    public static TEApp getApp() {
        return mApp;
    }

    /**
     * 用于在工作线程中更新UI
     */
    public static void runOnUiThread(Runnable runnable) {
        // Queues the runnable on uiHandler, so it runs later on that handler's looper thread
        // rather than inline.
        uiHandler.post(runnable);
    }
}
