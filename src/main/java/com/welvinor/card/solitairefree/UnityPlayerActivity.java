/*
 * Hosts a Unity game view inside an Android activity, and keeps a splash panel with a progress bar
 * and a terms-of-service checkbox over it until the game may start. Lifecycle callbacks, key
 * events and motion events are forwarded to the Unity player. The splash is removed only when both
 * termsAccepted and progressComplete are true. progressComplete is set only by launchFinish, and
 * either that call or ticking the checkbox calls beginSplashFill to run the bar to full. A 16 ms
 * ticker on the main-thread handler then hides the panel and sends LaunchFinish to the "Game"
 * object. onResult packs four values into a JSON string for UnitySendMessage.
 */
package com.welvinor.card.solitairefree;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.ui.ClipLayout;
import com.welvinor.card.util.CryptoUtil;
import com.welvinor.card.util.ResultCallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements ResultCallback {
  public UnityPlayer unityPlayer;
  private ClipLayout splashClip;
  private Drawable splashBar;
  /**
   * The drawable's full-width bounds, copied once the first time it has a positive width and never
   * replaced after that.
   */
  private Rect splashBounds;
  Handler splashHandler;
  Runnable splashTicker;
  long splashStartMillis;
  long splashStartTime;
  float splashFrom;
  float splashTo;
  /**
   * Zero until beginSplashFill sets it, which makes the ticker ease toward a moving goal. A
   * positive value switches the ticker to a timed fill from splashFrom to splashTo.
   */
  long splashDuration;
  float splashTarget;
  float splashProgress;
  /**
   * Set only in launchFinish. Together with termsAccepted it decides, in canLaunchGame, whether
   * the splash may be removed.
   */
  private boolean progressComplete = false;
  /**
   * Starts true, so the first pass of launchFinish's runnable only clears it and waits another
   * 3000 ms.
   */
  private boolean splashHeld = true;
  private boolean termsAccepted = true;
  protected boolean hideStatusBar;

  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    this.getWindow().setFormat(PixelFormat.RGBX_8888);
    // The player is built before setContentView because its settings decide the fullscreen flag,
    // which is set before the layout is inflated.
    this.unityPlayer = new UnityPlayerActivity.GamePlayer(this);
    // "hide_status_bar" defaults to true, so the window is fullscreen unless the setting turns it
    // off.
    this.hideStatusBar = this.unityPlayer.getSettings().getBoolean("hide_status_bar", true);
    if(this.hideStatusBar) {
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Keeps each Unity SurfaceView from being placed on top of the window, so views of the
    // activity layout can draw over it.
    for(int i = 0; i < this.unityPlayer.getChildCount(); ++i) {
      View v = this.unityPlayer.getChildAt(i);
      if(v instanceof SurfaceView) {
        ((SurfaceView)v).setZOrderOnTop(false);
      }
    }

    this.setContentView(R.layout.activity_main);
    ((ViewGroup)this.findViewById(R.id.unity_container)).addView(this.unityPlayer);
    this.unityPlayer.requestFocus();
    // setupTermsDialog runs first, so its listener can fire before startSplashAnimation creates
    // splashHandler. beginSplashFill checks for that null handler.
    this.setupTermsDialog();
    this.startSplashAnimation();
  }

  private void setupTermsDialog() {
    final TextView terms_advice = (TextView)this.findViewById(R.id.terms_of_service_advice);
    final CheckBox terms_box = (CheckBox)this.findViewById(R.id.terms_checkbox);
    TextView terms_text = (TextView)this.findViewById(R.id.terms_text);
    terms_text.setMovementMethod(LinkMovementMethod.getInstance());
    final SharedPreferences prefs = this.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
    // A missing preference counts as accepted. The advice text is GONE when accepted and VISIBLE
    // otherwise.
    this.termsAccepted = prefs.getBoolean("terms_of_service", true);
    // The checked state is restored before the listener is attached, so restoring it does not
    // commit, upload statistics or start the fill.
    terms_box.setChecked(this.termsAccepted);
    terms_advice.setVisibility(this.termsAccepted?View.GONE:View.VISIBLE);
    terms_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("terms_of_service", isChecked);
        editor.commit();
        UnityPlayerActivity.this.termsAccepted = isChecked;
        terms_advice.setVisibility(UnityPlayerActivity.this.termsAccepted?View.GONE:View.VISIBLE);
        // Each toggle uploads the new state as 1 or 0.
        StatisticsUploader.getInstance(UnityPlayerActivity.this).upload101Statistics("solitaire_service_click", "", "", UnityPlayerActivity.this.termsAccepted?1:0, true);
        // Before launchFinish has set progressComplete, a tick only records the choice, and the
        // fill starts later from launchFinish.
        if(UnityPlayerActivity.this.canLaunchGame()) {
          UnityPlayerActivity.this.beginSplashFill(0.2F);
        }

      }
    });
  }

  protected void onNewIntent(Intent intent) {
    this.setIntent(intent);
  }

  protected void onDestroy() {
    // A splash that never finished would keep its ticker posting, and this activity alive.
    this.splashHandler.removeCallbacksAndMessages(null);
    this.unityPlayer.quit();
    super.onDestroy();
  }

  protected void onPause() {
    super.onPause();
    this.unityPlayer.pause();
  }

  protected void onResume() {
    super.onResume();
    this.unityPlayer.resume();
  }

  public void onLowMemory() {
    super.onLowMemory();
    this.unityPlayer.lowMemory();
  }

  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Milder trim levels are not passed on.
    if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
      this.unityPlayer.lowMemory();
    }

  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    this.unityPlayer.configurationChanged(newConfig);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    this.unityPlayer.windowFocusChanged(hasFocus);
    // Immersive flags are applied again on each focus gain while fullscreen is on. Below API 19,
    // applyImmersiveMode does nothing.
    if(hasFocus && this.hideStatusBar) {
      this.applyImmersiveMode();
    }

  }

  private void applyImmersiveMode() {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    // ACTION_MULTIPLE goes straight to Unity. Other key events take the normal route,
    // which ends in onKeyDown/onKeyUp and also reaches Unity.
    return event.getAction() == KeyEvent.ACTION_MULTIPLE?this.unityPlayer.injectEvent(event):super.dispatchKeyEvent(event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.unityPlayer.injectEvent(event);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return this.unityPlayer.injectEvent(event);
  }

  public boolean onTouchEvent(MotionEvent event) {
    return this.unityPlayer.injectEvent(event);
  }

  public boolean onGenericMotionEvent(MotionEvent event) {
    return this.unityPlayer.injectEvent(event);
  }

  public boolean isSplashHeld() {
    return this.splashHeld;
  }

  public void setSplashHeld(boolean splashHeld) {
    this.splashHeld = splashHeld;
  }

  @Override
  public void onResult(String objectName, String methodName, int what, int arg1, int arg2, String extra) {
    // One JSONObject per thread is reused. The same four keys are written on every call, and the
    // string is built before returning, so reuse does not leak into the message already sent.
    JSONObject obj = jsonHolder.get();

    try {
      obj.put("what", what);
      obj.put("arg1", arg1);
      obj.put("arg2", arg2);
      obj.put("extra", extra);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Delivers the JSON text to the named game object's method, for example
    // "DialogRedeemCode(Clone)" and "HandleRedeemCodeResult" for gift codes.
    UnityPlayer.UnitySendMessage(objectName, methodName, obj.toString());
  }

    @Keep
  public String getInternalStorage() {
    // The canonical path resolves symbolic links. If resolving fails with an IOException, the
    // unresolved absolute path of the same directory is returned.
    try {
      return this.getFilesDir().getCanonicalPath();
    } catch (IOException e) {
      e.printStackTrace();
      return this.getFilesDir().getAbsolutePath();
    }
  }

    @Keep
  public byte[] dt(byte[] data, String key) {
    return CryptoUtil.decrypt(data, key);
  }

    @Keep
  public String bths(byte[] data) {
    return CryptoUtil.bytesToHex(data);
  }

    @Keep
  public String sds(String str) {
    return CryptoUtil.decodeString(str);
  }

    @Keep
  public void launchFinish() {
    // Runs on the view's thread. With splashHeld at its initial true, the runnable clears the flag
    // and reposts itself after 3000 ms, so the fill starts about three seconds after the first
    // call.
    this.unityPlayer.post(new Runnable() {
      public void run() {
        if(UnityPlayerActivity.this.isSplashHeld()) {
          UnityPlayerActivity.this.setSplashHeld(false);
          UnityPlayerActivity.this.unityPlayer.postDelayed(this, 3000L);
        } else {
          UnityPlayerActivity.this.progressComplete = true;
          UnityPlayerActivity.this.beginSplashFill(0.2F);
        }

      }
    });
  }

    @Keep
  public final void isHost() {
  }

    @Keep
  public void showNameToast() {
    Toast.makeText(this, R.string.player_name_length_toast, Toast.LENGTH_LONG).show();
  }

  /**
   * The bar first eases toward a random goal, then fills to 1.0 once beginSplashFill() is called.
   * A splashProgress of -1 marks the fill as finished, and the ticker stops rescheduling at that
   * point.
   */
  private void startSplashAnimation() {
    this.splashClip = (ClipLayout)this.findViewById(R.id.splash_clip);
    ImageView imageView = (ImageView)this.findViewById(R.id.splash_progress_bar);
    this.splashBar = imageView.getDrawable();
    this.splashStartTime = SystemClock.elapsedRealtime();
    // A goal in [0.7, 0.9). For example, a random 0.5 gives 0.8. The eased bar stays below this
    // until the fill.
    this.splashTarget = 0.7F + (float)Math.random() * 0.2F;
    this.splashProgress = 0.0F;
    // The handler binds to the thread calling onCreate, so every tick and every view change runs
    // on that thread.
    this.splashHandler = new Handler();
    this.splashTicker = new Runnable() {
      public void run() {
        // The ticker stops here whether or not the splash is hidden. If launch is blocked,
        // beginSplashFill() hides the splash later.
        if(UnityPlayerActivity.this.splashProgress < 0.0F) {
          if(UnityPlayerActivity.this.canLaunchGame()) {
            UnityPlayerActivity.this.hideSplash();
          }

        } else {
          // Reaching 1.0 sets the -1 marker and still posts one more tick, and that tick takes the
          // hide branch above.
          if(UnityPlayerActivity.this.splashProgress >= 1.0F) {
            UnityPlayerActivity.this.splashProgress = -1.0F;
          } else {
            long time = SystemClock.elapsedRealtime();
            // Timed fill: elapsed is the fraction of splashDuration used, clamped by lerp. For
            // example, from 0.6 with 200 ms and 100 ms gone gives t 0.5 and progress 0.8, and at
            // 200 ms or later progress is exactly 1.0.
            if(UnityPlayerActivity.this.splashDuration > 0L) {
              float elapsed = (float)(time - UnityPlayerActivity.this.splashStartMillis) / (float)UnityPlayerActivity.this.splashDuration;
              UnityPlayerActivity.this.splashProgress = UnityPlayerActivity.lerp(UnityPlayerActivity.this.splashFrom, UnityPlayerActivity.this.splashTo, elapsed);
            } else {
              // Easing: each tick closes 3.5% of the gap to splashTo. For example, progress 0.5
              // with splashTo 0.6 becomes 0.5035, a step of 0.0035. That step nudges splashTo by
              // 10% of its gap to a target of 0.8, to 0.62. splashTo starts at 0 and only moves
              // part way toward splashTarget, so the bar cannot reach 1.0 here.
              float diff = UnityPlayerActivity.this.splashProgress;
              UnityPlayerActivity.this.splashProgress += (UnityPlayerActivity.this.splashTo - UnityPlayerActivity.this.splashProgress) * 0.035F;
              diff = UnityPlayerActivity.this.splashProgress - diff;
              // When progress stalls, move the goal a little closer to the random target
              if(diff <= 0.01F || UnityPlayerActivity.this.splashTo - UnityPlayerActivity.this.splashProgress < 0.01F) {
                UnityPlayerActivity.this.splashTo += (UnityPlayerActivity.this.splashTarget - UnityPlayerActivity.this.splashTo) * 0.1F;
              }
            }

            if(UnityPlayerActivity.this.splashBar != null) {
              Rect bounds = UnityPlayerActivity.this.splashBar.getBounds();
              // The bounds are cached before the fallback branch shrinks them with setBounds, so
              // the full width stays the reference for every later tick.
              if(bounds.width() > 0 && UnityPlayerActivity.this.splashBounds == null) {
                UnityPlayerActivity.this.splashBounds = new Rect(bounds);
              }

              if(UnityPlayerActivity.this.splashBounds != null) {
                bounds = UnityPlayerActivity.this.splashBounds;
                // For example, left 0, right 400 and progress 0.25 give clipRight 100.
                int clipRight = (int)UnityPlayerActivity.lerp(bounds.left, bounds.right, UnityPlayerActivity.this.splashProgress);
                // ClipLayout, when present, clips the bar without changing it. Otherwise the
                // drawable's own bounds are narrowed to the same rectangle.
                if(UnityPlayerActivity.this.splashClip != null) {
                  UnityPlayerActivity.this.splashClip.setClipRect(bounds.left, bounds.top, clipRight, bounds.bottom);
                } else {
                  UnityPlayerActivity.this.splashBar.setBounds(bounds.left, bounds.top, clipRight, bounds.bottom);
                }
              }
            }
          }

          // About 60 ticks per second until the -1 branch stops rescheduling.
          UnityPlayerActivity.this.splashHandler.postDelayed(this, 16L);
        }
      }
    };
    this.splashHandler.post(this.splashTicker);
  }

  private void hideSplash() {
    // After the panel is removed it can no longer be found, so LaunchFinish is sent at most once
    // per activity.
    View splashPanel = this.findViewById(R.id.splash_panel);
    if(splashPanel != null) {
      ViewGroup parent = (ViewGroup)splashPanel.getParent();
      parent.removeView(splashPanel);
      UnityPlayer.UnitySendMessage("Game", "LaunchFinish", "");
    }

  }

  /**
   * The duration is in seconds. For example, 0.2 becomes 200 ms for the timed fill.
   */
  public void beginSplashFill(float duration) {
    if(this.splashHandler != null) {
      this.splashStartMillis = SystemClock.elapsedRealtime();
      // Filling from the current progress keeps the bar from jumping back.
      this.splashFrom = this.splashProgress;
      this.splashTo = 1.0F;
      // If the bar already finished, the ticker has stopped, so the panel must be hidden here.
      this.splashDuration = (int)(duration * 1000.0F);
      if(this.splashProgress < 0.0F) {
        this.hideSplash();
      }
    }

  }

  private boolean canLaunchGame() {
    return this.termsAccepted && this.progressComplete;
  }

  /**
   * t is clamped to [0, 1]. For example, lerp(0, 400, 1.3) gives 400 and lerp(0, 400, -0.2) gives
   * 0.
   */
  private static float lerp(float a, float b, float t) {
    return a + (b - a) * Math.max(0.0F, Math.min(t, 1.0F));
  }

  static class GamePlayer extends UnityPlayer {
    public GamePlayer(ContextWrapper context) {
      super(context);
    }

    @Override
    protected void kill() {
    }
  }

  /**
   * initialValue creates the object on the first get() in each thread.
   */
  private static ThreadLocal<JSONObject> jsonHolder = new ThreadLocal<JSONObject>() {
    protected JSONObject initialValue() {
      return new JSONObject();
    }
  };
}
