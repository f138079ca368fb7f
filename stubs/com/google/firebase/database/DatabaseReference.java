// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): one path in the in-process store.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    public void setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
        }
    }

    /** Hands over the value stored now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database.values) {
            value = database.values.get(path);
        }
        // Runs at once on the caller's thread, unlike Firebase, which calls back later on the main
        // thread.
        listener.onDataChange(new DataSnapshot(value));
    }
}
