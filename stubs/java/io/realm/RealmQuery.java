/*
 * Stand-in for Realm's queries (see Realm.java): filters the rows of one class by public fields.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        try {
            for (E row : rows) {
                // Only public fields are found here, whereas Realm queries any persisted field by
                // name, whatever its visibility.
                if (Objects.equals(row.getClass().getField(fieldName).get(row), value)) {
                    matches.add(row);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
        return new RealmQuery<>(matches);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
