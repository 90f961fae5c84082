/*
 * Adapts SimpleArrayMap's interleaved key/value storage to the java.util.Map interface. The
 * entrySet, keySet and values views all come from one MapCollections adapter created on first use.
 * Its callbacks read mArray and mSize directly and send writes to put, setValueAt, removeAt and
 * clear on this map, so edits made through a view change this map.
 */
package unnamed;

import androidx.collection.MapCollections;
import androidx.collection.SimpleArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Null until the first view is requested; getCollectionsView then keeps this adapter and
     * reuses it.
     */
    MapCollections<K, V> keyedCollections;

    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(SimpleArrayMap arrayMap) {
        super(arrayMap);
    }

    /**
     * Builds the adapter at most once and returns the stored one on later calls.
     */
    private MapCollections<K, V> getCollectionsView() {
        if (this.keyedCollections == null){
            keyedCollections = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    // This is the entry count, not the array length: mArray holds two slots per
                    // entry.
                    return ArrayMap.this.mSize;
                }

                @Override
                protected Object colGetEntry(int i, int index) {
                    // Keys and values are interleaved in mArray: entry i has its key at 2i and its
                    // value at 2i+1, so entry 3's value is at 7.
                    return ArrayMap.this.mArray[(i << 1) + index];
                }

                @Override
                protected int colIndexOfKey(Object keyObj) {
                    return ArrayMap.this.indexOfKey(keyObj);
                }

                @Override
                protected int colIndexOfValue(Object valObj) {
                    return ArrayMap.this.indexOfValue(valObj);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K k, V v) {
                    ArrayMap.this.put(k, v);
                }

                @Override
                protected V colSetValue(int i, V v) {
                    return ArrayMap.this.setValueAt(i, v);
                }

                @Override
                protected void colRemoveAt(int i) {
                    ArrayMap.this.removeAt(i);
                }

                @Override
                protected void colClear() {
                    ArrayMap.this.clear();
                }
            };
        }

        return this.keyedCollections;
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        // Reserves room once for the worst case, where none of map's keys is already present;
        // overlapping keys just leave spare capacity. With 3 entries here and a 4-entry argument,
        // capacity becomes at least 7.
        this.ensureCapacity(this.mSize + map.size());
        for(Entry<? extends K, ? extends V> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    public boolean containsAll(Collection<?> collection) {
        return MapCollections.containsAllHelper(this, collection);
    }


    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionsView().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionsView().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollectionsView().getValues();
    }
}
