// Stand-in for Firebase App Indexing, which can't be had here: the index is kept in memory on the
// device; an update replaces the entries with the same url and completes at once.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private final List<Indexable.Entry> entries = new ArrayList<>();

    public static synchronized FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            Indexable.Entry entry = (Indexable.Entry) indexable;
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).url.equals(entry.url)) {
                    entries.remove(i);
                }
            }
            entries.add(entry);
        }
        return new Task<>(null, null);
    }
}
