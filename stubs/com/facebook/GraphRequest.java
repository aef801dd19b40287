package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a GET of "/{user-id}" (or "/me") answered from the
 * account the host placed with LoginManager.setAccount, when the request carries that account's
 * token; any other request gets a Graph error. The callback runs on the main thread.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and the method are ignored, so the answer always holds id and name whatever
     * fields were asked for, unlike the SDK.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer is built at once on the calling thread, whereas the SDK runs the request in
        // the background.
        final String raw = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(raw));
            }
        });
    }

    private String execute() {
        try {
            String[] account = LoginManager.getAccount();
            if (accessToken == null || account == null || !account[2].equals(accessToken.getToken())) {
                return error(190, "OAuthException", "Invalid OAuth access token.");
            }
            String id = graphPath.replace("/", "");
            if (!id.equals("me") && !id.equals(account[0])) {
                return error(803, "OAuthException", "Some of the aliases you requested do not exist: " + id);
            }
            return new JSONObject().put("id", account[0]).put("name", account[1]).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String error(int code, String type, String message) throws JSONException {
        return new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
    }
}
