// Stand-in for the maker's A/B config server: answers a sid with the text put in for it (put), else fails.
package com.cpcphone.abtestcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;

import java.util.HashMap;
import java.util.Map;

public class AbtestCenterService {
    private static final Map<Integer, String> answers = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final int[] sids;
    private final String channel;

    public interface a {
        void a(THttpRequest request, int statusCode);

        void a(THttpRequest request, String result, int statusCode);

        void a(String result);
    }

    AbtestCenterService(Builder b) {
        sids = b.sids;
        channel = b.channel;
    }

    public static synchronized void put(int sid, String responseText) {
        answers.put(sid, responseText);
    }

    public void a(final a callback) throws ParamException {
        if (sids == null || sids.length == 0) {
            throw new ParamException("no sid");
        }
        final String answer;
        synchronized (AbtestCenterService.class) {
            answer = answers.get(sids[0]);
        }
        final THttpRequest request = new THttpRequest("abtest?sid=" + sids[0] + "&channel=" + channel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    callback.a(answer);
                } else {
                    callback.a(request, -1);
                }
            }
        });
    }

    public void a() {
    }

    public static class Builder {
        private int[] sids;
        private String channel;

        public enum Entrance {MAIN_PACKAGE}

        public Builder a(int[] sids) {
            this.sids = sids;
            return this;
        }

        public Builder a(int appId) {
            return this;
        }

        public Builder b(int productId) {
            return this;
        }

        public Builder c(int cid) {
            return this;
        }

        public Builder a(String country) {
            return this;
        }

        public Builder b(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder a(Entrance entrance) {
            return this;
        }

        public Builder e(int upgradeDays) {
            return this;
        }

        public Builder c(String androidId) {
            return this;
        }

        public Builder f(int upgradeType) {
            return this;
        }

        public AbtestCenterService a(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
