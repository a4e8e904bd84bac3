/*
 * Stand-in for Realm (io.realm). The served Realm needs Android's own native libraries and a Gradle
 * bytecode plugin, so it can't load under Robolectric. This small working replacement keeps the rows
 * of each realm in a file named after it under the folder that Realm.init(context) names (the app's
 * files folder), written after every transaction, so they survive a restart. Queries and sorting go
 * by field name, and after a transaction each change listener is called back on the looper of the
 * thread that added it.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final String CLASS_KEY = "class";
    private static final Map<File, Store> STORES = new HashMap<>();
    private static File folder;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        folder = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (Realm.class) {
            if (folder == null) {
                throw new IllegalStateException("Call Realm.init(Context) before using Realm");
            }
            File file = new File(folder, configuration.name);
            Store store = STORES.get(file);
            if (store == null) {
                store = new Store(file);
                STORES.put(file, store);
            }
            return new Realm(store);
        }
    }

    /**
     * The query holds a snapshot of the rows taken here, so later commits don't reach it or its
     * results, unlike Realm's live results.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            for (RealmObject row : store.rows) {
                if (clazz.isInstance(row)) rows.add(clazz.cast(row));
            }
        }
        return new RealmQuery<>(this, rows);
    }

    /**
     * No write transaction is required here, and the same object is stored and returned, whereas
     * Realm throws outside a transaction and returns a new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            store.rows.add(object);
        }
        return object;
    }

    boolean delete(List<? extends RealmObject> rows) {
        boolean deleted = false;
        synchronized (store) {
            for (RealmObject row : rows) {
                for (Iterator<RealmObject> it = store.rows.iterator(); it.hasNext(); ) {
                    if (it.next() == row) {
                        it.remove();
                        deleted = true;
                    }
                }
            }
        }
        return deleted;
    }

    /** Runs the transaction under the realm's lock, writes the file, then notifies the listeners. */
    public void executeTransaction(Transaction transaction) {
        List<Registration> toNotify;
        synchronized (store) {
            // If the transaction throws, rows it already changed stay in memory though unsaved,
            // while Realm cancels the transaction and rolls them back.
            transaction.execute(this);
            store.save();
            toNotify = new ArrayList<>(store.registrations);
        }
        for (final Registration registration : toNotify) {
            registration.handler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    registration.listener.onChange(registration.realm);
                }
            });
        }
    }

    /** Every instance of one realm shares its rows, so each already sees the latest commit. */
    public void refresh() {
    }

    /**
     * Only this instance's listeners are dropped and the instance stays usable, whereas Realm
     * throws on any later use of a closed instance.
     */
    public void close() {
        synchronized (store) {
            for (Iterator<Registration> it = store.registrations.iterator(); it.hasNext(); ) {
                if (it.next().realm == this) it.remove();
            }
        }
    }

    /** The listener is called on the looper of the calling thread, as Realm does. */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        Handler handler = new Handler();
        synchronized (store) {
            for (Registration registration : store.registrations) {
                if (registration.realm == this && registration.listener == listener) return;
            }
            store.registrations.add(new Registration(this, listener, handler));
        }
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        synchronized (store) {
            for (Iterator<Registration> it = store.registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.realm == this && registration.listener == listener) it.remove();
            }
        }
    }

    static Object fieldValue(Object row, String fieldName) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + row.getClass().getSimpleName());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static final class Registration {
        final Realm realm;
        final RealmChangeListener listener;
        final Handler handler;

        Registration(Realm realm, RealmChangeListener listener, Handler handler) {
            this.realm = realm;
            this.listener = listener;
            this.handler = handler;
        }
    }

    /** The rows of one realm file, shared by every instance opened on it. */
    private static final class Store {
        final File file;
        final List<RealmObject> rows = new ArrayList<>();
        final List<Registration> registrations = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Store(File file) {
            this.file = file;
            if (!file.exists()) return;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                for (Map<String, Object> saved : (List<Map<String, Object>>) in.readObject()) {
                    RealmObject row = (RealmObject) Class.forName((String) saved.get(CLASS_KEY)).newInstance();
                    for (Field field : fields(row.getClass())) {
                        field.set(row, saved.get(field.getName()));
                    }
                    rows.add(row);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Can't read realm " + file, e);
            }
        }

        void save() {
            ArrayList<HashMap<String, Object>> saved = new ArrayList<>();
            try {
                for (RealmObject row : rows) {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put(CLASS_KEY, row.getClass().getName());
                    for (Field field : fields(row.getClass())) {
                        values.put(field.getName(), field.get(row));
                    }
                    saved.add(values);
                }
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(saved);
                }
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException("Can't write realm " + file, e);
            }
        }
    }
}
