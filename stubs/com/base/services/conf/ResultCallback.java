// Stand-in for the maker's remote-config SDK: the answer to a configuration request.
package com.base.services.conf;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
