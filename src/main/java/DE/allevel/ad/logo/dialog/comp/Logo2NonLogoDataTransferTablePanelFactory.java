/*
 * Chooses the data transfer table panel for a LOGO!-to-non-LOGO connection from the connection's
 * protocol. S7 connections get a NonLogoDataTransferJTablePanel, and Modbus connections get a
 * ModbusDataTransferTablePanel. In both cases the row count comes from the hardware's
 * "dataTransferNumber" property.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

public class Logo2NonLogoDataTransferTablePanelFactory {
    
    public static AbstractDataTransferTablePanel createDataTransferTablePanel( EthernetConnection logoConnection, LogoDevice logoDevice, EthernetDevice remoteDevice, Hardware hardware, DataTransferAddressHandler dataTransferAddressHandler) {
        AbstractDataTransferTablePanel dataTransferTablePanel = null;

        // S7 is tested first, so a connection reporting both S7 and Modbus gets the S7 table.
        if (logoConnection.isS7Connection()) {
            dataTransferTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(),
                hardware.getIntProperty("dataTransferNumber"), dataTransferAddressHandler, logoDevice, remoteDevice);
        } else if (logoConnection.isModBusConnection()) {
            // The Modbus table builds its own ModbusDataTransferAddressHandler from the hardware
            // and receives null as its remote device, so the passed handler and remote device are
            // not used on this path.
            dataTransferTablePanel = new ModbusDataTransferTablePanel ( new ModbusDataTransferTable(), hardware.getIntProperty("dataTransferNumber"), new ModbusDataTransferAddressHandler(hardware, false), logoDevice, null);
        }
        // Null when the connection is neither S7 nor Modbus; callers must handle that case.
        return dataTransferTablePanel;
    }
}
