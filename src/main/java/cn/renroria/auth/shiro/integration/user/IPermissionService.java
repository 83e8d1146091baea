/*
 * Contract supplying permission strings by username for realm authorization.
 */
package cn.renroria.auth.shiro.integration.user;

import java.util.Set;

public interface IPermissionService<T extends BasePermission> {

    Set<String> findPermissionsByUsername(String username);
}
