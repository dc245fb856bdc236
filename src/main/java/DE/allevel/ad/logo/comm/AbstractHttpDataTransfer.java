/*
 * Base for HTTP data transfers: a marker for the token-expired message, a preparation step and a
 * way to clear the connection authorization.
 */
package DE.allevel.ad.logo.comm;

import java.io.IOException;

public abstract class AbstractHttpDataTransfer extends TcpLogo8DataTransfer {

    public static final String TOKEN_EXPIRED = "Token expired";

    abstract public boolean prepareDt() throws IOException;

    abstract public void clearConnAuthorization();

}
