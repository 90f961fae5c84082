package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over the base class's array storage; the collection views are made on first use.
 */
public class ArrayMap<K, V> extends iu<K, V> implements Map<K, V> {
    it<K, V> keyedCollections;

    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(iu arrayMap) {
        super(arrayMap);
    }

    private it<K, V> getCollectionsView() {
        // Created once and reused, so every later view shares the same helper.
        if (this.keyedCollections == null){
            keyedCollections = new it<K, V>() {
                @Override
                protected int a() {
                    return ArrayMap.this.h;
                }

                @Override
                protected Object a(int i, int index) {
                    // Keys and values are interleaved in g: entry i has its key at 2i and its
                    // value at 2i+1, so entry 3's value is at 7.
                    return ArrayMap.this.g[(i << 1) + index];
                }

                @Override
                protected int a(Object keyObj) {
                    return ArrayMap.this.a(keyObj);
                }

                @Override
                protected int b(Object valObj) {
                    return ArrayMap.this.b(valObj);
                }

                @Override
                protected Map<K, V> b() {
                    return ArrayMap.this;
                }

                @Override
                protected void a(K k, V v) {
                    ArrayMap.this.put(k, v);
                }

                @Override
                protected V a(int i, V v) {
                    return ArrayMap.this.a(i, v);
                }

                @Override
                protected void a(int i) {
                    ArrayMap.this.d(i);
                }

                @Override
                protected void c() {
                    ArrayMap.this.clear();
                }
            };
        }

        return this.keyedCollections;
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows the arrays once for the whole batch, so the puts do not resize one by one;
        // duplicate keys make this more than needed.
        this.a(this.h + map.size());
        for(Entry<? extends K, ? extends V> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    public boolean containsAll(Collection<?> collection) {
        // True only if every element of the collection is a key of this map.
        return it.c(this, collection);
    }


    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionsView().d();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionsView().e();
    }

    @Override
    public Collection<V> values() {
        return getCollectionsView().f();
    }
}
