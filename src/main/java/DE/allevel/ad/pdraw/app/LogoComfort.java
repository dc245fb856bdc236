/*
 * Edits function-block wiring diagrams for a chosen hardware. It builds the block palettes and
 * toolbars for that hardware and moves programs between the drawing, files and devices. Hardware
 * comes in through setHardware, which is reached from createDrawing, setWiringDiagram, setDrawing
 * and hardwareChanged; it rebuilds the block tool actions and the block tree, and activate and
 * addTools then place them in the window. Loading a .bin file, importing, opening a serialized
 * drawing and uploading all install a wiring diagram and then lay it out, either from layout bytes
 * kept in device memory or with LayoutProducer. Downloads, single or batch, stop while the diagram
 * has errors and close their data transfers in a finally block.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawing;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.IViewLoadedListener;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update3;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update4;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8_1Update;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.GridPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.ProgressContentIndicator;
import DE.allevel.ad.logo.dialog.SelectExportScopePanel;
import DE.allevel.ad.logo.dialog.SimulationParameterPanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.ProgressThreadIndicator;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.LogoProm;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.model.lgoExImport.ExportToSoft;
import DE.allevel.ad.logo.model.lgoExImport.Import;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.DownloadInfoManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import com.sun.jimi.core.Jimi;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logo8Update4SecurityUtil;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.NetworkProject;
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
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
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
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Implementing HardwareChangedListener lets the edited wiring diagram push hardware switches into
 * hardwareChanged. initDrawing, setWiringDiagram and loadDocument register this editor on each new
 * diagram object, and setWiringDiagram removes it from the old one.
 */
public class LogoComfort extends AbstractLogoDrawingEditor implements
		HardwareChangedListener
{
	/**
	 * The hardware the palettes were last built for. setHardware compares by name, so a different
	 * instance with the same name only rechecks block availability. It stays null until a drawing
	 * supplies hardware, and end clears it.
	 */
	protected Hardware			fHardware;						// aktuelle Hardware

	public void setActionManager(ActionManager actionManager)
	{
		this.fActionManager = actionManager;
	}

	/**
	 * Created lazily by getBlockToolActions. reInitBlockTools sets it back to null so that the
	 * next addTools call rebuilds the buttons for the new hardware.
	 */
	private BlockToolAction[]	fBlockToolActions;

	/**
	 * Created on the first getUDFLibrary call and then reused by getBlockGroup and
	 * updateUDFLibraryNode.
	 */
	protected transient UDFLibrary udfLibrary = null;

	/**
	 * True when this editor shows the start diagram. activate, addTools and
	 * setNetworkFunctionActivated then use the Diagrams tab's panels and actions even while
	 * another tab is active.
	 */
	protected transient boolean isStartDiagram = false;
	
	/**
	 * An optional callback that receives the view after a serialized drawing is loaded in
	 * loadDocument. Null means there is no callback.
	 */
	protected transient IViewLoadedListener viewLoadedListener;

	/**
	 * The tree-based block palette, replaced each time block tool actions are created. If it is
	 * null when activate runs, the flat tool palette goes into the shared Palette toolbar panel
	 * instead of the tree panels.
	 */
	protected TreeImageBlockTool fTreeImageBlockTool;

	/**
	 * The extra progress range that uploadWiringDiagram adds on top of the upload transfer bytes,
	 * 20% of them.
	 */
	private int fProgressPoints;

	/**
	 * Activates the editor and places its palettes and tool bars in the
	 * application window.
	 */
	public void activate(ApplicationSurface applicationWindow)
	{
		fActivated = true;
		fApplicationWindow = applicationWindow;

		WindowManager windowManager = Application.getInstance()
				.getWindowManager();
		
		// A start diagram opened while another tab is active must still use the Diagrams tab's
		// tree panel, so its palettes appear with the diagram and not in the current tab.
		if(isStartDiagram() && !"Diagrams".equals(Application.getInstance().getActiveTabName())) {
			fToolTreePanel = windowManager
			.getBorderPanel("Diagrams.toolTreePanel");
		} else {
			fToolTreePanel = windowManager.getActiveToolTreeBorderPanel();
		}
		
		if (fTreeImageBlockTool != null)
		{
			boolean doMinimize = false;
			// A width of 0 read from the properties makes the panel open minimized. Any other
			// value leaves it as it was.
			int width = getPaletteTreeWidth(fToolTreePanel.getId());
			if (width == 0)
			{
				width = 230;
				doMinimize = true;
			}

			if (doMinimize) fToolTreePanel.getBorderPanelPane()
					.setResizablePanelMinimized(true);

			// The upper palette shows the diagram tree on the Diagrams tab or for a start diagram,
			// and the network project tree on the Project tab. The instructions palette always
			// shows this editor's block tree.
			if("Diagrams".equals(Application.getInstance().getActiveTabName()) || isStartDiagram()) {
				StandardTreePalettePanel diagramsPalette = fToolTreePanel
				.getToolTreePalette();
				diagramsPalette.getTreePanel().setViewportView(
						NetworkProject.getInstance()
						.getDiagramTreeTool().getDigaramTree());
			}
			StandardTreePalettePanel instructionsPalette = fToolTreePanel
					.getInstructionsPalette();
			instructionsPalette.getTreePanel().setViewportView(
					fTreeImageBlockTool.getBlockTree());

			if ("Project".equals(Application.getInstance().getActiveTabName()) && !isStartDiagram())
			{
				StandardTreePalettePanel projectPalette = fToolTreePanel
						.getToolTreePalette();
				projectPalette.getTreePanel().setViewportView(
						NetworkProject.getInstance()
								.getNetworkProjectTreeTool().getNetworkProjectTree());
			}

			// The tool palette becomes the action toolbar of the diagram view container: in the
			// Diagrams info window for a start diagram opened from another tab, otherwise in the
			// active tab's info window. The cast requires the palette to be a
			// RolloverButtonToolBar.
			if(isStartDiagram() && !"Diagrams".equals(Application.getInstance().getActiveTabName())) {
				windowManager
				.getBorderPanel("Diagrams.Infowindow").getBorderPanelPane().getStandardViewContainer("active_panel_controller_id_diagram_view")
				.setActionToolBar((RolloverButtonToolBar) fToolPalette);
			} else {
				windowManager
				.getActiveInfoWindowBorderPanel().getBorderPanelPane().getStandardViewContainer("active_panel_controller_id_diagram_view")
				.setActionToolBar((RolloverButtonToolBar) fToolPalette);
			}

			fToolPalette.setFloatable(false);

		}
		else
		{
			// Without a block tree, the flat palette is added to the shared Palette toolbar panel.
			JComponent paletteContainer = windowManager
					.getToolbarPanel("Palette");
			paletteContainer.add(fToolPalette);
		}

		// Only a surface that is not an InternApplicationSurface gets the message window binding,
		// the standard toolbar, the log editor and the modem status.
		if (!(applicationWindow instanceof InternApplicationSurface))
		{
			fLogWindow = windowManager.getActiveInfoWindowBorderPanel();

			ShowMessageWindowAction infoWindowAction = (ShowMessageWindowAction) getActionFactory()
					.getAction("ShowMessageWindowAction");
			fLogWindow.addBorderPanelListener(infoWindowAction);
			// The info-window toggle action listens to the border panel and starts in step with
			// whether the panel is open.
			infoWindowAction.setSelected(fLogWindow.isOpened());

			windowManager.getToolbarPanel("Standard").add(
					fStandardToolBar);
			Log.getInstance().setEditor(this);
			((LogoComfortStatusLine) fStatusLine)
					.setModemStatus(Modem.getModemStatus());

		}
		// Tells the current tool that this editor is now the active one.
		if (fTool != null)
		{
			fTool.editorActivated(this);
		}

		// Counted down only after the palettes and toolbars above have been placed.
		Global.TREE_PALETTE_LATCH.countDown();
	}

	/**
	 * Reads the stored width for the Diagrams or Project tree panel. Any other id looks up an
	 * empty property name, which gives the default of 230.
	 */
	private int getPaletteTreeWidth(String toolTreePanelId)
	{
		int width = 0;
		String property = "";
		if ("Diagrams.toolTreePanel".equals(toolTreePanelId))
		{
			property = "Diagrams.toolTreePanel.width";
		}
		else if ("Project.toolTreePanel"
				.equals(toolTreePanelId))
		{
			property = "Project.toolTreePanel.width";
		}

		width = LogoProperties.instance().getIntProperty(property, 230);
		return width;
	}

	/**
	 * Adds the tools to the tool bar.
	 */

	protected void addTools(
			JToolBar palette)
	{
		// Button order on the toolbar: drawing tools, alignment, z-order, undo and redo, one
		// button per block group, view splitting, zoom, markers, simulation and online test, then
		// parameter display. Separators are sized through ZoomScaleUtil so that they scale with
		// the UI zoom.
		ActionFactory actionFactory = getActionManager().getActionFactory();
		RolloverButtonToolBar toolbar = (RolloverButtonToolBar) palette;
		toolbar.add(//
				actionFactory.getAction("SelectionToolAction"));
		toolbar.add(//
				actionFactory.getAction("ConnectionToolAction"));
		toolbar.add(//
				actionFactory.getAction("CutConnectToolAction"));
		toolbar.add(//
				actionFactory.getAction("ConnectedTextToolAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("AlignBlocksAutomaticallyAction"));
		toolbar.add(//
				actionFactory.getAction("AlignVerticalAction"));
		toolbar.add(//
				actionFactory.getAction("AlignHorizontalAction"));
		toolbar.add(//
				actionFactory.getAction("SpaceHorizontalAction"));
		toolbar.add(//
				actionFactory.getAction("SpaceVerticalAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("MarkedToFrontAction"));
		toolbar.add(//
				actionFactory.getAction("MarkedToBackAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("UndoAction"));
		toolbar.add(//
				actionFactory.getAction("RedoAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		{
			// Block tool buttons
			BlockToolAction[] blockToolActions = getBlockToolActions();
			for (int i = 0; i < blockToolActions.length; i++)
				toolbar.add(blockToolActions[i]);
		}

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// The split actions come from the tab's MDI manager, not from this editor's factory. A
		// start diagram uses the Diagrams tab's manager even when another tab is active.
		ActionFactory tabbedPaneActionFactory = null;
		if(isStartDiagram()) {
			tabbedPaneActionFactory = Application.getInstance().getMDIManager("Diagrams").getActionFactory();
		} else {
			tabbedPaneActionFactory = Application.getInstance().getActiveMDIManager().getActionFactory();
		}
		toolbar.add(//
				tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction"));
		toolbar.add(//
				tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
		toolbar.add(//
				tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("ZoomInAction"));

		toolbar.add(//
				actionFactory.getAction("ZoomOutAction"));

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("MarkerAction"));
		toolbar.add(//
				actionFactory.getAction("ShowDrawingDimensionAction"));
		
    // ConvertToKopAction is added only on the Diagrams tab or for a start diagram.
    if("Diagrams".equals(Application.getInstance().getActiveTabName()) || isStartDiagram()) {
      toolbar.add(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToKopAction"));
    }

		// separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add((LogoToggleAction) actionFactory
				.getAction("SimulationToolAction"));
		toolbar.add((LogoToggleAction) actionFactory
				.getAction("OnlineTestToolAction"));
		
    // separator
		toolbar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		toolbar.add(//
				actionFactory.getAction("HiddenParameterLineAction"));
		toolbar.add(//
				actionFactory.getAction("ExpandParameterBoxAction"));
		toolbar.add(//
				actionFactory.getAction("CollapseParameterBoxAction"));
		// The three parameter display actions are on the toolbar for every hardware, but they are
		// enabled only when fHardware is a Logo8 instance.
		if (fHardware instanceof Logo8)
		{
			actionFactory.getAction("HiddenParameterLineAction")
					.setEnabled(true);
			actionFactory.getAction("ExpandParameterBoxAction")
					.setEnabled(true);
			actionFactory.getAction("CollapseParameterBoxAction")
					.setEnabled(true);
		}
		else
		{
			actionFactory.getAction("HiddenParameterLineAction")
					.setEnabled(false);
			actionFactory.getAction("ExpandParameterBoxAction")
					.setEnabled(false);
			actionFactory.getAction("CollapseParameterBoxAction")
					.setEnabled(false);
		}
	}

	/**
	 * Checks if demoversion expired
	 * 
	 * @return true : expired false : not expired
	 */
	public static boolean betaExpired()
	{
		// Starts as expired, and only the full chain of checks below clears it. Any exception,
		// such as a property that is not a number, returns the value reached so far.
		boolean retValue = true;
		String version1 = LogoProperties.instance().getProperty(
				"logo.bv1", "0");
		String version2 = LogoProperties.instance().getProperty(
				"logo.bv2", "0");
		String version3 = LogoProperties.instance().getProperty(
				"logo.bv3", "0");
		long actDate = new Date().getTime();

		try
		{
			long v1 = Long.parseLong(version1);
			long v2 = Long.parseLong(version2);
			long v3 = Long.parseLong(version3);

			// Not expired needs all of the following: bv2 equal to bv1/1930+113, the current time
			// not past bv1, an Application.ini on the class path that exists as a file and was
			// modified before bv1, bv1 minus now below bv3, and bv3 a multiple of 3491.
			if (v2 == (v1 / 1930L) + 113L)
				if (actDate <= v1)
				{
					String filename = LogoProperties.findFileInClassPath(
							"Application.ini");
					if (null != filename)
					{
						File file = new File(filename);
						if (file.isFile())
							if (v1 > file.lastModified())
								if (v1 - actDate < v3)
									if (v3 % 3491L == 0L)
										retValue = false;

					}
				}
			// Every call that parses all three values rewrites bv3 as bv1 minus now, rounded up to
			// the next multiple of 3491; when the difference is already a multiple, a full 3491 is
			// added. Example: a difference of 7000 leaves 18, adds 3473 and stores 10473.
			v3 = v1 - actDate;
			int rest = (int) (v3 % 3491L);
			v3 += (long) (3491 - rest);
			LogoProperties.instance().setProperty(
					"logo.bv3", String.valueOf(v3));
			LogoProperties.instance().saveProperties();

		}
		catch (Exception e)
		{
			return retValue;
		}
		return retValue;

	}

	/**
	 * Creates block tool actions.
	 * 
	 * @return block tool actions
	 */

	protected BlockToolAction[] createBlockToolActions()
	{
		BlockToolAction[] blockToolActions = null;

		// Without hardware there are no block groups, so an empty array is returned and callers'
		// loops do nothing.
		if (fHardware == null)
		{
			blockToolActions = new BlockToolAction[0];
			return blockToolActions;
		}

		BlockGroup rootBlockGroup = getBlockGroup();

		// Groups named like the localized UDF group get no toolbar button. They are counted first
		// so the array can be sized without them.
		int udfGroupCnt = 0;
		String udfGroupName = Language.getString(
				"blockGroup.UDF", "UDF");
		for (int i = 0; i < rootBlockGroup.getElementCount(); i++)
			if (udfGroupName.equals(((BlockGroup) rootBlockGroup
					.getElementAt(i)).getName()))
				udfGroupCnt++;
		blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount() - udfGroupCnt];
		for (int i = 0; i < rootBlockGroup.getElementCount(); i++)
		{
			BlockGroup blockGroup = (BlockGroup) rootBlockGroup.getElementAt(i);
			if (!udfGroupName.equals(blockGroup.getName()))
			{
				// Each other group gets its own ImageBlockTool and an action fetched under the
				// name BlockToolAction followed by the group index. The action takes its icon,
				// text key and default text from the group.
				Tool tool = new ImageBlockTool(blockGroup);
				BlockToolAction bta = (BlockToolAction) getActionFactory()
						.getAction("BlockToolAction",
								"BlockToolAction" + i);
				bta.setIcon(blockGroup.getIconName());
				bta.setTextKey("block." + blockGroup.getName());
				bta.setDefaultText(blockGroup.getName());
				bta.setTool(tool);
				blockToolActions[i] = bta;
			}
		}
		// The block tree is rebuilt from the same root group, so the toolbar buttons and the tree
		// reflect the same hardware.
		resetBlockToolTree(rootBlockGroup);

		return blockToolActions;
	}

	/**
	 * Builds the root block group available for the current hardware.
	 * 
	 * @return BlockGroup
	 */
	protected BlockGroup getBlockGroup()
	{
		WiringDiagram wiringDiagram;
		BlockGroup blockGroup;
		// A throwaway diagram for the hardware supplies the programming language, and that
		// language decides which block groups are available.
		wiringDiagram = new WiringDiagram(fHardware);

		blockGroup = wiringDiagram.getProgrammingLanguage()
				.getAvailableBlockGroups(fHardware);

		// Hardware that supports DataLog gets an extra visible group holding one DataLogBlock,
		// whose block names use the prefix L.
		if (fHardware != null && fHardware.supports("DataLog"))
		{
			BlockGroup dataLogGroup = new BlockGroup("DataLogProfile",
					"DataLogProfileIcon.png");
			dataLogGroup.setBlockGroupVisible(Boolean.TRUE);
			dataLogGroup.setBlockNamePrefix("L");
			dataLogGroup.addElement(new DataLogBlock(null));
			blockGroup.addElement(dataLogGroup);
		}

		
		// The UDF group from the library is appended only when it exists and has at least one
		// element.
		if (fHardware != null && fHardware.supports("UDF"))
		{
			BlockGroup udfBlockGroup = getUDFLibrary().getUDFBlockGroup();
			if (udfBlockGroup != null && udfBlockGroup.getElementCount() > 0)
				blockGroup.addElement(udfBlockGroup);
		}
		return blockGroup;
	}

	protected TreeImageBlockTool createBlockToolTree(BlockGroup rootBlockGroup)
	{
		// UDF handling in the tree is switched on only when hardware is set and supports UDF.
		return new TreeImageBlockTool(rootBlockGroup, fHardware != null
				&& fHardware.supports("UDF"));
	}

	protected void resetBlockToolTree(BlockGroup rootBlockGroup)
	{
		// When a diagram is shown, the new tree becomes its used-resources listener, so block
		// availability in the tree follows resource use.
		fTreeImageBlockTool = createBlockToolTree(rootBlockGroup);
		JTree blockTree = fTreeImageBlockTool.getBlockTree();
		if (getView() != null && getView().drawing() != null)
		{
			getView().drawing().getWiringDiagram()
					.addUsedResourcesChangedListener(fTreeImageBlockTool);
		}
		// A press in the block tree switches to the tree tool unless it is already active, and
		// names it with the localized Catalog text.
		blockTree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (fTool != fTreeImageBlockTool)
				{
					setTool(fTreeImageBlockTool, Language.getString(
							"tool.catalog",
							"Catalog"), new SimulationToolAction());
				}

			}
		});
	}

	public void updateUDFLibraryNode()
	{
		// Requires the block tree to exist. Only its UDF node is refreshed, from the library's
		// current UDF group.
		fTreeImageBlockTool.updateUDFLibraryNode(getUDFLibrary()
				.getUDFBlockGroup());
	}

	/**
	 * Creates the drawing.
	 */

	protected LogoDrawing createDrawing()
	{

		LogoDrawing ld = new LogoDrawing();
		// Creating a drawing also sets the editor to the drawing's hardware, which builds matching
		// palettes.
		setHardware(ld.getWiringDiagram().getHardware());
		return ld;
	}

	/**
	 * Override to return a Graphical View instance on this Graphical Editor.
	 * 
	 * @return The primary view associated with this editor (if not multiple
	 *         views are supported).
	 */

	protected StandardDrawingView createDrawingView()
	{

		// The view is sized from getDrawingViewSize and registered for context help under
		// window.DrawingView.
		Dimension d = getDrawingViewSize();
		LogoDrawingView view = new LogoDrawingView(this, d.width, d.height);

		CSH.setHelpIDString(view, "window.DrawingView");

		// register undo/redo key for the view

		view.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The owner is looked up when the key is pressed, so Ctrl+Z acts through the
				// editor the view has at that moment. WHEN_FOCUSED limits the key to the focused
				// view.
				ActionOwner owner = view.getEditor();
				owner.getActionManager().invokeAction(
						owner.getActionFactory().getAction(
								"UndoAction"));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK),
				JComponent.WHEN_FOCUSED);

		view.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Ctrl+Y does the same for RedoAction.
				ActionOwner owner = view.getEditor();
				owner.getActionManager().invokeAction(
						owner.getActionFactory().getAction(
								"RedoAction"));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK),
				JComponent.WHEN_FOCUSED);

		// Background painters are added in this order: the optional image when Global.fun is set,
		// then page lines, then the black grid from the view's GridInfo.
		view.setBackground(Global.BACKGROUND_COLOR);
		if (Global.fun)
		{
			view.addBackground(new ImagePainter());
		}
		view.addBackground(new PageLinePainter());
		view.addBackground(new GridPainter(view.getGridInfo(), Color.black));
		view.setAutoscrolls(true);

		return view;
	}

	/**
	 * Override to create the specific tools for the tool palette.
	 */

	protected void createTools(JToolBar palette)
	{
		// The base tools come first, and addTools appends this editor's tools after them.
		super.createTools(palette);
		addTools(palette);
	}

	public void determineLogo()
	{
		// Prints the resource-check header, then the same report as displayInfoWiringDiagram.
		Log.printStartSequence("log.msg.checkResources", "Check Resources");
		displayInfoWiringDiagram();

	}

	public void displayDict(Dictionary ht)
	{
		// Each key is printed translated, falling back to the key itself. A non-empty Vector value
		// is inserted into the log as components, and values of any other type are skipped.
		Enumeration k = ht.keys();
		String key;
		Vector v;
		int size;
		while (k.hasMoreElements())
		{
			key = (String) k.nextElement();
			Log.println(Language.getString(key, key));
			if (ht.get(key) instanceof Vector) {
				v = (Vector) ht.get(key);
				size = v.size();
				if (size > 0) {
					Log.getInstance().insertComponents(v);
				}
			}
		}

	}

	public void displayInfoWiringDiagram()
	{
		LogoDrawing drawing = (LogoDrawing) drawing();
		WiringDiagram wd;

		// Report order: used resources, suitable hardware, errors and warnings of the FUP diagram,
		// then remote device network node blocks that do not exist.
		displayUsedRessources();

		Log.println("");
		displaySuitableHardware();

		wd = (drawing.getWiringDiagram()).getFup();
		displayDict(wd.getErrors());
		displayDict(wd.getWarnings());
		Log.println("");
		displayDict(wd.getNotExistRemoteDeviceNetworkNodeBlocks());
	}

	public void displaySuitableHardware()
	{

		LogoDrawing drawing = ((LogoDrawing) drawing());

		WiringDiagram wd = drawing.getWiringDiagram();
		// The first suitable hardware name is shown in the status line as the minimal device. An
		// empty list shows the no-suitable-hardware text in the status line and the log instead.
		String[] hwNames = wd.getSuitableHardwareString(wd
				.getSuitableHardware(new ArrayList<>()));
		String s;
		Log.println("log.msg.suitableHardware",
				"You can use the following Hardware:");
		s = Language.getString("msg.minLogo",
				"Minimal LOGO! needed: ");
		if (hwNames.length > 0)
		{
			showStatus(s + hwNames[0]);
			for (int i = 0; i < hwNames.length; i++)
				Log.println(hwNames[i]);
		}
		else
		{
			String noSuitableHardware = Language.getString(
					"log.msg.noSuitableHardware",
					"No suitable hardware.");
			showStatus(noSuitableHardware);
			Log.println(noSuitableHardware);
		}

	}

	public void setHardware(Hardware newHardware)
	{
		// The same name means the palettes already fit, so only block availability is refreshed.
		// This shortcut needs both the old and the new hardware to be non-null.
		if (fHardware != null && newHardware != null
				&& fHardware.getName().equals(newHardware.getName())) {
			// same hardware
			checkBlockAvailability();
			return;
		}
		Hardware oldHardware = fHardware;
		fHardware = newHardware;

		// The toolbar block buttons and the block tree are rebuilt for the new hardware before the
		// tree panels are pointed at the new tree.
		reInitBlockTools(fToolPalette);
		// replace the view in the tree

		if (fToolTreePanel != null)
		{
			// The tree panel's id decides what its upper palette shows: the diagram tree for
			// Diagrams, the network project tree for Project.
			if ("Diagrams.toolTreePanel".equals(fToolTreePanel.getId()))
			{
				StandardTreePalettePanel diagramsPalette = fToolTreePanel
						.getToolTreePalette();
				diagramsPalette.getTreePanel().setViewportView(
						NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
			}
			StandardTreePalettePanel instructionsPalette = fToolTreePanel
					.getInstructionsPalette();
			instructionsPalette.getTreePanel().setViewportView(
					fTreeImageBlockTool.getBlockTree());

			if ("Project.toolTreePanel".equals(fToolTreePanel.getId()))
			{
				StandardTreePalettePanel projectPalette = fToolTreePanel
						.getToolTreePalette();

				projectPalette.getTreePanel().setViewportView(
						NetworkProject.getInstance()
								.getNetworkProjectTreeTool().getNetworkProjectTree());
			}

		}

		// After the palettes, the availability of the actions follows the features the hardware
		// supports.
		checkBlockAvailability();

		setOnlineTestActivated(newHardware);
		setMessageRTFActivated(newHardware);
		setNetworkFunctionActivated(newHardware);
		if (getStatusLine() != null)
			((LogoComfortStatusLine) getStatusLine()).setHardware(newHardware);

	}

	public void checkBlockAvailability()
	{
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		if (fTreeImageBlockTool != null && logoDrawing != null)
		{
			fTreeImageBlockTool.checkBlockAvailability(logoDrawing
					.getWiringDiagram());
		}
	}

	protected void setOnlineTestActivated(Hardware newHardware)
	{
		// OnlineTestToolAction is activated only when the hardware supports onlineTest.
		getActionFactory().getAction("OnlineTestToolAction")
				.setActivated(newHardware.supports("onlineTest"));

	}

	protected void setMessageRTFActivated(Hardware newHardware)
	{
		// MessageGlobalSettingAction is activated only when the hardware supports
		// supportAsiaLanguage.
		getActionFactory().getAction("MessageGlobalSettingAction")
				.setActivated(
						newHardware.supports("supportAsiaLanguage"));
	}

	protected void setNetworkFunctionActivated(Hardware newHardware)
	{
		boolean supportNetwork = newHardware
				.supports("supportNetwork");


		LogoAction netConfigAction = getActionFactory().getAction(
				"NetworkConfigureAction");
		// In the project model, a diagram that is not the start diagram never gets network
		// configuration, whatever the hardware. VM configuration still follows supportNetwork.
		if(!isStartDiagram && Application.getInstance().isProjectModel()) {
			netConfigAction.setActivated(false);
		} else {
			netConfigAction.setActivated(supportNetwork);
		}

		getActionFactory().getAction("VMConfigureAction").setActivated(
				supportNetwork);
	}

	public void displayUsedRessources()
	{
		WiringDiagram wd;
		Block list[];
		LogoDrawing drawing = ((LogoDrawing) drawing());

		wd = drawing.getWiringDiagram();
		// The blocks along the deepest stack path are returned. Blocks inside a UDF appear between
		// DeputyBlocks of that UDF, and the loop below folds them into one UDF entry.
		list = wd.getMaxStackDepthBlocks();
		Log.println("log.msg.usedResources",
				"Used Resources:");
		Log.print(wd.getResourceInfo());
		displayLayoutMemoryUsed();

		if(list.length>0)
		{
			// Slots are filled in order up to j, and the unused tail stays null.
			Block[] maxStackBlocksCorrect = new Block[list.length];
			int[] maximums = new int[list.length];
			int j = 0;
			UDFBlock udf = null;
			int maximum = 0;
			int k = 0;
			for(int i = 0;i < list.length;i++){
				// A block of the diagram itself, or any block when the diagram is a
				// WiringDiagramKop, is recorded directly with a count of 0.
				if((wd instanceof WiringDiagramKop) || wd.getBlocks().contains(list[i])){
					maxStackBlocksCorrect[j] = list[i];
					maximums[j] = 0;
					j++;
					continue;
				}
				// When a DeputyBlock is met after the previous range ended, its parent UDF is
				// remembered and k moves forward to the next DeputyBlock with the same parent,
				// which closes the range.
				if(list[i] instanceof DeputyBlock){
					if(i == 0 || i > k){
						udf = ((DeputyBlock)list[i]).getParent();
						k = i + 1;
						while(k < list.length){
							if(!((list[k] instanceof DeputyBlock) && udf == ((DeputyBlock)list[k]).getParent())){
								k++;
							}else {
								break;
							}
						}
					}
				}else {
					// Inner blocks that are not DeputyBlocks are counted toward the current UDF.
					maximum++;
				}
				// At the closing DeputyBlock, the UDF is recorded once with its count, and the
				// count is reset. Example: [B1, D(U1), X, Y, D(U1), B5] with X and Y inside U1
				// prints B1-U1(Maximum:2)-B5.
				if(i == k && udf != null && !Arrays.asList(maxStackBlocksCorrect).contains(udf)){
					maxStackBlocksCorrect[j] = udf;
					maximums[j] = maximum;
					maximum = 0;
					j++;
				}
			}
			Log.print(Language.getString("log.msg.log.maxStackBlock", "max. Stackdepth: "));
			Log.print(" " + maxStackBlocksCorrect[0].getNumberString());
			// The count is printed only for entries that are UDFBlocks.
			if(maxStackBlocksCorrect[0] instanceof UDFBlock){
				Log.print("(");
				Log.print(Language.getString("comp.measurement.maxMeasuredValue", "Maximum"));
				Log.print(":");
				Log.print(String.valueOf(maximums[0]));
				Log.print(")");
			}
			// Later entries are joined with a dash, and null slots are skipped.
			for (int i = 1; i < maxStackBlocksCorrect.length; i++){
				if(maxStackBlocksCorrect[i] != null){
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

	private void displayLayoutMemoryUsed() {

		WiringDiagram wd;
		LogoDrawing drawing = ((LogoDrawing) drawing());

		wd = drawing.getWiringDiagram();
		// Only hardware that supports layout memory gets this line.
		if (!wd.getHardware().supports("supportLayoutMemory")) {
			return;
		}
		String[] resNames = HardwareFactory.getInstance().getResourceNames();
		
		LogoDrawingView logoView = view();

		// The layout is compiled into memory only to measure its size against the
		// RES_LAYOUT_MEMORY maximum. The cast requires that hardware to be a Logo8, otherwise a
		// ClassCastException is thrown.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		((Logo8) wd.getHardware()).getToBinStorer().compile(logoView, fHardware, byteArrayOutputStream,true);


        StringBuffer layoutInfo = null;
        try {
            byteArrayOutputStream.flush();
            layoutInfo = wd.getResourceLine(resNames[LogoConstants.RES_LAYOUT_MEMORY], byteArrayOutputStream.toByteArray().length, wd.getHardware().getMaxResource(LogoConstants.RES_LAYOUT_MEMORY));
            byteArrayOutputStream.close();
        } catch (IOException e) {
            // An IOException from the in-memory stream is rethrown unchecked.
            throw new RuntimeException("calc layout memory exception", e);
        }

		Log.print(layoutInfo.toString());

	}

	public void download(DataTransfer dt)
	{

		// Messages left over from earlier downloads are cleared, so the dialog at the end reports
		// only this download.
		DownloadInfoManager.getInstance().clearDiscardUnicodesMessages();

		Hashtable ht;
		WiringDiagram wd;
		LogoDrawing drawing = ((LogoDrawing) drawing());

		wd = drawing.getWiringDiagram().getFup();

		showStatus(Log.printStartSequence(Language.getString(
				"msg.com.downloadTo",
				"PC-->LOGO!", Language.getString(
						"hardware.family.name",
						"Device"))));
		// Warnings are logged but do not stop the download. Errors do.
		displayDict(wd.getWarnings());

		ProgressIndicator progressListener = new ProgressIndicator(
				getApplicationSurface().getWindow());
		progressListener.setTitle(Language.getString(
				"msg.com.downloadTo", "PC --> Device",
				Language.getString("hardware.family.name",
						"Device")));
		progressListener.setNote(Language.getString(
				"msg.datatransfer",
				"Tranfering data..."));

		ht = wd.getErrors();
		try
		{
			// Any error in the diagram aborts before a connection is opened, with the details
			// printed to the message window and an error dialog shown.
			if (ht.size() != 0)
			{
				showStatus(Language.getString(
						"error.com.downloadFailed",
						"Download failed"));
				displayDict(wd.getErrors());
				String error = Language.getString(
						"error.com.downloadFailed",
						"Download failed");
				String msg = error
						+ Language.getString("msg.seeMsgWindow",
								"\nDetails: See MessageWindow");
				new LogoError(getApplicationSurface().getWindow(), msg,
						msg, JOptionPane.ERROR_MESSAGE).display();
				Log.println(error);
				// The catch for ExceptionAlreadyHandledException only prints the stack trace,
				// because the user has already been told. The finally block still cleans up.
				throw new ExceptionAlreadyHandledException();

			}

			// When no transfer is passed in, one is chosen for the diagram's network IP address
			// and subnet mask.
			if (dt == null)
			{
				dt = DataTransferManager.getDataTransfer(true, true, wd
						.getNetworkInfo().getIPAddress(), wd.getNetworkInfo()
						.getSubnetMask());
			}

			if (!dt.isTransmissionPossible(getApplicationSurface()))
			{
				throw new ExceptionAlreadyHandledException();
			}

			// When the transfer asks for a copy to the SD card, that copy must succeed first.
			if (dt.isCopyToSDCard())
			{
				if (!dt.downloadToSDCard())
				{
					new LogoError(fApplicationWindow.getWindow(),
							"extra.transfer.toSDCard.failed",
							"Failed to download program to SD card.",
							JOptionPane.ERROR_MESSAGE).display();
					throw new ExceptionAlreadyHandledException();
				}
			}

			// With FW_RUNSTOP_READ_DELAY at -1 (the default) or 0 there is no pause. A positive
			// value sleeps that many milliseconds before the device state is read.
			int tmpDelay = LogoProperties.instance().getIntProperty(
					"FW_RUNSTOP_READ_DELAY", -1);
			if (tmpDelay != -1)
			{
				if (tmpDelay > 0)
				{
					Thread.sleep(tmpDelay);
				}
			}

			SecurityConnectionUtil.showDownLoadS7AndModbusWarning(wd, dt);

      // Hardware that supports transmissionPossible refuses a download while the device reports
      // the editing state.
      if (wd.getHardware().supports("transmissionPossible")
          && dt.getDeviceState() == DataTransfer.TS_EDITING) {
        new LogoError(null,
            "changeDeviceState.downloadineditingstate",
            "Can't download in editing mode.")
            .display();
        throw new ExceptionAlreadyHandledException();
      }

			progressListener.setMinimum(0);

			// Progress runs from 0 to the hardware's number of download transfer bytes.
			progressListener
					.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
			progressListener.setValue(0);
			dt.addProgressListener(progressListener);
			progressListener.setVisible(true);
			view().download(dt);
			if (Global.fun)
			{
				SoundProxy.getInstance().getClip("TransferOk.au").play();
			}
			showStatus(Language.getString(
					"error.com.downloadOk",
					"Download successful"));
			Log.println("log.downloadOk", "*** Download succesful");

      // After a successful download, the connection is rebuilt if needed, and a device left in
      // STOP is switched to RUN when the user says yes.
      if (wd.getHardware().supports("transmissionPossible")) {
        if (!dt.isTransmissionPossible(getApplicationSurface())) {
          dt.rebuildConnection();
        }

        int deviceState = dt.getDeviceState();
        if (deviceState == DataTransfer.TS_STOP) {
          int rv = JOptionPane.showConfirmDialog(Application.getInstance().getWindow(),
              Language.getString(
                  "onlineTestControl.changeToRunQuestion",
                  "The device is in STOP mode.\nChange to RUN?"),
              Language.getString("hardware.family.name",
                  "Device"), JOptionPane.YES_NO_OPTION);
          if (rv == JOptionPane.YES_OPTION) {
            if (!dt.isTransmissionPossible(getApplicationSurface())) {
              dt.rebuildConnection();
            }
            dt.startLogo();
          }
        }
      }

		} catch (ExceptionAlreadyHandledException e)
		{
			e.printStackTrace();

		} catch (Exception e)
		{

			e.printStackTrace();
			progressListener.setVisible(false);

			// A ProgramException that does not want a dialog ends the method silently. The finally
			// block still runs.
			if (e instanceof ProgramException)
				if (!((ProgramException) e).isShowDialog()) return;

			String s1 = Language.getString("error.com.downloadFailed", "Download failed");
			// The message is chosen as follows: the exception's user text, replaced by the subnet
			// text for NotInSameSubnet or by the last error when one is set; for a
			// TransmissionFailedException with error 246, the cannot-switch-to-run text; otherwise
			// the generic failure text.
			if (e instanceof ProgramException
					&& (((ProgramException) e).getUser() != null))
			{
				s1 = ((ProgramException) e).getUser();
				if ("NotInSameSubnet"
						.equals(((ProgramException) e).getUser()))
				{
					s1 = Language.getString(
							"error.com.downloadFailed.notsamesubnet",
							"Download successfully, now remote Device and LOGO! Soft Comfort are not in same subnet, please reconnect it");
				} else if (null != ((ProgramException) e).getLastError()) {
					s1 = ((ProgramException) e).getLastError();
				}
			} else if (e instanceof TransmissionFailedException
					&& ((TransmissionFailedException) e).getError() == 246)
			{
				s1 = Language.getString(
						"changeDeviceState.ineditingstate",
						"Can't switch to run mode.");
			}

			showStatus(s1);
			Log.println(s1);

			final LogoError error = new LogoError(getApplicationSurface()
					.getWindow(), s1);
			// The error dialog is queued on the event thread instead of being shown inside the
			// catch block.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					error.display();
				}
			});

		} finally
		{
			// Closed on every exit path, including the early returns from the catch blocks.
			if (dt != null)
			{
				dt.closePort();
				dt = null;
			}
			progressListener.dispose();
			// show the unicodes message info
			showDiscardUnicodesMessageInfo();
		}
	}

	private void showDiscardUnicodesMessageInfo()
	{
		// The keys are numbers of message blocks whose characters were dropped during the
		// download.
		Map<String, List<Integer>> discardUnicodesMessages = DownloadInfoManager
				.getInstance().getDiscardUnicodesMessages();

		if (null != discardUnicodesMessages && !discardUnicodesMessages.isEmpty())
		{
			Set<String> messageBlockNumbers = discardUnicodesMessages.keySet();
			StringBuffer blockNumbersBuffer = new StringBuffer();
			int size = messageBlockNumbers.size(); 
			int flag = 0;
			// The keys are joined with a comma and space, with none after the last: keys M1 and M3
			// give "M1, M3". The order is that of the map's key set.
			for (String messageBlockNumber : messageBlockNumbers)
			{
				blockNumbersBuffer.append(messageBlockNumber);
				if (flag < size -1)
				{
					blockNumbersBuffer.append(", ");
				}
				
				flag++;
				
			}

			String message = Language.getString("download.maxunicodes",
					"Some characters of message text: % can not be displayed in embeded web server TDE", blockNumbersBuffer.toString());

			String title = Language.getString("download.maxunicodes.title",
					"Message Text Unicode");

			JOptionPane.showMessageDialog(getApplicationSurface().getWindow(),
					message, title, JOptionPane.INFORMATION_MESSAGE);

			// Cleared after being shown, so a later call does not repeat the message.
			DownloadInfoManager.getInstance().clearDiscardUnicodesMessages();
		}
	}

	/**
	 * Opens the dialog for edit the global message settings
	 */
	public void editMessageGlobalSetting()
	{
		LogoDrawing drawing = ((LogoDrawing) drawing());

		// Opens the shared settings dialog on its offline message node.
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel(drawing);
		logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_MSG);
		logoSettingPanel.displayDialogPanel();
	}



	/**
	 * Opens the dialog to edit the drawing parameter
	 */
	public void editDrawingParameter()
	{
		LogoDrawing drawing = ((LogoDrawing) drawing());

		// Opens the same settings dialog on its offline I/O settings node.
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel(drawing);
		logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_IOSETTINGS);
		logoSettingPanel.displayDialogPanel();
	}

	/**
	 * Opens the dialog to edit the simulation parameter
	 */
	public void editSimulationParameter()
	{
		LogoDrawing logoDrawing = (LogoDrawing) drawing();

		WiringDiagram wiringDiagram = logoDrawing.getWiringDiagram();

		// The panel gets the diagram's input blocks and is shown in an OK/Cancel/Help dialog.
		SimulationParameterPanel simulationParameterPanel = new SimulationParameterPanel(
				wiringDiagram.getInputBlocks(), logoDrawing);
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), simulationParameterPanel,
				ControlPanel.OK_CANCEL_HELP);
		dialog.show();
	}

	/**
	 * Carry out when the editor is closed.
	 */

	public void end()
	{
		// After the base cleanup, the block tool actions lose their owner and their array slots
		// are cleared. The hardware and the block tree are then dropped.
		super.end();
		if (fBlockToolActions != null)
		{
			for (int i = 0; i < fBlockToolActions.length; i++)
			{
				fBlockToolActions[i].setOwner(null);
				fBlockToolActions[i] = null;
			}
		}

		fHardware = null;
		fTreeImageBlockTool = null;
	}

	protected void saveAsHex(File file)
	{
		try
		{
			// The hex format is a version line, a hardware name line, then hex data from a
			// virtual-device download. loadHexFile reads the same layout back.
			FileOutputStream outputStream = new FileOutputStream(file);

			WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();

			Hardware hardware = wd.getHardware();

			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			try
			{
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream));
				writer.write(Version.getCurrentVersion().toString());
				writer.newLine();
				writer.write(hardware.getName());
				writer.newLine();
				// Only the low byte of the hardware ID is written.
				dt.writeHardwareID(hardware.getID() & 0xff);
				view().download(dt);
				dt.writeHexToWriter(writer);
				writer.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				// A failure during writing is shown in a dialog, and the stream is still closed
				// afterwards.
				JOptionPane.showMessageDialog(getApplicationSurface(), e,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			outputStream.close();
		} catch (IOException ioe)
		{
			System.out.println(ioe);
		}
	}

	protected void saveAsBin(File file, ProgressListener progressListener)
			throws IOException
	{
		progressListener.setMinimum(0);
		progressListener.setVisible(true);

		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();

		Hardware hardware = wd.getHardware();

		// Only hardware that is a Logo7 instance can be saved as .bin. Other hardware gets an
		// error dialog before any file stream is opened.
		if(!(hardware instanceof Logo7)){
			String msg = Language.getString("err.msg.saveasbin.before7", "Only 0BA7 and later hardware diagram can be save as bin file!");
				new LogoError(getApplicationSurface().getWindow(), msg, msg,
						JOptionPane.ERROR_MESSAGE).display();
				return;
		}

		FileOutputStream outputStream = new FileOutputStream(file);
		ImageFileDataTransfer dt = null;

		SecurityConnectionUtil.showSaveAsBinFileS7AndModbusWarning(wd);

		int hardwareId = hardware.getID();

		// The hardware ID selects the image-file writer, and IDs not listed use the base
		// ImageFileDataTransfer.
		if (96 == hardwareId)
		{
			dt = new ImageFileDataTransferV8();
		}
		else if (129 == hardwareId)
		{
			dt = new ImageFileDataTransferV8_1Update();
		} 
		else if (131 == hardwareId)
		{
			dt = new ImageFileDataTransferV8Update3();
		}else if(132 == hardwareId){
			dt = new ImageFileDataTransferV8Update4();
		}else{
			dt = new ImageFileDataTransfer();
		}

		dt.addProgressListener(progressListener);


		try
		{
			// Header fields come before the program: the low byte of the hardware ID, then the
			// setting-area checksum.
			dt.writeHardwareID(hardware.getID() & 0xff);
			dt.writeChecksumForSettingArea();
			showStatus(Log.printStartSequence(Language.getString(
					"msg.com.SaveAsBinFile",
					"Save as .bin file")));
			displayDict(wd.getWarnings());

			Hashtable ht = wd.getErrors();
			// Only an error-free diagram is written. Otherwise the errors go to the message window
			// and a dialog, and the opened file is left without program data.
			if (ht.size() == 0)
			{
				view().download(dt);
				dt.writeBinToOutputStream(outputStream);
				outputStream.close();

			}
			else
			{
				showStatus(Language.getString(
						"error.com.SaveAsBinFileFailed",
						"Save as .bin file failed"));
				displayDict(wd.getErrors());
				String error = Language.getString(
						"error.com.SaveAsBinFileFailed",
						"Save as .bin file failed");

				String msg = error
						+ Language.getString("msg.seeMsgWindow",
								"\nDetails: See MessageWindow");

				new LogoError(getApplicationSurface().getWindow(), msg,
						msg, JOptionPane.ERROR_MESSAGE).display();

				Log.println(error);

			}
			System.out.println("download successfull...");
		} catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
		}
		outputStream.close();

	}

	/**
	 * Finalizes this object.
	 */

	protected void finalize() throws Throwable
	{
		// Only prints a debug line when Global.debug is set.
		if (Global.debug)
			System.out.println("finalize: " + this);

	}

	/**
	 * @return Returns the fApplication.
	 */
	public Application getApplication()
	{
		return fApplication;
	}

	/**
	 * @return Returns the fBlockToolActions.
	 */
	public BlockToolAction[] getBlockToolActions()
	{
		// Built on first use for the current fHardware.
		if (fBlockToolActions == null)
		{
			fBlockToolActions = createBlockToolActions();
		}
		return fBlockToolActions;
	}

	/**
	 * @return Returns the editor info.
	 */
	public EditorInfo getEditorInfo()
	{
		// Returns a new FupEditorInfo on each call.
		return new FupEditorInfo();
	}

	protected GridInfo getGridInfo()
	{
		return view().getGridInfo();
	}

	/**
	 * @return Returns the fMenuManager.
	 */
	public MenuManager getMenuManager()
	{
		if (fMenuManager == null)
		{
			// Created on first use and bound to this editor.
			fMenuManager = new FupMenuManager(this);
		}
		return fMenuManager;
	}

	public LogoDrawingView getView()
	{
		return view();
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent)
	{
		Hardware newHardware = (Hardware) hardwareChangeEvent.getNewValue();

		// A hardware change counts as a modification of the model before the palettes follow the
		// new hardware.
		if (getView() != null)
			this.getView().getModel().setModified(true);

		setHardware(newHardware);
	}

	protected boolean loadHexFile(File file)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));

			// The version line is skipped. The hardware name on the second line picks the hardware
			// that decodes the rest of the file.
			reader.readLine(); // version
			String hardwareName = reader.readLine();
			Hardware hardware = HardwareFactory.getInstance().createInstance(
					hardwareName);
			// Resets to a fresh drawing before the program is decoded into a wiring diagram.
			initDrawing();

			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			dt.readHexFromReader(reader);
			reader.close();

			WiringDiagram wd = hardware.uploadProgram(dt);
			if (Global.debug)
				System.out.println("upload successfull...");

			setWiringDiagram(wd);

			// setHardware
			this.setHardware(wd.getHardware());

			// setLayout
			if (hardware.supports("supportLayoutMemory"))
			{
				try
				{
					// An exception escaping createLogoLayout makes the load fail with an error
					// dialog naming the file.
					createLogoLayout(wd, null);
				} catch (Exception e)
				{
					String[] arr = { file.getPath() };
					new LogoError(getApplication().getApplicationSurface(),
							"error.openFile",
							"Loading " + file.getPath() + " failed",
							arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
					return false;
				}
			}
			else
			{
				createDefaultLayout(wd);
			}
			setZoomValue(this.view().getZoomManager().getZoom());
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	protected boolean loadBinFile(File file, ProgressListener progressListener)
			throws LogoIOException, LogoPasswordException, IOException
	{
		ImageFileDataTransfer dt = null;
		progressListener.setMinimum(0);
		progressListener.setVisible(true);
		int moduleId = -1;
		Hardware hardware = null;
		try
		{
			FileInputStream inputStream = new FileInputStream(file);
			
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// The first byte selects the transfer class: 0x30 selects ImageFileDataTransferV8,
			// 129, 131 and 132 select the update variants, and anything else the base class. Mark
			// and reset rewind the stream, so the chosen class reads the file from its first byte.
			bis.mark(1);
			moduleId = bis.read();
			if (moduleId == 0x30)
			{
				dt = new ImageFileDataTransferV8();
			}
			else if (129 == moduleId)
			{
				dt = new ImageFileDataTransferV8_1Update();
			} 
			else if (131 == moduleId)
			{
				dt = new ImageFileDataTransferV8Update3();
			}else if(132 == moduleId){
				dt = new ImageFileDataTransferV8Update4();
			}else{
				dt = new ImageFileDataTransfer();
			}
			
			// remember the file path
			dt.setFilePath(file.getAbsolutePath());

			dt.addProgressListener(progressListener);
			bis.reset();
			dt.readBinFromFileInputStream(bis);
			bis.close();
			inputStream.close();
			hardware = dt.getHardware();
			
			// A read-protected image is refused before the current drawing is replaced.
			if(dt.isReadProtected()){
				String s = Language.getString(
						"error.com.BinFileReadProtected",
						"Can't read! The .bin file is read protected.");
				throw new LogoIOException(
						"cantRead", s);
			}
			
			initDrawing();
			WiringDiagram wd = hardware.uploadProgram(dt);
			if (Global.debug)
				System.out.println("upload successfull...");

			setWiringDiagram(wd);

			// setHardware
			this.setHardware(wd.getHardware());

			// setLayout
			if (hardware.supports("supportLayoutMemory"))
			{
				// The layout is restored from the image's layout memory without a progress
				// listener.
				createLogoLayout(wd, null);
			}
			else
			{
				createDefaultLayout(wd);
			}

			setZoomValue(this.view().getZoomManager().getZoom());
			return true;
		} 
		catch(ExceptionAlreadyHandledException e) {
			return false ;
		}
		catch (ProgramException e)
		{
			String sdCardProtectd = Language.getString("error.sdprotection.cannotread", "the diagram is protected by SD card");
			String wrongPassword = Language.getString("error.wrongPassword", "Wrong password.");
			// The exception log is matched against localized texts. The SD-card protection text
			// becomes a read-protected LogoIOException and the wrong-password text a
			// LogoPasswordException; any other log is shown in a dialog and false is returned.
			if (sdCardProtectd.equals(e.getLog().trim()))
			{
				String s = Language.getString(
						"error.com.BinFileReadProtected",
						"Can't read! The .bin file is read protected.");
				throw new LogoIOException(
						"cantRead", s);
			} else if (wrongPassword
					.equals(e.getLog().trim())) {
				throw new LogoPasswordException(LogoPasswordException.ERROR_PASSWORD);
			}
			JOptionPane.showMessageDialog(getApplicationSurface(), e.getLog(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void init(Application application)
	{
		// open creates the status line before the menus and the standard toolbar are built from
		// the application's action groups.
		open();
		fApplication = application;
		getMenuManager().getMenuBar(application.getMenuActionGroup());
		fStandardToolBar = getMenuManager().getToolBar(
				application.getToolbarActionGroup());

		for (int i = 0; i < fStandardToolBar.getComponentCount(); i++)
		{
			// Separators go in at component positions 5, 10, 13, 16, 19 and 22 as the loop reaches
			// them.
			if (i == 5 || i == 10 || i == 13 || i == 16 || i == 19
					|| i == 22)
			{
				((HideableToolBar) fStandardToolBar).addSeparator(
						ZoomScaleUtil
								.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_HEIGHT),
						ZoomScaleUtil
								.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_WIDTH),
						i);
			}
		}
	}

	public void initDrawing()
	{
		// Every new drawing reports hardware changes to this editor, gets the default page and
		// starts unmodified.
		super.initDrawing();
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		logoDrawing.getWiringDiagram().addHardwareChangedListener(this);
		logoDrawing.setDefaultPage();
		logoDrawing.setModified(false);
	}

	protected boolean readFromImport(String file, ProgressListener progressListener)
			throws IOException
	{
		showStatus(Language.getString("msg.importLGO",
				"Import form LOGO!Soft..."));
		progressListener.setNote(Language.getString("log.convertData",
				"converting Data..."));
		Log.printStartSequence("log.msg.importLGO",
				"Importing from *.lgo");
		Log.print("log.msg.fileRead",
				"Reading file ");
		Log.println(" " + file);
		try
		{
			if (Global.debug)
				System.out.println("Building connections...");
			// Import holds its result in a shared reference. delReferences releases it on both the
			// success and the failure path.
			Import.createNewImport(file, progressListener);
			Import im = Import.getReferences();
			WiringDiagram wd = im.getImportedWD();

			showStatus(Language.getString("msg.importLGO",
					"Import form LOGO!Soft..."));
			Log.println("log.createDrawing",
					"Creating drawing...");
			initDrawing();
			LogoDrawing drawing = ((LogoDrawing) drawing());

			setWiringDiagram(wd);

			// setHardware
			this.setHardware(wd.getHardware());
			DrawingView view = view();
			Vector blocks = wd.getBlocks();
			progressListener.setNote(Language.getString("msg.loadMessage", "...loading Wiringdiagram"));
			LayoutProducer layoutProducer = new LayoutProducer(view, blocks);
			// Layout progress is a subset of 100 units on the listener, split into the producer's
			// steps.
			progressListener.setSubset(100, layoutProducer.getProgressSteps());
			layoutProducer.layout2(progressListener);
			// Connections are split automatically only when the drawing's options ask for it on
			// import.
			if (((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()) {
				AutoCutLinesAction acla = new AutoCutLinesAction();
				acla.determinLinesAndSplit((LogoDrawing) this.fView.drawing(), this.fView);
			}
			setZoomValue(this.view().getZoomManager().getZoom());
			// I/O port comments are added after the layout, so they attach to placed figures.
			im.addIOPortComments(drawing);
			Import.delReferences();
			return true;
		} catch (Exception e)
		{
			// The ProgramException entry u holds the user text; when it is empty, the generic
			// interpretation error is logged. Every failure ends as an IOException without a
			// message.
			if (e instanceof ProgramException)
			{
				System.out.println(e.toString());
				System.out.println(((ProgramException) e).get("e"));
				String user = ((ProgramException) e).get("u");
				if (user.equals(""))
				{
					Log.println("log.err.interpretingTmpFile",
							"ERROR: Interpreting Importfile failed");

				}
				else
					Log.println(user);
			}
			else
				Log.println("log.err.interpretingTmpFile",
						"ERROR: Interpreting Importfile failed");
			Import.delReferences();
			throw new IOException();

		}
	}

	public View newDocument()
	{
		// A new view is created first, because initDrawing and the status line both read from it.
		fView = createDrawingView();
		initDrawing();
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		((LogoComfortStatusLine) fStatusLine).setHardware(logoDrawing
				.getWiringDiagram().getHardware());
		
		// The save action follows the model's file events, so its state tracks modifications.
		SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
		getView().getModel().addModelFileListener(saveDrawingAction);
		
		return getView();
	}

	protected boolean loadXmlFile(File file)
	{
		// Always returns false, and loadDocument ignores the result for .xml files.
		return false;
	}

	/**
	 * Selects all figures of the drawing except the page lines.
	 */
	public void markAllFigures()
	{
		// Everything except page-line figures is selected, and the view is repainted through
		// checkDamage.
		view().clearSelection();
		FigureEnumeration k = drawing().figures();
		Vector figures = new Vector<>();
		while (k.hasMoreElements())
		{
			Figure f = k.nextFigure();
			if (!(f instanceof PageLineFigure))
				figures.addElement(f);
		}
		view().addToSelectionAll(figures);
		view().checkDamage();
	}

	protected void open()
	{
		super.open();
		// A click on the hardware in the status line goes to SelectLogoAction.
		fStatusLine = new LogoComfortStatusLine();
		SelectLogoAction selectLogoAction = (SelectLogoAction) getActionFactory()
				.getAction("SelectLogoAction");
		((LogoComfortStatusLine) fStatusLine)
				.addHardwareClickedListener(selectLogoAction);
	}

	protected void saveAsLogosoftOutput2(String fileName) throws ProgramException
	{
		// The demo version refuses export with a ProgramException carrying the localized text.
		if (Version.getCurrentVersion().isDemoVersion())
		{
			String s = Language.getString("msg.noExport",
					"No export of .lgo-file in the demoversion");
			throw new ProgramException(s);
		}

		LogoDrawing drawing = (LogoDrawing) drawing();

		showStatus(Language.getString("msg.exportLGO",
				"Export to LOGO!Soft..."));
		Log.printStartSequence("msg.exportLGO",
				"Exporting to *.lgo");
		ExportToSoft export = null;
		try
		{
			ExportToSoft.createNewExport(drawing);

			export = ExportToSoft.getReferences();
			export.saveLgoFile(fileName);
			Log.print("msg.exportFile",
					"writing File");
			Log.println(" " + fileName);
			ExportToSoft.delReferences();

			String s1 = Language.getString(
					"error.export.succesful",
					"Export succesful");
			Log.println(s1);
			showStatus(s1);
		} catch (Exception e)
		{
			// A ProgramException passes through unchanged after the export reference is released.
			// Other failures become a ProgramException whose user text is the generic
			// export-failure text.
			if (e instanceof ProgramException)
			{
				ExportToSoft.delReferences();
				throw ((ProgramException) e);
			}
			e.printStackTrace();
			String s1 = Language.getString(
					"error.export.failed",
					"Export failed");
			ExportToSoft.delReferences();
			throw new ProgramException().setUser(s1);
		}
	}

	public void printPreview()
	{
		// The preview shows the book built by a new LogoPrinter for this editor.
		PrintPreview.create(this, new LogoPrinter(this).getBook(), Language
				.getString("dialog.printPreview.title",
						"Printpreview"));
	}

	protected void reInitBlockTools(JToolBar palette)
	{
		// Selecting the selection tool first keeps no block tool of the old hardware active.
		toolDone();
		long start = System.currentTimeMillis();
		fBlockToolActions = null; // creation in createTools

		if (Global.debug)
		{
			System.out
					.println("LogoComfort.createBlockToolActions(): " + (System.currentTimeMillis() - start)); //$NON-NLS-1$
		}
		// When there is no palette, a new one is created. An existing palette is emptied and its
		// listener registry cleared before the tools are added again.
		if (palette == null)
		{
			palette = createToolPalette();
		}
		else
		{
			Component[] components = palette.getComponents();
			for (int i = 0; i < components.length; i++)
			{
				palette.remove(components[i]);
			}
			((RolloverButtonToolBar) palette).clearListenerRegistry();
		}
		createTools(palette);

	}

	public void saveDocument(File file, ProgressListener progressListener)
			throws IOException, FileNotFoundException, ProgramException
	{
		// A missing file is created first, and isNewFile lets a cancelled PDF export delete it
		// again.
		boolean isNewFile = false;
		String lowerCaseFileName = file.getName().toLowerCase();
		if (!file.exists())
		{
			file.createNewFile();
			isNewFile = true;
		}

		// Extensions are matched case-insensitively. Any name not listed is saved as a serialized
		// drawing.
		if (lowerCaseFileName.endsWith(".bin"))
		{
			String fileName = file.getName();
			String binFileName = Global.getBinFileName();
			String defaultMsg = "The name of the bin file must be '"
					+ binFileName
					+ "'; otherwise the LOGO module can not recognize it. \n" + "Do you want to continue?";
			// The .bin file name must equal Global.getBinFileName() exactly, case included.
			// Otherwise the user must confirm, or the save stops.
			if (!fileName.equals(binFileName))
			{
				LogoError dlg = new LogoError(null,
						"msg.com.WrongBinFileName",
						defaultMsg,
						JOptionPane.QUESTION_MESSAGE, LogoError.OK_CANCEL);
				int dlgRet = dlg.display();
				if (dlgRet != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			this.saveAsBin(file, progressListener);
		}
		else if (lowerCaseFileName.endsWith(".lsc"))		//$NON-NLS-1$
		{
			// In this method, only the .lsc branch marks the drawing unmodified.
			saveAsObjectOutput(file, progressListener);

			((LogoDrawing) drawing()).setModified(false);
		}
		else if (lowerCaseFileName.endsWith(".lgo"))		//$NON-NLS-1$
		{
			this.saveAsLogosoftOutput2(file.getPath());
		}
		else if (lowerCaseFileName.endsWith(".pdf"))		//$NON-NLS-1$
		{
			saveAsPDF(file.getPath(), isNewFile);
		}
		else if (lowerCaseFileName.endsWith(".svg"))		//$NON-NLS-1$
		{
			this.saveAsSVG(file.getPath());
		}
		else if (lowerCaseFileName.endsWith(".jpg") || lowerCaseFileName.endsWith(".bmp") || lowerCaseFileName.endsWith(".pcx"))		//$NON-NLS-1$ //$NON-NLS-2$
		{
			this.saveAsImage(file);
		}
		else if (lowerCaseFileName.endsWith(".lma"))
		{
			saveAsXML(file);
		}
		else
		{
			saveAsObjectOutput(file, progressListener);
		}
	}

	protected void saveAsXML(File file) throws IOException
	{
	}

	protected void saveAsImage(File file) throws IOException
	{
		LogoDrawingView view = view();
		// Without a selection, the whole diagram is exported. With a selection, a dialog asks for
		// the scope, and Cancel ends without writing.
		int scope = 1;
		if (!view.selection().isEmpty()) 
		{	
			SelectExportScopePanel selectScopePanel = new SelectExportScopePanel();

			SplittedDlg dialog = SplittedDlg
					.create(getApplicationSurface().getWindow(),
							selectScopePanel, ControlPanel.OK_CANCEL_HELP);
			dialog.show();
			if (dialog.getControlPanel().getResult() == ControlPanel.CANCEL)
				return;
			scope = selectScopePanel.getScope();
		}

		Image image = null;
		if (scope == 0) // 0 : selected figures export
		{
			// The image is the size of the selection and is shifted so the selection's top-left
			// corner lands at 0,0. Example: bounds at 100,50 of size 200x80 give a 200x80 image
			// drawn with translate(-100,-50).
			Rectangle selectionBounds = view.getSelectionBounds();
			
			try
			{
				image = getApplicationSurface().createImage(selectionBounds.width,
					selectionBounds.height);
			}
			catch (OutOfMemoryError e)
			{
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, selectionBounds.width, selectionBounds.height);
			g.translate(-selectionBounds.x, -selectionBounds.y);
			view.drawSelection(g);
		}
		else // 1 : whole diagram export. 
		{
			// The whole diagram uses the drawing's view size at 100% zoom.
			Dimension viewSize = ((LogoDrawing) drawing()).getViewSize100();
			try
			{
				image = getApplicationSurface().createImage(viewSize.width, viewSize.height);
			}
			catch (OutOfMemoryError e)
			{
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, viewSize.width, viewSize.height);
			view.drawDrawing(g);
		}
		try
		{
			// Jimi writes the image to the given path, and running out of memory only shows the
			// too-large message.
			Jimi.putImage(image, file.getPath());
		}
		catch(OutOfMemoryError oe){
			showErrorMessage();
		}
		catch (Exception ie)
		{
			// Other encoder failures become an IOException with the same message.
			throw new IOException(ie.getMessage());
		}
	}

	/**
	 * Saves the drawing as PDF file.
	 * 
	 * @param fileName
	 * @param isNewFile 
	 */
	protected void saveAsPDF(String fileName, boolean isNewFile) throws IOException
	{
		LogoPrinter printer = new LogoPrinter(this);

		// Nothing is written unless the print-scope dialog ends with OK.
		if (printer.showPrintScopeDialog() == ControlPanel.OK)
		{
			try
			{
				Document document = new Document();
				PdfWriter writer = PdfWriter.getInstance(document,
						new FileOutputStream(fileName));
				writer.open();
				PdfContentByte cb = writer.getDirectContent();
				DefaultFontMapper mapper = new DefaultFontMapper();

				// getBook is given a Graphics2D from a small 20x20 template before the real page
				// templates exist.
				PdfTemplate tp = cb.createTemplate(20, 20);
				Graphics2D g2d = tp.createGraphics(20, 20, mapper);

				// not portable: assumes the Windows fonts directory
				mapper.insertDirectory("c:\\winnt\\fonts");
				Pageable book = printer.getBook(g2d);
				int i, temp = book.getNumberOfPages();
				// Each page of the book becomes one PDF page with the paper size of its own page
				// format.
				if (temp > 0)
				{
					document.setPageCount(temp);
					for (i = 0; i < temp; i++)
					{
						PageFormat pf = book.getPageFormat(i);
						float width = (float) pf.getPaper().getWidth();
						float height = (float) pf.getPaper().getHeight();
						com.lowagie.text.Rectangle size = new com.lowagie.text.Rectangle(
								0, 0, width, height);
						// Landscape pages get the rotated paper rectangle.
						if (pf.getOrientation() == 0) // 0:Landscape,1:portrait
							size = size.rotate();
						document.setPageSize(size);
						document.newPage();

						// The document is opened after the first setPageSize, so the first page
						// already has that page's size.
						if (!document.isOpen())
							document.open();
						// Each page is drawn into its own template of the page size, placed at the
						// origin.
						tp = cb.createTemplate(size.width(), size.height());
						g2d = tp.createGraphics(size.width(), size.height(),
								mapper);
						Printable p = book.getPrintable(i);
						p.print(g2d, pf, i);
						g2d.dispose();
						cb.addTemplate(tp, 0, 0);

					}

					if (document.isOpen())
						document.close();

				}
				else
				{
					// A book with no pages still produces a valid one-page document with a text
					// note.
					document.open();
					document
							.add(new Paragraph("This Page Contains Absolutely Nothing!"));
					document.close();
				}
			} catch (Exception e)
			{
				throw new IOException(e.getMessage());
			}
		}
		else
		{
			// remove the file created for the cancelled export
			File file = new File(fileName);
			// A cancelled export removes only a file that this save created. An existing file is
			// left as it was.
			if(isNewFile && file.exists()) {
				file.delete();
			}
		}
	}

	protected void saveAsSVG(String fileName) throws IOException
	{
	}

	public void selectionChanged(DrawingView view)
	{
		ActionFactory actionFactory = getActionManager().getActionFactory();
		// Selection actions
		int selectedFigureCount = view.selectionCount();

		// With at least one figure selected, cut, copy, delete and the z-order actions are
		// enabled.
		boolean greaterZero = selectedFigureCount > 0;
		actionFactory.getAction("CutAction").setActivated(
				greaterZero);
		actionFactory.getAction("CopyAction").setActivated(
				greaterZero);
		actionFactory.getAction("DeleteFiguresAction").setActivated(
				greaterZero);

		actionFactory.getAction("MarkedToFrontAction")
				.setActivated(greaterZero);
		actionFactory.getAction("MarkedToBackAction")
				.setActivated(greaterZero);

		// Alignment and spacing need at least two selected figures.
		boolean greaterOne = selectedFigureCount > 1;
		actionFactory.getAction("AlignBlocksAutomaticallyAction")
				.setActivated(greaterOne);
		actionFactory.getAction("AlignVerticalAction")
				.setActivated(greaterOne);
		actionFactory.getAction("AlignHorizontalAction")
				.setActivated(greaterOne);
		actionFactory.getAction("SpaceHorizontalAction")
				.setActivated(greaterOne);
		actionFactory.getAction("SpaceVerticalAction")
				.setActivated(greaterOne);

		// Snap to grid needs a selection and grid attraction switched on.
		actionFactory.getAction("SnapToGridAction").setActivated(
				greaterZero && getGridInfo().gridAttractionIsOn());

		// Editing block properties needs exactly one selected figure, and it must be a
		// BlockFigure.
		boolean singleBlockSelection = (selectedFigureCount == 1)
				&& (view.selection().elementAt(0) instanceof BlockFigure);
		actionFactory.getAction("EditBlockPropertiesAction")
				.setActivated(singleBlockSelection);

		// Wrap text needs exactly one CommentTextFigure selected. Its selected state mirrors that
		// figure's wrap flag and is cleared otherwise.
		boolean singleCommentSelection = (selectedFigureCount == 1)
				&& (view.selection().elementAt(0) instanceof CommentTextFigure);
		actionFactory.getAction("WrapTextAction").setActivated(
				singleCommentSelection);
		// selected if option only is set
		if (singleCommentSelection)
			((WrapTextAction) actionFactory.getAction("WrapTextAction"))
					.setSelected(((CommentTextFigure) view.selection()
							.elementAt(0)).isWrapText());
		else
			((WrapTextAction) actionFactory.getAction("WrapTextAction"))
					.setSelected(false);

	}

	public void invokeSelectionToolAction()
	{
		ActionFactory actionFactory = getActionManager().getActionFactory();
		// Nothing happens without a block tree, while any toolbar tool is selected, or while a
		// block is locked in the tree.
		if (null == fTreeImageBlockTool || !isNoMutexToolActionSelectedInToolBar()
				|| fTreeImageBlockTool.isBlockLockedInBlockTree(this.getView()))
		{
			return;
		}

		((SelectionToolAction) actionFactory
				.getAction("SelectionToolAction")).doIt();

	}

	public TreeImageBlockTool getTreeImageBlockTool()
	{
		return fTreeImageBlockTool;
	}

	/**
	 * Checks that no tool action of the tool bar is selected.
	 * 
	 * @return boolean
	 */
	protected boolean isNoMutexToolActionSelectedInToolBar()
	{
		ActionFactory actionFactory = getActionManager().getActionFactory();
		// Each listed drawing, simulation and online-test tool is checked, then each block tool
		// button.
		if (((SelectionToolAction) actionFactory
				.getAction("SelectionToolAction")).isSelected()
				|| ((ConnectionToolAction) actionFactory
						.getAction("ConnectionToolAction"))
						.isSelected()
				|| ((CutConnectToolAction) actionFactory
						.getAction("CutConnectToolAction"))
						.isSelected()
				|| ((ConnectedTextToolAction) actionFactory
						.getAction("ConnectedTextToolAction"))
						.isSelected()
				|| ((SimulationToolAction) actionFactory
						.getAction("SimulationToolAction"))
						.isSelected()
				|| ((OnlineTestToolAction) actionFactory
						.getAction("OnlineTestToolAction"))
						.isSelected())
		{
			return false;
		}
		else
		{
			// Block tool actions may be created here on first use.
			BlockToolAction[] blockToolActions = getBlockToolActions();

			for (int i = 0; i < blockToolActions.length; i++)
			{
				if (blockToolActions[i].isSelected())
				{
					return false;
				}
			}

		}

		return true;
	}

	public void setActiveView(LogoDrawingView activeView)
	{
		removeView(activeView);
		addView(activeView);
		// The zoom actions and the zoom value follow the newly active view.
		activeView.getZoomManager().activateDeactivateZoomActions();
		setZoomValue(activeView.getZoomManager().getZoom());
	}

	/**
	 * Shows or hides the simulation palette.
	 * 
	 * @param visibility
	 */
	public void setSimulationPaletteVisible(boolean visibility)
	{
		// Changes only the visibility of the shared Simulation toolbar panel and invalidates it
		// for layout.
		JComponent simulationPanel = Application.getInstance()
				.getWindowManager().getToolbarPanel("Simulation");
		simulationPanel.setVisible(visibility);
		simulationPanel.invalidate();
	}

	public void setStandardToolBarVisible(boolean newValue)
	{
		fStandardToolBar.setVisible(newValue);
	}

	/**
	 * Sets the active tool for the editor and activates it on all views.
	 */

	public void setTool(Tool t, String name, ToolSelectionAction toolSelectionAction)
	{
		// reset in context
		getActionFactory().changeContext(t.getClass());

		// The old tool is deactivated on every view before the switch.
		if (fTool != null)
		{
			Iterator i = this.getViews().iterator();
			while (i.hasNext())
			{
				LogoDrawingView view = (LogoDrawingView) i.next();
				fTool.deactivate(view);
			}
		}

		// The tool action changes only when the tool object changes. The new action is marked
		// selected and named in the status line only when a status line exists.
		if (fTool != t)
		{
			if (fTool != null)
			{
				fTool = null;
				fToolAction.setSelected(false);
			}
			fTool = t;
			fToolAction = toolSelectionAction;
			if (fTool != null && fStatusLine != null)
			{
				fToolAction.setSelected(true);
				fStatusLine.setText(name);
			}
		}

		// for all views
		Iterator i = this.getViews().iterator();
		// Even when the same tool is set again, each view gets its cursor and the tool is
		// activated again.
		while (i.hasNext())
		{
			LogoDrawingView view = (LogoDrawingView) i.next();

			view.setCursor(t.getCursor());
			t.activate(view);

		}

	}

	/**
	 * Toggles the grid for the drawing view.
	 */

	public void toggleGrid()
	{
		// The dialog edits gridInfo. It is applied to the view whatever button closed the dialog,
		// then selectionChanged refreshes the snap action.
		GridInfo gridInfo = getGridInfo();

		GridPanel gridPanel = new GridPanel(gridInfo);

		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), gridPanel, ControlPanel.OK_CANCEL_HELP);
		dialog.show();

		getView().setGridInfo(gridInfo);

		selectionChanged(view());

	}

	public void toolDone()
	{
		SelectionToolAction selectionToolAction = (SelectionToolAction) getActionManager()
				.getActionFactory().getAction("SelectionToolAction");
		// Marking the action selected before doIt keeps the toolbar state in step with the tool.
		selectionToolAction.setSelected(true);
		selectionToolAction.doIt();

	}

	/**
	 * Uploads the current wiring diagram.
	 */

	public WiringDiagram uploadWiringDiagram(ProgressListener progressListener, DataTransfer dt)
	{
		Hardware hw = null;
		String hwName = "";
		WiringDiagram wd = null;
		try
		{
			// Without a given transfer, one is chosen with no address. A null or unusable transfer
			// ends the upload with null.
			if (null == dt)
			{
				dt = DataTransferManager.getDataTransfer(true, false, null,
						null);
			}

			if (dt == null || !dt.isTransmissionPossible(getApplicationSurface()))
			{
				return null;
			}
			hw = dt.getHardware();

			// Unknown hardware only triggers a warning, and the upload continues.
			if (hw.getName().equals("Unknown"))
			{
				new LogoError(
						getApplicationSurface(),
						"error.unknownHardwareWrongResult",
						"LOGO! unknown.\nResult may be wrong!",
						JOptionPane.WARNING_MESSAGE).display();
			}
			// Over a TcpLogo8DataTransfer, a device reporting slave mode is refused.
			if(dt instanceof TcpLogo8DataTransfer){
				int bmMode = ((TcpLogo8DataTransfer)dt).checkMasterSlaveMode();
				if(bmMode == Logo.SLAVE_DT_FLAG){
					new LogoError(
							getApplicationSurface(),
							"error.uploadinslave",
							"Can't upload diagram from slave LOGO!",
							JOptionPane.WARNING_MESSAGE).display();
					return null;
				}
			}


			progressListener.setMinimum(0);
			int numberOfTransferBytes = hw.getNumberOfUploadTransferBytes();
			// Adds 20% of extra range: 10000 transfer bytes give a maximum of 12000.
			this.fProgressPoints = (int)(numberOfTransferBytes * 0.2f);
			progressListener.setMaximum(numberOfTransferBytes + fProgressPoints);

			progressListener.setValue(0);
			dt.addProgressListener(progressListener);
			progressListener.setVisible(true);

			hwName = hw.getLocalizedPath() + hw.getLocalizedName();

			Log.println(hwName);
			// LogoProm hardware is refused after the progress dialog is shown. The exception is
			// handled like other ProgramExceptions of the upload.
			if (hw instanceof LogoProm)
			{
				throw new ProgramException(Language.getString(
						"error.prom.noUpload",
						"LOGO! Prom doesn't supported Upload "));
			}
			wd = hw.uploadProgram(dt);


			String s = Language.getString(
					"error.com.uploadOk",
					"Upload successful", hwName);
			showStatus(s);
			Log.println(s);

			// Only Logo4 instances are offered the switch from STOP to RUN after an upload.
			if (hw instanceof Logo4)
			{
				int deviceState = dt.getDeviceState();
				if (deviceState == DataTransfer.TS_STOP)
				{
					int rv = JOptionPane.showConfirmDialog(Application.getInstance().getWindow(),
							Language.getString(
									"onlineTestControl.changeToRunQuestion",
									"The device is in STOP mode.\nChange to RUN?"),
							Language.getString("hardware.family.name",
									"Device"),
							JOptionPane.YES_NO_OPTION);
					if (rv == JOptionPane.YES_OPTION)
					{
						dt.rebuildConnection();
						dt.startLogo();
					}
				}
			}

		} catch (ProgramException e)
		{

			// The user text is replaced with the upload-failure text, and the display is queued on
			// the event thread.
			e.setUser(Language.getString(
					"error.com.uploadFailed",
					"Upload failed"));
			Runnable r = new Runnable()
			{
				public void run()
				{
					e.display(Application.getInstance().getWindow(),
							getStatusLine());
				}
			};
			SwingUtilities.invokeLater(r);
			return null;
		} catch (ExceptionAlreadyHandledException e)
		{
			return null;
		} catch (Exception e)
		{
			String s = Language.getString(
					"error.com.uploadFailed",
					"Upload failed");
			Log.println(s);
			showStatus(s);
			e.printStackTrace();
			return null;
		} finally
		{
			// The port is closed on every path, and a failed upload returns null.
			if (dt != null)
			{
				dt.closePort();
				dt = null;
			}

		}
		return wd;

	}

	public boolean checkDrawing()
	{
		// Always returns true.
		return true;
	}

	private void createDefaultLayout(WiringDiagram wd)
	{
		// All figures are removed first, then LayoutProducer places the diagram's blocks again.
		FigureEnumeration fEnumeration = drawing().figures();
		Vector allFigures = new Vector<>();
		while (fEnumeration.hasMoreElements()) {
			allFigures.add(fEnumeration.nextElement());
		}
		drawing().removeAll(allFigures);

		LayoutProducer layoutProducer = new LayoutProducer(view(), wd.getBlocks());
		layoutProducer.layout();
		if (((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()) {
			AutoCutLinesAction acla = new AutoCutLinesAction();
			acla.determinLinesAndSplit((LogoDrawing) this.fView.drawing(), this.fView);
		}
	}

	/**
	 * Restores the layout stored in the device; falls back to the default
	 * layout if that fails.
	 * 
	 * @param wd
	 * @param progressListener
	 */
	private void createLogoLayout(WiringDiagram wd, ProgressListener progressListener)
	{
		// The backup is a deep copy whose block list is refilled with wd's own Block objects, so a
		// fallback default layout places the same blocks that wd holds.
		Object bckup = Util.deepCopy(wd);
		((WiringDiagram) bckup).getBlocks().clear();
		((WiringDiagram) bckup).getBlocks().addAll(wd.getBlocks());
		byte[] layoutBytes = null;

		// Logo8Update4 hardware keeps encrypted layout data. Other hardware gives the raw layout
		// memory.
		if (wd.getHardware() instanceof Logo8Update4) {
		    layoutBytes = this.getLogo84LayoutData(wd);
        } else {
            layoutBytes = this.getLogo8LayoutData(wd);
        }
		// A null result, such as a failed decryption, falls back to the default layout of the
		// backup.
		if (layoutBytes == null)
		{
			createDefaultLayout((WiringDiagram) bckup);
			return;
		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				layoutBytes);

		LayoutProducerBin layoutMemory = new LayoutProducerBin(view(),
				byteArrayInputStream);

		layoutMemory.setProgressListener(progressListener);
		try
		{
			layoutMemory.layoutBin();
		} catch (ExceptionAlreadyHandledException e)
		{

			// The warning is skipped when the message says the exception was already handled
			// downstream. Either way, the default layout is used.
			if (!"Exception already handled downstairs".equals(e.getMessage()))
			{
				JOptionPane.showMessageDialog(getApplicationSurface(), Language
						.getString("msg.com.DiagramChangedInLogo",
								"Diagram Changed in Logo, use default layout."),
						"Warning", JOptionPane.WARNING_MESSAGE);
			}
			
			createDefaultLayout((WiringDiagram) bckup);

		} catch (Exception e)
		{
			JOptionPane.showMessageDialog(getApplicationSurface(), Language
					.getString("msg.com.RecoveryError",
							"Recovery layout error, use default layout."),
					"Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			createDefaultLayout((WiringDiagram) bckup);

		}
	}
	
	/**
	 * Each int of memory block 0 is narrowed to its low byte.
	 */
	private byte[] getLogo8LayoutData(WiringDiagram wd) {
	    int[] layoutMems = ((Logo) wd.getHardware()).getMemory("Layout Memory").getMemoryBlock(0);
	    byte[] layoutDataBytes = new byte[layoutMems.length];
	    for (int i = 0; i < layoutMems.length; i++) {
            layoutDataBytes[i] = (byte) layoutMems[i];
        }
	    
	    return layoutDataBytes;
	}
	
	private byte[] getLogo84LayoutData(WiringDiagram wd) {
	    // Layout memory starts with a 4-byte length, then a 12-byte IV at offset 4, a 32-byte
	    // encrypted key at offset 16, and the encrypted data from offset 48.
	    Memory layoutMemory = ((Logo) wd.getHardware()).getMemory("Layout Memory");
	    int[] layoutMems = layoutMemory.getMemoryBlock(0);
	    layoutMemory.setPosition(0);
        int layoutFirst4Bytes = layoutMemory.nextDoubleWord();
        
        // The raw memory is returned unchanged when the length is not positive, does not fit after
        // the 48 header bytes, or the security header marks the layout as modified. Example: 1000
        // bytes of memory allow lengths from 1 to 952.
        if (layoutFirst4Bytes <= 0 || layoutFirst4Bytes > layoutMems.length - 48
                || isLayoutModified(wd, wd.getDrawingProperties().getPassword())) {

            byte[] defaultLayoutDatas = new byte[layoutMems.length];
            for (int i = 0; i < layoutMems.length; i++) {
                defaultLayoutDatas[i] = (byte) layoutMems[i];
            }

            return defaultLayoutDatas;
        }

        byte[] ivValueBytes = new byte[12];
        for (int i = 0; i < ivValueBytes.length; i++) {
            ivValueBytes[i] = (byte) layoutMems[i + 4];
        }
        
        byte[] encryptedRandomAESKeyBytes = new byte[32];
        for (int i = 0; i < encryptedRandomAESKeyBytes.length; i++) {
            encryptedRandomAESKeyBytes[i] = (byte) layoutMems[i + 16];
        }

        // The 32 key bytes are decrypted with the diagram key before they can open the layout.
        byte[] layoutAESKey = getLayoutAESKeyValue(encryptedRandomAESKeyBytes);
        
        int layoutLength = layoutFirst4Bytes;
        byte[] encryptLayoutData = new byte[layoutLength];
        int layoutDataOffset = 48;
        
        for (int i = 0; i < layoutLength; i++) {
            encryptLayoutData[i] = (byte) layoutMems[i + layoutDataOffset];
        }
        
        // A decryption failure is printed, and null is returned to createLogoLayout.
        byte[] layoutDataBytes = null;
        try {
             layoutDataBytes = getDecryptLayoutData(wd, ivValueBytes, layoutAESKey, encryptLayoutData);
        } catch (ProgramException e) {
            e.printStackTrace();
        }

	    return layoutDataBytes;
	}

    private boolean isLayoutModified(WiringDiagram wd, String password) {
        boolean result = false;
        // The header metadata is decrypted with AES-GCM, using a key and IV taken from the header
        // descriptor and the password.
        byte[] encryptedHeadPart2Bytes = ((Logo8Update4) wd.getHardware()).getSecurityHeaderMetadata();
        byte[] securityHeaderPart1Bytes = ((Logo8Update4) wd.getHardware()).getSecurityHeaderDescriptor();
        try {
            byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
            byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);
            
            Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), sym_key, ivValue);
            
            byte[] decryptedData = decryptCipher.doFinal(encryptedHeadPart2Bytes);
            
            // The byte at offset 21 of the decrypted metadata is the layout flag, and 1 means
            // modified. A decryption failure is printed and reported as not modified.
            byte layoutFlag = decryptedData[21];
            if (layoutFlag == 1) {
                result = true;
            }
        } catch (IllegalBlockSizeException | BadPaddingException | ProgramException e) {
            e.printStackTrace();
        } 
        return result;
    }

    private byte[] getLayoutAESKeyValue(byte[] encryptedLayoutAESKeyBytes) {
        byte[] aesKeyValue = new byte[32];
        
        // The key bytes are decrypted with the stored diagram key of type LDK83 in ECB mode,
        // without an IV.
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
        
        try {
            aesKeyValue = decryptCipher.doFinal(encryptedLayoutAESKeyBytes);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return aesKeyValue;
    }
	
    private byte[] getDecryptLayoutData(WiringDiagram wd, byte[] ivValue, byte[] layoutAESKey, byte[] encryptLayoutData) throws ProgramException {
        String password = wd.getDrawingProperties().getPassword();
        // The layout key is derived by Logo8Update4SecurityUtil from the decrypted key and the
        // drawing's password.
        byte[] layout_sym_key = Logo8Update4SecurityUtil.getLayoutSymKeyValue(layoutAESKey, password);
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), layout_sym_key, ivValue);
        
        byte[] layoutDatas = null;
        try {
            layoutDatas = decryptCipher.doFinal(encryptLayoutData);
            return layoutDatas;
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            throw new ProgramException(Language.getString("error.bin.decrypte.wrong.layout", "Decrypt layout failed."));
        }
        
    }
	
	/**
	 * Uploads the current logo diagram.
	 */

	public boolean upload(ProgressListener progressListener, DataTransfer dt)
	{

		showStatus(Log.printStartSequence(Language.getString(
				"msg.com.uploadFrom", "LOGO!-->PC",
				Language.getString("hardware.family.name",
						"Device"))));
		// A null diagram means the upload failed or was refused, and has already been reported.
		WiringDiagram wd = uploadWiringDiagram(progressListener, dt);
		if (wd == null)
			return false;
		
		processUploadedWiringDiagram(wd, progressListener);
		return true;
	}

	/**
	 * handle wiringdiagram after upload
	 * 
	 * @param wd
	 * @param progressListener
	 */
	public void processUploadedWiringDiagram(WiringDiagram wd,
			ProgressListener progressListener)
	{
		// setWiringDiagram already sets the hardware, so the second call finds the same name and
		// only rechecks block availability.
		this.setWiringDiagram(wd);
		this.setHardware(wd.getHardware());

		// setLayout

		progressListener.setNote(Language.getString(
				"upload.layout",
				"Layout..."));

		if (wd.getHardware().supports("supportLayoutMemory"))
		{
			// Layout memory is restored with the upload's progress listener.
			createLogoLayout(wd, progressListener);
		}
		else
		{
			createDefaultLayout(wd);
		}

		// For UDF hardware, the UDF block state of the drawing is refreshed after layout.
		if (wd.getHardware().supports("UDF"))

		{
			// update the udf block state
			((LogoDrawing) this.fView.drawing()).updateUDFBlockState(true);
		}
		setZoomValue(this.view().getZoomManager().getZoom());
	}

	public LogoDrawingView view()
	{
		// The base view is always created as a LogoDrawingView here, which this cast relies on.
		return (LogoDrawingView) super.view();
	}

	public void setWiringDiagram(WiringDiagram wiringDiagramFup)
	{
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		// Without a drawing, nothing is changed.
		if (logoDrawing != null)
		{
			WiringDiagram oldWiringDiagram = logoDrawing.getWiringDiagram();
			if (oldWiringDiagram != null)
			{
				// The listener moves from the old diagram to the new one, so only the shown
				// diagram drives hardware changes.
				oldWiringDiagram.removeHardwareChangedListener(this);
			}

			logoDrawing.setWiringDiagram(wiringDiagramFup);// contains the
															// FUP

			this.setHardware(wiringDiagramFup.getHardware());

			wiringDiagramFup.addHardwareChangedListener(this);

			if (fTreeImageBlockTool != null)
			{
				wiringDiagramFup.addUsedResourcesChangedListener(fTreeImageBlockTool);
			}
		}
	}

	private void remediateLogoDrawing(final WiringDiagram wiringDiagram,
			final LogoDrawing drawing)
	{
		// Iterates over a copy because figures are removed inside the loop.
		final Vector figures = new Vector<>(drawing.getFigures());
		for (Object f : figures)
		{
			if (f instanceof BlockFigure)
			{
				final BlockFigure blockFigure = (BlockFigure) f;

				Block block = blockFigure.getBlock();
				// A BlockFigure stays when its block is in the diagram or is a ContactBlock with a
				// referenced out connector. Because && binds tighter than ||, either condition
				// alone keeps it.
				if (block != null && wiringDiagram.getBlocks().contains(block)
						|| block instanceof ContactBlock
						&& ((ContactBlock) block).getReferencedOutConnector() != null)
				{
					continue;
				}
				drawing.remove(blockFigure);
				if (Global.debug)
				{
					System.err
							.println("\tdelete block figure:\t" + blockFigure.toString());
				}
			}
		}
	}

	private void remediateWiringDiagram(final WiringDiagram wiringDiagram,
			final LogoDrawing drawing)
	{
		// Iterates over a copy because deleteBlock changes the diagram's block list. Every block
		// without a figure in the drawing is deleted.
		final Vector blocks = new Vector<>(wiringDiagram.getBlocks());
		for (Object b : blocks)
		{
			if (b instanceof Block)
			{
				final Block block = (Block) b;
				final BlockFigure blockFigure = drawing.getBlockFigure(block);
				final boolean exist = blockFigure != null;

				if (Global.debug)
				{
					System.out
							.println("Check block:\t" + block.getNumberString() + "[" + block.getName() + "]");
					System.out.println("\tResults:\t" + exist);
				}

				if (!exist)
				{
					wiringDiagram.deleteBlock(block);
					if (Global.debug)
					{
						System.err
								.println("\tDelete block:\t" + block.getNumberString());
					}
				}
			}
		}
	}

	public View loadDocument(File file, ProgressListener progressListener)
	{
		try
		{
			// A fresh view is created before any loader runs, so each loader fills a new drawing.
			fView = createDrawingView();

			if (file.getName().toLowerCase().endsWith(".xml"))
			{
				loadXmlFile(file);
			}
			else
			{
				// .hex files are not opened here, and null is returned.
				if (file.getName().toLowerCase().endsWith(".hex"))
				{
					return null;
				}
				else if (file.getName().toLowerCase().endsWith(".bin"))
				{
					if (!loadBinFile(file, progressListener))
					{
						return null;
					}
				}
				else if (file.getName().toLowerCase().endsWith("lgo"))
				{
					// The extension test has no dot, so any name ending in lgo is imported. The
					// demo version refuses with an access-denied LogoIOException.
					if (Version.getCurrentVersion().isDemoVersion())
					{
						String s = Language.getString(
								"msg.noImport",
								"No import of .lgo-file in the demoversion");
						showStatus(s);
						Log.println(s);
						throw new LogoIOException(
								"msg.accessDenied", s);
					}
					else
						readFromImport(file.getPath(), progressListener);
				}
				else
				{
					String absoluteFilename = file.getAbsolutePath();
					// A serialized drawing is loaded, then checked both ways: blocks without
					// figures leave the diagram first, then figures whose blocks are not in the
					// diagram leave the drawing.
					loadDrawing(absoluteFilename, progressListener);
					// check and correct drawing
					LogoDrawing drawing = (LogoDrawing) drawing();
					WiringDiagram wiringDiagram = drawing.getWiringDiagram();
					remediateWiringDiagram(wiringDiagram, drawing);
					remediateLogoDrawing(wiringDiagram, drawing);
					// The store path and the unmodified state are set after the clean-up, so the
					// clean-up does not leave the drawing marked as changed.
					drawing.setStorePath(absoluteFilename);
					drawing.setModified(false);
					wiringDiagram.addHardwareChangedListener(this);
					if (this.viewLoadedListener != null)
					{
						this.viewLoadedListener.fillDrawingView((View) fView);
					}
					wiringDiagram.hardwareChanged(wiringDiagram.getHardware());
					showStatus(Language.getString(
							"msg.readSuccessful",
							"Read successful"));
				}

			}
			
	        // Every path that reaches here ties the save action to the new model's file events.
	        SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
	        getView().getModel().addModelFileListener(saveDrawingAction);

			return (View) fView;
		}
		catch(LogoPasswordException e){
			e.showError();
			return null;
		}
		catch (LogoIOException e)
		{
			// The access-denied, cannot-read and wrong-diagram-type errors show the exception's
			// own message. Other LogoIOExceptions get a load error naming the file.
			if (e.getType() != "msg.accessDenied" && e.getType() != "cantRead" &&
					e.getType() != "msg.errDiagramType")
			{

				String[] arr =
				{ file.getPath() };

				String errorKey = "error.openFile";
				String defaultErrorMessage = "Loading " + file.getPath() + " failed";
				// The first character of the extension from Util is dropped before comparing. lsc
				// reports not-FBD, lld not-LAD and lma not-UDF, and anything else the generic load
				// error.
				String fileExtension = Util.getFileExtension(arr[0]).substring(1);
				if ("lsc".equals(fileExtension) )
				{
					errorKey = "msg.errNotFbdDiagram";
					defaultErrorMessage = file.getPath() + " is not a FBD diagram, please check it";
				}
				else if ("lld".equals(fileExtension) )
				{
					errorKey = "msg.errNotLadDiagram";
					defaultErrorMessage = file.getPath() + " is not a LAD diagram, please check it";
				}
				else if ("lma".equals(fileExtension) )
				{
					errorKey = "msg.errNotUdfDiagram";
					defaultErrorMessage = file.getPath() + " is not a UDF diagram, please check it";
				}
				new LogoError(getApplication().getApplicationSurface(),
						errorKey,
						defaultErrorMessage, arr,
						JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
			}
			else
			{
				new LogoError(getApplication().getApplicationSurface(), e.getMessage()).display();
			}
			return null;
		}
		catch (IOException e)
		{
			Log.println(Language.getString("error.openFile",
					"Reading % failed", file));

			// Corrupt stream content is reported as unknown file content. Otherwise the
			// exception's message is logged, or its toString when there is no message.
			if (e instanceof StreamCorruptedException)
			{
				String s = Language.getString(
						"msg.unknownFileType",
						"Unknown file content");
				showStatus(s);
				Log.println(s);
			}

			else if (e.getMessage() != null)
			{
				Log.println(e.getMessage());
			}
			else
			{
				Log.println(e.toString());
			}

			return null;
		}
	}

	private void showErrorMessage()
	{		
		// Shown when building or encoding an export image runs out of memory.
		new LogoError(null, "error.dialog.tooLargeImage",//$NON-NLS-1$
				"The image is too big.",//$NON-NLS-1$
				0).display();
	}

	protected String createLocalLibFileName(File f)
	{
		String parantDir = f.getParent();
		String name = f.getName();
		// Puts a dot before the base name in the same folder, using a backslash: C:\dir\plan.lsc
		// gives C:\dir\.plan. A name without a dot makes substring throw
		// StringIndexOutOfBoundsException.
		int dot = name.lastIndexOf('.');
		String libFileName = "." + name.substring(0, dot);//$NON-NLS-1$
		return parantDir + "\\" + libFileName;//$NON-NLS-1$
	}

	public UDFLibrary getUDFLibrary()
	{
		// Created on first use and kept for the editor's lifetime.
		if (udfLibrary == null)
			udfLibrary = new UDFLibrary();
		return udfLibrary;
	}
	
	public StandardDrawingView getStandardDrawingView(){
		return fView;
	}
	
	public View createEmptyView() {
		fView = createDrawingView();
		return getView();
	}
	
	@Override
	public String toString() {
		// Returns the drawing's file name, or null when there is no drawing.
		if(fDrawing != null) {
			return ((LogoDrawing)fDrawing).getFile().getName();
		}
		return null;
	}

  public boolean isStartDiagram() {
    return isStartDiagram;
  }

  public void setStartDiagram(boolean isStartDiagram) {
    this.isStartDiagram = isStartDiagram;
  }
  
  @Override
  public void setDrawing(StandardDrawing drawing) {
    // Setting the same drawing again does nothing, which avoids registering listeners twice.
    if (drawing == fDrawing) {
      return;
    }
    // The old drawing drops its model file listeners before the base class replaces it.
    if (fDrawing instanceof LogoDrawing) {
      ((LogoDrawing) fDrawing).clearModelFileListener();
    }
    super.setDrawing(drawing);
    // Every LogoDrawingView of this editor is switched to the new drawing.
    for (Object view : getViews()) {
      if (view instanceof LogoDrawingView) {
        ((LogoDrawingView) view).setDrawing(drawing);
      }
    }

    if (fDrawing instanceof LogoDrawing) {
      SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory()
          .getAction("SaveDrawingAction");
      ((LogoDrawing) fDrawing).addModelFileListener(saveDrawingAction);
      // setHardware from logo drawing.
      if (getStatusLine() != null) {
        ((LogoComfortStatusLine) getStatusLine())
            .setHardware(((LogoDrawing) fDrawing).getWiringDiagram().getHardware());
      }
      // In the project model, the new drawing is marked modified. Otherwise its own flag is set
      // again.
      if(Application.getInstance().isProjectModel()) {
        ((LogoDrawing) fDrawing).setModified(true);
    	} else {
    		((LogoDrawing) fDrawing).setModified(((LogoDrawing) fDrawing).isModified());
    	}
      
      // Palettes and actions follow the new drawing's hardware.
      setHardware(((LogoDrawing) fDrawing).getWiringDiagram().getHardware());
    }
  }

  protected void readFromObjectInput(String file, ProgressListener progressListener)
      throws IOException {
    super.readFromObjectInput(file, progressListener);
    try {
      LogoDrawing logoDrawing = (LogoDrawing) fDrawing;
      // Runs after the base class has deserialized the drawing into fDrawing.
      logoDrawing.constructConstraint();
      WiringDiagram wd = logoDrawing.getWiringDiagram();
      // A drawing of unknown hardware gets the first suitable hardware. A null or empty list ends as an
      // IOException with the "No suitable Hardware" text.
      if (logoDrawing.isUnknownV2()) {
        Hardware[] suitableHW = wd.getSuitableHardware(new ArrayList<>());
        if (suitableHW == null) {
          throw new ClassNotFoundException("SuitableHardware");
        }
        try {
          wd.setHardware(suitableHW[0]);
        } catch (ArrayIndexOutOfBoundsException e) {
          throw new ClassNotFoundException("SuitableHardware");
        }
      }

      // Needed to attach the WD to the block figures
      logoDrawing.registerListeners();
    } catch (ClassNotFoundException e) {

      String s;
      // Only the SuitableHardware marker maps to the localized message. Other missing classes are
      // named in the status line and on the console before the IOException is thrown.
      if (e.getMessage().equals("SuitableHardware")) {
        s = Language.getString("log.msg.noSuitableHardware",
            "No suitable Hardware found");
      } else {
        s = "Class not found: " + e;
        showStatus(s);
        System.out.println(s);
      }
      throw new IOException(s);
    }
  }

  public void setViewLoadedListener(IViewLoadedListener viewLoadedListener) {
    this.viewLoadedListener = viewLoadedListener;
  }
  
	public List<String> downloadBatch(List<DataTransfer> dts)
	{
		// Slot 0 is the cancel flag shared with the window listeners below. A map that is safe for
		// concurrent use lets the window events and the loop see the same value.
		Map<Integer, Boolean> cancelStatusMap = new ConcurrentHashMap<>(); 
		cancelStatusMap.put(0, false);
		ProgressContentIndicator progressContentIndicator = new ProgressContentIndicator(
				Application.getInstance().getApplicationSurface().getWindow(),
				Language.getString("msg.batchDownload.canceling",
						"Canceling download process..."),
				Language.getString("msg.batchDownload.cancelingContent",
						"The subsequent download will be cancelled"));
		
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram().getFup();
		
		// The diagram's IP address is blanked for the whole batch, and the finally block restores
		// it.
		String wdIPAddress = wd.getNetworkInfo().getIPAddress();
		wd.getNetworkInfo().setIPAddress("");

		showStatus(Log.printStartSequence(Language.getString("msg.com.downloadTo",
				"PC-->LOGO!", Language.getString("hardware.family.name",
						"Device"))));
		displayDict(wd.getWarnings());

		ProgressIndicator progressListener = new ProgressThreadIndicator(getApplicationSurface().getWindow());
		
		progressListener.setNote(Language.getString("msg.datatransfer",
				"Tranfering data..."));


		List<String> succeedDevice = new ArrayList<>();
		Hashtable ht = wd.getErrors();
		try
		{
			// Devices are only contacted when the diagram has no errors.
			if (ht.size() == 0)
			{
				for ( DataTransfer dt : dts)
				{
					try
					{
						// Cancellation is checked before each device, so a device already being
						// written to is finished first.
						if(cancelStatusMap.get(0)) {
							break;
						}
						dt.rebuildConnection();
						
						String deviceIP;
						// For a remote address of the form host:port, only the host part is kept.
						if(dt.getRemoteAddress().contains(":")) {
							deviceIP = dt.getRemoteAddress().split(":")[0];
						} else {
							deviceIP = dt.getRemoteAddress();
						}
						
						progressListener = new ProgressThreadIndicator(getApplicationSurface().getWindow());
						progressListener.setNote(Language.getString("msg.datatransfer",
								"Tranfering data..."));
						progressListener.setTitle(Language.getString("msg.com.downloadTo",
								"PC --> Device", Language
								.getString("hardware.family.name", "Device")) + "(" + deviceIP + ")");
						progressListener.setMinimum(0);
						progressListener.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
						progressListener.setVisible(true);
						// Closing a device's progress window sets the cancel flag and shows a
						// cancelling notice. Closing that notice clears the flag again, so the
						// batch goes on.
						progressListener.addWindowListener(new WindowAdapter() {

							@Override
							public void windowClosing(WindowEvent e) {
								cancelStatusMap.put(0, true);
								progressContentIndicator.setVisible(true);
								progressContentIndicator.addWindowListener(new WindowAdapter() {
									@Override
									public void windowClosing(WindowEvent e) {
										cancelStatusMap.put(0, false);
									}
								});
							}

							@Override
							public void windowClosed(WindowEvent e) {
								progressContentIndicator.dispose();
							}
						});

						// A device that cannot be reached, fails its SD-card copy or is in editing
						// state is skipped. The exception lands in the per-device catch.
						if (!dt.isTransmissionPossibleBatch(getApplicationSurface()))
						{
							throw new ExceptionAlreadyHandledException();
						}

						if (dt.isCopyToSDCard())
						{
							if (!dt.downloadToSDCard())
							{
								throw new ExceptionAlreadyHandledException();
							}
						}

						int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);
						if (tmpDelay != -1)
						{
							if (tmpDelay > 0)
							{
								Thread.sleep(tmpDelay);
							}
						}

						if (wd.getHardware().supports("transmissionPossible")
								&& dt.getDeviceState() == DataTransfer.TS_EDITING)
						{
							throw new ExceptionAlreadyHandledException();
						}
						dt.addProgressListener(progressListener);
						view().download(dt);
						if (Global.fun)
						{
							SoundProxy.getInstance().getClip("TransferOk.au").play();
						}
						showStatus(Language.getString("error.com.downloadOk",
								"Download successful"));
						Log.println("log.downloadOk", "*** Download succesful");
						progressListener.dispose();
						// Only devices that reach this point are returned as successful.
						succeedDevice.add(deviceIP);
					}
					catch (Exception e)
					{
						if (null != progressListener) {
							progressListener.dispose();
						}
						e.printStackTrace();
						continue;
					}

				}
				
				// After all downloads, a single question covers every stopped device in the batch,
				// including devices that failed.
				if (wd.getHardware().supports("transmissionPossible"))
				{
					boolean existsStopedDevices = existsStopedDevices(dts);
					if (existsStopedDevices)
					{
						int rv = JOptionPane.showConfirmDialog(Application.getInstance().getWindow(),
								Language.getString(
										"onlineTestControl.changeToRunQuestion",
										"The device is in STOP mode.\nChange to RUN?"),
								Language.getString("hardware.family.name", "Device"),
								JOptionPane.YES_NO_OPTION);
						if (rv == JOptionPane.YES_OPTION)
						{
							ProgressContentIndicator startIndicator = new ProgressContentIndicator(
									Application.getInstance().getApplicationSurface().getWindow(),
									Language.getString("msg.batchDownload.starting",
											"Starting"),
									Language.getString("msg.batchDownload.startingContent",
											"Starting the device"));
							startIndicator.setVisible(true);
							
							// Each device found in STOP is reconnected if needed and started. A
							// failure only skips that device.
							for (DataTransfer dt : dts)
							{
								try 
								{
									if (!dt.isTransmissionPossibleBatch(getApplicationSurface()))
									{
										dt.rebuildConnection();
									}

									int deviceState = dt.getDeviceState();
									if (deviceState == DataTransfer.TS_STOP)
									{
										if (!dt.isTransmissionPossibleBatch(getApplicationSurface()))
										{
											dt.rebuildConnection();
										}
										dt.startLogo();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									continue;
								}
							}

							startIndicator.dispose();
						}
					}
				}

				return succeedDevice;
			}
			else 
			{
				showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
				displayDict(wd.getErrors());
				String error = Language.getString("error.com.downloadFailed", "Download failed");
				String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
				Log.println(error);
				// With errors, nothing is sent, and the empty list is returned through the catch
				// block.
				throw new ExceptionAlreadyHandledException();
			}
		} catch (ExceptionAlreadyHandledException e) {

			e.printStackTrace();
			return succeedDevice;

		} catch (Exception e) {

			e.printStackTrace();
			progressListener.setVisible(false);

			// A ProgramException that does not want a dialog returns the devices done so far.
			if (e instanceof ProgramException)
				if (!((ProgramException) e).isShowDialog()) {
					return succeedDevice;
				}

			String s1 = Language.getString("error.com.downloadFailed", "Download failed");
			if (e instanceof ProgramException
					&& (((ProgramException) e).getUser() != null)) {
				s1 = ((ProgramException) e).getUser();
				if ("NotInSameSubnet"
						.equals(((ProgramException) e).getUser())) {
					s1 = Language.getString(
							"error.com.downloadFailed.notsamesubnet",
							"Download successfully, now remote Device and LOGO! Soft Comfort are not in same subnet, please reconnect it");
				}
			} else if (e instanceof TransmissionFailedException
					&& ((TransmissionFailedException) e).getError() == 246) {
				s1 = Language.getString("changeDeviceState.ineditingstate",
						"Can't switch to run mode.");
			}

			showStatus(s1);
			Log.println(s1);

			return succeedDevice;

		} finally {

			// Restores the IP address and closes every non-null transfer on every path.
			wd.getNetworkInfo().setIPAddress(wdIPAddress);
			if(dts.size()>0) {
				dts.stream().filter(d->null != d).forEach(d->d.closePort());
			}
			
			if (null != progressListener)
			{
				progressListener.dispose();
			}

			showDiscardUnicodesMessageInfo();
		}
	}

	private boolean existsStopedDevices(List<DataTransfer> dts) {
		// A device whose state cannot be read counts as stopped, so the RUN question is still
		// asked.
		return dts.stream().anyMatch(dt->{
			try {
				int deviceState = dt.getDeviceState();
				if(deviceState == DataTransfer.TS_STOP
						) {
					return true;
				}
				
				return false;
			} catch (Exception e) {
				return true;
			}
		});
	}
	
	public boolean checkWiringDiagramErrors() 
	{
		// Checks the same errors that download checks, with the same message window output and
		// dialog, but returns false instead of throwing.
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram().getFup();

		Hashtable ht = wd.getErrors();
		if ( !ht.isEmpty())
		{
			showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
			displayDict(wd.getErrors());
			String error = Language.getString("error.com.downloadFailed", "Download failed");
			String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
			new LogoError(getApplicationSurface().getWindow(), msg,
					msg, JOptionPane.ERROR_MESSAGE).display();

			Log.println(error);
			return false;
		}
		
		return true;
	}
}
