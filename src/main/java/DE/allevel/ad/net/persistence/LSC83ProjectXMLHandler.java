/*
 * Writes projects in the 8.3.0 format by stamping ProjectFileType.LATEST_PROJECT_VERSION as the
 * version. It also widens the inherited line color mapping so that two more connection types are
 * recognised on load.
 */
package DE.allevel.ad.net.persistence;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.net.FixedElbowConnectionNet;

import java.awt.Color;

import org.dom4j.Element;

/**
 * <p> Description: LSC8.3.0 xml operations.  </p>

 */
public class LSC83ProjectXMLHandler extends AbstractMnpProjectXMLHandler {

    public static final int LSC83_MAJOR_VERSION = 8;
    public static final int LSC83_MINOR_VERSION = 3;
    public static final int LSC83_BUILD_VERSION = 0;

    protected void storeProjectVersion(Element projectRoot) {
        projectRoot.addAttribute("lscVersion", ProjectFileType.LATEST_PROJECT_VERSION);
    }


    /**
     * Repeats the parent's colors for "51" and "53", then adds "54" and "55"; any other type keeps
     * its current color.
     */
    protected void loadNetLineColor(LineConnection figConnection, String connectionType, boolean editable) {
        if ("51".equals(connectionType)) {
            figConnection.setFrameColor(editable ? FixedElbowConnectionNet.DEFAULT_COLOR : Color.GRAY);
        } else if ("53".equals(connectionType)) {
            figConnection.setFrameColor(editable ? FixedElbowConnectionNet.MODBUS_DEFAULT_COLOR : Color.GRAY);
        } else if("54".equals(connectionType)) {
            // These types always use the disable color, whatever the editable flag is.
            figConnection.setFrameColor(FixedElbowConnectionNet.DISABLE_COLOR);
        }  else if("55".equals(connectionType)) {
            figConnection.setFrameColor(FixedElbowConnectionNet.DISABLE_COLOR);
        }
    }


}
