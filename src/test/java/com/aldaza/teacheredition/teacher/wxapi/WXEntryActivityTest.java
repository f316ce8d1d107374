/*
 * Feeds WXEntryActivity intents shaped like the replies WeChat sends after a share, then reads the
 * toast each one leaves. Only transactions starting with BROAD_HEAD are treated as share results:
 * success, cancel and failure each show a toast. Any other transaction finishes the activity
 * without showing one.
 */
package com.aldaza.teacheredition.teacher.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.bean.UmengErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's answer to a share, as WeChat starts the callback activity with it. */
    private static WXEntryActivity answer(int errCode, String errStr, String transaction) {
        // The reply is serialised into a Bundle the way WeChat sends it; the extras below mark the
        // intent as a message from WeChat, and the SDK checks them before it passes the reply on.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.transaction = transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                // the SDK's own checksum of a message from WeChat
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Opening the activity runs its onCreate, which handles the reply from this intent.
        return Ui.open(WXEntryActivity.class, intent);
    }

    @Test
    public void aSuccessfulShareSaysSo() {
        // BROAD_HEAD plus a suffix marks this as a share transaction; the suffixes differ only so
        // each reply is distinct.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, null, WXEntryActivity.BROAD_HEAD + "1");
        assertEquals(entry.getString(R.string.share_success), Ui.toast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledOrFailedShareSaysSoAndOtherAnswersStaySilent() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, WXEntryActivity.BROAD_HEAD + "2");
        assertEquals(entry.getString(R.string.share_cancel), Ui.toast());
        answer(BaseResp.ErrCode.ERR_COMM, "网络错误", WXEntryActivity.BROAD_HEAD + "3");
        // A failure toast joins "分享失败，", the SDK's share-failed text and WeChat's errStr, in that
        // order.
        assertEquals("分享失败，" + UmengErrorCode.ShareFailed.getMessage() + "网络错误", Ui.toast());

        // With the count taken first, a reply whose transaction lacks BROAD_HEAD, such as "auth4",
        // is shown to add no toast while still finishing.
        int shown = ShadowToast.shownToastCount();
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, null, "auth4").isFinishing());
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
