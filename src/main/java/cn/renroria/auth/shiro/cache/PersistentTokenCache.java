/*
 * Holds values under string keys, each expiring a fixed span after its latest put. get hides and
 * drops an expired entry, and put sweeps all expired entries at most once per span.
 */
package cn.renroria.auth.shiro.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带过期时间的token缓存, 每次put后重新计时
 */
public class PersistentTokenCache<T> {

    private final long expireMillis;

    private final Map<String, Entry<T>> cache = new ConcurrentHashMap<>();

    /**
     * Time of the next sweep. It starts at zero, so the first put always sweeps.
     */
    private volatile long nextSweep;

    public PersistentTokenCache(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    /**
     * 取出未过期的值, 过期则移除并返回null
     */
    public T get(String key) {
        Entry<T> entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expireAt() <= System.currentTimeMillis()) {
            // The two-argument remove leaves alone a fresh entry that another thread has just put
            // under the same key.
            cache.remove(key, entry);
            return null;
        }
        return entry.token();
    }

    /**
     * 存入值并重新计时, 每过一个过期时长清理一次已过期的值
     */
    public void put(String key, T token) {
        long now = System.currentTimeMillis();
        if (now >= nextSweep) {
            nextSweep = now + expireMillis;
            cache.values().removeIf(entry -> entry.expireAt() <= now);
        }
        cache.put(key, new Entry<>(token, now + expireMillis));
    }

    private record Entry<T>(T token, long expireAt) {
    }
}
