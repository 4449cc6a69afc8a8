/*
 * Handles messages for version tracking, update checks and consent-related calls, and replies to
 * the game through callback.onResult. Messages 1 and 3 that carry this store's id record an
 * upgrade or a fresh install in the "app.config" store. 4400 requests the version endpoint in the
 * background with reply code 4401. The JSON body of that reply decides whether 4402 goes to
 * "Game", and 4403 opens the store page. A 4405 consent result of agreement stores "can_init_sdk"
 * false, and a later 4404 then runs GameApplication.initAllSdks once and sets the flag back to
 * true.
 */
package com.welvinor.card.solitairefree.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.statistic.utiltool.Machine;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.ActivityHandler;
import com.welvinor.card.util.AppUtil;
import com.welvinor.card.util.HttpRequest;
import com.welvinor.card.util.MessageDispatcher;
import com.welvinor.card.util.PrefsStore;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends ActivityHandler {
  AppConfigStore configStore;
  HttpRequest httpClient;
  long createTime;
  int currentVersion;
  boolean firstLaunch;

  @Override
  protected void init() {
    MessageDispatcher dispatcher = MessageDispatcher.getInstance(this.context);
    this.currentVersion = AppUtil.getVersionCode(this.context);
    this.configStore = new AppConfigStore(this.context, dispatcher);
    this.httpClient = new HttpRequest(dispatcher);
  }

  @Override
  public boolean handleMessage(Activity activity, Message msg) {
    switch(msg.what) {
      case 1:
        // Only messages whose arg1 matches this store's id are acted on.
        if(msg.arg1 == this.configStore.getStoreId()) {
          this.configStore.applyVersionUpgrade();
        }
        break;
      case 3:
        if(msg.arg1 == this.configStore.getStoreId()) {
          this.configStore.recordInstall();
        }
        break;
      case 4400:
        // 4401 is the what code given to the request, and this message's arg2 goes along as its
        // extra value. The 4401 branch reads arg2 as the manual flag.
        this.checkForUpdate(this.context, 4401, msg.arg2);
        break;
      case 4401:
        String content = (String)msg.obj;
        int manual = msg.arg2;

        try {
          JSONObject json = new JSONObject(content);
          int versionCode = AppUtil.getVersionCode(this.context);
          int newestVersion = versionCode;
          // Without a version number the reply is treated as the current version. Name and number
          // are filled in so the game still gets both fields. An automatic check then sends
          // nothing, because newestVersion equals versionCode.
          if(json.has("version_number")) {
            newestVersion = json.optInt("version_number");
          } else {
            json.putOpt("version_name", AppUtils.getAppVersionName(this.context));
            json.putOpt("version_number", versionCode);
          }

          if(manual == 0) {
            // Automatic checks prompt at most once per calendar day
            if(newestVersion > versionCode && this.isUpdateAlertDue()) {
              this.callback.onResult("Game", "HandleMessage", 4402, versionCode, manual, json.toString());
              this.saveUpdateAlertTime();
              StatisticsUploader.getInstance(this.context).upload101Statistics("solitaire_update_show", "", "", 0, true);
              return true;
            }
          } else {
            // A manual check always replies, even when no newer version exists. arg1 is the
            // installed version and arg2 is the manual flag.
            this.callback.onResult("Game", "HandleMessage", 4402, versionCode, manual, json.toString());
            StatisticsUploader.getInstance(this.context).upload101Statistics("solitaire_update_check", "", "", 0, true);
          }
        } catch (JSONException ex) {
          ex.printStackTrace();
          // A manual check still gets its reply, as for a reply without "version_number".
          if(manual != 0) {
            // "{}" always parses, so this retry cannot recurse again.
            return this.handleMessage(activity, Message.obtain(null, 4401, msg.arg1, manual, "{}"));
          }
        }
        break;
      case 4403:
        AppUtil.openGooglePlay((String)msg.obj, this.context);
        StatisticsUploader.getInstance(this.context).upload101Statistics("solitaire_update_gp", "", "", 0, true);
        break;
      case 4404:
        com.cs.bd.gdpr.a.a.l().g();
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // The default is true, so a 4404 runs initAllSdks only after a 4405 agreement has stored
        // false.
        if(!sharedPreferences.getBoolean("can_init_sdk", true)) {
          ((GameApplication) GameApplication.getAppContext()).initAllSdks();
          sharedPreferences.edit().putBoolean("can_init_sdk", true).commit();
        }
        break;
      case 4405:
        com.cs.bd.gdpr.core.a_2.c listener = new com.cs.bd.gdpr.core.a_2.c() {
          @Override
          public void a(int result, boolean agree) {
            int code = 0;
            if(result == 0 && agree) {
              UpdateChecker.this.context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putBoolean("can_init_sdk", false).commit();
              code = 1;
            }

            UpdateChecker.this.callback.onResult("GDPRController", "HandleGDPRMessage", 4499, code, 0, "");
          }
        };
        // Only arg1 values 1 and 2 start a request. Any other value sends no reply.
        switch(msg.arg1) {
          case 1:
            com.cs.bd.gdpr.a.a.l().a(listener);
            break;
          case 2:
            com.cs.bd.gdpr.a.a.l().b(listener);
        }
        break;
      case 4407:
        com.cs.bd.gdpr.a.a.l().a(new com.cs.bd.gdpr.core.a_2.b() {
          @Override
          public void a(boolean hasAgree) {
            UpdateChecker.this.callback.onResult("GDPRController", "HandleGDPRMessage", 4407, hasAgree?1:0, 0, "");
          }
        });
        break;
      case 4408:
        com.cs.bd.gdpr.a.a.l().h();
        break;
      default:
        return false;
    }

    return true;
  }

  public void checkForUpdate(Context context, int what, int extra) {
    // A stored "update_url" replaces the default endpoint. The array holds name/value pairs for
    // the query: product, channel, installed version, SIM country and language.
    String url = HttpRequest.buildUrl(context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getString("update_url", "https://version.updates.example/api/v1/product/versions"), new String[]{"product_id", "1630", "channel", "200", "version_number", String.valueOf(AppUtils.getAppVersionCode(context)), "country", Machine.getSimCountryIso(context, true), "lang", context.getResources().getConfiguration().locale.getLanguage()});
    this.httpClient.requestInBackground(url, true, false, what, extra);
  }

  private void saveUpdateAlertTime() {
    // The time is saved right away, so a second automatic check on the same day sees it and stays
    // silent.
    this.configStore.putLong("update_alert_time", System.currentTimeMillis());
    this.configStore.save();
  }

  /**
   * An automatic prompt is due when the stored time falls in a different year or day of year, using
   * the default time zone. A stored 0 is in 1970, so it is always due.
   */
  private boolean isUpdateAlertDue() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(this.configStore.getLong("update_alert_time")));
    Calendar now = Calendar.getInstance();
    now.setTime(new Date(System.currentTimeMillis()));
    return calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
  }

  private class AppConfigStore extends PrefsStore {
    public AppConfigStore(Context context, MessageDispatcher dispatcher) {
      super(context, dispatcher, "app.config", "", 1);
    }

    /**
     * When the stored version is lower than the current one, it is kept as last_version, the
     * current version is stored, and update_alert_time is reset to 0 so the next automatic check
     * may prompt at once. firstLaunch becomes true only while "new_user" is still unset. Message
     * 16 then carries arg1 1 for an upgrade and 0 otherwise.
     */
    void applyVersionUpgrade() {
      int last = this.getInt("version");
      boolean upgrade = false;
      if(last < UpdateChecker.this.currentVersion) {
        upgrade = true;
        this.putInt("last_version", last);
        this.putInt("version", UpdateChecker.this.currentVersion);
        this.putLong("update_alert_time", 0L);
      }

      if(!this.getBoolean("new_user")) {
        UpdateChecker.this.firstLaunch = true;
        this.putBoolean("new_user", true);
      } else {
        this.putBoolean("new_user", true);
      }

      this.save();
      MessageDispatcher dispatcher = MessageDispatcher.getInstance(UpdateChecker.this.context);
      if(dispatcher != null) {
        dispatcher.sendMessage(16, upgrade?1:0, 0, UpdateChecker.this.configStore);
      }

    }

    /**
     * A fresh install stores the current version as both version and last_version, stamps
     * create_time with now and clears the alert time.
     */
    void recordInstall() {
      this.putInt("last_version", UpdateChecker.this.currentVersion);
      this.putInt("version", UpdateChecker.this.currentVersion);
      UpdateChecker.this.createTime = System.currentTimeMillis();
      this.putLong("create_time", UpdateChecker.this.createTime);
      this.putLong("update_alert_time", 0L);
      this.save();
    }
  }
}
