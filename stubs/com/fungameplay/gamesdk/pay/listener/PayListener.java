// Stand-in for the maker's game SDK: hears a code exchange's order or its error.
package com.fungameplay.gamesdk.pay.listener;

import com.fungameplay.gamesdk.common.model.OrderInfo;

public interface PayListener {
    void onSuccess(String message, OrderInfo orderInfo);

    void onFailure(String message, Exception e);
}
