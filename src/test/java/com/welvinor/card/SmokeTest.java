package com.welvinor.card;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends GameTestBase {
    @Test
    public void starts() throws Exception {
        startGame();
        activity.launchFinish();
        idle(4000);
        assertEquals(1, unity("Game", "LaunchFinish").size());
    }
}
