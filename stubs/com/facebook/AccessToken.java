// Stand-in for the Facebook SDK's access token (not the real SDK). It is built from the extras of
// the sign-in result: "access_token" (token), "id" (user id), "name", "email"; the profile part
// is what GraphRequest.newMeRequest answers.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle profile;

    public AccessToken(Bundle resultExtras) {
        profile = new Bundle(resultExtras);
    }

    public String getToken() {
        return profile.getString("access_token");
    }

    public String getUserId() {
        return profile.getString("id");
    }
}
