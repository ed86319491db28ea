/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), whose server can't be had here:
 * an in-process document store. Documents are maps kept by path; results come through real Tasks.
 */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Every stored document by its full path ("a/b/c/d"). */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * No segment-count check here; Firestore rejects even-length collection paths.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, normalize(path));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, normalize(path));
    }

    /** Paths are slash-separated segments; leading, trailing and doubled slashes are dropped, as Firestore does. */
    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }
}
