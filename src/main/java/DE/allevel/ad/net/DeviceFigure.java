/*
 * Draws one network device as a composite figure whose sub figures (image, connectors, ethernet
 * port, name and IP text, and setting, lock and link-status icons) are kept in named group vectors
 * beside the composite's own child list. Construction creates the sub figures, then layout places
 * them relative to fDisplayBox. Device property events and setDevice rebuild the affected groups,
 * while zoom changes only lay out again. PC devices get no connectors, no IP text and no
 * selection, and their port sits at the bottom. Selection and activation only change the frame and
 * top bar drawn over the children, and reading a stored figure resets the device's network
 * settings.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.CompositeFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.action.OpenLogoWebBrowserAction;
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.action.OpenNonLogoProjectAction;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Figure representing an ethernet device in the network diagram.
 * <p>
 * The figure is composed of sub figures kept in named groups: the device
 * image, connectors, ethernet port, name, IP address, setting icon, link
 * status and locked status.
 */
public class DeviceFigure extends CompositeFigure implements ZoomableFigure, DevicePropertyChangeListener,
        HardwareChangedListener, IEthernetDeviceFigure {

    /**
     * Selection and activation state of a device figure
     */
    public enum DeviceState {
        /**
         * INACTIVE_STATE is the starting state for non-PC figures; drawBorder draws a blue frame
         * for SELECTED_STATE, a grey frame for HALF_SELECTED_STATE and a coloured top bar for
         * ACTIVE_STATE or HALF_ACTIVE_STATE.
         */
        INACTIVE_STATE,
        SELECTED_STATE,
        ACTIVE_STATE,
        HALF_ACTIVE_STATE,
        HALF_SELECTED_STATE
    }

    /**
     * Version control
     */
    private static final long serialVersionUID = -3831661483288819211L;

    /**
     * Group key for the device image figure
     */
    public static final String IMAGE_FIGURE_GROUP = "imageFigureGroup";

    /**
     * Group key for the device connectors figure
     */
    public static final String CONNECTOR_FIGURE_GROUP = "connectorFigureGroup";

    /**
     * Group key for the device IP address figure
     */
    public static final String IP_ADDRESS_FIGURE_GROUP = "ipAddressFigureGroup";

    /**
     * Group key for the device name figure
     */
    public static final String DEVICE_NAME_FIGURE_GROUP = "deviceNameFigureGroup";

    /**
     * Group key for the device setting figure
     */
    public static final String SETTING_FIGURE_GROUP = "deviceSettingFigureGroup";

    /**
     * Group key for the ethernet port figure
     */
    public static final String ETHERNET_PORT_FIGURE_GROUP = "ethernetPortFigureGroup";

    /**
     * Group key for the link status
     */
    public static final String LINK_STATUS_FIGURE_GROUP = "linkStatusFigureGroup";

    /**
     * Group key for the locked/unlocked  figure
     */
    public static final String LOCKED_STATUS_FIGURE_GROUP = "lockedStatusFigureGroup";
    /**
     * Number of connectors of a device
     */
    public static final int NORMAL_CONNECTOR_NUMBER = 8;

    public static final int LOGO_CONNECTOR_NUMBER = 9;

    public static final int NONE_LOGO_CONNECTOR_NUMBER = 1;
    /**
     * Margin and interval
     */
    private static final int ETHERNET_PORT_UP_MARGIN = 3;
    /**
     * Used only when the port is placed at the bottom edge of a PC figure, see
     * layoutDeviceEthernetPortFigure.
     */
    private static final int PC_ETHERNET_PORT_BUTTOM_MARGIN = 2;
    private static final int ETHERNET_PORT_BUTTOM_MARGIN = 2;
    /**
     * Gap between the right edge of fDisplayBox and the right edge of the right-aligned device
     * image.
     */
    private static final int DEVICE_IMANGE_RIGHT_MARGIN = 11;
    private static final int DEVICE_NAME_LEFT_MARGIN = 7;
    private static final int DEVICE_NAME_UP_MARGIN = 3;
    private static final int DEVICE_IP_LEFT_MARGIN = 7;
    private static final int DEVICE_SETTING_IMAGE_LEFT_MARGIN = 5;
    private static final int DEVICE_SETTING_IMAGE_BUTTOM_MARGIN = 4;

    /**
     * Height reserved for the connector row at the bottom of the figure; both the connector y and
     * the setting icon y subtract it from the bottom edge.
     */
    private static final int DEVICE_CONNECTOR_ROW_HIGHT = 14;
    private static final int DEVICE_CONNECTOR_BUTTOM_MARGIN = 2;
    private static final int DEVICE_CONNECTOR_UP_MARGIN = 2;
    private static final int DEVICE_CONNECTOR_LEFT_MARGIN = 8;
    private static final int DEVICE_CONNECTOR_RIGHT_MARGIN = 11;
    private static final int DEVICE_CONNECTOR_INTERVAL = 5;
    private static final int DEVICE_LOCKED_STATUS_IMAGE_LEFT_MARGIN = 5;
    private static final int DEVICE_LOCKED_STATUS_IMAGE_TOP_MARGIN = 3;


    /**
     * The state of selected
     */
    private transient DeviceState fDeviceSelectedState;

    /**
     * The state of activated
     */
    private transient DeviceState fDeviceActivatedState;

    /**
     * Gap between devices in a row
     */
    public static final int DEVICE_LINE_GAP = 8;

    /**
     * Thickness of the white separator lines drawn in drawBackground, also used as an offset in
     * the name, setting icon and activation bar placement.
     */
    private static final int seperatorHeight = 1;

    /**
     * Reachability shown by the link-status icon; addLinkStatusFigure has an image for the first
     * three values and shows no icon for LINK_NULL_STATUS.
     */
    public enum DeviceLinkStatus {

        LINK_NORMAL_STATUS(0),

        LINK_UNKNOWN_STATUS(1),

        LINK_LOADING_STATUS(2),

        LINK_NULL_STATUS(-1);

        private int statusCode;

        DeviceLinkStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    /**
     * Fill for the whole figure area, painted before any sub figure so the children appear on top
     * of it.
     */
    private static Color BACKGROUND_COLOR = new Color(0xcc, 0xcc, 0xcc);

    private static Color SEPERATE_LINE_COLOR = Color.WHITE;

    /**
     * Single PC figure created lazily by getPCDeviceFigure and returned to every caller of that
     * method.
     */
    private static transient DeviceFigure pcDeviceFigure = null;
    /**
     * Ethernet device we represent
     */
    protected IEthernetDevice fDevice;

    /**
     * Displaybox of this group of figure, it's used to control the location of
     * figure
     */
    protected Rectangle fDisplayBox;

    protected ImageFigure fDeviceImageFigure;

    protected ImageFigure fSettingIcon;

    protected ImageFigure lockedIcon;

    /**
     * Group key to Vector of sub figures; add, remove, removeAllInGroup and read change a group
     * vector and the composite children together, so use those rather than the composite methods
     * directly. Read it through getGroupFiguresMap, which creates it on first use.
     */
    protected Map fGroupFiguresMap;
    private transient boolean fRecFilled = false;

    /**
     * Starts as LINK_NULL_STATUS, so a new figure shows no link-status icon until setLinkStatus is
     * called with another value.
     */
    private transient DeviceLinkStatus fLinkStatus = DeviceLinkStatus.LINK_NULL_STATUS;

    /**
     * Kept only in memory; write does not store it, so a figure read back from a stream has no MAC
     * address.
     */
    private transient String fMacAddress;

    /**
     * get the MAC address of this device.
     *
     * @return the MAC address;
     */
    public String getMacAddress() {
        return fMacAddress;
    }

    /**
     * set the MAC address of the current device
     *
     * @param macAddress the MAC address
     */
    public void setMacAddress(String macAddress) {
        this.fMacAddress = macAddress;
    }

    /**
     * get the IP address of the device
     *
     * @return the IP address
     */
    public String getIPAddress() {
        // Reads the text of the first figure in the IP group rather than the device configuration,
        // so it shows what the last addIPAddressFigure call set; the IP group must exist, which PC
        // figures never have.
        DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(
                DeviceFigure.IP_ADDRESS_FIGURE_GROUP)).get(0);
        return deviceIPFigure.getText();
    }

    public boolean isfRecFilled() {
        return fRecFilled;
    }

    public void setfRecFilled(boolean fRecFilled) {
        this.fRecFilled = fRecFilled;
    }

    public DeviceLinkStatus getLinkStatus() {
        return fLinkStatus;
    }

    /**
     * Rebuilds the icon for the new status, then places it at the IP text's x and the port's y and
     * notifies listeners; with LINK_NULL_STATUS the group is just removed and the layout step does
     * nothing.
     */
    public void setLinkStatus(DeviceLinkStatus linkStatus) {
        this.fLinkStatus = linkStatus;
        addLinkStatusFigure();
        layoutLinkStatusFigure();
        this.changed();
    }

    /**
     * Returns null when the port group is absent; the image and port layout methods use that as a
     * signal to return early.
     */
    public EthernetPortFigure getEthernetPortFigure() {
        if (getGroupFiguresMap().get(ETHERNET_PORT_FIGURE_GROUP) == null)
            return null;
        else
            return ((EthernetPortFigure) ((Vector) getGroupFiguresMap().get(ETHERNET_PORT_FIGURE_GROUP)).get(0));
    }

    /**
     * Creates a figure for the given device at the given origin
     */
    public DeviceFigure(IEthernetDevice device, Point origin) {
        this.fDevice = device;
        // PC devices get the PC figure size, all others the standard device size; the origin
        // becomes the corner all sub figures are laid out from.
        if (device instanceof PCDevice) {
            fDisplayBox = new Rectangle(origin.x, origin.y, NetworkViewConstants.PC_FIGURE_WIDTH, NetworkViewConstants.PC_FIGURE_HEIGHT);
        } else {
            fDisplayBox = new Rectangle(origin.x, origin.y, NetworkViewConstants.DEVICE_FIGURE_WIDTH, NetworkViewConstants.DEVICE_FIGURE_HEIGHT);
        }
        // Must come after fDevice and fDisplayBox are set, since each sub figure is chosen by
        // device type and created at fDisplayBox's origin.
        initComponents();
    }

    /**
     * Disposes the represented device and clears the reference, so a second call does nothing;
     * hashCode and equals treat the cleared device as null.
     */
    public void dispose() {
        if (this.fDevice != null) {
            this.fDevice.dispose();
            this.fDevice = null;
        }
    }

    /**
     * Initialize the figure
     */
    private void initComponents() {
        // Sub figures must exist before layout, because layout reads their display boxes to
        // position them against each other.
        createDeviceFigureComponents();
        layout();
        // PC figures leave both states null, which matches none of the cases in drawBorder, so no
        // frame or bar is drawn for them.
        if (!(fDevice instanceof PCDevice)) {
            fDeviceSelectedState = DeviceState.INACTIVE_STATE;
            fDeviceActivatedState = DeviceState.INACTIVE_STATE;
        }

        // add as listener
        fDevice.addPropertyChangeListener(this);
    }

    @Override
    public boolean isSelectable() {
        // A PC figure can never be selected; every other device uses the composite's rule.
        if (fDevice instanceof PCDevice) return false;
        else return super.isSelectable();
    }

    /**
     * Leaves fDevice null and creates no sub figures; read supplies the device, the box and the
     * groups when a figure is restored from a stream.
     */
    public DeviceFigure() {
        fDisplayBox = new Rectangle(100, 100, NetworkViewConstants.DEVICE_FIGURE_WIDTH, NetworkViewConstants.DEVICE_FIGURE_HEIGHT);
    }

    /**
     * Create the device figure components
     */
    private void createDeviceFigureComponents() {
        // Each add appends to the composite, so this order is also the order drawFigures paints
        // in: image, setting icon, connectors, lock icon, port, name, IP, link status.
        addDeviceImageFigure();
        // Read-only devices get no setting icon, and layout skips placing it under the same test.
        if (!fDevice.readOnly()) {
            addSettingIcon();
        }
        if (!(fDevice instanceof PCDevice)) {
            addIfcFigures();
        }
        // Protected devices start with the locked icon; updateDeviceLockedStatus can later swap it
        // for the unlocked one.
        if (ProtectedNodeInfoFactory.isProtecedDevice(fDevice)) {
            addLockedIcon(true);
        }
        addEthernetPortFigure();
        addDeviceNameFigure();
        addIPAddressFigure();
        // With the initial LINK_NULL_STATUS this only clears the group, so no icon is added yet.
        addLinkStatusFigure();
    }

    private void addEthernetPortFigure() {
        // The full path is kept as the figure's image name, while the scaled image is looked up by
        // the bare file name.
        String imageName = ImageScaleUtil.getInstance().getImagePath() + "EthernetPort.png";
        Image image = ImageScaleUtil.getInstance().getScaleImage("EthernetPort.png",
                ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);

        EthernetPortFigure ethernetPortFigure = new EthernetPortFigure(fDevice, image, imageName,
                new Point(fDisplayBox.x, fDisplayBox.y));

        // The port figure gets this figure's DeviceConstraint as its container, the same wiring
        // addIfcFigure and read give connector figures.
        ethernetPortFigure.getConstraint().setContainer((DeviceConstraint) this.getConstraint());
        // add to group map
        this.add(ethernetPortFigure, ETHERNET_PORT_FIGURE_GROUP);
    }

    private void addSettingIcon() {
        String imageName = ImageScaleUtil.getInstance().getImagePath() + "LogoSetting.png";
        Image image = ImageScaleUtil.getInstance().getScaleImage("LogoSetting.png",
                ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);

        ImageFigure imageFigure = new LogoSettingImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
        this.add(imageFigure, SETTING_FIGURE_GROUP);
    }

    /**
     * Appends to the lock group without clearing it, so callers either clear the group first or,
     * as layoutDeviceLockedImageFigure does, call it only when the group is missing.
     */
    private void addLockedIcon(boolean isLocked) {
        String imageName = null;
        Image image = null;
        if (isLocked) {
            image = ImageScaleUtil.getInstance().getScaleImage("locked.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            imageName = ImageScaleUtil.getInstance().getImagePath() + "locked.png";
        } else {
            image = ImageScaleUtil.getInstance().getScaleImage("unlocked.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            imageName = ImageScaleUtil.getInstance().getImagePath() + "unlocked.png";
        }


        ImageFigure imageFigure = new LogoLockedImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
        this.add(imageFigure, LOCKED_STATUS_FIGURE_GROUP);
    }

    private void addLinkStatusFigure() {
        // Each image case empties the group before adding, so at most one status icon exists; the
        // default case, reached for LINK_NULL_STATUS, only empties it, which also deletes the
        // group key.
        switch (this.fLinkStatus) {
            case LINK_NORMAL_STATUS:
                // The icon is created at the figure origin; layoutLinkStatusFigure moves it next
                // to the IP text afterwards.
                String imageName = ImageScaleUtil.getInstance().getImagePath() + "Device_Reachable.png";
                Image image = ImageScaleUtil.getInstance().getScaleImage("Device_Reachable.png",
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
                ImageFigure imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
                removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
                this.add(imageFigure, LINK_STATUS_FIGURE_GROUP);
                break;
            case LINK_UNKNOWN_STATUS:
                imageName = ImageScaleUtil.getInstance().getImagePath() + "Device_Unreachable.png";
                image = ImageScaleUtil.getInstance().getScaleImage("Device_Unreachable.png",
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
                imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
                removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
                this.add(imageFigure, LINK_STATUS_FIGURE_GROUP);
                break;
            case LINK_LOADING_STATUS:
                imageName = ImageScaleUtil.getInstance().getImagePath() + "Updating.gif";
                image = ImageScaleUtil.getInstance().getScaleImage("Updating.gif",
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
                imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
                removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
                this.add(imageFigure, LINK_STATUS_FIGURE_GROUP);
                break;
            default:
                removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
                break;
        }
    }

    /**
     * Move the figure by givin x, y offset
     */
    protected void basicMoveBy(int x, int y) {
        // update displaybox
        fDisplayBox.translate(x, y);

        // move all sub figures
        FigureEnumeration figureEnumeration = figures();
        // Sub figures hold absolute coordinates, so each is moved by the same offset as
        // fDisplayBox to stay aligned without a new layout.
        while (figureEnumeration.hasMoreElements()) {
            figureEnumeration.nextFigure().moveBy(x, y);
        }
    }

    /**
     * Layout all sub figures of the device
     */
    private void layout() {
        // Order matters: the port is centred on the image, the image's top depends on the port's
        // height, and the IP text is stacked under the name, so image, port, name and IP must run
        // in this sequence; connectors depend on nothing else.
        if (!(fDevice instanceof PCDevice)) {
            layoutDeviceConnectorFigure();
        }
        layoutDeviceImageFigure();
        layoutDeviceEthernetPortFigure();
        layoutDeviceNameFigure();
        if (!(fDevice instanceof PCDevice)) {
            // PC figures have no IP group, so this step is skipped for them.
            layoutDeviceIPFigure();
        }
        if (!fDevice.readOnly()) {
            layoutDeviceSettingImageFigure();
        }
        // The link-status icon is not placed in this pass; setLinkStatus positions it itself.
        if (ProtectedNodeInfoFactory.isProtecedDevice(fDevice)) {
            layoutDeviceLockedImageFigure();
        }
    }

    /**
     * Layout the device image figure
     */
    protected void layoutDeviceImageFigure() {

        // Only the port's height is used here, to put the image top below the port row.
        EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
        if (ethernetPortFigure == null) return;
        Rectangle ethernetPortDisplayBox = ethernetPortFigure.displayBox();
        ImageFigure imageFigure = getDeviceImageFigure();
        Rectangle imageBox = imageFigure.displayBox();
        // Worked number: with a port 10 high, the image top is fDisplayBox.y + 2 + 3 + 10, i.e. 15
        // below the figure top.
        imageBox.y = fDisplayBox.y + ETHERNET_PORT_BUTTOM_MARGIN + ETHERNET_PORT_UP_MARGIN + ethernetPortDisplayBox.height;
        // Right-aligned: the image's right edge sits DEVICE_IMANGE_RIGHT_MARGIN (11) inside the
        // right edge of fDisplayBox.
        imageBox.x = (fDisplayBox.x + fDisplayBox.width) - imageBox.width - DEVICE_IMANGE_RIGHT_MARGIN;
        imageFigure.basicDisplayBox(imageBox);
    }


    /**
     * Layout the device setting image figure
     */
    private void layoutDeviceSettingImageFigure() {
        // Requires the setting group; layout calls this only for devices that are not read-only,
        // the same test addSettingIcon was created under.
        ImageFigure settingFigure = (ImageFigure) ((Vector) getGroupFiguresMap().
                get(SETTING_FIGURE_GROUP)).get(0);

        Rectangle settingFigureDisplayBox = settingFigure.displayBox();
        settingFigureDisplayBox.x = fDisplayBox.x + DEVICE_SETTING_IMAGE_LEFT_MARGIN;
        // Placed above the connector row and separator: for an icon 16 high and a box 50 high, y =
        // y0 + 50 - (16 + 4) - 14 - 1 = y0 + 15.
        settingFigureDisplayBox.y = (fDisplayBox.y + fDisplayBox.height) -
                (settingFigureDisplayBox.height + DEVICE_SETTING_IMAGE_BUTTOM_MARGIN)
                - DEVICE_CONNECTOR_ROW_HIGHT - seperatorHeight;
        settingFigure.basicDisplayBox(settingFigureDisplayBox);
    }

    /**
     * Creates an unlocked icon if the lock group is missing, then puts the first icon of the group
     * 5 right and 3 down from the figure's top-left corner.
     */
    private void layoutDeviceLockedImageFigure() {
        Vector<ImageFigure> lockGroup = (Vector<ImageFigure>) getGroupFiguresMap().
                get(LOCKED_STATUS_FIGURE_GROUP);
        if (lockGroup == null) {
            addLockedIcon(false);
        }
        ImageFigure settingFigure = (ImageFigure) ((Vector) getGroupFiguresMap().
                get(LOCKED_STATUS_FIGURE_GROUP)).get(0);

        Rectangle settingFigureDisplayBox = settingFigure.displayBox();
        settingFigureDisplayBox.x = fDisplayBox.x + DEVICE_LOCKED_STATUS_IMAGE_LEFT_MARGIN;
        settingFigureDisplayBox.y = fDisplayBox.y + DEVICE_LOCKED_STATUS_IMAGE_TOP_MARGIN;
        settingFigure.basicDisplayBox(settingFigureDisplayBox);
    }

    /**
     * Does nothing while the group is absent or empty; otherwise forces the icon to 14 by 14 and
     * aligns it with the IP text's x and the port's y. The IP group must exist for this.
     */
    private void layoutLinkStatusFigure() {
        Vector vector = (Vector) getGroupFiguresMap().get(LINK_STATUS_FIGURE_GROUP);
        if (vector != null && vector.size() > 0) {
            ImageFigure linkStatusFigure = (ImageFigure) vector.get(0);
            Rectangle linkStatusFigureDisplayBox = linkStatusFigure.displayBox();
            linkStatusFigureDisplayBox.width = 14;
            linkStatusFigureDisplayBox.height = 14;
            DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().
                    get(IP_ADDRESS_FIGURE_GROUP)).get(0);

            EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
            if (ethernetPortFigure != null) {
                linkStatusFigureDisplayBox.x = deviceIPFigure.displayBox().x;
                linkStatusFigureDisplayBox.y = ethernetPortFigure.displayBox().y;
                linkStatusFigure.basicDisplayBox(linkStatusFigureDisplayBox);
            }
        }
    }

    /**
     * Layout the device connector figure
     */
    private void layoutDeviceConnectorFigure() {
        // Connectors are placed left to right in group order, which addIfcFigures and setDevice
        // keep with the dynamic connector at index 0.
        List connectorGroup = (List) getGroupFiguresMap().get(CONNECTOR_FIGURE_GROUP);

        if (connectorGroup != null) {
            int connectorCount = connectorGroup.size();

            // Worked number: for a box 50 high, yPos = y + (50 - 14 + 2) = y + 38, i.e. 2 below
            // the top of the 14-high connector row.
            int yPos = fDisplayBox.y + (fDisplayBox.height - DEVICE_CONNECTOR_ROW_HIGHT + DEVICE_CONNECTOR_UP_MARGIN);
            int xPos;
            // Worked number: x + 160 - 80 - 7*5 - 11 = x + 34. DEVICE_FIGURE_WIDTH is the standard
            // figure width, so this start does not follow fDisplayBox.width.
            int xPos4NormalConnector = fDisplayBox.x + NetworkViewConstants.DEVICE_FIGURE_WIDTH - 80
                    - (NORMAL_CONNECTOR_NUMBER - 1) * DEVICE_CONNECTOR_INTERVAL - DEVICE_CONNECTOR_RIGHT_MARGIN;

            // Logo8 devices (instanceof, so subclasses too) start at the left margin for their
            // dynamic connector, Logo7 devices start at the normal-connector column, and any other
            // device starts near the centre of the box.
            if (fDevice instanceof Logo8Device) {
                xPos = fDisplayBox.x + (DEVICE_CONNECTOR_LEFT_MARGIN);
            } else if (fDevice instanceof Logo7Device) {
                xPos = xPos4NormalConnector;
            } else {
                // Example: for a box 160 wide, the first connector starts at x + 80 - 5 = x + 75.
                xPos = fDisplayBox.x + (fDisplayBox.width / 2) - DEVICE_CONNECTOR_INTERVAL;
            }

            DeviceIfcFigure ifcFig = null;
            for (int i = 0; i < connectorCount; i++) {
                ifcFig = (DeviceIfcFigure) connectorGroup.get(i);

                // Dynamic connector figures sit 1 pixel higher than the others in the same row.
                if (ifcFig != null && ifcFig.getDeviceConnector() instanceof DynamicConnector) {
                    ifcFig.basicDisplayBox(new Rectangle(xPos, yPos - 1, ifcFig.displayBox().width, ifcFig.displayBox().height));
                } else {
                    ifcFig.basicDisplayBox(new Rectangle(xPos, yPos, ifcFig.displayBox().width, ifcFig.displayBox().height));
                }


                // on a Logo8 device the normal connectors follow the first (dynamic) one
                if (i == 0 && fDevice instanceof Logo8Device) {
                    xPos = xPos4NormalConnector;
                } else {
                    // Example: for 10-wide figures starting at x0, the connectors land at x0, x0 +
                    // 15, x0 + 30 and so on.
                    xPos += ifcFig.displayBox().width
                            // plus the connector interval between ports
                            + DEVICE_CONNECTOR_INTERVAL;
                }
            }
        }
    }

    /**
     * Centres the port on the device image, so the image must already be placed; PC ports sit at
     * the bottom edge, all others at the top with ETHERNET_PORT_UP_MARGIN.
     */
    private void layoutDeviceEthernetPortFigure() {
        EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
        if (ethernetPortFigure == null) return;
        Rectangle ethernetPortDisplayBox = ethernetPortFigure.displayBox();
        ImageFigure imageFigure = getDeviceImageFigure();
        Rectangle imageBox = imageFigure.displayBox();
        // Example: an image at x 100 and 40 wide with a port 20 wide gives xPos = 100 + 20 - 10 =
        // 110, then 111 for a non-PC device.
        int xPos = (imageBox.x + imageBox.width / 2) - ethernetPortFigure.displayBox().width / 2;
        if (!(fDevice instanceof PCDevice)) xPos += 1;
        int yPos;
        if (fDevice instanceof PCDevice)
            yPos = (fDisplayBox.y + fDisplayBox.height) - PC_ETHERNET_PORT_BUTTOM_MARGIN - ethernetPortDisplayBox.height;
        else
            yPos = fDisplayBox.y + ETHERNET_PORT_UP_MARGIN;
        ethernetPortDisplayBox.setLocation(xPos, yPos);
        ethernetPortFigure.basicDisplayBox(ethernetPortDisplayBox);
    }

    /**
     * Layout the device name
     */
    private void layoutDeviceNameFigure() {
        // Starts 7 right of the figure's left edge and 3 plus one separator below the image top,
        // with its display width limited to the space left of the image.
        DeviceTextFigure deviceTextFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().
                get(DEVICE_NAME_FIGURE_GROUP)).get(0);

        Rectangle deviceNameDisplayBox = deviceTextFigure.displayBox();
        ImageFigure deviceImageFigure = getDeviceImageFigure();
        Rectangle diviceImageDisplayBox = deviceImageFigure.displayBox();

        int xPos = (fDisplayBox.x) + DEVICE_NAME_LEFT_MARGIN;
        deviceNameDisplayBox.setLocation(xPos, diviceImageDisplayBox.y + seperatorHeight + DEVICE_NAME_UP_MARGIN);
        // Example: with the box at x 0 and the image at x 100, the name sits at x 7 with display
        // width 93.
        deviceTextFigure.setDisplaySize(diviceImageDisplayBox.x - deviceNameDisplayBox.x, deviceNameDisplayBox.height);
        deviceTextFigure.basicDisplayBox(deviceNameDisplayBox);
    }

    /**
     * Layout the device IP
     */
    private void layoutDeviceIPFigure() {
        // Stacks the IP text directly below the name, so the name must be laid out first; its
        // display width likewise ends at the image's left edge.
        DeviceTextFigure deviceTextFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().
                get(DEVICE_NAME_FIGURE_GROUP)).get(0);

        Rectangle deviceNameDisplayBox = deviceTextFigure.displayBox();
        DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().
                get(IP_ADDRESS_FIGURE_GROUP)).get(0);

        Rectangle deviceIPDisplayBox = deviceIPFigure.displayBox();

        ImageFigure deviceImageFigure = getDeviceImageFigure();
        Rectangle diviceImageDisplayBox = deviceImageFigure.displayBox();

        int xPos = (fDisplayBox.x) + DEVICE_IP_LEFT_MARGIN;
        deviceIPDisplayBox.setLocation(xPos, deviceNameDisplayBox.y + deviceNameDisplayBox.height);
        deviceIPFigure.setDisplaySize(diviceImageDisplayBox.x - deviceIPDisplayBox.x, deviceIPDisplayBox.height);
        deviceIPFigure.basicDisplayBox(deviceIPDisplayBox);
    }

    /**
     * The extend from composite figure is not used. This group model will add
     * and remove figure in real time. So move the figure to special group
     */
    public void add(Figure figure, String group) {
        // Creates a one-slot vector the first time a group key is used; the group vector does not
        // reject a figure already in it, so adding one twice lists it twice.
        Vector figuresInGroup = null;
        Map figureGroupsMap = getGroupFiguresMap();

        // look for special group vector
        if (!figureGroupsMap.containsKey(group)) {
            figuresInGroup = new Vector(1);
            figureGroupsMap.put(group, figuresInGroup);
        } else {
            figuresInGroup = (Vector) figureGroupsMap.get(group);
        }

        // add to group vector
        figuresInGroup.add(figure);

        // add to composite
        super.add(figure);
    }

    /**
     * The extend from composite figure is not used
     */
    private void remove(Figure figure, String group) {
        // An unknown group is ignored entirely, so the figure also stays in the composite; a known
        // group keeps its key even when its vector becomes empty.
        Map figureGroupsMap = getGroupFiguresMap();

        // look for special group vector
        if (figureGroupsMap.containsKey(group)) {
            ((Vector) figureGroupsMap.get(group)).remove(figure);

            // remove from composite
            super.remove(figure);
        }
    }

    /**
     * Remove all figures of the group and the group itself
     */
    private void removeAllInGroup(String group) {
        // Unlike remove, drops the key as well, so lookups of this group then return null and a
        // later add starts a fresh vector.
        Map figureGroupsMap = getGroupFiguresMap();

        // look for special group vector
        if (figureGroupsMap.containsKey(group)) {
            Vector<Figure> figuresInGroup = (Vector<Figure>) figureGroupsMap.get(group);

            // remove from composite
            for (Figure figure : figuresInGroup) {
                super.remove(figure);
            }

            figureGroupsMap.remove(group);
        }

    }

    /**
     * Remove all figures
     */
    private void removeAll(Vector figures, String group) {
        // Iterates over a copy because remove deletes from the same group vector that callers pass
        // in; iterating the original while removing would throw ConcurrentModificationException.
        for (Object figure : new Vector(figures)) {
            remove((Figure) figure, group);
        }
    }

    /**
     * Get figure group map
     */
    protected Map getGroupFiguresMap() {
        // Hashtable rejects null keys, so a null group name in add or remove throws
        // NullPointerException; the initial capacity of 5 grows as more groups are added.
        if (fGroupFiguresMap == null) {
            fGroupFiguresMap = new Hashtable(5);
        }

        return fGroupFiguresMap;
    }

    /**
     * Add the device IP address figure
     */
    private void addIPAddressFigure() {
        // PC figures get no IP group at all.
        if (fDevice instanceof PCDevice) return;
        DeviceTextFigure deviceIPFigure = new DeviceTextFigure();

        // The text comes from the device's network configuration at call time;
        // devicePropertyChanged re-runs this on an IP event to show a new address.
        String deviceIP = fDevice.getNetworkConfiguration().getIPAddress();

        deviceIPFigure.setText(deviceIP);
        add(deviceIPFigure, IP_ADDRESS_FIGURE_GROUP);
    }

    /**
     * Add the device name figure
     */
    private void addDeviceNameFigure() {

        // Created fresh each time; a name change removes the old figure and calls this again
        // rather than updating the text.
        DeviceTextFigure deviceTextFigure = new DeviceTextFigure();
        String deviceName = fDevice.getName();

        deviceTextFigure.setText(deviceName);
        add(deviceTextFigure, DEVICE_NAME_FIGURE_GROUP);
    }

    /**
     * Add the connector figures, the dynamic connector first
     */
    private void addIfcFigures() {
        // The dynamic connector is added first so it ends up at index 0 of the connector group;
        // the loop skips it by identity in case getDeviceConnectors also lists it.
        DeviceConnector dynamicConnector = fDevice.getDynamicDeviceConnector();
        if (dynamicConnector != null) {
            addIfcFigure(dynamicConnector);
        }

        for (DeviceConnector deviceConnector : fDevice.getDeviceConnectors()) {
            if (deviceConnector != dynamicConnector) {
                addIfcFigure(deviceConnector);
            }
        }
    }

    /**
     * Assign the current device connectors to the existing connector figures
     */
    private void refreshIfcConnectors() {
        // Rebinds existing connector figures in place, in the same order addIfcFigures uses,
        // without creating or removing figures; the group must hold at least as many figures as
        // get bound. Example: with 9 connectors including the dynamic one, index 0 takes the
        // dynamic connector and 1 to 8 the others.
        int index = 0;

        Map figureGroupsMap = getGroupFiguresMap();

        DeviceConnector dynamicConnector = fDevice.getDynamicDeviceConnector();
        if (dynamicConnector != null) {
            if (index < fDevice.getDeviceConnectors().length) {
                (
                        (DeviceIfcFigure) ((Vector) figureGroupsMap.get(DeviceFigure.CONNECTOR_FIGURE_GROUP)).elementAt(index++)
                ).setConnector(dynamicConnector);
            }
        }

        for (DeviceConnector deviceConnector : fDevice.getDeviceConnectors()) {
            if (deviceConnector != dynamicConnector) {
                if (index < fDevice.getDeviceConnectors().length) {
                    (
                            (DeviceIfcFigure) ((Vector) figureGroupsMap.get(DeviceFigure.CONNECTOR_FIGURE_GROUP)).elementAt(index++)
                    ).setConnector(deviceConnector);
                }
            }
        }
    }

    /**
     * Add interface figure
     */
    protected void addIfcFigure(DeviceConnector deviceConnector) {
        // The image depends on the connector class: a dynamic connector gets the dynamic server
        // port image, the other three recognised kinds the free connector image.
        DeviceIfcFigure ifcFigure = null;
        String imageName = null;
        Image image = null;

        if (deviceConnector instanceof DynamicConnector) {
            imageName = ImageScaleUtil.getInstance().getImagePath() + "DynamicServerPort.png";
        } else if (deviceConnector instanceof NormalConnector) {
            imageName = ImageScaleUtil.getInstance().getImagePath() + "ConnectorFree.png";
        } else if (deviceConnector instanceof NoneLogoConnector) {
            imageName = ImageScaleUtil.getInstance().getImagePath() + "ConnectorFree.png";
        } else if (deviceConnector instanceof NonProjectDeviceConnector) {
            imageName = ImageScaleUtil.getInstance().getImagePath() + "ConnectorFree.png";
        }

        image = ImageScaleUtil.getInstance().getScaleImage(imageName,
                ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);

        ifcFigure = new DeviceIfcFigure(deviceConnector, image, imageName,
                new Point(fDisplayBox.x, fDisplayBox.y));

        // Connector figures get this figure's DeviceConstraint as their container, like the port
        // figure.
        ifcFigure.getConstraint().setContainer((DeviceConstraint) this.getConstraint());
        // add to group figure map
        this.add(ifcFigure, CONNECTOR_FIGURE_GROUP);
    }

    /**
     * Get device image path from the device
     */
    private void addDeviceImageFigure() {
        // The device gives a relative image path; the scaled image is looked up by it and the full
        // path becomes the figure's name. Callers lay out afterwards.
        String imagePath = fDevice.getDeviceImagePath();
        Image image = ImageScaleUtil.getInstance().getScaleImage(imagePath,
                ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
        ImageFigure imageFigure = new PrintImageFigure(image, ImageScaleUtil.getInstance().getImagePath() +
                imagePath, new Point(fDisplayBox.x, fDisplayBox.y));
        this.add(imageFigure, IMAGE_FIGURE_GROUP);
    }

    /**
     * Sets the display box spanned by origin and corner and lays out all the
     * sub figures
     */
    public void basicDisplayBox(Point origin, Point corner) {

        // reset the origin and layout
        fDisplayBox = new Rectangle(origin);
        // Rectangle.add grows the zero-size box at origin to include corner, so the points may
        // come in any order; e.g. (10,10) and (170,60) give x 10, y 10, width 160, height 50.
        fDisplayBox.add(corner);
        layout();
    }

    /**
     * Display box of the figure. It's not the display box we have maintained by
     * calling setDisplayBox function. All sub figure's display box will count
     * together. It's a merging rectangle among all sub figures
     */
    public Rectangle displayBox() {

        // Unions the boxes of visible sub figures only, then widens to fDisplayBox where that
        // union is narrower or shorter; at least one visible sub figure is needed, since r stays
        // null otherwise.
        FigureEnumeration k = figures();
        Rectangle r = null;
        while (k.hasMoreElements()) {

            Figure figure = k.nextFigure();
            Rectangle displayBox = figure.displayBox();


            if (figure.isVisible()) {
                if (r == null)
                    r = new Rectangle(displayBox);
                else
                    r.add(displayBox);
            }
        }


        // Example: a union at x 5 and 100 wide against fDisplayBox at x 0 and 160 wide becomes x
        // 0, width 160; a union 170 wide is kept as it is.
        if (r.width < fDisplayBox.width) {
            r.x = fDisplayBox.x;
            r.width = fDisplayBox.width;
        }

        if (r.height < fDisplayBox.height) {
            r.y = fDisplayBox.y;
            r.height = fDisplayBox.height;
        }

        return r;
    }

    /**
     * An empty vector means the figure offers no resize handles.
     */
    public Vector handles() {
        return new Vector();
    }

    /**
     * Zoom level is changed. So refresh the figure display box and the sub
     * components
     */
    public void zoomChanged(int newZoom) {
        // Images are not reloaded here; only positions are recomputed and the surrounding area
        // repainted.
        layout();
        this.invalidate();
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent) {

    }

    private Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    /**
     * Background first so the children paint over it, border last so the selection frame and
     * activation bar stay on top.
     */
    public void draw(Graphics g, FigureDrawInfo figureDrawInfo) {
        drawBackground(g, figureDrawInfo);
        drawFigures(g, figureDrawInfo);
        drawBorder(g);
    }

    private void drawBackground(Graphics g, FigureDrawInfo figureDrawInfo) {
        g.setColor(getBackgroundColor());

        Rectangle r = displayBox();
        g.fillRect(r.x, r.y, r.width, r.height);

        // draw separators at top and bottom
        g.setColor(SEPERATE_LINE_COLOR);
        // Example: for a box at y 0 and 50 high, the white lines lie at y 16 and y 35.
        g.fillRect(r.x, r.y + 16, r.width, seperatorHeight);
        g.fillRect(r.x, r.y + r.height - 15, r.width, seperatorHeight);
    }

    private void drawFigures(Graphics g, FigureDrawInfo figureDrawInfo) {
        FigureEnumeration k = figures();
        while (k.hasMoreElements()) {
            k.nextFigure().draw(g, figureDrawInfo);
        }
    }

    /**
     * Invalidate the contents in the nearby region
     */
    public void invalidate() {
        // Grows the area by DEVICE_LINE_GAP on every side so the selection frame drawn just
        // outside the box is repainted too; without a container nothing is invalidated.
        Rectangle r1 = displayBox();
        r1.grow(DEVICE_LINE_GAP, DEVICE_LINE_GAP);

        FigureContainer fc = container();
        if (fc != null) {
            fc.invalidate(r1);
        }
    }

    protected void drawBorder(Graphics g) {
        Rectangle r = displayBox();
        final int lineWidth = 2;
        // Draws on a copy of the Graphics so the stroke and colour changes do not carry over to
        // later drawing; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setStroke(new BasicStroke(lineWidth));

        if (fDeviceSelectedState == DeviceState.SELECTED_STATE) {

            g2d.setColor(Color.blue);
            // The frame is drawn 1 pixel outside the box on each side, e.g. a box at x 10 and 160
            // wide gives a rectangle from x 9, 162 wide.
            g2d.drawRect(r.x - lineWidth / 2, r.y - lineWidth / 2, r.width + lineWidth, r.height + lineWidth);

        } else if (fDeviceSelectedState == DeviceState.HALF_SELECTED_STATE) {

            g2d.setColor(Color.gray);
            g2d.drawRect(r.x - lineWidth / 2, r.y - lineWidth / 2, r.width + lineWidth, r.height + lineWidth);
        }

        if (fDeviceActivatedState == DeviceState.ACTIVE_STATE) {

            g2d.setColor(Global.BACKGROUND_COLOR_SELECTED_DEVICE);
            // Activation shows as a bar 3 pixels high (seperatorHeight + 2) along the top edge.
            g2d.fillRect(r.x, r.y, r.width, seperatorHeight + 2);

        } else if (fDeviceActivatedState == DeviceState.HALF_ACTIVE_STATE) {

            g2d.setColor(Global.BACKGROUND_COLOR_HALF_SELECTED_DEVICE);
            g2d.fillRect(r.x, r.y, r.width, seperatorHeight + 2);
        }

        g2d.dispose();
    }

    /**
     * Get the sub figure according to group
     */
    private ImageFigure getDeviceImageFigure() {
        // Returns null when the image group is absent or empty; the layout methods and
        // intersectsLine use the result directly, so the image group must be filled first.
        Vector figures = (Vector) getGroupFiguresMap().get(DeviceFigure.IMAGE_FIGURE_GROUP);
        if (figures == null || figures.isEmpty()) {
            return null;
        }

        return (ImageFigure) figures.elementAt(0);
    }

    /**
     * Get Device IP figure
     */
    private DeviceTextFigure getDeviceIPFigure() {
        // Unlike getDeviceImageFigure, a missing group is not handled here: the group must exist,
        // and only an empty one yields null.
        Vector figures = (Vector) getGroupFiguresMap().get(DeviceFigure.IP_ADDRESS_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return (DeviceTextFigure) figures.elementAt(0);
        }

        return null;
    }

    /**
     * Get Device Name figure
     */
    private DeviceTextFigure getDeviceNameFigure() {
        Vector figures = (Vector) getGroupFiguresMap().get(DeviceFigure.DEVICE_NAME_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return (DeviceTextFigure) figures.elementAt(0);
        }

        return null;
    }

    /**
     * Get the sub figure's according to group
     */
    public Vector getIfcFigures() {
        // Returns the live group vector rather than a copy, so changes made by the caller alter
        // the group; an empty group gives null.
        Vector figures = (Vector) getGroupFiguresMap().get(DeviceFigure.CONNECTOR_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return figures;
        }

        return null;
    }

    /**
     * Top-left corner of the device image, returned as a new Point so callers may change it
     * freely.
     */
    public Point getAlignmentAnchor() {
        return new Point(this.getDeviceImageFigure().displayBox().
                getLocation());
    }

    /**
     * Keeps the image's x but takes y from the first BlockIfcFigure child, if there is one;
     * otherwise the result equals getAlignmentAnchor.
     */
    public Point getAlignmentAnchorGrid() {
        Point ret = getAlignmentAnchor();
        FigureEnumeration figures = this.figures();
        Figure figure = null;
        while (figures.hasMoreElements()) {
            figure = figures.nextFigure();
            if (figure instanceof BlockIfcFigure) {
                ret.y = figure.displayBox().getLocation().y;
                break;
            }
        }
        return ret;
    }

    /**
     * The offset is taken from fDisplayBox's origin, not from displayBox(), so the stored box
     * lands exactly on the target; e.g. a box at (10,20) moved to (50,50) moves by (40,30).
     */
    public void moveTo(Point destinationPoint) {
        Point location = fDisplayBox.getLocation();
        moveBy(destinationPoint.x - location.x, destinationPoint.y
                - location.y);
    }

    /**
     * Create the device constraint
     */
    public FigureConstraint createConstraint() {
        // This DeviceConstraint is the container the port and connector figures attach their own
        // constraints to.
        return new DeviceConstraint(this);
    }

    /**
     * Device property change
     */
    public void devicePropertyChanged(DevicePropertyChangeEvent evt) {
        // Each recognised property type removes the old figure of its group, adds a fresh one
        // built from the device and lays out again.
        if (evt.getPropertyType() == "name") {
            remove(getDeviceNameFigure(), DEVICE_NAME_FIGURE_GROUP);
            addDeviceNameFigure();
            layout();
        }

        if (evt.getPropertyType() == "IP") {
            remove(getDeviceIPFigure(), IP_ADDRESS_FIGURE_GROUP);
            addIPAddressFigure();
            layout();
        }

        if (evt.getPropertyType() == "icon") {
            remove(getDeviceImageFigure(), IMAGE_FIGURE_GROUP);
            addDeviceImageFigure();
            layout();
        }

        // removeAll empties the connector group but keeps its key, so addIfcFigures appends to the
        // same vector.
        if (evt.getPropertyType() == "connector") {
            removeAll(getIfcFigures(), CONNECTOR_FIGURE_GROUP);
            addIfcFigures();
            layout();
        }

        // Maps the editor status onto the activation state; any other status leaves the activation
        // state as it was.
        if (evt.getPropertyType() == "diagramStatus") {
            Object newStatus = evt.getNewValue();
            if (newStatus.equals(DevicePropertyChangeEvent.EditorStatus.actived)) {
                setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
            } else if (newStatus.equals(DevicePropertyChangeEvent.EditorStatus.closed)) {
                setActivated(DeviceFigure.DeviceState.INACTIVE_STATE);
            } else if (newStatus.equals(DevicePropertyChangeEvent.EditorStatus.halfActived)) {
                setActivated(DeviceFigure.DeviceState.HALF_ACTIVE_STATE);
            }
        }

        // Runs for every event, recognised or not, and forces the whole network drawing to update.
        this.changed();
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();
    }

    public IEthernetDevice getEthernetDevice() {
        return fDevice;
    }

    public boolean intersectsLine(int x1, int y1, int x2, int y2) {

        // extend the upper end of the line by the line gap, then test it
        // against the device image; vertical lines get a horizontal margin

        y1 = y1 < y2 ? y1 + DEVICE_LINE_GAP : y1;
        // Reads y1 after its own adjustment: for y1 0 and y2 5, y1 becomes 8, then 5 < 8 so y2
        // becomes 13 and both ends shift.
        y2 = y2 < y1 ? y2 + DEVICE_LINE_GAP : y2;

        // Example: a line from (50,0) to (50,100) gives y1 8; after grow the box spans x 49 to 51
        // and y 7 to 101.
        Rectangle r = new Rectangle(new Point(x1, y1));
        r.add(x2, y2);
        r.grow(1, 1);

        Rectangle r2 = this.getDeviceImageFigure().displayBox();

        // Vertical lines also count as hitting when they pass within 4 pixels of either side of
        // the image.
        if (x1 == x2) {
            r2.x = r2.x - 4;
            r2.width = r2.width + 8;
        }

        return r2.intersects(r);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Based only on the device, matching equals, so figures for equal devices count as equal;
        // a figure whose device is null hashes to 31.
        result = prime * result + ((fDevice == null) ? 0 : fDevice.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass figure never equals a DeviceFigure for the same device.
        if (getClass() != obj.getClass())
            return false;
        DeviceFigure other = (DeviceFigure) obj;
        if (fDevice == null) {
            if (other.fDevice != null)
                return false;
        } else if (!fDevice.equals(other.fDevice))
            return false;
        return true;
    }

    public Rectangle getDisplayBox() {
        // Returns the stored box itself, so changing it shifts the origin the next layout uses
        // without moving any sub figure now.
        return fDisplayBox;
    }

    public static DeviceFigure getPCDeviceFigure() {
        // Creates the shared PC figure on first call at the fixed PC start coordinates and returns
        // the same instance afterwards.
        if (pcDeviceFigure == null) {
            PCDevice pcDevice = new PCDevice();
            pcDeviceFigure = new DeviceFigure(pcDevice, new Point(NetworkViewConstants.PC_FIGURE_INITIAL_X_COORDINATE, NetworkViewConstants.PC_FIGURE_INITIAL_Y_COORDINATE));
        }
        return pcDeviceFigure;
    }

    /**
     * Read the component from a storable input stream
     */
    public void read(StorableInput dr) throws IOException {
        // Must mirror write step for step: composite data, device, four box ints, group count,
        // then a key and a vector for each group.
        super.read(dr);
        // The stored device is cast to EthernetDevice, so the stream must hold that type.
        fDevice = (EthernetDevice) dr.readStorable();
        fDevice.addPropertyChangeListener(this);

        NetworkConfiguration networkInfo = fDevice.getNetworkConfiguration();

        fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(), dr.readInt());

        int groups = dr.readInt();
        // The map is rebuilt from the stream, replacing any map created earlier.
        fGroupFiguresMap = new Hashtable(groups);

        for (int i = 0; i < groups; i++) {
            String key = dr.readString();
            Vector value = dr.readVector();

            Figure fig;
            for (Object obj : value) {
                fig = (Figure) obj;
                // Stored figures are reattached to this figure and its constraint and added
                // straight to the composite, since the group vector already holds them and add
                // would list each twice.
                fig.setContainer(this);
                fig.getConstraint().setContainer((DeviceConstraint) this.getConstraint());
                super.add(fig);
            }

            fGroupFiguresMap.put(key, value);
        }
        // The stored link-status icon is dropped, as link status is transient.
        removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
        // The stored network settings are replaced by a new address, mask and gateway from
        // DeviceIpAddrUtil and all connections are deleted, so a read device does not keep its
        // saved IP.
        TCPSettingPanel.IPConfig config = DeviceIpAddrUtil.getNewIpInfo();
        networkInfo.setIPAddress(config.ip);
        networkInfo.setSubnetMask(config.mask);
        networkInfo.setGateWay(config.gateway);

        networkInfo.deleteAllConnections();
        // These events rebuild the name and IP figures from the updated device, replacing the
        // stored text figures and running layout.
        this.devicePropertyChanged(new DevicePropertyChangeEvent(fDevice,
                "name"));

        this.devicePropertyChanged(new DevicePropertyChangeEvent(fDevice,
                "IP"));
    }

    /**
     * Write the component to a storable output stream
     */
    public void write(StorableOutput dw) {

        // Groups are written in the Hashtable's key order, which read does not depend on because
        // each group carries its own key.
        super.write(dw);
        dw.writeStorable(fDevice);
        dw.writeInt(fDisplayBox.x);
        dw.writeInt(fDisplayBox.y);
        dw.writeInt(fDisplayBox.width);
        dw.writeInt(fDisplayBox.height);

        Map groupFiguresMap = getGroupFiguresMap();
        dw.writeInt(groupFiguresMap.size());

        Iterator i = groupFiguresMap.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            dw.writeString(key);
            dw.writeVector((Vector) groupFiguresMap.get(key));
        }
    }

    /**
     * Keeps the existing figures where it can: the image is replaced, the dynamic connector figure
     * at index 0 is removed or added when switching between Logo7 and the Logo8 family, and the
     * remaining connector figures are rebound to the new device's connectors.
     */
    public void setDevice(IEthernetDevice newDevice) {
        IEthernetDevice oldDevice = this.fDevice;
        this.fDevice = newDevice;

        // add as listener
        this.fDevice.addPropertyChangeListener(this);

        removeAllInGroup(IMAGE_FIGURE_GROUP);
        this.addDeviceImageFigure();
        // remove the dynamic connector figure
        Map figureGroupsMap = this.getGroupFiguresMap();
        DeviceIfcFigure dynamicIfcFigure = null;
        // getClass() tests match exact classes only, so subclasses of these devices take neither
        // branch.
        if (newDevice.getClass() == Logo7Device.class &&
                (oldDevice.getClass() == Logo8Device.class
                        || oldDevice.getClass() == Logo8Update1Device.class
                        || oldDevice.getClass() == Logo8Update2Device.class)
                ) {
            if (figureGroupsMap.containsKey(CONNECTOR_FIGURE_GROUP)) {
                // Relies on the dynamic connector figure being at index 0, where addIfcFigures and
                // the branch below put it.
                dynamicIfcFigure = (DeviceIfcFigure) ((Vector) figureGroupsMap.
                        get(CONNECTOR_FIGURE_GROUP)).elementAt(0);

                // remove it
                this.remove(dynamicIfcFigure, CONNECTOR_FIGURE_GROUP);
            }
        }
        // add DynamicConnector
        else if ((newDevice.getClass() == Logo8Update1Device.class || newDevice.getClass() == Logo8Device.class
                || newDevice.getClass() == UnknownDevice.class || newDevice.getClass() == (Logo8Update2Device.class)) &&
                oldDevice.getClass() == Logo7Device.class) {
            // If the new device has no dynamic connector, no figure is added and the group keeps
            // its old size.
            DeviceConnector dynamicConnector = this.fDevice.getDynamicDeviceConnector();
            if (dynamicConnector != null) {
                DeviceIfcFigure ifcFigure = null;
                String imageName = ImageScaleUtil.getInstance().getImagePath() + "DynamicServerPort.png";

                Image image = null;
                image = ImageScaleUtil.getInstance().getScaleImage(imageName,
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);

                ifcFigure = new DeviceIfcFigure(dynamicConnector, image, imageName,
                        new Point(fDisplayBox.x, fDisplayBox.y));

                ifcFigure.getConstraint().setContainer((DeviceConstraint) this.getConstraint());

                ((Vector) figureGroupsMap.get(DeviceFigure.CONNECTOR_FIGURE_GROUP)).insertElementAt(ifcFigure, 0);
                // add to composite
                super.add(ifcFigure);
            }
        }
        // Rebinding runs after the add or removal so figure indices line up with the connector
        // order; name, IP, setting and lock figures are not laid out again here.
        this.refreshIfcConnectors();
        layoutDeviceImageFigure();
        layoutDeviceConnectorFigure();
        layoutDeviceEthernetPortFigure();
        this.changed();
    }

    public void setSelected(DeviceState deviceState) {
        // The state is stored and listeners notified even for null; a null state then returns
        // before the tree sync, so clearing the selection selects no tree node.
        this.fDeviceSelectedState = deviceState;
        this.changed();
        if (deviceState == null) return;
        // Unknown devices are not synced to the project tree.
        if (!(this.getEthernetDevice() instanceof IUnknownDevice))
            NetworkProject.getInstance().getNetworkProjectTreeTool().selectDeviceNode(this.getEthernetDevice());
    }

    public void setActivated(DeviceState deviceState) {

        // Only Logo devices that are not unknown take an activation state; calls for any other
        // device are ignored.
        if (this.getEthernetDevice() instanceof LogoDevice && !(this.getEthernetDevice() instanceof IUnknownDevice)) {

            fDeviceActivatedState = deviceState;

            this.changed();
            // Only ACTIVE_STATE is exclusive: other states return here, while activating one
            // figure sets every other Logo device figure in the network drawing to INACTIVE_STATE,
            // leaving this one the only active figure.
            if (deviceState != DeviceState.ACTIVE_STATE) return;
            NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();

            FigureEnumeration k = view.drawing().figures();

            while (k.hasMoreElements()) {
                Figure fig = k.nextFigure();

                if (fig != this && fig instanceof DeviceFigure &&
                        ((DeviceFigure) fig).getEthernetDevice() instanceof LogoDevice) {
                    ((DeviceFigure) fig).setActivated(DeviceState.INACTIVE_STATE);
                }
            }
        }
    }

    public void openDeviceDiagramView() {
        IEthernetDevice device = this.getEthernetDevice();
        // CIM devices are tested before the general non-Logo branch and are cast to NonLogoDevice;
        // a device matching none of the branches, such as a PC, opens nothing.
        if (device instanceof LogoDevice)
            openLogoDeviceDiagram((LogoDevice) device);
        else if (device instanceof CIMDevice) {
            openLogoWebBrowser((NonLogoDevice) device);
        } else if (device instanceof NonLogoDevice && !(device instanceof CIMDevice))
            openNonLogoProject((NonLogoDevice) device);
    }

    /**
     * Fetches the action by class name from the network editor's action factory, hands it the
     * device from getEthernetDevice and runs it through the application's action manager.
     */
    private void openNonLogoProject(NonLogoDevice device) {
        NetworkDrawingView netView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        ActionManager actionManager = netView.editor().getActionManager();
        OpenNonLogoProjectAction action = (OpenNonLogoProjectAction) actionManager.
                getActionFactory().getAction("DE.allevel.ad.net.action.OpenNonLogoProjectAction");
        action.setSelectedDevice((NonLogoDevice) this.getEthernetDevice());
        Application.getInstance().getActionManager().invokeAction(action);

    }

    /**
     * Same lookup pattern; the action is given the device's own drawing view to open.
     */
    private void openLogoDeviceDiagram(LogoDevice device) {

        NetworkDrawingView netView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        ActionManager actionManager = netView.editor().getActionManager();
        OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory().
                getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
        action.setView(device.getDrawingView());
        Application.getInstance().getActionManager().invokeAction(action);
    }

    /**
     * Same lookup pattern as openNonLogoProject, with the web browser action.
     */
    private void openLogoWebBrowser(NonLogoDevice device) {
        NetworkDrawingView netView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        ActionManager actionManager = netView.editor().getActionManager();
        OpenLogoWebBrowserAction action = (OpenLogoWebBrowserAction) actionManager.
                getActionFactory().getAction("DE.allevel.ad.net.action.OpenLogoWebBrowserAction");
        action.setSelectedDevice((NonLogoDevice) this.getEthernetDevice());
        Application.getInstance().getActionManager().invokeAction(action);
    }


    public DeviceState getDeviceSelectedState() {
        return fDeviceSelectedState;
    }

    public DeviceFigure.DeviceState getDeviceActivatedState() {
        return fDeviceActivatedState;
    }

    public boolean checkMasterOrSlave() {
        // Class.toString gives "class " followed by the full class name, so the result is true
        // unless the device's class name contains "Slave".
        String deviceName = this.getEthernetDevice().getClass().toString();
        return !deviceName.contains("Slave");
    }

    @Override
    public NetworkDrawing drawing() {
        // Narrows the drawing type; the cast fails if the figure sits in any other kind of
        // drawing.
        return (NetworkDrawing) super.drawing();
    }

    public void updateDeviceLockedStatus(boolean isProteced, boolean isLocked) {
       // Removes the lock icon first, so an unprotected device ends with no icon and a protected
       // one with exactly one, locked or unlocked, placed at the top-left.
       removeAllInGroup(LOCKED_STATUS_FIGURE_GROUP);
       if(isProteced){
           addLockedIcon(isLocked);
           layoutDeviceLockedImageFigure();
       }
    }
}
