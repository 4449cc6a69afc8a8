// Stand-in for the maker's game SDK: a gift code's reward text, such as "A_50".
package com.fungameplay.gamesdk.common.a;

public class b {
    private final String reward;

    public b(String reward) {
        this.reward = reward;
    }

    public String a() {
        return reward;
    }
}
