// Stand-in for the Unity engine's player view: an empty game surface; UnitySendMessage prints and keeps each message.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());
    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        addView(new SurfaceView(context));
    }

    /**
     * Unlike Unity, which delivers the message to a game object's method, this only prints it and
     * appends it to messages.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + text);
        messages.add(new String[]{object, method, text});
    }

    public Bundle getSettings() {
        return settings;
    }

    protected void kill() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void quit() {
        Log.d("UnityPlayer", "quit");
        removeAllViews();
        kill();
    }

    /**
     * Only logs; Unity's player pauses the game here.
     */
    public void pause() {
        Log.d("UnityPlayer", "pause");
    }

    public void resume() {
        Log.d("UnityPlayer", "resume");
    }

    public void lowMemory() {
        Log.d("UnityPlayer", "lowMemory");
    }

    public void configurationChanged(Configuration config) {
        Log.d("UnityPlayer", "configurationChanged " + config);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }
}
