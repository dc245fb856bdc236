/*
 * Logo8SlaveDevice variant whose only change is reporting TYPE_CODE_LOGO8UPDATE1_SLAVE as its type
 * code.
 */
package DE.allevel.ad.net.model.device;

public class Logo8Update1SlaveDevice extends Logo8SlaveDevice {
    private static final long serialVersionUID = 1L;

    @Override
    public int getTypeCode() {
        return TYPE_CODE_LOGO8UPDATE1_SLAVE;
    }
}
