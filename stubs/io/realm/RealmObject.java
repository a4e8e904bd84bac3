// Stand-in for Realm's io.realm.RealmObject: the base class of the stored models (see Realm.java).
package io.realm;

public abstract class RealmObject {
}
