// Stand-in for the maker's dynamic-loading SDK: keeps the client parameters it is given.
package com.cs.bd.dyload.manager;

import android.content.Context;

import com.cs.bd.dyload.update.AbsClientParams;

public class DyManager {
    private static DyManager instance;
    private volatile AbsClientParams clientParams;

    public static synchronized DyManager getInstance(Context context) {
        if (instance == null) {
            instance = new DyManager();
        }
        return instance;
    }

    public AbsClientParams getClientParams() {
        return clientParams;
    }

    public void setClientParams(AbsClientParams clientParams) {
        this.clientParams = clientParams;
    }
}
