/*
 * Holds the connection persistence shared by two project file formats: writing and reading
 * Ethernet connection properties, the line type attribute, and line colors. On store, a "type"
 * element is written for every connection. S7 connections then delegate to the parent, while
 * Modbus connections add "localPort" and "remotePort" elements. On load, these element names are
 * matched back by name, with ports read through getModbusPort and any other name handed to the
 * parent, so the store and load methods must keep the same element names.
 */
package DE.allevel.ad.net.persistence;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.AbstractNetworkProjectXMLHandler;
import DE.allevel.ad.net.FixedElbowConnectionNet;

import java.awt.Color;

import org.dom4j.Element;

/**
 * <p> Description: Common operations for LSC8.1 and LSC8.3 xml file parser.  </p>

 */
public abstract class AbstractMnpProjectXMLHandler extends AbstractNetworkProjectXMLHandler {

    protected void storeAdditionalNonLogoConProps(EthernetConnection ethernetCon, Element xmlLink) {
        // The type element is written before the kind branch, so a connection that is neither S7
        // nor Modbus stores only its type.
        Element xmlInterface = xmlLink.addElement("type");
        xmlInterface.setText(String.valueOf(ethernetCon.getConnectionType()));
        if(ethernetCon.isS7Connection()) {
            super.storeAdditionalNonLogoConProps(ethernetCon, xmlLink);
        } else if(ethernetCon.isModBusConnection()) {
            int localPort = ethernetCon.getLocalPortNr();
            // A port of 0 means blank: the element is still written but with no text. On load that
            // empty value maps back to 0 in getModbusPort, so 502 round-trips as "502" and 0 as an
            // empty element.
            if (localPort != 0) {
                xmlInterface = xmlLink.addElement("localPort");
                xmlInterface.setText(String.valueOf(localPort));
            } else {
                xmlInterface = xmlLink.addElement("localPort");
            }
            int remotePort = ethernetCon.getRemotePortNr();

            if (remotePort != 0) {
                xmlInterface = xmlLink.addElement("remotePort");
                xmlInterface.setText(String.valueOf(remotePort));
            } else {
                xmlInterface = xmlLink.addElement("remotePort");
            }
        }


    }

    /**
     * Add connection line type to the connection element.
     * @param linePropsElement
     * @param conFig
     */
    protected void storeConnectionLineType(Element linePropsElement, FixedElbowConnectionNet conFig) {
        // A null type leaves the attribute out instead of writing an empty one.
        String strConnectionType = conFig.getStrConnectionType();
        if(strConnectionType != null) {
            linePropsElement.addAttribute("type", strConnectionType);
        }
    }

    /**
     * Load additional connection type
     *
     * @param con
     * @param name
     * @param value
     */
    protected void loadAdditionalConnectionProps(EthernetConnection con, String name, String value) {
        if ("type".equals(name)) {
            // Integer.valueOf throws NumberFormatException if the stored type is not numeric.
            con.setConnectionType(Integer.valueOf(value));
        } else if("localPort".equals(name)) {
            int localPort = getModbusPort(value);
            con.setLocalPortNr(localPort);
        } else if("remotePort".equals(name)) {
            int remotePort = getModbusPort(value);
            con.setRemotePortNr(remotePort);
        } else {
            super.loadAdditionalConnectionProps(con, name, value);
        }
    }

    private int getModbusPort(String value) {
        int port = 0;    // 0 means port setting blank
        // Null or empty text gives 0, the blank-port marker; non-numeric text throws
        // NumberFormatException.
        if (value != null && !"".equals(value)) {
            port = Integer.valueOf(value);
        }
        return port;
    }

    protected void loadNetLineColor(LineConnection figConnection, String connectionType, boolean editable) {
        // A non-editable connection is drawn gray. Connection types other than these two keep
        // their current color.
        if ("51".equals(connectionType)) {
            figConnection.setFrameColor(editable ? FixedElbowConnectionNet.DEFAULT_COLOR : Color.GRAY);
        } else if ("53".equals(connectionType)) {
            figConnection.setFrameColor(editable ? FixedElbowConnectionNet.MODBUS_DEFAULT_COLOR : Color.GRAY);
        }
    }
}
