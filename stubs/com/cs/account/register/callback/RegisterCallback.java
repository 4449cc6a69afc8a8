// Stand-in for the maker's sign-in SDK: hears the end of a registration.
package com.cs.account.register.callback;

public interface RegisterCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
