// Stand-in for the maker's sign-in SDK: hears an access token or a failure.
package com.cs.account;

public interface AccessTokenCallback {
    void onSuccess(String accessToken);

    void onFailure(int code, String message);
}
