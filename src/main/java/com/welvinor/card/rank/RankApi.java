/*
 * Builds and signs HTTP requests to the ranking server for login authorization, profile updates,
 * leaderboard fetches and score submissions. Each public method builds a query string once and
 * uses that exact string for both the URL and the HMAC signature. It then hands the request to
 * RankHttpClient with a message code, so the result arrives later through MessageDispatcher rather
 * than as a return value. The device descriptor is computed once in the constructor, while the
 * server base URL is re-read from preferences on every call.
 */
package com.welvinor.card.rank;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvinor.card.util.AppUtil;
import com.welvinor.card.util.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.HmacUtils;
import org.json.JSONObject;

/**
 * Api类：请求认证，排行榜，提交分数和用户更新
 *
 */
public class RankApi {
    private Context context;
    /**
     * URL-safe Base64 of the device JSON, fixed for this instance's lifetime; it is null if
     * serialization failed, and the text "null" then goes into every query.
     */
    private String deviceInfo;
    private RankHttpClient httpClient;

    RankApi(Context context) {
        this.context = context;
        httpClient = new RankHttpClient(MessageDispatcher.getInstance(context));
        deviceInfo = buildDeviceInfo();
    }

    /**
     * Read per request, so a changed "rank_server" preference applies to the next call; the
     * default is used only when the key is absent.
     */
    private String server() {
        return context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getString("rank_server", "https://event.rank-service.example");
    }

    /**
     * 获取base请求参数
     *
     * @return base请求参数
     */
    private String buildBaseQuery() {
        // The timestamp differs on every call, so callers must sign the same returned string they
        // put in the URL; building it twice would make the signature mismatch.
        return "api_key=YOUR_API_KEY&device=" + deviceInfo + "&timestamp=" + System.currentTimeMillis() + "&access_token=" + RankUtils.getAccessToken();
    }

    /**
     * 获取请求设备信息
     *
     * @return 请求设备
     */
    private String buildDeviceInfo() {
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setVersion(AppUtil.getVersionName(context));  // 版本号
        deviceBean.setChannel(null);   // 渠道
        deviceBean.setLang(context.getResources().getConfiguration().locale.getLanguage());    // 语言
        deviceBean.setDtype(0); // 设备类型
        deviceBean.setDid(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));    // 唯一标识
        deviceBean.setCountry(context.getResources().getConfiguration().locale.getCountry());

        ObjectMapper mapper = new ObjectMapper();
        byte[] json;
        try {
            json = mapper.writeValueAsBytes(deviceBean);
            // Android Base64 without NO_WRAP inserts line breaks every 76 characters and ends with
            // one, so they are stripped to keep the value on a single query line; '=' padding is
            // kept.
            return Base64.encodeToString(json, Base64.URL_SAFE).trim().replaceAll("[\r\n]", "");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Only reached when Jackson fails to serialize the bean.
        return null;
    }

    /**
     * 请求认证
     *
     * @param token 登陆token
     */
    public void requestAuthorize(String token) {
        String api_path = "/api/v1/oauth2/authorize";
        // Unlike the other calls, this one sends the login token as "token" instead of using
        // buildBaseQuery's access_token, since no access token exists yet.
        String query = "api_key=YOUR_API_KEY"
                + "&device=" + deviceInfo
                + "&timestamp=" + System.currentTimeMillis()
                + "&token=" + token;
        String path = server() + api_path + "?" + query;

        Map<String, String> headers = new HashMap<>();
        String signature = sign("GET", api_path, query, "");
        headers.put("Authorization", signature);

        // RankController handles code 4601 by storing the returned access_token and creating a
        // default profile.
        httpClient.getJson(path, headers, 4601, 0);
    }

    /**
     * 更新用户
     *
     * @param avatar      头像标识
     * @param accountName 用户名称
     */
    public void updateProfile(String avatar, String accountName) {
        String api_path = "/api/v1/oauth2/profile";
        String query = buildBaseQuery();
        String path = server() + api_path + "?" + query;

        // JSONObject.quote escapes quotes and backslashes in the name; the avatar is placed
        // between quotes as given.
        String body = "{\"name\":" + JSONObject.quote(accountName) + ",\"avatar\":\"" + avatar + "\"}";
        // The Base64 text, not the raw JSON, is both signed and sent, so signature and body stay
        // identical.
        body = RankUtils.encodeBase64(body.getBytes());
        Map<String, String> headers = new HashMap<>();
        String signature = sign("POST", api_path, query, body);

        headers.put("Authorization", signature);
        httpClient.post(path, headers, null, body, 4603);
    }

    /**
     * 获取排行榜
     *
     * @param activityId 活动标识
     * @param scope      排行类型
     */
    public void fetchRank(String activityId, int scope) {
        String api_path = "/api/v1/activities/" + activityId + "/rank";
        String query = buildBaseQuery();
        query += "&type=" + scope + "&page=1&page_size=100";
        // 类型不为1时附加range=5
        query += (scope == 1 ? "" : "&range=5");
        String path = server() + api_path + "?" + query;

        Map<String, String> headers = new HashMap<>();
        String signature = sign("GET", api_path, query, "");
        headers.put("Authorization", signature);
        // Scope travels with the request so the 4605 result can be matched to the ranking type it
        // was fetched for.
        httpClient.getJson(path, headers, 4605, scope);
    }

    /**
     * 提交分数
     *
     * @param activityId 活动标识
     * @param score      分数
     * @param type       分数类型
     */
    public void submitScore(String activityId, int score, int type) {
        String api_path = "/api/v1/activities/" + activityId + "/score";
        String query = buildBaseQuery();
        String path = server() + api_path + "?" + query;

        // For example, score 1200 and type 1 give {"score":1200, "type":1} before Base64.
        String body = "{\"score\":" + score + ", \"type\":" + type + "}";
        body = RankUtils.encodeBase64(body.getBytes());
        Map<String, String> headers = new HashMap<>();
        String signature = sign("POST", api_path, query, body);

        headers.put("Authorization", signature);
        httpClient.post(path, headers, null, body, 4607);
    }

    private String sign(String method, String api_path, String query, String body) {
        // The signed text is the method, path, query and body joined by newlines; GET passes an
        // empty body, so the text ends with "\n".
        byte[] signByte = HmacUtils.hmacSha256("YOUR_API_SECRET", method + "\n" + api_path + "\n" + query + "\n" + body);
        String signature = Base64.encodeToString(signByte, Base64.URL_SAFE).trim();
        // A 32-byte SHA-256 digest encodes to 44 characters with exactly one '=' pad; trim drops
        // Android's trailing newline and this line drops that single pad.
        signature = signature.charAt(signature.length() - 1) == '=' ? signature.substring(0, signature.length() - 1) : signature;
        return signature;
    }

}
