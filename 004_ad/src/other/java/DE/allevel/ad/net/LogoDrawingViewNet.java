/*
 * Network-project drawing view that keeps per-type selection highlights on devices and
 * connections, maps Backspace and F2 to delete and rename actions, and grows the page count when a
 * device is added past the current pages. It also computes grid snap offsets for devices and elbow
 * connections, builds tooltips from the figure under the mouse, and rejects drags through a drop
 * listener. Its HTML hint pane is centred in the enclosing viewport's visible area, and activating
 * its link invokes the add-device action. Selection state flows through addToSelection,
 * addDeviceFigureToSelection and clearSelection, which set and reset figure highlights before
 * delegating to the base view.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.StandardViewContainerPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.action.DeleteFiguresNetAction;
import DE.allevel.ad.net.action.RenameDeviceAction;
import DE.allevel.ad.net.event.FigureEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.figures.DashedRectangleFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class LogoDrawingViewNet extends LogoDrawingView {
	protected DeviceConnectionTool fConnectionTool;
	/**
	 * Created eagerly here; getSelectionTool recreates it only if the field has become null.
	 */
	protected DeviceSelectionTool fSelectionTool = new DeviceSelectionTool();;
	private JTextPane hintTextPane = null;
	/**
	 * Localized HTML with one link; the hyperlink listener ignores the href and calls addDevice
	 * for any activated link.
	 */
	private final String hintText=Language.getString("networkProject.project.view.newDeviceHintText",
			"<html>Click <u><a href=\"addDevice()\">here</a></u> to add a new device to the network project.<html>");

	public static final int DEVICE_VERTICAL_BUFFER = 400;
	public static final int DEVICE_HORIZONTAL_BUFFER = 500;
	
	private static final long serialVersionUID = 5620472452130569987L;

	/**
	 * The editor must be a LogoComfortNet or the cast throws. The drop target uses RejectHandler,
	 * so dragging content over the view is refused.
	 */
	public LogoDrawingViewNet(DrawingEditor editor, int width, int height) {
		super(editor, width, height);
		((LogoComfortNet) getEditor()).setTool(getSelectionTool());
		setDropTarget(new DropTarget(this,new RejectHandler()));
		CSH.setHelpIDString(this, "editor.name.projectEditor");
	}

	/**
	 * Result is the larger of the drawing's 100% size and the network panel size in each
	 * dimension, e.g. drawing 800x600 and panel 1000x500 give 1000x600, so the view is never
	 * smaller than its panel.
	 */
	public Dimension getViewSize100() {
		Dimension viewSize = drawing().getViewSize100();
		Dimension compSize = getNetworkViewSize();
		return new Dimension(Math.max(viewSize.width, compSize.width),
				Math.max(viewSize.height, compSize.height));
	}

	/**
	 * Gets the south info border panel through the active surface's window manager and returns the
	 * current size of its network view container.
	 */
	private Dimension getNetworkViewSize() {
		BorderPanel borderPanel = Application
				.getInstance()
				.getActiveApplicationSurface()
				.getWindowManager()
				.getBorderPanel("Project.Infowindow",
						BorderLayout.SOUTH, new Dimension(200, 100));
		StandardViewContainerPanel networkViewPanel = borderPanel
				.getBorderPanelPane().getNetworkStandardView();
		return networkViewPanel.getSize();
	}

	/**
	 * Clicks are ignored; presses and releases carry the interaction.
	 */
	public void mouseClicked(MouseEvent e) {
		// do nothing
	}

	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);

	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		// The view is unfrozen after the base class has handled the release.
		unfreezeView();
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);

	}

	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
	}

	/**
	 * With exactly one device selected, the selection and its highlight are cleared before the
	 * press reaches the active tool; multi-figure selections stay so they can be dragged together.
	 */
	public void mousePressed(MouseEvent e) {
		// remove selection if selection consists only of a single device
		if ((fSelection.size() == 1)
				&& (fSelection.firstElement() instanceof DeviceFigure)) {
			clearSelection();
		}
		Util.deactiveBlockTreePanel();
		super.mousePressed(e);
	}

	/**
	 * handle special keys:
	 * <ul>
	 * <li>BACKSPACE: delete selected figures
	 * <li>F2: rename device
	 * </ul>
	 * 
	 */
	public void keyPressed(KeyEvent e) {
		// Backspace returns early on an empty or null selection; otherwise both keys look up their
		// action by class name from the editor's factory and run it through the action manager. F2
		// runs even with nothing selected.
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_BACK_SPACE) {
			Vector v = selection();
			if (v == null || v.isEmpty())
				return;

			ActionManager actionManager = editor().getActionManager();
			DeleteFiguresNetAction deleteAction = (DeleteFiguresNetAction) actionManager
					.getActionFactory().getAction(
							DeleteFiguresNetAction.class.getName());
			actionManager.invokeAction(deleteAction);
		} else if (code == KeyEvent.VK_F2) {
			ActionManager actionManager = editor().getActionManager();
			RenameDeviceAction renameAction = (RenameDeviceAction) actionManager
					.getActionFactory().getAction(
							RenameDeviceAction.class.getName());
			actionManager.invokeAction(renameAction);
		}
	}

	private Tool getSelectionTool() {
		if (fSelectionTool == null) {
			fSelectionTool = new DeviceSelectionTool();
		}
		return fSelectionTool;
	}

	/**
	 * Returns the fDevice of each selected DeviceFigure in enumeration order, skipping other
	 * figures; an empty list when none are selected.
	 */
	public List<IEthernetDevice> getSelectedEthernetDevices() {

		List<IEthernetDevice> list_devices = new ArrayList<IEthernetDevice>();
		FigureEnumeration fenu = selectionElements();
		while (fenu.hasMoreElements()) {
			Figure figure = fenu.nextFigure();
			if (figure instanceof DeviceFigure) {
				list_devices.add(((DeviceFigure) figure).fDevice);
			}
		}
		return list_devices;
	}

	public void setPageNumberForSelection() {
	}

	public LogoDrawingNet drawing() {
		// Casts without checking, so any drawing set on this view must be a LogoDrawingNet.
		return (LogoDrawingNet) fDrawing;
	}

	/**
	 * Sets the drawing displayed by the receiver.
	 */
	public void setDrawing(Drawing d) {
		// Only swaps the reference and repaints.
		fDrawing = d;
		repaint();
	}

	/**
	 * Walks up the parent chain recursively; comp must have a JViewport ancestor.
	 */
	private JViewport getViewport(Component comp) {
		Component p = comp.getParent();
		if (p instanceof JViewport) {
			return (JViewport) p;
		}
		return getViewport(p);
	}

	/**
	 * Built once: a transparent, borderless, read-only HTML pane. Centring uses the viewport's
	 * visible rectangle, e.g. view rect x=100, y=0, 800x600 and preferred size 300x40 give
	 * location (350, 280), so the hint stays in the middle of what is visible while scrolling or
	 * resizing.
	 */
	private void initHintTextPane() {
		if (null == hintTextPane) {
			hintTextPane = new JTextPane();
			hintTextPane.setContentType("text/html");
			hintTextPane.setText(hintText);
			hintTextPane.setOpaque(false);
			hintTextPane.setBorder(null);
			hintTextPane.setEditable(false);
			
			
			hintTextPane.addHierarchyBoundsListener(new HierarchyBoundsListener() {
				private void reLocateThePane(HierarchyEvent e){
					JViewport viewport = getViewport(e.getComponent());
					Rectangle rect = viewport.getViewRect();
					
					Dimension hintTextPaneSize = hintTextPane.getPreferredSize();
					hintTextPane.setLocation(rect.x+(rect.width - hintTextPaneSize.width)/2, rect.y+(rect.height - hintTextPaneSize.height)/2);
				}
				public void ancestorResized(HierarchyEvent e) {
					reLocateThePane(e);
				}

				public void ancestorMoved(HierarchyEvent e) {
					reLocateThePane(e);
				}				
			});
			hintTextPane.addHyperlinkListener(new HyperlinkListener() {	
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only ACTIVATED events add a device; hovering over the link does nothing.
					if(HyperlinkEvent.EventType.ACTIVATED == e.getEventType()){
						addDevice();
					}
				}
								
			});
		}
	}
	
	/**
	 * The custom layout must be installed before the pane is added, so the CENTER constraint goes
	 * to that layout.
	 */
	private void addHintTextPane(){
		initHintTextPane();
		setLayout(getLayoutForHintTextPane());
		this.add(hintTextPane, BorderLayout.CENTER);
	}
	
	private LayoutManager getLayoutForHintTextPane(){
		// A BorderLayout subclass whose layoutContainer ignores constraints and other children,
		// giving only the hint pane its preferred size centred in the viewport's visible
		// rectangle; it holds the tree lock as AWT layout managers do.
		BorderLayout layout = new BorderLayout() {
			
			private static final long serialVersionUID = 1L;
			
			public void layoutContainer(Container target) {
			    synchronized (target.getTreeLock()){
			      
			      JViewport viewport = getViewport(hintTextPane);
			      Rectangle rect = viewport.getViewRect();
			      
			      Dimension hintTextPaneSize = hintTextPane.getPreferredSize();
			      
			      hintTextPane.setBounds(rect.x+(rect.width - hintTextPaneSize.width) / 2,
			    		  rect.y+(rect.height - hintTextPaneSize.height) / 2,
			    		  hintTextPaneSize.width, hintTextPaneSize.height);
			      
			    }
			  }
			
		};
		return layout;
	}
	
	
	private void removeHintTextPane(){
		// Clearing the layout restores absolute positioning; the pane is removed only if it was
		// ever created.
		setLayout(null);
		if(null!=hintTextPane){
			this.remove(hintTextPane);
		}
	}
		
	
	public void update(Observable sender, Object arg) {
		if(arg instanceof FigureEvent) {
			Figure figure = ((FigureEvent)arg).getSource();
			// Bus line, bus connection and dashed rectangle figures are excluded from page
			// adjustment; every event still reaches super.update afterwards.
			if( !(figure instanceof DashedRectangleFigure) && 
				!(figure instanceof EthernetBusLineFigure) && 
				!(figure instanceof FixedElbowConnectionBus)
			)
			{
				FigureEvent.FigureEventType eventType = ((FigureEvent)arg).getEventType();
				
				if (eventType == FigureEvent.FigureEventType.ADD) {
					// set the page numbers according to device position
					adjustPageProperty(figure);
				}
				else if (eventType == FigureEvent.FigureEventType.REMOVE) {
					drawing().figures();
				}
			}
		}
		
		super.update(sender, arg);
	}

	/**
	 * Only grows the page counts. Horizontally the device's x plus 70 and 160 is compared with
	 * page width (page dimension width divided by print zoom) times current pages. Example: page
	 * width 500, 2 pages gives 1000; x=900 gives 1130, so pages become (int)(1130/500)+1 = 3.
	 * Vertically y plus 85 and 90 is compared with page height the same way.
	 */
	public void adjustPageProperty(Figure figure) {
		if (!(figure instanceof DeviceFigure))
			return;
		DeviceFigure deviceFigure = (DeviceFigure) figure;

		// the page numbers are adjusted to the device position
		Rectangle rec = deviceFigure.getDisplayBox();
		final LogoDrawingNet logoDrawingNet = drawing();
		final WiringDiagramNet wd = logoDrawingNet.getWiringDiagramNet();
		final int oldPagesHorizontal = wd.getDrawingProperties().getPagesHorizontal();
		final int oldPagesVertical = wd.getDrawingProperties().getPagesVertical();
		
		{
			final double pageWidth = logoDrawingNet.getPageDimension().width/logoDrawingNet.getPrintZoom();
			final double viewSizeHorizontal = pageWidth * oldPagesHorizontal;
			final double width = rec.getX()+70.0+160.0;
			if( width > viewSizeHorizontal ) {
				wd.getDrawingProperties().setPagesHorizontal((int)(width / pageWidth) + 1);
			}
		}
		double pageHight = logoDrawingNet.getPageDimension().height/logoDrawingNet.getPrintZoom();
		final double viewSizeVertical = pageHight * oldPagesVertical;
		final double hight = rec.getY() + 85.0+90.0;
		if( hight > viewSizeVertical ) {
			wd.getDrawingProperties().setPagesVertical((int)(hight / pageHight) + 1);
		}
	}
	
	/**
	 * The action is looked up by its fully qualified class name string and invoked through the
	 * application's action manager.
	 */
	private void addDevice() {
		final LogoAction action =Application.getInstance()
								.getActionFactory().getAction("DE.allevel.ad.net.action.AddNewDeviceAction");
		Application.getInstance().getActionManager().invokeAction(action);
	}

	public Dimension getSnapVector(Figure f) {
		return getSnapVector(f, 0, 0);
	}
	
	/**
	 * Returns the offset that moves a reference point onto the constrainer grid, or a zero offset
	 * when grid info is absent or the matching attraction is off. For other figure types p1 stays
	 * at the origin.
	 */
	public Dimension getSnapVector(Figure f, int dx, int dy) {
		if (null == fGridInfo)
			return new Dimension(0, 0);
		Point p1 = new Point();
		if( f instanceof DeviceFigure ) {
			if (!fGridInfo.gridAttractionIsOn())
				return new Dimension(0, 0);
			p1 = ((DeviceFigure) f).getAlignmentAnchorGrid();
		}
		else if( f instanceof FixedElbowConnectionNet ) {
			if (!fGridInfo.gridConnectionAttractionIsOn() || null == getConstrainer())
				return new Dimension(0, 0);
			
			// For an elbow connection the reference point is the anchor if it lies before the
			// smaller end coordinate; otherwise it is that limit plus the pending move, minus the
			// anchor's remainder on the grid step. Example: ends at x 105 and 300, anchor x 123,
			// step 10, dx 0 gives 105 - 3 = 102. The y axis uses the same rule with a 2-pixel
			// offset.
			int limitX = Math.min(((FixedElbowConnectionNet)f).startPoint().x, ((FixedElbowConnectionNet)f).endPoint().x );
			int limitY = Math.min(((FixedElbowConnectionNet)f).startPoint().y, ((FixedElbowConnectionNet)f).endPoint().y );
			int p1x = ((FixedElbowConnectionNet)f).getAlignmentAnchor().x < limitX ? 
							((FixedElbowConnectionNet)f).getAlignmentAnchor().x : 
								limitX+dx - (((FixedElbowConnectionNet)f).getAlignmentAnchor().x % getConstrainer().getStepX());
			
			int p1y = ((FixedElbowConnectionNet)f).getAlignmentAnchor().y+2 < limitY ? 
							((FixedElbowConnectionNet)f).getAlignmentAnchor().y+2 : 
								limitY+dy - (((FixedElbowConnectionNet)f).getAlignmentAnchor().y % getConstrainer().getStepY())-2;
			p1.setLocation(p1x, p1y);
		}
		// With no constrainer p2 equals p1, giving a zero vector.
		Point p2 = null != getConstrainer() ? getConstrainer().constrainPoint(p1) : p1;
		Dimension moveVector = new Dimension(p2.x - p1.x, p2.y - p1.y);
		return moveVector;
	}

	/**
	 * Connections are raised to the top layer so they paint above devices. Each figure type then
	 * gets its own highlight before the base class records it. A DeviceFigure holding a PCDevice
	 * skips the first branch and is tested against the remaining types.
	 */
	public void addToSelection(Figure figure) {
		// a selected connection is moved to the top layer of the drawing
		if (fDrawing != null && figure instanceof LineConnection) {
			drawing().moveFigure2TopLayer(figure);
		}
		
		if( figure instanceof DeviceFigure && !(((DeviceFigure)figure).getEthernetDevice() instanceof PCDevice)) {
			((DeviceFigure)figure).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
		}
		else if( figure instanceof FixedElbowConnectionNet ) {
			((FixedElbowConnectionNet)figure).setSelected(true);
		}
		else if( figure instanceof FixedElbowConnectionBus ) {
			((FixedElbowConnectionBus)figure).setFrameColor(Color.BLUE);
		}
		else if (figure instanceof NonProjectDeviceFigure) {
			((NonProjectDeviceFigure) figure).setChanged(true);
		}
		super.addToSelection(figure);
	}
	
	/**
	 * Marks the device half-selected and calls the base method directly, bypassing this class's
	 * layering and highlight logic.
	 */
	public void addDeviceFigureToSelection(DeviceFigure deviceFigure) {
		deviceFigure.setSelected(DeviceFigure.DeviceState.HALF_SELECTED_STATE);
		super.addToSelection(deviceFigure);
	}

	/**
	 * Each highlight set in addToSelection is undone while the loop still reads the selection,
	 * which is why super.clearSelection comes last.
	 */
	public void clearSelection() {
		FigureEnumeration fe = selectionElements();
		while( fe.hasMoreElements()) {
			Figure figure = fe.nextFigure();
			if( figure instanceof DeviceFigure) {
				((DeviceFigure)figure).setSelected(null);
			}
			else if( figure instanceof FixedElbowConnectionNet ) {
				((FixedElbowConnectionNet)figure).setSelected(false);
			}
			else if( figure instanceof FixedElbowConnectionBus ) {
				((FixedElbowConnectionBus)figure).setFrameColor(FixedElbowConnectionBus.DEFAULT_COLOR);
			}
			else if (figure instanceof NonProjectDeviceFigure) {
				((NonProjectDeviceFigure) figure).setChanged(false);
			}
		}
		super.clearSelection();
	}
	
	public void drawHandles(Graphics g) {
		super.drawHandles(g);
	}

	public void drawBackground(Graphics g) {
		// Paints the whole component white, with no grid or page marks.
		g.setColor(Color.white);
		g.fillRect(0, 0, getBounds().width, getBounds().height);
	}
	
	public void drawEthernetBusLine(Graphics g) {
		// One shared bus line figure spans the view's full width in a 6-pixel band starting at
		// y=47, is drawn, then added to the view.
		EthernetBusLineFigure ethernetBusLineFigure = EthernetBusLineFigure
				.getInstance();
		ethernetBusLineFigure.basicDisplayBox(new Rectangle(0, 47, getSize().width, 6));
		ethernetBusLineFigure.draw(g);
		this.add(ethernetBusLineFigure);
	}
	
	/**
	 * Mouse coordinates are scaled by the zoom before hit-testing. A PC device shows the current
	 * network adapter name when one is known; otherwise the nested figure decides: device text, IP
	 * address, or the localized accept-all text when the IP is empty, or reachability text from
	 * the image file name. null means no tooltip.
	 */
	public String getToolTipText(MouseEvent event) {
		final ScalableMouseEvent sme = new ScalableMouseEvent(event, getZoomManager().getZoom());
		Figure figure = drawing().findFigure(sme.getX(), sme.getY());
		if( figure instanceof DeviceFigure && ((DeviceFigure)figure).getEthernetDevice() instanceof PCDevice ) {
			if (Application.getInstance().getCurrentUsedNetworkAdapterInfo() != null)
				return Application.getInstance().getCurrentUsedNetworkAdapterInfo().getName();
		}
		
		figure = drawing().findFigureInside(sme.getX(), sme.getY());
		if (figure instanceof DeviceTextFigure) {
			return ((DeviceTextFigure) figure).getText();
		}
		else if( figure instanceof NonProjectDeviceFigure ) {
			String ipAddr = ((NonProjectDeviceFigure)figure).getEthernetDevice().getIpAddress();
			if (!Util.isEmptyString(ipAddr))
				return ipAddr;
			
			return Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests", "Accept all connection requests");
		}
		else if( figure instanceof PrintImageFigure ) {
			String imageFileName = ((PrintImageFigure)figure).getImageFileName();
			if( imageFileName.indexOf("Device_Reachable") > -1) {
				return Language.getString("networkProject.deviceFigure.reachable", "Devce reachable");
			}
			else if( imageFileName.indexOf("Device_Unreachable") > -1 ) {
				return Language.getString("networkProject.deviceFigure.notReachable",  "Devce not reachable");
			}
		}
		return null;
	}
	
	/**
	 * Focused selections show devices fully selected, unfocused ones half-selected; connections
	 * apply their own focus change. selectionChanged and checkDamage then refresh listeners and
	 * repaint.
	 */
	public void changeSelectedFiguresStatusOnFocus(boolean isOnFocus) {
		final FigureEnumeration fe = selectionElements();
		while(fe.hasMoreElements()) {
			Figure f = fe.nextFigure();
			if( f instanceof DeviceFigure ) {
				if( isOnFocus ) {
					((DeviceFigure)f).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
				}
				else {
					((DeviceFigure)f).setSelected(DeviceFigure.DeviceState.HALF_SELECTED_STATE);
				}
			}
			else if( f instanceof FixedElbowConnectionNet ) {
				((FixedElbowConnectionNet)f).changeSelectedConnectionLineOnFocus(isOnFocus);
			}
		}
		selectionChanged();
		checkDamage();
	}
	
	/**
	 * Only dragOver acts, rejecting each drag; drop and the other callbacks do nothing.
	 */
	private class RejectHandler implements DropTargetListener{

		public void dragEnter(DropTargetDragEvent dtde) {
			
		}

		public void dragExit(DropTargetEvent dte) {
			
		}

		public void dragOver(DropTargetDragEvent dtde) {
			dtde.rejectDrag();			
		}

		public void drop(DropTargetDropEvent dtde) {
			
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			
		}
		
	}
}
