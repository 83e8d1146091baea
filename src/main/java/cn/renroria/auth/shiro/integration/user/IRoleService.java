/*
 * Contract supplying role names by username for realm authorization.
 */
package cn.renroria.auth.shiro.integration.user;

import java.util.Set;

public interface IRoleService<T extends BaseRole> {

    Set<String> findRolesByUsername(String username);

}
