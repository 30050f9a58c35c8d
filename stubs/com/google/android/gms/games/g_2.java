// Stand-in for Play Games (outside code, not served): the signed-in player.
package com.google.android.gms.games;

public class g_2 {

    private final String playerId;
    private final String displayName;

    g_2(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String b() {
        return playerId;
    }

    public String c() {
        return displayName;
    }
}
