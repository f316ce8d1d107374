/*
 * Receives the requests and responses that WeChat sends to this package's wxapi entry activity,
 * layered over Umeng's WeChat callback activity. Show-message requests from WeChat are only
 * logged, and every other request goes to the superclass. Every response is passed to the
 * superclass first. Only responses whose transaction starts with BROAD_HEAD are then mapped from
 * WeChat's error code to a WxShareResult and reported to the user as a toast.
 */
package com.aldaza.teacheredition.teacher.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.bean.UmengErrorCode;
import com.umeng.socialize.utils.UmengText;
import com.umeng.socialize.utils.UrlUtil;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.aldaza.teacheredition.teacher.R;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.LogUtil;
import com.aldaza.teacheredition.wxapi.WxShareResult;

/**
 * 微信被打开的第三方入口。必须放在：Packname/wxapi/WXEntryActivity
 */

public class WXEntryActivity extends WXCallbackActivity {
    /**
     * Prefix a share request's transaction must carry for onResp to show a result toast. Responses
     * with a null or differently prefixed transaction get only the superclass handling.
     */
    public static final String BROAD_HEAD = "broadcast_head";

    @Override
    public void onReq(BaseReq baseReq) {
        //获取微信传递过来的信息
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            WXMediaMessage wxMsg = showReq.message;
            // messageExt is the extension string WeChat passes with the message. It is only
            // logged, not acted on.
            String msg = wxMsg.messageExt;
            LogUtil.d(WXEntryActivity.class.getSimpleName(), msg);
        } else {
            //与微信交互
            super.onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Calling super first keeps the parent's handling for every response, including the ones
        // this class ignores.
        super.onResp(baseResp);
        if (baseResp.transaction != null && baseResp.transaction.startsWith(BROAD_HEAD)) {
            WxShareResult wxShareResult = new WxShareResult();
            // ERR_OK maps to SUCCESS and ERR_USER_CANCEL maps to CANCEL. Every other code maps to
            // FAIL with a message that starts with Umeng's share-failed text, so the result is
            // never left unset.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    wxShareResult.setResult(WxShareResult.Result.SUCCESS);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wxShareResult.setResult(WxShareResult.Result.CANCEL);
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    wxShareResult.setResult(WxShareResult.Result.FAIL);
                    // A banned response gets Umeng's auth-denied text joined with the WeChat
                    // signature error URL, instead of WeChat's own errStr.
                    wxShareResult.setMsg(UmengErrorCode.ShareFailed.getMessage() + UmengText.errorWithUrl(UmengText.AUTH.AUTH_DENIED, UrlUtil.WX_ERROR_SIGN));
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_COMM:
                    wxShareResult.setResult(WxShareResult.Result.FAIL);
                    wxShareResult.setMsg(UmengErrorCode.ShareFailed.getMessage() + baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    wxShareResult.setResult(WxShareResult.Result.FAIL);
                    wxShareResult.setMsg(UmengErrorCode.ShareFailed.getMessage() + UmengText.SHARE.VERSION_NOT_SUPPORT);
                    break;
                default:
                    wxShareResult.setResult(WxShareResult.Result.FAIL);
                    // The parts are joined with no separator. For example, errCode 42 with errStr
                    // "x" gives "...code:42msg:x", and a null errStr appears as "null".
                    wxShareResult.setMsg(UmengErrorCode.ShareFailed.getMessage() + "code:" + baseResp.errCode + "msg:" + baseResp.errStr);
                    break;
            }

            switch (wxShareResult.getResult()) {
                case SUCCESS:
                    CommonUtils.toast(getString(R.string.share_success));
                    break;
                case FAIL:
                    // The failure toast puts a fixed Chinese prefix in front of the message built
                    // above.
                    CommonUtils.toast("分享失败，"+wxShareResult.getMsg());
                    break;
                case CANCEL:
                    CommonUtils.toast(getString(R.string.share_cancel));
                    break;
            }
        }
    }
}
