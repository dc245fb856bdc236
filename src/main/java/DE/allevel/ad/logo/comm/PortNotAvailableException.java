/*
 * Checked exception with a fixed message, created only inside this package.
 */
package DE.allevel.ad.logo.comm;

public class PortNotAvailableException extends Exception {
    PortNotAvailableException() {
        super("Port not available");
    }

}
