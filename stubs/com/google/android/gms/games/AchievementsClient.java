// Stand-in for the Play Games achievements client: an unlock is logged under the tag "Games", and
// the achievements screen is an Intent with an action of the stand-in's own;
// it fails once the client's player is no longer the signed-in one.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";

    private final GoogleSignInAccount mAccount;

    AchievementsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public void unlock(String achievementId) {
        Log.i("Games", "unlock " + achievementId + " player " + mAccount.getId());
    }

    public Task<Intent> getAchievementsIntent() {
        if (GoogleSignIn.getLastSignedInAccount(null) != mAccount)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
