/*
 * Stand-in for the Realm database (io.realm), written for this project: an in-memory store with
 * only the calls the app makes. Realm.init starts an empty store. Objects are kept as given, so a
 * change made to one inside a transaction is seen by every later query; nothing reaches a disk.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** The store outlives its instances, as a Realm file does, so closing one releases nothing. */
    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        table(checkWrite(object.getClass())).add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        table(checkWrite(clazz)).clear();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) new ArrayList<>(table(clazz)));
    }

    private Class<?> checkWrite(Class<?> clazz) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        return clazz;
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }
}
