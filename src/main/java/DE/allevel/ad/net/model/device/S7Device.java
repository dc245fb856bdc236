/*
 * Non-LOGO device that reports the S7 type code and always counts as S7 compatible.
 */
package DE.allevel.ad.net.model.device;

public class S7Device extends NonLogoDevice {

    private static final long serialVersionUID = 6019868011702083445L;

    @Override
    public int getTypeCode() {
        return IEthernetDevice.TYPE_CODE_S7;
    }

    @Override
    public boolean isS7CompatibleDeviceType() {
        return true;
    }
}
