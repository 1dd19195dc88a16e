/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim values
 * under memory pressure; get drops a key whose value was collected and returns null.
 */
package com.weltaren.imagecache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
    Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

    public V put(K k, V v) {
        SoftReference<V> old = mTable.put(k, new SoftReference<V>(v));
        // Null when there was no entry or when its value was already collected.
        return old == null ? null : old.get();
    }

    public V get(K k) {
        V ret;
        SoftReference<V> val = mTable.get(k);
        if (val == null)
            ret = null;
        else {
            ret = val.get();
            if (ret == null)
                mTable.remove(k);
        }
        return ret;
    }

    public V remove(K k) {
        SoftReference<V> v = mTable.remove(k);
        return v == null ? null : v.get();
    }
}
