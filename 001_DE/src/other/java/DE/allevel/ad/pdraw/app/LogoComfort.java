/*
 * Editor for wiring-diagram drawings built on the DrawApplication framework: it creates
 * LogoDrawing documents and LogoDrawingView views, builds block-creation tools from the current
 * Hardware's block groups, and places its message window, tool tree and toolbars into the
 * surface's window manager when activated. The current hardware drives most shared state, because
 * setHardware rebuilds the block tool actions, the block tree and the hardware-dependent actions,
 * and it is reached from drawing creation, hardware change events, uploads, imports and hex
 * loading. Documents are loaded and saved according to their file extension, and device transfers
 * go through DataTransfer with a ProgressListener, closing the port in a finally block. The
 * expected sequence is init, which opens the base application and builds menus and the standard
 * toolbar, then activate, and finally end, which releases tools, actions and references.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.application.DrawApplication;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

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
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.LookAndFeelPanel;
import DE.allevel.ad.logo.app.dialog.MDIManagerSelectionPanel;
import DE.allevel.ad.logo.app.dialog.OptionsPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.dialog.ColorOptionsPanel;
import DE.allevel.ad.logo.dialog.DisplayOptionsPanel;
import DE.allevel.ad.logo.dialog.GeneralOptionsPanel;
import DE.allevel.ad.logo.dialog.GridPanel;
import DE.allevel.ad.logo.dialog.PortSelectionPanel;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.dialog.PropertyPanel;
import DE.allevel.ad.logo.dialog.SelectExportScopePanel;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.dialog.SimulationParameterPanel;
import DE.allevel.ad.logo.dialog.comp.MessageGlobalSettingPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoProm;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.model.WiringDiagram;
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
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.action.AutoCutLinesAction;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.action.SelectLogoAction;
import DE.allevel.ad.pdraw.action.SelectionToolAction;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.action.ToolSelectionAction;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.GridPainter;
import DE.allevel.ad.pdraw.util.ImagePainter;
import DE.allevel.ad.pdraw.util.LayoutProducer;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.pdraw.util.PageLinePainter;
import DE.allevel.ad.pdraw.util.PrintPreview;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.jimi.core.Jimi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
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
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * This class extends DrawApplication and provides the drawing editor for the
 * "Logo-Comfort" application
 */
public class LogoComfort extends DrawApplication implements Editor,
		HardwareChangedListener {
	/**
	 * Created lazily by getMenuManager as a FupMenuManager and set to null again in end.
	 */
	protected MenuManager fMenuManager;

	/**
	 * West border panel holding the scrolled block tree with the tool palette as its toolbar; it
	 * is only assigned in activate when a tree tool exists, and its width is stored under
	 * blockTree.width in end.
	 */
	protected BorderPanelPane.BorderPanel fToolTreePanel;

	/**
	 * Set by activate, cleared by deactivate and reported by isActivated.
	 */
	protected boolean fActivated; // this editor is currently active?

	/**
	 * Assigned by init or setApplication and set to null in end.
	 */
	protected Application fApplication; // editor is made for this application

	/**
	 * Hardware the block tools were built for; setHardware compares it by name, and while it is
	 * null createBlockToolActions returns an empty array.
	 */
	protected Hardware fHardware; // this is the current hardware

	/**
	 * Created lazily by getActionManager with this editor as argument and set to null in end.
	 */
	protected ActionManager fActionManager;

	/**
	 * Created lazily by getActionFactory with this editor as owner; end clears the owner and drops
	 * the reference, so a later call would build a new factory.
	 */
	protected ActionFactory fActionFactory;

	/**
	 * When set, view() returns it in preference to fView.
	 */
	protected DrawingView fActiveView; // this is the view that currently has
										// the focus

	protected ApplicationSurface fApplicationWindow;

	/**
	 * the list containing all views currently displayed in internal frames
	 */
	protected Vector fViews; // of View

	/**
	 * Only obtained in activate for surfaces that are not an InternApplicationSurface;
	 * setLogWindowVisible opens and closes it.
	 */
	protected BorderPanelPane.BorderPanel fLogWindow;

	/**
	 * Cache filled by getBlockToolActions; reInitBlockTools sets it to null so the next palette
	 * build creates fresh actions for the current hardware.
	 */
	private BlockToolAction[] fBlockToolActions;

	/**
	 * This tool collects all selectable blocks and provides the function to
	 * select/create a block
	 */
	protected TreeImageBlockTool fTreeImageBlockTool;

	/**
	 * Extra progress range added on top of the transfer bytes in uploadWiringDiagram: 20 percent
	 * of the byte count, so 1000 transfer bytes give 200 points and a maximum of 1200.
	 */
	private int fProgressPoints;

	public void setActionManager(ActionManager actionManager) {
		fActionManager = actionManager;
	}

	/**
	 * Activates this editor as main editor. If the editor is made for the
	 * current application this method is called to activate the editor
	 */
	public void activate(ApplicationSurface applicationWindow) {
		// The surface is stored before any panel is built, so getApplicationSurface already
		// returns it for the code below and for later dialogs.
		fActivated = true;
		fApplicationWindow = applicationWindow;

		// the borderpanel for the message window is constructed
		WindowManager windowManager = applicationWindow.getWindowManager();

		// The message window, the standard toolbar, log routing and the modem status are only set
		// up for non-intern surfaces; the tool palette placement below runs for every surface.
		if (!(applicationWindow instanceof InternApplicationSurface)) {
			// Fixed floating size keeps the panel at its given dimension instead of being resized
			// to its content.
			fLogWindow = windowManager.getBorderPanel("Infowindow", "South",
					new Dimension(200, 100));

			fLogWindow.getBorderPanelPane()
					.setFloatingBorderPanelAutoResized(false);

			// The Log is bound to the panel only when the window manager has just created it, so
			// activating again with an existing panel does not bind it a second time.
			if (fLogWindow.isNewlyCreated()) {
				Log.getInstance().initBorderPanel(fLogWindow);
			}

			// The show-message-window action listens to the panel's open and close events and
			// starts with a selected state equal to the panel's current state, so the toggle and
			// the panel agree.
			ShowMessageWindowAction infoWindowAction = (ShowMessageWindowAction) getActionFactory()
					.getAction("ShowMessageWindowAction");
			fLogWindow.addBorderPanelListener(infoWindowAction);
			infoWindowAction.setSelected(fLogWindow.isOpened());

			windowManager.getToolbarPanel("Standard", "North").add(
					fStandardToolBar);

			// From here on Log output is routed through this editor to the message panel.
			Log.getInstance().setEditor(this); // messages will be displayed at
												// the messageBorderPanel

			((LogoComfortStatusLine) fStatusLine).setModemStatus(Modem
					.getModemStatus());
		}

		// The tree tool only exists after createBlockToolActions ran with a non-null hardware;
		// otherwise the palette is placed in a plain toolbar panel in the else branch.
		if (fTreeImageBlockTool != null) {
			// place the tree with the blocktree
			boolean doMinimize = false;
			// A stored width of 0 is replaced by 160 and the panel is minimized: for example
			// blockTree.width=0 yields a minimized panel 160 wide, a missing key yields a normal
			// panel 160 wide, and 220 yields a normal panel 220 wide.
			int width = LogoProperties.instance().getIntProperty(
					"blockTree.width", 160);
			if (width == 0) {
				width = 160;
				doMinimize = true;
			}
			fToolTreePanel = windowManager.getBorderPanel("toolTreePanel",
					"West", new Dimension(width, 200));

			if (doMinimize) {
				fToolTreePanel.setMinimized(true);
			}

			// The panel may be one that already existed in the window manager, so its content is
			// cleared before the scrolled block tree is added again.
			fToolTreePanel.removeAll();
			fToolTreePanel.getBorderPanelPane()
					.setFloatingBorderPanelAutoResized(false);
			fToolTreePanel.setTitle(Language.getString("toolbar.title.tools",
					"Tools"));
			fToolTreePanel.setLayout(new BorderLayout());
			fToolTreePanel.add(new JScrollPane(fTreeImageBlockTool
					.getBlockTree()));

			fToolTreePanel.setClosable(false);
			fToolTreePanel.setMaximizable(false);

			// The tool palette becomes the toolbar of the tree panel and is fixed there by making
			// it non-floatable.
			fToolTreePanel.setToolbarPanel(fToolPalette);
			fToolPalette.setFloatable(false);

			fToolTreePanel.setImageIcon(Global.getIcon("Tool.gif"));

			fToolTreePanel.getBorderPanelPane()
					.setFloatingBorderPanelAlwaysOnTop(true);
		} else {
			// Without a tree tool the palette goes into the Palette toolbar panel at the South
			// edge.
			JComponent paletteContainer = windowManager.getToolbarPanel(
					"Palette", "South");
			paletteContainer.add(fToolPalette);
		}

		// The current tool, if any, is told that this editor is active again; deactivate sends the
		// matching editorDeactivated.
		if (fTool != null) {
			fTool.editorActivated(this);
		}
	}

	/**
	 * Appends the editor's tools in this order: selection, connection, one button per top-level
	 * block group, connected text, cut-connect, simulation and online test.
	 */
	protected void addTools(JToolBar palette) {
		// add the tools for creating figures
		ActionFactory actionFactory = getActionManager().getActionFactory();

		// The palette must be a RolloverButtonToolBar, otherwise this cast throws a
		// ClassCastException.
		RolloverButtonToolBar toolbar = (RolloverButtonToolBar) palette;

		toolbar.add((LogoToggleAction) actionFactory
				.getAction("SelectionToolAction"));
		toolbar.add((LogoToggleAction) actionFactory
				.getAction("ConnectionToolAction"));

		// Building the block tool actions here may also rebuild fTreeImageBlockTool, because
		// createBlockToolActions replaces the tree as a side effect.
		BlockToolAction[] blockToolActions = getBlockToolActions();
		for (int i = 0; i < blockToolActions.length; i++) {
			toolbar.add(blockToolActions[i]);
		}

		toolbar.add((LogoToggleAction) actionFactory
				.getAction("ConnectedTextToolAction"));

		toolbar.add((LogoToggleAction) actionFactory
				.getAction("CutConnectToolAction"));

		toolbar.add((LogoToggleAction) actionFactory
				.getAction("SimulationToolAction"));
		toolbar.add((LogoToggleAction) actionFactory
				.getAction("OnlineTestToolAction"));
	}

	/**
	 * adds a view to the set of registered views
	 */
	public void addView(View view) {
		// A view that is already registered is not added twice.
		if (!getViews().contains(view))
			getViews().add(view);
	}

	/**
	 * Returns TRUE if a beta version expired
	 * 
	 * The method expects the following keys in the properties:
	 * logo.bv1 = expiry time in milliseconds
	 * logo.bv2 = bv1 / 1930 + 113
	 * logo.bv3 = a multiple of 3491, greater than the time left until bv1;
	 * it is rewritten on every call
	 */
	public static boolean betaExpired() {
		// The result stays true unless every condition below holds, so any missing, malformed or
		// inconsistent value counts as expired.
		boolean retValue = true;

		// Missing keys default to "0", which cannot pass the date check below because the expiry
		// time would lie in the past.
		String version1=LogoProperties.instance().getProperty("logo.bv1","0");
		String version2=LogoProperties.instance().getProperty("logo.bv2","0");
		String version3=LogoProperties.instance().getProperty("logo.bv3","0");

		long actDate = (new Date()).getTime();
		try {
			long v1 = Long.parseLong(version1);
			long v2 = Long.parseLong(version2);
			long v3 = Long.parseLong(version3);

			// bv2 must match the value derived from bv1, and the current time must not be later
			// than bv1.
			if (v2==v1/1930L+113L && actDate<=v1) {
				// Application.ini must be found on the class path and be a regular file last
				// modified before bv1, the remaining time must be below the stored bv3, and bv3
				// must be divisible by 3491.
				String filename = LogoProperties.findFileInClassPath("Application.ini");
				if (null != filename) {
					File file = new File(filename);
					if (file.isFile()) {
						if (v1 > file.lastModified() && (v1 - actDate) < v3 && (v3 % 3491L) == 0) {
							retValue = false;
						}
					}
				}
			}
			
			// bv3 is recomputed from the remaining time and rounded up to the next multiple of
			// 3491 that is strictly above it: 10000 gives a remainder of 3018 and becomes 10473,
			// while 6982 has remainder 0 and also becomes 10473.
			v3 = (v1 - actDate);
			int rest = (int)(v3 % 3491L);

			v3 += (3491 - rest);
			LogoProperties.instance().setProperty("logo.bv3", String.valueOf(v3));

			// The new bv3 is written and persisted whether or not the check passed; a parse error
			// above skips this step and the empty catch leaves the result at true.
			LogoProperties.instance().saveProperties();

		} catch (Exception e) {
		}

		return retValue;

	}

	/**
	 * Create all necessary BlockToolActions for the ToolPalette
	 * 
	 * @return array of BlockToolActions
	 */
	protected BlockToolAction[] createBlockToolActions() {
		// One action is made per direct child of the root block group, and each child is cast to
		// BlockGroup, so the root must contain only groups.
		BlockToolAction[] blockToolActions = null;

		if (fHardware == null) {
			blockToolActions = new BlockToolAction[0];
			return blockToolActions;
		}
		BlockGroup rootBlockGroup = getBlockGroup();

		blockToolActions = new BlockToolAction[rootBlockGroup
				.getElementCount()];
		for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
			BlockGroup blockGroup = (BlockGroup) rootBlockGroup
					.getElementAt(i);
			Tool tool = new ImageBlockTool(blockGroup);

			// The suffix i gives each action its own id in the factory, so the second group gets
			// BlockToolAction1 and does not share state with the first.
			BlockToolAction bta = (BlockToolAction) getActionFactory()
					.getAction("BlockToolAction", "BlockToolAction" + i);

			// The icon key is the group name plus "Icon", the text key is "block." plus the group
			// name, and the group name itself is the fallback text.
			bta.setIcon(blockGroup.getName() + "Icon");
			bta.setTextKey("block." + blockGroup.getName());
			bta.setDefaultText(blockGroup.getName());

			bta.setTool(tool);

			blockToolActions[i] = bta;
		}

		// The block tree is rebuilt from the same root group, so the tree and the palette always
		// reflect the same hardware.
		resetBlockToolTree(rootBlockGroup);

		return blockToolActions;
	}

	protected BlockGroup getBlockGroup() {
		// A temporary WiringDiagram for the current hardware is built only to ask its programming
		// language which block groups that hardware offers.
		WiringDiagram wiringDiagram = new WiringDiagram(fHardware);
		return wiringDiagram.getProgrammingLanguage().getAvailableBlockGroups(
				fHardware);
	}

	private void resetBlockToolTree(BlockGroup rootBlockGroup) {
		// The old tree tool is replaced, so callers that show the tree must fetch getBlockTree
		// again, as setHardware does.
		fTreeImageBlockTool = new TreeImageBlockTool(rootBlockGroup);

		JTree blockTree = fTreeImageBlockTool.getBlockTree();

		// If a drawing is already open, the new tool is registered for used-resource changes of
		// that drawing's wiring diagram; setWiringDiagram registers it again for later diagrams.
		if (getView() != null
				&& ((StandardDrawingView) getView()).drawing() != null) {
			((LogoDrawing) ((StandardDrawingView) getView()).drawing())
					.getWiringDiagram().addUsedResourcesChangedListener(
							fTreeImageBlockTool);
		}

		// A mouse press in the tree switches to the tree tool unless it is already the current
		// tool, using a new SimulationToolAction as the tool action.
		blockTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (fTool != fTreeImageBlockTool) {
					setTool(fTreeImageBlockTool, Language.getString(
							"tool.catalog", "Catalog"),
							new SimulationToolAction());
				}
			}
		});
	}

	/**
	 * Create a new drawing
	 */
	protected Drawing createDrawing() {
		System.currentTimeMillis();

		// Creating the drawing also adopts its wiring diagram's hardware, which rebuilds the block
		// tools when the hardware name differs from the current one.
		LogoDrawing ld = new LogoDrawing();
		// if a new hardware has been choosen, this ist the place to set the new
		// hardware
		setHardware(ld.getWiringDiagram().getHardware());

		return ld;
	}

	/**
	 * Create a new view on the drawing
	 */
	protected StandardDrawingView createDrawingView() {
		// Background painters are added in this order: the optional image painter when Global.fun
		// is set, then page lines, then the grid using the view's own GridInfo.
		Dimension d = getDrawingViewSize();
		LogoDrawingView view = new LogoDrawingView(this, d.width, d.height);
		CSH.setHelpIDString(view, "window.DrawingView");
		view.setBackground(Global.BACKGROUND_COLOR);
		if (Global.fun) {
			view.addBackground(new ImagePainter());
		}
		view.addBackground(new PageLinePainter());
		view.addBackground(new GridPainter(view.getGridInfo()));
		view.setAutoscrolls(true);

		return view;
	}

	/**
	 * Create a palatte filled with tools
	 */
	protected void createTools(JToolBar palette) {
		// The base class tools are added first and the tools of this editor are appended after
		// them.
		super.createTools(palette);
		addTools(palette);
	}

	/**
	 * Deactivates this editor. If the editor is made for the current
	 * application this method is called to deactivate the editor.
	 */
	public void deactivate() {
		// The active flag is cleared before the current tool is notified.
		fActivated = false;
		if (fTool != null)
			fTool.editorDeactivated(this);
	}

	public void determineLogo() {
		// Opens a new section in the log and then prints the diagram's resources, suitable
		// hardware, errors and warnings.
		Log.printStartSequence("log.msg.checkResources", "Check Resources");
		displayInfoWiringDiagram();
	}

	public void displayDict(Dictionary ht) {
		// Keys must be Strings and values Vectors of Block; each key is printed localized, falling
		// back to the key itself, followed by the localized name of each of its blocks, and a key
		// with an empty Vector prints only the key.
		Enumeration k = ht.keys();
		while (k.hasMoreElements()) {
			String key = (String) k.nextElement();
			Log.println(Language.getString(key, key));
			Vector v = (Vector) ht.get(key);
			int size = v.size();
			if (size > 0)
				for (int i = 0; i < size; i++) {
					Log.println(((Block) v.elementAt(i))
							.getLocalizedName(true));
				}
		}
	}

	public void displayInfoWiringDiagram() {
		displayUsedRessources();
		Log.println("");
		displaySuitableHardware();
		// Errors and warnings come from the diagram returned by getFup, while resources and
		// hardware suitability are read from the drawing's diagram itself.
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram()
				.getFup();
		displayDict(wd.getErrors());
		displayDict(wd.getWarnings());
	}

	public void displaySuitableHardware() {
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
		// The status line shows only the first name of the list, while every name is logged: with
		// names A and B the status reads the minimal-needed text followed by A, and A and B are
		// both printed to the log.
		String[] hwNames = wd.getSuitableHardwareString(wd
				.getSuitableHardware(new ArrayList()));
		Log.println("log.msg.suitableHardware",
				"You can use the following Hardware:");
		String s = Language.getString("msg.minLogo", "Minimal LOGO! needed: ");
		if (hwNames.length > 0) {
			showStatus(s + hwNames[0]);
			for (int i = 0; i < hwNames.length; i++) {
				Log.println(hwNames[i]);
			}
		} else {
			String noSuitableHardware = Language.getString(
					"log.msg.noSuitableHardware", "No suitable hardware.");
			showStatus(noSuitableHardware);
			Log.println(noSuitableHardware);
		}
	}

	public void setHardware(Hardware newHardware) {
		// When both the old and the new hardware are present and share a name, the tools are kept
		// and only block availability is checked again; any other case rebuilds everything.
		if (fHardware != null && newHardware != null
				&& fHardware.getName().equals(newHardware.getName())) {
			checkBlockAvailability();
		} else {
			fHardware = newHardware;
			System.currentTimeMillis();

			// Rebuilding the palette discards the cached block tool actions and, through
			// createBlockToolActions, creates a new tree tool.
			reInitBlockTools(fToolPalette);

			// The newly built tree replaces the old one in the West panel, if that panel exists.
			if (fToolTreePanel != null) {
				fToolTreePanel.removeAll();
				fToolTreePanel.add(new JScrollPane(fTreeImageBlockTool
						.getBlockTree()));
			}

			// Availability is checked after the tree has been rebuilt, so the new tree reflects
			// the drawing's current wiring diagram.
			checkBlockAvailability();

			// Online test and the message setting action are enabled only if the new hardware
			// supports the matching capability, and the status line then shows the hardware.
			setOnlineTestActivated(newHardware);
			setMessageRTFActivated(newHardware);

			((LogoComfortStatusLine) getStatusLine()).setHardware(newHardware);
		}
	}

	private void checkBlockAvailability() {
		LogoDrawing logoDrawing = (LogoDrawing) drawing();

		// Before the first initDrawing there is no drawing, and before the first tool build there
		// is no tree tool, so either case skips the check.
		if (fTreeImageBlockTool != null && logoDrawing != null) {
			fTreeImageBlockTool.checkBlockAvailability(logoDrawing
					.getWiringDiagram());
		}
	}

	/**
	 * sets the onlinetest button of the toolbar activated or deactivated
	 * depending on the hardware.
	 * 
	 * @param newHardware
	 *            selected hardware
	 */
	protected void setOnlineTestActivated(Hardware newHardware) {
		// Enables the online test tool only when the hardware reports the onlineTest capability.
		getActionFactory().getAction("OnlineTestToolAction").setActivated(
				newHardware.supports("onlineTest"));
	}

	/**
	 * sets the messageRTF button of the toolbar activated or deactivated depending on the hardware function.
	 *
	 * @param newHardware selected hardware
	 */
	protected void setMessageRTFActivated(Hardware newHardware) {
		// Enables the message setting action only when the hardware reports the
		// supportAsiaLanguage capability.
		getActionFactory().getAction("MessageGlobalSettingAction").setActivated(
				newHardware.supports("supportAsiaLanguage"));
	}


	public void displayUsedRessources() {
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
		Block[] maxStackBlocks = wd.getMaxStackDepthBlocks();
		Log.println("log.msg.usedResources", "Used Resources:");
		Log.print(wd.getResourceInfo());
		if (maxStackBlocks.length > 0) {
			Log.print(Language.getString("log.msg.log.maxStackBlock",
					"max. Stackdepth: "));
			// The stack chain is printed as the first block number followed by each further number
			// joined with a dash, so numbers n1, n2 and n3 print as " n1-n2-n3"; an empty chain
			// prints nothing.
			Log.print(" " + maxStackBlocks[0].getNumberString());
			for (int i = 1; i < maxStackBlocks.length; i++) {
				Log.print("-");
				Log.print(maxStackBlocks[i].getNumberString());
			}
			Log.println("");
		}
	}

	public void download(ProgressListener progressListener) {
		// Warnings are always logged, while any entry in the error table stops the transfer before
		// a connection is opened.
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram()
				.getFup();
		DataTransfer dt = null;

		showStatus(Log.printStartSequence(Language.getString("msg.com.downloadTo", "PC-->LOGO!", Language.getString("hardware.family.name", "Device"))));

		displayDict(wd.getWarnings());
		try {
			Hashtable ht = wd.getErrors();
			if (ht.size() == 0) {

				// From here on dt is non-null, so the finally block closes the port on every path,
				// including the early return when transmission is not possible.
				dt = DataTransfer.openConnection(true);

				if (!(dt.isTransmissionPossible(getApplicationSurface())))
					return;

				// An optional delay from FW_RUNSTOP_READ_DELAY is applied only for positive
				// values; the default -1 and 0 skip it.
				int tmpDelay = LogoProperties.instance().getIntProperty(
						"FW_RUNSTOP_READ_DELAY", -1);
				if (tmpDelay != -1 && tmpDelay > 0) {
					Thread.sleep(tmpDelay);
					System.out.println("Time delay:" + tmpDelay);
				}

				progressListener.setMinimum(0);
				// The progress range runs from 0 to the transfer byte count reported by the
				// connected device's hardware, and the listener is attached before the transfer
				// starts.
				progressListener.setMaximum(dt.getHardware()
						.getNumberOfTransferBytes());
				progressListener.setValue(0);

				dt.addProgressListener(progressListener);
				progressListener.setVisible(true);

				wd.download(dt);
				showStatus(Language.getString("error.com.downloadOk", "Download successful"));
				Log.println("log.downloadOk", "*** Download succesful");
			} else {
				// With errors the reasons go to the log, the status line reports failure and a
				// dialog points the user to the message window.
				showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
				displayDict(wd.getErrors());

				String error = Language.getString("error.com.downloadFailed", "Download failed");

				String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");

				new LogoError(getApplicationSurface().getWindow(), msg, msg, 0).display();

				Log.println(error);
			}
		} catch (final ProgramException e) {
			// The user text is set before the exception is shown, and the display is queued with
			// invokeLater, which is why e is final.
			e.setUser(Language.getString("error.com.downloadFailed", "Download failed"));

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					e.display(getApplicationSurface().getWindow(), getStatusLine());
				}
			});
			return;
		} catch (ExceptionAlreadyHandledException e) {
		} catch (final Exception e) {
			// For any other failure the progress display is hidden, the failure is logged with a
			// stack trace, and the error dialog is queued for later display.
			progressListener.setVisible(false);

			String s = Language.getString("error.com.downloadFailed", "Download failed");

			showStatus(s);

			Log.println(s);
			e.printStackTrace();

			final LogoError error = new LogoError(getApplicationSurface().getWindow(), s);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					error.display();
				}
			});
			return;
		} finally {
			if (dt != null) {
				dt.closePort();
			}
		}
	}

	/**
	 * display the dialog with the drawing properties to edit
	 */
	public void editDrawingProperties() {
		// The property panel works on the current drawing, and the dialog is created for the
		// surface's window.
		PropertyPanel propertyPanel = new PropertyPanel((LogoDrawing) drawing());
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), propertyPanel, 11);
		dialog.show();
	}

	public void editMessageGlobalSetting() {
		MessageGlobalSettingPanel msgPanel = new MessageGlobalSettingPanel((LogoDrawing) drawing());
		// Opens the message settings with the parameter tab selected.
		msgPanel.activateParameterTab();
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(),
				msgPanel, 11);
		dialog.show();
	}

	/**
	 * display the dialog with the parameters on the parameter tab
	 */
	public void editDrawingParameter() {
		PropertyPanel propertyPanel = new PropertyPanel((LogoDrawing) drawing());
		// Same dialog as editDrawingProperties, but it opens on the parameter tab.
		propertyPanel.activateParameterTab();
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), propertyPanel, 11);
		dialog.show();
	}

	/**
	 * display dialog with the options on the other tabs
	 */
	public void editOptionProperties() {
		OptionsPanel optionsPanel = new OptionsPanel();
		// One OptionProperties instance is handed to every panel that takes one, so those panels
		// all work on the same set of options.
		OptionProperties op = new OptionProperties();
		GeneralOptionsPanel gop = new GeneralOptionsPanel(op);
		optionsPanel.addPanel(gop);
		
		MDIManagerSelectionPanel mdimsp = new MDIManagerSelectionPanel(getApplication());
		
		optionsPanel.addPanel(mdimsp);
		DisplayOptionsPanel dop = new DisplayOptionsPanel(op);
		optionsPanel.addPanel(dop);
		PrintOptionsPanel printop = new PrintOptionsPanel(new LogoPrinter(this));
		optionsPanel.addPanel(printop);
		AutoCutLinesPanel aclp = new AutoCutLinesPanel();
		optionsPanel.addPanel(aclp);
		PortSelectionPanel psp = new PortSelectionPanel(op);
		optionsPanel.addPanel(psp);
		SimulationOptionsPanel sop = new SimulationOptionsPanel(op);
		optionsPanel.addPanel(sop);
		ColorOptionsPanel cop = new ColorOptionsPanel(op);
		optionsPanel.addPanel(cop);

		optionsPanel.addPanel(new LookAndFeelPanel());
		
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), optionsPanel, 11);
		dialog.show();
		// Once show returns, the surface is repainted so that changed display or color options
		// become visible.
		if (getApplicationSurface() != null) {
			getApplicationSurface().repaint();
		}
	}

	/**
	 * Edits the parameters of the simulation for the input blocks
	 */
	public void editSimulationParameter() {
		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		WiringDiagram wiringDiagram = logoDrawing.getWiringDiagram();

		// The panel receives only the input blocks of the diagram, together with the drawing.
		SimulationParameterPanel simulationParameterPanel = new SimulationParameterPanel(
				wiringDiagram.getInputBlocks(), logoDrawing);
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), simulationParameterPanel,
				11);
		dialog.show();
	}

	/**
	 * ends this editor. The editor doesn't need any more until it is started
	 * again
	 */
	public void end() {
		// Teardown runs in this order: deactivate, then the tool is deactivated on the view, told
		// that the editor ended and dropped.
		deactivate();
		if (fTool != null) {
			fTool.deactivate(fView);
			fTool.editorEnded(this);
			fTool = null;
		}

		ShowMessageWindowAction messageWindowAction = (ShowMessageWindowAction) getActionFactory()
				.getAction("ShowMessageWindowAction");
		// This dereferences fLogWindow and fToolTreePanel, which activate() may have set.
		if (fLogWindow != null) {
			fLogWindow.removeBorderPanelListener(messageWindowAction);
		}

		if (fToolTreePanel != null) {
			// The tree panel's width is stored, so the next activate restores it, and a stored
			// width of 0 makes it start minimized.
			LogoProperties.instance().setIntProperty("blockTree.width",
					fToolTreePanel.getWidth());
		}

		// The factory's owner is cleared before the reference is dropped, and the block tool
		// actions are detached the same way below.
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
			fBlockToolActions = null;
		}
		fHardware = null;
		fLogWindow = null;
		fMenuManager = null;
		fToolAction = null;
		fView = null;
		fTreeImageBlockTool = null;

	}

	/**
	 * Writes three parts: the current version line, the hardware name line, and the program as hex
	 * captured by a virtual device; loadHexFile reads the same layout.
	 */
	protected void saveAsHex(File file) {
		// get an outputstream
		try {

			FileOutputStream outputStream = new FileOutputStream(file);

			WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();

			Hardware hardware = wd.getHardware();

			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			try {
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream));

				writer.write(Version.getCurrentVersion().toString());
				writer.newLine();
				writer.write(hardware.getName());
				writer.newLine();

				// Only the low byte of the hardware id is written, so an id of 0x1234 is stored as
				// 0x34.
				dt.writeHardwareID(hardware.getID() & 0x00FF);
				// Downloading into the virtual device collects the program bytes that
				// writeHexToWriter then outputs, instead of sending them to a device.
				wd.download(dt);
				dt.writeHexToWriter(writer);
				writer.close();
			} catch (Exception e) {
				// Failures while writing are reported in a dialog; the outer catch covers opening
				// and closing the file stream.
				e.printStackTrace();
				JOptionPane.showMessageDialog(getApplicationSurface(), e,
						"Error", JOptionPane.ERROR_MESSAGE);
			}

			outputStream.close();
		} catch (IOException ioe) {
			System.out.println(ioe);
			JOptionPane.showMessageDialog(getApplicationSurface(), ioe,
					"Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	protected void finalize() throws Throwable {
	}

	/**
	 * Delivers the associated ActionFactory
	 */
	public ActionFactory getActionFactory() {
		// Lazily created with this editor as owner; open, activate and many other methods reach
		// actions through this getter.
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
		}
		return fActionFactory;
	}

	/**
	 * Delivers the associated ActionManager
	 */
	public ActionManager getActionManager() {
		if (fActionManager == null) {
			fActionManager = new ActionManager(this);
		}
		return fActionManager;
	}

	public Application getApplication() {
		return fApplication;
	}

	/**
	 * returns the applications top window
	 * 
	 * @return the applications top window
	 */
	public ApplicationSurface getApplicationSurface() {
		return fApplicationWindow;
	}

	/**
	 * Returns an array of BlockToolActions for the ToolPalette
	 * 
	 * @return Array of BlockToolActions
	 */
	public BlockToolAction[] getBlockToolActions() {
		// The actions are built on first use and kept until reInitBlockTools or end clears the
		// cache.
		if (fBlockToolActions == null) {
			fBlockToolActions = createBlockToolActions();
		}
		return fBlockToolActions;
	}

	public EditorInfo getEditorInfo() {
		// A new info object is returned on every call.
		return new FupEditorInfo();
	}

	protected GridInfo getGridInfo() {
		// The current view must be a LogoDrawingView, because the grid information is stored in
		// the view.
		return ((LogoDrawingView) view()).getGridInfo();
	}

	/**
	 * Delivers an object which manages the Menubar, Toolbars and Popupmenu
	 */
	public MenuManager getMenuManager() {
		if (fMenuManager == null) {
			fMenuManager = new FupMenuManager(this);
		}
		return fMenuManager;
	}

	public StatusLine getStatusLine() {
		return fStatusLine;
	}

	public View getView() {
		return (View) view();
	}

	/**
	 * list of all registered views
	 */
	public List getViews() {
		if (fViews == null) {
			// Created on first access with room for two views.
			fViews = new Vector(2);
		}
		return fViews;
	}

	public Window getWindow() {
		// A view shown in its own JFrame returns that frame; a view without a JFrame ancestor, or
		// no view at all, falls back to the surface's window.
		if (view() != null) {
			Window wind = (JFrame) SwingUtilities.getAncestorOfClass(
					JFrame.class, ((View) view()).getViewComponent());

			if (wind == null) {
				wind = getApplicationSurface().getWindow();
			}
			return wind;
		} else {
			return getApplicationSurface().getWindow();
		}
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent) {
		Hardware newHardware = (Hardware) hardwareChangeEvent.getNewValue();
		// The document is marked modified before the tools are rebuilt for the new hardware.
		getView().getModel().setModified(true);
		setHardware(newHardware);
	}

	protected boolean loadHexFile(File file) {
		try {
			// Reads the layout that saveAsHex writes, so the first line holds the version and the
			// second line names the hardware.
			BufferedReader reader = new BufferedReader(new FileReader(file));

			// skip the version line
			reader.readLine();
			String hardwareName = reader.readLine();
			Hardware hardware = HardwareFactory.getInstance().createInstance(
					hardwareName);
			// A fresh drawing is set up before the program is decoded, so the uploaded diagram
			// replaces the diagram of an empty drawing.
			initDrawing();
			VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
			dt.readHexFromReader(reader);
			reader.close();

			// The hardware built from the stored name decodes the program from the bytes read out
			// of the file.
			WiringDiagram wd = hardware.uploadProgram(dt);

			// setWiringDiagram already adopts the diagram's hardware, so the following setHardware
			// sees the same name and only checks block availability.
			setWiringDiagram(wd);
			setHardware(wd.getHardware());

			// Blocks are placed by the LayoutProducer, and connections are then split when the
			// drawing's options ask for it on import.
			LayoutProducer layoutProducer = new LayoutProducer(view(), wd
					.getBlocks());
			layoutProducer.layout();
			if (((LogoDrawing) drawing()).getOptionProperties()
					.getSplitConnectionsOnImport()) {
				AutoCutLinesAction acla = new AutoCutLinesAction();
				acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
			}
			setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	public void init(Application application) {
		// open must run first because it creates the status line that activate and setHardware
		// cast to LogoComfortStatusLine.
		open();
		fApplication = application;

		getMenuManager().getMenuBar(application.getMenuActionGroup());
		// The standard toolbar is built here so that activate can add it to the North toolbar
		// panel.
		fStandardToolBar = getMenuManager().getToolBar(
				application.getToolbarActionGroup());
	}

	public void initDrawing() {
		// After the base class has created the drawing, this editor listens for hardware changes
		// of its diagram, the default page is set, and the modified flag is cleared so a fresh
		// drawing is not reported as changed.
		super.initDrawing();

		LogoDrawing logoDrawing = (LogoDrawing) drawing();

		logoDrawing.getWiringDiagram().addHardwareChangedListener(this);
		logoDrawing.setDefaultPage();
		logoDrawing.setModified(false);
	}

	protected boolean readFromImport(String file,
			ProgressListener progressListener) throws IOException {
		showStatus(Language.getString("msg.importLGO",
				"Import form LOGO!Soft..."));

		progressListener.setNote(Language.getString("log.convertData",
				"converting Data..."));
		Log.printStartSequence("log.msg.importLGO", "Importing from *.lgo");
		Log.print("log.msg.fileRead", "Reading file ");
		Log.println(" " + file);

		try {
			// Import works through static references: createNewImport builds them, getReferences
			// returns the instance, and delReferences is called on both the success and the
			// failure path.
			Import.createNewImport(file, progressListener);

			Import im = Import.getReferences();

			WiringDiagram wd = im.getImportedWD();

			showStatus(Language.getString("msg.importLGO",
					"Import form LOGO!Soft..."));
			
			Log.println("log.createDrawing", "Creating drawing...");
			initDrawing();
			LogoDrawing drawing = (LogoDrawing) drawing();

			// The imported diagram replaces the diagram of the freshly initialized drawing, and
			// its hardware rebuilds the tools when its name differs.
			setWiringDiagram(wd);

			setHardware(wd.getHardware());

			DrawingView view = view();

			Vector blocks = wd.getBlocks();

			progressListener.setNote(Language.getString("msg.loadMessage",
					"...loading Wiringdiagram"));
			LayoutProducer layoutProducer = new LayoutProducer(view, blocks);
			// The layout's steps are mapped onto a progress subset of 100, and layout2 reports its
			// progress through the listener.
			progressListener.setSubset(100, layoutProducer.getProgressSteps());
			layoutProducer.layout2(progressListener);
			if (((LogoDrawing) drawing()).getOptionProperties()
					.getSplitConnectionsOnImport()) {
				AutoCutLinesAction acla = new AutoCutLinesAction();
				acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
			}
			setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());

			// Comments for the I/O ports are added after the layout has placed the blocks.
			im.addIOPortComments(drawing);

			Import.delReferences();
			return true;
		} catch (Exception e) {
			// For a ProgramException the user text under key "u" is logged when it is non-empty,
			// and the generic interpretation error is logged otherwise.
			if (e instanceof ProgramException) {

				System.out.println(e.toString());
				System.out.println(((ProgramException) e).get("e"));

				String user = ((ProgramException) e).get("u");
				if (user.equals("")) {
					Log.println("log.err.interpretingTmpFile",
							"ERROR: Interpreting Importfile failed");
				} else {
					Log.println(user);
				}
			} else {
				Log.println("log.err.interpretingTmpFile",
						"ERROR: Interpreting Importfile failed");
			}
			Import.delReferences();
			// Every failure reaches the caller as an IOException without a message, after the
			// import references have been released.
			throw new IOException();
		}
	}

	public View newDocument() {
		// Each new document gets a new view, and the drawing is then initialized for it.
		fView = createDrawingView();
		initDrawing();
		LogoDrawing logoDrawing = (LogoDrawing) drawing();

		((LogoComfortStatusLine) fStatusLine).setHardware(logoDrawing
				.getWiringDiagram().getHardware());

		SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory()
				.getAction("SaveDrawingAction");
		// The save action is registered as a file listener on the new view's model, as
		// loadDocument does for loaded files.
		getView().getModel().addModelFileListener(saveDrawingAction);
		return getView();
	}

	protected boolean loadXmlFile(File file) {
		return false;
	}

	public void markAllFigures() {
		view().clearSelection();
		// extract all figures excepting the page lines
		FigureEnumeration k = drawing().figures();
		Vector figures = new Vector();
		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			// Page line figures are left out, so select-all never selects the page borders.
			if (!(f instanceof PageLineFigure))
				figures.addElement(f);
		}
		view().addToSelectionAll(figures);
		// checkDamage repaints the areas changed by the new selection.
		view().checkDamage();
	}

	protected void open() {
		super.open();

		// Replaces the status line created by the base class; other methods cast fStatusLine to
		// this type.
		fStatusLine = new LogoComfortStatusLine();

		// A click on the hardware shown in the status line is passed to the select action.
		SelectLogoAction selectLogoAction = (SelectLogoAction) getActionFactory()
				.getAction("SelectLogoAction");
		((LogoComfortStatusLine) fStatusLine)
				.addHardwareClickedListener(selectLogoAction);
	}

	protected void saveAsLogosoftOutput2(String fileName)
			throws ProgramException {
		// Demo versions fail before any export work begins.
		if (Version.getCurrentVersion().isDemoVersion()) {
			String s = Language.getString("msg.noExport",
					"No export of .lgo-file in the demoversion");
			throw new ProgramException(s);
		}
		LogoDrawing drawing = (LogoDrawing) drawing();
		drawing.getWiringDiagram().getFup();

		showStatus(Language.getString("msg.exportLGO", "Export to LOGO!Soft..."));

		Log.printStartSequence("msg.exportLGO", "Exporting to *.lgo");
		ExportToSoft export = null;
		try {

			// ExportToSoft also works through static references, and delReferences is called on
			// success and on both failure paths.
			ExportToSoft.createNewExport(drawing);

			export = ExportToSoft.getReferences();

			export.saveLgoFile(fileName);

			Log.print("msg.exportFile", "writing File");
			Log.println(" " + fileName);

			export = null;
			ExportToSoft.delReferences();

			String s = Language.getString("error.export.succesful", "Export succesful");

			Log.println(s);
			showStatus(s);

			return;

		} catch (Exception e) {
			// A ProgramException is passed on unchanged, while any other exception is logged with
			// a stack trace and replaced by a ProgramException carrying the export-failed user
			// text.
			if (e instanceof ProgramException) {
				export = null;
				ExportToSoft.delReferences();
				throw (ProgramException) e;
			} else {
				e.printStackTrace();
	
				String s = Language
						.getString("error.export.failed", "Export failed");
				export = null;
				ExportToSoft.delReferences();
				throw new ProgramException().setUser(s);
			}
		}
	}

	public void printPreview() {
		// The preview shows the same book that a LogoPrinter for this editor builds for printing.
		PrintPreview.create(this, new LogoPrinter(this).getBook(),
				Language.getString("dialog.printPreview.title", "Printpreview"));
	}

	protected void reInitBlockTools(JToolBar palette) {
		// Switches to the selection tool before the block tools are replaced.
		toolDone();

		System.currentTimeMillis();

		// Clearing the cache makes addTools, through getBlockToolActions, create actions for the
		// current hardware.
		fBlockToolActions = null;
		if (palette == null) {
			palette = createToolPalette();
		} else {
			// remove and unregister all components from the
			// palette before creating the new tools
			Component[] components = palette.getComponents();
			for (int i = 0; i < components.length; i++) {
				palette.remove(components[i]);
			}
			((RolloverButtonToolBar) palette).clearListenerRegistry();
		}

		createTools(palette);
	}

	/**
	 * remove the view from the set of registered views
	 */
	public void removeView(View view) {
		getViews().remove(view);
	}

	public void saveDocument(File file, ProgressListener progressListener)
			throws IOException, FileNotFoundException, ProgramException {
		// The format follows the lower-cased extension, so Plan.PDF is saved as PDF; any unlisted
		// extension falls back to object output, and only the .lsc branch clears the modified
		// flag.
		String lowerCaseFileName = file.getName().toLowerCase();
		if (lowerCaseFileName.endsWith(".hex")) {
			saveAsHex(file);
		} else if (lowerCaseFileName.endsWith(".lsc")) {
			saveAsObjectOutput(file, progressListener);
			((LogoDrawing) drawing()).setModified(false);
		} else if (lowerCaseFileName.endsWith(".lgo")) {
			saveAsLogosoftOutput2(file.getPath());
		} else if (lowerCaseFileName.endsWith(".pdf")) {
			saveAsPDF(file.getPath());
		} else if (lowerCaseFileName.endsWith(".svg")) {
			saveAsSVG(file.getPath());
		} else if (lowerCaseFileName.endsWith(".jpg") ||
				lowerCaseFileName.endsWith(".bmp") ||
				lowerCaseFileName.endsWith(".pcx")) {
			saveAsImage(file);
		} else if (lowerCaseFileName.endsWith(".xml")) {
			saveAsXml(file);
		} else {
			saveAsObjectOutput(file, progressListener);
		}
	}


	private void saveAsXml(File file) {
	}

	protected void saveAsImage(File file) throws IOException 
	{
		LogoDrawingView view = (LogoDrawingView) view();
		Image image = null;
		// 1 = whole drawing, 0 = selection only
		int scope = 1;
		// The scope dialog appears only when something is selected; a dialog result of 2 cancels
		// without writing anything, and with an empty selection the whole drawing is exported.
		if (!view.selection().isEmpty()) {
			SelectExportScopePanel selectScopePanel = new SelectExportScopePanel();
			SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), selectScopePanel, 11);
			dialog.show();
			if (dialog.getControlPanel().getResult() == 2) {
				return; // do nothing
			}
			scope = selectScopePanel.getScope();
		}
		if (scope == 0) {
			// The image has the size of the selection bounds, and the graphics are shifted by the
			// bounds' origin, so a selection at (40, 30) is drawn starting at (0, 0) of the image.
			Rectangle selectionBounds = view.getSelectionBounds();
			try {
				image = getApplicationSurface().createImage(selectionBounds.width, selectionBounds.height);
			}
			catch (java.lang.OutOfMemoryError e) {
				// An image too large for memory shows an error message instead of writing a file.
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, selectionBounds.width, selectionBounds.height);
			g.translate(-selectionBounds.x, -selectionBounds.y);
			view.drawSelection(g);
		} else {
			// The whole drawing is rendered at its size for 100 percent zoom onto a white
			// background.
			Dimension viewSize = ((LogoDrawing)drawing()).getViewSize100();
			try {
				image = getApplicationSurface().createImage(viewSize.width, viewSize.height);
			}
			catch (java.lang.OutOfMemoryError e) {
				showErrorMessage();
				return;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, viewSize.width, viewSize.height);
			view.drawing().draw(g);
		}
		try {
			// Jimi chooses the encoder from the file path, so the .jpg, .bmp or .pcx extension
			// from saveDocument selects the format.
			Jimi.putImage(image, file.getPath());
		}
		catch (java.lang.OutOfMemoryError oe) {
			// Running out of memory while encoding shows the same message; any other exception is
			// turned into an IOException with the same message.
			showErrorMessage();
		}
		catch (java.lang.Exception ie) {
			// rethrow as IOException
			throw new IOException(ie.getMessage());
		}
	}

	protected void saveAsPDF(String fileName) throws IOException
	{
		LogoPrinter printer = new LogoPrinter(this);
		// Nothing is written unless the print scope dialog returns 1.
		if (printer.showPrintScopeDialog() == 1) {
			try
			{
				//step 1: create document and assign print writer
				Document document = new Document();
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
				
				//step 2: open document and content byte
				writer.open();
				PdfContentByte content = writer.getDirectContent();
				
				//create fontmapper and template
				DefaultFontMapper mapper = new DefaultFontMapper();
				// This first small template only provides a Graphics2D for building the book;
				// every page later gets its own template sized to its paper.
				PdfTemplate template = content.createTemplate(20, 20);
				
				//create graphics and set font mapper
				Graphics2D graphics = template.createGraphics(20,20, mapper);

				// this font directory only exists on Windows
				mapper.insertDirectory("c:\\winnt\\fonts");

				//create book
				Pageable book = printer.getBook(graphics);
				//get number of pages for book
				int count = book.getNumberOfPages();
				
				//if more than zero pages
				if (count > 0) {
					// For each page the document size is set from the paper, swapped for landscape
					// so 595 by 842 becomes 842 by 595, the document is opened only after the
					// first size is set, the page's Printable draws into a new template and the
					// template is added at the origin; a book with no pages produces one
					// placeholder paragraph instead.
					document.setPageCount(count);
					
					// print all pages					
					for (int index = 0; index < count; index++) {
						//get current page format
						PageFormat format = book.getPageFormat(index);
						//get page width
						float width = (float) format.getPaper().getWidth();
						//get page height
						float height = (float) format.getPaper().getHeight();
						//create rectangle
						com.lowagie.text.Rectangle size = new com.lowagie.text.Rectangle(0, 0, width, height);
						//rotate rectangle
						if (format.getOrientation() == PageFormat.LANDSCAPE)
							size = size.rotate();							
						//tell document to set page type
						document.setPageSize(size);
						//start new page
						document.newPage();
						//if document is not yet open
						if (!document.isOpen()) {
							//open document
							document.open();
						}
						//create template with given width and height
						template = content.createTemplate(size.width(), size.height());
						//get graphics
						graphics = template.createGraphics(size.width(), size.height(), mapper);
						//print current page
						book.getPrintable(index).print(graphics, format, index);
						//dispose graphics
						graphics.dispose();
						//add current page (template to content)
						content.addTemplate(template, 0, 0);
					}	//FOR (index)
					//if document is open
					if (document.isOpen()) {
						//close document
						document.close();
					}	//IF (open)
				}	//IF (count > 0)
				else {	//no pages in book
					//open document
					document.open();
					//print nothing on pdf document
					document.add(new Paragraph("This Page Contains Absolutely Nothing!")); 
					//close document
					document.close();
				}	//IF ELSE (count > 0)
				
			}	//TRY
			catch (DocumentException e) {
				// Failures are printed and passed to the caller of saveDocument as an
				// IOException.
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}	//CATCH DOCUMENT EXCEPTION
			catch (PrinterException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}
	}

	protected void saveAsSVG(String fileName) throws IOException {}

	/**
	 * The selection has chanegd in a view. Update all actions to be based on
	 * this selection
	 */
	public void selectionChanged(DrawingView view) {
		// The enabled state follows the selection count: one or more enables cut, copy, delete and
		// reordering; two or more enables alignment; snapping also needs grid attraction; and
		// block property editing needs exactly one selected BlockFigure, so selecting two blocks
		// enables alignment but disables property editing.
		ActionFactory actionFactory = getActionManager().getActionFactory();

		int selectedFigureCount = view.selectionCount();
		boolean greaterZero = selectedFigureCount > 0;
		actionFactory.getAction("CutAction").setActivated(greaterZero);
		actionFactory.getAction("CopyAction").setActivated(greaterZero);
		actionFactory.getAction("DeleteFiguresAction").setActivated(
				greaterZero);

		actionFactory.getAction("MarkedToFrontAction").setActivated(
				greaterZero);
		actionFactory.getAction("MarkedToBackAction")
				.setActivated(greaterZero);

		boolean greaterOne = selectedFigureCount > 1;

		actionFactory.getAction("AlignBlocksAutomaticallyAction").setActivated(
				greaterOne);
		actionFactory.getAction("AlignHorizontalAction").setActivated(
				greaterOne);
		actionFactory.getAction("AlignVerticalAction").setActivated(
				greaterOne);

		actionFactory.getAction("SnapToGridAction").setActivated(
				greaterZero && getGridInfo().gridAttractionIsOn());

		boolean singleBlockSelection = 
			selectedFigureCount == 1 && view.selection().elementAt(0) instanceof BlockFigure;

		actionFactory.getAction("EditBlockPropertiesAction")
				.setActivated(singleBlockSelection);
	}

	public void setActiveView(DrawingView activeView) {
		// The new view must be a LogoDrawingView; its zoom manager updates the zoom actions, and
		// the zoom value shown follows that view.
		fActiveView = activeView;
		((LogoDrawingView) fActiveView).getZoomManager()
				.activateDeactivateZoomActions();
		setZoomValue(((LogoDrawingView) activeView).getZoomManager().getZoom());
	}

	public void setApplication(Application application) {
		fApplication = application;
	}

	/**
	 * stores the applications top window
	 * 
	 * @param applicationWindow
	 *            the applications top window
	 */
	public void setApplicationSurface(ApplicationSurface applicationWindow) {
		fApplicationWindow = applicationWindow;
	}

	/**
	 * Make messageWindow visible or invisible
	 */
	public void setLogWindowVisible(boolean visibility) {
		// Opens or closes the message panel that activate set up.
		fLogWindow.setOpened(visibility);
	}

	/**
	 * set the visibility of the simulation palette
	 */
	public void setSimulationPaletteVisible(boolean visibility) {
		// The Simulation toolbar panel is looked up by name and then shown or hidden, and
		// invalidate marks it for a new layout.
		JComponent simulationPanel = getApplicationSurface().getWindowManager()
				.getToolbarPanel("Simulation", "South");

		simulationPanel.setVisible(visibility);
		simulationPanel.invalidate();
	}

	/**
	 * set the visibility of the standard toolbar
	 */
	public void setStandardToolBarVisible(boolean newValue) {
		fStandardToolBar.setVisible(newValue);
	}

	/**
	 * Sets the tool currently in use.
	 */
	public void setTool(Tool t, String name, ToolSelectionAction toolAction) {
		// The action context is switched to the new tool's class before the base class installs
		// the tool, and afterwards every registered view, each of which must be a LogoDrawingView,
		// gets the tool's cursor.
		getActionFactory().changeContext(t.getClass());
		super.setTool(t, name, toolAction);
		Iterator i = getViews().iterator();
		while (i.hasNext()) {
			((LogoDrawingView) i.next()).setCursor(t.getCursor());
		}
	}

	/**
	 * set the visibility of tool palette
	 */
	public void setToolPaletteVisible(boolean newValue) {
		WindowManager windowManager = getApplicationSurface()
				.getWindowManager();
		// The tree panel is looked up by its name and then opened or closed.
		windowManager.getBorderPanel("toolTreePanel", "West").setOpened(
				newValue);
	}

	/**
	 * Shows the gridpanel and toggles the grid attractor in the background
	 */
	public void toggleGrid() {
		GridInfo gridInfo = getGridInfo();
		// The grid dialog edits this GridInfo, which is then handed back to the view.
		GridPanel gridPanel = new GridPanel(gridInfo);
		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
				.getWindow(), gridPanel, 11);
		dialog.show();
		((LogoDrawingView) getView()).setGridInfo(gridInfo);
		// Snap-to-grid depends on grid attraction, so the action states are recomputed for the
		// current selection.
		selectionChanged(view());
	}

	/**
	 * Reverts to the default tool.
	 */
	public void toolDone() {
		// Selecting the selection tool action and running it makes the selection tool current
		// again and keeps its button state in line.
		SelectionToolAction selectionToolAction = (SelectionToolAction) getActionManager()
				.getActionFactory().getAction("SelectionToolAction");
		selectionToolAction.setSelected(true);
		selectionToolAction.doIt();
	}

	protected WiringDiagram uploadWiringDiagram(
			ProgressListener progressListener) {
		Hardware hw = null;
		String hwName = "";

		WiringDiagram wd = null;
		DataTransfer dt = null;
		// Opens a new section in the log and shows its text in the status line.
		showStatus(Log.printStartSequence(Language.getString("msg.com.uploadFrom", "LOGO! --> ", Language.getString("hardware.family.name", "Device"))));
		try {
			// From here on dt is non-null, so the finally block closes the port on every path.
			dt = DataTransfer.openConnection(true);

			if (!(dt.isTransmissionPossible(getApplicationSurface())))
				return null;

			hw = dt.getHardware();
			// An unknown device only triggers a warning that the result may be wrong; the upload
			// continues.
			if (hw.getName().equals("Unknown")) {
				LogoError le = new LogoError(getApplicationSurface(),
						"error.unknownHardwareWrongResult",
						"LOGO! unknown.\nResult may be wrong!",
						2);
				le.display();
			}

			progressListener.setMinimum(0);

			int numberOfTransferBytes = hw.getNumberOfTransferBytes();

			// The progress maximum is the transfer bytes plus 20 percent, leaving room for the
			// layout steps that upload reports afterwards.
			fProgressPoints = (int) (0.2f * numberOfTransferBytes);

			progressListener.setMaximum(numberOfTransferBytes
					+ fProgressPoints);
			progressListener.setValue(0);

			dt.addProgressListener(progressListener);
			progressListener.setVisible(true);

			hwName = hw.getLocalizedPath() + hw.getLocalizedName();

			Log.println(hwName);

			// A LOGO! Prom is detected after the progress display is already visible and then
			// rejected as a ProgramException, which is handled by the first catch.
			if (hw instanceof LogoProm) {
				// LOGO! Prom is only recognized, upload is not supported
				throw new ProgramException(Language.getString(
						"error.prom.noUpload",
						"LOGO! Prom doesn't supported Upload "));
			}

			wd = hw.uploadProgram(dt);
			String s = Language.getString("error.com.uploadOk", "Upload successful", hwName);
			showStatus(s);
			Log.println(s);

		} catch (final ProgramException e) {

			// The error is shown later on the event thread in the application's window, and null
			// tells the caller that the upload failed.
			e.setUser(Language.getString("error.com.uploadFailed", "Upload failed"));

			Runnable r = new Runnable() {
				public void run() {
					e.display(Application.getInstance().getWindow(),
							getStatusLine());
				}
			};

			SwingUtilities.invokeLater(r);
			return null;
		} catch (ExceptionAlreadyHandledException e) {
			// An already handled failure returns null without a further message; any other
			// exception is logged and returns null as well.
			return null;
		} catch (Exception e) {
			String s = Language.getString(
					"error.com.uploadFailed", "Upload failed");
			Log.println(s);
			showStatus(s);
			e.printStackTrace();
			return null;
		} finally {
			if (dt != null) {
				dt.closePort();
			}
		}

		return wd;
	}

	public boolean checkDrawing() {
		return true;
	}

	public boolean upload(ProgressListener progressListener) {
		// A null diagram means the upload failed or was refused, so the drawing is left unchanged.
		WiringDiagram wd = uploadWiringDiagram(progressListener);

		if (wd == null) {
			return false;
		}

		setWiringDiagram(wd);
		setHardware(wd.getHardware());

		// The progress subset of 100 is split into three steps: layout is reported at step 1 and
		// connection splitting at step 2.
		progressListener.setSubset(100, 3);

		progressListener.setNote(Language.getString("upload.layout", "Layout..."));
		progressListener.increment(1);

		LayoutProducer layoutProducer = new LayoutProducer(view(), wd
				.getBlocks());
		layoutProducer.layout();

		if (((LogoDrawing) drawing()).getOptionProperties()
				.getSplitConnectionsOnImport()) {
			progressListener.setNote(Language.getString("upload.splitConnection", "Split connections..."));
			progressListener.increment(2);

			AutoCutLinesAction acla = new AutoCutLinesAction();
			acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
		}
		setZoomValue(((LogoDrawingView) view()).getZoomManager().getZoom());
		return true;
	}

	public DrawingView view() {
		// The focused view set by setActiveView wins over the view last created by this editor.
		if (fActiveView != null) {
			return fActiveView;
		}
		return fView;
	}

	public boolean isActivated() {
		return fActivated;
	}

	/**
	 * sets the WiringDiagram in the drawing and adds this editor as changelistener
	 *
	 * @param wiringDiagramFup WiringDiagram to set
	 */
	public void setWiringDiagram(WiringDiagram wiringDiagramFup) {
		LogoDrawing logoDrawing = (LogoDrawing) drawing();

		// Without a drawing nothing changes; otherwise the editor stops listening to the old
		// diagram, so its hardware events no longer reach this editor.
		if (logoDrawing != null) {
			WiringDiagram oldWiringDiagram = logoDrawing.getWiringDiagram();
			if (oldWiringDiagram != null) {
				oldWiringDiagram.removeHardwareChangedListener(this);
			}
			logoDrawing.setWiringDiagram(wiringDiagramFup);
			// The tools are rebuilt for the new diagram's hardware before this editor starts
			// listening to it, and the tree tool is then registered for its used-resource changes.
			setHardware(wiringDiagramFup.getHardware());
			wiringDiagramFup.addHardwareChangedListener(this);
			if (fTreeImageBlockTool != null) {
				wiringDiagramFup
						.addUsedResourcesChangedListener(fTreeImageBlockTool);
			}
		}
	}

	/**
	 * Reads the file into a new view. Returns the view, or null if the file
	 * could not be read.
	 */
	public View loadDocument(File file, ProgressListener progressListener) {
		try {
			// A new view is created for each call and replaces fView even when loading fails.
			fView = createDrawingView();

			boolean returnValue = true;

			// .xml and .hex files are handled by their own loaders, which return the view on
			// success and null otherwise.
			if (file.getName().toLowerCase().endsWith(".xml")) {
				return loadXmlFile(file) ? (View) fView : null;
			} else if (file.getName().toLowerCase().endsWith(".hex")) {
				return loadHexFile(file) ? (View) fView : null;
			} else if (file.getName().toLowerCase().endsWith("lgo")) {

				// Demo versions refuse the import with a LogoIOException, which the catch below
				// shows in an error dialog.
				if (Version.getCurrentVersion().isDemoVersion()) {
					String s = Language.getString("msg.noImport", "No import of .lgo-file in the demoversion");
					showStatus(s);
					Log.println(s);
					throw new LogoIOException("msg.accessDenied", s);
				} else {
					returnValue = readFromImport(file.getPath(),
							progressListener);
				}
			} else {
				// Every other extension is loaded by loadDrawing; the absolute path becomes the
				// drawing's store path and the modified flag is cleared.
				String absoluteFilename = file.getAbsolutePath();
				loadDrawing(absoluteFilename, progressListener);
				drawing().setStorePath(absoluteFilename);
				((LogoDrawing) drawing()).setModified(false);

				WiringDiagram wiringDiagram = ((LogoDrawing) drawing())
						.getWiringDiagram();

				wiringDiagram.addHardwareChangedListener(this);

				// After the editor has registered as a listener, the diagram is told about its own
				// current hardware.
				wiringDiagram.hardwareChanged(wiringDiagram.getHardware());

				showStatus(Language.getString("msg.readSuccessful", "Read successful"));
			}

			// The save action listens to the model of the loaded view, as in newDocument.
			SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory()
					.getAction("SaveDrawingAction");
			getView().getModel().addModelFileListener(saveDrawingAction);

			return (View) fView;
		} catch (LogoIOException e) {
			if (e.getType() == "msg.accessDenied") {
				new LogoError(getApplication().getActiveApplicationSurface(),
						e.getMessage()).display();
			} else {
				String[] arr = { file.getPath() };
				new LogoError(getApplication().getActiveApplicationSurface(),
						"error.openFile", "Loading " + file.getPath()
								+ " failed", arr, 0, 0).display();
			}
			return null;
		} catch (IOException e) {

			// The file is logged as failed first; a StreamCorruptedException is reported as
			// unknown file content, and other errors log their message or, without a message, the
			// exception text.
			Log.println(Language.getString("error.openFile", "Reading % failed", file));

			if (e instanceof StreamCorruptedException) {
				String s = Language.getString("msg.unknownFileType", "Unknown file content");
				showStatus(s);
				Log.println(s);
			} else {
				if (e.getMessage() != null) {
					Log.println(e.getMessage());
				} else {
					Log.println(e.toString());
				}
			}

			return null;
		}
	}

	public void endNew()
	{
		boolean showAtNewFile = false;
		try {
			// If the property cannot be read, the dialog is shown as if the property were true.
			showAtNewFile = LogoProperties.instance().getBooleanProperty("showPropertyOnNew", true);
		}
		catch (Exception nfe) {
			// if the property can't be read, default to true
			showAtNewFile = true;
		}
		// show property dialog on New if needed
		if (showAtNewFile) {
			editDrawingProperties();
		}	
	}
	
	private void showErrorMessage()
	{
		// Reports that an image is too large, for the out-of-memory cases in saveAsImage.
		new LogoError(null, "error.dialog.tooLargeImage", "The image is too big.", JOptionPane.OK_OPTION).display();
	}
}
