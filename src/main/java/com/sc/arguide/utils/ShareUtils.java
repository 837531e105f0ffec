/*
 * Sends a web-page link to a WeChat chat through the app's shared WeChat API. Both public methods
 * supply a title and description and pass them, with the link and an optional thumbnail, to
 * shareWebPage. shareWebPage builds the request and shows a toast when sending fails.
 */
package com.sc.arguide.utils;

import com.sc.arguide.MyApplication;
import com.sc.arguide.base.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信分享：以网页链接的形式分享给微信好友
 */
public class ShareUtils {

    /**
     * The largest thumbnail sent along, in bytes; a larger one is left out.
     */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Shares a merchant's page, with its name and introduction.
     */
    public static void shareMerchantToWechat(String url, byte[] thumb, String title, String description) {
        shareWebPage(url, thumb, title, description);
    }

    /**
     * Shares the link to the user's position in a mall.
     */
    public static void shareMyLocationToWechat(String url, byte[] thumb) {
        shareWebPage(url, thumb, "我的位置", "点击查看我在商场中的位置");
    }

    private static void shareWebPage(String url, byte[] thumb, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // A thumbnail over 32 KB is dropped, so the share still goes out, only without a picture.
        if (thumb != null && thumb.length <= MAX_THUMB_BYTES) {
            message.thumbData = thumb;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a friend's chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // sendReq returns false when the request can't be sent, for instance when WeChat is not
        // installed.
        if (!MyApplication.getInstance().getWeiXinAPI().sendReq(req)) {
            ToastUtils.showToast("无法打开微信，请确认已安装微信...");
        }
    }
}
