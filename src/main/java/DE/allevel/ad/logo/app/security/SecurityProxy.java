/*
 * Hands out one lazily created instance whose getInputStream opens a resource resolved relative to
 * this class's package, returning null when none exists.
 */
package DE.allevel.ad.logo.app.security;

import java.io.InputStream;

public class SecurityProxy {

    private static SecurityProxy instance = null;

    private SecurityProxy() {
        super();
    }

    public static SecurityProxy getInstance() {

        if (instance == null) {
            instance = new SecurityProxy();
        }

        return instance;
    }

    public InputStream getInputStream(String fileName) {
        return this.getClass().getResourceAsStream(fileName);
    }
}
