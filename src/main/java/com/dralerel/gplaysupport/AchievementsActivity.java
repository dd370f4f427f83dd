/*
 * Hosts the Play Games achievements screen as a short-lived activity. On creation it takes the
 * achievements client from the GooglePlayPlugin singleton, gets the screen's intent and starts it
 * for a result, then finishes when that screen returns with the matching request code. With no
 * client, or when getting the intent fails, it finishes at once.
 */
package com.dralerel.gplaysupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class AchievementsActivity extends Activity {

    /**
     * Request code that marks the achievements screen's return in onActivityResult.
     */
    private static final int RC_SHOW_ACHIEVEMENTS = 9003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AchievementsClient client = GooglePlayPlugin.GetInstance().GetAchievementsClient();
        // The plugin builds this client only from a cached account, so null here means nobody is
        // signed in and there is nothing to show.
        if (client != null)
        {
            Log.d("Coldfire-GPSM", "Retrieving Achievements Intent...");

            Task<Intent> task = client.getAchievementsIntent();
            // A task that has already finished is used right away; otherwise the listener below
            // waits for it.
            if (task.isSuccessful())
            {
                Log.d("Coldfire-GPSM", "Retrieved Achievements Intent.");
                safedk_AchievementsActivity_startActivityForResult(this, task.getResult(), RC_SHOW_ACHIEVEMENTS);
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
                            Log.d("Coldfire-GPSM", "Retrieved Achievements Intent.");
                            safedk_AchievementsActivity_startActivityForResult(AchievementsActivity.this, intent, RC_SHOW_ACHIEVEMENTS);
                        } catch (Exception e) {
                            Log.d("Coldfire-GPSM", "Retrieving Achievements Intent failed.");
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

        // Only the return from the achievements screen closes this host; other request codes leave
        // it open.
        if (requestCode == RC_SHOW_ACHIEVEMENTS)
        {
            finish();
        }
    }

    // Logs the call and skips it when there is no intent to start
    public static void safedk_AchievementsActivity_startActivityForResult(AchievementsActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/dralerel/gplaysupport/AchievementsActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
