/*
 * Hosts one diagram editor in the application. It builds the drawing and its views, fills the tool
 * palette and the block catalog tree for the current hardware, and keeps both in step when that
 * hardware changes. Hardware changes reach setHardware from three places: hardwareChanged (the
 * wiring diagram listener), setWiringDiagram and setDrawing; setHardware then rebuilds the block
 * tools, remounts the palette trees and switches hardware-dependent actions on or off. Programs
 * move between the editor and a device or files in several ways: download and upload through a
 * DataTransfer, .bin and .hex images, .lgo import and export, and image or PDF output. init must
 * run open before it builds the menus and toolbars, and activate then places those components into
 * a window surface.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.application.DrawApplication;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.app.dialog.OptionsPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.dialog.ColorOptionsPanel;
import DE.allevel.ad.logo.dialog.DisplayOptionsPanel;
import DE.allevel.ad.logo.dialog.GridPanel;
import DE.allevel.ad.logo.dialog.ListSeparatorOptionPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.dialog.SelectExportScopePanel;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.dialog.SimulationParameterPanel;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoProm;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.lgoExImport.ExportToSoft;
import DE.allevel.ad.logo.model.lgoExImport.Import;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.action.AutoCutLinesAction;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.ConnectedTextToolAction;
import DE.allevel.ad.pdraw.action.ConnectionToolAction;
import DE.allevel.ad.pdraw.action.CutConnectToolAction;
import DE.allevel.ad.pdraw.action.OnlineTestToolAction;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.action.SelectLogoAction;
import DE.allevel.ad.pdraw.action.SelectionToolAction;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.action.ToolSelectionAction;
import DE.allevel.ad.pdraw.action.WrapTextAction;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.GridPainter;
import DE.allevel.ad.pdraw.util.ImagePainter;
import DE.allevel.ad.pdraw.util.LayoutProducer;
import DE.allevel.ad.pdraw.util.LayoutProducerBin;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.pdraw.util.PageLinePainter;
import DE.allevel.ad.pdraw.util.PrintPreview;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFLibrary;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.jimi.core.Jimi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Main editor program.
 */
@SuppressWarnings("rawtypes")
public class LogoComfort extends DrawApplication implements Editor, HardwareChangedListener {

	/**
	 * Created on the first getMenuManager call and cleared by end.
	 */
	protected MenuManager fMenuManager;
	/**
	 * Border panel that holds the diagrams, instructions and project palettes. activate picks it
	 * by tab, and deactivate and end write its width back to the properties.
	 */
	protected BorderPanelPane.BorderPanel fToolTreePanel;

	/**
	 * Set by activate, cleared by deactivate and reported by isActivated.
	 */
	protected boolean fActivated;
	protected Application fApplication;
	/**
	 * Hardware of the current wiring diagram. setHardware compares names to skip a rebuild, and
	 * createBlockToolActions returns an empty array while this is null.
	 */
	protected Hardware fHardware;

	/**
	 * Both are created on first access with this editor as owner. end detaches the factory from
	 * its owner and nulls both.
	 */
	protected ActionManager fActionManager;
	protected ActionFactory fActionFactory;

	/**
	 * When set, view() returns this instead of fView, so most operations act on the view last
	 * passed to setActiveView. removeView clears it if that view is removed.
	 */
	protected DrawingView fActiveView;
	protected ApplicationSurface fApplicationWindow;
	/**
	 * Views registered through addView. setTool casts each one to LogoDrawingView, and setDrawing
	 * hands the drawing to each one that is such a view.
	 */
	protected Vector fViews;
	/**
	 * Info window panel that receives log output. activate assigns it only for surfaces that are
	 * not InternApplicationSurface, so setLogWindowVisible needs that case to have run.
	 */
	protected BorderPanelPane.BorderPanel fLogWindow;
	/**
	 * One toolbar action per non-UDF block group. getBlockToolActions builds it when first needed,
	 * and reInitBlockTools resets it to null so the next call rebuilds it for the new hardware.
	 */
	private BlockToolAction fBlockToolActions[];

	/**
	 * getActionManager creates a fresh manager only when this field is null, so a manager set here
	 * is kept until end clears it.
	 */
	public void setActionManager(ActionManager actionManager) {
		this.fActionManager = actionManager;
	}

	/**
	 * Created on the first getUDFLibrary call.
	 */
	protected transient UDFLibrary udfLibrary = null;
	/**
	 * When true, activate, addTools and setNetworkFunctionActivated behave as they do on the
	 * Diagrams tab even if another tab is active.
	 */
	protected transient boolean isStartDiagram = false;
	
	/**
	 * Catalog tool behind the instructions tree. It is replaced each time resetBlockToolTree runs,
	 * which happens inside createBlockToolActions. In activate, whether it is null decides if the
	 * palette goes to the tree panel's info view or to the South toolbar panel.
	 */
	protected TreeImageBlockTool fTreeImageBlockTool;
	/**
	 * Extra progress units that uploadWiringDiagram reserves on top of the transfer bytes, namely
	 * 20 percent of them.
	 */
	private int fProgressPoints;
	
	public LogoComfort() {
	}

	public void activate(ApplicationSurface applicationWindow) {
		
		fActivated = true;
		fApplicationWindow = applicationWindow;
		WindowManager windowManager = applicationWindow.getWindowManager();
		// A start diagram opened while another tab is active takes the Diagrams tool tree panel by
		// id instead of the active tab's panel. The same test decides which info window receives
		// the palette further down.
		if(isStartDiagram() && !"Diagrams".equals(fApplicationWindow.getActiveTabName())){
			fToolTreePanel = windowManager.getToolTreeBorderPanel("Diagrams.toolTreePanel");
		}else{
			fToolTreePanel = windowManager.getActiveToolTreeBorderPanel();
		}
		
		if (fTreeImageBlockTool != null) {
			boolean doMinimize = false;
			// getPaletteTreeWidth falls back to 230 when no width is stored. A stored width of 0
			// makes the panel start minimized.
			int width = getPaletteTreeWidth(fToolTreePanel.getBorderPanelPane().getId());
			if(width == 0){
				width = 230;
				doMinimize = true;
			}
			if(doMinimize)
				fToolTreePanel.setMinimized(true);
			fToolTreePanel.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);
			// The diagram tree is mounted only on the Diagrams tab or for a start diagram. The
			// project tree is mounted only on the Project tab and not for a start diagram. The
			// instructions tree is mounted in every case.
			if("Diagrams".equals(fApplicationWindow.getActiveTabName()) || isStartDiagram()){
				StandardTreePalettePanel diagramsPalette = fToolTreePanel.getDiagramsPalette();
				diagramsPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
			}
			
			StandardTreePalettePanel instructionsPalette = fToolTreePanel.getInstructionsPalette();
			instructionsPalette.getTreePanel().setViewportView(fTreeImageBlockTool.getBlockTree());
			if("Project".equals(fApplicationWindow.getActiveTabName()) && !isStartDiagram()){
				StandardTreePalettePanel projectPalette = fToolTreePanel.getProjectPalette();
				projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
			}
			
			fToolTreePanel.setClosable(false);
			fToolTreePanel.setTitle(Language.getString("toolbar.title.tools", "Tree"));
			fToolTreePanel.setMaximizable(false);
			if(isStartDiagram() && !"Diagrams".equals(fApplicationWindow.getActiveTabName())){
				windowManager.getInfoWindowBorderPanel("Diagrams.Infowindow").getBorderPanelPane().getDiagramsStandardView().setActionToolBar((RolloverButtonToolBar)fToolPalette);
			}else{
				windowManager.getActiveInfoWindowBorderPanel().getBorderPanelPane().getDiagramsStandardView().setActionToolBar((RolloverButtonToolBar)fToolPalette);
			}
			fToolPalette.setFloatable(false);
			
			fToolTreePanel.getBorderPanelPane().setFloatingBorderPanelAlwaysOnTop(true);
		} else {
			// Without a catalog tree, the palette toolbar goes into the South toolbar panel
			// instead of an info window.
			JComponent paletteContainer = windowManager.getToolbarPanel("Palette", "South");
			paletteContainer.add(fToolPalette);
		}
		// The log window, the standard toolbar, the log's editor link and the modem status are set
		// up only for surfaces that are not InternApplicationSurface.
		if (!(applicationWindow instanceof InternApplicationSurface)) {
			
			fLogWindow = windowManager.getActiveInfoWindowBorderPanel();
			fLogWindow.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);
			// The log fills the panel only when the panel was newly created, so a reused panel
			// does not get its content twice.
			if (fLogWindow.isNewlyCreated())
				Log.getInstance().initBorderPanel(fLogWindow);
			ShowMessageWindowAction infoWindowAction = (ShowMessageWindowAction) getActionFactory().getAction("ShowMessageWindowAction");
			// Registering the action as a border panel listener lets its toggle follow the window
			// opening and closing, and setSelected copies the current state once.
			fLogWindow.addBorderPanelListener(infoWindowAction);
			infoWindowAction.setSelected(fLogWindow.isOpened());
			windowManager.getToolbarPanel("Standard", "North").add(fStandardToolBar);

			
			Log.getInstance().setEditor(this);

			((LogoComfortStatusLine) fStatusLine).setModemStatus(Modem.getModemStatus());
		}

		// Tells the current tool, if any, that this editor is now active.
		if (fTool != null)
			fTool.editorActivated(this);
		
		// Counts down the shared palette latch. Threads waiting on it continue once its count
		// reaches zero.
		Global.TREE_PALETTE_LATCH.countDown();
	}
	
	/**
	 * Maps the two known panel ids to their width property keys, for example
	 * "Project.toolTreePanel" to "Project.toolTreePanel.width", and reads the value with 230 as
	 * the default.
	 */
	private int getPaletteTreeWidth(String toolTreePanelId){
		int width = 0;
		String property = "";
		if("Diagrams.toolTreePanel".equals(toolTreePanelId)){
			property = "Diagrams.toolTreePanel.width";
		}else if("Project.toolTreePanel".equals(toolTreePanelId)){
			property = "Project.toolTreePanel.width";
		}
		width = LogoProperties.instance().getIntProperty(property, 230);
		return width;
	}

	/**
	 * Fills the palette in fixed groups separated by 18 by 6 separators: edit tools, alignment and
	 * spacing, ordering, undo and redo, one button per block group, split-view actions from the
	 * MDI manager's own factory, zoom, marker and dimensions, simulation and online test, and
	 * parameter-box actions.
	 */
	protected void addTools(JToolBar palette) {
		DE.allevel.ad.logo.app.action.ActionFactory actionFactory = getActionManager().getActionFactory();
		RolloverButtonToolBar toolbar = (RolloverButtonToolBar) palette;
		toolbar.add(actionFactory.getAction("SelectionToolAction"));
		toolbar.add(actionFactory.getAction("ConnectionToolAction"));
		toolbar.add(actionFactory.getAction("CutConnectToolAction"));
		toolbar.add(actionFactory.getAction("ConnectedTextToolAction"));
		toolbar.addSeparator(18, 6);

		toolbar.add(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
		toolbar.add(actionFactory.getAction("AlignVerticalAction"));
		toolbar.add(actionFactory.getAction("AlignHorizontalAction"));
		toolbar.add(actionFactory.getAction("SpaceHorizontalAction"));
		toolbar.add(actionFactory.getAction("SpaceVerticalAction"));
		toolbar.addSeparator(18, 6);

		toolbar.add(actionFactory.getAction("MarkedToFrontAction"));
		toolbar.add(actionFactory.getAction("MarkedToBackAction"));
		toolbar.addSeparator(18, 6);

		toolbar.add(actionFactory.getAction("UndoAction"));
		toolbar.add(actionFactory.getAction("RedoAction"));
		toolbar.addSeparator(18, 6);

		// getBlockToolActions builds the block buttons from fHardware on first use, so after
		// reInitBlockTools has reset the cache they match the new hardware.
		BlockToolAction blockToolActions[] = getBlockToolActions();
		for (int i = 0; i < blockToolActions.length; i++)
			toolbar.add(blockToolActions[i]);
		toolbar.addSeparator(18, 6);
		
		ActionFactory tabbedPaneActionFactory = Application.getInstance().getMdiManager().getActionFactory();
		toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction"));
		toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
		toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
		toolbar.addSeparator(18, 6);
		
		toolbar.add(actionFactory.getAction("ZoomInAction"));
		toolbar.add(actionFactory.getAction("ZoomOutAction"));
		toolbar.addSeparator(18, 6);
		
		toolbar.add(actionFactory.getAction("MarkerAction"));
		toolbar.add(actionFactory.getAction("ShowDrawingDimensionAction"));
		// The KOP conversion action is added only on the Diagrams tab or for a start diagram.
		if("Diagrams".equals(Application.getInstance().getActiveApplicationSurface().getActiveTabName()) || isStartDiagram())
		    toolbar.add(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToKopAction"));
		toolbar.addSeparator(18, 6);

		toolbar.add((LogoToggleAction) actionFactory.getAction("SimulationToolAction"));
		toolbar.add((LogoToggleAction) actionFactory.getAction("OnlineTestToolAction"));
		toolbar.addSeparator(18, 6);
		toolbar.add(actionFactory.getAction("HiddenParameterLineAction"));
		toolbar.add(actionFactory.getAction("ExpandParameterBoxAction"));
		toolbar.add(actionFactory.getAction("CollapseParameterBoxAction"));	
		// The three parameter-box actions are always on the toolbar, but they are enabled only for
		// Logo8 hardware.
		if(fHardware instanceof Logo8){
			actionFactory.getAction("HiddenParameterLineAction").setEnabled(true);
			actionFactory.getAction("ExpandParameterBoxAction").setEnabled(true);
			actionFactory.getAction("CollapseParameterBoxAction").setEnabled(true);
		}else{
			actionFactory.getAction("HiddenParameterLineAction").setEnabled(false);
			actionFactory.getAction("ExpandParameterBoxAction").setEnabled(false);
			actionFactory.getAction("CollapseParameterBoxAction").setEnabled(false);
		}
	}

	public void addView(View view) {
		// A view that is already registered is ignored, so setTool never activates a tool twice on
		// the same view.
		if (!getViews().contains(view))
			getViews().add(view);
	}

	/**
	 * Checks whether the beta version has expired and stores the remaining
	 * time in logo.bv3.
	 * @return true if the beta version is expired
	 */
	public static boolean betaExpired() {
		// Starts as expired, and only the full chain of checks below clears it. A parse error or
		// any other exception keeps it true because the catch block is empty.
		boolean retValue = true;
		String v1 = LogoProperties.instance().getProperty("logo.bv1", "0");
		String v2 = LogoProperties.instance().getProperty("logo.bv2", "0");
		String v3 = LogoProperties.instance().getProperty("logo.bv3", "0");
		long actDate = (new Date()).getTime();
		try {
			long lv1 = Long.parseLong(v1);
			long lv2 = Long.parseLong(v2);
			long lv3 = Long.parseLong(v3);
			// Four conditions must all hold. The second stored value must equal 113 plus the first
			// divided by 1930 (integer division). The current time must not be past the first
			// value. The Application.ini found on the class path must be an existing file older
			// than the first value. The remaining span must be below the third value, and the
			// third value must be a multiple of 3491.
			if (lv2 == (113L + lv1/1930L) && actDate <= lv1) {
				String filename = LogoProperties.findFileInClassPath("Application.ini");
				
				if (null != filename) {
					File file = new File(filename);
					if (file.isFile()) {
						if (lv1 > file.lastModified() && lv1 - actDate < lv3 && lv3%3491L==0L)
							retValue = false;
					}
				}
			}
			// The third value is rewritten on every call, whatever the outcome. The remaining span
			// is rounded up to the next multiple of 3491: for example 10000 has rest 3018 and
			// becomes 10473, and an exact multiple such as 6982 also gains a full 3491.
			lv3 = lv1 - actDate;
			int rest = ((int) (lv3%3491L));
			lv3 += 3491 - rest;
			LogoProperties.instance().setProperty("logo.bv3", String.valueOf(lv3));
			LogoProperties.instance().saveProperties();
		} catch (Exception e) {
		}
		return retValue;
	}

	protected BlockToolAction[] createBlockToolActions() {
		// With no hardware this returns an empty array. Otherwise it counts the groups whose name
		// equals the localized UDF group name and leaves them out of the array size, so for
		// example 10 groups with one UDF group give 9 slots. Each remaining group gets an
		// ImageBlockTool wrapped in a BlockToolAction.
		BlockToolAction blockToolActions[] = null;
		if (fHardware == null) {
			 blockToolActions = new BlockToolAction[0];
			 return blockToolActions;
		}
		BlockGroup rootBlockGroup = getBlockGroup();
		int udfGroupCnt = 0;
		String udfGroupName = Language.getString("blockGroup.UDF", "UDF");
		for(int i=0; i<rootBlockGroup.getElementCount(); i++){
			if(udfGroupName.equals(((BlockGroup)rootBlockGroup.getElementAt(i)).getName())){
				udfGroupCnt++;
			}
		}
		blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount() - udfGroupCnt];
		for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
			BlockGroup blockGroup = (BlockGroup)rootBlockGroup.getElementAt(i);
			if(!udfGroupName.equals(blockGroup.getName())){
				Tool tool = new ImageBlockTool(blockGroup);
				// For each group the factory is asked with its own key, for example
				// "BlockToolAction3", together with the group's icon, text key and default text.
				BlockToolAction bta = (BlockToolAction)getActionFactory().getAction("BlockToolAction", "BlockToolAction" + i);
				bta.setIcon(blockGroup.getIconName());
				bta.setTextKey("block." + blockGroup.getName());
				bta.setDefaultText(blockGroup.getName());
				bta.setTool(tool);
				blockToolActions[i] = bta;
			}
		}
		// Because the tree is rebuilt here from the same root group, every toolbar rebuild also
		// replaces fTreeImageBlockTool.
		resetBlockToolTree(rootBlockGroup);
		return blockToolActions;
	}

	protected BlockGroup getBlockGroup() {
		// Takes the block groups that the programming language of a new WiringDiagram offers for
		// fHardware. It appends a DataLog group with name prefix "L" and one DataLogBlock when
		// DataLog is supported, and the UDF library group when UDF is supported and that group is
		// not empty.
		WiringDiagram wiringDiagram = new WiringDiagram(fHardware);
		BlockGroup blockGroup = wiringDiagram.getProgrammingLanguage().getAvailableBlockGroups(fHardware);
		if(fHardware != null && fHardware.supports("DataLog")){
			BlockGroup dataLogGroup = new BlockGroup("DataLogProfile", "DataLogProfileIcon.png");
			dataLogGroup.setBlockGroupVisible(Boolean.TRUE);
			dataLogGroup.setBlockNamePrefix("L");
			dataLogGroup.addElement(new DataLogBlock(null));
			blockGroup.addElement(dataLogGroup);
		}
		if(fHardware != null && fHardware.supports("UDF")){
			BlockGroup udfBlockGroup = getUDFLibrary().getUDFBlockGroup();
			if(udfBlockGroup != null && udfBlockGroup.getElementCount() > 0)
				blockGroup.addElement(udfBlockGroup);
		}
		return blockGroup;
	}
	
	protected TreeImageBlockTool createBlockToolTree(BlockGroup rootBlockGroup) {
		// Passes whether the hardware supports UDF, so the tree knows whether to offer the UDF
		// library.
		return new TreeImageBlockTool(rootBlockGroup, fHardware != null && fHardware.supports("UDF"));
	}

	protected void resetBlockToolTree(BlockGroup rootBlockGroup) {
		// The new catalog tool listens for resource changes of the current diagram only when a
		// view and drawing already exist; setWiringDiagram registers it with later diagrams.
		fTreeImageBlockTool = createBlockToolTree(rootBlockGroup);
		JTree blockTree = fTreeImageBlockTool.getBlockTree();
		if(getView() != null && getView().drawing() != null)
			((LogoDrawing)getView().drawing()).getWiringDiagram().addUsedResourcesChangedListener(fTreeImageBlockTool);
		
		// Any mouse press in the tree makes the catalog the active tool, unless it already is,
		// with a new SimulationToolAction as the tool action.
		blockTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (fTool != fTreeImageBlockTool) {
					setTool(fTreeImageBlockTool, Language.getString("tool.catalog", "Catalog"), new SimulationToolAction());
				}
			}
		});
	}

	/**
	 * Refreshes the UDF node of the catalog tree from the library's current group. It needs
	 * fTreeImageBlockTool to exist.
	 */
	public void updateUDFLibraryNode() {
		fTreeImageBlockTool.updateUDFLibraryNode(getUDFLibrary().getUDFBlockGroup());
	}

	protected Drawing createDrawing() {

		LogoDrawing ld = new LogoDrawing();
		// Setting the hardware of the new drawing's diagram here runs setHardware, which rebuilds
		// the block tools when the hardware name differs.
		setHardware(ld.getWiringDiagram().getHardware());
		return ld;
	}

	protected StandardDrawingView createDrawingView() {

		// Uses the framework's drawing view size and registers the view for context help under
		// "window.DrawingView".
		Dimension d = getDrawingViewSize();

		LogoDrawingView view = new LogoDrawingView(this, d.width, d.height);
		CSH.setHelpIDString(view, "window.DrawingView");

		view.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The editor is looked up through view.getEditor when the key is pressed, so
				// Ctrl+Z and Ctrl+Y act through whichever editor the view reports. Both bindings
				// work only while the view has focus.
				ActionOwner owner = view.getEditor();
				owner.getActionManager().invokeAction(owner.getActionFactory().getAction("UndoAction"));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

		view.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ActionOwner owner = view.getEditor();
				owner.getActionManager().invokeAction(owner.getActionFactory().getAction("RedoAction"));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

		// Background painters are added in order: an optional image painter, then page lines, then
		// the grid in black.
		view.setBackground(Global.BACKGROUND_COLOR);
		if (Global.fun)
			view.addBackground(new ImagePainter());

		view.addBackground(new PageLinePainter());
		view.addBackground(new GridPainter(view.getGridInfo(), Color.black));
		view.setAutoscrolls(true);
		return view;
	}

	protected void createTools(JToolBar palette) {
		// The base class adds its tools first, and addTools then appends this editor's groups.
		super.createTools(palette);
		addTools(palette);
	}

	public void deactivate() {
		// Marks the editor inactive and tells the current tool, if any, that the editor was
		// deactivated.
		fActivated = false;
		if (fTool != null)
			fTool.editorDeactivated(this);
		// The palette width is saved only when the panel is neither maximized nor minimized, so
		// those states never overwrite the stored width.
		if (fToolTreePanel != null && !fToolTreePanel.getBorderPanelPane().isMaximized() && !fToolTreePanel.getBorderPanelPane().isMinimized()) {
			fToolTreePanel.updatePaletteTreeWidthProps();
		}
	}

	public void determineLogo() {
		// Prints a start marker and then the full diagram report from displayInfoWiringDiagram.
		Log.printStartSequence("log.msg.checkResources", "Check Resources");
		
		displayInfoWiringDiagram();
	}
	
	public void displayDict(Dictionary ht) {
		// Each key is printed through Language, with the key itself as fallback text. When its
		// value is a non-empty Vector, the elements are also inserted into the log as components;
		// any other value shows only as its key.
		for (Enumeration k = ht.keys(); k.hasMoreElements();) {
			String key = (String) k.nextElement();
			Log.println(Language.getString(key, key));
			
			if(ht.get(key) instanceof Vector){
				Vector v = (Vector)ht.get(key);
				int size = (((Vector)v).size());
				if(size > 0)
					Log.getInstance().insertComponents((Vector<Object>)v);
			}
		}
	}

	public void displayInfoWiringDiagram() {
		// Resources and suitable hardware are taken from the drawing's diagram. Errors, warnings
		// and missing remote device node blocks come from its getFup() diagram.
		displayUsedRessources();
		Log.println("");
		displaySuitableHardware();
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram().getFup();
		displayDict(wd.getErrors());
		displayDict(wd.getWarnings());
		Log.println("");
		//Network Info
		displayDict(wd.getNotExistRemoteDeviceNetworkNodeBlocks());
	}

	public void displaySuitableHardware() {
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
		String hwNames[] = wd.getSuitableHardwareString(wd.getSuitableHardware(new ArrayList()));
		Log.println("log.msg.suitableHardware", "You can use the following Hardware:");
		String s = Language.getString("msg.minLogo", "Minimal LOGO! needed: ");
		// The first name is shown in the status line as the minimum hardware needed, and all names
		// go to the log. An empty result shows the no-suitable-hardware text in both places.
		if (hwNames.length > 0) {
			showStatus(new StringBuilder().append(s).append(hwNames[0]).toString());
			for (int i = 0; i < hwNames.length; i++) {
				Log.println(hwNames[i]);
			}
		} 
		else {
			final String noSuitableHardware = Language.getString("log.msg.noSuitableHardware", "No suitable hardware.");
			showStatus(noSuitableHardware);
			Log.println(noSuitableHardware);
		}
	}
	
	public void setHardware(Hardware newHardware) {
		// A hardware with the same name as the current one only rechecks block availability.
		// Everything below runs only for a real change.
		if (fHardware != null && newHardware != null && fHardware.getName().equals(newHardware.getName())) {
			checkBlockAvailability();
			return;
		}
		Hardware oldHardware = fHardware;
		fHardware = newHardware;
		// reInitBlockTools goes through createTools and createBlockToolActions, which replaces
		// fTreeImageBlockTool, so the instructions tree must be remounted after this call.
		reInitBlockTools(fToolPalette);
		if(fToolTreePanel != null){
			BorderPanelPane parent = fToolTreePanel.getBorderPanelPane();
			// Which extra tree is remounted depends on the panel's id: the diagram tree for the
			// Diagrams panel and the project tree for the Project panel.
			if("Diagrams.toolTreePanel".equals(parent.getId())){
				StandardTreePalettePanel diagramsPalette = fToolTreePanel.getDiagramsPalette();
				diagramsPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
			}
			
			StandardTreePalettePanel instructionsPalette = fToolTreePanel.getInstructionsPalette();
			instructionsPalette.getTreePanel().setViewportView(fTreeImageBlockTool.getBlockTree());
			if("Project.toolTreePanel".equals(parent.getId())){
				StandardTreePalettePanel projectPalette = fToolTreePanel.getProjectPalette();
				projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
			}
		}
		// Devices in the network project are told of the change only in the project model.
		if(Application.getInstance().isProjectModel()){
			UpdateNetworkView(oldHardware, newHardware);
		}
		checkBlockAvailability();

		// newHardware must be non-null on this path, because each activation helper calls supports
		// on it.
		setOnlineTestActivated(newHardware);
		setMessageRTFActivated(newHardware);
		setNetworkFunctionActivated(newHardware);
		
		if(getStatusLine() != null)
			 ((LogoComfortStatusLine)getStatusLine()).setHardware(newHardware);
	}
	
	private void UpdateNetworkView(Hardware oldHardware, Hardware newHardware){
		// Does nothing when there is no drawing. Otherwise it takes the device list from the
		// network editor's project.
		if((LogoDrawing)drawing() == null){
			return;
		}
		WiringDiagramNet project = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
		for (EthernetDevice dev : project.getInProjectDeviceList()){
			if(dev instanceof LogoDevice){
				LogoDevice device = (LogoDevice)dev;
				// Only devices bound to this drawing's diagram whose hardware ID differs from the
				// new hardware's are affected. For those, the diagram link is repainted and the
				// project is told the old and new hardware.
				if(device.getWiringDiagram() == ((LogoDrawing)drawing()).getWiringDiagram() && newHardware.getID() != device.getWiringDiagram().getHardware().getID()){
					device.getDiagramLink().checkDamage();
					NetworkProject.getInstance().deviceChanged(device, newHardware, oldHardware);
				}
			}
		}
	}
	
	public void checkBlockAvailability() {
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		// Skips silently until both the catalog tool and a drawing exist.
		if (fTreeImageBlockTool != null && logoDrawing != null)
			fTreeImageBlockTool.checkBlockAvailability(logoDrawing.getWiringDiagram());
	}

	protected void setOnlineTestActivated(Hardware newHardware) {
		// Each action follows one hardware capability flag: online test follows "onlineTest", and
		// message settings follow "supportAsiaLanguage".
		getActionFactory().getAction("OnlineTestToolAction").setActivated(newHardware.supports("onlineTest"));
	}	
	
	protected void setMessageRTFActivated(Hardware newHardware) {		
		getActionFactory().getAction("MessageGlobalSettingAction").setActivated(newHardware.supports("supportAsiaLanguage"));
	}
	
	protected void setNetworkFunctionActivated(Hardware newHardware){
		boolean supportNetwork = newHardware.supports("supportNetwork");
		LogoAction netConfigAction = getActionFactory().getAction("NetworkConfigureAction");
		// In the project model the network configuration action stays off except for the start
		// diagram. VM configuration follows network support alone.
		if(!isStartDiagram && Application.getInstance().isProjectModel()){
			netConfigAction.setActivated(false);
		}else{
			netConfigAction.setActivated(supportNetwork);
		}
		getActionFactory().getAction("VMConfigureAction").setActivated(supportNetwork);
	}

	public void displayUsedRessources() {
		// Logs the resource summary and the layout memory use, then prints the chain of blocks
		// with the maximum stack depth.
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
		Block maxStackBlocks[] = wd.getMaxStackDepthBlocks();
		Log.println("log.msg.usedResources", "Used Resources:");
		Log.print(wd.getResourceInfo());
		displayLayoutMemoryUsed();
		if (maxStackBlocks.length > 0) {
			Block[] maxStackBlocksCorrect = new Block[maxStackBlocks.length];
			int[] maximums = new int[maxStackBlocks.length];


			// j is the next free slot in the compacted chain. udf is the UDF being walked through.
			// maximum counts the inner blocks passed so far. k is the index of the deputy block
			// that closes the current UDF.
			int j = 0;
			UDFBlock udf = null;
			int maximum = 0;
			int k = 0;

			for (int i = 0; i < maxStackBlocks.length; i++) {

				// Blocks that are not in the diagram's own block list, outside KOP diagrams,
				// belong to a UDF. They are collapsed into that UDF instead of being listed one by
				// one.
				if (!(wd instanceof WiringDiagramKop) && !wd.getBlocks().contains((maxStackBlocks[i]))) {
					if (maxStackBlocks[i] instanceof DeputyBlock) {

						// A deputy block found past k opens a new UDF walk: its parent is
						// remembered and k moves to the next deputy block of the same parent. If
						// no such block exists, k ends at the array length and that UDF is never
						// recorded.
						if (i == 0 || i > k) {
							udf = ((DeputyBlock) maxStackBlocks[i]).getParent();

							// find the next deputy block of the same UDF
							for (k = i + 1; k < maxStackBlocks.length; k++) {
								if (maxStackBlocks[k] instanceof DeputyBlock &&
									udf == ((DeputyBlock) maxStackBlocks[k]).getParent())
									break;
							}
						}
					} else {
						maximum++;
					}


					// Reaching k records the UDF once with its count. For example, the chain B1,
					// D(U), X, Y, D(U), B5 gives B1, U with 2, and B5, which prints as
					// "B1-U(Maximum:2)-B5".
					if (i == k && udf != null && !Arrays.asList(maxStackBlocksCorrect).contains(udf)) {
						maxStackBlocksCorrect[j] = udf;
						maximums[j] = maximum;
						maximum = 0;
						j++;
					}


				} else {
					// A block from the diagram itself is copied through with a count of 0.
					maxStackBlocksCorrect[j] = maxStackBlocks[i];		
					maximums[j] = 0;
					j++;
				}


			}


			// The first entry is printed without a separator, and later non-null entries get a
			// leading "-". UDF entries also show "(Maximum:n)". Slots that stay empty are null and
			// skipped, but slot 0 must have been filled.
			Log.print(Language.getString("log.msg.log.maxStackBlock", "max. Stackdepth: "));
			Log.print(" " + maxStackBlocksCorrect[0].getNumberString());
			if(maxStackBlocksCorrect[0] instanceof UDFBlock){
				Log.print("(");
				Log.print(Language.getString("comp.measurement.maxMeasuredValue", "Maximum"));
				Log.print(":");
				Log.print(String.valueOf(maximums[0]));
				Log.print(")");
			}
			for (int i = 1; i < maxStackBlocksCorrect.length; i++){
				if (maxStackBlocksCorrect[i] != null){
					Log.print("-");
					Log.print(maxStackBlocksCorrect[i].getNumberString());
					if(maxStackBlocksCorrect[i] instanceof UDFBlock){
						Log.print("(");
						Log.print(Language.getString("comp.measurement.maxMeasuredValue", "Maximum"));
						Log.print(":");
						Log.print(String.valueOf(maximums[i]));
						Log.print(")");
					}
				}	
			}

			Log.println("");
		}



	}

	private void displayLayoutMemoryUsed(){
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
		// Compiles the current view's layout into a byte buffer only to measure its size. The cast
		// needs Logo8 hardware whenever "supportLayoutMemory" is supported.
		if(wd.getHardware().supports("supportLayoutMemory")){
			String resNames[] = HardwareFactory.getInstance().getResourceNames();
			LogoDrawingView logoView = (LogoDrawingView)view();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			((Logo8)wd.getHardware()).getToBinStorer().compile(logoView, fHardware, byteArrayOutputStream, true);
			StringBuffer layoutInfo = null;
			try {
				byteArrayOutputStream.flush();
				// Builds the resource line from the resource name at index 30, the compiled byte
				// count and the hardware's limit for index 30. A flush or close failure is
				// rethrown unchecked.
				layoutInfo = wd.getResourceLine(resNames[30], byteArrayOutputStream.toByteArray().length, wd.getHardware().getMaxResource(30));
				byteArrayOutputStream.close();
			} catch (IOException e) {
				throw new RuntimeException("calc layout memory exception", e);
			}
			Log.print(layoutInfo.toString());
		}
	}
	/**
	 * Downloads the wiring diagram to the device.
	 * @param dt the data transfer to use, or null to open a new one
	 */
	public void download(DataTransfer dt) {
	
		// Errors and warnings are taken from the getFup() diagram. If there are any errors, the
		// else branch logs them, shows a dialog and leaves through
		// ExceptionAlreadyHandledException, which the first catch swallows.
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram().getFup();
		showStatus(Log.printStartSequence(Language.getString("msg.com.downloadTo", "PC-->LOGO!", Language.getString("hardware.family.name", "Device"))));
		displayDict(wd.getWarnings());
		ProgressIndicator progressListener = new ProgressIndicator(getApplicationSurface().getWindow());
		progressListener.setTitle(Language.getString("msg.com.downloadTo", "PC --> Device", Language.getString("hardware.family.name", "Device")));
		progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
		Hashtable ht = wd.getErrors();

		try {
			if (ht.size() == 0) {
				// When no transfer is passed in, one is opened with the diagram's network IP
				// address and subnet mask.
				if (dt == null)
					dt = DataTransferManager.getDataTransfer(true, true, wd.getNetworkInfo().getIPAddress(), wd.getNetworkInfo().getSubnetMask());
				if(!dt.isTransmissionPossible(getApplicationSurface()))
					throw new ExceptionAlreadyHandledException();
				// An SD card copy runs before the regular download, and if it fails the transfer
				// stops with an error dialog.
				if(dt.isCopyToSDCard()){
					if(!dt.downloadToSDCard()){
						new LogoError(fApplicationWindow.getWindow(),
								"extra.transfer.toSDCard.failed",
								"Failed to download program to SD card.",
								0).display();
						throw new ExceptionAlreadyHandledException();
					}
				}
                // Optional pause in milliseconds read from FW_RUNSTOP_READ_DELAY. The default -1
                // and any value of 0 or less skip it.
                int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);
                if(tmpDelay != -1 && tmpDelay > 0)
                	Thread.sleep(tmpDelay);
				// On hardware that supports "transmissionPossible", a device state of 3 stops the
				// download with the editing-mode message.
				if(wd.getHardware().supports("transmissionPossible") && dt.getDeviceState() == 3){
					new LogoError(null, "changeDeviceState.downloadineditingstate", "Can't download in editing mode.").display();
					throw new ExceptionAlreadyHandledException();		
				}
				// The progress range is the hardware's download byte count. The listener is added
				// before view download starts, so it receives every update.
				progressListener.setMinimum(0);
				progressListener.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
				progressListener.setValue(0);
				dt.addProgressListener(progressListener);
				progressListener.setVisible(true);
				((LogoDrawingView) view()).download(dt);
				if (Global.fun)
					SoundProxy.getInstance().getClip("TransferOk.au").play();
				showStatus(Language.getString("error.com.downloadOk", "Download successful"));
				Log.println("log.downloadOk", "*** Download succesful");
				// After success, unless the IP address changed, a device reporting state 2
				// triggers the RUN question. Answering yes rebuilds the connection before the
				// device is started. The IP-changed flag is reset in every case.
				if(!wd.isIpChanged() && wd.getHardware().supports("transmissionPossible")){
					int deviceState = dt.getDeviceState();
					if( deviceState == 2){
								int rv = JOptionPane.showConfirmDialog(
										null, 
										Language.getString(
					                            "onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"),
										Language.getString("hardware.family.name", "Device"), 
										JOptionPane.YES_NO_OPTION);
								if(rv == JOptionPane.YES_OPTION){
									dt.rebuildConnection();
									dt.startLogo();
								}
						}
				}
				wd.setIpChanged(false);
			} else {
				showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
				displayDict(wd.getErrors());
				String error = Language.getString("error.com.downloadFailed", "Download failed");
				String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
				new LogoError(getApplicationSurface().getWindow(),
						msg, msg, 0).display();
				Log.println(error);
				throw new ExceptionAlreadyHandledException();
			}
		} catch (ExceptionAlreadyHandledException e) {

		} catch (Exception e) {
			// For unexpected failures the progress dialog is hidden. The user text of a
			// ProgramException, or the editing-state text for transmission error 246, replaces the
			// generic message, and the error dialog is shown later on the event thread.
			e.printStackTrace();
			progressListener.setVisible(false);
			String s = Language.getString("error.com.downloadFailed", "Download failed");
			if (e instanceof ProgramException && ((ProgramException)e).getUser() != null)
				s = ((ProgramException)e).getUser();
			else if(e instanceof TransmissionFailedException && ((TransmissionFailedException)e).getError() == 246){
				s = Language.getString("changeDeviceState.ineditingstate", "Can't switch to run mode.");
			}
			showStatus(s);
			Log.println(s);
			final LogoError error = new LogoError(getApplicationSurface().getWindow(), s);
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					error.display();
				}
			});
		} finally{
			// The port of whichever transfer was used is always closed, including one passed in by
			// the caller, and the progress dialog is disposed.
			if(dt != null){
				dt.closePort();
				dt = null;
			}
			progressListener.dispose();
		}
		
	}

	/**
	 * Shows the dialog for the document properties.
	 */
	public void editDrawingProperties() {
		// This dialog and the two below open the same settings panel on the drawing, each with a
		// different offline tree node preselected.
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
		logoSettingPanel.selectTreeNode("tab_offline", LogoSettingPanel.TREENODE_OFFLINE_GENERAL);
		logoSettingPanel.displayDialogPanel();
	}
	
	/**
	 * Shows the dialog for the message global setting.
	 */
	public void editMessageGlobalSetting() {
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
		logoSettingPanel.selectTreeNode("tab_offline", LogoSettingPanel.TREENODE_OFFLINE_MSG);
		logoSettingPanel.displayDialogPanel();
	}

	/**
	 * Shows the dialog for the I/O-Settings.
	 */
	public void editDrawingParameter() {
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
		logoSettingPanel.selectTreeNode("tab_offline", LogoSettingPanel.TREENODE_OFFLINE_IOSETTINGS);
		logoSettingPanel.displayDialogPanel();
	}

	public void editOptionProperties() {
		// The display, simulation and color panels share one OptionProperties instance.
		OptionsPanel optionsPanel = new OptionsPanel();
		OptionProperties op=new OptionProperties();
		DisplayOptionsPanel dop = new DisplayOptionsPanel(op);
		optionsPanel.addPanel(dop);
		PrintOptionsPanel printop = new PrintOptionsPanel(new LogoPrinter(this));
		optionsPanel.addPanel(printop);
		AutoCutLinesPanel aclp = new AutoCutLinesPanel();
		optionsPanel.addPanel(aclp);
		SimulationOptionsPanel sop = new SimulationOptionsPanel(op);
		optionsPanel.addPanel(sop);
		ColorOptionsPanel cop = new ColorOptionsPanel(op);
		optionsPanel.addPanel(cop);
		UDFOptionPanel udfop = new UDFOptionPanel();
		optionsPanel.addPanel(udfop);
		ListSeparatorOptionPanel lspOptionPanel = new ListSeparatorOptionPanel();
		optionsPanel.addPanel(lspOptionPanel);
		
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), optionsPanel, 11);
		dialog.show();

		// Once show returns, the surface is repainted so that changed options become visible.
		if(getApplicationSurface() != null){
			getApplicationSurface().repaint();
		}
	}

	public void editSimulationParameter() {
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		WiringDiagram wiringDiagram = logoDrawing.getWiringDiagram();
		// The simulation dialog is built from the diagram's input blocks together with the
		// drawing.
		SimulationParameterPanel simulationParameterPanel = new SimulationParameterPanel(wiringDiagram.getInputBlocks(), logoDrawing);
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), simulationParameterPanel, 11);
		dialog.show();
	}

	public void end() {

		// Deactivates first, so the tool is told and the palette width is saved, then ends and
		// drops the tool.
		deactivate();
		if (fTool != null) {
			fTool.editorEnded(this);
			fTool = null;
		}
		ShowMessageWindowAction messageWindowAction = (ShowMessageWindowAction) getActionFactory().getAction("ShowMessageWindowAction");
		if (fLogWindow != null)
			fLogWindow.removeBorderPanelListener(messageWindowAction);
		// Unlike deactivate, this line needs fToolTreePanel to be non-null.
		if(!fToolTreePanel.getBorderPanelPane().isMaximized() && !fToolTreePanel.getBorderPanelPane().isMinimized()){
			fToolTreePanel.updatePaletteTreeWidthProps();
		}
		// Owners are detached from the factory and from every block action before the references
		// are dropped.
		if (fActionFactory != null) {
			fActionFactory.setOwner(null);
			fActionFactory = null;
		}
		fActiveView = null;
		fApplication = null;
		fActionManager = null;
		if (fBlockToolActions != null) {
			for (int i = 0; i < fBlockToolActions.length; i++) {
				fBlockToolActions[i].setOwner(null);
				fBlockToolActions[i] = null;
			}
		}
		fHardware = null;
		fLogWindow = null;
		fMenuManager = null;
		fToolAction = null;
		fView = null;
		fTreeImageBlockTool = null;

	}

	protected void saveAsHex(File file) {


		try {
			// Writes a text file with a version line, a hardware name line and then the hex data.
			// loadHexFile reads the same layout back and skips the version line.
			FileOutputStream outputStream = new FileOutputStream(file);
			WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
			Hardware hardware = wd.getHardware();
			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			
			try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
				writer.write(Version.getCurrentVersion().toString());
				writer.newLine();
				writer.write(hardware.getName());
				writer.newLine();
				// The hardware ID is reduced to its low byte, for example 0x1A3 becomes 0xA3. The
				// diagram is then downloaded into a virtual device, which produces the hex text.
				dt.writeHardwareID(hardware.getID() & 0xFF);
				((LogoDrawingView) view()).download(dt);
				dt.writeHexToWriter(writer);
				writer.close();
				
			} catch (Exception e) {
				// Failures while writing are shown in a dialog. Failures while opening or closing
				// the stream are only printed.
				e.printStackTrace();				
				JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			outputStream.close();
		} catch (IOException ioe) {
			System.out.println(ioe);
		}

	}

	protected void saveAsBin(File file, ProgressListener progressListener) {
		
		progressListener.setMinimum(0);
		progressListener.setVisible(true);

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
			Hardware hardware = wd.getHardware();
			ImageFileDataTransfer dt = null;
			
			// Logo8 hardware uses the V8 image writer. The ID's low byte and the setting-area
			// checksum are written before the program.
			if(hardware instanceof Logo8){
				dt = new ImageFileDataTransferV8();
			}else{
				dt = new ImageFileDataTransfer();
			}
			
			dt.addProgressListener(progressListener);
			try {				
				dt.writeHardwareID(hardware.getID() & 0xFF);
				dt.writeChecksumForSettingArea();
				showStatus(Log.printStartSequence(Language.getString("msg.com.SaveAsBinFile", "Save as .bin file")));
				displayDict(wd.getWarnings());
				Hashtable ht = wd.getErrors();
				// The image is written only for a diagram without errors. Otherwise the errors are
				// reported, and the file opened above is left empty.
				if (ht.size() == 0) {
					((LogoDrawingView) view()).download(dt);
					dt.writeBinToOutputStream(outputStream);
					outputStream.close();
				} else {					
					showStatus(Language.getString("error.com.SaveAsBinFileFailed", "Save as .bin file failed"));
					displayDict(wd.getErrors());
					String error = Language.getString("error.com.SaveAsBinFileFailed", "Save as .bin file failed");
					String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
					new LogoError(getApplicationSurface().getWindow(),
							msg, msg, 0).display();
					Log.println(error);
				}
		
			} catch (Exception e) {
				e.printStackTrace();				
				JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			outputStream.close();
		} catch (IOException ioe) {
			System.out.println(ioe);
		}
	}

	protected void finalize() throws Throwable {
		
		// Only prints a trace when debugging is on.
		if (Global.debug)
			System.out.println(new StringBuilder().append("finalize: ").append(this).toString());
	}

	public ActionFactory getActionFactory() {
		// Created on first use with this editor as owner and reused until end clears it.
		if (fActionFactory == null)
			fActionFactory = new ActionFactory(this);
		return fActionFactory;
	}

	public ActionManager getActionManager() {

		// Created on first use unless setActionManager supplied one.
		if (fActionManager == null)
			fActionManager = new ActionManager(this);
		return fActionManager;
	}

	public Application getApplication() {
		return fApplication;
	}

	public ApplicationSurface getApplicationSurface() {
		// Falls back to the application's active surface until a surface has been set.
		return fApplicationWindow == null ? Application.getInstance().getActiveApplicationSurface() : fApplicationWindow;
	}

	public BlockToolAction[] getBlockToolActions() {
		// Built on first use from the current hardware. reInitBlockTools resets it.
		if (fBlockToolActions == null)
			fBlockToolActions = createBlockToolActions();
		return fBlockToolActions;
	}

	public EditorInfo getEditorInfo() {
		// Returns a new info object on every call.
		return new FupEditorInfo();
	}

	protected GridInfo getGridInfo() {
		// Grid settings belong to the current view, which is the active view when one is set.
		return ((LogoDrawingView) view()).getGridInfo();
	}

	public MenuManager getMenuManager() {
		if (fMenuManager == null)
			fMenuManager = new FupMenuManager(this);
		return fMenuManager;
	}

	public StatusLine getStatusLine() {
		return fStatusLine;
	}

	public LogoDrawingView getView() {
		// Casts view(), so it returns the active view whenever one is set.
		return (LogoDrawingView)view();
	}

	public List getViews() {
		if (fViews == null)
			fViews = new Vector(2);
		return fViews;
	}

	public Window getWindow() {
		// Prefers the JFrame that contains the current view's component and falls back to the
		// surface window.
		if(view()!=null)
		{
			Window wind = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, ((View)view()).getViewComponent());
			if(wind == null){
				wind = getApplicationSurface().getWindow();
			}
			return wind;
		}
	return getApplicationSurface().getWindow();
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent) {
		Hardware newHardware = (Hardware) hardwareChangeEvent.getNewValue();
		// Marks the view's model as modified before applying the new hardware.
		if(getView()!=null)
           getView().getModel().setModified(true);

		setHardware(newHardware);
	}

	protected boolean loadHexFile(File file) {
		try {

			// Reads the layout written by saveAsHex: the version line is skipped and the hardware
			// is created from the name on the second line.
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// skip the version line
			reader.readLine();
			String hardwareName = reader.readLine();
			Hardware hardware = HardwareFactory.getInstance().createInstance(hardwareName);
			// The drawing is reset before setWiringDiagram, so the uploaded diagram replaces the
			// fresh drawing's diagram and the listeners move over to it.
			initDrawing();
			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			dt.readHexFromReader(reader);
			reader.close();

			WiringDiagram wd = hardware.uploadProgram(dt);
			if (Global.debug) {
				System.out.println("upload successfull...");
			}

			setWiringDiagram(wd);
			setHardware(wd.getHardware());

			// Hardware with layout memory rebuilds the stored layout, and a failure there shows
			// the open-file error and returns false. Other hardware gets the default layout.
			if(hardware.supports("supportLayoutMemory")){
				try {
					createLogoLayout(wd, null);
				} catch (Exception e) {
					String[] arr = { file.getPath() };
					new LogoError(getApplication().getActiveApplicationSurface(), "error.openFile",
	                        "Loading " + file.getPath() + " failed", arr, 0, 0).display();
					return false;
				}   
			}else{
				createDefaultLayout(wd);
			}
			setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	protected boolean loadBinFile(File file, ProgressListener progressListener) throws LogoIOException, IOException {
		ImageFileDataTransfer dt = null;
		progressListener.setMinimum(0);
		progressListener.setVisible(true);
		
		try {
			FileInputStream inputStream = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// Peeks at the first byte and resets, so the reader still sees the whole file. A byte
			// of 48 (0x30) or more picks the V8 reader, so 0x42 picks V8 and 0x20 picks the older
			// one. The byte is signed, so values from 0x80 up and -1 at end of file pick the older
			// reader.
			bis.mark(1);
			byte moduleId = (byte) bis.read();
			if(moduleId >= 48){//0x30
				dt = new ImageFileDataTransferV8();
			}else{
				dt = new ImageFileDataTransfer();
			}
			dt.addProgressListener(progressListener);
			bis.reset();
			dt.readBinFromFileInputStream(bis);
			bis.close();
			inputStream.close();
			Hardware hardware = dt.getHardware();
			// A read-protected image is refused with type "cantRead", which loadDocument shows as
			// a plain message.
			if(dt.isReadProtected()){
				String s = Language.getString("error.com.BinFileReadProtected",
                "Can't read! The .bin file is read protected.");
				throw new LogoIOException("cantRead", s);
			}
			initDrawing();
			WiringDiagram wd = hardware.uploadProgram(dt);
			if (Global.debug) {
				System.out.println("upload successfull...");
			}

			setWiringDiagram(wd);
			setHardware(wd.getHardware());
			if(hardware.supports("supportLayoutMemory")){
				createLogoLayout(wd, null);
			}else{
				createDefaultLayout(wd);
			}
			setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());

		} catch (ExceptionAlreadyHandledException e) {
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (ProgramException e) {
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} 
		return true;
	}

	public void init(Application application) {

		// open runs first, which installs the status line that later code casts to
		// LogoComfortStatusLine. Menus and the standard toolbar are then built from the
		// application's action groups.
		open();
		fApplication = application;
		getMenuManager().getMenuBar(application.getMenuActionGroup());
		fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());
		// getComponentCount is read again on every pass, so each index refers to the toolbar as it
		// grows with the separators already inserted.
		for (int i = 0; i < fStandardToolBar.getComponentCount(); i++)
			if (i == 5 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22)
				((HideableToolBar) fStandardToolBar).addSeparator(20, 4, i);

	}

	public void initDrawing() {
		super.initDrawing();
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		// Registers this editor as the hardware listener of the new diagram. The modified flag is
		// then cleared, so a fresh drawing is not reported as changed.
		logoDrawing.getWiringDiagram().addHardwareChangedListener(this);
		logoDrawing.setDefaultPage();
		logoDrawing.setModified(false);
	}

	protected boolean readFromImport(String inputFileName, ProgressListener progressListener) throws IOException {

		showStatus(Language.getString("msg.importLGO", "Import form LOGO!Soft..."));
		progressListener.setNote(Language.getString("log.convertData", "converting Data..."));
		Log.printStartSequence("log.msg.importLGO", "Importing from *.lgo");
		Log.print("log.msg.fileRead", "Reading file ");
		Log.println(new StringBuilder().append(" ").append(inputFileName).toString());
		try {
			
			if (Global.debug)
				System.out.println("Building connections...");
			// The import object holds shared references until delReferences, which runs on both
			// the success path and the failure path.
			Import.createNewImport(inputFileName, progressListener);
			Import im = Import.getReferences();
			WiringDiagram wd = im.getImportedWD();
			showStatus(Language.getString("msg.importLGO", "Import form LOGO!Soft..."));
			Log.println("log.createDrawing", "Creating drawing...");
			initDrawing();
			LogoDrawing drawing = (LogoDrawing) drawing();
			setWiringDiagram(wd);
			setHardware(wd.getHardware());
			DrawingView view = view();
			Vector blocks = wd.getBlocks();
			progressListener.setNote(Language.getString("msg.loadMessage", "...loading Wiringdiagram"));
			// Builds figures for every imported block with layout2, then optionally splits
			// connections according to the drawing's options.
			LayoutProducer layoutProducer = new LayoutProducer(view, blocks);
			progressListener.setSubset(100, layoutProducer.getProgressSteps());
			layoutProducer.layout2(progressListener);
			if(((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()){
				AutoCutLinesAction acla = new AutoCutLinesAction();
				acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
			}
			setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());
			im.addIOPortComments(drawing);
			Import.delReferences();
			return true;

		} catch (Exception e) {			
			// Logs the user text stored under "u" in a ProgramException, or the generic
			// interpreting error when that text is empty or the exception is of another kind. A
			// bare IOException is then thrown for the caller.
			if (e instanceof ProgramException) {

				System.out.println(e.toString());
				System.out.println(((ProgramException)e).get("e"));
				String user = ((ProgramException) e).get("u");
				if (user.equals(""))
					Log.println("log.err.interpretingTmpFile", "ERROR: Interpreting Importfile failed");
				else
					Log.println(user);
			} else {
				Log.println("log.err.interpretingTmpFile", "ERROR: Interpreting Importfile failed");
			}
			Import.delReferences();
			throw new IOException();
		}

	}

	public View newDocument() {

		// The view is created before the drawing, and the save action is registered to follow the
		// model's file events.
		fView = createDrawingView();
		initDrawing();
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		
		((LogoComfortStatusLine)fStatusLine).setHardware(logoDrawing.getWiringDiagram().getHardware());
		
		SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
		getView().getModel().addModelFileListener(saveDrawingAction);
		
		return getView();
	}

	protected boolean loadXmlFile(File file) {

		return false;
	}

	public void markAllFigures() {

		// Selects every figure except page-line figures, so page borders stay out of selection
		// actions.
		view().clearSelection();
		FigureEnumeration k = drawing().figures();
		Vector figures = new Vector();
		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			if (!(f instanceof PageLineFigure))
				figures.addElement(f);
		}
		view().addToSelectionAll(figures);
		view().checkDamage();
	}

	protected void open() {

		// After the base open, a LogoComfortStatusLine is installed, and SelectLogoAction is
		// registered as its hardware-clicked listener.
		super.open();

		fStatusLine = new LogoComfortStatusLine();
		
		SelectLogoAction selectLogoAction = (SelectLogoAction)getActionFactory().getAction("SelectLogoAction");
		((LogoComfortStatusLine)fStatusLine).addHardwareClickedListener(selectLogoAction);
	}

	protected void saveAsLogosoftOutput2(String fileName) throws ProgramException {

		// Demo versions refuse the export before any work is done.
		if ((Version.getCurrentVersion().isDemoVersion())) {
			String s = Language.getString("msg.noExport", "No export of .lgo-file in the demoversion");
			throw new ProgramException(s);
		}
		LogoDrawing drawing = (LogoDrawing) drawing();
		showStatus(Language.getString("msg.exportLGO", "Export to LOGO!Soft..."));
		Log.printStartSequence("msg.exportLGO", "Exporting to *.lgo");
		ExportToSoft export = null;
		try {
			ExportToSoft.createNewExport(drawing);
			export = ExportToSoft.getReferences();
			export.saveLgoFile(fileName);
			Log.print("msg.exportFile", "writing File");
			Log.println(new StringBuilder().append(" ").append(fileName).toString());
			ExportToSoft.delReferences();

			String s = Language.getString("error.export.succesful", "Export succesful");
			Log.println(s);
			showStatus(s);
		} catch (Exception e) {
			// A ProgramException passes through unchanged. Any other failure becomes a
			// ProgramException with the user text "Export failed". Export references are released
			// on every path.
			if (e instanceof ProgramException) {
				ExportToSoft.delReferences();
				throw (ProgramException) e;
			} 
			e.printStackTrace();
			String s = Language.getString("error.export.failed", "Export failed");
			ExportToSoft.delReferences();
			throw new ProgramException().setUser(s);
		}
	}

	public void printPreview() {
		// Opens a preview of the printer's book for this editor.
		PrintPreview.create(this, new LogoPrinter(this).getBook(), Language.getString("dialog.printPreview.title", "Printpreview"));
	}

	protected void reInitBlockTools(JToolBar palette) {

		// Switches back to the selection tool first, then drops the cached block actions so
		// createTools rebuilds them, and the catalog tree, for the current fHardware.
		toolDone();
		long start = System.currentTimeMillis();
		fBlockToolActions = null;
		if (Global.debug)
		System.out.println(new StringBuilder().append("LogoComfort.createBlockToolActions(): ").append(System.currentTimeMillis() - start).toString());
		// An existing palette is emptied and its listener registry cleared before it is refilled.
		// Without a palette a new one is created.
		if (palette == null) {
			palette = createToolPalette();
		} else {
			Component[] components = palette.getComponents();
			for (int i = 0; i < components.length; i++)
				palette.remove(components[i]);
			((RolloverButtonToolBar)palette).clearListenerRegistry();
		}
		createTools(palette);
	}

	public void removeView(View view) {

		// Clears the active view when that view is removed, so view() falls back to fView.
		if (view == fActiveView)
			fActiveView = null;
		getViews().remove(view);
	}

	public void saveDocument(File file, ProgressListener progressListener) throws IOException, FileNotFoundException, ProgramException {
		
		// Dispatches on the lowercased file extension, and unknown extensions are saved as object
		// output. Only the .lsc branch clears the modified flag here.
		String lowerCaseFileName = file.getName().toLowerCase();
		if (lowerCaseFileName.endsWith(".bin")) {
			String fileName = file.getName();
			// The name check is case-sensitive, so "logo_u_p.bin" still prompts. Any answer other
			// than 0 cancels the save.
			if(!fileName.equals("LOGO_U_P.bin")) {
				LogoError dlg = new LogoError(null, "msg.com.WrongBinFileName", "The name of the bin file must be 'LOGO_U_P.bin'; otherwise the LOGO module can not recognize it. \nDo you want to continue?", 3, 1);
				int dlgRet = dlg.display();
				if( dlgRet != 0) {
					return;
				}
			}
			saveAsBin(file, progressListener);
		} else if (lowerCaseFileName.endsWith(".lsc")) {
			saveAsObjectOutput(file, progressListener);
			((LogoDrawing) drawing()).setModified(false);
		} else if (lowerCaseFileName.endsWith(".lgo")) {
			saveAsLogosoftOutput2(file.getPath());
		} else if (lowerCaseFileName.endsWith(".pdf")) {
			saveAsPDF(file.getPath());
		} else if (lowerCaseFileName.endsWith(".svg")) {
			saveAsSVG(file.getPath());
		} else if (lowerCaseFileName.endsWith(".jpg") || lowerCaseFileName.endsWith(".bmp") || lowerCaseFileName.endsWith(".pcx")) {
			saveAsImage(file);
		} else if (lowerCaseFileName.endsWith(".lma")) {
			saveAsXML(file);
		} else
			saveAsObjectOutput(file, progressListener);
	}
	
	protected void saveAsXML(File file){}

	protected void saveAsImage(File file) throws IOException {

		LogoDrawingView view = (LogoDrawingView) view();
		// 1: full drawing, 0: selection only
		int scope = 1;
		// The scope defaults to the full drawing. With a selection present the user chooses, and a
		// dialog result of 2 cancels.
		if (!view.selection().isEmpty()) {
			SelectExportScopePanel selectScopePanel = new SelectExportScopePanel();
			SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), selectScopePanel, 11);
			dialog.show();
			if (dialog.getControlPanel().getResult() == 2)
				return;
			scope = selectScopePanel.getScope();
		}

		Image image = null;
		if (scope == 0) {
			Rectangle selectionBounds = view.getSelectionBounds();
			try {
				// Running out of memory while creating the image shows the too-large message and
				// stops without writing.
				image = getApplicationSurface().createImage(selectionBounds.width, selectionBounds.height);
			} catch (OutOfMemoryError e) {
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, selectionBounds.width, selectionBounds.height);

			// Shifts the drawing so the selection's top left corner lands at the image origin. For
			// example, bounds at (120,80) translate by (-120,-80).
			g.translate(-selectionBounds.x, -selectionBounds.y);
			view.drawSelection(g);
		} else {
			// The full-drawing image uses the drawing's size at 100 percent zoom on a white
			// background.
			Dimension viewSize = ((LogoDrawing) drawing()).getViewSize100();
			try {
				image = getApplicationSurface().createImage(viewSize.width, viewSize.height);
			} catch (OutOfMemoryError e) {
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, viewSize.width, viewSize.height);
			
			view.drawDrawing(g);
		}
		try {
			// Jimi picks the output format from the file path. Out-of-memory while writing shows
			// the message, and other failures become an IOException.
			Jimi.putImage(image, file.getPath());
		} catch(OutOfMemoryError oe) {
			showErrorMessage();
		} catch (Exception ie) {
			throw new IOException(ie.getMessage());
		}
	}

	protected void saveAsPDF(String fileName) throws IOException {

		LogoPrinter printer = new LogoPrinter(this);
		// Exports only when the print scope dialog returns 1.
		if (printer.showPrintScopeDialog() == 1) {
			try {
				Document document = new Document();
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
				writer.open();
				PdfContentByte content = writer.getDirectContent();
				DefaultFontMapper mapper = new DefaultFontMapper();
				// This small template only supplies a Graphics2D for building the printer book.
				// Each page gets its own page-sized template further down.
				PdfTemplate template = content.createTemplate(20.0f, 20.0f);
				Graphics2D graphics = template.createGraphics(20.0f, 20.0f, mapper);

				mapper.insertDirectory("c:\\winnt\\fonts");
				Pageable book = printer.getBook(graphics);
				int count = book.getNumberOfPages();
				if (count > 0) {
					document.setPageCount(count);
					for (int i = 0; i < count; i++) {
						PageFormat format = book.getPageFormat(i);
						float width = (float) format.getPaper().getWidth();
						float height = (float) format.getPaper().getHeight();
						com.lowagie.text.Rectangle size = new com.lowagie.text.Rectangle(0.0f, 0.0f, width, height);
						if (format.getOrientation() == PageFormat.LANDSCAPE)
							size = size.rotate(); // landscape pages get a rotated page size

						document.setPageSize(size);
						document.newPage();
						// The document is opened after the first page size has been set, so the
						// first page gets that size.
						if (!document.isOpen())
							document.open();
						template = content.createTemplate(size.width(), size.height());
						graphics = template.createGraphics(size.width(), size.height(), mapper);
						
						Printable printable = book.getPrintable(i);
						printable.print(graphics, format, i);
						graphics.dispose();

						// Each printed page template is placed at the page origin.
						content.addTemplate(template, 0, 0);
					}

					if (document.isOpen())
						document.close();

				} else {
					// A book without pages still produces a valid one-page document containing a
					// single paragraph.
					document.open();
					document.add(new Paragraph("This Page Contains Absolutely Nothing!"));
					document.close();
				}
			} catch (DocumentException e) {
				// Every failure is rethrown as an IOException with its message.
				e.printStackTrace();
				throw new IOException(e.getMessage());
			} catch (PrinterException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}
	}

	protected void saveAsSVG(String fileName) throws IOException {
	}

	public void selectionChanged(DrawingView view) {

		DE.allevel.ad.logo.app.action.ActionFactory actionFactory = getActionManager().getActionFactory();
		// Action states follow the selection count. For example, two selected blocks enable
		// alignment and spacing but not block properties.
		int selectedFigureCount = view.selectionCount();

		boolean greaterZero = selectedFigureCount > 0;
		actionFactory.getAction("CutAction").setActivated(greaterZero);
		actionFactory.getAction("CopyAction").setActivated(greaterZero);
		actionFactory.getAction("DeleteFiguresAction").setActivated(greaterZero);
		actionFactory.getAction("MarkedToFrontAction").setActivated(greaterZero);
		actionFactory.getAction("MarkedToBackAction").setActivated(greaterZero);

		boolean greaterOne = selectedFigureCount > 1;
		actionFactory.getAction("AlignBlocksAutomaticallyAction").setActivated(greaterOne);
		actionFactory.getAction("AlignHorizontalAction").setActivated(greaterOne);
		actionFactory.getAction("AlignVerticalAction").setActivated(greaterOne);
		actionFactory.getAction("SpaceHorizontalAction").setActivated(greaterOne);
		actionFactory.getAction("SpaceVerticalAction").setActivated(greaterOne);

		// Snap to grid needs at least one selected figure and grid attraction switched on.
		actionFactory.getAction("SnapToGridAction").setActivated(greaterZero && getGridInfo().gridAttractionIsOn());

		// Block properties need exactly one BlockFigure. Text wrapping needs exactly one
		// CommentTextFigure and copies its wrap state; in every other case the wrap toggle is
		// cleared.
		boolean singleBlockSelection = selectedFigureCount == 1 && (view.selection().elementAt(0) instanceof BlockFigure);
		actionFactory.getAction("EditBlockPropertiesAction").setActivated(singleBlockSelection);

		boolean singleCommentSelection = selectedFigureCount == 1 && (view.selection().elementAt(0) instanceof CommentTextFigure);
		actionFactory.getAction("WrapTextAction").setActivated(singleCommentSelection);

		if (singleCommentSelection) {
			((WrapTextAction) actionFactory.getAction("WrapTextAction")).setSelected(((CommentTextFigure) view.selection().elementAt(0)).isWrapText());
		} else {
			((WrapTextAction) actionFactory.getAction("WrapTextAction")).setSelected(false);
		}
	}

	public void invokeSelectionToolAction() {
		ActionFactory actionFactory = getActionManager().getActionFactory();
		// Falls back to the selection tool only when a catalog exists, no exclusive tool button is
		// selected and the catalog has no block locked.
		if(null != fTreeImageBlockTool && isNoMutexToolActionSelectedInToolBar() && !fTreeImageBlockTool.isBlockLockedInBlockTree()){
			((SelectionToolAction) actionFactory.getAction("SelectionToolAction")).doIt();
		}
	}

	public TreeImageBlockTool getTreeImageBlockTool()
	{
		return fTreeImageBlockTool;
	}
	
	protected boolean isNoMutexToolActionSelectedInToolBar(){
		ActionFactory actionFactory = getActionManager().getActionFactory();

		// Returns false as soon as any of the six tool toggles or any block tool button is
		// selected.
		if (((SelectionToolAction) actionFactory.getAction("SelectionToolAction")).isSelected()
				|| ((ConnectionToolAction) actionFactory.getAction("ConnectionToolAction")).isSelected()
				|| ((CutConnectToolAction) actionFactory.getAction("CutConnectToolAction")).isSelected()
				|| ((ConnectedTextToolAction) actionFactory.getAction("ConnectedTextToolAction")).isSelected()
				|| ((SimulationToolAction) actionFactory.getAction("SimulationToolAction")).isSelected()
				|| ((OnlineTestToolAction) actionFactory.getAction("OnlineTestToolAction")).isSelected())
			return false;

		BlockToolAction blockToolActions[] = getBlockToolActions();
		for (int i = 0; i < blockToolActions.length; i++)
			if (blockToolActions[i].isSelected())
				return false;
		return true;
		
	}

	public void setActiveView(DrawingView activeView) {

		// Needs a LogoDrawingView. The zoom actions and the zoom value follow the newly active
		// view.
		fActiveView = activeView;
		((LogoDrawingView)fActiveView).getZoomManager().activateDeactivateZoomActions();
		setZoomValue(((LogoDrawingView)activeView).getZoomManager().getZoom());
	}

	public void setApplication(Application application) {
		fApplication = application;
	}

	public void setApplicationSurface(ApplicationSurface applicationWindow) {

		fApplicationWindow = applicationWindow;
	}

	public void setLogWindowVisible(boolean visibility) {
		// Needs fLogWindow, which activate sets only for surfaces that are not
		// InternApplicationSurface.
		fLogWindow.setOpened(visibility);
	}

	public void setSimulationPaletteVisible(boolean visibility) {
		// Shows or hides the South "Simulation" toolbar panel and invalidates it, so the layout is
		// recomputed.
		JComponent simulationPanel = getApplicationSurface().getWindowManager().getToolbarPanel("Simulation", "South");
		simulationPanel.setVisible(visibility);
		simulationPanel.invalidate();
	}

	public void setStandardToolBarVisible(boolean newValue) {
		fStandardToolBar.setVisible(newValue);
	}

	public void setTool(Tool t, String name, ToolSelectionAction toolSelectionAction) {
		// The action factory switches to the context of the tool's class, and the old tool is
		// deactivated on every registered view.
		getActionFactory().changeContext(t.getClass());
		if (fTool != null) {
			Iterator i = getViews().iterator();
			while (i.hasNext()) {
				LogoDrawingView view = (LogoDrawingView) i.next();
				fTool.deactivate(view);
			}
		}
		// The tool and its action are swapped only when the tool changes. The old action must be
		// non-null whenever an old tool exists.
		if (fTool != t) {
			if (fTool != null) {
				fTool = null;
				fToolAction.setSelected(false);
			}
			fTool = t;
			fToolAction = toolSelectionAction;
			if (fTool != null && fStatusLine != null) {
				fToolAction.setSelected(true);
				fStatusLine.setText(name);
			}
		}
		// The cursor is set and the tool activated on every view even when the tool did not
		// change. t must be non-null because getCursor is called on it.
		Iterator i = getViews().iterator();
		while (i.hasNext()) {
			LogoDrawingView view = (LogoDrawingView) i.next();
			view.setCursor(t.getCursor());
			t.activate(view);
		}
	}

	public void setToolPaletteVisible(boolean newValue) {
		WindowManager windowManager = getApplicationSurface().getWindowManager();
		windowManager.getActiveToolTreeBorderPanel().setOpened(newValue);
	}

	public void toggleGrid() {

		GridInfo gridInfo = getGridInfo();
		// The grid dialog edits the current grid info, which is then written back to the view.
		// selectionChanged runs again because snap to grid depends on grid attraction.
		GridPanel gridPanel = new GridPanel(gridInfo);
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), gridPanel, 11);
		dialog.show();

		getView().setGridInfo(gridInfo);

		selectionChanged(view());
	}

	public void toolDone() {
		
		// Marks the selection tool as selected and runs it, which returns the editor to its
		// default tool.
		SelectionToolAction selectionToolAction = (SelectionToolAction) getActionManager().getActionFactory().getAction("SelectionToolAction");
		selectionToolAction.setSelected(true);
		selectionToolAction.doIt();
	}
	
	public WiringDiagram uploadWiringDiagram(ProgressListener progressListener, DataTransfer dt) {
		
		Hardware hw = null;
		String hwName = "";
		WiringDiagram wd = null;
		
		try {
			if(null == dt){
				// Opens a transfer when none is passed in and returns null if transmission is not
				// possible.
				dt = DataTransferManager.getDataTransfer(true, false, null, null);
			}
			if(dt == null || !dt.isTransmissionPossible(getApplicationSurface()))
				return null;
			hw = dt.getHardware();
			// Unknown hardware only brings a warning, and the upload continues.
			if(hw.getName().equals("Unknown"))
				new LogoError(getApplicationSurface(), "error.unknownHardwareWrongResult",
									"LOGO! unknown.\nResult may be wrong!", 2).display();
            // A TCP transfer reporting slave mode is refused before any data moves.
            if(dt instanceof TcpLogo8DataTransfer){
               int bmMode = ((TcpLogo8DataTransfer)dt).checkMasterSlaveMode();
               if(bmMode == Logo.SLAVE_DT_FLAG){
            	   new LogoError(getApplicationSurface(), "error.uploadinslave",
						"Can't upload diagram from slave LOGO!", 2).display();
            	   return null;
               }                                  
            }
            
			progressListener.setMinimum(0);
			int numberOfTransferBytes = hw.getNumberOfUploadTransferBytes();
			// Reserves 20 percent extra for work after the transfer. For example, 5000 bytes give
			// 1000 points and a maximum of 6000; the cast truncates, so 7 bytes give 1 point.
			fProgressPoints = (int)(numberOfTransferBytes * 0.2f);
			progressListener.setMaximum(numberOfTransferBytes + fProgressPoints);
			progressListener.setValue(0);
			dt.addProgressListener( progressListener );
			progressListener.setVisible(true);
			hwName = hw.getLocalizedPath() + hw.getLocalizedName();
			Log.println(hwName);
			// Prom hardware cannot be uploaded from and raises a ProgramException.
			if( hw instanceof LogoProm)
				throw new ProgramException( Language.getString("error.prom.noUpload", "LOGO! Prom doesn't supported Upload "));
			wd = hw.uploadProgram(dt);
			String s = Language.getString("error.com.uploadOk", "Upload successful", hwName);
			showStatus(s);
			Log.println(s);
		} catch(final ProgramException e) {
			// The error gets the upload-failed user text and is displayed later on the event
			// thread. Every failure path returns null, and the port is always closed.
			e.setUser( Language.getString("error.com.uploadFailed", "Upload failed") );
			Runnable r = new Runnable(){
				public void run(){
					e.display(Application.getInstance().getWindow(), getStatusLine());
				}
			};
			SwingUtilities.invokeLater(r);
			return null;
		} catch (ExceptionAlreadyHandledException e){
			return null;
		} catch (Exception e) {
			String s = Language.getString("error.com.uploadFailed", "Upload failed");
			Log.println(s);
			showStatus(s);
			e.printStackTrace();
			return null;
		} finally{
			if(dt != null){
				dt.closePort();
				dt = null;
			}
		}
		
		return wd;
	}

	public boolean checkDrawing() {
		
		return true;
	}
	
	private void createDefaultLayout(WiringDiagram wd){
		// Removes every figure, then lays out the diagram's blocks with layout. Connections are
		// split when the drawing's options ask for it.
		FigureEnumeration fEnumeration = drawing().figures();
		Vector allFigures = new Vector();
		while (fEnumeration.hasMoreElements())
			allFigures.add(fEnumeration.nextElement());
		drawing().removeAll(allFigures);
		LayoutProducer layoutProducer = new LayoutProducer(view(), wd.getBlocks());
		layoutProducer.layout();
		if(((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()){
			AutoCutLinesAction acla = new AutoCutLinesAction();
			acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
		}
	}
	
	private void createLogoLayout(WiringDiagram wd, ProgressListener progressListener){
		// The deep copy gets the original block objects in its block list, so a fallback default
		// layout uses the same blocks as the diagram.
		Object bckup = Util.deepCopy(wd);
		((WiringDiagram)bckup).getBlocks().clear();
		((WiringDiagram)bckup).getBlocks().addAll(wd.getBlocks());
		// Needs Logo hardware. The first block of "Layout Memory" is turned into bytes by keeping
		// each int's low 8 bits, so 300 becomes 44.
		int[] layoutMems = ((Logo)wd.getHardware()).getMemory("Layout Memory").getMemoryBlock(0);
		byte[] layoutBytes = new byte[layoutMems.length];
		for(int i = 0; i < layoutMems.length; i++){
			layoutBytes[i] = (byte)layoutMems[i];
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(layoutBytes);
		LayoutProducerBin layoutMemory = new LayoutProducerBin(view(), byteArrayInputStream);
		layoutMemory.setProgressListener(progressListener);
		try {
			layoutMemory.layoutBin();
		} catch (ExceptionAlreadyHandledException e) {
			// An ExceptionAlreadyHandledException with the "downstairs" message falls back
			// silently, any other message first shows a warning, and any other exception shows an
			// error. Each of these paths falls back to the default layout built from the copy.
			if(!"Exception already handled downstairs".equals(e.getMessage())){
				JOptionPane.showMessageDialog(getApplicationSurface(), 
						Language.getString("msg.com.DiagramChangedInLogo", "Diagram Changed in Logo, use default layout."), "Warning", JOptionPane.WARNING_MESSAGE);
			}
			createDefaultLayout((WiringDiagram)bckup);	
		}catch(Exception e) {
			JOptionPane.showMessageDialog(getApplicationSurface(), 
					Language.getString("msg.com.RecoveryError", 
							"Recovery layout error, use default layout."), "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			createDefaultLayout((WiringDiagram)bckup);
		}
	}
	
	public boolean upload(ProgressListener progressListener, DataTransfer dt) {
		showStatus(Log.printStartSequence(Language.getString("msg.com.uploadFrom", "LOGO!-->PC", Language.getString("hardware.family.name", "Device"))));
		
		// Returns false when nothing was uploaded. Otherwise the uploaded diagram is installed in
		// this editor.
		WiringDiagram wd = uploadWiringDiagram(progressListener, dt);
		if(wd == null)
			return false;
		
		processUploadedWiringDiagram(wd, progressListener);

		return true;
	}
	
	public void processUploadedWiringDiagram(WiringDiagram wd, ProgressListener progressListener){
		// setWiringDiagram already applies the hardware, so the next call hits the same-name path
		// and only rechecks block availability.
		setWiringDiagram(wd);
		setHardware(wd.getHardware());
		progressListener.setNote(Language.getString("upload.layout", "Layout..."));
		if(wd.getHardware().supports("supportLayoutMemory")){
			createLogoLayout(wd, progressListener);
		}else{
			createDefaultLayout(wd);
		}
		// With UDF support, the drawing's UDF block states are refreshed after the layout.
		if(wd.getHardware().supports("UDF")){
			((LogoDrawing)fView.drawing()).updateUDFBlockState(true);
		}
		setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());
	}
	@Override
	public DrawingView view() {
		// The active view, when set, wins over fView.
		if (fActiveView != null)
			return fActiveView;
		return fView;
	}

  public boolean isActivated() {
	return fActivated;
  }

	/**
	 * set new wiring diagram for the current view
	 * @param wiringDiagramFup
	 */
	public void setWiringDiagram(WiringDiagram wiringDiagramFup) {
		// Does nothing without a drawing. The hardware listener moves from the old diagram to the
		// new one, and the new diagram must be non-null.
		LogoDrawing logoDrawing = (LogoDrawing)drawing();
		if (logoDrawing != null) {
			WiringDiagram oldWiringDiagram = logoDrawing.getWiringDiagram();
			if (oldWiringDiagram != null)
				oldWiringDiagram.removeHardwareChangedListener(this);
			
			logoDrawing.setWiringDiagram(wiringDiagramFup);
			setHardware(wiringDiagramFup.getHardware());
			
			wiringDiagramFup.addHardwareChangedListener(this);
			// The catalog tool follows resource changes of the new diagram so it can update which
			// blocks are available.
			if(fTreeImageBlockTool != null)
				wiringDiagramFup.addUsedResourcesChangedListener(fTreeImageBlockTool);
		}
	}



	public View loadDocument(File file, ProgressListener progressListener ) {
		
		try{
		// The view is created before any branch runs, so the loaders find it through view().
		fView = createDrawingView();
			if( file.getName().toLowerCase().endsWith( ".xml" ) ) {
				loadXmlFile( file );
			} else if( file.getName().toLowerCase().endsWith( ".hex" ) ) {
			return null;
			} else if( file.getName().toLowerCase().endsWith( ".bin" ) ) {
			if (!loadBinFile( file, progressListener ))
				return null;
			} else if( file.getName().toLowerCase().endsWith( "lgo" ) ) {
				if (Version.getCurrentVersion().isDemoVersion()) {
					String s = Language.getString("msg.noImport", "No import of .lgo-file in the demoversion");
					showStatus(s);
					Log.println(s);
					throw new LogoIOException("msg.accessDenied", s);
				}
				readFromImport( file.getPath(), progressListener );
			} else {
		// Other files are read as stored drawings. The store path is set, the modified flag
		// cleared and this editor registered as hardware listener.
		String absoluteFilename = file.getAbsolutePath();
		loadDrawing( absoluteFilename, progressListener );
		drawing().setStorePath( absoluteFilename );
		((LogoDrawing)drawing()).setModified( false );
		WiringDiagram wiringDiagram = ((LogoDrawing)drawing()).getWiringDiagram();
		wiringDiagram.addHardwareChangedListener( this );
		// The listener is registered before this call, so any notification that hardwareChanged
		// sends reaches this editor.
		wiringDiagram.hardwareChanged( wiringDiagram.getHardware() );
		showStatus( Language.getString( "msg.readSuccessful", "Read successful" ) );
			}
			// The save action follows the model's file events for every document that loads
			// successfully.
			SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
			getView().getModel().addModelFileListener(saveDrawingAction);
			return (View)fView;
		} catch (LogoIOException e) {
             
             // The two known types show their own message. Any other type shows the generic
             // "Loading ... failed" error with the file path.
             if (e.getType() == "msg.accessDenied")
             {   
            	 new LogoError(getApplication().getActiveApplicationSurface(), e.getMessage()).display();
             }
			else if(e.getType() == "cantRead")
			{
				new LogoError(getApplication().getActiveApplicationSurface(), e.getMessage()).display();
			}
			else
			{
				String[] arr = { file.getPath() };
				new LogoError(getApplication().getActiveApplicationSurface(), "error.openFile",
									"Loading " + file.getPath() + " failed", arr, 0, 0).display();
				}
             return null;		
		}  catch (IOException e) {
			Log.println(Language.getString("error.openFile", "Reading % failed", file));
			// Corrupt stream content is reported as an unknown file type. Other IO errors log
			// their message, or the exception text when there is no message.
			if (e instanceof StreamCorruptedException) {
				String s = Language.getString("msg.unknownFileType", "Unknown file content");
				showStatus(s);
				Log.println(s);
			} else {
				if (e.getMessage() != null)
					Log.println(e.getMessage());
				else
					Log.println(e.toString());
			}
			return null;
		} 
	}

	public void endNew() {
		boolean showAtNewFile = false;
		try{
		     // Shows the drawing properties for a new file unless showPropertyOnNew is false. If
		     // the property cannot be read, the dialog is shown.
		     showAtNewFile = LogoProperties.instance()
				.getBooleanProperty("showPropertyOnNew", true);
		}catch(Exception nfe){
			showAtNewFile = true;			
		}
		
		if(showAtNewFile){
			editDrawingProperties();
		}
	}
	
	private void showErrorMessage(){
	    new LogoError(null, "error.dialog.tooLargeImage", "The image is too big.", 0).display();		
	}
	
	protected String createLocalLibFileName(File f){
		// Builds the parent directory plus a backslash plus a dot plus the name without its last
		// extension, so C:\a\plan.lsc gives C:\a\.plan.
		String parantDir = f.getParent();
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		String libFileName = "."+name.substring(0,dot);
		return parantDir + "\\" + libFileName;
	}
	
	public UDFLibrary getUDFLibrary() {
		// Created on first use and reused afterwards.
		if (udfLibrary == null) {
			udfLibrary = new UDFLibrary();
		}
		return udfLibrary;
	}

	
	public StandardDrawingView getStandardDrawingView(){
		return fView;	
	}
	
	public View createEmptyView(){
		fView = createDrawingView();
		return getView(); 
	}
	
	public String toString(){
		// Returns the drawing file's name, or null when there is no drawing.
		if(fDrawing != null){
			return ((LogoDrawing) fDrawing).getFile().getName();
		}
		return null;	
	}
	
	public boolean isStartDiagram() {
		return isStartDiagram;
	}

	public void setStartDiagram(boolean isStartDiagram) {
		this.isStartDiagram = isStartDiagram;
	}
	
	public void setDrawing(Drawing drawing){
		// Setting the same drawing again does nothing. The old drawing's file listeners are
		// cleared before the base class switches drawings, and every LogoDrawingView gets the new
		// drawing.
		if(drawing == fDrawing){
			return;
		}
		if(fDrawing instanceof LogoDrawing){
			((LogoDrawing)fDrawing).clearModelFileListener();	
		}
		super.setDrawing(drawing);
		for(Object view : getViews()){
			if(view instanceof LogoDrawingView){
				((LogoDrawingView)view).setDrawing(drawing);
			}
		}
		// The save action is attached to the new drawing, and the status line shows its hardware.
		// In the project model the modified flag is copied from the network editor's drawing.
		// Finally setHardware applies the drawing's hardware.
		if(fDrawing instanceof LogoDrawing){
			SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
			((LogoDrawing) fDrawing).addModelFileListener(saveDrawingAction);
			if(getStatusLine() != null)
				 ((LogoComfortStatusLine)getStatusLine()).setHardware(((LogoDrawing)fDrawing).getWiringDiagram().getHardware());
			if (Application.getInstance().isProjectModel())
				((LogoDrawing)fDrawing).setModified(NetworkProject.getInstance().getNetEditor().drawing().isModified());
			else
				((LogoDrawing)fDrawing).setModified(((LogoDrawing)fDrawing).isModified());
			setHardware(((LogoDrawing) fDrawing).getWiringDiagram().getHardware());
		}
	}
}
