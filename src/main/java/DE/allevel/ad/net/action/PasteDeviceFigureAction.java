package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NetworkViewConstants;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Pastes copied device figures and their connections from the clipboard into the network view.
 */

public class PasteDeviceFigureAction extends UndoableAction
{
    private static final long serialVersionUID = 8313016182771525077L;

    /**
     * Filled by prepareAction from the clipboard selection. clone moves the contents to the copy
     * and empties these lists.
     */
    private Vector<DeviceFigure> fDeviceFigures = new Vector<DeviceFigure>();

    private Vector<FixedElbowConnectionNet> fConnections = new Vector<FixedElbowConnectionNet>();

    private Point pastePosition;

    private ProgressIndicator progressFrame = null;

    /**
     * constructor of the PasteDeviceFigureAction
     */
    public PasteDeviceFigureAction()
    {
        super();
        putValue(SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste"));
    }

    @Override
    public boolean doIt()
    {
        handlePasteDeviceFigure();
        // The progress window is closed after every paste, so the next paste opens a new one.
        getProgressListner().setValue(100);
        getProgressListner().dispose();
        return true;
    }

    private ProgressIndicator getProgressListner()
    {
        // A new indicator is created when none exists or the last one was closed.
        if ((progressFrame == null) || (!progressFrame.isVisible()))
        {
            progressFrame = new ProgressIndicator(Application.getInstance()
                    .getApplicationSurface().getWindow());
            progressFrame.setTitle(Language.getString("msg.title.preparePastingDevices",
                    "Pasting Devices..."));
            progressFrame.setMinimum(0);
            progressFrame.setMaximum(100);
            progressFrame.setVisible(true);

        }
        return progressFrame;
    }

    /**
     * handles paste action of devices copied from clip board and pasted to the view
     */
    private void handlePasteDeviceFigure()
    {
        // insert the device figures
        insertDeviceFigures();

        // Connections are inserted after the devices and before the move. updateConnections then
        // re-routes them to the final positions.
        insertDeviceConnections();

        // move the device figures to paste position
        moveDeviceFiguresToPastePosition();

        ((NetworkDrawingEditor) getOwner()).view().drawing().updateConnections();

        // setup the view / and the selection
        ((NetworkDrawingEditor) getOwner()).view().clearSelection();
        ((NetworkDrawingEditor) getOwner()).view().addToSelectionAll(fDeviceFigures);
        ((NetworkDrawingEditor) getOwner()).view().addToSelectionAll(fConnections);

        // scroll to the first pasted device figure
        ((NetworkDrawingEditor) getOwner()).view().scrollToFigure(fDeviceFigures.firstElement());

        ((NetworkDrawingEditor) getOwner()).view().drawing().forceUpdate();
    }

    /**
     * inserts the contained connections
     */
    private void insertDeviceConnections()
    {
        ActionManager actionManager = NetworkProject.getInstance().getNetworkDrawingEditor()
                .getActionManager();
        InsertConnectionNetAction insertConnectionNetAction = (InsertConnectionNetAction) actionManager
                .getActionFactory().getAction(
                        "DE.allevel.ad.net.action.InsertConnectionNetAction");

        for (FixedElbowConnectionNet connection : fConnections)
        {
            insertConnectionNetAction.setConnectionFigure(connection);
            actionManager.invokeAction(insertConnectionNetAction);
        }
    }

    /**
     * inserts the contained devices
     */
    private void insertDeviceFigures()
    {
        DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
        getProgressListner().setSubset(10, fDeviceFigures.size());

        // deliver each device as pasted device again to the network
        for (DeviceFigure figure : fDeviceFigures)
        {
            // Project Device
            IEthernetDevice device = figure.getEthernetDevice();
            getProgressListner().setNote(device.getName());

            // Figures whose device is not a project device are skipped, and progress only advances
            // for inserted devices.
            if (NetworkProject.getInstance().isProjectDevice(device))
            {
                // Create Logo Project specific device object
                NetworkProject.getInstance().getNetworkProjectTreeTool()
                        .createNewDeviceNode((EthernetDevice) device, false);
                Drawing drawing = view.drawing();

                // insert device figure
                figure.getConstraint().insert(drawing);
                // insert device link line
                BusConnectionLineUtil.insertBusConnectionLine(drawing, figure);

                // Only non-slave Logo devices update the status line hardware and mark their own
                // drawing as modified.
                if (device instanceof LogoDevice && !(device instanceof SlaveDevice))
                {
                    ((LogoComfortStatusLine) ((LogoDevice) device).getDrawingView().editor()
                            .getStatusLine()).setHardware(((LogoDevice) device).getDrawing()
                            .getWiringDiagram().getHardware());
                    ((LogoDevice) device).getDrawing().setModified(true);
                }

                // insert Device
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new DeviceEvent(device, NetworkEventType.DEVICE_ADD));

                getProgressListner().increment(1);
            }
        }
    }

    private void moveDeviceFiguresToPastePosition()
    {
        DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
        // Copied so that pastePosition keeps the first cell after the figures are laid out.
        Point position = new Point(this.pastePosition);
        for (Figure figure : fDeviceFigures)
        {
            figure.getConstraint().move(
                    new Dimension(position.x - figure.displayBox().x, position.y
                            - figure.displayBox().y));
            ((NetworkDrawingView) view).adjustPageProperty(figure);
            // Pasted figures are placed in one row, one 230 px cell apart. Their copied relative
            // layout is not kept; each figure's top-left goes to its cell.
            position.x = position.x + 230;
        }
    }

    @Override
    public boolean prepareRedo()
    {
        // Each device is rebound so it notifies only the figure held by this action before the
        // redo.
        for (DeviceFigure figure : fDeviceFigures)
        {
            IEthernetDevice device = figure.getEthernetDevice();
            device.removeAllPropertyChangeListeners();
            device.addPropertyChangeListener(figure);
        }
        return super.prepareRedo();
    }

    /**
     * prepares the paste of the device figures in the clipboard
     * 
     * @return true if there is nothing to paste or the preparation succeeded, false otherwise
     */
    @Override
    public boolean prepareAction()
    {
        // Reset first so a failed or empty prepare never leaves figures or a position from an
        // earlier paste.
        this.pastePosition = null;
        this.fDeviceFigures.clear();
        this.fConnections.clear();
        if (!super.prepareAction())
        {
            return false;
        }
        Object clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
        if (clipboardData != null)
        {
            return prepareForDevice((FigureSelection) clipboardData);

        }
        // With no device data on the clipboard, this still reports success, with empty lists.
        return true;
    }

    /**
     * Prepares pasting action of devices
     * 
     * @param clipboardData the selected object that should be pasted
     * @return true if preparation is ended successfully
     */
    private boolean prepareForDevice(FigureSelection clipboardData)
    {
        getProgressListner().setNote(
                Language.getString("msg.paste.loadDevice", "Loading devices to paste..."));
        DrawingView view = ((NetworkDrawingEditor) getOwner()).view();

        // init the member figure list
        initFigures(clipboardData);

        // An empty selection closes the progress window and fails.
        if (fDeviceFigures.size() < 1)
        {
            getProgressListner().dispose();
            return false;
        }

        // At most 32 devices may be in the project. For example, 30 present plus 3 pasted is 33,
        // so the paste is refused and the message offers 32 - 30 = 2.
        if (NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList().size()
                + fDeviceFigures.size() > 32)
        {
            getProgressListner().dispose();
            NetworkModel project = NetworkProject.getInstance().getNetworkDrawingEditor().view()
                    .drawing().getNetworkModel();
            int deviceNumber = project.getInProjectDeviceList().size();
            int numberOfFiles = 32 - deviceNumber;
            String message = Language.getString("msg.paste.loadDevice.warning",
                    "Only " + numberOfFiles + " devices are allowed to paste.", numberOfFiles);
            String title = Language.getString("msg.maxDeviceTitle", "Exceed Max Devices Number...");

            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface()
                    .getWindow(), message, title, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // get the last clicked position
        pastePosition = view.lastClick();

        // Check if the view is using the logo grid constant to determine the paste position
        if (view.getConstrainer() instanceof LogoGridConstrainer)
        {
            pastePosition = ((LogoGridConstrainer) view.getConstrainer())
                    .constrainPoint(pastePosition);
        }

        // Put the first element on the editable area
        // the editable area created from the left top edge the fix point (44, 154) to right
        // bottom edge
        // then use it calculates the target cell where is separated by the constance of logo grid
        // width and hight. after you get the target cell index, then put the coordination of paste
        // position to left
        // top edge of the target cell.
        // Right now, not consider the adjustion position

        int width = 230;
        int hight = 175;
        // calculate the target cell which you put the first element
        pastePosition.x = (pastePosition.x + NetworkViewConstants.DEVICE_FIGURE_HORIZON_GAP
                - NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE) / width * width
                + NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE;
        // Example: y=400 gives 246/175=1, so y=329. Division truncates toward zero, so a click
        // less than 175 px above 154 also lands on row 154.
        pastePosition.y = (pastePosition.y - NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP)
                / hight * hight + NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP;

        if (!isSpaceAvailable())
        {
            DeviceFigure lastFigure = getRightestFigureInTargetRow();
            if (lastFigure != null)
            {
                // 160 + 70 = one 230 px cell right of the rightmost device in the row. This new
                // spot is not checked for space again.
                pastePosition.x = lastFigure.displayBox().x + NetworkViewConstants.DEVICE_FIGURE_WIDTH
                        + NetworkViewConstants.DEVICE_FIGURE_HORIZON_GAP;
            }

        }

        getProgressListner().setValue(90);

        return true;

    }

    /**
     * Check whether the represent row (y value of pastePosition) has space for the device figures in
     * the clipboard
     * 
     * @return true, if the space is enough
     */
    private boolean isSpaceAvailable()
    {
        FigureEnumeration figs = NetworkProject.getInstance().getNetworkDrawingEditor().drawing()
                .figures();
        int width = 230;
        // The strip is one 230 px cell per pasted figure and 90 px high. Any device figure
        // touching it means there is no room.
        Rectangle rect = new Rectangle(pastePosition.x, pastePosition.y, width
                * fDeviceFigures.size(), NetworkViewConstants.DEVICE_FIGURE_HEIGHT);
        while (figs.hasMoreElements())
        {
            Figure f = figs.nextFigure();
            if (f instanceof DeviceFigure && f.displayBox().intersects(rect))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the rightest figure in target row
     * 
     * @return the rightest figure in target row, null if no figure inside the row
     */
    private DeviceFigure getRightestFigureInTargetRow()
    {
        FigureEnumeration figs = NetworkProject.getInstance().getNetworkDrawingEditor().drawing()
                .figures();
        DeviceFigure rightFigure = null;
        while (figs.hasMoreElements())
        {
            Figure f = figs.nextFigure();
            // PC devices are ignored. A figure is in the row when its vertical span contains
            // pastePosition.y.
            if (f instanceof DeviceFigure && !(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice))
            {
                DeviceFigure deviceFigure = (DeviceFigure) f;
                Rectangle rect = deviceFigure.displayBox();
                if (rect.y <= pastePosition.y && rect.y + rect.height >= pastePosition.y)
                {
                    if (rightFigure != null)
                    {
                        if (rect.x > rightFigure.displayBox().x)
                        {
                            rightFigure = deviceFigure;
                        }
                    }
                    else
                    {
                        rightFigure = deviceFigure;
                    }
                }
            }
        }

        return rightFigure;
    }

    /**
     * adds the figures of the selection into the member list
     * 
     * @param clipboardData the selection of figures where the data is added to member list
     */
    private void initFigures(FigureSelection clipboardData)
    {

        // Only DeviceFigure and FixedElbowConnectionNet entries are kept; all other selected
        // figures are dropped.
        Vector selectedFigures = (Vector) clipboardData.getData("CH.ifa.draw.Figures",
                getProgressListner(), 80);
        getProgressListner().setNote("Preparing devices to paste...");
        getProgressListner().setSubset(10, selectedFigures.size());
        for (Object fig : selectedFigures)
        {
            if (fig instanceof DeviceFigure)
            {
                DeviceFigure deviceFigure = (DeviceFigure) fig;
                fDeviceFigures.add(deviceFigure);

            }
            else if (fig instanceof FixedElbowConnectionNet)
            {
                fConnections.add((FixedElbowConnectionNet) fig);
            }
            getProgressListner().increment(1);
        }
    }

    /**
     * undo the paste action
     */
    @Override
    public void undoIt()
    {
        deleteCopiedDeviceFigure();

    }

    /**
     * deletes the copied device figure and its corresponding items
     */
    private void deleteCopiedDeviceFigure()
    {

        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory()
                .getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
        NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
        for (DeviceFigure figure : fDeviceFigures)
        {
            // Undo deletes the figure currently in the drawing for each device, found by the
            // device, not the stored clipboard figure.
            DeviceFigure figureInView = NetworkProject.getInstance()
                    .getDeviceFigureByEthernetDevice(drawing, figure.getEthernetDevice());
            if (figureInView == null) {
                continue;
            }
            deleteDeviceAction.setConstraint(figureInView.getConstraint());
            deleteDeviceAction.doIt();

        }
    }

    /**
     * Returns the smallest x and the smallest y of the display boxes of the given figures.
     * 
     * @param figs List
     */
    public Point getTheTopLeftPoint(List<? extends Figure> figs)
    {
        // For an empty list, both coordinates stay Integer.MAX_VALUE.
        Point ret = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        for (Figure fig : figs)
        {
            if (ret.x > fig.displayBox().x)
            {
                ret.x = fig.displayBox().x;
            }
            if (ret.y > fig.displayBox().y)
            {
                ret.y = fig.displayBox().y;
            }
        }
        return ret;
    }

    @Override
    public PasteDeviceFigureAction clone()
    {
        PasteDeviceFigureAction action = (PasteDeviceFigureAction) super.clone();
        action.fDeviceFigures = new Vector<DeviceFigure>(this.fDeviceFigures);
        action.fConnections = new Vector<FixedElbowConnectionNet>(fConnections);
        // Requires pastePosition to be set by a successful prepareForDevice; a null position
        // throws here.
        action.pastePosition = new Point(pastePosition);

        // The lists move to the copy. This instance is left empty, ready for the next
        // prepareAction.
        fDeviceFigures.clear();
        fConnections.clear();
        return action;
    }

}
