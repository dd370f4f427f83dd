/*
 * Bridges Unity to Google Play Games sign-in, leaderboards, achievements and SafetyNet attestation
 * through a lazily created singleton. Sign-in state is the cached account plus the mSigningIn
 * flag. The sign-in, leaderboards and achievements clients are built lazily and dropped by
 * invalidateClients whenever the account changes. Results go back to Unity as UnitySendMessage
 * calls on the receiver set by SetUnityReceiverObject: "onSignInStatusChanged" after state
 * changes, "onCallbackId" with the caller's id when an async call ends, and
 * "onRequestAttestationResponse" with a JSON payload. SetWebClientId should come before the first
 * GetSignInClient, because the id token request is fixed when the client is built.
 */
package com.dralerel.gplaysupport;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GooglePlayPlugin {

    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Shared instance, created on the first GetInstance call.
     */
    private static GooglePlayPlugin mInstance;

    /**
     * Name of the Unity object that receives every UnitySendMessage from this class; it stays null
     * until SetUnityReceiverObject is called.
     */
    private String mUnityReceiverObject;
    private String mWebClientId;
    private GoogleSignInClient mSignInClient;
    private LeaderboardsClient mLeaderboardsClient;
    private AchievementsClient mAchievementsClient;
    /**
     * Account the games clients are built for; null means signed out. IsSignedIn refreshes it, and
     * the sign-in and sign-out paths set it.
     */
    private GoogleSignInAccount mSignedInAccount;
    /**
     * True while a sign-in is in flight. While it is set, SignIn, SignInSilent and SignOut answer
     * with the callback id at once and start nothing.
     */
    private boolean mSigningIn;

    public static GooglePlayPlugin GetInstance() {
        if (mInstance == null)
            mInstance = new GooglePlayPlugin();

        return mInstance;
    }

    public GooglePlayPlugin() {
        super();

        mSignInClient = null;
        mLeaderboardsClient = null;
        mAchievementsClient = null;
        mSignedInAccount = null;
        mSigningIn = false;
        mWebClientId = null;
    }

    public void SetUnityReceiverObject(String unityReceiverObject) {
        mUnityReceiverObject = unityReceiverObject;
    }

    public void SetWebClientId(String webClientId)
    {
        mWebClientId = webClientId;
    }

    /**
     * Built once and cached. A failure while building returns null and leaves the cache empty, so
     * the next call tries again.
     */
    public GoogleSignInClient GetSignInClient() {
        if (mSignInClient == null)
        {
            Activity activity = UnityPlayer.currentActivity;

            if(mWebClientId != null)
            {
                Log.wtf("Coldfire-GPSM", "Building sign in options with id: " + mWebClientId);
            }
            else
            {
                Log.wtf("Coldfire-GPSM", "Building sign in options with id: null");
            }

            try
            {
                // On top of the default games sign-in, the options ask for the games scope,
                // profile, id and an id token for mWebClientId.
                mSignInClient = GoogleSignIn.getClient(
                    activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES)
                        .requestProfile()
                        .requestId()
                        .requestIdToken(mWebClientId)
                        .build());
            }
            catch(Error err)
            {
                Log.d("Coldfire-GPSM", "Catched Error while getting signIn Client: " + err.toString());
                return null;
            }
            catch (Exception e)
            {
                Log.d("Coldfire-GPSM", "Catched Exception while getting signIn Client: " + e.toString());
                return null;
            }
        }

        return mSignInClient;
    }

    public LeaderboardsClient GetLeaderboardsClient() {
        // Built only once an account is cached. Until then it returns null, and callers such as
        // SubmitLeaderboard skip their work.
        if (mLeaderboardsClient == null && mSignedInAccount != null)
        {
            Activity activity = UnityPlayer.currentActivity;
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, mSignedInAccount);
        }

        return mLeaderboardsClient;
    }

    public AchievementsClient GetAchievementsClient() {
        // Same lazy rule as the leaderboards client: null until an account is cached.
        if (mAchievementsClient == null && mSignedInAccount != null)
        {
            Activity activity = UnityPlayer.currentActivity;
            mAchievementsClient = Games.getAchievementsClient(activity, mSignedInAccount);
        }

        return mAchievementsClient;
    }

    /**
     * Clears every cached client so the next getter rebuilds it for the current account; the
     * sign-in client is then rebuilt with the web client id current at that time.
     */
    private void invalidateClients()
    {
        mSignInClient = null;
        mLeaderboardsClient = null;
        mAchievementsClient = null;
    }

    //
    // *** SIGN IN UTILITIES
    //

    public boolean IsSignedIn() {
        // Refreshes the cached account on every call. Unity is told, and the clients are dropped,
        // only when the state flips between signed in and signed out, so a switch from one account
        // to another sends no message.
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        boolean signInChanged = (mSignedInAccount == null && signedInAccount != null) || (mSignedInAccount != null && signedInAccount == null);

        mSignedInAccount = signedInAccount;

        if(signInChanged)
        {
            invalidateClients();
            UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");
        }

        return mSignedInAccount != null;
    }

    public boolean IsSigningIn() {
        return mSigningIn;
    }

    /**
     * Returns null when the sign-in client can't be built.
     */
    public Intent GetSignInIntent() {
        Log.d("Coldfire-GPSM", "Returning SignIn Intent...");

        GoogleSignInClient client = GetSignInClient();
        if (client == null)
            return null;

        return client.getSignInIntent();
    }

    //MARK: Async SignIn Utilities
    private void SendCallbackId(String callbackId)
    {
        Log.d("Coldfire-GPSM", "Calling CallbackId: " + callbackId);
        UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onCallbackId", callbackId);
    }

    private void SendCallbackResponse(String callbackFunction, String callbackPayload)
    {
        UnityPlayer.UnitySendMessage(mUnityReceiverObject, callbackFunction, callbackPayload);
    }

    /**
     * Ends an interactive sign-in started by SignIn. It clears the in-flight flag, reads the
     * account out of the result intent, and then sends both the status change and the callback id,
     * whether or not an account was found.
     */
    public void HandleSignInIntent(Intent intent, String callbackId)
    {
        Log.d("Coldfire-GPSM", "Handling SignIn Intent (" + callbackId + ")");

        mSigningIn = false;
        invalidateClients();

        // A null result intent counts as a failed sign-in and leaves the plugin signed out.
        if (intent == null) {
            Log.d("Coldfire-GPSM", "SignIn failed with null result.");
            mSignedInAccount = null;
        }
        else
        {
            try
            {
                // getResult throws ApiException when the result holds an error, and the catch
                // below turns that into a signed-out state.
                mSignedInAccount = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
                Log.d("Coldfire-GPSM", "SignIn successful: " + mSignedInAccount.getDisplayName());

                if(mSignedInAccount != null)
                {
                    Activity activity = UnityPlayer.currentActivity;
                    // Points the games popups at the current activity's root content view.
                    Games.getGamesClient(activity, mSignedInAccount).setViewForPopups(activity.findViewById(android.R.id.content));
                }
            }
            catch (ApiException exception)
            {
                Log.d("Coldfire-GPSM", "SignIn failed. Unexpected error parsing sign-in result.");
                mSignedInAccount = null;
            }
        }

        UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");

        SendCallbackId(callbackId);
    }

    //MARK: Async SignIn

    public void SignIn(final String _callbackId)
    {
        Log.d("Coldfire-GPSM", "SignIn() called. (" + _callbackId + ")");

        // IsSignedIn also refreshes the cached account here. When someone is already signed in, or
        // a sign-in is in flight, the caller is answered at once and no second sign-in screen
        // starts.
        if (IsSignedIn() || IsSigningIn()) {
            SendCallbackId(_callbackId);
        }
        else
        {
            Log.d("Coldfire-GPSM", "Trying to SignIn ... (" + _callbackId + ")");

            // Set before the sign-in activity starts, so later SignIn or SignInSilent calls don't
            // start another; HandleSignInIntent clears it.
            mSigningIn = true;

            Activity activity = UnityPlayer.currentActivity;
            Intent intent = new Intent(activity, SignInActivity.class);
            // The callback id travels with the intent under "callbackId", so the answer can reach
            // the right Unity caller.
            intent.putExtra("callbackId", _callbackId);
            safedk_Activity_startActivity(activity, intent);
        }
    }

    /**
     * Tries to sign in without UI. Unlike SignIn, it does not skip when an account is already
     * cached.
     */
    public void SignInSilent(final String _callbackId)
    {
        Log.d("Coldfire-GPSM", "SignInSilent() called. (" + _callbackId + ")");

        if (IsSigningIn())
        {
            SendCallbackId(_callbackId);
            return;
        }

        Log.d("Coldfire-GPSM", "Trying to SignIn silently ... (" + _callbackId + ")");

        final GoogleSignInClient client = GetSignInClient();
        // Without a client no attempt is made, but the caller still gets its callback id.
        if (client == null)
        {
            SendCallbackId(_callbackId);
            return;
        }

        mSigningIn = true;

        final Task<GoogleSignInAccount> task = client.silentSignIn();
        // Silent sign-in can finish synchronously when a valid account is cached; its result is
        // then used right away.
        if(task.isSuccessful())
        {
            mSigningIn = false;
            invalidateClients();
            mSignedInAccount = task.getResult();

            UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");
            Log.d("Coldfire-GPSM", "Silent SignIn successful: " + mSignedInAccount.getDisplayName());

            SendCallbackId(_callbackId);
        }
        else
        {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // Cleared before branching so that the SignIn call below, which checks this
                    // flag, really starts the sign-in screen.
                    mSigningIn = false;
                    invalidateClients();
                    try {
                        mSignedInAccount = task.isSuccessful() ? task.getResult() : null;
                        if(mSignedInAccount != null)
                        {
                            UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");
                            Log.d("Coldfire-GPSM", "Silent SignIn successful: " + mSignedInAccount.getDisplayName());

                            SendCallbackId(_callbackId);
                        }
                        else
                        {
                            Exception exception = task.getException();
                            // Only SIGN_IN_REQUIRED leads to the interactive screen; any other
                            // failure ends signed out and answers the caller here. In the
                            // SIGN_IN_REQUIRED case no callback is sent here, because SignIn
                            // answers later through HandleSignInIntent or at once if it skips.
                            if(exception instanceof ApiException && ((ApiException) exception).getStatusCode() == ConnectionResult.SIGN_IN_REQUIRED)
                            {
                                Log.d("Coldfire-GPSM", "SignIn required!");
                                SignIn(_callbackId);
                            }
                            else
                            {
                                UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");
                                Log.d("Coldfire-GPSM", "Silent SignIn failed.");

                                SendCallbackId(_callbackId);
                            }
                        }
                    } catch (Exception e) {
                        // Any other error also ends signed out and still answers Unity.
                        mSignedInAccount = null;
                        UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");
                        Log.d("Coldfire-GPSM", "Silent SignIn failed.");

                        SendCallbackId(_callbackId);
                    }
                }
            });
        }        
    }

    /**
     * Skips the work when nobody is signed in or a sign-in is in flight, but always answers with
     * the callback id.
     */
    public void SignOut(String callbackId)
    {
        Log.d("Coldfire-GPSM", "SignOut() called. (" + callbackId + ")");

        if (false == IsSignedIn() || IsSigningIn()) {
            SendCallbackId(callbackId);
        }
        else
        {
            Log.d("Coldfire-GPSM", "Logging out...");

            GoogleSignInClient client = GetSignInClient();
            if (client != null) {
                // The signOut task is not awaited; local state below is cleared right away.
                client.signOut();
            }

            mSignedInAccount = null;
            invalidateClients();

            UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onSignInStatusChanged", "");

            SendCallbackId(callbackId);
        }
    }

    /**
     * Like GetUserId and GetName, this reads the cached account without refreshing it and returns
     * null when signed out; call IsSignedIn first for current state.
     */
    public String GetIdToken()
    {
        if(mSignedInAccount != null)
        {
            String idToken = mSignedInAccount.getIdToken();
            Log.d("Coldfire-GPSM", "Id token requested.");

            return idToken;
        }
        else
        {
            return null;
        }
    }

    public String GetUserId()
    {
        if(mSignedInAccount != null)
            return mSignedInAccount.getId();
        else
            return null;
    }

    public String GetName()
    {
        if(mSignedInAccount != null)
            return mSignedInAccount.getDisplayName();
        else
            return null;
    }

    //
    // *** LEADERBOARDS API
    //

    public void SubmitLeaderboard(String leaderboardId, long value)
    {
        // With no cached account there is no client, and the score is dropped without notice.
        LeaderboardsClient client = GetLeaderboardsClient();
        if (client != null)
            client.submitScore(leaderboardId, value);
    }

    /**
     * The hosting activity gets the intent and closes itself; nothing is sent back to Unity.
     */
    public void ShowLeaderboards() {
        if (IsSignedIn())
        {
            Activity context = UnityPlayer.currentActivity;
            Intent intent = new Intent(context, LeaderboardActivity.class);
            safedk_Activity_startActivity(context, intent);
        }
    }

    //
    // *** ACHIEVEMENTS API
    //

    public void UnlockAchievement(String achievementId) {
        // With no cached account there is no client, and the unlock is dropped without notice.
        AchievementsClient client = GetAchievementsClient();
        if (client != null)
            client.unlock(achievementId);
    }

    public void ShowAchievements() {
        if (IsSignedIn())
        {
            Activity context = UnityPlayer.currentActivity;
            Intent intent = new Intent(context, AchievementsActivity.class);
            safedk_Activity_startActivity(context, intent);
        }
    }

    //
    // *** SAFETY NET
    //

    public void RequestAttestation(final String _callbackId, String nonceBase64, String apiKey)
    {
        Log.d("Coldfire-SafetyNet", "Got Request for safetynet attestaion with callbackid: " + _callbackId);

        Activity activity = UnityPlayer.currentActivity;
        // The nonce arrives from Unity as Base64 text and is decoded to raw bytes for the
        // attestation call.
        byte[] nonce = Base64.decode(nonceBase64, Base64.DEFAULT);

        // Listeners are tied to the activity, so they are removed if that activity stops before
        // the result arrives, and no answer reaches Unity then.
        SafetyNet.getClient(activity).attest(nonce, apiKey)
        .addOnSuccessListener(activity,
            new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse response) {
                Log.d("Coldfire-SafetyNet", "Got safetynet response.");

                // Success payload has the shape {"callbackId":"<id>","jwsResult":"<jws>"}, built
                // by string concatenation.
                String jsonResponse = "{\"callbackId\":\"" + _callbackId + "\",\"jwsResult\":\"" + response.getJwsResult() + "\"}";
                SendCallbackResponse("onRequestAttestationResponse", jsonResponse);
                }
            })
        .addOnFailureListener(activity,
            new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                if (e instanceof ApiException) {

                    Log.d("Coldfire-SafetyNet", "Catched APIException for: "  + e.getMessage());

                    // String.valueOf turns a null message into "null" before JSONObject.quote
                    // escapes it. Both branches send the same error payload; only the log line
                    // differs.
                    String jsonResponse = "{\"callbackId\":\"" + _callbackId + "\",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                    SendCallbackResponse("onRequestAttestationResponse", jsonResponse);

                } else {

                    Log.d("Coldfire-SafetyNet", "Catched Exception for: "  + e.getMessage());

                    String jsonResponse = "{\"callbackId\":\"" + _callbackId + "\",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                    SendCallbackResponse("onRequestAttestationResponse", jsonResponse);

                }}});
    }

    // Logs the call and skips it when there is no intent to start
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
