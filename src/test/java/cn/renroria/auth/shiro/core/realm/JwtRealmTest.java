/*
 * Drives JwtRealm through a Shiro security manager built on a Spring context from Example. A token
 * from Example.login logs in and receives the roles and permissions that Example's services
 * report. Each refusal carries its own message. An expired token still held in the refresh cache
 * is replaced by a new valid one.
 */
package cn.renroria.auth.shiro.core.realm;

import cn.renroria.auth.shiro.cache.DefaultCacheConfig;
import cn.renroria.auth.shiro.cache.PersistentTokenCache;
import cn.renroria.auth.shiro.core.constant.CommonConstant;
import cn.renroria.auth.shiro.example.Example;
import cn.renroria.auth.shiro.integration.user.BaseUser;
import cn.renroria.auth.shiro.jwt.JwtToken;
import cn.renroria.auth.shiro.jwt.JwtUtil;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

class JwtRealmTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own context and
     * security manager, which close() releases.
     */
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class);

    private final DefaultSecurityManager securityManager = new DefaultSecurityManager(context.getBean(JwtRealm.class));

    @AfterEach
    void close() {
        securityManager.destroy();
        context.close();
    }

    /**
     * A new subject for every attempt keeps one login's state from carrying into the next.
     */
    private Subject login(String token) {
        Subject subject = new Subject.Builder(securityManager).buildSubject();
        subject.login(new JwtToken(token));
        return subject;
    }

    private void assertRefused(String token, String message) {
        // Passes only if login throws AuthenticationException with exactly this message.
        assertEquals(message, assertThrows(AuthenticationException.class, () -> login(token)).getMessage());
    }

    @Test
    void loginGrantsWhatTheServicesReport() {
        Subject subject = login(Example.login(context, "admin"));
        assertEquals("admin", ((BaseUser) subject.getPrincipal()).getUsername());
        assertTrue(subject.hasRole("admin"));
        assertTrue(subject.isPermitted("user:list"));
        assertFalse(subject.hasRole("guest"));
        assertFalse(subject.isPermitted("user:delete"));
    }

    @Test
    void refusalsGiveTheirMessages() {
        assertRefused(null, "token为空!");
        assertRefused("no-jwt", "token非法无效!");
        // Example's user map has no entry for nobody.
        assertRefused(Example.login(context, "nobody"), "用户不存在!");
        // Signed with the right secret but never put in the cache, unlike tokens from
        // Example.login.
        assertRefused(JwtUtil.sign("admin", Example.PASSWORD, 60_000), "Token失效，请重新登录!");
        assertRefused(Example.login(context, "locked"), "账号已被锁定,请联系管理员!");
    }

    @Test
    void expiredCachedTokenIsRefreshed() {
        // A negative lifetime makes the token expired by a minute already.
        String token = JwtUtil.sign("admin", Example.PASSWORD, -60_000);
        PersistentTokenCache<String> cache = context.getBean(DefaultCacheConfig.class).recentlyRefreshed;
        // The cache key is the user token prefix plus the token, and the stored value is the
        // token.
        cache.put(CommonConstant.PREFIX_USER_TOKEN + token, token);
        assertTrue(context.getBean(JwtRealm.class).jwtTokenRefresh(token, "admin", Example.PASSWORD));
        String refreshed = cache.get(CommonConstant.PREFIX_USER_TOKEN + token);
        // After the refresh, the same key holds a new token that verifies only with the admin name
        // and the shared secret.
        assertNotEquals(token, refreshed);
        assertTrue(JwtUtil.verify(refreshed, "admin", Example.PASSWORD));
        assertFalse(JwtUtil.verify(refreshed, "admin", "wrong"));
        assertFalse(JwtUtil.verify(refreshed, "locked", Example.PASSWORD));
    }
}
