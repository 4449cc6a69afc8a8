// Stand-in for the maker's game SDK: an exchanged code and its reward.
package com.fungameplay.gamesdk.common.model;

public class OrderInfo {
    private final String code;
    private final String reward;

    public OrderInfo(String code, String reward) {
        this.code = code;
        this.reward = reward;
    }

    @Override
    public String toString() {
        return "OrderInfo{code=" + code + ", reward=" + reward + "}";
    }
}
