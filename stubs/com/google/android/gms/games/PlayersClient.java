// Stand-in for Play Games (outside code, not served): the players client of a signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The current player: the account's "player_id" and name; without a player id the task
     * fails with SIGN_IN_REQUIRED.
     */
    public Task<Player> getCurrentPlayer() {
        String playerId = account.extra("player_id");
        if (playerId == null) {
            return Task.ofError(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        return Task.ofResult(new Player(playerId, account.getDisplayName()));
    }
}
