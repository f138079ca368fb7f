// Stand-in for Firebase Auth (not served here): signs in from a Google ID token's claims, in process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The user is read from the credential's ID token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Completes at once and takes the user from the token's payload without checking it, where
        // Firebase Auth verifies the credential with its backend and completes later.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            currentUser = FirebaseUser.fromIdToken(credential.idToken);
            source.setResult(new AuthResult(currentUser));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
