/*
 * Builds and maintains the on-screen figure for one network device: a grey 160 by 90 box holding
 * an image, an optional setting icon, connector figures, an Ethernet port, a name text, an IP text
 * and a link-status icon. Every child figure is added both to the composite and to a named group
 * in a map, and later steps find their figures by group key rather than by position. The device
 * model notifies the figure of name, IP, icon and connector changes, and each one rebuilds only
 * the affected group before re-running layout. The layout steps depend on one another, so their
 * order matters: the port follows the image, the name follows the image and the IP follows the
 * name. The figure also stores its device, box and groups through write() and read(), and it
 * drives the selected and activated borders and opening the device's diagram.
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
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.action.OpenNonLogoProjectAction;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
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
 * @Class DeviceFigure
 * 
 * @Description This class code some figure element, e.g. devices name, IP, Connector, Icon, Setting icon ...
 * 
 */
public class DeviceFigure extends CompositeFigure implements ZoomableFigure, DevicePropertyChangeListener,
        HardwareChangedListener {
    private static final long serialVersionUID = -3831661483288819211L;

    /**
     * Keys of the group map; each key maps to a Vector of the child figures of one kind, and most
     * lookups take element 0 of that Vector.
     */
    public static final String IMAGE_FIGURE_GROUP = "imageFigureGroup";

    public static final String CONNECTOR_FIGURE_GROUP = "connectorFigureGroup";

    public static final String IP_ADDRESS_FIGURE_GROUP = "ipAddressFigureGroup";

    public static final String DEVICE_NAME_FIGURE_GROUP = "deviceNameFigureGroup";

    public static final String SETTING_FIGURE_GROUP = "deviceSettingFigureGroup";

    public static final String ETHERNET_PORT_FIGURE_GROUP = "ethernetPortFigureGroup";

    public static final String LINK_STATUS_FIGURE_GROUP = "linkStatusFigureGroup";

    /**
     * Passed to the name text figure as the most characters it shows.
     */
    public static final int MAX__DEVICE_NAME_CHARACTERS = 10;

    /**
     * Connector count used to place the first normal connector; with a 160 wide box the offset is
     * 160 - 8*10 - 7*5 - 11 = 34 pixels from the left edge.
     */
    public static final int NORMAL_CONNECTOR_NUMBER = 8;

    public static final int LOGO_CONNECTOR_NUMBER = 9;

    public static final int NONE_LOGO_CONNECTOR_NUMBER = 1;

    private static final int ETHERNET_PORT_UP_MARGIN = 3;

    private static final int PC_ETHERNET_PORT_BUTTOM_MARGIN = 2;

    private static final int ETHERNET_PORT_BUTTOM_MARGIN = 2;

    private static final int DEVICE_IMANGE_RIGHT_MARGIN = 11;
    private static final int DEVICE_NAME_LEFT_MARGIN = 7;
    private static final int DEVICE_NAME_UP_MARGIN = 3;

    private static final int DEVICE_IP_LEFT_MARGIN = 7;

    private static final int DEVICE_SETTING_IMAGE_LEFT_MARGIN = 5;
    private static final int DEVICE_SETTING_IMAGE_BUTTOM_MARGIN = 4;

    /**
     * Height of the connector row at the bottom of the box, which the setting icon must stay
     * above.
     */
    private static final int DEVICE_CONNECTOR_ROW_HIGHT = 14;
    private static final int DEVICE_CONNECTOR_BUTTOM_MARGIN = 2;
    private static final int DEVICE_CONNECTOR_UP_MARGIN = 2;

    private static final int DEVICE_CONNECTOR_LEFT_MARGIN = 8;
    private static final int DEVICE_CONNECTOR_RIGHT_MARGIN = 11;

    private static final int DEVICE_CONNECTOR_INTERVAL = 5;

    /**
     * Several states a device can be in
     */
    public enum DeviceState {
        /**
         * Used for two independent fields: a selected state that draws the border and an activated
         * state that draws the top bar.
         */
        INACTIVE_STATE, SELECTED_STATE, ACTIVE_STATE, HALF_ACTIVE_STATE, HALF_SELECTED_STATE
    };

    /**
     * define for device link status
     */
    public enum DeviceLinkStatus {
        /**
         * Each constant carries an integer code; LINK_NULL_STATUS (-1) is the default and means
         * that no link-status icon is shown.
         */
        LINK_NORMAL_STATUS(0), LINK_UNKNOWN_STATUS(1), LINK_LOADING_STATUS(2), LINK_NULL_STATUS(-1);

        private int statusCode;

        DeviceLinkStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    };

    /**
     * Margin, in pixels, that invalidate() adds on every side of the display box.
     */
    public static final int DEVICE_LINE_GAP = 8;

    /**
     * Left null for PC devices, and drawBorder() then draws no border for them; other devices
     * start as INACTIVE_STATE.
     */
    private transient DeviceState fDeviceSelectedState;

    /**
     * Drives the 3 pixel coloured bar along the top edge in drawBorder(); setActivated() changes
     * it only for LogoDevice models that are not UnknownDevice.
     */
    private transient DeviceState fDeviceActivatedState;

    /**
     * device backgroundcolor
     */
    private static Color BACKGROUND_COLOR = new Color(0xcc, 0xcc, 0xcc);

    private static Color SEPERATE_LINE_COLOR = Color.WHITE;

    /**
     * Shared PC figure, created lazily by getPCDeviceFigure().
     */
    private static transient DeviceFigure pcDeviceFigure;

    // <------------ Device Figure Data Member ------------------->

    private static final int seperatorHeight = 1;

    /**
     * Device model shown by this figure; it also decides which child figures are created and how
     * they are laid out.
     */
    protected IEthernetDevice fDevice;

    protected ImageFigure fDeviceImageFigure;

    protected ImageFigure fSettingIcon;

    protected Rectangle fDisplayBox;

    /**
     * Created on first use by getGroupFiguresMap(); because it is a Hashtable it cannot hold null
     * keys or null values.
     */
    protected Map fGroupFiguresMap; // groupID ==> Vector < Figures...>

    /**
     * Only read and written through its getter and setter in this class.
     */
    private transient boolean fRecFilled = false;

    // <------------ Device Figure Data Member ------------------->

    private transient DeviceLinkStatus fLinkStatus = DeviceLinkStatus.LINK_NULL_STATUS;

    // mac address
    private transient String fMacAddress;

    /**
     * @Description Get mac address of this device
     * @return
     */
    public String getMacAddress() {
        return fMacAddress;
    }

    /**
     * @Description Set mac address of this device.
     * 
     * @param fMacAddress
     */
    public void setMacAddress(String fMacAddress) {
        this.fMacAddress = fMacAddress;
    }

    /**
     * get IP address of this device
     * 
     * @return String IP address
     */
    public String getIPAddress() {
        // Reads the shown text of the IP figure, not the network configuration, so it returns what
        // is on screen.
        DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(IP_ADDRESS_FIGURE_GROUP)).get(0);
        return deviceIPFigure.getText();
    }

    // recfilled
    /**
     * @Description
     * @return true if device is draw rec fill
     */
    public boolean isfRecFilled() {
        return fRecFilled;
    }

    /**
     * set rec fill for this device figure
     * 
     * @param fRecFilled
     */
    public void setfRecFilled(boolean fRecFilled) {
        this.fRecFilled = fRecFilled;
    }

    /**
     * get link status for this device figure
     * 
     * @return
     */
    public DeviceLinkStatus getLinkStatus() {
        return fLinkStatus;
    }

    /**
     * @Description Set link status for this device
     * @param fLinkStatus
     */
    public void setLinkStatus(DeviceLinkStatus fLinkStatus) {
        // The old icon is swapped for one that matches the new status before layout, because
        // layoutLinkStatusFigure() looks the icon up in its group.
        this.fLinkStatus = fLinkStatus;
        addLinkStatusFigure();
        layoutLinkStatusFigure();
        changed();
    }

    /**
     * Get Ethernet port figure of this device.
     * 
     * @return
     */
    public EthernetPortFigure getEthernetPortFigure() {
        // Checks first, because the group may be absent, for example while the figure is still
        // being built.
        if (getGroupFiguresMap().get(ETHERNET_PORT_FIGURE_GROUP) == null) {
            return null;
        }
        return (EthernetPortFigure) ((Vector) getGroupFiguresMap().get(ETHERNET_PORT_FIGURE_GROUP)).get(0);
    }

    /**
     * Contructs a DeviceFigure for the given device and with upper left corner
     * at the given origin.
     * 
     * @param device
     * @param origin
     */
    public DeviceFigure(IEthernetDevice device, Point origin) {
        // The device must be set before initComponents(), because every add and layout step reads
        // from it.
        fDevice = device;

        // Both branches give the same 160 by 90 box.
        if (device instanceof PCDevice) {
            fDisplayBox = new Rectangle(origin.x, origin.y, 160, 90);
        } else {
            fDisplayBox = new Rectangle(origin.x, origin.y, 160, 90);
        }

        // create the devicefigure components
        initComponents();

    }

    /**
     * Initializes the figures on initialization and deserialization
     */
    private void initComponents() {
        // The components have to exist before layout() can position them, and the listener is
        // registered last so that change events only arrive once the figure is complete.
        createDeviceFigureComponents();
        layout();
        if (!(fDevice instanceof PCDevice)) {
            fDeviceSelectedState = DeviceState.INACTIVE_STATE;
            fDeviceActivatedState = DeviceState.INACTIVE_STATE;
        }
        fDevice.addPropertyChangeListener(this);
    }

    @Override
    public boolean isSelectable() {

        // The shared PC figure can never be selected.
        if (fDevice instanceof PCDevice) {
            return false;
        }

        return super.isSelectable();
    }

    /**
     * Default constructor contructs a DeviceFigure with the default parameters
     */
    public DeviceFigure() {
        // Leaves fDevice null and creates no child figures; read() fills in the device, the box
        // and the groups.
        fDisplayBox = new Rectangle(100, 100, 160, 90);
    }

    /**
     * Creates the figure components with respect to the device
     */
    private void createDeviceFigureComponents() {
        // Each step adds one group; layout() later finds the figures by group key, so the add
        // order only decides the drawing order of the children.
        addDeviceImageFigure();
        if (!fDevice.readOnly()) {
            addSettingIcon();
        }
        if (!(fDevice instanceof PCDevice)) {
            addIfcFigures();
        }
        addEthernetPortFigure();
        addDeviceNameFigure();
        addIPAddressFigure();
        addLinkStatusFigure();
    }

    /**
     * add ethernet port figure for this device figure
     */
    private void addEthernetPortFigure() {
        // The full path goes to the figure as its stored image name, while Global.getImage gets
        // only the file name.
        String imageName = "/DE/allevel/ad/logo/images/EthernetPort.png";
        Image image = Global.getImage("EthernetPort.png");
        EthernetPortFigure ethernetPortFigure = new EthernetPortFigure(fDevice, image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
        // Ties the port constraint to this figure's constraint, which createConstraint() builds as
        // a DeviceConstraint.
        ethernetPortFigure.getConstraint().setContainer((DeviceConstraint) getConstraint());
        add(ethernetPortFigure, ETHERNET_PORT_FIGURE_GROUP);

    }

    /**
     * add Setting Icon figure
     */
    private void addSettingIcon() {
        String imageName = "/DE/allevel/ad/logo/images/LogoSetting.png";
        Image image = Global.getImage("LogoSetting.png");
        // Placed at the device origin for now; layoutDeviceSettingImageFigure() moves it.
        ImageFigure imageFigure = new LogoSettingImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
        add(imageFigure, SETTING_FIGURE_GROUP);
    }

    /**
     * add figure show read something about Link status from devices.
     */
    private void addLinkStatusFigure() {
        String imageName;
        Image image;
        ImageFigure imageFigure;
        // Each case empties the group before adding, so the group holds at most one icon;
        // LINK_NULL_STATUS only removes the group.
        switch (fLinkStatus) {
        case LINK_NORMAL_STATUS:
            imageName = "/DE/allevel/ad/logo/images/Device_Reachable.png";
            image = Global.getImage("Device_Reachable.png");
            imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
            removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
            add(imageFigure, LINK_STATUS_FIGURE_GROUP);
            break;
        case LINK_UNKNOWN_STATUS:
            imageName = "/DE/allevel/ad/logo/images/Device_Unreachable.png";
            image = Global.getImage("Device_Unreachable.png");
            imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
            removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
            add(imageFigure, LINK_STATUS_FIGURE_GROUP);
            break;
        case LINK_LOADING_STATUS:
            imageName = "/DE/allevel/ad/logo/images/Updating.gif";
            image = Global.getImage("Updating.gif");
            imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
            removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
            add(imageFigure, LINK_STATUS_FIGURE_GROUP);
            break;
        default:
            removeAllInGroup(LINK_STATUS_FIGURE_GROUP);
            break;
        }


    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.AbstractFigure#moveBy(int, int)
     */
    @Override
    protected void basicMoveBy(int x, int y) {
        // Moves the stored box and then every child by the same delta, so the layout does not need
        // to run again after a move.
        fDisplayBox.translate(x, y);
        Figure figure;
        FigureEnumeration figureEnumeration = this.figures();
        while (figureEnumeration.hasMoreElements()) {
            figure = (Figure) figureEnumeration.nextFigure();
            figure.moveBy(x, y);
        }
    }

    /**
     * Layouts the components of the device
     */
    private void layout() {
        // Connectors first, then the image, then the port, which is centred on the image, then the
        // name below the image top and the IP below the name; the link-status icon is not placed
        // here but only in setLinkStatus().
        if (!(fDevice instanceof PCDevice)) {
            layoutDeviceConnectorFigure();
        }
        layoutDeviceImageFigure();
        layoutDeviceEthernetPortFigure();
        layoutDeviceNameFigure();
        if (!(fDevice instanceof PCDevice)) {
            layoutDeviceIPFigure();
        }
        if (!fDevice.readOnly()) {
            layoutDeviceSettingImageFigure();
        }
    }

    /**
     * Layouts the image figure
     */
    protected void layoutDeviceImageFigure() {
        // Needs the port's height; without a port the image keeps its current position.
        EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
        if (ethernetPortFigure == null) return;

        Rectangle ethernetPortDisplayBox = ethernetPortFigure.displayBox();

        ImageFigure imageFigure = getDeviceImageFigure();
        Rectangle imageBox = imageFigure.displayBox();

        // The image sits below the port area: y = top + 2 + 3 + port height, for example top 100
        // and port height 12 give y 117.
        imageBox.y = fDisplayBox.y + ETHERNET_PORT_BUTTOM_MARGIN + ETHERNET_PORT_UP_MARGIN + ethernetPortDisplayBox.height;
        // Right-aligned with an 11 pixel margin; with x 100, width 160 and image width 40, x = 100
        // + 160 - 40 - 11 = 209.
        imageBox.x = fDisplayBox.x + fDisplayBox.width - imageBox.width - DEVICE_IMANGE_RIGHT_MARGIN;

        imageFigure.basicDisplayBox(imageBox);
    }

    /**
     * Layout of setting image figure
     */
    private void layoutDeviceSettingImageFigure() {

        ImageFigure settingFigure = (ImageFigure) ((Vector) getGroupFiguresMap().get(SETTING_FIGURE_GROUP)).get(0);
        Rectangle settingFigureDisplayBox = settingFigure.displayBox();
        // Bottom left: y = top + height - icon height - 4 - 14 - 1, which keeps it above the
        // connector row and the 1 pixel separator; with top 100, height 90 and icon height 16 this
        // gives y = 155.
        settingFigureDisplayBox.x = fDisplayBox.x + DEVICE_SETTING_IMAGE_LEFT_MARGIN;
        settingFigureDisplayBox.y = fDisplayBox.y + fDisplayBox.height - settingFigureDisplayBox.height - DEVICE_SETTING_IMAGE_BUTTOM_MARGIN
                - DEVICE_CONNECTOR_ROW_HIGHT - 1; // 1 for seperator height
        settingFigure.basicDisplayBox(settingFigureDisplayBox);

    }

    /**
     * Layout for link status figure
     */
    private void layoutLinkStatusFigure() {
        // The group is removed entirely for LINK_NULL_STATUS, so both a missing and an empty group
        // mean there is nothing to place.
        Vector vector = (Vector) getGroupFiguresMap().get(LINK_STATUS_FIGURE_GROUP);
        if (vector == null || vector.size() <= 0) return;

        ImageFigure linkStatusFigure = (ImageFigure) vector.get(0);
        Rectangle linkStatusFigureDisplayBox = linkStatusFigure.displayBox();

        // The icon is forced to 14 by 14 whatever the size of its image.
        linkStatusFigureDisplayBox.width = 14;
        linkStatusFigureDisplayBox.height = 14;

        DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(IP_ADDRESS_FIGURE_GROUP)).get(0);
        
        EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
        if (ethernetPortFigure != null) {
            // Lines up horizontally with the IP text and vertically with the top of the Ethernet
            // port.
            linkStatusFigureDisplayBox.x = deviceIPFigure.displayBox().x;
            linkStatusFigureDisplayBox.y = ethernetPortFigure.displayBox().y;
            linkStatusFigure.basicDisplayBox(linkStatusFigureDisplayBox);
        }
    }

    /**
     * Layout for connector figure
     */
    private void layoutDeviceConnectorFigure() {
        List connectorGroup = (List) getGroupFiguresMap().get(CONNECTOR_FIGURE_GROUP);
        if (connectorGroup != null) {
            int connectorCount = connectorGroup.size();

            // Connectors sit 12 pixels above the bottom edge, for example y 178 for a box at y 100
            // with height 90.
            int yPos = fDisplayBox.y + fDisplayBox.height - 12;
            int xPos = 0;
            int xPos4NormalConnector = (fDisplayBox.x + 160 - NORMAL_CONNECTOR_NUMBER * 10
                            - (NORMAL_CONNECTOR_NUMBER - 1) * DEVICE_CONNECTOR_INTERVAL - DEVICE_CONNECTOR_RIGHT_MARGIN);

            // Logo8Device starts its first (dynamic) connector at the left margin, x + 8;
            // Logo7Device starts at x + 34; any other device starts near the centre, x + 80 - 5 =
            // x + 75 for a 160 wide box.
            if (fDevice instanceof Logo8Device) {
                xPos = fDisplayBox.x + DEVICE_CONNECTOR_LEFT_MARGIN;
            } else if (fDevice instanceof Logo7Device) {
                xPos = xPos4NormalConnector;
            } else {
                xPos = fDisplayBox.x + fDisplayBox.width / 2 - 5;
            }

            DeviceIfcFigure ifcFig;
            for (int i = 0; i < connectorCount; i++) {

                ifcFig = (DeviceIfcFigure) connectorGroup.get(i);

                // the dynamic connector sits one pixel higher
                if (ifcFig != null && ifcFig.getDeviceConnector() instanceof DynamicConnector) {
                    // Same x as the other connectors but one pixel higher; the width and height
                    // are kept from the figure's own box.
                    ifcFig.basicDisplayBox(new Rectangle(xPos, yPos - 1, ifcFig.displayBox().width, ifcFig.displayBox().height));
                } else {
                    ifcFig.basicDisplayBox(new Rectangle(xPos, yPos, ifcFig.displayBox().width, ifcFig.displayBox().height));
                }

                // For Logo8Device only the dynamic connector stays at the left margin, and the
                // remaining connectors jump to x + 34; after that each one follows the last with a
                // 5 pixel gap, so 10 pixel connectors sit at x + 34, x + 49, x + 64 and so on.
                if (i == 0 && fDevice instanceof Logo8Device) {
                    xPos = xPos4NormalConnector;
                } else {
                    xPos += ifcFig.displayBox().width + DEVICE_CONNECTOR_INTERVAL;
                }

            }
        }
    }

    /**
     * Layout for ethernet reletive figure
     */
    private void layoutDeviceEthernetPortFigure() {

        EthernetPortFigure ethernetPortFigure = getEthernetPortFigure();
        if (ethernetPortFigure == null) return;
        Rectangle ethernetPortDisplayBox = ethernetPortFigure.displayBox();

        ImageFigure imageFigure = getDeviceImageFigure();
        Rectangle imageBox = imageFigure.displayBox();

        // Centres the port on the image; image x 209, image width 40 and port width 20 give 209 +
        // 20 - 10 = 219, and non-PC devices add 1 to make it 220.
        int xPos = imageBox.x + imageBox.width / 2 - ethernetPortFigure.displayBox().width / 2;

        if (!(fDevice instanceof PCDevice)) {
            xPos += 1;
        }
        
        int yPos;

        if (fDevice instanceof PCDevice) {
            // PC devices have the port at the bottom edge, 2 pixels up; all others have it 3
            // pixels below the top edge.
            yPos = fDisplayBox.y + fDisplayBox.height - PC_ETHERNET_PORT_BUTTOM_MARGIN - ethernetPortDisplayBox.height;
        } else {
            yPos = fDisplayBox.y + ETHERNET_PORT_UP_MARGIN;
        }

        ethernetPortDisplayBox.setLocation(xPos, yPos);
        ethernetPortFigure.basicDisplayBox(ethernetPortDisplayBox);

    }

    private void layoutDeviceNameFigure() {
        DeviceTextFigure deviceTextFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(DEVICE_NAME_FIGURE_GROUP)).get(0);
        Rectangle deviceNameDisplayBox = deviceTextFigure.displayBox();

        ImageFigure deviceImageFigure = getDeviceImageFigure();
        Rectangle diviceImageDisplayBox = deviceImageFigure.displayBox();

        int xPos = fDisplayBox.x + DEVICE_NAME_LEFT_MARGIN;
        // The name starts 7 pixels from the left edge and 4 pixels below the top of the image, so
        // it must run after layoutDeviceImageFigure().
        deviceNameDisplayBox.setLocation(xPos, diviceImageDisplayBox.y + 1 + DEVICE_NAME_UP_MARGIN);
        deviceTextFigure.basicDisplayBox(deviceNameDisplayBox);
    }

    /**
     * Layout for device IP address text
     */
    private void layoutDeviceIPFigure() {

        DeviceTextFigure deviceTextFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(DEVICE_NAME_FIGURE_GROUP)).get(0);
        Rectangle deviceNameDisplayBox = deviceTextFigure.displayBox();

        DeviceTextFigure deviceIPFigure = (DeviceTextFigure) ((Vector) getGroupFiguresMap().get(IP_ADDRESS_FIGURE_GROUP)).get(0);
        Rectangle deviceIPDisplayBox = deviceIPFigure.displayBox();

        int xPos = fDisplayBox.x + DEVICE_IP_LEFT_MARGIN;
        // Placed directly below the name box, so the name has to be laid out first.
        deviceIPDisplayBox.setLocation(xPos, deviceNameDisplayBox.y + deviceNameDisplayBox.height);
        deviceIPFigure.basicDisplayBox(deviceIPDisplayBox);
    }

    // <------------ Component methods ------------------->

    /**
     * Adds the given figure and group information to the device.
     * 
     * @param figure
     * @param group
     */
    public void add(Figure figure, String group) {
        Map figureGroupsMap = getGroupFiguresMap();

        Vector figuresInGroup = null;
        // A new group starts as a Vector with capacity 1, since most groups hold a single figure.
        if (!figureGroupsMap.containsKey(group)) {
            figuresInGroup = new Vector(1);
            figureGroupsMap.put(group, figuresInGroup);
        } else {
            figuresInGroup = (Vector) figureGroupsMap.get(group);
        }

        // The figure goes into both the group and the composite; the group gives lookup by kind,
        // and the composite handles drawing and the container.
        figuresInGroup.add(figure);
        super.add(figure);
    }

    /**
     * Removes figure from the given group and device
     * 
     * @param figure
     * @param group
     */
    private void remove(Figure figure, String group) {
        Map figureGroupsMap = getGroupFiguresMap();
        // When the group key is absent, the figure is left in the composite as well.
        if (figureGroupsMap.containsKey(group)) {
            ((Vector) figureGroupsMap.get(group)).remove(figure);
            super.remove(figure);
        }
    }

    /**
     * Removes all figures in the given group from the device
     * 
     * @param group
     */
    private void removeAllInGroup(String group) {
        Map figureGroupsMap = getGroupFiguresMap();
        if (figureGroupsMap.containsKey(group)) {
            // Removes the group key itself rather than emptying the Vector, so later lookups of
            // this group return null.
            Vector<Figure> figuresInGroup = (Vector<Figure>) figureGroupsMap.get(group);
            for (Figure figure : figuresInGroup) {
                super.remove(figure);
            }
            figureGroupsMap.remove(group);
        }
    }

    /**
     * Removes all figures in the given group from the vector
     * 
     * @param figures
     * @param group
     */
    private void removeAll(Vector figures, String group) {
        // Iterates over a copy, because remove() deletes from the very Vector passed in and
        // changing it during the loop would break the iteration.
        for (Object figure: new Vector(figures)) {
            remove((Figure) figure, group);
        }
    }

    // <------------ Figure creation methods ------------------->

    /**
     * Returns figures in a group
     * 
     * @return
     */
    protected Map getGroupFiguresMap() {
        // Created lazily, so the default constructor and read() can run before any group exists.
        if (fGroupFiguresMap == null) {
            fGroupFiguresMap = new Hashtable(5);
        }
        return fGroupFiguresMap;
    }

    /**
     * Add the IP address figure for the device
     */
    private void addIPAddressFigure() {
        // PC devices get no IP text, so the IP group never exists for them.
        if (fDevice instanceof PCDevice) return;

        DeviceTextFigure deviceIPFigure = new DeviceTextFigure();
        // The text comes from the device's network configuration at creation time; an "IP" change
        // event rebuilds this figure to refresh it.
        String deviceIP = fDevice.getNetworkConfiguration().getIPAddress();
        deviceIPFigure.setText(deviceIP);
        add(deviceIPFigure, IP_ADDRESS_FIGURE_GROUP);
    }

    /**
     * Add name for the device
     */
    private void addDeviceNameFigure() {
        DeviceTextFigure deviceTextFigure = new DeviceTextFigure();
        // Longer names are shortened to this many characters for display.
        deviceTextFigure.setMaxCharactersToShow(MAX__DEVICE_NAME_CHARACTERS);
        String deviceName = fDevice.getName();
        deviceTextFigure.setText(deviceName);
        add(deviceTextFigure, DEVICE_NAME_FIGURE_GROUP);
    }

    /**
     * Add figure for device connectors
     */
    private void addIfcFigures() {
        // The dynamic connector is added first, so it is element 0 of the connector group; the
        // connector layout, refreshIfcConnectors() and setDevice() all rely on that index.
        DeviceConnector dynamicConnector = fDevice.getDynamicDeviceConnector();
        if (dynamicConnector != null) {
            addIfcFigure(dynamicConnector);
        }

        for (DeviceConnector deviceConnector: fDevice.getDeviceConnectors()) {
            // Compares by reference, which skips the dynamic connector if the list also contains
            // it.
            if (deviceConnector != dynamicConnector) {
                addIfcFigure(deviceConnector);
            }
        }
    }

    /**
     * Update IFC figure connectors
     */
    private void refreshIfcConnectors() {
        Map figureGroupsMap = getGroupFiguresMap();
        DeviceConnector dynamicConnector = fDevice.getDynamicDeviceConnector();
        // Re-binds the existing connector figures to the device's connectors in the same order as
        // addIfcFigures(), dynamic first, without creating figures; the index check stops at the
        // length of the connector array.
        int index = 0;
        if (dynamicConnector != null && index < fDevice.getDeviceConnectors().length) {
            ((DeviceIfcFigure) ((Vector) figureGroupsMap.get("connectorFigureGroup")).elementAt(index++)).setConnector(dynamicConnector);
        }
        for (DeviceConnector deviceConnector: fDevice.getDeviceConnectors()) {
            if (deviceConnector != dynamicConnector && index < fDevice.getDeviceConnectors().length) {
                ((DeviceIfcFigure) ((Vector) figureGroupsMap.get("connectorFigureGroup")).elementAt(index++)).setConnector(deviceConnector);
            }
        }
    }

    /**
     * Add figure for a device connector
     * 
     * @param deviceConnector
     */
    protected void addIfcFigure(DeviceConnector deviceConnector) {
        DeviceIfcFigure ifcFigure = null;
        String imageName = null;
        Image image = null;

        // Picks the image by connector type; a dynamic connector gets its own image and the other
        // listed types share one.
        if (deviceConnector instanceof DynamicConnector) {
            imageName = "/DE/allevel/ad/logo/images/DynamicServerPort.png";

        } else if (deviceConnector instanceof NormalConnector) {
            imageName = "/DE/allevel/ad/logo/images/ConnectorFree.png";

        } else if (deviceConnector instanceof NoneLogoConnector) {
            imageName = "/DE/allevel/ad/logo/images/ConnectorFree.png";

        } else if (deviceConnector instanceof NonProjectDeviceConnector) {
            imageName = "/DE/allevel/ad/logo/images/ConnectorFree.png";
        }

        // Here the full resource path is passed to Global.getImage, unlike the other add methods,
        // which pass only the file name.
        image = Global.getImage(imageName);
        ifcFigure = new DeviceIfcFigure(deviceConnector, image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));

        // Like the Ethernet port, each connector constraint is tied to this figure's
        // DeviceConstraint.
        ifcFigure.getConstraint().setContainer((DeviceConstraint) getConstraint());

        add(ifcFigure, CONNECTOR_FIGURE_GROUP);
    }

    /**
     * add image figure for device
     */
    private void addDeviceImageFigure() {
        String imagePath = fDevice.getDeviceImagePath();
        Image image = Global.getImage(imagePath);
        // The device gives a file name; the stored image name gets the images folder path as a
        // prefix.
        ImageFigure imageFigure = new PrintImageFigure(image, "/DE/allevel/ad/logo/images/" + imagePath, new Point(fDisplayBox.x, fDisplayBox.y));
        add(imageFigure, IMAGE_FIGURE_GROUP);
    }

    // <------------ Figure Implementation Methods ------------------->

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.framework.Figure#basicDisplayBox(java.awt.Point,
     * java.awt.Point)
     */
    @Override
    public void basicDisplayBox(Point origin, Point corner) {
        // Builds the box that spans both points and then lays out every component inside it again.
        fDisplayBox = new Rectangle(origin);
        fDisplayBox.add(corner);
        layout();
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.framework.Figure#displayBox()
     */
    @Override
    public Rectangle displayBox() {
        // Calculate display box of device based on components
        FigureEnumeration k = figures();
        // Starts as null and becomes the union of the boxes of all visible children; hidden
        // children are left out.
        Rectangle r = null;
        while (k.hasMoreElements()) {
            Figure figure = k.nextFigure();
            Rectangle displayBox = figure.displayBox();
            if (figure.isVisible()) {
                if (r == null) {
                    r = new Rectangle(displayBox);
                } else {
                    r.add(displayBox);
                }
            }
        }

        // never smaller than the device's own display box
        if (r.width < fDisplayBox.width) {
            // Widening resets x to the stored box, so a union 150 wide becomes 160 wide starting
            // at fDisplayBox.x.
            r.x = fDisplayBox.x;
            r.width = fDisplayBox.width;
        }

        if (r.height < fDisplayBox.height) {
            r.y = fDisplayBox.y;
            r.height = fDisplayBox.height;
        }

        return r;

    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.framework.Figure#handles()
     */
    @Override
    public Vector handles() {
        // Returns a new empty Vector, so the editor shows no resize handles for a device.
        Vector handles = new Vector();
        return handles;
    }

    // <------------ HardwareChangedListener implementation ------------------->
    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.pdraw.util.ZoomableFigure#zoomChanged(int)
     */
    public void zoomChanged(int newZoom) {
        // Child positions are worked out again for the new zoom, and the old area is repainted.
        layout();
        invalidate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.HardwareChangedListener#hardwareChanged(DE
     * .siemens.ad.logo.model.HardwareChangedEvent)
     */
    public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent) {
    }

    // <------------ draw wrappers ------------------->

    /**
     * Returns the background color of the device
     * 
     * @return Color
     */
    private Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.AbstractFigure#draw(java.awt.Graphics)
     */
    @Override
    public void draw(Graphics g, FigureDrawInfo figureDrawInfo) {
        // Background first, then the children, then the border, so the selection border and the
        // activation bar paint over the components.
        drawBackground(g, figureDrawInfo);
        drawFigures(g, figureDrawInfo);
        drawBorder(g);
    }

    /**
     * Draws the background color of the device
     */
    private void drawBackground(Graphics g, FigureDrawInfo figureDrawInfo) {
        // Drawing the background
        g.setColor(getBackgroundColor());
        // Uses the computed union box, which can be larger than fDisplayBox when children stick
        // out.
        Rectangle rect = (Rectangle) displayBox();
        g.fillRect(rect.x, rect.y, rect.width, rect.height);

        g.setColor(SEPERATE_LINE_COLOR);

        // White 1 pixel separator lines, 16 pixels below the top and 15 pixels above the bottom;
        // the lower one marks off the connector row.
        g.fillRect(rect.x, rect.y + 16, rect.width, seperatorHeight);

        g.fillRect(rect.x, rect.y + rect.height - 15, rect.width, seperatorHeight);

    }

    /**
     * Draws the device's components from which the device consists
     */
    private void drawFigures(Graphics g, FigureDrawInfo figureDrawInfo) {
        FigureEnumeration k = figures();
        while (k.hasMoreElements()) {
            k.nextFigure().draw(g, figureDrawInfo);
        }
    }

    /**
     * Invalidates the space occupied by the device
     */
    @Override
    public void invalidate() {
        Rectangle r1 = (Rectangle) displayBox();
        // Grows the area by DEVICE_LINE_GAP (8) on every side, so that strokes drawn just outside
        // the box are repainted too.
        r1.grow(DEVICE_LINE_GAP, DEVICE_LINE_GAP);
        FigureContainer fc = container();
        if (fc != null) {
            fc.invalidate(r1);
        }
    }

    /**
     * Draws the border of the device with respect to its selected state
     * 
     * @param g graphic to draw the the border on
     */
    protected void drawBorder(Graphics g) {
        Rectangle r = (Rectangle) displayBox();

        int lineWidth = 2;

        // Works on a copy of the graphics so that the 2 pixel stroke and the colours do not leak
        // to later drawing; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setStroke(new BasicStroke(lineWidth));

        // The rectangle is grown by half the line width on every side, so a 2 pixel line at r.x -
        // 1 sits just around the box; any other state, null included, draws no border.
        if (fDeviceSelectedState == DeviceState.SELECTED_STATE) {
            g2d.setColor(Color.blue);
            g2d.drawRect(r.x - lineWidth / 2, r.y - lineWidth / 2, r.width + lineWidth, r.height + lineWidth);
        } else if (fDeviceSelectedState == DeviceState.HALF_SELECTED_STATE) {
            g2d.setColor(Color.gray);
            g2d.drawRect(r.x - lineWidth / 2, r.y - lineWidth / 2, r.width + lineWidth, r.height + lineWidth);
        }

        // A 3 pixel bar along the top edge shows the activated state, independent of the selection
        // border.
        if (fDeviceActivatedState == DeviceState.ACTIVE_STATE) {
            g2d.setColor(Global.BACKGROUND_COLOR_SELECTED_DEVICE);
            g2d.fillRect(r.x, r.y, r.width, 3);
        } else if (fDeviceActivatedState == DeviceState.HALF_ACTIVE_STATE) {
            g2d.setColor(Global.BACKGROUND_COLOR_HALF_SELECTED_DEVICE);
            g2d.fillRect(r.x, r.y, r.width, 3);
        }

        g2d.dispose();
    }

    // <------------ Figures access methods ------------------->

    /**
     * Returns Image figure of the device
     * 
     * @return
     */
    private ImageFigure getDeviceImageFigure() {
        Vector figures = (Vector) getGroupFiguresMap().get(IMAGE_FIGURE_GROUP);
        // Returns null when there is no image group or it is empty.
        if (figures == null || figures.isEmpty()) return null;
        return (ImageFigure) figures.elementAt(0);
    }

    /**
     * Returns IP address figure of the device
     * 
     * @return
     */
    private DeviceTextFigure getDeviceIPFigure() {
        Vector figures = (Vector) getGroupFiguresMap().get(IP_ADDRESS_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return (DeviceTextFigure) figures.elementAt(0);
        }
        return null;
    }

    /**
     * Returns name figure of the device
     * 
     * @return DeviceTextFigure
     */
    private DeviceTextFigure getDeviceNameFigure() {
        Vector figures = (Vector) getGroupFiguresMap().get(DEVICE_NAME_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return (DeviceTextFigure) figures.elementAt(0);
        }
        return null;
    }

    /**
     * Returns connector figures of the device
     * 
     * @return vector
     */
    public Vector getIfcFigures() {
        // An empty connector group gives null, not an empty Vector.
        Vector figures = (Vector) getGroupFiguresMap().get(CONNECTOR_FIGURE_GROUP);
        if (!figures.isEmpty()) {
            return figures;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.AbstractFigure#getAlignmentAnchor()
     */
    @Override
    public Point getAlignmentAnchor() {
        // Returns a new Point, so callers may change it freely.
        return new Point(getDeviceImageFigure().displayBox().getLocation());
    }

    /**
     * Returns the grid anchor of device
     * 
     * @return point
     */
    public Point getAlignmentAnchorGrid() {
        Point ret = getAlignmentAnchor();
        FigureEnumeration figures = this.figures();
        Figure figure = null;
        while (figures.hasMoreElements()) {
            figure = figures.nextFigure();
            // Takes the y of the first child that is a BlockIfcFigure, if any, and keeps the
            // image's x; with no such child the image location is returned unchanged.
            if (figure instanceof BlockIfcFigure) {
                ret.y = figure.displayBox().getLocation().y;
                break;
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.AbstractFigure#moveTo(java.awt.Point)
     */
    @Override
    public void moveTo(Point destinationPoint) {
        Point location = fDisplayBox.getLocation();
        // Converts an absolute target into a delta from the stored box; a box at (100, 100) moved
        // to (130, 90) becomes moveBy(30, -10).
        moveBy(destinationPoint.x - location.x, destinationPoint.y - location.y);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.pdraw.standard.AbstractFigure#createConstraint()
     */
    @Override
    public FigureConstraint createConstraint() {
        // Gives a DeviceConstraint, which the port and connector figures use as their container
        // constraint.
        return new DeviceConstraint(this);
    }

    // <---------------- DevicePropertiesChange Events handler method
    // -------------------->

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.net.event.device.DevicePropertyChangeListener#devicePropertyChanged
     * (DE.allevel.ad.net.event.device.DevicePropertyChangeEvent)
     */
    public void devicePropertyChanged(DevicePropertyChangeEvent evt) {

        // Each recognised property type removes its old figures and adds new ones from the
        // device's current data, then runs layout() again; the rebuilt figure is appended to the
        // end of the composite.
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

        if (evt.getPropertyType() == "connector") {

            removeAll(getIfcFigures(), CONNECTOR_FIGURE_GROUP);
            addIfcFigures();
            layout();
        }

        // Runs for every event, including types that no branch matched, and then forces the
        // network drawing to update.
        changed();
        NetworkProject.getInstance().getNetEditor().drawing().forceUpdate();
    }

    /**
     * Returns the underlying device
     * 
     * @return EthernetDevice
     */
    public IEthernetDevice getEthernetDevice() {
        return fDevice;
    }

    // <------------ Method for searching and identification support
    // ------------------->

    /**
     * @Description Checks whether the given line crosses the device image, with some margin.
     */
    @Override
    public boolean intersectsLine(int x1, int y1, int x2, int y2) {

        // The smaller y of the two endpoints is moved 8 pixels down; the second test uses the
        // updated y1, so y1 = 10 and y2 = 15 become 18 and 23, while y1 = 10 and y2 = 20 become 18
        // and 20.
        y1 = y1 < y2 ? y1 + 8 : y1;
        y2 = y2 < y1 ? y2 + 8 : y2;

        Rectangle r = new Rectangle(new Point(x1, y1));
        r.add(x2, y2);
        r.grow(1, 1);
        Rectangle r2 = getDeviceImageFigure().displayBox();

        // For a vertical line the image box is widened by 4 pixels on each side, so a thin line
        // that passes close by still counts as a hit.
        if (x1 == x2) {
            r2.x -= 4;
            r2.width += 8;
        }

        // Only the device image is tested, not the whole device box.
        return r2.intersects(r);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Depends only on the device, in line with equals(); a null device gives 31.
        result = prime * result + ((fDevice == null) ? 0 : fDevice.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires exactly the same class, so a subclass instance never equals a DeviceFigure.
        if (getClass() != obj.getClass()) return false;
        final DeviceFigure other = (DeviceFigure) obj;
        // Two figures are equal when their devices are equal, or when both devices are null.
        if (fDevice == null) {
            if (other.fDevice != null) return false;
        } else if (!fDevice.equals(other.fDevice))
            return false;
        return true;
    }

    // <------------ Getter/Setter methods ------------------->
    /**
     * @return
     */
    public Rectangle getDisplayBox() {
        return fDisplayBox;
    }

    // access to Singleton

    /**
     * @return
     */
    public static DeviceFigure getPCDeviceFigure() {
        // Created on first call with a new PCDevice at (44, 27), and the same instance is returned
        // afterwards.
        if (pcDeviceFigure == null) {
            PCDevice pcDevice = new PCDevice();
            pcDeviceFigure = new DeviceFigure(pcDevice, new Point(44, 27));
        }
        return pcDeviceFigure;

    }

    // <------------ Storage/Loading methods ------------------->
    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.CompositeFigure#read(CH.ifa.draw
     * .util.StorableInput)
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        // The read order must match write(): the superclass data, the device, four box ints, the
        // group count, and then key and vector pairs.
        super.read(dr);
        // read device
        fDevice = (EthernetDevice) dr.readStorable();
        // The listener is registered because the stored device is read in as a new object.
        fDevice.addPropertyChangeListener(this);
        // set network settings from system
        NetworkConfiguration networkInfo = fDevice.getNetworkConfiguration();

        // read display box
        fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(), dr.readInt());

        // read group figures

        int groups = dr.readInt();
        // Each stored figure is re-attached to this container and constraint and added to the
        // composite, and its group Vector is kept as read.
        fGroupFiguresMap = new Hashtable(groups);

        for (int i = 0; i < groups; i++) {
            String key = dr.readString();
            Vector value = dr.readVector();
            for (Object obj: value) {
                Figure fig = (Figure) obj;
                fig.setContainer(this);
                fig.getConstraint().setContainer((DeviceConstraint) getConstraint());
                super.add(fig);
            }
            fGroupFiguresMap.put(key, value);
        }

        // there is no need to store the link status
        removeAllInGroup(LINK_STATUS_FIGURE_GROUP);

        // Picking up ip automatically when reading from a file.
        TCPSettingPanel.IPConfig config = DeviceIpAddrUtil.getNewIpInfo();

        // Overwrites the stored network settings with new ones from DeviceIpAddrUtil and clears
        // the device's Ethernet connections.
        networkInfo.setIPAddress(config.ip);
        networkInfo.setSubnetMask(config.mask);
        networkInfo.setGateWay(config.gateway);

        networkInfo.getEthernetConnections().removeAllElements();

        // Synthetic events rebuild the name and IP text figures from the updated device, so the IP
        // shown is the new address.
        devicePropertyChanged(new DevicePropertyChangeEvent(fDevice, "name"));
        devicePropertyChanged(new DevicePropertyChangeEvent(fDevice, "IP"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.standard.CompositeFigure#write(CH.ifa.draw
     * .util.StorableOutput)
     */
    @Override
    public void write(StorableOutput dw) {
        // write device data member to a file
        super.write(dw);

        // write device
        dw.writeStorable(fDevice);
        // write displayBox
        dw.writeInt(fDisplayBox.x);
        dw.writeInt(fDisplayBox.y);
        dw.writeInt(fDisplayBox.width);
        dw.writeInt(fDisplayBox.height);

        // write group figures
        Map groupFiguresMap = getGroupFiguresMap();
        // Writes the group count first, then each key followed by its Vector, which is the shape
        // read() expects.
        dw.writeInt(groupFiguresMap.size());
        Iterator i = groupFiguresMap.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            dw.writeString(key);
            dw.writeVector((Vector) groupFiguresMap.get(key));
        }
    }

    /**
     * @Description Set a new implement of NetworkDevice
     * 
     * @param newDevice
     */
    public void setDevice(IEthernetDevice newDevice) {
        // The old device is kept only to compare classes when the connector figures are adjusted
        // below.
        IEthernetDevice oldDevice = fDevice;
        fDevice = newDevice;
        fDevice.addPropertyChangeListener(this);
        // The image is replaced because each device type supplies its own image path.
        removeAllInGroup(IMAGE_FIGURE_GROUP);
        addDeviceImageFigure();

        Map figureGroupsMap = getGroupFiguresMap();

        DeviceIfcFigure dynamicIfcFigure = null;

        // Logo8Device to Logo7Device: drops connector element 0, which addIfcFigures() made the
        // dynamic connector.
        if (newDevice.getClass() == Logo7Device.class && oldDevice.getClass() == Logo8Device.class) {
            if (figureGroupsMap.containsKey("connectorFigureGroup")) {
                dynamicIfcFigure = (DeviceIfcFigure) ((Vector) figureGroupsMap.get("connectorFigureGroup")).elementAt(0);
                remove(dynamicIfcFigure, "connectorFigureGroup");
            }
        } else if ((newDevice.getClass() == Logo8Device.class || newDevice.getClass() == UnknownDevice.class) && oldDevice.getClass() == Logo7Device.class) {
            // Logo7Device to Logo8Device or UnknownDevice: builds a figure for the new dynamic
            // connector and inserts it at index 0, so that the dynamic-first order still holds.
            DeviceConnector dynamicConnector = fDevice.getDynamicDeviceConnector();
            if (dynamicConnector != null) {
                DeviceIfcFigure ifcFigure = null;
                String imageName = null;
                Image image = null;

                imageName = "/DE/allevel/ad/logo/images/DynamicServerPort.png";

                image = Global.getImage(imageName);
                ifcFigure = new DeviceIfcFigure(dynamicConnector, image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));

                ifcFigure.getConstraint().setContainer((DeviceConstraint) getConstraint());

                ((Vector) figureGroupsMap.get("connectorFigureGroup")).insertElementAt(ifcFigure, 0);
                // Adds to the composite directly, since the group Vector already got the figure by
                // insertElementAt.
                super.add(ifcFigure);
            }
        }

        // Binds the remaining figures to the new device's connectors and then lays out the image,
        // connectors and port again; the name and IP are not laid out here.
        refreshIfcConnectors();
        layoutDeviceImageFigure();
        layoutDeviceConnectorFigure();
        layoutDeviceEthernetPortFigure();
        changed();
    }

    /**
     * @Description When user create a link, device should state to selectd state
     * 
     * @param deviceState
     */
    public void setSelected(DeviceState deviceState) {
        // The state is stored and repainted even when it is null; the null check only skips the
        // tree update.
        fDeviceSelectedState = deviceState;
        changed();

        if(deviceState == null){
            return;
        }

        // Selects the matching node in the project tree for every device except UnknownDevice.
        if (!(getEthernetDevice() instanceof UnknownDevice))
            NetworkProject.getInstance().getNetworkProjectTreeTool().selectDeviceNode(getEthernetDevice());
    }

    /**
     * @Description Sets the activated state of a LOGO device; activating it deactivates all other LOGO devices.
     * 
     * @param deviceState
     */
    public void setActivated(DeviceState deviceState) {

        // Only LogoDevice models that are not UnknownDevice take an activated state; other figures
        // ignore the call.
        if (getEthernetDevice() instanceof LogoDevice && !(getEthernetDevice() instanceof UnknownDevice)) {

            fDeviceActivatedState = deviceState;
            changed();

            // Only activation spreads; the INACTIVE_STATE calls made on the other figures return
            // here, so the loop does not recurse further.
            if (deviceState != DeviceState.ACTIVE_STATE) {
                return;
            }

            LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance().getNetEditor().getView();
            FigureEnumeration k = view.drawing().figures();

            while (k.hasMoreElements()) {
                Figure fig = k.nextFigure();
                // Every other LogoDevice figure in the drawing is set inactive, so at most one is
                // active after this call.
                if (fig != this && fig instanceof DeviceFigure && ((DeviceFigure) fig).getEthernetDevice() instanceof LogoDevice) {
                    ((DeviceFigure) fig).setActivated(DeviceState.INACTIVE_STATE);
                }
            }
        }
    }

    /**
     * @Description Opens the diagram or project belonging to the device.
     */
    public void openDeviceDiagramView() {

        IEthernetDevice device = getEthernetDevice();

        // The two type checks are independent, not exclusive.
        if (device instanceof LogoDevice) {
            openLogoDeviceDiagram((LogoDevice) device);
        }

        if (device instanceof NonLogoDevice) {
            openNonLogoProject((NonLogoDevice) device);
        }
    }

    /**
     * @Description If user double-clicks a NonLogoDevice, this device will be opened.
     * 
     * @param device
     */
    private void openNonLogoProject(NonLogoDevice device) {

        LogoDrawingViewNet netView = (LogoDrawingViewNet) NetworkProject.getInstance().getNetEditor().getView();

        ActionManager actionManager = netView.editor().getActionManager();

        // Looks the action up by its class name in the net editor's action factory, then runs it
        // through the application action manager.
        OpenNonLogoProjectAction action = (OpenNonLogoProjectAction) actionManager.getActionFactory().getAction(
                "DE.allevel.ad.net.action.OpenNonLogoProjectAction");

        action.setSelectedDevice((NonLogoDevice) getEthernetDevice());

        Application.getInstance().getActionManager().invokeAction(action);
    }

    /**
     * @Description Opens the diagram of the given LOGO device, loading it first if needed.
     * 
     * @param device
     */
    private void openLogoDeviceDiagram(LogoDevice device) {

        // Loads the diagram on first use, so that getDiagramLink() has an editor to take the view
        // from.
        if (!device.isDiagramLinkInitialed()) {
            device.loadDiagram(false);
        }

        LogoDrawingViewNet netView = (LogoDrawingViewNet) NetworkProject.getInstance().getNetEditor().getView();
        LogoDrawingView deviceDiagramLink = device.getDiagramLink().editor().getView();

        ActionManager actionManager = netView.editor().getActionManager();

        OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory().getAction(
                "DE.allevel.ad.net.action.OpenNetDiagramAction");

        // The action gets the device's own diagram view to open.
        action.setView(deviceDiagramLink);

        Application.getInstance().getActionManager().invokeAction(action);
    }

    public DeviceState getDeviceSelectedState() {
        return fDeviceSelectedState;
    }

    public DeviceState getDeviceActivatedState() {
        return fDeviceActivatedState;
    }


    /**
     * Check whether the device is a master, i.e. its class name does not contain "Slave"
     * @return
     */
    public boolean checkMasterOrSlave() {

        // Class.toString() gives "class " followed by the full class name, so a match anywhere in
        // the package or class name counts as a slave.
        return !getEthernetDevice().getClass().toString().contains("Slave");
    }
}
