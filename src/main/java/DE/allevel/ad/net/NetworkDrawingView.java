/*
 * Shows the network project as a zoomable drawing of device, interface, connection and bus
 * figures, and turns mouse and key input into selection, context menus and editor actions. A
 * right-button release hit-tests the figures, updates the selection, opens a menu for the hit
 * figure, the whole selection or the view itself, and then passes the release to the current tool
 * like any other release. The addToSelection and clearSelection overrides set and reset a visual
 * selection mark on each figure type, so all selection changes go through them. Figure events
 * received through update grow the page counts whenever a device figure lands beyond the current
 * pages.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.StandardViewContainerPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.action.DeleteFiguresNetAction;
import DE.allevel.ad.net.action.RenameDeviceAction;
import DE.allevel.ad.net.event.FigureEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.pdraw.figures.DashedRectangleFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.util.GridInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.SwingUtilities;

public class NetworkDrawingView
    extends AbstractLogoDrawingView
{
    /**
     * Drop target listener whose dragOver rejects each drag passing over the view; the remaining
     * callbacks are empty, so the view takes no drops.
     */
    private class RejectHandler
        implements DropTargetListener
    {
        public void dragEnter(DropTargetDragEvent dtde)
        {
        }

        public void dragExit(DropTargetEvent dte)
        {
        }

        public void dragOver(DropTargetDragEvent dtde)
        {
            dtde.rejectDrag();
        }

        public void drop(DropTargetDropEvent dtde)
        {
        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }
    }

    private static final long serialVersionUID = 5620472452130569987L;

    public static final int DEVICE_VERTICAL_BUFFER = 400;
    public static final int DEVICE_HORIZONTAL_BUFFER = 500;

    public NetworkDrawingView(DrawingEditor editor, int width, int height)
    {
        super(editor, width, height);

        setToolTipText("Network View");
        // Installing the rejecting handler stops drag-and-drop data from being dropped onto the
        // network view.
        setDropTarget(new DropTarget(this, new RejectHandler()));

        //LOADING FROM HELPSET
        CSH.setHelpIDString(this, "editor.name.projectEditor");
    }

    @Override
    public Dimension getViewSize100()
    {
        // The size at 100% is the larger of the drawing's size and the hosting panel's size in
        // each dimension, so the view always fills the panel; for example a drawing of 800x600 in
        // a panel of 1000x500 gives 1000x600.
        Dimension viewSize = drawing().getViewSize100();
        Dimension compSize = getNetworkViewSize();
        return new Dimension(Math.max(viewSize.width, compSize.width),
                Math.max(viewSize.height, compSize.height));
    }

    private Dimension getNetworkViewSize()
    {
        // The panel is found through fixed window and container ids and its result is used without
        // a check, so both must be registered before the view size is asked for.
        BorderPanel borderPanel = Application.getInstance().getWindowManager().getBorderPanel(
                "Project.Infowindow");
        StandardViewContainerPanel networkViewPanel = borderPanel.getBorderPanelPane()
                .getStandardViewContainer("active_panel_controller_id_net_view");
        return networkViewPanel.getSize();
    }

    /**
     * Left empty so a click is not handled twice, once here and once in mouseReleased.
     */
    @Override
    public void mouseClicked(MouseEvent p_event)
    {
        // handle all in mousereleased
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        super.mouseMoved(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // The scaled event gives drawing coordinates for hit tests and the tool, while the menu is
        // placed with the raw component coordinates of e.
        MouseEvent scaledEvent = new ScalableMouseEvent(e, getZoomManager().getZoom());
        Object clickedObject = null;

        if (SwingUtilities.isRightMouseButton(e))
        {
            // Only an interface figure whose connector is a NormalConnector keeps this inner hit;
            // one with a DynamicConnector is dropped so the view menu opens, and any other hit is
            // replaced by the top-level figure at the same point.
            clickedObject = drawing().findFigureInside(scaledEvent.getX(), scaledEvent.getY());
            if (clickedObject instanceof DeviceIfcFigure
                    && ((DeviceIfcFigure) clickedObject).getDeviceConnector() instanceof DynamicConnector)
            {
                clickedObject = null;
            }
            else if ((clickedObject instanceof DeviceIfcFigure && !(((DeviceIfcFigure) clickedObject)
                    .getDeviceConnector() instanceof NormalConnector)) || !(clickedObject instanceof DeviceIfcFigure))
            {
                clickedObject = drawing().findFigure(scaledEvent.getX(), scaledEvent.getY());
            }

            // An empty spot makes the view itself the menu target and drops the selection unless
            // Ctrl is held.
            if (clickedObject == null)
            {
                clickedObject = this;
                if (!e.isControlDown() && (!selection().contains(clickedObject)))
                {
                    clearSelection();
                    checkDamage();
                }
            }
            else
            {
                // Ctrl extends the selection, and right-clicking a figure that is already selected
                // keeps the whole selection so the menu can act on it.
                if (!e.isControlDown() && (!selection().contains(clickedObject)))
                {
                    clearSelection();
                }

                addToSelection((Figure) clickedObject);
                checkDamage();
            }

            // With two or more figures selected the menu target becomes the selection vector
            // instead of the single clicked figure.
            if (selectionCount() > 1)
            {
                clickedObject = selection();
            }
        }

        // clickedObject is set only on the right-button path, so releasing other buttons opens no
        // menu.
        if (clickedObject != null)
        {
            triggerMenu(clickedObject, e.getX(), e.getY());
        }

        // Every release, right-button or not, reaches the tool with a grid-constrained point
        // before the view repaints damaged areas and unfreezes.
        Point p = constrainPoint(new Point(scaledEvent.getX(), scaledEvent.getY()));
        tool().mouseUp(scaledEvent, p.x, p.y, this);
        checkDamage();
        unfreezeView();
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        super.mouseEntered(e);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // When the selection holds just one device figure it is cleared before the superclass
        // handles the press, so the press starts from an empty selection.
        if (fSelection.size() == 1 && fSelection.firstElement() instanceof DeviceFigure)
        {
            clearSelection();
        }

        Util.deactiveBlockTreePanel();

        super.mousePressed(e);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Backspace runs the delete action only when something is selected; F2 runs the rename
        // action whatever the selection; other keys are ignored and not passed to the superclass.
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_BACK_SPACE)
        {
            Vector v = selection();
            if (v == null || v.isEmpty())
            {
                return;
            }
            else
            {
                ActionManager actionManager = editor().getActionManager();
                DeleteFiguresNetAction deleteAction = (DeleteFiguresNetAction) actionManager.getActionFactory()
                        .getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
                actionManager.invokeAction(deleteAction);
            }
        }
        else if (code == KeyEvent.VK_F2)
        {
            ActionManager actionManager = editor().getActionManager();
            RenameDeviceAction renameAction = (RenameDeviceAction) actionManager.getActionFactory().getAction(
                    "DE.allevel.ad.net.action.RenameDeviceAction");
            actionManager.invokeAction(renameAction);
        }
    }

    /**
     * Returns the device of each selected DeviceFigure in selection order, skipping every other
     * figure type; an empty selection gives an empty list.
     */
    public List<IEthernetDevice> getSelectedEthernetDevices()
    {
        List<IEthernetDevice> list_devices = new ArrayList<IEthernetDevice>();
        Figure figure;
        FigureEnumeration fenu = selectionElements();

        while (fenu.hasMoreElements())
        {
            figure = fenu.nextFigure();
            if (figure instanceof DeviceFigure)
            {
                list_devices.add(((DeviceFigure) figure).fDevice);
            }
        }

        return list_devices;
    }

    @Override
    public void setDrawing(Drawing d)
    {
        // Only stores the drawing and repaints.
        fDrawing = d;
        repaint();
    }

    @Override
    public void update(Observable sender, Object arg)
    {
        // Dashed rectangles, bus lines and bus connections are ignored; for other figures an ADD
        // event may enlarge the page counts through adjustPageProperty.
        super.update(sender, arg);
        if (arg instanceof FigureEvent)
        {
            Figure figure = ((FigureEvent) arg).getSource();

            if (!(figure instanceof DashedRectangleFigure) && !(figure instanceof EthernetBusLineFigure)
                    && !(figure instanceof FixedElbowConnectionBus))
            {
                FigureEvent.FigureEventType eventType = ((FigureEvent) arg).getEventType();
                if (eventType == FigureEvent.FigureEventType.ADD)
                {
                    adjustPageProperty(figure);
                }
                else if (eventType == FigureEvent.FigureEventType.REMOVE)
                {
                    drawing().figures();
                }
            }
        }
    }

    /**
     * Grows the page grid so a newly placed device figure lies within it: the needed extent is x +
     * 230 across and y + 175 down, and when it passes the current pages the count becomes
     * floor(extent / page size) + 1. Example at print zoom 1.0 with page width 1000 and 2 pages: a
     * device at x = 1850 needs 2080, which exceeds 2000, so 3 pages are set. The counts only grow
     * here, and an extent exactly equal to the current size leaves them unchanged.
     */
    public void adjustPageProperty(Figure figure)
    {
        if (!(figure instanceof DeviceFigure))
        {
            return;
        }

        DeviceFigure deviceFigure = (DeviceFigure) figure;

        Rectangle rec = deviceFigure.getDisplayBox();

        NetworkDrawing networkDrawing = drawing();
        NetworkModel wd = networkDrawing.getNetworkModel();

        // adjust the view size
        int oldPagesHorizontal = wd.getDrawingProperties().getPagesHorizontal();
        int oldPagesVertical = wd.getDrawingProperties().getPagesVertical();

        double pageWidth = networkDrawing.getPageDimension().width / networkDrawing.getPrintZoom();
        double viewSizeHorizontal = pageWidth * oldPagesHorizontal;
        double width = rec.getX() + 70.0 + 160.0;
        if (width > viewSizeHorizontal)
        {
            wd.getDrawingProperties().setPagesHorizontal((int) (width / pageWidth) + 1);
        }

        double pageHight = networkDrawing.getPageDimension().height / networkDrawing.getPrintZoom();
        double viewSizeVertical = pageHight * oldPagesVertical;
        double hight = rec.getY() + 85.0 + 90.0;
        if (hight > viewSizeVertical)
        {
            wd.getDrawingProperties().setPagesVertical((int) (hight / pageHight) + 1);
        }

    }

    /**
     * Snap vector for a plain move, with no extra offset.
     */
    @Override
    public Dimension getSnapVector(Figure f)
    {
        return getSnapVector(f, 0, 0);
    }

    @Override
    public Dimension getSnapVector(Figure f, int dx, int dy)
    {
        // Without grid info the figure never snaps.
        GridInfo fGridInfo = getGridInfo();
        if (null == fGridInfo)
        {
            return new Dimension(0, 0);
        }

        // Figure types other than device figures and net connections keep the anchor at (0,0), so
        // their vector is the constrainer's correction of the origin.
        Point p1 = new Point();
        if (f instanceof DeviceFigure)
        {
            // Device figures snap by their grid alignment anchor, and only while grid attraction
            // is on.
            if (!fGridInfo.gridAttractionIsOn())
            {
                return new Dimension(0, 0);
            }
            p1 = ((DeviceFigure) f).getAlignmentAnchorGrid();
        }
        else if (f instanceof FixedElbowConnectionNet)
        {
            if (!fGridInfo.gridConnectionAttractionIsOn())
            {
                return new Dimension(0, 0);
            }
            // For a net connection the anchor is compared with the smaller endpoint coordinate on
            // each axis. If the anchor lies past it, the point is limit + offset - anchor mod
            // step; for example endpoints at x 100 and 300, anchor x 150, dx 0 and step 20 give
            // 100 - 10 = 90. The y axis works the same way but shifted by 2 pixels.
            int limitX = Math.min(((FixedElbowConnectionNet) f).startPoint().x, ((FixedElbowConnectionNet) f)
                    .endPoint().x);
            int limitY = Math.min(((FixedElbowConnectionNet) f).startPoint().y, ((FixedElbowConnectionNet) f)
                    .endPoint().y);
            int p1x = (((FixedElbowConnectionNet) f).getAlignmentAnchor().x < limitX) ? ((FixedElbowConnectionNet) f)
                    .getAlignmentAnchor().x : limitX + dx
                    - ((FixedElbowConnectionNet) f).getAlignmentAnchor().x % getConstrainer().getStepX();

            int p1y = (((FixedElbowConnectionNet) f).getAlignmentAnchor().y + 2 < limitY) ? ((FixedElbowConnectionNet) f)
                    .getAlignmentAnchor().y + 2 : limitY + dy
                    - ((FixedElbowConnectionNet) f).getAlignmentAnchor().y % getConstrainer().getStepY() - 2;
            p1.setLocation(p1x, p1y);
        }

        // With no constrainer p2 equals p1 and the vector is zero; otherwise the vector is the
        // distance from p1 to its constrained position.
        Point p2 = null != getConstrainer() ? getConstrainer().constrainPoint(p1) : p1;

        return new Dimension(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Makes sure the diagrams needed for a device figure or a non-project device figure are
     * loaded, returning false when a load fails. The device is taken from the figure itself or
     * from the owner of its interface connector.
     */
    public boolean checkDevice(Figure figure)
    {
        IEthernetDevice device = null;
        if (figure instanceof DeviceFigure)
        {
            device = ((DeviceFigure) figure).getEthernetDevice();
        }
        else
        {
            if (figure instanceof NonProjectDeviceFigure)
            {
                DeviceIfcFigure ifcFigure = ((NonProjectDeviceFigure) figure).getIfcFigure();
                device = ifcFigure.getDeviceConnector().getOwner();
            }
        }

        // A LogoDevice that is neither a slave nor unknown returns the result of loading its
        // missing diagram immediately.
        if (device != null && (device instanceof LogoDevice) && !(device instanceof SlaveDevice)
                && !(device instanceof IUnknownDevice))
        {
            if (!((LogoDevice) device).isDrawingSet())
            {
                return ((LogoDevice) device).loadDiagram(false);
            }
        }

        // load the diagrams of all LOGO devices connected to a slave
        if (device != null && (device instanceof SlaveDevice))
        {
            Vector<EthernetConnection> v_connections = ((SlaveDevice) device).getNetworkConfiguration()
                    .getEthernetConnections();
            for (Iterator<EthernetConnection> itr = v_connections.iterator(); itr.hasNext();)
            {
                EthernetConnection connection = itr.next();
                IEthernetDevice remoteDevice = connection.getRemoteDevice();
                if (remoteDevice != null && (remoteDevice instanceof LogoDevice)
                        && !((LogoDevice) remoteDevice).isDrawingSet())
                {
                    if (!((LogoDevice) remoteDevice).loadDiagram(false))
                    {
                        return false;
                    }
                }
            }
        }

        // A null device, a device with its diagram already set, or any other device type counts as
        // loaded.
        return true;
    }

    @Override
    public void addToSelection(Figure figure)
    {
        // Selected line connections move to the top layer so they are drawn above other figures.
        if (fDrawing != null && figure instanceof LineConnection)
        {
            ((NetworkDrawing) fDrawing).moveFigure2TopLayer(figure);
        }

        // Each figure type gets its own selection mark, which clearSelection resets; device
        // figures of a PC device get no mark but are still added to the selection.
        if (figure instanceof DeviceFigure
                && !(((DeviceFigure) figure).getEthernetDevice() instanceof PCDevice))
        {
            ((DeviceFigure) figure).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
        }
        else if (figure instanceof FixedElbowConnectionNet)
        {
            ((FixedElbowConnectionNet) figure).setSelected(true);
        }
        else if (figure instanceof FixedElbowConnectionBus)
        {
            ((FixedElbowConnectionBus) figure).setFrameColor(Color.BLUE);
        }
        else if (figure instanceof NonProjectDeviceFigure)
        {
            ((NonProjectDeviceFigure) figure).setChanged(true);
        }
        super.addToSelection(figure);
    }

    /**
     * addToSelection then sets SELECTED_STATE for any non-PC device, so the half-selected state
     * only stays for PC devices.
     */
    public void addDeviceFigureToSelection(DeviceFigure deviceFigure)
    {
        deviceFigure.setSelected(DeviceFigure.DeviceState.HALF_SELECTED_STATE);
        addToSelection(deviceFigure);
    }

    @Override
    public void clearSelection()
    {
        // The marks set in addToSelection must be reset while the figures can still be enumerated,
        // which is why this runs before the superclass empties the selection.
        FigureEnumeration fe = selectionElements();
        while (fe.hasMoreElements())
        {
            Figure figure = fe.nextFigure();
            if (figure instanceof DeviceFigure)
            {
                ((DeviceFigure) figure).setSelected(null);
            }
            else if (figure instanceof FixedElbowConnectionNet)
            {
                ((FixedElbowConnectionNet) figure).setSelected(false);
            }
            else if (figure instanceof FixedElbowConnectionBus)
            {
                ((FixedElbowConnectionBus) figure).setFrameColor(FixedElbowConnectionBus.DEFAULT_COLOR);
            }
            else if (figure instanceof NonProjectDeviceFigure)
            {
                ((NonProjectDeviceFigure) figure).setChanged(false);
            }
        }
        super.clearSelection();
    }

    @Override
    public void drawBackground(Graphics g)
    {
        // Fills the whole component white, with no grid drawn by this override.
        g.setColor(Color.white);
        g.fillRect(0, 0, getBounds().width, getBounds().height);
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        // A PC device figure at the point shows the name of the network adapter in use, if one is
        // known. Otherwise the inner hit decides: a device text figure shows its text, a
        // non-project device shows its IP address or a localized "accept all" text when that is
        // empty, a status image shows reachable or unreachable from its file name, and anything
        // else returns null for no tooltip.
        ScalableMouseEvent sme = new ScalableMouseEvent(event, getZoomManager().getZoom());
        Figure figure = drawing().findFigure(sme.getX(), sme.getY());
        if (figure instanceof DeviceFigure && ((DeviceFigure) figure).getEthernetDevice() instanceof PCDevice
                && (Application.getInstance().getCurrentUsedNetworkAdapterInfo() != null))
        {
            return Application.getInstance().getCurrentUsedNetworkAdapterInfo().getName();
        }

        figure = drawing().findFigureInside(sme.getX(), sme.getY());

        if (figure instanceof DeviceTextFigure)
        {
            return ((DeviceTextFigure) figure).getText();
        }
        else if (figure instanceof NonProjectDeviceFigure)
        {
            String ipAddr = ((NonProjectDeviceFigure) figure).getEthernetDevice().getIpAddress();
            if (!Util.isEmptyString(ipAddr))
            {
                return ipAddr;
            }
            return Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests",
                    "Accept all connection requests");
        }
        else if (figure instanceof PrintImageFigure)
        {
            String imageFileName = ((PrintImageFigure) figure).getImageFileName();
            if (imageFileName.indexOf("Device_Reachable") > -1)
            {
                return Language.getString("networkProject.deviceFigure.reachable", "Devce reachable");
            }
            else if (imageFileName.indexOf("Device_Unreachable") > -1)
            {
                return Language.getString("networkProject.deviceFigure.notReachable", "Devce not reachable");
            }
        }

        return null;
    }

    /**
     * With focus, selected device figures become fully selected and lose it to half-selected
     * otherwise; net connections switch their own look, other figures are unchanged, and the
     * selection listeners and repaint follow.
     */
    public void changeSelectedFiguresStatusOnFocus(boolean isOnFocus)
    {
        Figure f;
        FigureEnumeration fe = selectionElements();
        while (fe.hasMoreElements())
        {
            f = fe.nextFigure();
            if (f instanceof DeviceFigure)
            {
                if (isOnFocus)
                {
                    ((DeviceFigure) f).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
                }
                else
                {
                    ((DeviceFigure) f).setSelected(DeviceFigure.DeviceState.HALF_SELECTED_STATE);
                }
            }
            else if (f instanceof FixedElbowConnectionNet)
            {
                ((FixedElbowConnectionNet) f).changeSelectedConnectionLineOnFocus(isOnFocus);
            }
        }
        selectionChanged();
        checkDamage();
    }

    /**
     * The cast relies on the stored drawing being a NetworkDrawing, as setModel enforces.
     */
    @Override
    public NetworkDrawing drawing()
    {
        return (NetworkDrawing) fDrawing;
    }

    @Override
    protected void activateCurrentView(boolean forceRecover)
    {
        // After the superclass activation, the figure for this view's device in the network
        // editor's drawing is marked active; when no figure is found nothing is marked.
        super.activateCurrentView(forceRecover);

        // activate my device figure in the network drawing
        EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(this);
        DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), device);
        if (deviceFigure != null)
        {
            deviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
        }
    }

    @Override
    public NetworkDrawingEditor editor()
    {
        return (NetworkDrawingEditor) super.editor();
    }

    @Override
    public NetworkDrawingEditor getEditor()
    {
        return editor();
    }

    @Override
    public NetworkDrawing getModel()
    {
        return drawing();
    }

    @Override
    public void setModel(Model p_model)
    {
        // Only a NetworkDrawing is accepted; any other model, null included, throws
        // IllegalArgumentException.
        if (p_model instanceof NetworkDrawing)
        {
            setDrawing((NetworkDrawing) p_model);
        }
        else
        {
            throw new IllegalArgumentException(
                    "Only a NetworkDrawing can be used as a model for a NetworkDrawingView.");
        }
    }
}
