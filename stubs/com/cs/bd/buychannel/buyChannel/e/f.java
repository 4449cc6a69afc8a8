// Stand-in for the maker's buy-channel SDK text helper: a(text) is true for a null or empty text.
package com.cs.bd.buychannel.buyChannel.e;

public class f {
    public static boolean a(String text) {
        return text == null || text.length() == 0;
    }
}
