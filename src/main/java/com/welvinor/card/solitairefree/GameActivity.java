/*
 * Hosts the Unity game and turns Android lifecycle events and Unity calls into numbered messages
 * for a MessageDispatcher, which routes them to handlers registered by number range in a
 * HandlerRegistry. onCreate builds the registry, the dispatcher and the handlers before anything
 * can send a message. onPause, onResume and onActivityResult send fixed message numbers, and the
 * @Keep sendMessage and postMessage overloads let Unity do the same. onStart and onStop track when
 * the player leaves and returns, and checkBackToGame combines that with a once-recorded first-open
 * time and a one-shot suppression flag to decide whether to request a resume interstitial.
 */
package com.welvinor.card.solitairefree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.fungameplay.gamesdk.GameSdk;
import com.fungameplay.gamesdk.common.model.OrderInfo;
import com.fungameplay.gamesdk.pay.listener.PayListener;
import com.welvinor.card.ad.AdManager;
import com.welvinor.card.ad.AdMessageHandler;
import com.welvinor.card.ad.video.RewardedVideoUnityBridge;
import com.welvinor.card.billing.BillingHandler;
import com.welvinor.card.rank.RankController;
import com.welvinor.card.solitairefree.handlers.ExitAndRedeemHandler;
import com.welvinor.card.solitairefree.handlers.SessionTracker;
import com.welvinor.card.solitairefree.handlers.UpdateChecker;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.uac.UACTracker;
import com.welvinor.card.util.HandlerRegistry;
import com.welvinor.card.util.MessageDispatcher;

import java.util.Calendar;

public class GameActivity extends UnityPlayerActivity {

    /**
     * Static so other code can read it without an activity reference; it is true between onStart
     * and onStop.
     */
    public static volatile boolean foreground;
    HandlerRegistry handlerRegistry;
    MessageDispatcher messageHandler;
    RewardedVideoUnityBridge rewardedVideoBridge;
    /**
     * Set in onStop; checkBackToGame compares it with the current time to measure how long the
     * player was away.
     */
    private long lastStopTime;
    /**
     * Start time of the previous session, read once in onCreate; onStart later overwrites the
     * stored value but never this field.
     */
    private volatile long enterTime;
    /**
     * One-shot flag: suppressResumeAd sets it and onStart clears it after checkBackToGame has read
     * it.
     */
    private boolean resumeAdSuppressed = false;


    private boolean wasStopped=false;  //记录Activity是否stop过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameApplication.upload19Statistics(getApplicationContext(),"GameActivity.onCreate");

        // The registry must exist before MessageDispatcher.create and registerHandlers, because
        // both use it.
        handlerRegistry = new HandlerRegistry(this, this);
        messageHandler = MessageDispatcher.create(this, handlerRegistry);

        registerHandlers();


        rewardedVideoBridge = new RewardedVideoUnityBridge(this, this);
        uploadNotificationClick();
        UACTracker.trackGameOpenEvent(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // Ads are loaded at startup unless the "remove_ads" preference is true.
        if (!sharedPreferences.getBoolean("remove_ads", false)) {
            AdManager.getInstance(this).loadAd(7953,0);
        }

        // Read here, before onStart stores the new time, so getLastEnterTime returns the previous
        // session's start, or -1 on the first run.
        enterTime = sharedPreferences.getLong("enter_time", -1);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the old intent in
        // uploadNotificationClick.
        setIntent(intent);
        uploadNotificationClick();
    }

    @Override
    protected void onDestroy() {
        // Handlers are released and the dispatcher destroyed before super.onDestroy, and the
        // process kill is scheduled for 500 ms later.
        handlerRegistry.release();
        MessageDispatcher.destroy(this);
        StatisticsUploader.resetInstance();
        GameApplication.killProcessAfterDelay(this,500);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Message 12 is sent before super.onPause, and message 13 after super.onResume.
        messageHandler.sendEmptyMessage(12);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.sendEmptyMessage(13);
    }

    @Override
    protected void onStart() {
        super.onStart();
        foreground = true;

        checkBackToGame();
        // Reset after checkBackToGame, so suppressResumeAd only suppresses the next return.
        resumeAdSuppressed = false;
        // Stored on every start; the next onCreate reads it into the enterTime field.
        getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putLong("enter_time", System.currentTimeMillis()).apply();
    }


    @Override
    protected void onStop() {
        lastStopTime=System.currentTimeMillis();
        wasStopped=true;
        foreground = false;
        super.onStop();
    }

    @Keep
    public Object getAdObject(final int type) {
        return AdManager.getInstance(this).getAdObject(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the handlers as message 14, with requestCode and resultCode as
        // the two ints and the Intent as the object.
        sendMessage(14, requestCode, resultCode, data);
    }

    @Keep
    public void sendMessage(int type, int param1, int param2) {
        messageHandler.dispatch(type, param1, param2);
    }

    @Keep
    public void sendMessage(int type, int param1, int param2, Object param3) {
        messageHandler.dispatch(type, param1, param2, param3);
    }

    @Keep
    public void postMessage(int type, int param1, int param2, long delay) {
        messageHandler.dispatchDelayed(type, param1, param2, delay);
    }

    @Keep
    public void postMessage(int type, int param1, int param2, Object param3, long delay) {
        messageHandler.dispatchDelayed(type, param1, param2, param3, delay);
    }

    /**
     * Registers each handler with its message-number range. SessionTracker gets 0,0. This must run
     * after handlerRegistry is created.
     */
    private void registerHandlers() {
        handlerRegistry.register(new UpdateChecker(), 4400, 4500);
        handlerRegistry.register(new BillingHandler(), 4000, 4100);
        handlerRegistry.register(new ExitAndRedeemHandler(), 4100, 4300);
        handlerRegistry.register(new AdMessageHandler(), 4300, 4400);
        handlerRegistry.register(new SessionTracker(), 0, 0);
        handlerRegistry.register(new RankController(), 4600, 4699);
    }



    private void uploadNotificationClick() {
        // Only launches whose intent carries "intentFromNotification" are counted; the logged id
        // is -1 when that extra holds no int.
        if (getIntent().hasExtra("intentFromNotification")) {
            StatisticsUploader.getInstance(getApplicationContext()).upload101Statistics("solitaire_notice_click","","",0,true);
            Log.d("GameActivity", String.format("intent notificationid %d",getIntent().getIntExtra("intentFromNotification", -1)));
        }
    }

    public void onCodeClick(View view)
    {
        // Redeems a fixed code through GameSdk; both outcomes are only logged, and nothing is
        // passed back to the game.
        GameSdk.exchangeCode(GameSdk.getInstance().getContext(), "CC_171128690517I6AF",new PayListener() {
            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                Log.d("GameSDK", "onSuccess -> msg = "+ message+"\norderInfo:\n"+orderInfo.toString());
            }

            @Override
            public void onFailure(String message, Exception e) {
                Log.d("GameSDK", "onFailure -> msg  = "+message+"execption = "+e.getMessage());
            }
        });

    }

   

    /**
     * Runs on every onStart and uploads one "solitaire_back_game" event whose number records the
     * outcome: 1 means an ad was requested and 2 means it was skipped as the first-open day. 3
     * means the return was within 10 seconds or suppressed, and 4 means no onStop has happened
     * since creation.
     */
    private void checkBackToGame() {
        SharedPreferences sharedPreferences = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // This local enterTime holds the first-open time, not the field of the same name; it is
        // stored once and read back on every later start.
        long enterTime = 0;
        if(!sharedPreferences.contains("first_open_time_millis")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("first_open_time_millis", System.currentTimeMillis());
            editor.apply();
            enterTime = System.currentTimeMillis();
        }else{
            enterTime = sharedPreferences.getLong("first_open_time_millis", System.currentTimeMillis());
        }



        //stop后超过十秒再回来
        if (wasStopped && !resumeAdSuppressed && (System.currentTimeMillis() - lastStopTime > 10 * 1000)) {
            //与首次打开是同一天则不显示插屏广告
            Calendar enterdate = Calendar.getInstance();
            // Same day means the same YEAR and DAY_OF_YEAR in the local calendar: first open on
            // day 100 and a return on day 100 of that year skips the ad, while a return on day 101
            // requests it.
            Calendar todaydate = Calendar.getInstance();
            enterdate.setTimeInMillis(enterTime);
            todaydate.setTimeInMillis(System.currentTimeMillis());
            if (enterdate.get(Calendar.YEAR) == todaydate.get(Calendar.YEAR)
                    && enterdate.get(Calendar.DAY_OF_YEAR) == todaydate.get(Calendar.DAY_OF_YEAR)) {
                StatisticsUploader.getInstance(this).upload101Statistics("solitaire_back_game","","",2,true);
                return;
            }
            Log.i("GameActivity", "show resume game interstitial if ready");
            // Asks AdManager through onResult with message 4319; the event below is uploaded
            // whether or not an ad is shown.
            onResult("AdManager", "HandleMessage", 4319, 0, 0, null);
            StatisticsUploader.getInstance(this).upload101Statistics("solitaire_back_game","","",1,true);
        } else if (wasStopped) {
            StatisticsUploader.getInstance(this).upload101Statistics("solitaire_back_game","","",3,true);
        } else {
            StatisticsUploader.getInstance(this).upload101Statistics("solitaire_back_game","","",4,true);
        }
    }

    public void suppressResumeAd() {
        resumeAdSuppressed = true;
    }

    @Keep
    public RewardedVideoUnityBridge getRewardedVideoUnityBridge() {
        return rewardedVideoBridge;
    }

    /**
     * Returns the value loaded in onCreate, so it stays fixed for the life of this activity.
     */
    @Keep
    public long getLastEnterTime()
    {
        return enterTime;
    }
}
