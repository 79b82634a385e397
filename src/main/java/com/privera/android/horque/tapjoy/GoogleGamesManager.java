/*
 * Connects native game messages to Google Play Games sign-in, achievements and leaderboards.
 * initialize builds a sign-in client with the games scope and registers this object with the
 * activity; start then tries a silent sign-in. The silent path and the interactive one, whose
 * result comes back through onActivityResult with request code 9001, both end in onConnected or
 * onDisconnected. Those two create or drop the achievements and leaderboards clients and notify
 * native code. The achievement, score and display messages act only when an account is signed in
 * and the matching client exists; otherwise they are acknowledged and nothing happens.
 */
package com.privera.android.horque.tapjoy;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.privera.android.horque.BundleConsumer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

public class GoogleGamesManager implements BundleConsumer {

    private HorqueActivity activity;
    private GoogleSignInClient signInClient;
    /**
     * Non-null only after onConnected and until the next onDisconnected; the same holds for
     * leaderboardsClient.
     */
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;

    /**
     * Needs initialize first, because signInClient is created there.
     */
    public void start() {
        signInSilently();
    }

    public void initialize(HorqueActivity activity) {
        this.activity = activity;
        signInClient = GoogleSignIn.getClient(this.activity,
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        build());
        this.activity.addListener(this);
    }

    public void dispose() {
        activity.removeListener(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 is the request code that signIn starts the sign-in screen with; other request
        // codes, such as 5001 from the display screens, are ignored.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and that path
                // clears the clients.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                logError("onActivityResult: failure", apiException);
                onDisconnected();
            }
        }
    }

    @Override
    public boolean handleMessage(Bundle bundle) {
        String m = bundle.getString("what");
        // Every message listed here returns true, even when its guard skips the work; only unknown
        // messages return false.
        if(m.equals("GOOGLE_GAME_SERVICES_SIGN_IN"))
        {
            signIn();
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_SIGN_OUT"))
        {
            signOut();
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN"))
        {
            boolean signedIn = isSignedIn();
            log("IS SIGNED IN: " + (signedIn ? "YES" : "NO"));
            NativeBindings.PostNativeResult(signedIn);
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT"))
        {
            log("UPDATE ACHIEVEMENT");

            // getLastSignedInAccount can report an account before onConnected has built the
            // clients, so both checks are needed to avoid a null client.
            if (isSignedIn() && achievementsClient != null) {

                log("CONNECTED");

                float percentComplete = bundle.getFloat("arg1");
                // Progress is not reported in steps: 0.99 does nothing, while 1.0 or more unlocks
                // the achievement.
                if (percentComplete >= 1.0f) {

                    String achievementID = bundle.getString("arg0");

                    achievementsClient.unlock(achievementID);

                    log(achievementID + " UNLOCKED");
                }
            }
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE"))
        {
            log("UPDATE SCORE");

            if (isSignedIn() && leaderboardsClient != null) {

                log("CONNECTED");

                float highScore = bundle.getFloat("arg1");
                // Scores below 1.0 are dropped. The int cast truncates toward zero, so 1234.9
                // submits 1234, and values above Integer.MAX_VALUE clamp to it.
                if (highScore >= 1.0f) {

                    String leaderboardID = bundle.getString("arg0");

                    leaderboardsClient.submitScore(leaderboardID, (int)highScore);

                    log(leaderboardID + ": " + highScore + " SUBMITTED");
                }
            }
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS"))
        {
            log("SHOW ACHIEVEMENTS");

            if (isSignedIn() && achievementsClient != null) {

                log("CONNECTED");

                showAchievements();
            }
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS"))
        {
            log("SHOW LEADERBOARDS");

            if (isSignedIn() && leaderboardsClient != null) {

                log("CONNECTED");

                showLeaderboards();
            }
        }
        else if(m.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD"))
        {
            log("SHOW LEADERBOARD");

            if (isSignedIn() && leaderboardsClient != null) {

                log("CONNECTED");

                String name = bundle.getString("arg0");
                showLeaderboard(name);
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    private boolean isSignedIn() {
        // Reads the account stored by the sign-in library, so it can be true even when the clients
        // here are null.
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }


    private void onConnected(GoogleSignInAccount signedInAccount) {
        log("onConnected");
        // Both clients are rebuilt for the new account, replacing any clients from an earlier
        // account.
        achievementsClient = Games.getAchievementsClient(activity, signedInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(activity, signedInAccount);
        NativeBindings.GoogleGameServicesSignedIn();
    }

    private void onDisconnected() {
        log("onDisconnected");
        achievementsClient = null;
        leaderboardsClient = null;
        NativeBindings.GoogleGameServicesSignedOut();
    }

    private void showAchievements() {
        log("showAchievements");
        achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                log("showAchievements: success");
                // 5001 is the request code for every display screen, and onActivityResult does not
                // act on it.
                activity.startActivityForResult(intent, 5001);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("showAchievements: failure");
            }
        });
    }

    private void showLeaderboards() {
        log("showLeaderboards");
        leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                log("showLeaderboards: success");
                activity.startActivityForResult(intent, 5001);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logError("showLeaderboards: failure", e);
            }
        });
    }

    private void signIn() {
        log("signIn");
        activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    private void signInSilently() {
        log("signInSilently");
        // Passing the activity ties the listener to the activity's lifecycle, as the Tasks API
        // does for this overload.
        signInClient.silentSignIn().addOnCompleteListener
                (
                        activity,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    log("signInSilently: success");
                                    onConnected(task.getResult());
                                } else {
                                    logError("signInSilently: failure", task.getException());
                                    onDisconnected();
                                }
                            }
                        }
                );
    }

    private void signOut() {
        log("signOut");
        // Returning early skips onDisconnected, so native code gets no sign-out notice when no one
        // was signed in.
        if (!isSignedIn()) {
            logWarning("signOut: not signed in!");
            return;
        }
        signInClient.signOut().addOnCompleteListener
                (
                        activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Whether the task succeeded or failed, the clients are dropped
                                // and native code is told the user signed out.
                                log("signOut: " + (task.isSuccessful() ? "success" : "failure"));
                                onDisconnected();
                            }
                        }
                );
    }

    private void showLeaderboard(String id) {
        log("showLeaderboard:" + id);
        leaderboardsClient.getLeaderboardIntent(id).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                log("showLeaderboard: success");
                activity.startActivityForResult(intent, 5001);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logError("showLeaderboard: failure", e);
            }
        });
    }

    private void log(String string) {
    }

    private void logError(String string, Exception e) {
    }

    private void logWarning(String string) {
    }
}
