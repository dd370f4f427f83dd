/*
 * Hosts the Play Games all-leaderboards screen as a short-lived activity. On creation it takes the
 * leaderboards client from the GooglePlayPlugin singleton, gets the screen's intent and starts it
 * for a result, then finishes when that screen returns with the matching request code. With no
 * client, or when getting the intent fails, it finishes at once.
 */
package com.dralerel.gplaysupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class LeaderboardActivity extends Activity{

    /**
     * Request code that marks the leaderboards screen's return in onActivityResult.
     */
    private static final int RC_SHOW_LEADERBOARDS = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LeaderboardsClient client = GooglePlayPlugin.GetInstance().GetLeaderboardsClient();
        // The plugin builds this client only from a cached account, so null here means nobody is
        // signed in and there is nothing to show.
        if (client != null)
        {
            Log.d("Coldfire-GPSM", "Retrieving AllLeaderboards Intent...");

            Task<Intent> task = client.getAllLeaderboardsIntent();
            // A task that has already finished is used right away; otherwise the listener below
            // waits for it.
            if(task.isSuccessful())
            {
                Log.d("Coldfire-GPSM", "Retrieved Leaderboard Intent.");
                safedk_LeaderboardActivity_startActivityForResult(this, task.getResult(), RC_SHOW_LEADERBOARDS);
            }
            else
            {
                task.addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        try {
                            // getResult throws when the task failed, so the catch turns a failed
                            // lookup into a log line and closes this host.
                            Intent intent = task.getResult();
                            Log.d("Coldfire-GPSM", "Retrieved Leaderboard Intent.");
                            safedk_LeaderboardActivity_startActivityForResult(LeaderboardActivity.this, intent, RC_SHOW_LEADERBOARDS);
                        } catch (Exception e) {
                            Log.d("Coldfire-GPSM", "Retrieving AllLeaderboards Intent failed.");
                            finish();
                        }
                    }
                });
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the leaderboards screen closes this host; other request codes leave
        // it open.
        if(requestCode == RC_SHOW_LEADERBOARDS)
        {
            finish();
        }
    }

    // Logs the call and skips it when there is no intent to start
    public static void safedk_LeaderboardActivity_startActivityForResult(LeaderboardActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/dralerel/gplaysupport/LeaderboardActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
