/*
 * Stand-in for Firestore's WriteBatch: sets and deletes kept until commit, then applied together.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore store;
    private final List<Runnable> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore store) {
        this.store = store;
    }

    public WriteBatch set(final DocumentReference ref, final Object data) {
        writes.add(() -> ref.set(data));
        return this;
    }

    public WriteBatch delete(final DocumentReference ref) {
        writes.add(ref::delete);
        return this;
    }

    /**
     * May run again here; the Firestore SDK rejects any use of a batch after commit.
     */
    public Task<Void> commit() {
        synchronized (store) {
            for (Runnable write : writes) {
                write.run();
            }
        }
        return Tasks.forResult(null);
    }
}
