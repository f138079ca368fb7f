/*
 * Hosts a navigation drawer that swaps content fragments into one container and handles Google
 * sign-in linked to Firebase Authentication. On creation it fills static AppUtils state with item
 * metadata from an asset, the screen size, favorites and favorite hadith IDs, and then shows the
 * first menu entry's fragment. Selecting a drawer entry clears the back stack. It then either
 * stores a fragment in pendingFragment for a drawer listener to commit once the drawer closes, or
 * it starts another activity, sign-in or sign-out. Sign-in results pass through onActivityResult
 * to Firebase, and updateUser then refreshes the drawer header, the log entry's title and
 * AppUtils.userId, and merges favorites stored in the Firebase Realtime Database.
 */
package com.landania.shiacompanion.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.fragments.CounterFragment;
import com.landania.shiacompanion.fragments.HolyShrinesFragment;
import com.landania.shiacompanion.fragments.HomeFragment;
import com.landania.shiacompanion.fragments.NewLibraryFragment;
import com.landania.shiacompanion.fragments.OfflineContentFragment;
import com.landania.shiacompanion.fragments.PdfBooksFragment;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener and, through enableAutoManage in onCreate, as the
 * Google API client's connection-failure listener.
 */
public class NavigationDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {


    NavigationView navigationView;
    /**
     * Fragment picked by the latest drawer selection and not yet committed. It is null when the
     * selection opened no fragment, and it is set back to null after a commit.
     */
    Fragment pendingFragment;
    private FirebaseAuth firebaseAuth;
    /**
     * Sign-in entry of the drawer menu. It is assigned only on a fresh start, when
     * savedInstanceState is null, so updateUser checks it for null before changing its title.
     */
    MenuItem logMenuItem;

    CircleImageView headerPic;
    TextView headerName;
    TextView headerEmail;
    /**
     * Stays null until onNavigationItemSelected runs for the first time. onBackPressed takes null
     * to mean that no selection has happened yet.
     */
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_navigation_drawer);

        // Runs before any view or fragment is set up, so the AppUtils metadata, favorites and
        // hadith lists are filled before the first fragment below is created.
        loadLocalData();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        // On a fresh start the first menu item is selected in code: onNavigationItemSelected fills
        // pendingFragment, and the fragment is committed here rather than left for the drawer
        // listener. On recreation the fragment manager restores the existing fragment instead.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, pendingFragment, "FRAG").commit();
            navigationView.getMenu().getItem(0).setChecked(true);
            logMenuItem = navigationView.getMenu().findItem(R.id.nav_log);
        }

        View headerView = navigationView.getHeaderView(0);

        headerPic = (CircleImageView) headerView.findViewById(R.id.nav_header_pic);
        headerName = (TextView) headerView.findViewById(R.id.nav_header_name);
        headerEmail = (TextView) headerView.findViewById(R.id.nav_header_email);

        // The ID token requested for the web client ID is what firebaseAuthWithGoogle exchanges
        // for a Firebase credential. The email is shown in the drawer header.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Set by the first back press at the root screen. A runnable resets it 2000 ms later, so only
     * a second press inside that window exits.
     */
    boolean backPressedOnce = false;

    /**
     * Order matters. An open drawer is closed first. With no selection yet (fragmentManager null)
     * or a non-empty back stack, default handling runs. Otherwise exiting needs two presses.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                if (fragmentManager == null) {
                    super.onBackPressed();
                    return;
                }

                if (fragmentManager.getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                } else {
                    if (backPressedOnce) {
                        AppUtils.showToast(this, "Stay UMARless");
                        super.onBackPressed();
                        return;
                    }

                    this.backPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                    // Example: presses at 0 s and 1.5 s exit the activity, while presses at 0 s
                    // and 2.5 s show the prompt twice.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the drawer and also directly from onCreate. Returning true marks the item as the
     * selected one.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Cleared first so that entries which open an activity, a share chooser or sign-in leave
        // nothing for the drawer listener to commit.
        pendingFragment = null;
        fragmentManager = getSupportFragmentManager();

        // Pop the back stack until it is empty or popping fails
        while (fragmentManager.getBackStackEntryCount() > 0) {
            if (!fragmentManager.popBackStackImmediate())
                break;
        }

        assert getSupportActionBar() != null;
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Only the home entry sets the title here. Other screens can set their own title
                // through setToolbarTitle.
                getSupportActionBar().setTitle("Shia Companion");
                pendingFragment = HomeFragment.newInstance();
                break;
            case R.id.nav_tasbeeh:
                pendingFragment = CounterFragment.newInstance();
                break;
            case R.id.nav_library:
                pendingFragment = NewLibraryFragment.newInstance();
                break;
            case R.id.nav_old_library:
                pendingFragment = PdfBooksFragment.newInstance();
                break;
            case R.id.nav_holy_shrines:
                // One fragment class serves two entries, told apart by the argument 0 or 1.
                pendingFragment = HolyShrinesFragment.newInstance(0);
                break;
            case R.id.nav_islamic_channels:
                pendingFragment = HolyShrinesFragment.newInstance(1);
                break;
            case R.id.nav_offline_content:
                pendingFragment = OfflineContentFragment.newInstance();
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out Shia Companion v2.0\n- https://play.google.com/store/apps/details?id=com.landania.shiacompanion");
                shareIntent.setType("text/plain");
                // With this flag the chooser is removed from the task when the task is reset.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(Intent.createChooser(shareIntent, "Share via..."));
                break;
            case R.id.nav_prefs:
                startActivity(new Intent(this, PrefsActivity.class));
                break;
            case R.id.nav_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.landania.shiacompanion"));
                startActivity(intent);
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.nav_log:
                // The branch is chosen by the item's title, which updateUser and onStart keep at
                // "Log In" or "Log Out". Any title other than "Log In" leads to sign-out.
                if (item.getTitle().equals("Log In")) {
                    signIn();
                } else {
                    signOut();
                }
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
            // The chosen fragment is added from this listener's onDrawerClosed, not here.
            // pendingFragment is then cleared so later callbacks add nothing.
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (pendingFragment != null) {
                        // Returns early without clearing pendingFragment when isAdded() is true.
                        if (pendingFragment.isAdded())
                            return;
                        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, pendingFragment, "FRAG").commit();
                    }
                    pendingFragment = null;
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }

        return true;
    }

    /**
     * Fills the static AppUtils state. metadata maps each key of items.json to its string value,
     * and the screen size is stored next. Favorites are then built in order from the legacy "favs"
     * key, from "new_favs", and from Firebase when a user ID is already known.
     */
    private void loadLocalData() {
        AppUtils.metadata = new HashMap<>();
        // Read and parse errors are only printed, which leaves metadata empty or partly filled.
        // getString also returns the string form of values that are not strings.
        try {
            String jsonSource = AppUtils.readAsset("items.json", this);
            JSONObject jsonObject = new JSONObject(jsonSource);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                AppUtils.metadata.put(key, jsonObject.getString(key));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // getSize reports the display size in pixels for the current rotation.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AppUtils.screenWidth = size.x;
        AppUtils.screenHeight = size.y;

        AppUtils.favorites = new ArrayList<>();


        // Legacy format: a JSON array of item keys. Each key becomes an item of type 0 whose title
        // is looked up in metadata, which gives null for an unknown key. The key is removed
        // afterwards, even when parsing failed, so this conversion happens once.
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("favs")) {
            try {
                List<String> fav = LoganSquare.parseList(PreferenceManager.getDefaultSharedPreferences(this).getString("favs", "[]"), String.class);

                for (String favItem : fav) {
                    UniversalItemData item = new UniversalItemData(0, AppUtils.metadata.get(favItem), favItem);
                    AppUtils.favorites.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("favs").apply();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // new_favs holds serialized UniversalItemData objects. Items that are already present
            // are skipped through contains, which depends on UniversalItemData's equals. Items of
            // type 0 get their title refreshed from metadata using their link as the key.
            List<UniversalItemData> favorites_new = LoganSquare.parseList(PreferenceManager.getDefaultSharedPreferences(this).getString("new_favs", "[]"), UniversalItemData.class);

            for (UniversalItemData item : favorites_new) {
                if (!AppUtils.favorites.contains(item)) {
                    if (item.type == 0)
                        item.title = AppUtils.metadata.get(item.link);
                    AppUtils.favorites.add(item);
                }
            }
        } catch (IOException e) {
            // The stored value is reset to an empty array so that the next launch can parse it,
            // and the activity is asked to finish.
            prefs.edit().putString("new_favs", "[]").apply();
            Toast.makeText(this, "Some error occurred, please restart the app", Toast.LENGTH_SHORT).show();
            finish();
            e.printStackTrace();
        }

        // Does nothing unless AppUtils.userId is already set. Otherwise the fetch starts from
        // updateUser once a signed-in user is known.
        loadFirebaseFavs();

        try {
            // On success the list is replaced as a whole. If parsing fails, favoriteHadiths keeps
            // whatever value it had before.
            AppUtils.favoriteHadiths = LoganSquare.parseList(PreferenceManager.getDefaultSharedPreferences(this).getString("hadiths", "[]"), Integer.class);
        } catch (IOException e) {
            prefs.edit().putString("hadiths", "[]").apply();
            Toast.makeText(this, "Some error occurred, please restart the app", Toast.LENGTH_SHORT).show();
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Reads new_favs/<userId> once, expecting a JSON string. Its items are appended to
     * AppUtils.favorites when they are not already present. Hadith favorites are fetched only
     * after this parse succeeds, and parse errors and cancelled reads are ignored.
     */
    private void loadFirebaseFavs() {
        if (AppUtils.userId != null)
            FirebaseDatabase.getInstance().getReference("new_favs/" + AppUtils.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        AppUtils.log((String) snapshot.getValue());
                        try {
                            List<UniversalItemData> favorites = LoganSquare.parseList(snapshot.getValue().toString(), UniversalItemData.class);
                            for (UniversalItemData universalItemData : favorites) {
                                if (!AppUtils.favorites.contains(universalItemData)) {
                                    AppUtils.favorites.add(universalItemData);
                                }
                            }

                            // This is the only call site, so hadith favorites load only when the
                            // remote favorites exist and parse.
                            loadFirebaseHadiths();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }

    /**
     * Reads hadiths/<userId> once and merges the remote IDs into AppUtils.favoriteHadiths.
     */
    private void loadFirebaseHadiths() {
        AppUtils.log("fetchHadithFavs: ");
        if (AppUtils.userId != null)
            FirebaseDatabase.getInstance().getReference("hadiths/" + AppUtils.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    AppUtils.log("onDataChange: " + snapshot.getValue());

                    if (snapshot.getValue() != null) {
                        AppUtils.log((String) snapshot.getValue());
                        try {
                            List<Integer> favoritesHadith = LoganSquare.parseList(snapshot.getValue().toString(), Integer.class);
                            // Builds an ordered union in which local IDs come first, then new
                            // remote IDs, with duplicates dropped. Example: local [3, 7] and
                            // remote [7, 9] give [3, 7, 9].
                            Set<Integer> hadithSet = new LinkedHashSet<>(AppUtils.favoriteHadiths);
                            hadithSet.addAll(favoritesHadith);
                            // The list is cleared and refilled rather than reassigned, so
                            // AppUtils.favoriteHadiths keeps the same list object.
                            AppUtils.favoriteHadiths.clear();
                            AppUtils.favoriteHadiths.addAll(hadithSet);
                            AppUtils.log("initialSetup: " + AppUtils.favoriteHadiths.size());
                        } catch (IOException e) {
                            return;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }

    /**
     * Built in onCreate, then used by signIn and signOut.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 1;

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Google sign-in intent
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                updateUser(null);
                // Google Sign In failed, update UI appropriately
            }
        } else if (requestCode == 1000) {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.flContent);
            if (frag != null)
                frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential without an access token. The
     * listener is scoped to this activity, so it is removed when the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AppUtils.showToast(NavigationDrawerActivity.this, "Log In successfull");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            updateUser(user);
                        } else {
                            Log.w("ShiaCompanion", "signInWithCredential:failure", task.getException());
                            Toast.makeText(NavigationDrawerActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                            updateUser(null);
                        }
                    }
                });
    }

    /**
     * Handles both the signed-in and the signed-out state of the header, the log entry's title and
     * AppUtils.userId.
     */
    private void updateUser(FirebaseUser user) {
        if (user != null) {
            headerEmail.setVisibility(View.VISIBLE);
            Glide.with(this).load(user.getPhotoUrl()).into(headerPic);
            headerName.setText("Salamun Alaika, " + user.getDisplayName() + "!");
            headerEmail.setText(user.getEmail());
            if (logMenuItem != null) logMenuItem.setTitle("Log Out");
            // Must be set before loadFirebaseFavs, which skips the fetch while userId is null.
            AppUtils.userId = user.getUid();
            loadFirebaseFavs();
        } else {
            headerName.setText("Salamun Alaika!");
            headerEmail.setVisibility(View.GONE);
            Glide.with(this).load(R.drawable.blank_profile_pic).apply(AppUtils.glideOptions).into(headerPic);
            if (logMenuItem != null) logMenuItem.setTitle("Log In");
            // Clearing userId stops further Firebase favorite fetches. Favorites already loaded
            // stay in memory.
            AppUtils.userId = null;
        }
    }

    /**
     * Signs out of Firebase immediately, then out of Google. The header is reset only when the
     * Google sign-out result arrives.
     */
    private void signOut() {
        firebaseAuth.signOut();
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                Toast.makeText(NavigationDrawerActivity.this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                updateUser(null);
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on every start, including a return from another activity, so the header and the log
     * entry always reflect the current Firebase user. The item is looked up again here because
     * logMenuItem stays null after a recreation.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        updateUser(user);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_log);

        //Setting login/logout title based on whether user is signed in
        if (user != null) {
            item.setTitle("Log Out");
        } else {
            item.setTitle("Log In");
        }
    }

    /**
     * For content fragments to set the title. Nothing happens when getSupportActionBar() is null.
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
