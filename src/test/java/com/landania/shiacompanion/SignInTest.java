/*
 * Covers the drawer's Log In and Log Out item. logIn records the SignInHubActivity that the item
 * starts and feeds back a crafted result: either an account that signedIn builds around a token
 * from idToken, or an intent that holds only a status. On success, the test checks the drawer
 * header, the menu title, AppUtils.userId, and the favourites merged from local preferences and
 * FirebaseDatabase. Log Out is checked against FirebaseAuth. The shadowed signOut lets that path
 * finish without Play services, and tearDown clears the shared sign-in state between tests.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Google sign-in in the drawer, Firebase Auth / Database stand-ins behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.ShadowGoogleSignInApi.class)
public class SignInTest {

    /** The host's part of "Log Out": Play services (absent here) answers the Google sign-out at once. */
    @Implements(className = "com.google.android.gms.auth.api.signin.internal.zzf", isInAndroidSdk = false)
    public static class ShadowGoogleSignInApi {
        /**
         * Returns an already completed success, so the logout callback runs on the next looper
         * idle.
         */
        @Implementation
        protected PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * Built inside each test, after any data is seeded, so its first load reads that data.
     */
    NavigationDrawerActivity activity;

    @After
    public void tearDown() {
        // The FirebaseAuth user and the static AppUtils.userId live for the whole process, so both
        // are cleared after each test.
        FirebaseAuth.getInstance().signOut();
        AppUtils.userId = null;
    }

    /** A Google ID token (JWT) with these claims. */
    static String idToken(String sub, String name, String email, String picture) {
        // The claims are joined without escaping, so the arguments must not contain quotes or
        // backslashes.
        String claims = "{\"sub\":\"" + sub + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"picture\":\"" + picture + "\"}";
        // URL-safe Base64 without padding is the encoding that JWT segments use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Builds the three dot-separated parts: header, claims and a fixed last segment.
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** The sign-in screen's result: a signed-in account carrying the ID token. */
    static Intent signedIn(String idToken) throws Exception {
        // tokenId carries the built token; the large expirationTime keeps the account from reading
        // as expired.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"117\",\"tokenId\":\"" + idToken
                + "\",\"email\":\"fatima@mail.example\",\"displayName\":\"Fatima\",\"expirationTime\":\"" + Long.MAX_VALUE / 2
                + "\",\"obfuscatedIdentifier\":\"117\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // The result intent carries only the account extra, and no status.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Taps "Log In" and answers the Google sign-in screen it starts with the result. */
    void logIn(Intent result) {
        openFromDrawer(activity, R.id.nav_log);
        // The sign-in screen is recorded for a result rather than launched, so its intent can be
        // answered directly.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // receiveResult delivers the answer to the activity's result handling; the idle lets the
        // sign-in callbacks that follow complete.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    String header(int id) {
        // The greeting and the email live in the drawer's first header view.
        return ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    String logItem() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_log).getTitle().toString();
    }

    @Test
    public void logInGreetsTheUserAndMergesTheirData() throws Exception {
        // Remote data is keyed by "u-117", the sub claim that later becomes AppUtils.userId.
        FirebaseDatabase.getInstance().getReference("new_favs").child("u-117").setValue("[{\"type\":0,\"title\":\"Dua Kumayl\",\"link\":\"E1\"}]");
        FirebaseDatabase.getInstance().getReference("hadiths").child("u-117").setValue("[12,40]");
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("new_favs", "[{\"type\":0,\"title\":\"Ziyarat Ashura\",\"link\":\"G4\"}]").putString("hadiths", "[7]").commit();
        // Built after both stores are seeded, so the local lists are loaded before sign-in merges
        // the remote ones.
        activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        assertEquals("Log In", logItem());

        logIn(signedIn(idToken("u-117", "Fatima Zahra", "fatima@mail.example", server.baseUrl() + "/images/najaf.png")));
        assertEquals("Salamun Alaika, Fatima Zahra!", header(R.id.nav_header_name));
        assertEquals("fatima@mail.example", header(R.id.nav_header_email));
        assertEquals("Log Out", logItem());
        assertEquals("u-117", AppUtils.userId);
        // The lookups use a null title, so the match rests on type and link; E1 comes from the
        // remote list and G4 from the local one.
        assertTrue(AppUtils.favorites.contains(new UniversalItemData(0, null, "E1")));
        assertTrue(AppUtils.favorites.contains(new UniversalItemData(0, null, "G4")));
        // The local 7 comes first, followed by the remote 12 and 40.
        assertEquals(Arrays.asList(7, 12, 40), AppUtils.favoriteHadiths);

        // Leaving the home screen saves the favourites, now also for the user
        openFromDrawer(activity, R.id.nav_tasbeeh);
        // A one-slot array lets the anonymous listener hand its value out, and the assertions
        // right after it expect the callback to have run already.
        Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("new_favs/u-117").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                stored[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // Both the remote E1 and the local G4 were written back under the user's path.
        assertTrue(String.valueOf(stored[0]).contains("\"G4\""));
        assertTrue(String.valueOf(stored[0]).contains("\"E1\""));

        // With a user signed in, the same menu item logs out; the idle runs the shadowed signOut
        // result.
        openFromDrawer(activity, R.id.nav_log);
        ShadowLooper.idleMainLooper();
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Log In", logItem());
        assertEquals("Salamun Alaika!", header(R.id.nav_header_name));
        // Logout also signs out of FirebaseAuth, not just the drawer labels.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void failedSignInLeavesItSignedOut() throws Exception {
        activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();

        // Google sign-in cancelled
        logIn(new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("Log In", logItem());
        assertEquals("Salamun Alaika!", header(R.id.nav_header_name));

        // Google signed in, but Firebase refuses the token
        logIn(signedIn("not-a-token"));
        // Google returned an account, but its token is not a JWT, so the Firebase step fails and
        // shows this toast.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Log In", logItem());
        assertNull(AppUtils.userId);
    }
}
