/*
 * Authenticates Shiro JwtToken requests and builds their roles and permissions. Authentication
 * takes the raw token string as the credential and derives the username through JwtUtil. It then
 * loads the user and accepts the token only if the shared recentlyRefreshed cache already holds an
 * entry for it, and finally requires status 1. Each accepted check rewrites that cache entry.
 * Authorization reads the stored user principal and queries roles and permissions by its username.
 */
package cn.renroria.auth.shiro.core.realm;

import cn.renroria.auth.shiro.cache.DefaultCacheConfig;
import cn.renroria.auth.shiro.core.constant.CommonConstant;
import cn.renroria.auth.shiro.integration.user.BaseUser;
import cn.renroria.auth.shiro.integration.user.IPermissionService;
import cn.renroria.auth.shiro.integration.user.IRoleService;
import cn.renroria.auth.shiro.integration.user.IUserService;
import cn.renroria.auth.shiro.jwt.JwtToken;
import cn.renroria.auth.shiro.jwt.JwtUtil;
import cn.renroria.auth.shiro.jwt.ShiroJwtConfig;

import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class JwtRealm extends AuthorizingRealm {

    private static final Logger log = LoggerFactory.getLogger(JwtRealm.class);

    private final IUserService userService;

    private final IRoleService roleService;

    private final IPermissionService permissionService;

    /**
     * Supplies the shared recentlyRefreshed cache that jwtTokenRefresh reads and writes.
     */
    private final DefaultCacheConfig defaultCacheConfig;

    /**
     * Provides the expireTime used when a replacement token is signed.
     */
    private final ShiroJwtConfig shiroJwtConfig;

    public JwtRealm(final IUserService userService, final IRoleService roleService, final IPermissionService permissionService,
                    final DefaultCacheConfig defaultCacheConfig, final ShiroJwtConfig shiroJwtConfig) {
        this.userService = userService;
        this.roleService = roleService;
        this.permissionService = permissionService;
        this.defaultCacheConfig = defaultCacheConfig;
        this.shiroJwtConfig = shiroJwtConfig;
    }

    /**
     * 只处理JwtToken
     */
    @Override
    public boolean supports(AuthenticationToken token) {
        // Only JwtToken instances reach doGetAuthenticationInfo, and its String cast of the
        // credentials depends on this filter.
        return token instanceof JwtToken;
    }

    /**
     * 认证信息.(身份验证)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken auth) throws AuthenticationException {
        log.debug("进入用户权限认证...");
        String token = (String) auth.getCredentials();
        // A null credential fails before any decoding or user lookup.
        if (token == null) {
            throw new AuthenticationException("token为空!");
        }
        BaseUser loginUser = this.checkUserToken(token);
        // The user object becomes the principal that doGetAuthorizationInfo later casts back to
        // BaseUser, and the token itself is kept as the credential.
        return new SimpleAuthenticationInfo(loginUser, token, getName());
    }

    /**
     * 授权
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        log.info("进入用户认证方法...");
        BaseUser sysUser = null;
        String username = null;
        // With no principals the username stays null and is passed as-is to both lookup services.
        if (principals != null) {
            sysUser = (BaseUser) principals.getPrimaryPrincipal();
            username = sysUser.getUsername();
        }

        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // 查询所应该拥有的角色信息
        Set<String> roles = roleService.findRolesByUsername(username);
        // setRoles replaces the role set, whereas permissions are added to the existing permission
        // set.
        info.setRoles(roles);
        // 查询所应该拥有的权限信息
        Set<String> permissions = permissionService.findPermissionsByUsername(username);
        info.addStringPermissions(permissions);
        return info;
    }

    /**
     * 校验token是否有效,判断是否需要更新
     */
    public BaseUser checkUserToken(String token) throws AuthenticationException {
        // 解密获得username，用于和数据库进行对比
        String username = JwtUtil.getUsername(token);
        if (username == null) {
            // A null username means the token yielded no username, so the user lookup is never
            // attempted.
            throw new AuthenticationException("token非法无效!");
        }

        // 查询用户信息
        BaseUser sysUser = userService.findUserByUsername(username);
        if (sysUser == null) {
            throw new AuthenticationException("用户不存在!");
        }
        // 判断用户名和密码是否正确
        if (!this.jwtTokenRefresh(token, username, sysUser.getPassword())) {
            // Reached when the cache has no entry for this token, whether or not the JWT itself
            // still verifies.
            throw new AuthenticationException("Token失效，请重新登录!");
        }
        // 判断用户状态
        if (sysUser.getStatus() != 1) {
            // This check runs after jwtTokenRefresh has already rewritten the cache entry, so a
            // locked account's entry is still refreshed before this rejection.
            throw new AuthenticationException("账号已被锁定,请联系管理员!");
        }
        return sysUser;
    }

    /**
     * Jwt Token刷新缓存时间
     */
    public boolean jwtTokenRefresh(String token, String userName, String passWord) {
        // The key is the prefix plus the full token, so token abc gives PREFIX_USER_TOKEN_abc. A
        // null or empty value means no usable entry exists, and this method never creates an entry
        // for such a key.
        String cacheToken = defaultCacheConfig.recentlyRefreshed.get(CommonConstant.PREFIX_USER_TOKEN + token);
        if (!StringUtils.isEmpty(cacheToken)) {
            // 校验token有效性
            if (!JwtUtil.verify(token, userName, passWord)) {
                // When verification fails, a fresh token is signed with the configured lifetime
                // and stored under the old token's key. Later requests with the old token
                // therefore still find a non-empty entry, but the new token is not returned to the
                // caller.
                String newAuthorization = JwtUtil.sign(userName, passWord, this.shiroJwtConfig.getExpireTime());
                // 设置超时时间
                defaultCacheConfig.recentlyRefreshed.put(CommonConstant.PREFIX_USER_TOKEN + token, newAuthorization);
            } else {
                // 设置超时时间
                defaultCacheConfig.recentlyRefreshed.put(CommonConstant.PREFIX_USER_TOKEN + token, cacheToken);
            }
            // Both branches accept the token once a cache entry exists; only the stored value
            // differs.
            return true;
        }
        return false;
    }
}
