// Stand-in for MoPub's JSON helper: a map as JSON object text.
package com.mopub.common.util;

import org.json.JSONObject;

import java.util.Map;

public class Json {
    public static String mapToJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
