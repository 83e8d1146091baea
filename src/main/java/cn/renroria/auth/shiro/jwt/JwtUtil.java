/*
 * Signs, verifies and reads JWTs that carry a username claim, using HMAC256 keyed by a
 * caller-given secret. getUsername decodes the claim without checking the signature, so only
 * verify checks it.
 */
package cn.renroria.auth.shiro.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.util.Date;

/**
 * JWT的签发、校验与解析
 */
public class JwtUtil {

    private static final String USERNAME = "username";

    /**
     * 校验token的签名、用户名与过期时间
     */
    public static boolean verify(String token, String username, String secret) {
        try {
            // Fails on a wrong signature, a different username claim or a passed expiry. Any such
            // failure yields false rather than an exception.
            JWT.require(Algorithm.HMAC256(secret)).withClaim(USERNAME, username).build().verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }

    /**
     * 无需secret解析出username, 无法解析时返回null
     */
    public static String getUsername(String token) {
        try {
            return JWT.decode(token).getClaim(USERNAME).asString();
        } catch (JWTDecodeException e) {
            return null;
        }
    }

    /**
     * 签发token, expireTime毫秒后过期
     */
    public static String sign(String username, String secret, long expireTime) {
        return JWT.create()
                .withClaim(USERNAME, username)
                .withExpiresAt(new Date(System.currentTimeMillis() + expireTime))
                .sign(Algorithm.HMAC256(secret));
    }
}
