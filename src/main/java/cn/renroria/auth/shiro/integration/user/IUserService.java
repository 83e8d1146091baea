/*
 * Returns the user by username; the realm treats null as a missing user.
 */
package cn.renroria.auth.shiro.integration.user;

/**
 * 系统用户的service接口
 */
public interface IUserService<T extends BaseUser> {

    T findUserByUsername(String username);
}
