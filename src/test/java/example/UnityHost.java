/*
 * Plays one session in order: sign in through the screen, read the player, post a score, unlock an
 * achievement, then open and answer both Play Games screens. It goes on to request attestation,
 * request and launch a review, vibrate once and sign out. answerScreen plays each screen, and the
 * looper is idled wherever a reply comes from a task.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;

import com.dralerel.VibrationHelper;
import com.dralerel.gplaysupport.GooglePlayPlugin;
import com.dralerel.gplaysupport.GooglePlayReviewPlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity game's part: calls the plug-ins as the game's C# would, and drives Android as a device
 * would. Every UnitySendMessage shows on standard output under the tag Unity. Asserts nothing; run
 * it with: mvn -B -ntp -q test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private Activity game;

    /** Starts the host activity that the plug-in launched, and answers the screen it opens. */
    private void answerScreen(Intent result) throws Exception {
        Intent launched = shadowOf(game).getNextStartedActivity();
        // The host class comes from the launched Intent's component, so one helper serves the
        // sign-in, leaderboards and achievements hosts.
        Class<? extends Activity> type = Class.forName(launched.getComponent().getClassName()).asSubclass(Activity.class);
        Activity host = Robolectric.buildActivity(type, launched).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("screen: " + screen.intent.getAction());
        // Unlike the tests' helper, this neither restarts the host nor checks anything, and it
        // always answers RESULT_OK; idling afterwards lets any posted work run.
        shadowOf(host).receiveResult(screen.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Sends Robolectric's log lines, the Unity messages included, to standard output.
        ShadowLog.stream = System.out;

        GooglePlayPlugin plugin = GooglePlayPlugin.GetInstance();
        plugin.SetUnityReceiverObject("GooglePlayManager");
        plugin.SetWebClientId("1234-example.apps.googleusercontent.com");

        plugin.SignIn("1");
        answerScreen(new Intent()
                .putExtra(GoogleSignIn.EXTRA_PLAYER_ID, "g0042")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ada")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "example-id-token"));

        System.out.println("IsSignedIn: " + plugin.IsSignedIn());
        System.out.println("GetUserId: " + plugin.GetUserId());
        System.out.println("GetName: " + plugin.GetName());
        System.out.println("GetIdToken: " + plugin.GetIdToken());

        plugin.SubmitLeaderboard("leaderboard_cargo", 1500);
        plugin.UnlockAchievement("achievement_first_delivery");
        plugin.ShowLeaderboards();
        answerScreen(null);
        plugin.ShowAchievements();
        answerScreen(null);

        // The nonce goes in as Base64 text with a non-empty key, so attestation answers with a JWS
        // rather than an error.
        plugin.RequestAttestation("2", Base64.encodeToString("example-nonce".getBytes(), Base64.NO_WRAP), "example-api-key");
        shadowOf(Looper.getMainLooper()).idle();

        GooglePlayReviewPlugin review = GooglePlayReviewPlugin.GetInstance();
        review.SetUnityReceiverObject("GooglePlayManager");
        review.RequestReview("3");
        // 3 is the review id that RequestReview just stored, so this launch goes ahead and answers
        // under callback id 4.
        review.LaunchReviewFlow("4", "3");

        VibrationHelper.Tick();
        // Tick's vibration may start after it returns, so a fixed 100 ms wait comes before the
        // length is read.
        Thread.sleep(100);
        System.out.println("Tick: " + shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        plugin.SignOut("5");
    }
}
