/*
 * Wraps a raw JWT string as a Shiro authentication token whose principal and credentials are both
 * that same string.
 */
package cn.renroria.auth.shiro.jwt;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * JwtRealm所处理的token
 */
public class JwtToken implements AuthenticationToken {

    private final String token;

    public JwtToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
