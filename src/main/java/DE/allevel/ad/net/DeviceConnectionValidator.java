package DE.allevel.ad.net;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.Point;

/**
 * Decides whether two connectors may be joined, and keeps view and location for tooltips.
 */
public class DeviceConnectionValidator {

    private Point fTooltipLocation;
    private DrawingView fView;

    public void showTooltip(String textKey, int tooltipType) {

    }

    /**
     * For created connection, there are some limitations, this function is to
     * check whether the limitations are obeyed for the new created connection.
     * 
     * @param c1
     *            the first connector
     * @param c2
     *            the second connector
     * @return true if all the limitations are satisfied false other wise
     */
    protected boolean checkConnectionCompatible(Connector c1, Connector c2) {
        // A missing connector or owner is never compatible.
        if ((c1 == null) || (c2 == null))
            return false;

        Figure c1Owner = c1.owner();
        Figure c2Owner = c2.owner();

        if ((c1Owner == null) || (c2Owner == null))
            return false;

        // a figure can not be connected to itself
        if (c1Owner.equals(c2Owner))
            return false;

        // Both owners must expose a DeviceConnector, or the pair is rejected.
        if (!(c1Owner instanceof DeviceConnectorOwner))
            return false;

        if (!(c2Owner instanceof DeviceConnectorOwner))
            return false;

        DeviceConnector connector1, connector2;

        connector1 = ((DeviceConnectorOwner) c1Owner).getDeviceConnector();
        connector2 = ((DeviceConnectorOwner) c2Owner).getDeviceConnector();

        if ((connector1 == null) || (connector2 == null))
            return false;

        if (!connector1.isConnectable())
            return false;

        if (!connector2.isConnectable())
            return false;

        // for a same connector can not be connected more than once
        if (connector1.isConnected(connector2))
            return false;

        if (connector2.isConnected(connector1))
            return false;

        // according to the definition of the connector
        if (!connector1.canConnecteTo(connector2))
            return false;

        if (!connector2.canConnecteTo(connector1))
            return false;

        return true;
    }

    protected boolean areAlreadyConnected(DeviceIfcFigure startFigure, DeviceIfcFigure endFigure) {
        return true;

    }

    /**
     * Set by the tool before each check while dragging.
     */
    public void setView(DrawingView view) {
        this.fView = view;
    }

    public void setTooltipLocation(Point tooltipLocation) {
        this.fTooltipLocation = tooltipLocation;
    }
}
