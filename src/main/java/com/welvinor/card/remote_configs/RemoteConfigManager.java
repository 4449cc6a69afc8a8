/*
 * Fetches remote configuration values through ConfigurationApi and downloads files over HTTP. Both
 * config methods send the same request data, channel "200" plus the build's VERSION_CODE. They
 * differ only in where the result goes: getConfiguration forwards a matching value into Unity as a
 * message, while fetchConfiguration hands the caller's callback straight to the API. Checked
 * exceptions from the API call are printed and swallowed, so the caller gets no sign that a
 * request failed. downloadFile does not use the config calls and reports success as a boolean.
 */
package com.welvinor.card.remote_configs;

import android.content.Context;
import android.support.annotation.Keep;

import com.base.services.conf.ResultCallback;
import com.base.microservicesbase.exception.InvalidArgumentException;
import com.base.microservicesbase.exception.MissingArgumentException;
import com.base.microservicesbase.exception.NoNetworkException;
import com.base.microservicesbase.exception.ProcessException;
import com.base.services.conf.ConfigurationApi;
import com.welvinor.card.solitairefree.BuildConfig;
import com.welvinor.card.util.FileUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {
    
    /**
     * Name of the Unity GameObject that receives config results; it is paired with
     * unitySuccessMethod in UnitySendMessage.
     */
    private static String unityObjectName = "RemoteConfigHelper";
    private static String unitySuccessMethod = "OnConfigRetrieveSuccess";
    
    @Keep
    public static void getConfiguration(final Context context, final String configKey ) {
        
            try {
                final Map<String,Object> data = new HashMap<>();
                data.put("channel", "200");
                data.put("version_number", BuildConfig.VERSION_CODE);
                
                ConfigurationApi.getConfiguation(context, configKey, data, new ResultCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        // Only a response that contains the requested key produces a message; a
                        // null map, a missing key or onFailure sends nothing to Unity.
                        if (stringStringMap != null && stringStringMap.containsKey(configKey)) {
                            UnityPlayer.UnitySendMessage(unityObjectName, unitySuccessMethod, String.format("%s,%s", configKey, stringStringMap.get(configKey)));
                        }
                    }
                    
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }catch (MissingArgumentException e) {
                e.printStackTrace();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            } catch (ProcessException e) {
                e.printStackTrace();
            } catch (NoNetworkException e) {
                e.printStackTrace();
            }
        
    }
    
    /**
     * Sends the same request as getConfiguration, but the caller's callback receives the whole
     * result map and any failure.
     */
    public static void fetchConfiguration(final Context context, String key, ResultCallback<Map<String, String>> callback)
    {
        try {
            final Map<String,Object> data = new HashMap<>();
            data.put("channel", "200");
            data.put("version_number", BuildConfig.VERSION_CODE);
            ConfigurationApi.getConfiguation(context, key, data, callback);
        }catch (MissingArgumentException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        } catch (ProcessException e) {
            e.printStackTrace();
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Streams the response body into filePath in 512-byte chunks. It returns true only when the
     * byte count matches the Content-Length header; any exception, such as a failed connection or
     * file creation, returns false.
     */
    public static boolean downloadFile(final String urlPath, final String filePath ) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            
            // totalLength counts down as bytes arrive: with a header of 1024 and reads of 512 and
            // 512 it ends at 0 and the file is kept, while 1000 bytes leave 24.
            int totalLength = urlConnection.getHeaderFieldInt("content-Length", 0);
            
            BufferedInputStream bin = new BufferedInputStream(urlConnection.getInputStream());
            
            File outputFile = new File(filePath);
            
            // Creates the file through FileUtils only when no regular file exists; an existing
            // file is overwritten from the start by FileOutputStream.
            if (!outputFile.isFile() ) {
                FileUtils.createFile(filePath);
            }

            FileOutputStream fout = new FileOutputStream(outputFile);
            
            byte[] buf = new byte[512];
            
            while(true)
            {
                int bufCount = bin.read(buf);
                
                // read returns -1 at end of stream, which ends the loop.
                if (bufCount <= 0){
                    break;
                }
                
                totalLength -= bufCount;
                fout.write(buf,0,bufCount);
                
            }
            
            fout.close();
            bin.close();
            urlConnection.disconnect();
            
            // incomplete download: drop the partial file
            if (totalLength != 0) {
                outputFile.delete();
                return false;
            }
            
        }
        catch(Exception e){
            return false;
        }
        
        return true;
    }
    
}
