/*
 * Stand-in for Firestore's DocumentReference: one document of the in-process store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    /**
     * Only a Map works here, other objects fail the cast, whereas the Firestore SDK also maps
     * plain Java objects to fields.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (store) {
            store.documents.put(path, new HashMap<>((Map<String, Object>) data));
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (store) {
            data = store.documents.get(path);
        }
        return Tasks.forResult(new DocumentSnapshot(getId(), data == null ? null : new HashMap<>(data)));
    }

    public Task<Void> delete() {
        synchronized (store) {
            store.documents.remove(path);
        }
        return Tasks.forResult(null);
    }
}
