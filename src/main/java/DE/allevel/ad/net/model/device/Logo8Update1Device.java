/*
 * Logo8Device variant that only reports TYPE_CODE_LOGO8UPDATE1 and keeps the same connectors.
 */
package DE.allevel.ad.net.model.device;

public class Logo8Update1Device extends Logo8Device {
    private static final long serialVersionUID = 1L;

    @Override
    public int getTypeCode() {
        return TYPE_CODE_LOGO8UPDATE1;
    }
}
