/*
 * Sets up app-wide state and outside SDKs each time an app process starts, and holds static values
 * the rest of the app reads through getters. attachBaseContext registers a main process and a
 * ":process2" worker with DaemonClient. onCreate then runs GDPR setup, records the install time
 * and pre-inits the buy channel, and calls initAllSdks only when the "can_init_sdk" preference is
 * true (true when absent). initAllSdks starts statistics, the buy channel, the A/B fetches,
 * Firebase and the install reports, plus two background threads. Results from those threads and
 * listeners come back as MessageDispatcher codes 17 (buy channel) and 18 (advertising id) to
 * handleMessage, and stored values live in the "Solitaire" preferences file.
 */
package com.welvinor.card.solitairefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuyChannelUpdateListener;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.daemon.DaemonClient;
import com.cs.bd.daemon.DaemonConfigurations;
import com.cs.bd.dyload.manager.DyManager;
import com.cs.bd.dyload.update.AbsClientParams;
import com.cs.bd.gdpr.api.GdprApi;
import com.cs.bd.gdpr.core.GdprConfig;
import com.cs.statistic.StatisticsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.prirolix.MiniWindowService;
import com.prirolix.config.MiniWindowConfig;
import com.welvinor.card.ad.AdManager;
import com.welvinor.card.outside.AbtestSdk;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.store.InnerStoreConstants;
import com.welvinor.card.util.AppUtil;
import com.welvinor.card.util.MessageDispatcher;

/**
 * Application class for every process of the app. attachBaseContext and onCreate run once in each
 * process, so work meant for the main process only is guarded with AppUtil.isMainProcess.
 * handleMessage serves message codes 17 and 18, the same codes posted through MessageDispatcher in
 * initBuyChannel and fetchAdvertisingIdAsync.
 */
public class GameApplication extends MultiDexApplication implements Handler.Callback {

    // 全局变量, 标记Google AdId获取状态.
    public static volatile boolean sdkInitialized = false;
    /**
     * "UNABLE-TO-RETRIEVE" is the sentinel for no id yet: hasAdvertisingId compares against it
     * ignoring case, and getAdvertisingId returns it on any failure, so this field is never null.
     * It is volatile because the fetch thread writes it and the main thread reads it.
     */
    public static volatile String advertisingId = "UNABLE-TO-RETRIEVE";
    /**
     * Becomes true once the first fetch attempt ends, whether or not an id was found;
     * upload19Statistics uses it to tell a failed fetch from one that has not finished.
     */
    public static volatile boolean advertisingIdFetched = false;
    /**
     * Copied from "new_user" in checkSharedPreferences before that method writes false, so it
     * holds the value from before this launch; it stays false when initAllSdks never runs, and
     * clearNewUser resets it.
     */
    private static volatile boolean newUser;
    private static volatile int abTestId;
    /**
     * Null until checkSharedPreferences runs, then the stored channel or "200"; updateBuyChannel
     * replaces it only with a channel that is not "200" and differs from the current one.
     */
    private static volatile String buyChannel;
    private static String packageName;
    /**
     * Set in onCreate; getAppContext returns null before that, which MainProcessService checks
     * for.
     */
    private static Context appContext;

    /**
     * A negative value means "enter_coins" has not been read yet; getRewardCoinsOnEnter loads it
     * on first use.
     */
    private static int rewardCoinsOnEnter = -1;

    private static final boolean supportsApi14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Bound to the main looper when the class loads, so Runnables posted from any thread run on
     * the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, and buildDaemonParams needs packageName, so it
        // is set here first.
        packageName = getPackageName();
        Log.d("GameApplication", "GameApplication.attachBaseContext: package=" + packageName);

        //初始化保活需要的信息，这里只要设置一次就行了
        DaemonClient daemonSdk = DaemonClient.getInstance();
        // The DaemonClient calls run in this order: prepare, set the configurations, then hand
        // over the base context.
        daemonSdk.prepare();
        daemonSdk.setDaemonConfigurations(buildDaemonParams());
        daemonSdk.onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because AppUtil.isMainProcess and the helpers called below read
        // appContext.
        appContext = this;
        packageName = getPackageName();
        Log.d("GameApplication", "GameApplication.onCreate " + this + " package=" + packageName + " isMainProcess=" + AppUtil.isMainProcess(appContext));

        // GDPR setup, the install time and preInit run in every process, whatever the can_init_sdk
        // flag says.
        initGdpr();
        recordInstallTime();
        SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // The theme store ids stored by an earlier A/B answer, before the fetches and before Unity is up.
        InnerStoreConstants.refreshAllIds(sp, false);
        // Missing preference counts as true, so a fresh install takes the full SDK path.
        boolean hadAsk = sp.getBoolean("can_init_sdk", true);
        BuyChannelApi.preInit(hadAsk, this);
        // The dispatcher gets this object as its callback, and it must exist before initAllSdks,
        // whose thread and listener post codes 18 and 17.
        MessageDispatcher.init(this, this);

        // When the flag is false, only GDPR, the install time, preInit and MessageDispatcher are set
        // up here. initAllSdks is public so it can run later.
        if (sp.getBoolean("can_init_sdk", true)) {
            initAllSdks();
        }

        //初始化悬浮窗sdk,每次启动应用时调用
        MiniWindowConfig.initialize(getApplicationContext());
        // Runs on every start, even when the SDK flag is false.
        MiniWindowService.start(getApplicationContext());

        //初始化ad
        com.game.floatwindowad.FloatWindowAdManager.setDebug(false);
        com.game.floatwindowad.FloatWindowAdManager.setTestMode(false);
    }

    /**
     * Order matters: initStatistics sets sdkInitialized, and initBuyChannel reads "new_user" and
     * "assemble_buy_channel_sdk" before checkSharedPreferences overwrites them, so the buy-channel
     * builder sees the values from before this launch. The two threads started last run alongside
     * the rest of onCreate.
     */
    public void initAllSdks() {
        initStatistics();
        initBuyChannel();
        checkSharedPreferences();
        initFirebase();
        uploadFacebookInstall();
        uploadGooglePlayInstall();

        fetchAdvertisingIdAsync(this);

        initStaticSdkAsync();
    }

    @Override
    public void onTerminate() {
        Log.d("GameApplication", "GameApplication.onTerminate " + this + " isMainProcess=" + AppUtil.isMainProcess(appContext));
        // Releases the dispatcher registered in onCreate.
        MessageDispatcher.destroy(this);
        super.onTerminate();
    }

    private void initGdpr() {
        GdprConfig gdprConfig = new GdprConfig();
        String commerceId = getResources().getString(R.string.cfg_commerce_cid);
        // Integer.valueOf throws NumberFormatException if the resource is not numeric, which would
        // stop startup.
        gdprConfig.setCid(Integer.valueOf(commerceId));
        gdprConfig.setDebug(false);
        gdprConfig.setEnabled(true);
        gdprConfig.setTestServer(false);
        GdprApi.getInstance().init(this, gdprConfig);
    }

    private DaemonConfigurations buildDaemonParams() {
        // Each pair names a process, a service and a receiver for the daemon; the main entry uses
        // the bare package name as its process name.
        DaemonConfigurations.DaemonConfiguration mainProcess = new DaemonConfigurations.DaemonConfiguration(
                packageName,
                MainProcessService.class.getCanonicalName(),
                MainProcessReceiver.class.getCanonicalName());

        DaemonConfigurations.DaemonConfiguration child = new DaemonConfigurations.DaemonConfiguration(
                packageName + ":process2",
                WorkerProcessService.class.getCanonicalName(),
                WorkerProcessReceiver.class.getCanonicalName());

        return new DaemonConfigurations(mainProcess, child);
    }

    private void initStaticSdkAsync() {
        // Runs off the main thread so ad setup does not hold up onCreate; the float-window ads
        // start only after AdManager and the Dy client params are set.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("GameApplication", "initStaticsSDK done.");
                AdManager.initSdk(appContext);
                initDyClientParams();

                //初始化之后，再初始化悬浮窗广告
                SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                // Defaults to "" here, unlike the "200" default elsewhere, so a first launch can
                // pass an empty channel before updateBuyChannel stores one.
                String channel = sp.getString("buy_channel", "");
                com.game.floatwindowad.FloatWindowAdManager.getInstance().init(appContext, channel);
            }
        });
        t.start();
    }

    private void initStatistics() {
        // "200" is the same product id given to the buy-channel builder and Firebase, and also the
        // default channel string.
        StatisticsManager.initBasicInfo(packageName, "200", "com.card4fun.solitaire.free.staticsdkprovider");
        StatisticsManager.getInstance(appContext).enableLog(false);
        // MainProcessService.uploadDaemonStatistics reads this flag to decide whether to post its
        // work again.
        sdkInitialized = true;
    }

    private void initFirebase() {
        // Firebase starts only in the main process; other processes just log their name.
        if (AppUtil.isMainProcess(appContext)) {
            try {
                com.base.firebasesdk.FirebaseSdk.setProductId("200");
                com.base.firebasesdk.FirebaseSdk.setDebug(false);
                com.base.firebasesdk.FirebaseSdk.init(this);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FirebaseSdk", "firebaseSdk 初始化异常:" + e);
            }
        } else {
            Log.i("FirebaseSdk", "其他进程App:" + com.base.firebasesdk.util.ProcessUtil.getProcessName(this));
        }
    }

    private void initBuyChannel() {
        if (AppUtil.isMainProcess(appContext)) {
            SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
            // Read before checkSharedPreferences writes new_user=false, so on a first launch this
            // is still true.
            final boolean newUser = sp.getBoolean("new_user", true);
            final boolean assembleBuyChannelSdk = sp.getBoolean("assemble_buy_channel_sdk", false);
            String lastBuyChannel = sp.getString("buy_channel", "200");
            final int abtestId = sp.getInt("abtest_id", -1);
            // 10012 is the default mini-window A/B id, matching the one MainProcessService reads.
            final int miniAbId = sp.getInt("mini_ab_id", 10012);

            Resources resources = getAppContext().getResources();
            BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(
                    "200", 1494, resources.getString(R.string.cfg_commerce_cid),
                    new BuySdkInitParams.IProtocal19Handler() {

                        @Override
                        public void uploadProtocal19() {
                            // Protocol 19 is uploaded twice, once with each A/B id captured above.
                            StatisticsUploader.getInstance(getAppContext()).upload19Statistics(newUser, abtestId);
                            StatisticsUploader.getInstance(getAppContext()).upload19Statistics(newUser, miniAbId);
                        }
                    },
                    false,
                    resources.getString(R.string.cfg_commerce_ad_request_product_key),
                    resources.getString(R.string.cfg_commerce_ad_request_access_key));

            // Old-user path: with new_user false and assemble_buy_channel_sdk absent or false, the
            // builder is told the user predates the SDK and receives the stored channel ("200" if
            // none). After this launch checkSharedPreferences writes
            // assemble_buy_channel_sdk=true, so the path is taken at most once.
            if (!assembleBuyChannelSdk && !newUser) {
                builder.isOldUserWithoutSdk(true);
                builder.oldBuyChannel(lastBuyChannel);
            }
            BuyChannelApi.init(this, builder.build());
            BuyChannelApi.registerBuyChannelListener(this, new BuyChannelUpdateListener() {
                @Override
                public void onBuyChannelUpdate(String buyChannel) {
                    // "unknown_buychannel" is reported as "200". Code 17 reaches handleMessage and
                    // then updateBuyChannel. A null buyChannel would throw here.
                    MessageDispatcher.getInstance(GameApplication.this).postMessage(17, 0, 0, buyChannel.equals("unknown_buychannel") ? "200" : buyChannel);
                }
            });
        }
    }

    private static void fetchAdvertisingIdAsync(final Context context) {
        // Checked here as well as in getAdvertisingId, so no thread is started when an id is
        // already cached.
        if (hasAdvertisingId()) return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // getAdvertisingId blocks on Play services, which is why it runs on this thread.
                advertisingId = getAdvertisingId(context);
                advertisingIdFetched = true;
                Log.d("GameApplication", "GameApplication.getGoogleAdvertisingIdAsync: " + advertisingId + " context=" + context);
                // Only a real id is sent as code 18; on failure the sentinel stays and
                // advertisingIdFetched is still true, which lets upload19Statistics start a retry.
                if (isValidAdvertisingId(advertisingId)) {
                    MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                    if (dispatcher != null) {
                        dispatcher.sendMessage(18, advertisingId);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Returns the cached id if present, otherwise queries Play services synchronously; it does not
     * store the result, which fetchAdvertisingIdAsync does. Any Throwable, including a missing
     * Play services library, ends in the sentinel.
     */
    public static String getAdvertisingId(Context context) {
        if (hasAdvertisingId()) {
            return advertisingId;
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                String adId = info.getId();
                // A null or empty id counts as a failure.
                if (!TextUtils.isEmpty(adId)) {
                    return adId;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "UNABLE-TO-RETRIEVE";
    }

    public static boolean hasAdvertisingId() {
        return !advertisingId.equalsIgnoreCase("UNABLE-TO-RETRIEVE");
    }

    public static boolean isValidAdvertisingId(String adId) {
        // Unlike hasAdvertisingId, this also rejects null and empty strings.
        return !TextUtils.isEmpty(adId) && !"UNABLE-TO-RETRIEVE".equalsIgnoreCase(adId);
    }

    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToMainThreadDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    public static void upload19Statistics(final Context context, final String src) {
        // A new fetch starts only when an earlier one finished without an id; while one is still
        // running, or if none ever started, no thread is added.
        if (advertisingIdFetched && !hasAdvertisingId()) {
            fetchAdvertisingIdAsync(context);
        }
        final long startTime = SystemClock.elapsedRealtime();
        // Polls on the main thread: it uploads once an id exists or more than 30 s have passed
        // since the call, and otherwise posts itself again in 5 s. Example: with no id, checks run
        // at about 0, 5, ..., 30 s and the upload goes out on the first check past 30 000 ms.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - startTime > 30 * 1000 || hasAdvertisingId()) {
                    Log.d("GameApplication", "GameApplication.upload19Statistics: id=" + advertisingId + " src=" + src + " context=" + context);
                    // Uses the static newUser flag and A/B id -1, not the stored A/B ids.
                    StatisticsUploader.getInstance(context).upload19Statistics(newUser, -1);
                }
                else {
                    mainHandler.postDelayed(this, 5 * 1000);
                }
            }
        });
    }

    private void checkSharedPreferences() {
        SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        newUser = sp.getBoolean("new_user", true);
        // Writes only on a first launch or when the assemble key is missing; apply saves
        // asynchronously, but the in-memory values can be read straight away.
        if (newUser || !sp.contains("assemble_buy_channel_sdk")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("new_user", false);
            editor.putBoolean("assemble_buy_channel_sdk", true);
            editor.apply();
        }

        abTestId = sp.getInt("abtest_id", -1);
        buyChannel = sp.getString("buy_channel", "200");

        // Each fetch uses the stored channel; updateBuyChannel repeats the same sequence with the
        // new one.
        AbtestSdk.fetchVideoIdConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchVideoChoices(getAppContext(), buyChannel);
        AbtestSdk.fetchBotBannerConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchThemeStoreConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchWinnableBackgrounds(getAppContext(), buyChannel);
        AbtestSdk.fetchMiniWindowConfig(getAppContext(), buyChannel);

        //试验三无论什么情况，都通过正常渠道拉取配置
        if (AbtestSdk.isMiniWindowEnabled(getApplicationContext())) {
            MiniWindowConfig.fetchRemoteConfig(getApplicationContext());
        }

        AbtestSdk.fetchGiftBoxConfig(getAppContext(), buyChannel);

        Log.d("GameApplication", "checkSharedPreferences: newUser=" + newUser + " abTestId=" + abTestId + " buyChannel=" + buyChannel);
    }

    public static void killProcessAfterDelay(final Context context, final long delayInMillis) {
        // Kills this process after the delay; an interrupt only cuts the wait short.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(delayInMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("GameApplication", "GameApplication.killOnActivityDestroy: run");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes are ignored, yet true is still returned, so the message counts as handled.
        switch (msg.what) {
            case 17:
                updateBuyChannel((String) msg.obj);
                break;
            case 18:
                AdManager.setGoogleAdId(this, (String) msg.obj);
                break;
        }
        return true;
    }

    public static boolean isNewUser() {
        return newUser;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBuyChannel() {
        return buyChannel;
    }

    private void updateBuyChannel(String buyChannel) {
        // Read before the empty check, so the buy-channel API is queried even when nothing is
        // updated.
        Integer buyId = BuyChannelApi.getBuyChannelBean(appContext).getBuyChannelId();
        Log.d("GameApplication", "GameApplication.updateBuyChannel: " + GameApplication.buyChannel + " -> " + buyChannel);
        // An empty channel leaves every setting as it was.
        if (TextUtils.isEmpty(buyChannel)) {
            return;
        }

        //先更新渠道,再开启试验sdk
        AbtestSdk.fetchVideoIdConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchVideoChoices(getAppContext(), buyChannel);
        AbtestSdk.fetchBotBannerConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchThemeStoreConfig(getAppContext(), buyChannel);
        AbtestSdk.fetchWinnableBackgrounds(getAppContext(), buyChannel);
        AbtestSdk.fetchMiniWindowConfig(getAppContext(), buyChannel);

        if (AbtestSdk.isMiniWindowEnabled(getApplicationContext())) {
            MiniWindowConfig.fetchRemoteConfig(getApplicationContext());
        }

        AbtestSdk.fetchGiftBoxConfig(getAppContext(), buyChannel);

        com.game.floatwindowad.FloatWindowAdManager.updateBuyChannel(buyChannel);

        AdManager.updateClientParams(appContext, buyChannel, buyId);
        // Reuses the Dy client params already set by initDyClientParams on the background thread;
        // if none exist yet, it builds the same anonymous params here.
        AbsClientParams clientParams = DyManager.getInstance(appContext).getClientParams();
        if (clientParams == null) {
            clientParams = new AbsClientParams() {
                @Override
                public String getCid() {
                    return appContext.getString(R.string.cfg_commerce_cid);
                }
                @Override
                public String getEntranceId() {
                    return appContext.getString(R.string.cfg_commerce_entrance_id);
                }
                @Override
                public long getInstalledTime() {
                    return getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getLong("long_abtest_upgrade_time", 0);
                }
                @Override
                public boolean getIsUpgrade() {
                    return isNewUser();
                }
            };
        }
        clientParams.setBuyChannel(buyChannel);
        clientParams.setUserFrom(buyChannel, buyId.toString());
        DyManager.getInstance(appContext).setClientParams(clientParams);
        // For "200" or an unchanged channel, the configs and client params above are still
        // refreshed, but the stored channel is not overwritten.
        if (buyChannel.equals("200") || buyChannel.equals(GameApplication.buyChannel)) {
            return;
        }

        GameApplication.buyChannel = buyChannel;

        SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("buy_channel", GameApplication.buyChannel);
        editor.apply();
    }

    private void recordInstallTime() {
        SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // 0 means no install time was recorded, so it is written only once per install.
        long installedTime = sp.getLong("long_abtest_upgrade_time", 0);
        if(installedTime != 0) {
            return;
        }

        long upgradeTime = -1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // firstInstallTime is milliseconds since the epoch; commit saves synchronously so later
        // readers in this process see it.
        upgradeTime = packageInfo.firstInstallTime;
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("long_abtest_upgrade_time", upgradeTime);
        editor.commit();
    }

    // 记录Fb安装
    private void uploadFacebookInstall() {
        boolean isExist = AppUtil.isFacebookInstalled(getApplicationContext());
        Log.i("GameApplication", String.format("facebook exists %s", isExist));
        // Reported as 1 when the Facebook app is found, else 0.
        int isExistInt = isExist ? 1 : 0;
        StatisticsUploader.getInstance(appContext).upload101Statistics("solitaire_facebook_install", "", "", isExistInt, true);
    }

    // 记录GooglePlay 安装上报
    private void uploadGooglePlayInstall() {
        // The value is 1 only when Play services report SUCCESS and the Play Store is installed;
        // otherwise it is 0.
        boolean isExistGoogle = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        int googlePlayExist = 0;
        if (isExistGoogle) {
            googlePlayExist = AppUtil.isGooglePlayInstalled(this) ? 1 : 0;
        }
        StatisticsUploader.getInstance(appContext).upload101Statistics("googleplay_install", "", "", googlePlayExist, true);
    }

    private void initDyClientParams() {
        // Called on the init thread, so the static buyChannel it uses was already set by
        // checkSharedPreferences on the main thread.
        final Integer buyChannelId = BuyChannelApi.getBuyChannelBean(appContext).getBuyChannelId();
        AbsClientParams clientParams = new AbsClientParams() {
            @Override
            public String getCid() {
                return appContext.getString(R.string.cfg_commerce_cid);
            }

            @Override
            public String getEntranceId() {
                return appContext.getString(R.string.cfg_commerce_entrance_id);
            }

            @Override
            public long getInstalledTime() {
                return getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getLong("long_abtest_upgrade_time", 0);
            }

            @Override
            public boolean getIsUpgrade() {
                return isNewUser();
            }
        };

        // Unlike updateBuyChannel, this sets only the user source, not setBuyChannel.
        clientParams.setUserFrom(buyChannel, buyChannelId.toString());
        DyManager.getInstance(appContext).setClientParams(clientParams);
    }


    public static void clearNewUser() {
        newUser = false;
    }

    @Keep
    public static int getRewardCoinsOnEnter() {
        // Loaded lazily; a negative cache means not read yet, and a missing key gives 0.
        if (rewardCoinsOnEnter < 0) {
            SharedPreferences sp = appContext.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
            rewardCoinsOnEnter = sp.getInt("enter_coins", 0);
        }
        return rewardCoinsOnEnter;
    }

    @Keep
    public static void addRewardCoinsOnEnter(int value) {
        SharedPreferences sp = appContext.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // Goes through getRewardCoinsOnEnter so the stored total is loaded before adding; apply
        // saves asynchronously.
        rewardCoinsOnEnter = getRewardCoinsOnEnter() + value;
        sp.edit().putInt("enter_coins", rewardCoinsOnEnter).apply();
    }
}
