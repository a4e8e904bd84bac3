// Stand-in for Realm's io.realm.RealmResults (see Realm.java): a snapshot of matching rows.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName, Sort sortOrder) {
        Comparator<E> byField = new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable x = (Comparable) Realm.fieldValue(a, fieldName);
                Comparable y = (Comparable) Realm.fieldValue(b, fieldName);
                if (x == null || y == null) return x == y ? 0 : (x == null ? -1 : 1);
                return x.compareTo(y);
            }
        };
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, sortOrder == Sort.ASCENDING ? byField : Collections.reverseOrder(byField));
        return new RealmResults<>(realm, sorted);
    }

    /**
     * No write transaction is checked here, while Realm throws when called outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = realm.delete(rows);
        rows.clear();
        return deleted;
    }
}
