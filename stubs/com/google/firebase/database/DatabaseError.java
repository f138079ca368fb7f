// Stand-in for Firebase Realtime Database's DatabaseError (not served here): a read failure (the in-process store never fails).
package com.google.firebase.database;

public class DatabaseError {
}
