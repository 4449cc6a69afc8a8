// Stand-in for the maker's game SDK: hears a gift code's reward or its error code.
package com.fungameplay.gamesdk.pay.a;

public interface b {
    void a(String userId, com.fungameplay.gamesdk.common.a.b result);

    void a(String errorCode, Exception e);
}
