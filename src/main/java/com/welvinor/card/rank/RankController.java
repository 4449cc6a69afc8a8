/*
 * Routes rank-related messages by their what code, either starting RankApi requests or passing
 * server results to the callback. Login runs as a chain: requestLogin registers through
 * AccountSdk, gets an SDK token, stores it and calls requestAuthorize. The 4601 reply stores the
 * server access token and sets a random default profile, whose 4603 reply reaches the callback
 * with the avatar and name. Leaderboard (4605) and failure (4699) results are forwarded unchanged,
 * and JSON errors are printed and swallowed.
 */
package com.welvinor.card.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.cs.account.AccessTokenCallback;
import com.cs.account.AccountSdk;
import com.cs.account.register.callback.RegisterCallback;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.ActivityHandler;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RankController extends ActivityHandler {
    /**
     * Created in init, so any message that uses the API must arrive after init has run.
     */
    private RankApi api;

    @Override
    protected void init() {
        api = new RankApi(context);
    }

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        try {
            switch (msg.what) {
                case 4600: // 请求登陆
                    Log.d("RankTAG", "请求登陆");
                    requestLogin();
                    break;
                case 4601:  // 认证
                    // msg.obj is the response body text; a missing access_token makes getString
                    // throw JSONException, which the catch below swallows, so no profile is
                    // created.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String token = jsonObject.getString("access_token");
                    Context context = GameApplication.getAppContext();
                    // This overwrites the SDK token stored under the same key during requestLogin.
                    context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putString("login_access_token", token).apply();
                    StringBuilder accountName = new StringBuilder("Player");
                    Random random = new Random();
                    // Appends four random digits 0–9, giving names like "Player0427"; two players
                    // can end up with the same name.
                    for (int i = 0; i < 4; i++) {
                        int num = random.nextInt(10);
                        accountName.append(num);
                    }
                    api.updateProfile("0", accountName.toString());
                    break;
                case 4602: // 更新用户
                    api.updateProfile(msg.arg1 + "", (String) msg.obj);
                    break;
                case 4603: // 更新用户成功
                    JSONObject userObject = new JSONObject((String) msg.obj);
                    // The avatar arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not cover.
                    int avatar = Integer.parseInt(userObject.getString("avatar"));
                    String userName = userObject.getString("name");
                    callback.onResult("RankController", "HandleMessage", 4603, avatar, 0, userName);
                    break;
                case 4604:// 排行榜
                    api.fetchRank((String) msg.obj, msg.arg1);
                    break;
                case 4605: // 排行榜结果
                    callback.onResult("RankController", "HandleMessage", 4605, msg.arg1, msg.arg2, (String)msg.obj);
                    break;
                case 4606: // 提交分数
                    api.submitScore((String) msg.obj, msg.arg1, msg.arg2);
                    break;
                case 4699: // 请求失败
                    // Failures carry no body, so an empty string is passed instead.
                    callback.onResult("RankController", "HandleMessage", 4699, msg.arg1, msg.arg2, "");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // True is returned for every code, including unknown ones and ones whose handling threw.
        return true;
    }

    private void requestLogin() {
        // A logged-in user skips the whole SDK chain, and failures inside the chain are only
        // logged, so the callback gets no 4699 for them.
        if (!RankUtils.isLoggedIn()) {
            try {
                AccountSdk.init(context);
                AccountSdk.setLogEnabled(true);
                AccountSdk.setTestMode(false);
                AccountSdk.register(new RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        RankUtils.logMessage("Register success");
                        AccountSdk.getAccessToken(new AccessTokenCallback() {
                            @Override
                            public void onSuccess(String token) {
                                RankUtils.logMessage("getAccessToken success");
                                Context context = GameApplication.getAppContext();
                                // The SDK token is persisted before authorizing; a successful 4601
                                // reply later replaces it.
                                context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putString("login_access_token", token).apply();
                                api.requestAuthorize(token);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                RankUtils.logMessage("GetAccessToken fail:" + code + message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        RankUtils.logMessage("GetAccessToken fail:" + code + message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RankUtils.logMessage("已登录");
        }
    }
}
