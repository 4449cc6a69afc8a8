package com.welvinor.card.util;

public interface ResultCallback {

    /**
     * Delivers one result as separate fields plus a jsonData string.
     */
    void onResult(String variable, String value, int score, int bestScore, int elapsedSeconds, String jsonData);

}
