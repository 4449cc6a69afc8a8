// Stand-in for the maker's ad SDK: describes a load failure code.
package com.cs.bd.ad;

public class AdSdkLogUtils {
    public static String getFailStatusDescription(int statusCode) {
        return "ad load failed, status " + statusCode;
    }
}
