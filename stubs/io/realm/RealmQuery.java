// Stand-in for Realm's io.realm.RealmQuery (see Realm.java): filters the rows of one class by field.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final List<E> rows;

    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    /**
     * A field that is not a String just never matches here, where Realm throws.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matching = new ArrayList<>();
        for (E row : rows) {
            if (Objects.equals(Realm.fieldValue(row, fieldName), value)) {
                matching.add(row);
            }
        }
        return new RealmQuery<>(realm, matching);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }
}
