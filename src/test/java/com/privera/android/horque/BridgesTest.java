/*
 * Checks the engine messages that HorqueActivity routes to the social, games, analytics and ad
 * SDKs. Each test posts messages as the engine would, then compares the engine's recorded calls
 * and the static records kept by the SDK classes. launch empties those records before the
 * inherited launch starts the app, so entries do not carry between tests, and anything done during
 * launch, such as the connection checked in tapjoyConnectsAndShows, is kept.
 */
package com.privera.android.horque;

import static horque.EngineRecord.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.ironsource.mediationsdk.IronSource;
import com.kochava.base.Tracker;
import com.tapjoy.Tapjoy;
import java.time.Duration;
import java.util.HashSet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class BridgesTest extends App {
    /**
     * The permissions that FACEBOOK_LOGIN is expected to ask for; a token with all of them needs
     * no new login.
     */
    static final String[] PERMS = {"public_profile", "user_likes", "email"};

    /**
     * Token with a fixed string and the given permissions, for setting the current token directly.
     */
    static AccessToken token(String... perms) {
        return new AccessToken("t", new HashSet<>(asList(perms)));
    }

    @Override
    public void launch() {
        AccessTokenTracker.live.clear();
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.graph.clear();
        ShareDialog.shown.clear();
        IronSource.reset();
        Tapjoy.reset();
        AchievementsClient.unlocked.clear();
        LeaderboardsClient.scores.clear();
        super.launch();
    }

    @After
    public void signOut() {
        zbn.zbc(activity).zbd();
    }

    /**
     * Advances the looper clock by ms, running messages posted with a delay up to then, which idle
     * alone does not.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void facebookLogsInAndAnswers() throws Exception {
        GraphRequest.graph.put("me", new JSONObject("{\"name\":\"Ann\",\"id\":\"7\"}"));
        post("FACEBOOK_LOGIN");
        // The login completes within post's idle, so the token afterwards has exactly PERMS.
        assertEquals(new HashSet<>(asList(PERMS)), AccessToken.getCurrentAccessToken().getPermissions());
        post("FACEBOOK_IS_LOGGED_IN");
        assertEngineGot("PostNativeResult(true)");
        post("FACEBOOK_GET_USER_NAME");
        assertEngineGot("PostNativeResult(Ann)");
        post("FACEBOOK_GET_OAUTH");
        assertEngineGot("PostNativeResult(" + AccessToken.getCurrentAccessToken().getToken() + ")");
    }

    @Test
    public void facebookPageLikes() throws Exception {
        // Clearing first lets the asserts compare the whole list; without a token the like query
        // sends nothing.
        calls.clear();
        post("FACEBOOK_IS_ID_LIKED", "page");
        assertEquals(asList(), calls);
        AccessToken.setCurrentAccessToken(token(PERMS));
        GraphRequest.graph.put("me/likes/page", new JSONObject("{\"data\":[{\"id\":\"page\"}]}"));
        // A liked page reports true, an id absent from the likes reports false, and a reply
        // carrying an error sends FACEBOOK_SERVER_ERROR with no id.
        post("FACEBOOK_IS_ID_LIKED", "page");
        post("FACEBOOK_IS_ID_LIKED", "other");
        GraphRequest.graph.put("me/likes/down", new JSONObject("{\"error\":\"down\"}"));
        post("FACEBOOK_IS_ID_LIKED", "down");
        assertEquals(asList("SendNativeMessage(FACEBOOK_LIKES_UPDATED, page, true)",
                "SendNativeMessage(FACEBOOK_LIKES_UPDATED, other, false)", "SendNativeMessage(FACEBOOK_SERVER_ERROR)"), calls);
    }

    @Test
    public void facebookLikePageOpensWebView() {
        post("FACEBOOK_LIKE_PAGE", "tag");
        // The WebView appears after a short delay, as the root layout's last child.
        idleFor(2);
        WebView web = (WebView) activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
        assertEquals("https://www.facebook.com/tag", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookShareShowsLink() {
        // Of the five arguments, only the fourth, fifth and first end up in the link content, as
        // link, title and image.
        post("FACEBOOK_SHARE", "http://i/p.png", "ig://x", "image", "https://fb/l", "Title");
        ShareLinkContent c = ShareDialog.shown.get(0);
        assertEquals(asList("https://fb/l", "Title", "http://i/p.png"), asList(c.link, c.title, c.image.toString()));
    }

    @Test
    public void facebookLoginOnlyWhenAPermissionIsMissing() {
        // With all three permissions, login keeps the very same token; with user_likes missing,
        // the new token has it.
        AccessToken all = token(PERMS);
        AccessToken.setCurrentAccessToken(all);
        post("FACEBOOK_LOGIN");
        assertSame(all, AccessToken.getCurrentAccessToken());
        AccessToken.setCurrentAccessToken(token("public_profile", "email"));
        post("FACEBOOK_LOGIN");
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_likes"));
    }

    void playSignIn() {
        // Plays the sign-in screen's part: after the zbe call with the games sign-in options,
        // request 9001, which the sign-in message started, is answered with a default account.
        GoogleSignInAccount a = GoogleSignInAccount.createDefault();
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, a);
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", a));
        idle();
    }

    @Test
    public void playGamesSignInAndServices() {
        // launch already waited for the silent sign-in to report signed out.
        assertEngineGot("GoogleGameServicesSignedOut()");
        post("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        playSignIn();
        assertEngineGot("GoogleGameServicesSignedIn()");
        post("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "a", 1.0f);
        // Progress 1.0 unlocks achievement a, and 42.9 is submitted to leaderboard b as 42, not
        // rounded up.
        post("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "b", 42.9f);
        assertEquals(asList("a"), asList(AchievementsClient.unlocked.toArray()));
        assertEquals(asList(42L), LeaderboardsClient.scores.get("b"));
        // Each show message starts the matching games intent with request code 5001.
        for (String s : new String[]{"ACHIEVEMENTS", "LEADERBOARDS", "LEADERBOARD"}) {
            post("GOOGLE_GAME_SERVICES_SHOW_" + s, "b");
            IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.google.android.gms.games.SHOW_" + s, r.intent.getAction());
            assertEquals(5001, r.requestCode);
        }
    }

    @Test
    public void playGamesThresholds() {
        playSignIn();
        // Below the thresholds: progress 0.5 unlocks nothing, and a 0.5 score is not submitted.
        post("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "a", 0.5f);
        post("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "b", 0.5f);
        assertTrue(AchievementsClient.unlocked.isEmpty());
        assertTrue(LeaderboardsClient.scores.isEmpty());
    }

    @Test
    public void kochavaDeviceIdAndConsent() {
        post("KOCHAVA_GET_DEVICE_ID");
        assertEngineGot("PostNativeResult(" + Tracker.getDeviceId() + ")");
        assertFalse(Tracker.isConsentGrantedOrNotRequired());
        // The consent message alone grants nothing; consent is granted only once the dialog's
        // positive button is pressed.
        post("KOCHAVA_GDPR_CONSENT");
        assertFalse(Tracker.isConsentGrantedOrNotRequired());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Tracker.isConsentGrantedOrNotRequired());
    }

    @Test
    public void supersonicVideoAndInterstitial() {
        post("SUPERSONIC_INIT", "key");
        assertEquals("key", IronSource.appKey);
        // Clearing after init leaves only the answers and events of the five messages: each
        // availability query answers true, each show sends started then closed, and the load adds
        // nothing.
        calls.clear();
        post("SUPERSONIC_IS_VIDEO_AVAILABLE", "p");
        post("SUPERSONIC_SHOW_VIDEO", "p");
        post("SUPERSONIC_LOAD_INTERSTITIAL");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "p");
        post("SUPERSONIC_SHOW_INTERSTITIAL", "p");
        assertEquals(asList("PostNativeResult(true)", "SendNativeMessage(SUPERSONIC_VIDEO_STARTED)",
                "SendNativeMessage(SUPERSONIC_VIDEO_CLOSED)", "PostNativeResult(true)",
                "SendNativeMessage(SUPERSONIC_INTERSTITIAL_STARTED)",
                "SendNativeMessage(SUPERSONIC_INTERSTITIAL_CLOSED)"), calls);
    }

    @Test
    public void supersonicCappedPlacementUnavailable() {
        post("SUPERSONIC_INIT", "key");
        calls.clear();
        post("SUPERSONIC_LOAD_INTERSTITIAL");
        // Capping happens after the load, yet both availability queries for the capped placement
        // answer false.
        IronSource.capped.add("p");
        post("SUPERSONIC_IS_VIDEO_AVAILABLE", "p");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "p");
        assertEquals(asList("PostNativeResult(false)", "PostNativeResult(false)"), calls);
    }

    @Test
    public void tapjoyConnectsAndShows() {
        // The connection was made during launch, before any message.
        assertTrue(Tapjoy.connected);
        post("SET_TAPJOY_USERID", "u");
        // SET_TAPJOY_USERID also sets user consent to "1".
        assertEquals(asList("u", "1"), asList(Tapjoy.userId, Tapjoy.userConsent));
        post("SHOW_TAPJOY_OFFERWALL");
        post("SHOW_TAPJOY_ANNOUNCEMENT", "news");
        post("SHOW_TAPJOY_ACTION_COMPLETE", "act");
        assertEquals(asList("OfferWall", "news"), Tapjoy.shown);
        assertEquals(asList("act"), Tapjoy.actions);
        // The offerwall's finished message is sent only after a delay: absent at first, present
        // once 500 ms of looper time have passed.
        assertFalse(calls.contains("SendNativeMessage(SHOW_TAPJOY_OFFERWALL_FINISHED)"));
        idleFor(500);
        assertEngineGot("SendNativeMessage(SHOW_TAPJOY_OFFERWALL_FINISHED)");
    }
}
