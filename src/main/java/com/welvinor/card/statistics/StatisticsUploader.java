/*
 * Turns game events into delimited records for the StatisticsManager SDK: each upload method fixes
 * the record type and module id and fills a set field layout through joinParams. Device and app
 * fields (android id, version code, channel, app key, language, SIM country) are read once in the
 * private constructor and reused for the life of the single instance. A fresh read needs
 * resetInstance followed by getInstance. upload19Statistics also reads the new-user flag from
 * GameApplication and clears it after reporting an install.
 */
package com.welvinor.card.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.utils.AppUtils;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.cs.statistic.utiltool.Machine;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.AppUtil;

/**
 * Singleton that builds statistic records as "||"-joined fields and hands them to
 * StatisticsManager. Every upload method returns at once when GameApplication.sdkInitialized is
 * false.
 */
public class StatisticsUploader {
	
	/**
	 * Turns 0-9 into single-digit strings without building new text; callers fall back to
	 * concatenation outside that range, which gives the same text, e.g. 12 becomes "12" and -1
	 * becomes "-1".
	 */
	public static final String[] DIGITS = new String[]{"0","1","2","3","4","5","6","7","8","9"};

	private static StatisticsUploader instance;

	private Context context;

	private String androidId;
	private String appVersionCode;
	private String appChannel;
	/**
	 * Fixed channel sent as the first argument of the basic-info uploads and as the ninth field of
	 * 59 records.
	 */
	private String channelId = "200";
	private String appKey;
	private String language;
	private String countryCode;
	
	@Keep
	public static synchronized StatisticsUploader getInstance(Context context) {
		if(null == instance) {
			instance = new StatisticsUploader(context);
		}
		return instance;
	}

	/**
	 * The next getInstance builds a new instance, which reads every device and app field again.
	 */
	public static synchronized void resetInstance() {
		instance = null;
	}

	private StatisticsUploader(Context context) {
		// Keeps the application context rather than the one passed in, since the static instance
		// outlives any single caller.
		this.context = context.getApplicationContext();

		appVersionCode = AppUtil.getVersionCode(context) + "";
		appChannel = AppUtil.getAppChannel(context);
		appKey = AppUtil.getAppKey(context);
		androidId = AppUtil.getAndroidId(context);
		language = Machine.getLanguage(context);
		countryCode = Machine.getSimCountryIso(context, true);
	}

	// Logging of uploaded parameters is disabled.
	private static void log(String msg) {
	}

	@Keep
	public void upload101Statistics(String classification, String action, String itemId, int netResult, boolean isOpen) {
		// Converts the result code to text, e.g. 3 becomes "3", and delegates to the String
		// overload.
		String netResultS = netResult >= 0 && netResult < DIGITS.length ? DIGITS[netResult] : ""+netResult;
		upload101Statistics(classification, action, itemId, netResultS, isOpen);
	}

	@Keep
	public void upload101Statistics(String classification, String action, String itemId, String netResult, boolean isOpen) {
		if (!GameApplication.sdkInitialized) {
			return;
		}

		final String moduleId = "1495";
		String openStr = isOpen ? "1" : "0";
		// Field order is module id, action, classification, open flag, item id, net result and
		// three empty fields, e.g. "1495||act||cls||1||item||3||||||".
		String param = joinParams(moduleId, action, classification, openStr, itemId, netResult, null, null, null);
		log("upload101Statistics "+param);
		// The module id travels both as the first field and as the numeric argument next to record
		// type 101.
		StatisticsManager.getInstance(context).uploadStaticData(101, 1495, param);
	}

	@Keep
	public void upload103Statistics(String classification, String action, int feature) {
		if (!GameApplication.sdkInitialized) {
			return;
		}

		final String moduleId = "1496";
		// 103 records always carry "1" in the fourth field; the feature code goes in the sixth
		// field and the fifth is left empty.
		String param = joinParams(moduleId, action, classification, "1", null, feature >= 0 && feature < DIGITS.length ? DIGITS[feature] : ""+feature, null, null, null);
		log("upload103Statistics "+param);
		StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1496, param, null, new OptionBean(0, true));
	}
	
	@Keep
	public void upload103Statistics(String classification, String action) {
		if (!GameApplication.sdkInitialized) {
			return;
		}
		
		final String moduleId = "1496";
		// Same layout as the feature overload, with both the fifth and sixth fields empty.
		String param = joinParams(moduleId, action, classification, "1", null, null, null, null, null);
		log("upload103Statistics "+param);
		StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1496, param, null, new OptionBean(0, true));
	}
	
	@Keep
	public void upload103Statistics(String classification, String action, String custom) {
		if (!GameApplication.sdkInitialized) {
			return;
		}
		
		final String moduleId = "1496";
		// The custom text fills the fifth field, in the position item id takes in 101 records.
		String param = joinParams(moduleId, action, classification, "1", custom, null, null, null, null);
		log("upload103Statistics "+param);
		StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1496, param, null, new OptionBean(0, true));
	}

	@Keep
	public void upload103Statistics(String classification, String action, int feature, String custom) {
		if (!GameApplication.sdkInitialized) {
			return;
		}

		final String moduleId = "1496";
		// Fills both the fifth (custom) and sixth (feature) fields.
		String param = joinParams(moduleId, action, classification, "1", custom, feature >= 0 && feature < DIGITS.length ? DIGITS[feature] : ""+feature, null, null, null);
		log("upload103Statistics "+param);
		StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1496, param, null, new OptionBean(0, true));
	}
	
	public void upload19Statistics(boolean isNewUser, int abTestId) {
		if (!GameApplication.sdkInitialized) {
			return;
		}

		// Three fields: advertising id, language and app key.
		String param = joinParams(GameApplication.advertisingId, language, appKey);
		log("upload19Statistics "+param+" newUser=" + isNewUser + " abtestId=" + abTestId);
		 // The install flag sent comes from GameApplication.isNewUser(), not from the isNewUser
		 // argument, which reaches only the disabled log.
		 boolean isInstall = GameApplication.isNewUser();
		Log.d("StatisticsManager", "upload19Statistics -> isNew ?" +  isInstall  );
		StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(channelId,
				false, false,  "" + abTestId, isInstall, param);
		// Cleared after the upload call, and only when it was set.
		if(isInstall){
			GameApplication.clearNewUser();
		}
		
	}

	public void upload19StatisticsWithAlarm(boolean isNewUser, int abTestId, boolean isSetAlarm) {
		if (!GameApplication.sdkInitialized) {
			return;
		}

		final String launcher = AppUtils.getDefaultLauncher(context);
		// Unlike upload19Statistics, the third field is the default launcher rather than the app
		// key, and the isNewUser argument is sent as is.
		String param = joinParams(GameApplication.advertisingId, language, launcher);
		StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(channelId, false, false, ""+abTestId, isNewUser, param);
		if( isSetAlarm){
			SharedPreferences mSharePreferences = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
			// Saves a trigger time for the "game_daemon" alarm in the "Solitaire" preferences
			// file.
			CustomAlarmManager.getInstance(context).getAlarm("game_daemon").saveTriggerTime(mSharePreferences, 100);
		}
	}

	@Keep
	public void upload59Statistics(String classification, String action, String custom, String custom2) {
		if (!GameApplication.sdkInitialized) {
			return;
		}
		
		final String moduleId = "59";
		// Eighteen positional fields: module id, android id, current time, fixed "1497",
		// classification, action, custom, country, channel, version code, app channel, two
		// empties, custom2, "0", advertising id and two empties.
		String param = joinParams(
				moduleId
				, androidId
				, TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss")
				, "1497"
				, classification
				, action
				, custom
				, countryCode
				, channelId
				, appVersionCode
				, appChannel
				, ""
				, ""
				, custom2
				, "0"
				, GameApplication.advertisingId
				, ""
				, ""
				);
		log("upload59Statistics " + param);
		// Only the joined text is passed here; the record type is its first field.
		StatisticsManager.getInstance(context).upLoadStaticData(param);
	}

	/**
	 * Each position keeps its separator, so null or empty fields leave an empty slot, e.g. ("a",
	 * null, "c") gives "a||||c"; a null or empty array gives "".
	 */
	public static String joinParams(String... params) {
		if (params == null || params.length <= 0) return "";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i > 0)
				builder.append("||");
			if (!TextUtils.isEmpty(params[i]))
				builder.append(params[i]);
		}
		return builder.toString();
	}


}
