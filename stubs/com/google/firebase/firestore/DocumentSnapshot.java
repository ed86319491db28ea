/*
 * Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields, or none when it doesn't exist.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /**
     * Any value becomes text; Firestore throws for non-strings.
     */
    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
