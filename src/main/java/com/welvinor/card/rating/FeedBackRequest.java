/*
 * Sends a user feedback report to the feedback service in the background. It collects the app
 * version name and code plus a device descriptor, which is DES-encrypted and then URL-safe Base64
 * encoded. These go with the feedback text into name/value parameters on a URL whose base comes
 * from the "feedback_url" preference, falling back to the built-in address.
 */
package com.welvinor.card.rating;

import android.content.Context;
import android.support.annotation.Keep;

import org.apache.commons.codec.binary.Base64;
import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.encrypt.DesUtil;
import com.welvinor.card.util.DeviceUtils;
import com.welvinor.card.util.HttpRequest;
import com.welvinor.card.util.MessageDispatcher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 反馈模块http请求
 *
 */
public class FeedBackRequest {
    private static String feedbackUrl = "https://feedback.service.example/userfeedback/interface/clientfeedback.jsp";

    @Keep
    public static void sendFeedBack(Context context, String data) {
        HttpRequest request = new HttpRequest(MessageDispatcher.getInstance(context));
        String versionName = AppUtils.getAppVersionName(context, context.getPackageName());
        String versionCode = AppUtils.getAppVersionCode(context, context.getPackageName()) + "";
        String devinfo = DeviceUtils.getDeviceInfo(context);
        try {
            // If any of the caught crypto or encoding errors occurs, devinfo keeps the unencrypted
            // device string and is sent that way.
            devinfo = Base64.encodeBase64URLSafeString(DesUtil.encryptDes("YOUR_DES_KEY", devinfo).getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A flat array of alternating names and values, six pairs in all.
        String[] params = new String[]{"pid", "YOUR_PRODUCT_ID",
                "versionname", versionName,
                "versioncode", versionCode,
                "type", "1",
                "detail", data,
                "devinfo", devinfo};
        String url = HttpRequest.buildUrl(context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getString("feedback_url", feedbackUrl), params);
        request.requestInBackground(url, false, true, 0, 0);
    }
}
