/*
 * Holds the shared token cache built once in the constructor with the configured expireTime;
 * JwtRealm reads and rewrites its recentlyRefreshed entries during authentication.
 */
package cn.renroria.auth.shiro.cache;

import cn.renroria.auth.shiro.jwt.ShiroJwtConfig;

import org.springframework.context.annotation.Configuration;

@Configuration
public class DefaultCacheConfig {
    
    private ShiroJwtConfig shiroJwtConfig;
    public PersistentTokenCache<String> recentlyRefreshed;
    
    public DefaultCacheConfig(final ShiroJwtConfig shiroJwtConfig) {
        this.shiroJwtConfig = shiroJwtConfig;
        this.recentlyRefreshed = new PersistentTokenCache<>(shiroJwtConfig.getExpireTime());
    }
}
