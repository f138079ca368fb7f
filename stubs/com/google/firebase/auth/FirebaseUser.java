// Stand-in for Firebase Auth's FirebaseUser (not served here): the claims of a Google ID token (JWT).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private final String uid;
    private final String name;
    private final String email;
    private final String picture;

    private FirebaseUser(String uid, String name, String email, String picture) {
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    /** Reads sub, name, email and picture from the token's payload (header.payload.signature). */
    static FirebaseUser fromIdToken(String idToken) throws JSONException {
        if (idToken == null) throw new IllegalArgumentException("no ID token");
        String[] parts = idToken.split("\\.", -1);
        if (parts.length != 3) throw new IllegalArgumentException("not a JWT");
        JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        // The Google sub claim becomes the uid here, where Firebase Auth assigns a uid of its own.
        return new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                claims.optString("email", null), claims.optString("picture", null));
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return picture == null ? null : Uri.parse(picture);
    }

    public String getEmail() {
        return email;
    }
}
