/*
 * Stand-in for Realm's query results (see Realm.java): a copy of the rows found.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(List<E> rows) {
        super(rows);
    }
}
