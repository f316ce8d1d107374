/*
 * Tests the class invite sheet's share buttons. Each click shares a web link through ShareAction,
 * whose static outcome field picks success, cancel, a missing app or a failure; the test then
 * waits for the matching toast. Copying the class number puts an invite text with the link on the
 * clipboard.
 */
package com.aldaza.teacheredition.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.ui.classes.InviteDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UmengErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseShareableActivityTest {

    /**
     * Each test opens a new sheet in openInvite and uses it through this field.
     */
    private InviteDialog invite;

    /** The class invite sheet as the class screens open it, with storage granted for QQ. */
    @Before
    public void openInvite() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite = Ui.open(InviteDialog.class, new Intent().putExtra("invite_role", 2).putExtra("class_id", "100001")
                .putExtra("grade_name", "三年级2班").putExtra("teacher_name", "赵"));
    }

    @After
    public void sharesSucceedAgain() {
        // outcome is static and would outlive the test, so it is put back to SUCCESS after each
        // one.
        ShareAction.outcome = ShareAction.Outcome.SUCCESS;
    }

    /** Lets the last toast close, clicks and waits for this toast. */
    private void clickFor(int id, String toast) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        invite.findViewById(id).performClick();
        Ui.waitForToast(toast);
    }

    @Test
    public void theInviteIsSharedToWeChatAndQQAndCopied() {
        String url = Api.getInviteUrl(Api.NOTICE_TYPE_INVITE_STUDENT, "100001");
        clickFor(R.id.wxTextView, invite.getString(R.string.share_success));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.getPlatform());
        assertEquals(url, ShareAction.lastShare.getWeb().getUrl());
        // The title is teacher_name followed by "老师", then the invite wording.
        assertEquals("赵老师：邀请你加入班级", ShareAction.lastShare.getWeb().getTitle());
        assertEquals("三年级2班 · 点击查看详情", ShareAction.lastShare.getWeb().getDescription());

        clickFor(R.id.qqTextView, invite.getString(R.string.share_success));
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.getPlatform());

        clickFor(R.id.classNumberTextView, invite.getString(R.string.copy_succeed_class));
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins the grade name, class id and invite link in one sentence.
        assertEquals("邀请你在问问班级加入三年级2班，班级号：100001，" + url,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCancelledOrFailedShareSaysSo() {
        ShareAction.outcome = ShareAction.Outcome.CANCEL;
        clickFor(R.id.wxTextView, invite.getString(R.string.share_cancel));
        ShareAction.outcome = ShareAction.Outcome.NOT_INSTALLED;
        // For a missing app, the failure text names the platform, so WeChat and QQ give different
        // toasts.
        clickFor(R.id.wxTextView, "分享失败，请先安装微信");
        clickFor(R.id.qqTextView, "分享失败，请先安装QQ");
        ShareAction.outcome = ShareAction.Outcome.FAILED;
        clickFor(R.id.qqTextView, "分享失败，" + UmengErrorCode.ShareFailed.getMessage());
    }
}
