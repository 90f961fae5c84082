// Stand-in for the Facebook SDK's GraphRequest, which can't be had here. There is no Graph API on
// this machine: a /me request answers from the signed-in Profile (id and name only) when the token
// is the current, unexpired one, and with a "not signed in" error otherwise. The answer is posted
// to the main thread, as the SDK delivers it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** Receives the answer to a /me request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Profile profile = Profile.getCurrentProfile();
            // The token must be the current object itself; an equal copy counts as signed out.
            if (token == null || token != AccessToken.getCurrentAccessToken() || token.isExpired()
                    || profile == null) {
                GraphResponse response = new GraphResponse(null, new FacebookRequestError("not signed in"));
                callback.onCompleted(null, response);
                return;
            }
            JSONObject me = new JSONObject();
            try {
                String fields = parameters.getString("fields", "id,name");
                // Any other requested field is left out of the answer, with no error.
                for (String field : fields.split(",")) {
                    if (field.trim().equals("id")) me.put("id", profile.getId());
                    if (field.trim().equals("name")) me.put("name", profile.getName());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(me, null));
        });
    }
}
