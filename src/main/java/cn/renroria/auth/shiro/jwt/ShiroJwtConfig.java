/*
 * Token lifetime setting, defaulting to 15 days, used by the cache and token re-signing.
 */
package cn.renroria.auth.shiro.jwt;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@EqualsAndHashCode
@ToString
public class ShiroJwtConfig {

    // 毫秒
    private long expireTime = 60 * 60 * 24 * 15 * 1000;
}
