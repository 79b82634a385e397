/*
 * Connects native game messages to the Facebook SDK. handleMessage dispatches on the bundle's
 * "what" key and answers queries with NativeBindings.PostNativeResult, or starts a login, a share,
 * a page-like check or a page link. initialize must run before any messages arrive: it creates the
 * callback manager, the share dialog and the access-token tracker, then registers this object with
 * the activity; dispose undoes the registration and stops the tracker. Each token change sends a
 * "me" Graph request, and a successful answer is cached in profile, which the user-field queries
 * read. Page-like answers are stored in pageLikes and pushed to native code as
 * FACEBOOK_LIKES_UPDATED messages.
 */
package com.privera.android.horque.tapjoy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.BundleConsumer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager implements BundleConsumer {

    private HorqueActivity activity;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Holds the last successful "me" response; it is null before the first answer and after any
     * failed one.
     */
    private GraphResponse profile;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Maps a page id to its liked flag. checkPageLike sets an id to false at once, and only a
     * successful Graph answer overwrites it. FACEBOOK_LIKE_PAGE empties the whole map.
     */
    private Map<String, Boolean> pageLikes;

    /**
     * The read permissions that FACEBOOK_LOGIN asks for. Being static, the list is shared by every
     * instance.
     */
    static private List<String> readPermissions = new ArrayList<>(
            Arrays.asList(
                    "public_profile",
                    "user_likes",
                    "email"));
    /**
     * Static, so one pending value is shared by all instances.
     */
    static private String pendingPermissionCallback = null;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only valid after initialize; before that, activity and accessTokenTracker are null and this
     * call throws NullPointerException.
     */
    public void dispose() {
        activity.removeListener(this);
        accessTokenTracker.stopTracking();
    }

    /**
     * Only pageLikes is usable after construction; everything else waits for initialize.
     */
    public FacebookManager() {
        activity = null;

        callbackManager = null;

        profile = null;
        pageLikes = new HashMap<>();

        shareDialog = null;
    }

    /**
     * The activity must be stored first, because the ShareDialog and the login call in logIn both
     * use it.
     */
    public void initialize(HorqueActivity activity) {
        log("Init");

        this.activity = activity;

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(activity);

        LoginManager
                .getInstance()
                .registerCallback(
                        callbackManager,
                        new FacebookCallback<Object>() {
                        });

        // The tracker is stopped at dispose; it is the only path that flushes
        // pendingPermissionCallback.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                log("Access token changed!");

                // A null token (signed out) answers an error, which clears the profile.
                new GraphRequest(currentAccessToken, "me", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Only an error-free response is kept, so the user-field getters never
                        // parse an error body.
                        profile = response.getError() == null ? response : null;
                    }
                }).executeAsync();

                // The "me" request above has only been queued at this point, so native code can
                // get the permission callback before profile is updated.
                if (pendingPermissionCallback != null) {
                    NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", pendingPermissionCallback);
                    pendingPermissionCallback = null;
                }
            }
        };

        // Registration comes last, after every SDK object has been built.
        this.activity.addListener(this);
    }

    @Override
    public boolean handleMessage(Bundle bundle) {
        // If the bundle has no "what" key, m is null and the first equals call throws
        // NullPointerException.
        String m = bundle.getString("what");

        boolean handledMessage = false;

        if (m.equals("FACEBOOK_IS_LOGGED_IN")) {
            handledMessage = true;
            // Answers true whenever any current token exists.
            NativeBindings.PostNativeResult(isLoggedIn());
        } else if (m.equals("FACEBOOK_LOGIN")) {
            handledMessage = true;
            // logIn may return without any SDK call, and so with no visible result, when the token
            // already holds every listed permission.
            logIn(readPermissions);
        } else if (m.equals("FACEBOOK_GET_USER_NAME")) {
            handledMessage = true;

            String sUserName = "";

            // Until the "me" request sent on a token change answers, profile is null and every
            // user-field query here answers with an empty string. A missing JSON key also falls
            // back to an empty string, after logging.
            if (profile != null) {
                try {
                    JSONObject o = profile.getJSONObject();
                    sUserName = o.getString("name");
                } catch (JSONException e) {
                    logError("Get user name error ( " + e + " )");
                }
            }

            NativeBindings.PostNativeResult(sUserName);
        } else if (m.equals("FACEBOOK_GET_USER_ID")) {
            handledMessage = true;

            String sUserID = "";

            if (profile != null) {
                try {
                    JSONObject o = profile.getJSONObject();
                    sUserID = o.getString("id");
                } catch (JSONException e) {
                    logError("Get user ID error ( " + e + " )");
                }
            }

            NativeBindings.PostNativeResult(sUserID);
        } else if (m.equals("FACEBOOK_GET_USER_GENDER")) {
            handledMessage = true;

            String sGender = "";

            if (profile != null) {
                try {
                    JSONObject o = profile.getJSONObject();
                    sGender = o.getString("gender");
                } catch (JSONException e) {
                    logError("Get user gender error ( " + e + " )");
                }
            }

            NativeBindings.PostNativeResult(sGender);
        } else if (m.equals("FACEBOOK_GET_USER_BDAY")) {
            handledMessage = true;

            String sBDay = "";

            if (profile != null) {
                try {
                    JSONObject o = profile.getJSONObject();
                    sBDay = o.getString("birthday");
                } catch (JSONException e) {
                    logError("Get user bday error ( " + e + " )");
                }
            }

            NativeBindings.PostNativeResult(sBDay);
        } else if (m.equals("FACEBOOK_IS_ID_LIKED")) {
            handledMessage = true;

            String pageID = bundle.getString("arg0");
            // Nothing is posted now; the answer arrives later as a FACEBOOK_LIKES_UPDATED or
            // FACEBOOK_SERVER_ERROR message.
            checkPageLike(pageID);
        } else if (m.equals("FACEBOOK_SHARE")) {
            handledMessage = true;

            String imageURL = bundle.getString("arg0");
            String instagramURI = bundle.getString("arg1");
            String instagramType = bundle.getString("arg2");
            String facebookURI = bundle.getString("arg3");
            String title = bundle.getString("arg4");

            share(imageURL, instagramURI, instagramType, facebookURI, title);
        } else if (m.equals("FACEBOOK_GET_OAUTH")) {
            handledMessage = true;

            // Posts an empty string when no token exists.
            String OAuthToken = "";

            if (isLoggedIn()) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                OAuthToken = token.getToken();
            }

            NativeBindings.PostNativeResult(OAuthToken);
        } else if (m.equals("FACEBOOK_LIKE_PAGE")) {
            handledMessage = true;

            // Every cached like is forgotten, so later checks start from an empty map.
            pageLikes.clear();

            String pagetag = bundle.getString("arg0");

            // The tag is appended to the base URL as it is, without encoding.
            String url = "https://www.facebook.com/" + pagetag;
            HorqueActivity.sendMessage("LAUNCH_WEB_IN_APP", 2L, url, "FacebookWebViewClosed");
        }

        if (handledMessage) {
            log("RespondToMessage ( " + m + " )");
        }

        return handledMessage;
    }

    /**
     * Any non-null token counts; its expiry and permissions are not checked.
     */
    public Boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Asks the SDK for a login only when there is no token, or when the current token lacks one of
     * the given permissions.
     */
    public void logIn(List<String> permissions) {
        log("Login called");

        if (isLoggedIn()) {
            log("Already Logged In!");
            Boolean needLogin = false;

            AccessToken token = AccessToken.getCurrentAccessToken();
            Set<String> currentPermissions = token.getPermissions();

            // A new login is only needed when a requested permission is missing
            for (String p : permissions) {
                Boolean found = false;

                for (String current : currentPermissions) {
                    // The match is exact and case-sensitive. For example, with token permissions
                    // {public_profile, email} and a request for [public_profile, user_likes,
                    // email], user_likes is not found, so needLogin becomes true and the outer
                    // loop stops.
                    if (p.compareTo(current) == 0) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    needLogin = true;
                    break;
                }
            }

            if (!needLogin) {
                // This returns with no dialog and no message back to native code.
                return;
            }
        }

        log("Logging in with permissions:");

        // The whole list is requested, not just the missing permissions.
        LoginManager
                .getInstance()
                .logInWithReadPermissions(
                        this.activity,
                        permissions);
    }

    public void share(String imageURL,
                      String instagramURI, String instagramType,
                      String facebookURI, String title) {
        // When the dialog cannot show link content, nothing is shown and nothing is reported back.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            log("Presenting share dialog" + instagramURI + instagramType);

            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentTitle(title);
            builder.d(facebookURI);
            builder.setImageUrl(Uri.parse(imageURL));
            ShareLinkContent shareLinkContent = builder.build();

            shareDialog.show(shareLinkContent);
        }
    }

    /**
     * Marks the page as not liked right away. If the user is logged out, no request is sent and no
     * message follows, so the false entry stays.
     */
    private void checkPageLike(final String pageID) {
        pageLikes.put(pageID, false);

        if (isLoggedIn()) {
            log("Requesting me/likes/" + pageID);

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/likes/" + pageID,
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {

                                JSONObject jsonResponse = response.getJSONObject();

                                boolean bLiked = false;

                                try {
                                    // Any entry in "data" counts as liked. For example, a length
                                    // of 1 gives true and 0 gives false; a response with no "data"
                                    // array gives false.
                                    JSONArray data = jsonResponse.getJSONArray("data");

                                    int iNumDataObjects = data.length();
                                    log("VerifyPageLike iNumDataObjects=" + String.valueOf(iNumDataObjects));
                                    if (iNumDataObjects > 0) {
                                        bLiked = true;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    bLiked = false;
                                }

                                // Only this success branch updates the map. On a Graph error the
                                // entry stays false, and FACEBOOK_SERVER_ERROR carries no page id.
                                pageLikes.put(pageID, bLiked);

                                NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", pageID, bLiked);
                            } else {
                                logError("VerifyPageLike error : " + response.getError().getErrorMessage());

                                NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                            }
                        }
                    }
            );

            request.executeAsync();
        }
    }

    private void log(String message) {
    }

    private void logError(String message) {
    }
}
