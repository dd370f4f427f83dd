package com.dralerel.gplaysupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Host activity that only shows the sign-in screen and hands its result, with the callback id it
 * was started with, to HandleSignInIntent. Without a sign-in client there is no screen, so it hands
 * on null at once and finishes.
 */
public class SignInActivity extends Activity {

    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = GooglePlayPlugin.GetInstance().GetSignInIntent();
        if (intent != null)
        {
            Log.d("Coldfire-GPSM", "Starting SignIn Intent...");
            startActivityForResult(intent, RC_SIGN_IN);
        }
        else
        {
            handOn(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result for the sign-in request code is handed on and closes this host.
        if (requestCode == RC_SIGN_IN)
        {
            handOn(data);
        }
    }

    // Hands the screen's result (null when there is none) and the callback id on, and closes this host.
    private void handOn(Intent data)
    {
        GooglePlayPlugin.GetInstance().HandleSignInIntent(data, getIntent().getStringExtra("callbackId"));
        finish();
    }
}
