package cn.renroria.auth.shiro.core.constant;

/**
 * 全局的常量类
 */
public interface CommonConstant {
    /**
     * 用户token缓存键前缀
     */
    String PREFIX_USER_TOKEN = "PREFIX_USER_TOKEN_";

    /**
     * header中的token
     */
    String X_ACCESS_TOKEN = "X-Access-Token";
}
