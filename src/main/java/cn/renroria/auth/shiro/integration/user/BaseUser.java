/*
 * Holds a user's name, password and status, with Lombok generating accessors, equals, hashCode and
 * toString.
 */
package cn.renroria.auth.shiro.integration.user;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 系统用户的集成基类
 */
@Data
@EqualsAndHashCode
@ToString
public class BaseUser {

    private String username;

    private String password;

    // 1: 正常, 其他: 锁定
    private Integer status;
}
