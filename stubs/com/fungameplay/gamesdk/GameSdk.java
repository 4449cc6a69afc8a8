// Stand-in for the maker's game SDK: exchanges a gift code with the same server as c_2.
package com.fungameplay.gamesdk;

import android.content.Context;

import com.fungameplay.gamesdk.common.model.OrderInfo;
import com.fungameplay.gamesdk.pay.listener.PayListener;

public class GameSdk {
    private static final GameSdk instance = new GameSdk();
    Context context;

    public static GameSdk getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static void exchangeCode(Context context, final String code, final PayListener listener) {
        final String reward = c_2.reward(code);
        c_2.handler.post(new Runnable() {
            @Override
            public void run() {
                if (reward != null) {
                    listener.onSuccess(reward, new OrderInfo(code, reward));
                } else {
                    listener.onFailure("INVALID_CODE", new Exception("INVALID_CODE"));
                }
            }
        });
    }
}
