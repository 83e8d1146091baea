/*
 * Checks that a value is returned within its span, and that a cache with a negative span loses the
 * value at once, since its expiry is already in the past.
 */
package cn.renroria.auth.shiro.cache;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PersistentTokenCacheTest {

    @Test
    void entryIsGoneOnceItsTimeRunsOut() {
        PersistentTokenCache<String> live = new PersistentTokenCache<>(60_000);
        live.put("key", "token");
        assertEquals("token", live.get("key"));
        PersistentTokenCache<String> expired = new PersistentTokenCache<>(-1);
        expired.put("key", "token");
        assertNull(expired.get("key"));
    }
}
