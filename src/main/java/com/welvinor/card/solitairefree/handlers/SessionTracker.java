/*
 * Measures play time from messages 12 and 13 and uploads session statistics. A 13 marks a start,
 * and a 12 adds the time since the last start to totalPlayMillis. A gap of more than ten minutes
 * between a 12 and the next 13 closes the session and uploads "solitaire_quit" in seconds. The
 * first 13 uploads the enter events. The first start and each reset also launch a thread that sets
 * up the game SDK and fills gameSdkId, which ExitAndRedeemHandler passes when redeeming codes.
 */
package com.welvinor.card.solitairefree.handlers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Message;

import com.fungameplay.gamesdk.c_2;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.ActivityHandler;

public class SessionTracker extends ActivityHandler {
    /**
     * Null until an SdkInitThread finishes its run.
     */
    public static String gameSdkId;
    private StatisticsUploader uploader;
    private long sessionStart;
    private long totalPlayMillis;
    private long lastPause;

    @Override
    protected void init() {
        uploader = StatisticsUploader.getInstance(this.context);
    }

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        switch(msg.what) {
            case 12:
                recordPause();
                break;
            case 13:
                reportSession();
                break;
            default:
                return false;
        }

        return true;
    }

    private void recordPause() {
        lastPause = System.currentTimeMillis();
        // Time is counted only after a start has been seen and the clock has moved forward.
        if(sessionStart > 0L && lastPause > sessionStart) {
            long duration = lastPause - sessionStart;
            totalPlayMillis += duration;
        }

    }

    private void reportSession() {
        boolean firstSession = sessionStart == 0L;
        sessionStart = System.currentTimeMillis();
        // For example, a 12 at 1,000,000 ms and a 13 at 1,700,000 ms give 700,000 ms, which is
        // over the limit, so the session resets.
        long inactiveTime = lastPause > 0L? sessionStart - lastPause:0L;
        // More than ten minutes in the background starts a new session
        boolean sessionReset = inactiveTime > 600000L;
        if(sessionReset && totalPlayMillis > 0L) {
            // Whole seconds as text. For example, 125,400 ms is sent as "125".
            uploader.upload103Statistics("solitaire_quit", totalPlayMillis / 1000L + "", 0);
            totalPlayMillis = 0L;
        }

        if(firstSession) {
          uploader.upload103Statistics("solitaire_enter", "");
          uploader.upload101Statistics("solitaire_enter", "", "", "", true);
        }

        if(sessionReset || firstSession) {
          (new SdkInitThread(this.context)).start();
        }

    }

    @Override
    protected void release() {
        if(sessionStart > 0L) {
            // Clamped at 0 in case the wall clock moved back. A pause since the last start has
            // already added this span, and the time after it is not play.
            long lifespan = lastPause >= sessionStart ? 0L : Math.max(System.currentTimeMillis() - sessionStart, 0L);
            totalPlayMillis += lifespan;
            uploader.upload103Statistics("solitaire_quit", totalPlayMillis / 1000L + "", 0);
            totalPlayMillis = 0L;
        }

        super.release();
    }

    private static class SdkInitThread extends Thread {
        /**
         * Shared by all threads in the process. Once setup succeeds, later threads skip it; a
         * failed setup leaves it false, so the next thread tries again.
         */
        static boolean sdkInitialized;
        Context appContext;

        SdkInitThread(Context context) {
            appContext = context;
        }

        public void run() {
            if(!sdkInitialized) {
                try {
                    c_2.a((Application) appContext.getApplicationContext());
                    sdkInitialized = true;
                } catch (Exception e) {}
            }

            SessionTracker.gameSdkId = c_2.b().a();
        }
    }
}
