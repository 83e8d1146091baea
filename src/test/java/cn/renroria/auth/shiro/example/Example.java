/*
 * Spring configuration that scans the library package and supplies user, role and permission
 * services backed by fixed in-memory data. login signs a token with the shared password as secret,
 * using the configured lifetime, and caches it under the prefixed key. main builds a security
 * manager on the realm. For each argument username, it logs in and prints the role and permission
 * checks, or prints the refusal message.
 */
package cn.renroria.auth.shiro.example;

import cn.renroria.auth.shiro.cache.DefaultCacheConfig;
import cn.renroria.auth.shiro.core.constant.CommonConstant;
import cn.renroria.auth.shiro.core.realm.JwtRealm;
import cn.renroria.auth.shiro.integration.user.BasePermission;
import cn.renroria.auth.shiro.integration.user.BaseRole;
import cn.renroria.auth.shiro.integration.user.BaseUser;
import cn.renroria.auth.shiro.integration.user.IPermissionService;
import cn.renroria.auth.shiro.integration.user.IRoleService;
import cn.renroria.auth.shiro.integration.user.IUserService;
import cn.renroria.auth.shiro.jwt.JwtToken;
import cn.renroria.auth.shiro.jwt.JwtUtil;
import cn.renroria.auth.shiro.jwt.ShiroJwtConfig;

import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 调用方示例: 提供三个service, 登录时签发token并放入缓存, 再由JwtRealm认证与授权
 */
@Configuration
@ComponentScan("cn.renroria.auth.shiro")
public class Example {

    public static final String PASSWORD = "123456";

    /**
     * There are two users: admin with status 1 and locked with status 0. userService returns null
     * for any other name, because Map.get finds no entry.
     */
    private static final Map<String, BaseUser> USERS = Map.of("admin", user("admin", 1), "locked", user("locked", 0));

    @Bean
    public IUserService<BaseUser> userService() {
        return USERS::get;
    }

    @Bean
    public IRoleService<BaseRole> roleService() {
        // Only admin has a role, named admin; every other name gets an empty set.
        return username -> "admin".equals(username) ? Set.of("admin") : Set.of();
    }

    @Bean
    public IPermissionService<BasePermission> permissionService() {
        // Only admin is granted user:list; any other name gets no permissions.
        return username -> "admin".equals(username) ? Set.of("user:list") : Set.of();
    }

    /**
     * 登录: 签发token并放入缓存
     */
    public static String login(ApplicationContext context, String username) {
        // The secret is the shared password, and the lifetime comes from ShiroJwtConfig.
        String token = JwtUtil.sign(username, PASSWORD, context.getBean(ShiroJwtConfig.class).getExpireTime());
        // The key is the user token prefix followed by the token itself, and the cached value is
        // the token.
        context.getBean(DefaultCacheConfig.class).recentlyRefreshed.put(CommonConstant.PREFIX_USER_TOKEN + token, token);
        return token;
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
            DefaultSecurityManager securityManager = new DefaultSecurityManager(context.getBean(JwtRealm.class));
            // Each argument is a username tried in turn. A refusal prints its message and the loop
            // goes on.
            for (String username : args) {
                Subject subject = new Subject.Builder(securityManager).buildSubject();
                try {
                    subject.login(new JwtToken(login(context, username)));
                    System.out.println(subject.getPrincipal() + " role admin: " + subject.hasRole("admin")
                            + ", permission user:list: " + subject.isPermitted("user:list"));
                } catch (AuthenticationException e) {
                    System.out.println(username + ": " + e.getMessage());
                }
            }
            // Destroyed while still inside the try block, so it happens before the context is
            // closed.
            securityManager.destroy();
        }
    }

    /**
     * Every user gets the same password, PASSWORD, which is also the signing secret in login.
     */
    private static BaseUser user(String username, int status) {
        BaseUser user = new BaseUser();
        user.setUsername(username);
        user.setPassword(PASSWORD);
        user.setStatus(status);
        return user;
    }
}
