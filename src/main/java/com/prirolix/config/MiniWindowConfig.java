/*
 * Holds the mini-window settings in static fields, filled from JSON. initialize() reads a saved
 * config.json under the app's files directory. fetchRemoteConfig() receives a new JSON string,
 * clears the mini_window folder, downloads the notification image and saves the string.
 * applyConfig() turns the JSON into an image path, two integer arrays and an expiry date. While a
 * received config is being written, isEnabled() is false, so the getters return defaults or null.
 * initialize() must run first, because it sets the base path that every path is built on.
 */
package com.prirolix.config;

import android.content.Context;

import com.base.services.conf.ResultCallback;
import com.welvinor.card.remote_configs.RemoteConfigManager;
import com.welvinor.card.util.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniWindowConfig
{
    /**
     * Set only while a received remote config is being handled. isEnabled() reads it, and
     * fetchRemoteConfig() checks it.
     */
    private static volatile boolean      loading;
    private static           String      basePath;
    /**
     * Fallback coin amounts, indexed by the number of correct math answers (0 to 2). A remote
     * array replaces them only when it has the same length.
     */
    private static           int[]       defaultMathLevels      = {500, 750, 1000};
    /**
     * Fallback for getDrawCardCounts(). A remote draw_card array replaces it only if it has
     * exactly two entries.
     */
    private static           int[]       defaultDrawCardCounts  = {500, 1000};
    /**
     * Stays null until a config with a three-element math array is applied.
     */
    private static volatile  int[]       mathLevels;
    private static volatile  int[]       drawCardCounts;
    /**
     * Local path where the notification image should be, built from the last segment of the
     * notification URL's path.
     */
    private static volatile  String      notificationPath;
    /**
     * Stays null until a config with a three-part date is applied.
     */
    private static volatile  Calendar    expiryDate;
    
    public static void initialize(Context context)
    {
        // Every later path is placed under <files dir>/mini_window/, so fetchRemoteConfig()
        // depends on this having run.
        basePath = context.getFilesDir().getPath();
        
        // first load from local file, remote configuration may modify
        // this file later
        String content = FileUtils.readFile(resolvePath("config.json"));
        // When nothing is read, every field keeps its default or null.
        if(content != null)
        {
            try
            {
                // A malformed URL or a non-array value stops parsing at that key and is only
                // logged. Fields set before that key keep their new values.
                applyConfig(new JSONObject(content));
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public static void fetchRemoteConfig(Context context)
    {
        // This only skips while an earlier onSuccess is still running, because loading is set
        // inside the callback rather than before the fetch.
        if(loading)
            return;
        
        // Only the mini_window entry of the returned map is used. A missing entry, or an onFailure
        // call, changes nothing.
        RemoteConfigManager.fetchConfiguration(context, "mini_window", new ResultCallback<Map<String, String>>()
        {
            @Override
            public void onSuccess(Map<String, String> config)
            {
                if(config.get("mini_window") != null)
                {
                    String config_str = config.get("mini_window");
                    // From here isEnabled() is false, so the getters give defaults until the new
                    // files are in place.
                    loading = true;
                    
                    // delete ../../mini_window/ every time, its files first, or the folder stays
                    File file = new File(resolvePath(""));
                    File[] oldFiles = file.listFiles();
                    // listFiles() returns null when the folder does not exist yet, and the loop
                    // condition covers that case.
                    for(int i = 0; oldFiles != null && i < oldFiles.length; ++i)
                        oldFiles[i].delete();
                    file.delete();
                    
                    // download resources first
                    try
                    {
                        final JSONObject json = new JSONObject(config_str);
                        // A missing notification key gives an empty string, which new URL()
                        // rejects. The config is then written but not applied.
                        String url_str = getNotificationUrl(json);
                        
                        URL url = new URL(url_str);
                        // Only the file name at the end of the URL path is kept. For example, a
                        // path ending in /img/banner.png is stored as mini_window/banner.png.
                        file = new File(url.getPath());
                        String filename = file.getName();
                        
                        file = new File(resolvePath(filename));
                        // The folder was just emptied, so the file is downloaded again. If the
                        // download fails, the config is not applied here, but it is still saved
                        // below and applied at the next initialize().
                        if(!file.isFile() && RemoteConfigManager.downloadFile(url_str, resolvePath(filename)))
                        {
                            // resource downloaded successfully, apply the new config
                            json.put("dependencies_ready", true);
                            // Applies the config in memory at once, so the getters see it as soon
                            // as loading is cleared.
                            applyConfig(json);
                        }
                    }
                    catch(Exception e)
                    {
                        loading = false;
                        e.printStackTrace();
                    }
                    
                    FileUtils.deleteFile(resolvePath("config.json"));
    
                    FileUtils.writeFile(resolvePath("config.json"), config_str);
                    
                    // Every path through onSuccess reaches this line, so the getters return to the
                    // applied values.
                    loading = false;
                }
            }
            @Override
            public void onFailure(Exception e)
            {
            }
        });
    }
    
    /**
     * An empty filename gives the folder itself with a trailing slash, which fetchRemoteConfig()
     * uses when deleting the folder.
     */
    private static String resolvePath(String filename)
    {
        return basePath + "/mini_window/" + filename;
    }
    
    /**
     * Fields are set one by one as their keys are read. An absent key, or an array of the wrong
     * length, leaves the previous value in place. A config without a notification URL throws
     * before any field changes.
     */
    private static void applyConfig(JSONObject json) throws MalformedURLException, JSONException
    {
        File file = new File(new URL(getNotificationUrl(json)).getPath());
        notificationPath = resolvePath(file.getName());
        
        JSONArray math = null;
        if(json.has("math"))
        {
            math = json.getJSONArray("math");
            // For example, [400, 800, 1200] replaces mathLevels, while a two-element array is
            // ignored.
            if(math.length() == defaultMathLevels.length)
            {
                mathLevels = new int[defaultMathLevels.length];
                // optInt gives 0 for an entry that is not a number, instead of throwing.
                for(int i = 0; i < math.length(); ++i)
                    mathLevels[i] = math.optInt(i);
            }
        }
        
        if(json.has("draw_card"))
        {
            JSONArray draw_card = json.getJSONArray("draw_card");
            if(draw_card.length() == defaultDrawCardCounts.length)
            {
                drawCardCounts = new int[defaultDrawCardCounts.length];
                for(int i = 0; i < draw_card.length(); ++i)
                    drawCardCounts[i] = draw_card.optInt(i);
            }
        }
    
        if(json.has("date"))
        {
            // Expects three hyphen-separated numbers with the year first. Any other shape is
            // skipped, and expiryDate keeps its earlier value.
            String[] date = json.getString("date").split("-");
            if(date.length == 3)
            {
                expiryDate = GregorianCalendar.getInstance();
                expiryDate.set(Calendar.YEAR, Integer.valueOf(date[0]));
                // Calendar.MONTH counts from 0, so the middle field is lowered by one. The time of
                // day stays at the current time.
                expiryDate.set(Calendar.MONTH, Integer.valueOf(date[1]) - 1);
                expiryDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
            }
        }
    }
    
    /**
     * Returns an empty string for a null object or a missing key, so callers get a URL string that
     * is never null.
     */
    private static String getNotificationUrl(JSONObject json)
    {
        if(json == null)
            return "";
        
        try
        {
            return json.getString("notification");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Never returns null: the defaults are used while loading or before a valid math array is
     * applied.
     */
    public static int[] getMathLevels()
    {
        if(isEnabled() && mathLevels != null)
            return mathLevels;
        return defaultMathLevels;
    }
    
    public static int[] getDrawCardCounts()
    {
        if(isEnabled() && drawCardCounts != null)
            return drawCardCounts;
        return defaultDrawCardCounts;
    }
    
    /**
     * Null while loading and before any config is applied. MiniWindowNotification uses null to
     * choose its built-in layout.
     */
    public static String getNotificationPath()
    {
        if(!isEnabled())
            return null;
        return notificationPath;
    }
    
    public static Calendar getExpiryDate()
    {
        if(!isEnabled())
            return null;
        return expiryDate;
    }
    
    /**
     * True except while fetchRemoteConfig() is handling a received config.
     */
    public static boolean isEnabled()
    {
        return !loading;
    }
}
