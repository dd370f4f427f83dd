/*
 * Drives GooglePlayPlugin the way the game and a device would. Each test calls the plug-in, starts
 * the host activity it launched, and answers the screen that host opens. It then reads what the
 * game was sent from log lines tagged Unity, and what reached Play Games from lines tagged Games.
 * Sign-in state sits in two places: the plug-in singleton, which newPlugin resets through
 * reflection, and GoogleSignIn's static last account, which signedOutElsewhere clears. setUp
 * resets both before each test.
 */
package com.dralerel.gplaysupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {

    private Activity game;
    private GooglePlayPlugin plugin;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Forgets any player an earlier test left remembered in GoogleSignIn, which resetting the
        // plug-in does not touch.
        signedOutElsewhere();
        plugin = newPlugin();
        // The tests expect a plug-in without a web client id to have no sign-in client, so one is
        // set here for sign-in to open its screen.
        plugin.SetWebClientId("web-client");
    }

    private static GooglePlayPlugin newPlugin() throws Exception {
        // Clearing the static mInstance makes GetInstance build a new plug-in with no player,
        // clients or web client id; the receiver is named again so replies read Game.method(...).
        Field instance = GooglePlayPlugin.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GooglePlayPlugin plugin = GooglePlayPlugin.GetInstance();
        plugin.SetUnityReceiverObject("Game");
        return plugin;
    }

    /** What the game received, as "method(payload)", in order. */
    private static List<String> unity() {
        // The receiver prefix is cut off, and the whole log is then cleared, Games lines too, so
        // the next call returns only later messages.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg.substring("Game.".length()));
        ShadowLog.clear();
        return messages;
    }

    /**
     * Unlike unity(), this leaves the log as it is, so tests clear it before the calls they check.
     */
    private static List<String> games() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
            lines.add(item.msg);
        return lines;
    }

    /** Starts the host activity that the game's activity launched last. */
    private <T extends Activity> ActivityController<T> startLaunched(Class<T> type) {
        // Runs the host through onCreate with the very Intent the game started, so it sees extras
        // such as callbackId.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Answers the screen that the host opened once; as on a device, the host restarts before its result. */
    private <T extends Activity> T answerScreen(ActivityController<T> host, String action, int resultCode, Intent result) {
        // Emptying the host's queue after taking its screen lets the last check prove that neither
        // the restart nor the result opens a second screen.
        ShadowActivity.IntentForResult screen = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        shadowOf(host.get()).clearNextStartedActivities();
        // The host is stopped and restarted before its result arrives, as happens on a device
        // while the screen covers it.
        host.pause().stop().restart();
        shadowOf(host.get()).receiveResult(screen.intent, resultCode, result);
        assertNull(shadowOf(host.get()).getNextStartedActivityForResult());
        return host.get();
    }

    /** SignIn, with the sign-in screen answering with result, or cancelled when it is null. */
    private SignInActivity signIn(String callbackId, Intent result) {
        plugin.SignIn(callbackId);
        return answerSignIn(result);
    }

    private SignInActivity answerSignIn(Intent result) {
        // A null result is sent as RESULT_CANCELED; getSignedInAccountFromIntent fails on it, as
        // it does on any Intent without a player id.
        return answerScreen(startLaunched(SignInActivity.class), GoogleSignInClient.ACTION_SIGN_IN, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /**
     * These three extras are what GoogleSignIn reads back into the account: id p1, name Ada, token
     * token-1.
     */
    private static Intent player() {
        return new Intent()
            .putExtra(GoogleSignIn.EXTRA_PLAYER_ID, "p1")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ada")
            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-1");
    }

    /** The player signs out outside the game, e.g. in the Play Games settings. */
    private void signedOutElsewhere() {
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private void signedIn() {
        // Signs in as p1 under callback id 0 and drops its messages, so a test sees only what
        // follows.
        signIn("0", player());
        ShadowLog.clear();
    }

    @Test
    public void signInHandsTheScreensPlayerBack() {
        SignInActivity host = signIn("7", player());

        // A sign-in answers twice, in this order: the status change, then the echoed callback id.
        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(7)"), unity());
        assertTrue(host.isFinishing());
        assertTrue(plugin.IsSignedIn());
        assertFalse(plugin.IsSigningIn());
    }

    @Test
    public void cancelledSignInAnswersAndStaysSignedOut() {
        SignInActivity host = signIn("7", null);

        // A cancelled screen still reports a status change and echoes the id, while the plug-in
        // stays signed out and is no longer signing in.
        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(7)"), unity());
        assertTrue(host.isFinishing());
        assertFalse(plugin.IsSignedIn());
        assertFalse(plugin.IsSigningIn());
    }

    @Test
    public void signInWhileSigningInOrSignedInOnlyEchoes() {
        plugin.SignIn("1");
        // Takes the first call's host launch off the queue, so the null check below concerns the
        // second call alone.
        shadowOf(game).getNextStartedActivity();
        plugin.SignIn("2");
        // While a sign-in runs, another SignIn starts no host and sends no status change, only its
        // callback id.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("onCallbackId(2)"), unity());

        // Finishing the first sign-in directly, with no host, sets up the same check for the
        // signed-in state.
        plugin.HandleSignInIntent(player(), "1");
        unity();
        plugin.SignIn("3");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("onCallbackId(3)"), unity());
    }

    @Test
    public void signInWithoutClientHandsBackAtOnce() throws Exception {
        // Without a web client id, SignInActivity gets a null Intent, opens no screen and hands
        // null on at once.
        plugin = newPlugin();
        plugin.SignIn("9");
        SignInActivity host = startLaunched(SignInActivity.class).get();

        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(9)"), unity());
        assertFalse(plugin.IsSigningIn());
    }

    @Test
    public void playerStateFollowsSignInAndOut() {
        assertFalse(plugin.IsSignedIn());
        // The test expects id, name and token to be null before sign-in and again after SignOut.
        assertNull(plugin.GetUserId());

        signedIn();
        assertTrue(plugin.IsSignedIn());
        assertEquals("p1", plugin.GetUserId());
        assertEquals("Ada", plugin.GetName());
        assertEquals("token-1", plugin.GetIdToken());

        plugin.SignOut("o");
        assertFalse(plugin.IsSignedIn());
        assertNull(plugin.GetUserId());
        assertNull(plugin.GetName());
        assertNull(plugin.GetIdToken());
    }

    @Test
    public void silentSignInTakesTheRememberedPlayer() throws Exception {
        signedIn();
        // The new plug-in knows no player, but GoogleSignIn still remembers p1, which silent
        // sign-in takes without a screen and without any looper idling.
        plugin = newPlugin();
        plugin.SetWebClientId("web-client");

        plugin.SignInSilent("s");

        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(s)"), unity());
        assertEquals("p1", plugin.GetUserId());
    }

    @Test
    public void silentSignInWithoutPlayerOpensTheScreenOrWithoutClientStillAnswers() throws Exception {
        signedIn();
        // Posting a score builds clients bound to p1, so the later score shows whether a new
        // player gets new clients.
        plugin.SubmitLeaderboard("lb", 1);
        // With no player remembered, silent sign-in fails with SIGN_IN_REQUIRED; idling the looper
        // lets the plug-in handle that and launch the sign-in host.
        signedOutElsewhere();
        plugin.SignInSilent("s");
        shadowOf(Looper.getMainLooper()).idle();
        answerSignIn(new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER_ID, "p2"));
        // unity() also clears the Games line of score 1, so only the score posted for p2 is left.
        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(s)"), unity());
        assertEquals("p2", plugin.GetUserId());
        assertFalse(plugin.IsSigningIn());
        plugin.SubmitLeaderboard("lb", 2);
        assertEquals(Arrays.asList("submitScore lb 2 player p2"), games());

        plugin = newPlugin();
        // Without a sign-in client, silent sign-in takes nothing, though p2 is still remembered:
        // the reply is the callback id alone, with no status change.
        plugin.SignInSilent("n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onCallbackId(n)"), unity());
    }

    @Test
    public void signOutDropsPlayerAndClients() {
        signedIn();
        plugin.SubmitLeaderboard("lb", 1);
        plugin.UnlockAchievement("ach");
        ShadowLog.clear();

        plugin.SignOut("o");
        assertEquals(Arrays.asList("onSignInStatusChanged()", "onCallbackId(o)"), unity());
        // After SignOut, neither scores nor unlocks reach Play Games.
        plugin.SubmitLeaderboard("lb", 2);
        plugin.UnlockAchievement("ach");
        assertEquals(0, games().size());

        // Signing out while already signed out only echoes the callback id.
        plugin.SignOut("p");
        assertEquals(Arrays.asList("onCallbackId(p)"), unity());

        signedIn();
        plugin.SubmitLeaderboard("lb", 3);
        // Clearing the remembered player outside the game must show in IsSignedIn and must stop
        // scores through the clients built for p1.
        signedOutElsewhere();
        assertFalse(plugin.IsSignedIn());
        // Drops the Games line of score 3, so only score 4 is looked for.
        ShadowLog.clear();
        plugin.SubmitLeaderboard("lb", 4);
        assertEquals(0, games().size());
    }

    @Test
    public void scoreIsPostedForThePlayer() {
        signedIn();
        plugin.SubmitLeaderboard("lb", 42);
        // The line holds the leaderboard id, the score and the signed-in player's id.
        assertEquals(Arrays.asList("submitScore lb 42 player p1"), games());
    }

    @Test
    public void achievementIsUnlockedForThePlayer() {
        signedIn();
        plugin.UnlockAchievement("ach");
        assertEquals(Arrays.asList("unlock ach player p1"), games());
    }

    /**
     * A Show… call opens nothing while signed out; its host closes on its own request code only,
     * and also when the screen can't be had.
     */
    private <T extends Activity> void screenOpensAndClosesOnItsOwnResult(Runnable show, Class<T> type, String action) {
        // While signed out, the Show call must start no host.
        show.run();
        assertNull(shadowOf(game).getNextStartedActivity());

        signedIn();
        show.run();
        ActivityController<T> host = startLaunched(type);
        // A result under request code 9001, the sign-in host's code, must leave this host open;
        // only the answer to its own screen, given next, closes it.
        shadowOf(host.get()).callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertFalse(host.get().isFinishing());
        assertTrue(answerScreen(host, action, Activity.RESULT_OK, null).isFinishing());

        show.run();
        // Signing out between Show and the host's start makes the client's screen Intent fail,
        // because the remembered player is no longer the client's; idling runs that failure, and
        // the host must close.
        signedOutElsewhere();
        T failed = startLaunched(type).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void leaderboardsScreenOpensAndClosesOnItsOwnResult() {
        screenOpensAndClosesOnItsOwnResult(plugin::ShowLeaderboards, LeaderboardActivity.class, LeaderboardsClient.ACTION_SHOW_LEADERBOARDS);
    }

    @Test
    public void achievementsScreenOpensAndClosesOnItsOwnResult() {
        screenOpensAndClosesOnItsOwnResult(plugin::ShowAchievements, AchievementsActivity.class, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS);
    }

    @Test
    public void attestationAnswersWithJwsOrError() {
        // The nonce is passed as Base64 text; the JWS payload carries its bytes Base64-encoded
        // again, so the payload must contain this same string.
        String nonce = Base64.encodeToString("nonce-123".getBytes(), Base64.NO_WRAP);
        plugin.RequestAttestation("a1", nonce, "key");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> replies = unity();
        assertEquals(1, replies.size());
        String reply = replies.get(0);
        assertTrue(reply, reply.startsWith("onRequestAttestationResponse({\"callbackId\":\"a1\",\"jwsResult\":\""));
        // The JWS is the text between the jwsResult key and the next quote, and it must split into
        // header, payload and signature.
        String jws = reply.split("\"jwsResult\":\"")[1].split("\"")[0];
        String[] parts = jws.split("\\.");
        assertEquals(3, parts.length);
        assertTrue(new String(Base64.decode(parts[1], Base64.URL_SAFE)).contains("\"nonce\":\"" + nonce + "\""));

        // With an empty API key, attest fails with DEVELOPER_ERROR, and the reply must carry an
        // error field instead of jwsResult.
        plugin.RequestAttestation("a1", nonce, "");
        shadowOf(Looper.getMainLooper()).idle();
        reply = unity().get(0);
        assertTrue(reply, reply.startsWith("onRequestAttestationResponse({\"callbackId\":\"a1\",\"error\":\""));
    }
}
