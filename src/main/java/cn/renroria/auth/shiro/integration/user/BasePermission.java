package cn.renroria.auth.shiro.integration.user;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 用户权限的集成基类
 */
@Data
@EqualsAndHashCode
@ToString
public class BasePermission {
}
