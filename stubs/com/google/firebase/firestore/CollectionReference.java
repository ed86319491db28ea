/*
 * Stand-in for Firestore's CollectionReference: the documents directly under a path of the in-process store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }

    /**
     * Stores at once and returns a finished Task; IDs are UUIDs, not the 20-character IDs the
     * Firestore SDK generates.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document(UUID.randomUUID().toString());
        synchronized (store) {
            store.documents.put(ref.getPath(), new HashMap<>(data));
        }
        return Tasks.forResult(ref);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        String prefix = path + "/";
        synchronized (store) {
            for (Map.Entry<String, Map<String, Object>> entry : store.documents.entrySet()) {
                String rest = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()) : null;
                if (rest != null && !rest.contains("/")) {
                    found.add(new QueryDocumentSnapshot(rest, new HashMap<>(entry.getValue())));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
