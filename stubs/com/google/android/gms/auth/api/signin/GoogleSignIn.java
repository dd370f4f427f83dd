// Stand-in for Google's sign-in service, which runs in the Google Play services app. It remembers
// the last signed-in player in memory. The sign-in screen (GoogleSignInClient.ACTION_SIGN_IN) is
// played by whoever answers that Intent: its result Intent carries the player in the extras below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";

    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_PLAYER_ID);
        if (id == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "No player in the sign-in result")));

        sLastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
        return Tasks.forResult(sLastAccount);
    }
}
