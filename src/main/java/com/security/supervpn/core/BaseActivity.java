/*
 * Abstract activity holding the shared UserManager and busy flags. onCreate fetches user data from
 * the server only when none is stored yet. requestUserData sends the token, plus optional name and
 * email, to the user endpoint; on a reply whose error code is REQUEST_SUCCESS, it stores the
 * parsed UserDetail in the manager. Results reach subclasses through empty hook methods that they
 * override, for sign-in completed or failed and for user data fetched or failed.
 */
package com.security.supervpn.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.UserDetail;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Base of the screens that need the user: sign-in, and the user's data from the app server, which
 * is requested on creation while none is stored.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    protected UserManager userManager;
    protected boolean isUserAuthenticating = false;
    /**
     * True from requestStart until the success or failure callback, so subclasses can check
     * whether a fetch is in flight.
     */
    protected boolean isFetchingUserData = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application, so every screen shares one user state.
        userManager = VPNApplication.getInstance().getUserManager();
        if (userManager.getUserDetail() == null) {
            // No name or email is known at this point, so both go as null.
            requestUserData(userManager.getUserIdToken(), null, null);
        }
    }

    public void signInGoogle() {
        isUserAuthenticating = true;
        String idToken = GoogleSignIn.getIdToken(this);
        isUserAuthenticating = false;
        // A null token means no signed-in account, which is reported through onAuthenticationFail.
        if (idToken == null) {
            onAuthenticationFail("No account is signed in on this device");
        } else {
            // Stored before the hook runs, so the override can already read it from the manager.
            userManager.setUserIdToken(idToken);
            // The hook receives the id token in its userName parameter.
            googleSignInCompleted(idToken);
        }
    }

    public void requestUserData(String idToken, String userName, String email) {
        String link = new RequestLink(Links.getLinkUser()).param("token", idToken)
                .param("name", userName).param("email", email).buildEncrypt();
        RequestStringGet.newRequest(link, false, "user", new RequestListener() {
            @Override
            public void requestStart(String tag) {
                isFetchingUserData = true;
            }

            @Override
            public void requestSuccess(String tag, String response) {
                isFetchingUserData = false;
                UserDetail userDetail = null;
                try {
                    userDetail = new Gson().fromJson(response, UserDetail.class);
                } catch (Exception e) {
                    AppTracker.error(TAG, e);
                }
                // Example: unparseable text gives a null userDetail and the failure carries the
                // raw response; a parsed reply with another error code carries the server's
                // message.
                if (userDetail == null || userDetail.getError() != Constants.REQUEST_SUCCESS) {
                    onFetchUserDataFailed(userDetail == null ? response : userDetail.getMessage());
                } else {
                    // Stored before the hook is called, so onFetchUserDataCompleted sees the new
                    // data.
                    userManager.setUserDetail(userDetail);
                    onFetchUserDataCompleted();
                }
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
                isFetchingUserData = false;
                // String.valueOf turns a null error into "null" rather than throwing.
                onFetchUserDataFailed(String.valueOf(error));
            }
        }).request();
    }

    /**
     * Each hook does nothing by default; subclasses override the ones they need.
     */
    public void googleSignInCompleted(String userName) {
    }

    public void onFetchUserDataCompleted() {
    }

    public void onAuthenticationFail(String message) {
    }

    public void onFetchUserDataFailed(String message) {
    }

    public void onUserDataCleared() {
    }
}
