// Stand-in for the Smack 3.x client library (modified fork, short names): util.Cache, a map
// bounded in size whose entries expire after maxLifetime ms.
package org.jivesoftware.smack.g;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;
    private final long maxLifetime;
    private final Map<Object, Long> born = new LinkedHashMap<Object, Long>();

    public b_2(int maxSize, long maxLifetime) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
        this.maxLifetime = maxLifetime;
    }

    @Override
    public synchronized V put(K key, V value) {
        born.put(key, System.currentTimeMillis());
        return super.put(key, value);
    }

    @Override
    public synchronized V get(Object key) {
        Long time = born.get(key);
        // Only get checks age, so containsKey, size and iteration still count expired entries,
        // which Smack's Cache culls first.
        if (time != null && maxLifetime > 0 && System.currentTimeMillis() - time > maxLifetime) {
            remove(key);
            return null;
        }
        return super.get(key);
    }

    @Override
    public synchronized V remove(Object key) {
        born.remove(key);
        return super.remove(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (maxSize >= 0 && size() > maxSize) {
            born.remove(eldest.getKey());
            return true;
        }
        return false;
    }
}
