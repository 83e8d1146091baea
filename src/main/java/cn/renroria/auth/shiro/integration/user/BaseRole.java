package cn.renroria.auth.shiro.integration.user;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 用户角色的集成基类
 */
@EqualsAndHashCode
@Data
@ToString
public class BaseRole {
}
