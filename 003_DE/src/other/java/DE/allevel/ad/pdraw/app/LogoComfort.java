/*
 * Provides the editor for one function-block wiring-diagram drawing: it builds toolbars and block
 * palettes from the selected hardware, opens and saves drawings in several formats, and moves
 * programs to and from a device. fHardware is the central shared state, and setHardware is the
 * single place it changes. setHardware rebuilds the block tool actions, which also rebuilds the
 * block tree tool, so the palettes must be pointed at the new tree afterwards. setWiringDiagram,
 * hardwareChanged, setDrawing and the load paths all reach setHardware, and the editor listens for
 * hardware changes on whichever wiring diagram is current. Device transfers go through a
 * DataTransfer whose port is closed in a finally block on every path.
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
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update3;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8_1Update;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.GridPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.SelectExportScopePanel;
import DE.allevel.ad.logo.dialog.SimulationParameterPanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoProm;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.lgoExImport.ExportToSoft;
import DE.allevel.ad.logo.model.lgoExImport.Import;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.DownloadInfoManager;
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
import com.sun.jimi.core.Jimi;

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
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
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

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Editor for a single drawing. Implementing HardwareChangedListener means that a hardware change
 * on the current wiring diagram arrives in hardwareChanged, which marks the model modified and
 * reruns setHardware so the tools match the new device.
 */
public class LogoComfort extends AbstractLogoDrawingEditor
        implements HardwareChangedListener {

    /**
     * Current selected LOGO!
     */
    protected Hardware fHardware;
    /**
     * stores all block tools actions
     */
    private BlockToolAction[] fBlockToolActions;

    /**
     * @param actionManager the actionManager to set
     */
    public void setActionManager(ActionManager actionManager) {
        this.fActionManager = actionManager;
    }

    //udf
    protected transient UDFLibrary udfLibrary = null;
    
    /**
     * When true, the editor acts as if the "Diagrams" tab owns it even while another tab is
     * active. activate, addTools, the KOP conversion button and the network-configure activation
     * all check this flag.
     */
    protected transient boolean isStartDiagram = false;

    /**
     * Notified by loadDocument with the freshly loaded view, after a native drawing file has been
     * repaired and before the hardware change is propagated; null skips the call.
     */
    protected transient IViewLoadedListener viewLoadedListener;

    /**
     * Replaced on every createBlockToolActions call through resetBlockToolTree. When it is null,
     * activate puts the tool palette into the "Palette" toolbar panel instead of the tree panels.
     */
    protected TreeImageBlockTool fTreeImageBlockTool;

    /**
     * Upload progress headroom set by uploadWiringDiagram to 20% of the transfer byte count; for
     * 10000 bytes it is 2000, giving a progress maximum of 12000.
     */
    private int fProgressPoints;

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.app.AbstractLogoDrawingEditor#activate(DE.allevel.ad.logo.app.ApplicationSurface)
     */
    @Override
    public void activate(ApplicationSurface applicationWindow) {
        // add palettes
        fActivated = true;
        // The surface is stored before any panel lookup so that later calls on this editor see the
        // window it now lives in.
        fApplicationWindow = applicationWindow;
        WindowManager windowManager = Application.getInstance().getWindowManager();
        // In start-diagram mode with another tab in front, the Diagrams tool tree panel is fetched
        // by its composed id, so the palette goes to the diagram's own tab and not to the visible
        // one.
        if(isStartDiagram() && !"Diagrams".equals(Application.getInstance().getActiveTabName())){  //In case of project model, but diagram tab is not active
        	fToolTreePanel = windowManager.getBorderPanel("Diagrams" + "." + "toolTreePanel");
        }else{
            fToolTreePanel = windowManager.getActiveToolTreeBorderPanel();
        }
        // With a block tree tool, the trees are placed into the tool tree panel's palettes and the
        // tool palette becomes the view container's action toolbar; without one, the palette is
        // simply added to the "Palette" toolbar panel.
        if (null != fTreeImageBlockTool) {
            boolean doMinimize = false;
            // A stored width of 0 for this panel means the user collapsed it, so the resizable
            // panel starts minimized.
            int width = getPaletteTreeWidth(fToolTreePanel.getId());
            if (0 == width) {
                width = 230;
                doMinimize = true;
            }
            if (doMinimize) {
                fToolTreePanel.getBorderPanelPane().setResizablePanelMinimized(true);
            }
            // In the Diagrams context the upper palette shows the diagram tree; the Project branch
            // below reuses the same palette slot for the network project tree.
            if("Diagrams".equals(Application.getInstance().getActiveTabName()) || isStartDiagram()){
                StandardTreePalettePanel diagramsPalette = fToolTreePanel.getToolTreePalette();
                diagramsPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
            }
            StandardTreePalettePanel instructionsPalette = fToolTreePanel.getInstructionsPalette();
            // The instruction palette always shows the block tree of the current tree tool, which
            // setHardware replaces when the hardware changes.
            instructionsPalette.getTreePanel().setViewportView(fTreeImageBlockTool.getBlockTree());
            if ("Project".equals(Application.getInstance().getActiveTabName()) && !this.isStartDiagram()) {
                StandardTreePalettePanel projectPalette = fToolTreePanel.getToolTreePalette();
                projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
            }
            
            // The same tab test as for the tool tree panel picks whose diagram-view container
            // receives the action toolbar, so the palette and toolbar stay in one tab.
            if (this.isStartDiagram() && !"Diagrams".equals(Application.getInstance().getActiveTabName())) {
                windowManager.getBorderPanel("Diagrams" + "." + "Infowindow").getBorderPanelPane().getStandardViewContainer("active_panel_controller_id_diagram_view").setActionToolBar((RolloverButtonToolBar)fToolPalette);
            }else{
            windowManager.getActiveInfoWindowBorderPanel().getBorderPanelPane().getStandardViewContainer("active_panel_controller_id_diagram_view").setActionToolBar((RolloverButtonToolBar)fToolPalette);
            }
            // The palette is fixed inside the view container and cannot be dragged out.
            fToolPalette.setFloatable(false);
        } else {
            JComponent paletteContainer = windowManager.getToolbarPanel("Palette");
            paletteContainer.add(fToolPalette);
        }
        //initialize
        if (!(applicationWindow instanceof InternApplicationSurface)) {
            fLogWindow = windowManager.getActiveInfoWindowBorderPanel();
            ShowMessageWindowAction infoWindowAction = (ShowMessageWindowAction)getActionFactory().getAction("ShowMessageWindowAction");
            // The show-message-window action listens to the border panel, so its toggle state
            // follows the panel opening and closing, and it starts in sync with isOpened.
            fLogWindow.addBorderPanelListener(infoWindowAction);
            infoWindowAction.setSelected(fLogWindow.isOpened());
            
            windowManager.getToolbarPanel("Standard").add(fStandardToolBar);
            // Routes Log output to this editor from now on.
            Log.getInstance().setEditor(this);
            ((LogoComfortStatusLine)fStatusLine).setModemStatus(Modem.getModemStatus());
        }

        //activate current tool
        if (fTool != null) {
            // Lets an already chosen tool react to the editor becoming active again.
            fTool.editorActivated(this);
        }

        //Countdown
        Global.TREE_PALETTE_LATCH.countDown();
    }

    //get palette tree width
    private int getPaletteTreeWidth(String toolTreePanelId) {
        // The property key is derived from the panel id; any id other than the two known ones
        // leaves the key empty, and the lookup is then made with an empty key and the default of
        // 230.
        int width = 0;
        String property = "";
        if ("Diagrams.toolTreePanel".equals(toolTreePanelId)) {
            property = "Diagrams.toolTreePanel.width";
        } else if ("Project.toolTreePanel".equals(toolTreePanelId)) {
            property = "Project.toolTreePanel.width";
        }
        width = LogoProperties.instance().getIntProperty(property, 230);
        return width;
    }

    /**
     * Fills the tool palette in a fixed order of groups, each ended by a zoom-scaled separator:
     * drawing tools, alignment, z-order, undo/redo, block groups, split view, zoom, markers,
     * simulation/online test and parameter-box actions.
     */
    protected void addTools(JToolBar palette) {
        ActionFactory actionFactory = getActionManager().getActionFactory();
        RolloverButtonToolBar toolbar = (RolloverButtonToolBar)palette;
        toolbar.add(actionFactory.getAction("SelectionToolAction"));
        toolbar.add(actionFactory.getAction("ConnectionToolAction"));
        toolbar.add(actionFactory.getAction("CutConnectToolAction"));
        toolbar.add(actionFactory.getAction("ConnectedTextToolAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        toolbar.add(actionFactory.getAction("AlignVerticalAction"));
        toolbar.add(actionFactory.getAction("AlignHorizontalAction"));
        toolbar.add(actionFactory.getAction("SpaceHorizontalAction"));
        toolbar.add(actionFactory.getAction("SpaceVerticalAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add(actionFactory.getAction("MarkedToFrontAction"));
        toolbar.add(actionFactory.getAction("MarkedToBackAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add(actionFactory.getAction("UndoAction"));
        toolbar.add(actionFactory.getAction("RedoAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        // Block tool actions are created lazily from the current hardware, one per non-UDF block
        // group.
        BlockToolAction blockToolActions[] = getBlockToolActions();
        for (int i = 0; i < blockToolActions.length; i++) {
            toolbar.add(blockToolActions[i]);
        }
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
        //For split window 
        ActionFactory tabbedPaneActionFactory = null;
        // Split-view actions belong to an MDI manager, not to this editor: the Diagrams manager in
        // start-diagram mode, otherwise the active one.
        if (this.isStartDiagram()){
            tabbedPaneActionFactory = Application.getInstance().getMDIManager("Diagrams").getActionFactory();
        }else{
            tabbedPaneActionFactory = Application.getInstance().getActiveMDIManager().getActionFactory();
        }
        toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction"));
        toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
        toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add(actionFactory.getAction("ZoomInAction"));
        toolbar.add(actionFactory.getAction("ZoomOutAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add(actionFactory.getAction("MarkerAction"));
        toolbar.add(actionFactory.getAction("ShowDrawingDimensionAction"));
        
        // The convert-to-KOP button is added only in the Diagrams context.
        if ("Diagrams".equals(Application.getInstance().getActiveTabName()) || isStartDiagram()) {
            toolbar.add(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToKopAction"));
        }
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        // The simulation and online test actions are toggles, so they are added through their
        // LogoToggleAction type.
        toolbar.add((LogoToggleAction)actionFactory.getAction("SimulationToolAction"));
        toolbar.add((LogoToggleAction)actionFactory.getAction("OnlineTestToolAction"));
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
        toolbar.add(actionFactory.getAction("HiddenParameterLineAction"));
        toolbar.add(actionFactory.getAction("ExpandParameterBoxAction"));
        toolbar.add(actionFactory.getAction("CollapseParameterBoxAction"));
        // The three parameter-box actions are enabled only for Logo8 hardware; a null fHardware
        // fails the instanceof test, so they end up disabled.
        if (fHardware instanceof Logo8) {
            actionFactory.getAction("HiddenParameterLineAction").setEnabled(true);
            actionFactory.getAction("ExpandParameterBoxAction").setEnabled(true);
            actionFactory.getAction("CollapseParameterBoxAction").setEnabled(true);
        } else {

            actionFactory.getAction("HiddenParameterLineAction").setEnabled(false);
            actionFactory.getAction("ExpandParameterBoxAction").setEnabled(false);
            actionFactory.getAction("CollapseParameterBoxAction").setEnabled(false);
        }
    }

    /**
     * Returns false only if every check below passes; a missing or non-numeric property lands in
     * the catch and returns true.
     */
    public static boolean betaExpired() {
        boolean retValue = true;
        // get beta configuration
        String v1 = LogoProperties.instance().getProperty("logo.bv1", "0");

        String v2 = LogoProperties.instance().getProperty("logo.bv2", "0");
        String v3 = LogoProperties.instance().getProperty("logo.bv3", "0");

        // All checks compare against the current time in milliseconds.
        long actDate = new Date().getTime();
        long v1l, v2l, v3l, rest;
        try {
            v1l = Long.parseLong(v1);
            v2l = Long.parseLong(v2);
            v3l = Long.parseLong(v3);
            // The checks run in order: bv2 must equal bv1/1930+113, now must not be past bv1,
            // Application.ini must exist on the class path with a modification time before bv1,
            // the remaining time bv1-now must be below the stored bv3, and bv3 must be a multiple
            // of 3491.
            if (v2l == v1l/1930L + 113L) {
                if (actDate <= v1l) {
                    String filename = LogoProperties.findFileInClassPath("Application.ini");
                    if (null != filename) {
                        File file = new File(filename);
                        if (file.isFile()) {
                            if (v1l > file.lastModified()) {
                                if (v1l - actDate < v3l) {
                                    if (v3l % 3491L == 0) {
                                        retValue = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // bv3 is rewritten on every successful parse as the remaining time rounded up to the
            // next multiple of 3491. For 10000 ms left, rest is 3018 and bv3 becomes 10473, which
            // is 3×3491; an exact multiple such as 6982 still gains a full 3491.
            v3l = v1l - actDate;
            rest = v3l % 3491L;
            v3l += (3491 - rest);
            // Because the stored value is at least the remaining time at this call, the "remaining
            // below bv3" check passes again later, as long as the clock has not moved backwards.
            LogoProperties.instance().setProperty("logo.bv3", String.valueOf(v3l));
            LogoProperties.instance().saveProperties();
        } catch (Exception e) {
            return retValue;
        }
        return retValue;
    }

    /**
     *  Creates the block tool actions
     *
     */
    protected BlockToolAction[] createBlockToolActions() {
        // With no hardware there are no block tools at all, and the tree tool is not rebuilt
        // either.
        BlockToolAction[] blockToolActions = null;
        if (null == fHardware) {
            blockToolActions = new BlockToolAction[0];
        } else {
            BlockGroup rootBlockGroup = getBlockGroup();
            // Groups whose name equals the localized "UDF" name are counted here so the toolbar
            // array leaves them out; they appear only in the block tree.
            int udfGroupCnt = 0;
            String udfGroupName = Language.getString("blockGroup.UDF", "UDF");
            for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
                if (udfGroupName.equals(((BlockGroup)rootBlockGroup.getElementAt(i)).getName())) {
                    udfGroupCnt++;
                }
            }
            blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount() - udfGroupCnt];
            BlockGroup blockGroup;
            for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
                blockGroup = (BlockGroup)rootBlockGroup.getElementAt(i);
                if (!udfGroupName.equals(blockGroup.getName())) {
                    // Each non-UDF group gets its own ImageBlockTool and its own action instance,
                    // keyed "BlockToolAction" plus the loop index, so every group has a separate
                    // button.
                    Tool tool = new ImageBlockTool(blockGroup);
                    BlockToolAction bta = (BlockToolAction)getActionFactory().getAction("BlockToolAction", "BlockToolAction" + i);
                    bta.setIcon(blockGroup.getIconName());
                    bta.setTextKey("block." + blockGroup.getName());
                    bta.setDefaultText(blockGroup.getName());
                    bta.setTool(tool);
                    blockToolActions[i] = bta;
                }
            }
            // The tree tool is rebuilt from the full root group, UDF included, each time the
            // toolbar actions are recreated.
            resetBlockToolTree(rootBlockGroup);
        }
        return blockToolActions;
    }

    protected BlockGroup getBlockGroup() {
        // A throwaway WiringDiagram for the current hardware supplies the programming language,
        // which yields the block groups available on that hardware.
        WiringDiagram wiringDiagram = new WiringDiagram(fHardware);
        BlockGroup blockGroup = wiringDiagram.getProgrammingLanguage().getAvailableBlockGroups(fHardware);
        // Hardware supporting "DataLog" gets an extra visible group holding one DataLogBlock,
        // whose blocks are numbered with the prefix "L".
        if (fHardware != null && fHardware.supports("DataLog")) {
            BlockGroup dataLogGroup = new BlockGroup("DataLogProfile", "DataLogProfileIcon.png");
            dataLogGroup.setBlockGroupVisible(Boolean.TRUE);
            dataLogGroup.setBlockNamePrefix("L");
            dataLogGroup.addElement(new DataLogBlock(null));
            blockGroup.addElement(dataLogGroup);
        }
        // The UDF group is appended only when the library actually holds UDF blocks, so an empty
        // library adds no group.
        if (fHardware != null && fHardware.supports("UDF")) {
            BlockGroup udfBlockGroup = getUDFLibrary().getUDFBlockGroup();
            if (udfBlockGroup != null && udfBlockGroup.getElementCount() > 0) {
                blockGroup.addElement(udfBlockGroup);
            }
        }
        return blockGroup;
    }

    protected TreeImageBlockTool createBlockToolTree(BlockGroup rootBlockGroup) {
        // UDF support is passed as false when no hardware is set.
        return new TreeImageBlockTool(rootBlockGroup, fHardware != null ? fHardware.supports("UDF") : false);
    }

    protected void resetBlockToolTree(BlockGroup rootBlockGroup) {
        // Replaces the tree tool; callers that show the block tree must fetch getBlockTree again
        // afterwards, as setHardware does.
        fTreeImageBlockTool = createBlockToolTree(rootBlockGroup);
        JTree blockTree = fTreeImageBlockTool.getBlockTree();
        // Registers the new tree for used-resource changes of the current diagram only when a view
        // with a drawing exists; setWiringDiagram registers it on diagrams set later.
        if (getView() != null && getView().drawing() != null) {
            ((LogoDrawing)getView().drawing()).getWiringDiagram().addUsedResourcesChangedListener(fTreeImageBlockTool);
        }
        // A press anywhere in the block tree makes the tree tool current, unless it already is,
        // with the status text "Catalog".
        blockTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (fTool != fTreeImageBlockTool) {
                    setTool(fTreeImageBlockTool,
                            Language.getString("tool.catalog", "Catalog"),
                            new SimulationToolAction());
                }
            }
        });
    }

    public void updateUDFLibraryNode(){
        // Requires the tree tool to exist; it refreshes only the UDF node from the current library
        // group.
        fTreeImageBlockTool.updateUDFLibraryNode(getUDFLibrary().getUDFBlockGroup());
    }

    @Override
    protected LogoDrawing createDrawing() {
        // The hardware of the new drawing's diagram is adopted at once, so tools and palettes
        // match the drawing from the start.
        LogoDrawing ld = new LogoDrawing();
        setHardware(ld.getWiringDiagram().getHardware());
        return ld;
    }

    @Override
    protected StandardDrawingView createDrawingView() {
        // The view is sized from getDrawingViewSize and gets context help, keyboard undo/redo and
        // its background painters.
        Dimension d = getDrawingViewSize();
        LogoDrawingView view = new LogoDrawingView(this, d.width, d.height);
        CSH.setHelpIDString(view, "window.DrawingView");
        // Ctrl+Z and Ctrl+Y work only while the view has focus and go through the editor's action
        // manager, the same path as the toolbar undo and redo buttons.
        view.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The owner is looked up when the key is pressed, so the binding follows whatever
                // editor the view reports at that time.
                ActionOwner owner = view.getEditor();
                owner.getActionManager().invokeAction(
                        owner.getActionFactory().getAction("UndoAction"));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ActionOwner owner = view.getEditor();
                owner.getActionManager().invokeAction(
                        owner.getActionFactory().getAction("RedoAction"));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        view.setBackground(Global.BACKGROUND_COLOR);
        // Backgrounds are added in order: the decorative image only in fun mode, then page lines,
        // then a black grid from the view's own GridInfo.
        if (Global.fun) {
            view.addBackground(new ImagePainter());
        }
        view.addBackground(new PageLinePainter());
        view.addBackground(new GridPainter(view.getGridInfo(), Color.black));
        view.setAutoscrolls(true);
        return view;
    }

    @Override
    protected void createTools(JToolBar palette) {
        // Base tools go first and addTools appends the editor-specific ones, so the order set in
        // addTools follows them.
        super.createTools(palette);
        addTools(palette);
    }

    public void determineLogo() {
        // Starts a log section, then writes the full diagram report through
        // displayInfoWiringDiagram.
        Log.printStartSequence("log.msg.checkResources",
                "Check Resources");
        displayInfoWiringDiagram();
    }

    /**
     * Each key is printed through Language with the key itself as fallback text. A Vector value
     * with elements is handed to the log as components; other values print only their key. The
     * order is whatever the Dictionary enumerates.
     */
    public void displayDict(Dictionary ht) {
        Enumeration k = ht.keys();
        while (k.hasMoreElements()) {
            String key = (String) k.nextElement();
            Log.println(Language.getString(key, key));
            if (ht.get(key) instanceof Vector) {
                Vector v = (Vector) ht.get(key);
                int size = v.size();
                if (size > 0) {
                    Log.getInstance().insertComponents(v);
                }
            }
        }
    }

    public void displayInfoWiringDiagram() {

        // The report order is resources, then the blank-line-separated hardware list, errors and
        // warnings of the FUP diagram, and last the blocks that reference remote network nodes
        // that do not exist.
        displayUsedRessources();
        Log.println("");

        displaySuitableHardware();

        WiringDiagram wd = ((LogoDrawing) drawing()).
                getWiringDiagram().getFup();
        displayDict(wd.getErrors());
        displayDict(wd.getWarnings());
        Log.println("");
        displayDict(wd.getNotExistRemoteDeviceNetworkNodeBlocks());
    }

    public void displaySuitableHardware() {
        WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
        // The first suitable hardware name is shown in the status line as the minimum needed, and
        // all names are logged; an empty list shows and logs the "no suitable hardware" text.
        String[] hwNames = wd.getSuitableHardwareString(wd.getSuitableHardware(new ArrayList()));
        Log.println("log.msg.suitableHardware", "You can use the following Hardware:");
        String s = Language.getString("msg.minLogo", "Minimal LOGO! needed: ");
        if (hwNames.length > 0) {
            showStatus( s+hwNames[0] );
            for (int i = 0; i < hwNames.length; i++) {
                Log.println(hwNames[i]);
            }
        } else {
            String noSuitableHardware = Language.getString( "log.msg.noSuitableHardware", "No suitable hardware.");
            showStatus( noSuitableHardware );
            Log.println( noSuitableHardware );
        }
    }

    /**
     * Hardware with the same name as the current one counts as unchanged even if it is a different
     * instance; only block availability is checked again and the toolbars are kept.
     */
    public void setHardware(Hardware newHardware) {
        //avoid to reinit blockTools, if old hardware and new hardware is
        //equal but not same instance, the performance is better
        if (this.fHardware != null &&
                newHardware != null &&
                this.fHardware.getName().equals(newHardware.getName())) {
            checkBlockAvailability();
            return;
        }

        //reset the block tools
        Hardware oldHardware = fHardware;
        fHardware = newHardware;
        // Rebuilding sets the block tool actions to null and recreates them, which also creates a
        // new tree tool; that is why the palettes below are pointed at the trees again.
        reInitBlockTools(fToolPalette);

        // Refresh BlockGroup in DiagramTreeTool and ProjectTreePalette
        if (fToolTreePanel != null) {
            // The diagram or project tree is restored according to which tool tree panel this
            // editor sits in, and the instruction palette gets the new block tree.
            if ("Diagrams.toolTreePanel".equals(fToolTreePanel.getId())) {
                StandardTreePalettePanel diagramsPalette = fToolTreePanel.getToolTreePalette();
                diagramsPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
            }

            StandardTreePalettePanel instructionsPalette = fToolTreePanel.getInstructionsPalette();
            instructionsPalette.getTreePanel()
                    .setViewportView(fTreeImageBlockTool.getBlockTree());

            if ("Project.toolTreePanel".equals(fToolTreePanel.getId())) {
                StandardTreePalettePanel projectPalette = fToolTreePanel.getToolTreePalette();
                projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
            }
        }
        // Marks which blocks in the new tree the current diagram can still use.
        checkBlockAvailability();

        // For not use online test hardware, disable
        setOnlineTestActivated(newHardware);
        // For not support As Language hardware, disable message text language menu item
        setMessageRTFActivated(newHardware);
        // For not support network hardware, disable network configuration menu item
        setNetworkFunctionActivated(newHardware);

        //update the hardware in the statusline
        if (getStatusLine() != null) {
            ((LogoComfortStatusLine) getStatusLine()).setHardware(newHardware);
        }
    }

    /**
     * Does nothing until both a tree tool and a drawing exist.
     */
    public void checkBlockAvailability() {
        LogoDrawing logoDrawing = (LogoDrawing)drawing();
        if (null != fTreeImageBlockTool && null != logoDrawing) {
            fTreeImageBlockTool.checkBlockAvailability(logoDrawing.getWiringDiagram());
        }
    }

    protected void setOnlineTestActivated(Hardware newHardware) {
        // The online test tool is activated only for hardware that supports "onlineTest".
        getActionFactory().getAction("OnlineTestToolAction").setActivated(newHardware.supports("onlineTest"));
    }

    /**
     * Enable the menu item "Message Global Settings" for supporting As Language.
     */
    protected void setMessageRTFActivated(Hardware newHardware) {
        // Activated only for hardware that supports "supportAsiaLanguage".
        getActionFactory().getAction("MessageGlobalSettingAction").setActivated(newHardware.supports("supportAsiaLanguage"));
    }

    protected void setNetworkFunctionActivated(Hardware newHardware) {
        // Network configuration needs "supportNetwork" and, in project model, start-diagram mode;
        // otherwise it stays deactivated. VM configuration depends only on the support flag.
        boolean supportNetwork = newHardware.supports("supportNetwork");
        LogoAction netConfigAction = getActionFactory().getAction("NetworkConfigureAction");
        if (isStartDiagram || !Application.getInstance().isProjectModel()) {
            netConfigAction.setActivated(supportNetwork);
        } else {
            netConfigAction.setActivated(false);
        }
        getActionFactory().getAction("VMConfigureAction").setActivated(supportNetwork);
    }

    /**
     * Logs the resource summary and then the chain of blocks with the deepest stack; blocks inside
     * a UDF are shown as that UDF together with how many of its inner blocks lie on the chain.
     */
    public void displayUsedRessources() {
        WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
        Block maxStackBlocks[] = wd.getMaxStackDepthBlocks();
        Log.println("log.msg.usedResources",
                "Used Resources:");

        Log.print(wd.getResourceInfo());
        displayLayoutMemoryUsed();

        // The corrected arrays are as long as the input, so trailing slots stay null and the
        // printing loop skips them.
        if (maxStackBlocks.length > 0) {
            Block maxStackBlocksCorrect[] = new Block[maxStackBlocks.length];
            int[] maximums = new int[maxStackBlocks.length];
            int j = 0;
            UDFBlock udf = null;
            int maximum = 0;
            for (int i = 0, k = 0; i < maxStackBlocks.length;  i++) {
                // Blocks in the diagram itself, or any block in a KOP diagram, are copied through
                // unchanged with a count of 0.
                if (wd instanceof WiringDiagramKop || wd.getBlocks().contains(maxStackBlocks[i])) {
                    maxStackBlocksCorrect[j] = maxStackBlocks[i];
                    maximums[j] = 0;
                    j++;
                } else {
                    // A DeputyBlock past the last scan end opens a UDF run: k moves forward to the
                    // next DeputyBlock with the same parent UDF, or to the array end.
                    if (maxStackBlocks[i] instanceof DeputyBlock) {
                        if ((i == 0) || (i > k)) {
                            udf  = ((DeputyBlock)maxStackBlocks[i]).getParent();
                            for ( k = i + 1; (k < maxStackBlocks.length)
                                  && (!(maxStackBlocks[k] instanceof DeputyBlock)
                                      || (udf != ((DeputyBlock)maxStackBlocks[k]).getParent())); k++) {
                            }
                        }
                    } else {
                        // Non-deputy blocks that are not in the diagram count as inner blocks of
                        // the current UDF run.
                        maximum++;
                    }
                    // When i reaches the run end, the UDF is added once with its inner count. For
                    // [B1, D(u), X, Y, D(u)], B1 is copied, k becomes 4, X and Y raise the count
                    // to 2, and i=4 adds u with 2, printing "B1-u(Maximum:2)".
                    if ((i == k) && (udf != null) && (!Arrays.asList(maxStackBlocksCorrect).contains(udf))) {
                        maxStackBlocksCorrect[j] = udf;
                        maximums[j] = maximum;
                        maximum = 0;
                        j++;
                    }
                }
            }
            // The first entry is printed without a dash and later non-null entries are joined with
            // "-"; UDF entries add their inner-block maximum in parentheses.
            Log.print(Language.getString("log.msg.log.maxStackBlock", "max. Stackdepth: "));
            Log.print(" " + maxStackBlocksCorrect[0].getNumberString());
            if (maxStackBlocksCorrect[0] instanceof UDFBlock) {
                Log.print( "("
                        + Language.getString( "comp.measurement.maxMeasuredValue", "Maximum")
                        + ":" + maximums[0] + ")");
            }
            for (int i = 1; i < maxStackBlocksCorrect.length; i++) {
                if (maxStackBlocksCorrect[i] != null) {
                    Log.print("-");
                    Log.print(maxStackBlocksCorrect[i].getNumberString());
                    if (maxStackBlocksCorrect[i] instanceof UDFBlock) {
                        Log.print( "("
                                + Language.getString( "comp.measurement.maxMeasuredValue", "Maximum")
                                + ":" + maximums[i] + ")");
                    }
                }
            }
            Log.println("");

        }
    }

    /**
     * Only for hardware with "supportLayoutMemory": the layout is compiled into memory and its
     * byte length is reported as the resource line for index 30, with the name and the limit both
     * taken from that index.
     */
    private void displayLayoutMemoryUsed() {
        WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram();
        if (wd.getHardware().supports("supportLayoutMemory")) {
            String[] resNames = HardwareFactory.getInstance().getResourceNames();
            LogoDrawingView logoView = view();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ((Logo8) wd.getHardware()).getToBinStorer().compile(logoView, fHardware, byteArrayOutputStream, true);
            StringBuffer layoutInfo = null;
            try {
                byteArrayOutputStream.flush();
                layoutInfo = wd.getResourceLine(resNames[30],
                        byteArrayOutputStream.toByteArray().length,
                        wd.getHardware().getMaxResource(30));
                byteArrayOutputStream.close();
            } catch (IOException e) {
                // A failed flush or close of the in-memory stream is rethrown unchecked, so the
                // resource report stops there.
                throw new RuntimeException("calc layout memory exception", e);
            }

            Log.print(layoutInfo.toString());
        }
    }

    /**
     * Downloads only an error-free FUP diagram. Failures are shown to the user inside the method
     * rather than thrown, and the port is closed on every path.
     */
    public void download(DataTransfer dt) {
        WiringDiagram wd =
                ((LogoDrawing) drawing()).
                getWiringDiagram().getFup();
        showStatus(Log.printStartSequence(
                Language.getString("msg.com.downloadTo", "PC-->LOGO!",
                Language.getString("hardware.family.name", "Device"))));
        Hashtable ht;

        // Warnings are logged before the transfer, but they do not stop it.
        displayDict(wd.getWarnings());

        final ProgressIndicator progressListener =
                new ProgressIndicator(getApplicationSurface().getWindow());

        progressListener.setTitle(
                Language.getString("msg.com.downloadTo", "PC --> Device", Language.getString("hardware.family.name", "Device")));

        progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

        // Any entry in the error table turns the run into the failure branch, with no transfer.
        ht = wd.getErrors();
        try {
            if (ht.size() == 0) {
                if (dt == null) {
                    // Without a given transfer one is obtained for download, passing the diagram's
                    // network IP address and subnet mask.
                    dt = DataTransferManager.getDataTransfer(true, true, wd.getNetworkInfo().getIPAddress(), wd.getNetworkInfo().getSubnetMask());
                }
                // ExceptionAlreadyHandledException means the user has already been told, so the
                // catch below returns silently.
                if (!dt.isTransmissionPossible(getApplicationSurface())) {
                    throw new ExceptionAlreadyHandledException();
                }
                // An SD-card copy request that fails is reported and ends the download.
                if (dt.isCopyToSDCard() && !dt.downloadToSDCard()) {
                    (new LogoError(fApplicationWindow.getWindow(), "extra.transfer.toSDCard.failed", "Failed to download program to SD card.", 0)).display();
                    throw new ExceptionAlreadyHandledException();
                }
                // Optional pause read from FW_RUNSTOP_READ_DELAY; the default of -1 and any value
                // of 0 or less skip it.
                int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);
                if ((tmpDelay != -1) && (tmpDelay > 0)) {
                    Thread.sleep(tmpDelay);
                }
                /* Show warning for using S7 protocol on network */
                SecurityConnectionUtil.showDownLoadS7AndModbusWarning(wd, dt);
                // For hardware supporting "transmissionPossible", device state 3 refuses the
                // download before any bytes are sent.
                if (wd.getHardware().supports("transmissionPossible")) {
                    // device is in editing mode
                    if (dt.getDeviceState() == 3) {
                        (new LogoError(null, "changeDeviceState.downloadineditingstate", "Can't download in editing mode.")).display();
                        throw new ExceptionAlreadyHandledException();
                    }
                }
                progressListener.setMinimum(0);
                // The progress range runs from 0 to the hardware's download byte count, and the
                // transfer reports progress to the dialog.
                progressListener.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
                progressListener.setValue(0);
                dt.addProgressListener(progressListener);
                progressListener.setVisible(true);
                view().download(dt);
                if (Global.fun) {
                    SoundProxy.getInstance().getClip("TransferOk.au").play();
                }
                showStatus(Language.getString("error.com.downloadOk",
                        "Download successful"));
                Log.println("log.downloadOk", "*** Download succesful");
                // After success the connection is rebuilt if it dropped, and for device state 2
                // the user may choose to start the device.
                if (wd.getHardware().supports("transmissionPossible")) {
                    if (!dt.isTransmissionPossible(getApplicationSurface())) {
                        dt.rebuildConnection();
                    }
                    int deviceState = dt.getDeviceState();
                    // device is in STOP mode
                    if (deviceState == 2) {
                        int rv = JOptionPane.showConfirmDialog(
                                null,
                                Language.getString("onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"),
                                Language.getString("hardware.family.name", "Device"),
                                JOptionPane.YES_NO_OPTION);
                        if (rv == JOptionPane.YES_OPTION) {
                            if (!dt.isTransmissionPossible(getApplicationSurface())) {
                                dt.rebuildConnection();
                            }
                            dt.startLogo();
                        }
                    }
                }
            } else {
                showStatus(Language.getString("error.com.downloadFailed",
                        "Download failed"));

                displayDict(wd.getErrors());

                String error = Language.getString("error.com.downloadFailed",
                        "Download failed");
                String msg = error
                        + Language.getString("msg.seeMsgWindow",
                        "\nDetails: See MessageWindow");
                LogoError le = new LogoError(getApplicationSurface().getWindow(), msg, msg, 0);
                le.display();
                Log.println(error);
                throw new ExceptionAlreadyHandledException();
            }
        } catch (ExceptionAlreadyHandledException eah) {
            eah.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            progressListener.setVisible(false);
            String s = Language.getString("error.com.downloadFailed", "Download failed");
            if (e instanceof ProgramException && ((ProgramException)e).getUser() != null) {
                s = ((ProgramException)e).getUser();
                if ("NotInSameSubnet".equals(((ProgramException)e).getUser())) {
                    s = Language.getString("error.com.downloadFailed.notsamesubnet", "Download successfully, now remote Device and LOGO! Soft Comfort are not in same subnet, please reconnect it");
                }
            } else if (e instanceof TransmissionFailedException && ((TransmissionFailedException)e).getError() == 246) {
                s = Language.getString("changeDeviceState.ineditingstate", "Can't switch to run mode.");
            }
            showStatus(s);
            Log.println(s);
            final LogoError error = new LogoError(getApplicationSurface().getWindow(),s);
            // The error dialog is posted to the Swing event thread, so it appears after the
            // finally block has closed the port.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    error.display();
                }
            });
            return;
        } finally {
            if (dt != null) {
                dt.closePort();
                dt = null;
            }
            progressListener.dispose();
            showDiscardUnicodesMessageInfo();
        }

    }

    /**
     * Does nothing when the download recorded no message texts with discarded characters.
     */
    private void showDiscardUnicodesMessageInfo() {
        Map<String, List<Integer>> discardUnicodesMessages = DownloadInfoManager.getInstance().getDiscardUnicodesMessages();
        if (discardUnicodesMessages == null || discardUnicodesMessages.isEmpty()) {
            return;
        }
        Set<String> messageBlockNumbers = discardUnicodesMessages.keySet();
        StringBuffer blockNumbersBuffer = new StringBuffer();
        int size = messageBlockNumbers.size();
        int flag = 0;
        // Joins the block numbers with ", " except after the last one; the keys "M1" and "M2"
        // become "M1, M2", which fills the % in the message.
        for (String messageBlockNumber : messageBlockNumbers) {
            blockNumbersBuffer.append(messageBlockNumber);
            if (flag < size - 1) {
                blockNumbersBuffer.append(", ");
            }
            flag++;
        }
        String message = Language.getString("download.maxunicodes", "Some characters of message text: % can not be displayed in embeded web server TDE", blockNumbersBuffer.toString());
        String title =  Language.getString("download.maxunicodes.title", "Message Text Unicode");
        JOptionPane.showMessageDialog(getApplicationSurface().getWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
        // Clearing the record after the dialog means each notice is shown only once.
        DownloadInfoManager.getInstance().clearDiscardUnicodesMessages();
    }

    /**
     * For edit the message global setting
     */
    public void editMessageGlobalSetting() {
        // Opens the settings dialog with the offline message-settings node selected.
        LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
        logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_MSG);
        logoSettingPanel.displayDialogPanel();
    }

    /**
     * For edit the Drawing paramter setting
     */
    public void editDrawingParameter() {
        // The same dialog as for message settings, opened at the I/O settings node.
        LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
        logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_IOSETTINGS);
        logoSettingPanel.displayDialogPanel();
    }

    /**
     * for edit the simulation parameter setting
     */
    public void editSimulationParameter() {
        LogoDrawing logoDrawing = (LogoDrawing) drawing();
        WiringDiagram wiringDiagram = logoDrawing.getWiringDiagram();
        // The panel edits simulation parameters of the diagram's input blocks.
        SimulationParameterPanel simulationParameterPanel = new SimulationParameterPanel(wiringDiagram.getInputBlocks(), logoDrawing);
        SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), simulationParameterPanel, 11);
        dialog.show();
    }

    @Override
    public void end() {
        // After the base shutdown, each block tool action is detached from this editor and
        // dropped, and the hardware and tree tool references are cleared.
        super.end();
        if (fBlockToolActions != null) {
            for (int i = 0; i < fBlockToolActions.length; i++) {
                fBlockToolActions[i].setOwner(null);
                fBlockToolActions[i] = null;
            }
        }
        fHardware = null;
        fTreeImageBlockTool = null;
    }

    /**
     * saves the drawing to a File in HEX-Format
     */
    protected void saveAsHex(File file) {
        try {
            // Hex files are text: a version line, a hardware name line, then the hex dump.
            // loadHexFile reads them back in that order.
            FileOutputStream outputStream = new FileOutputStream(file);
            WiringDiagram wd = ((LogoDrawing) drawing()).
                    getWiringDiagram();
            Hardware hardware = wd.getHardware();
            VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
            try {
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream));
                writer.write(Version.getCurrentVersion().toString());

                writer.newLine();
                writer.write(hardware.getName());
                writer.newLine();
                // Only the low byte of the hardware ID is written to the virtual device before the
                // view downloads into it.
                dt.writeHardwareID(hardware.getID() & 0xFF);
                view().download(dt);
                dt.writeHexToWriter(writer);

                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(getApplicationSurface(),
                        e, "Error", JOptionPane.ERROR_MESSAGE);
            }
            outputStream.close();
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
    }

    /**
     * saves the drawing to a File in BIN-Format
     */
    protected void saveAsBin(File file, ProgressListener progressListener)
            throws IOException {
        // The progress dialog is shown before the file is opened, and the transfer later reports
        // to it.
        progressListener.setMinimum(0);
        progressListener.setVisible(true);
        FileOutputStream outputStream = new FileOutputStream(file);
        WiringDiagram wd = ((LogoDrawing) drawing()).
                getWiringDiagram();
        Hardware hardware = wd.getHardware();
        ImageFileDataTransfer dt = null;


        /* if the wd has one or more "S7 and Modbus" block ,a warning will be shown */
        SecurityConnectionUtil.showSaveAsBinFileS7AndModbusWarning(wd);

        // The hardware ID selects the image-file writer class, and any other ID uses the base
        // ImageFileDataTransfer.
        int hardwareId = hardware.getID();
        if (96 == hardwareId) {
            dt = new ImageFileDataTransferV8();
        } else if (129==hardwareId) {
            dt = new ImageFileDataTransferV8_1Update();
        } else if (131 == hardwareId) {
            dt = new ImageFileDataTransferV8Update3();
        } else {
            dt = new ImageFileDataTransfer();
        }
        dt.addProgressListener(progressListener);
        try {
            // The ID byte and the setting-area checksum go into the image before the view's
            // download fills in the program.
            dt.writeHardwareID(hardware.getID() & 0xFF);

            dt.writeChecksumForSettingArea();

            showStatus(Log.printStartSequence(
                    Language.getString("msg.com.SaveAsBinFile", "Save as .bin file")));

            displayDict(wd.getWarnings());

            Hashtable ht = wd.getErrors();
            // Only an error-free diagram is written; otherwise errors are logged and shown, and
            // the file, already truncated by the opened stream, stays empty.
            if (ht.size() == 0) {
                view().download(dt);
                dt.writeBinToOutputStream(outputStream);
                outputStream.close();
            } else {
                showStatus(Language.getString("error.com.SaveAsBinFileFailed",
                        "Save as .bin file failed"));

                displayDict(wd.getErrors());

                String error = Language.getString(
                        "error.com.SaveAsBinFileFailed",
                        "Save as .bin file failed");
                String msg = error + Language.getString("msg.seeMsgWindow",
                        "\nDetails: See MessageWindow");
                LogoError le = new LogoError(getApplicationSurface().getWindow(),
                        msg, msg,
                        0);
                le.display();
                Log.println(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        outputStream.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only prints a debug trace of the collected editor.
        if (Global.debug) {
            System.out.println("finalize: " + this);
        }
    }

    @Override
    public Application getApplication() {
        return fApplication;
    }

    public BlockToolAction[] getBlockToolActions() {
        // Null after reInitBlockTools, so the next call rebuilds the actions, and with them the
        // tree tool, for the current hardware.
        if (fBlockToolActions == null) {
            fBlockToolActions = createBlockToolActions();
        }
        return fBlockToolActions;
    }

    @Override
    public EditorInfo getEditorInfo() {
        // A new info object is returned on every call.
        return new FupEditorInfo();
    }

    protected GridInfo getGridInfo() {
        return view().getGridInfo();
    }

    @Override
    public MenuManager getMenuManager() {
        // The menu manager is created on first use and kept for this editor.
        if (fMenuManager == null) {
            fMenuManager = new FupMenuManager(this);
        }
        return fMenuManager;
    }

    @Override
    public LogoDrawingView getView() {
        return view();
    }

    @Override
    public void hardwareChanged(HardwareChangedEvent hardwareChangeEvent) {
        // Marks the model modified before rebuilding the tools, since a hardware change alters the
        // document.
        Hardware newHardware = (Hardware) hardwareChangeEvent.getNewValue();
        if (getView() != null) {
            getView().getModel().setModified(true);
        }
        setHardware(newHardware);
    }

    /**
     * loads a drawing from a File in HEX-Format
     */
    protected boolean loadHexFile(File file) {
        try {

            BufferedReader reader = new BufferedReader(new FileReader(file));
            // The first line holds the version and is skipped; the second names the hardware to
            // create.
            reader.readLine(); // version line
            String hardwareName = reader.readLine();
            Hardware hardware = HardwareFactory.getInstance().createInstance(
                    hardwareName);

            // A fresh drawing must exist before setWiringDiagram, which does nothing without one.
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
            // With layout memory the stored layout is rebuilt, and a failure reports the file and
            // returns false; without it blocks are placed automatically.
            if (hardware.supports("supportLayoutMemory")) {
                try {
                    createLogoLayout(wd, null);
                } catch (Exception e) {
                    String[] arr = new String[1];
                    arr[0] = file.getPath();
                    (new LogoError(getApplication().getApplicationSurface(),
                            "error.openFile", "Loading " + file.getPath() + " failed",
                            arr,
                            0, 0)).display();
                    return false;
                }
            } else {
                createDefaultLayout(wd);
            }

            // Refreshes the zoom display from the new view's zoom manager.
            setZoomValue(view().getZoomManager().getZoom());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(getApplicationSurface(), e, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * loads a drawing from a File in BIN-Format
     */
    protected boolean loadBinFile(File file, ProgressListener progressListener)
            throws LogoIOException, IOException {
        ImageFileDataTransfer dt = null;
        progressListener.setMinimum(0);
        progressListener.setVisible(true);
        int moduleId = -1;
        Hardware hardware = null;

        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            // Marking before reading one byte lets reset rewind, so the reader receives the whole
            // file including that first byte.
            bis.mark(1);
            // the first byte selects the image format
            moduleId = bis.read();
            // The first byte selects the image reader class, and any other value uses the base
            // ImageFileDataTransfer.
            if (moduleId == 48) {
                dt = new ImageFileDataTransferV8();
            } else if (129 == moduleId) {
                dt = new ImageFileDataTransferV8_1Update();
            } else if (131 == moduleId) {
                dt = new ImageFileDataTransferV8Update3();
            } else {
                dt = new ImageFileDataTransfer();
            }
            dt.addProgressListener(progressListener);
            bis.reset();
            dt.readBinFromFileInputStream(bis);
            bis.close();
            inputStream.close();
            hardware = dt.getHardware();
            // A read-protected image throws with type "cantRead", which loadDocument shows using
            // this localized message.
            if (dt.isReadProtected()) {
                String s = Language.getString("error.com.BinFileReadProtected", "Can't read! The .bin file is read protected.");
                throw new LogoIOException("cantRead", s);
            }

            initDrawing();
            // The hardware comes from the file itself and decodes the program from the loaded
            // image.
            WiringDiagram wd = hardware.uploadProgram(dt);
            if (Global.debug) {
                System.out.println("upload successfull...");
            }

            setWiringDiagram(wd);
            setHardware(wd.getHardware());
            if (hardware.supports("supportLayoutMemory")) {
                createLogoLayout(wd, null);
            } else {
                createDefaultLayout(wd);
            }

            setZoomValue(view().getZoomManager().getZoom());
            return true;
        } catch (ExceptionAlreadyHandledException e) {
            return false;
        } catch (ProgramException pe) {
            JOptionPane.showMessageDialog(getApplicationSurface(),
                    pe.getLog(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }

    @Override
    public void init(Application application) {
        // open must come first because it creates the status line and actions that the menus and
        // toolbars use.
        open();
        fApplication = application;
        getMenuManager().getMenuBar(application.getMenuActionGroup());
        fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());

        JToolBar toolBar = fStandardToolBar;
        // The loop bound is read again on every pass; each separator inserted at i shifts the
        // later buttons, so the fixed indices count earlier separators as well.
        for (int i = 0; i < toolBar.getComponentCount(); i++) {
            if (i == 5 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22) {
                ((HideableToolBar) toolBar).addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_HEIGHT),
                        ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_WIDTH), i);
            }
        }
    }

    /**
     * Initializes the drawing.
     */
    @Override
    public void initDrawing() {

        // The editor is registered as hardware listener of the new diagram, a default page is set,
        // and the modified flag is cleared so an untouched drawing does not ask to be saved.
        super.initDrawing();

        LogoDrawing logoDrawing = (LogoDrawing) drawing();
        logoDrawing.getWiringDiagram().addHardwareChangedListener(this);
        logoDrawing.setDefaultPage();
        logoDrawing.setModified(false);
    }

    /**
     * creates a drawing by Import form LOGO!Soft
     */
    protected boolean readFromImport(String file,
            ProgressListener progressListener)
            throws IOException {
        showStatus(Language.getString("msg.importLGO",
                "Import form LOGO!Soft..."));
        progressListener.setNote(Language.getString("log.convertData",
                "converting Data..."));
        Log.printStartSequence("log.msg.importLGO",
                "Importing from *.lgo");
        Log.print("log.msg.fileRead",
                "Reading file ");
        Log.println(" " + file);
        try {
            if (Global.debug) {
                System.out.println("Building connections...");
            }
            // Import keeps its state in static references, which are deleted on both the success
            // and the failure path.
            Import.createNewImport(file, progressListener);
            Import im = Import.getReferences();
            WiringDiagram wd;
            wd = im.getImportedWD();
            showStatus(Language.getString("msg.importLGO",
                    "Import form LOGO!Soft..."));
            Log.println("log.createDrawing",
                    "Creating drawing...");
            // The drawing is reset before the imported diagram is set, so the figures come only
            // from the layout below.
            initDrawing();
            LogoDrawing drawing = (LogoDrawing) drawing();
            setWiringDiagram(wd);
            setHardware(wd.getHardware());

            DrawingView view = view();
            Vector blocks = wd.getBlocks();

            progressListener.setNote(Language.
                    getString("msg.loadMessage", "...loading Wiringdiagram"));
            LayoutProducer layoutProducer = new LayoutProducer(view, blocks);
            // The layout takes the next 100 progress points, split into the producer's own number
            // of steps.
            progressListener.setSubset(100, layoutProducer.getProgressSteps());
            layoutProducer.layout2(progressListener);
            // Long connections are cut into labelled pieces only when the drawing's options ask
            // for it on import.
            if (((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()) {
                AutoCutLinesAction acla = new AutoCutLinesAction();
                acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
            }
            setZoomValue(view().getZoomManager().getZoom());
            // I/O port comments are added after the layout, when the block figures exist.
            im.addIOPortComments(drawing);
            Import.delReferences();
            return true;
        } catch (Exception e) {
            // A ProgramException's "u" text is logged when not empty, otherwise a generic message;
            // every failure becomes an IOException with no message.
            if (e instanceof ProgramException) {
                System.out.println(e.toString());
                System.out.println(((ProgramException)e).get("e"));
                String user = ((ProgramException)e).get("u");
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
            throw new IOException();
        }

    }

    @Override
    public View newDocument() {
        // The view must exist before initDrawing, which works on the editor's drawing.
        fView = createDrawingView();
        initDrawing();
        LogoDrawing logoDrawing = (LogoDrawing)drawing();
        ((LogoComfortStatusLine)fStatusLine).
                setHardware(logoDrawing.
                getWiringDiagram().getHardware());
        // The save action listens for model file changes so that its state follows the document.
        SaveDrawingAction saveDrawingAction = (SaveDrawingAction)getActionFactory().getAction("SaveDrawingAction");
        getView().getModel().addModelFileListener(saveDrawingAction);
        return getView();
    }

    /**
     * load a drawing from a File in LSC-Xml-Format
     */
    protected boolean loadXmlFile(File file) {
        return false;
    }

    /**
     * marks all figures in the Drawing except page lines
     */
    public void markAllFigures() {
        // Selects every figure except page-line figures, then checks for damage so the selection
        // is repainted.
        view().clearSelection();
        FigureEnumeration k = drawing().figures();
        Vector figures = new Vector();
        while (k.hasMoreElements()) {
            Figure f = k.nextFigure();
            if (!(f instanceof PageLineFigure)) {
                figures.addElement(f);
            }
        }
        view().addToSelectionAll(figures);
        view().checkDamage();
    }

    @Override
    protected void open() {
        // The status line is recreated, and clicking its hardware field triggers the select-LOGO
        // action.
        super.open();
        fStatusLine = new LogoComfortStatusLine();
        SelectLogoAction selectLogoAction =
                (SelectLogoAction) getActionFactory().getAction("SelectLogoAction");
        ((LogoComfortStatusLine) fStatusLine).addHardwareClickedListener(
                selectLogoAction);
    }

    /**
     * exports the drawing to a .lgo file
     *
     */
    protected void saveAsLogosoftOutput2(String fileName)
            throws ProgramException {
        // The demo version refuses the export with a ProgramException before anything is written.
        if (Version.getCurrentVersion().isDemoVersion()) {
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
        try {
            // ExportToSoft keeps its state in static references, which are deleted on both the
            // success and the failure path.
            ExportToSoft.createNewExport(drawing);
            export = ExportToSoft.getReferences();
            export.saveLgoFile(fileName);
            Log.print("msg.exportFile",
                    "writing File");
            Log.println(" " + fileName);
            ExportToSoft.delReferences();
            String s = Language.getString("error.export.succesful",
                    "Export succesful");
            Log.println(s);
            showStatus(s);
            return;
        } catch (Exception e) {
            // ProgramExceptions pass through unchanged; any other failure is printed and replaced
            // by a ProgramException with localized user text.
            if (e instanceof ProgramException) {
                ExportToSoft.delReferences();
                throw (ProgramException) e;
            } else {
                e.printStackTrace();
                String s = Language.getString("error.export.failed",
                        "Export failed");
                ExportToSoft.delReferences();
                throw (new ProgramException()).setUser(s);
            }
        }
    }

    public void printPreview() {
        // Builds the print book from a new LogoPrinter for this editor and shows it in the preview
        // window.
        PrintPreview.create(this, new LogoPrinter(this).getBook(),
                Language.getString("dialog.printPreview.title",
                "Printpreview"));
    }

    protected void reInitBlockTools(JToolBar palette) {
        // Switching back to the selection tool first leaves no block tool active while its action
        // is discarded.
        toolDone();
        long start = System.currentTimeMillis();
        // Clearing the cache makes addTools create block tool actions for the new hardware.
        fBlockToolActions = null;
        if (Global.debug) {
            System.out.println("LogoComfort.createBlockToolActions(): "
                    + (System.currentTimeMillis() - start));
        }
        //and create a new palette(needs to be done)
        if (palette == null) {
            palette = this.createToolPalette();
        } else {
            Component components[] = palette.getComponents();
            for (int i = 0; i < components.length; i++) {
                palette.remove(components[i]);
            }
            ((RolloverButtonToolBar) palette).clearListenerRegistry();
        }
        createTools(palette);
    }

    /**
     *
     * Save the active document
     *
     */
    @Override
    public void saveDocument(File file, ProgressListener progressListener) throws IOException,
            FileNotFoundException,
            ProgramException {
        // Whether the file existed is remembered so saveAsPDF can delete a newly created file when
        // the user cancels.
        boolean isNewFile = false;
        String fileName = file.getName().toLowerCase();
        if (!file.exists()) {
            file.createNewFile();
            isNewFile = true;
        }
        /* check the bin file name */
        if (fileName.endsWith(".bin")) {
            String fname = file.getName();
            String binFileName = Global.getBinFileName();
            String defaultMsg = "The name of the bin file must be '" + binFileName
                    + "'; otherwise the LOGO module can not recognize it. \n"
                    + "Do you want to continue?";
            if (!fname.equals(binFileName)) {
                LogoError dlg = new LogoError(null, "msg.com.WrongBinFileName", defaultMsg,
                        3,
                        1);
                int dlgRet = dlg.display();
                if (dlgRet != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            this.saveAsBin(file, progressListener);
            return;
        } else if (fileName.endsWith(".lsc")) {
            // Only the .lsc branch clears the modified flag; unknown extensions also save as
            // object output, but the flag is left as it was.
            this.saveAsObjectOutput(file, progressListener);
            ((LogoDrawing) drawing()).setModified(false);
            return;
        } else if (fileName.endsWith(".lgo")) {
            this.saveAsLogosoftOutput2(file.getPath());
            return;
        } else if (fileName.endsWith(".pdf")) {
            this.saveAsPDF(file.getPath(), isNewFile);
            return;
        } else if (fileName.endsWith(".svg")) {
            this.saveAsSVG(file.getPath());
            return;
        } else if (fileName.endsWith(".jpg") ||
                fileName.endsWith(".bmp") ||
                fileName.endsWith(".pcx")) {
            this.saveAsImage(file);
            return;
        } else if (fileName.endsWith(".lma")) {
            this.saveAsXML(file);
            return;
        } else {
            this.saveAsObjectOutput(file, progressListener);
        }
    }

    protected void saveAsXML(File file) throws IOException {
    }

    // Save as image
    protected void saveAsImage(File file) throws IOException {
        LogoDrawingView view = view();
        // 1: whole drawing, 0: selected figures
        int scope = 1;
        // The scope dialog appears only when something is selected; a result of 2 cancels, and
        // otherwise the chosen scope is used.
        if (!view.selection().isEmpty()) {
            // Show select scope dialog
            SelectExportScopePanel selectScopePanel = new SelectExportScopePanel();
            SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), selectScopePanel, 11);
            dialog.show();

            if (dialog.getControlPanel().getResult() == 2) {
                return;
            } else {
                scope = selectScopePanel.getScope();
            }
        }
        Image image = null;
        if (scope == 0) {
            // The image is sized to the selection bounds, and the graphics are shifted by their
            // origin; bounds at (120,80) of 200×100 draw a figure at (120,80) into pixel (0,0).
            Rectangle selectionBounds = view.getSelectionBounds();
            try {
                image = getApplicationSurface().createImage(selectionBounds.width, selectionBounds.height);
            } catch (OutOfMemoryError e) {
                showErrorMessage();
                return;
            }

            Graphics g = image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, selectionBounds.width, selectionBounds.height);
            g.translate(-selectionBounds.x, -selectionBounds.y);
            view.drawSelection(g);
        } else {
            // Get whole drawing bounds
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
            // Jimi writes the image to the file's path; its errors become IOExceptions, except
            // running out of memory, which shows the too-big message.
            Jimi.putImage(image, file.getPath());
        } catch (OutOfMemoryError oe) {
            showErrorMessage();
        } catch (Exception ie) {
            throw new IOException(ie.getMessage());
        }
    }

    protected void saveAsPDF(String fileName, boolean isNewFile) throws IOException {
        LogoPrinter printer = new LogoPrinter(this);
        // The print scope dialog must return 1 to export; any other answer ends in the branch that
        // deletes a newly created file.
        if (printer.showPrintScopeDialog() == 1) {
            try {
                Document document = new Document();
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
                writer.open();
                PdfContentByte content = writer.getDirectContent();
                DefaultFontMapper mapper = new DefaultFontMapper();
                // The first 20×20 template supplies only the graphics used to build the book; each
                // page later draws into its own full-size template.
                PdfTemplate template = content.createTemplate(20, 20);
                Graphics2D graphics = template.createGraphics(20.0F, 20.0F, mapper);
                mapper.insertDirectory("c:\\winnt\\fonts");
                Pageable book = printer.getBook(graphics);
                int count = book.getNumberOfPages();
                if (count > 0) {
                    document.setPageCount(count);
                    for (int index = 0; index < count; index++) {
                        PageFormat format = book.getPageFormat(index);
                        float width = (float) format.getPaper().getWidth();
                        float height = (float) format.getPaper().getHeight();
                        com.lowagie.text.Rectangle size =
                                new com.lowagie.text.Rectangle(0F, 0F, width, height);
                        // Landscape pages swap width and height by rotating the page rectangle.
                        if (format.getOrientation() == PageFormat.LANDSCAPE) {
                            size = size.rotate();
                        }
                        // The page size is set before newPage and before opening the document, so
                        // even the first page takes its own size.
                        document.setPageSize(size);
                        document.newPage();
                        if (!document.isOpen()) {
                            document.open();
                        }
                        template = content.createTemplate(size.width(), size.height());
                        graphics = template.createGraphics(size.width(), size.height(), mapper);
                        // Each page is printed into a template the size of the page, which is then
                        // placed at the origin.
                        book.getPrintable(index).print(graphics, format, index);
                        graphics.dispose();
                        content.addTemplate(template, 0, 0);
                    }
                    if (document.isOpen()) {
                        document.close();
                    }
                } else {
                    // A book without pages still produces a valid one-page PDF holding a
                    // placeholder paragraph.
                    document.open();
                    document.add(new Paragraph("This Page Contains Absolutely Nothing!"));
                    document.close();
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        } else {
            File file = new File(fileName);
            // A cancelled export removes a file that saveDocument created, but leaves a file that
            // existed before.
            if (isNewFile && file.exists()) {
                file.delete();
            }
        }
    }

    protected void saveAsSVG(String fileName) throws IOException {
    }

    @Override
    public void selectionChanged(DrawingView view) {
        // Actions are activated by selection count: more than 0 for cut, copy, delete and z-order;
        // more than 1 for align and space; snapping also needs grid attraction on.
        ActionFactory actionFactory = getActionManager().getActionFactory();
        int selectedFigureCount = view.selectionCount();
        boolean greaterZero = selectedFigureCount > 0;
        actionFactory.getAction("CutAction").setActivated(greaterZero);
        actionFactory.getAction("CopyAction").setActivated(greaterZero);
        actionFactory.getAction("DeleteFiguresAction").setActivated(greaterZero);
        actionFactory.getAction("MarkedToFrontAction").setActivated(greaterZero);
        actionFactory.getAction("MarkedToBackAction").setActivated(greaterZero);

        boolean greaterOne = selectedFigureCount > 1;
        actionFactory.getAction("AlignBlocksAutomaticallyAction").setActivated(greaterOne);
        actionFactory.getAction("AlignVerticalAction").setActivated(greaterOne);
        actionFactory.getAction("AlignHorizontalAction").setActivated(greaterOne);
        actionFactory.getAction("SpaceHorizontalAction").setActivated(greaterOne);
        actionFactory.getAction("SpaceVerticalAction").setActivated(greaterOne);
        actionFactory.getAction("SnapToGridAction").setActivated(greaterZero && getGridInfo().gridAttractionIsOn());

        // Block properties need exactly one selected figure, and it must be a BlockFigure.
        boolean singleBlockSelection =  selectedFigureCount == 1
                && view.selection().elementAt(0) instanceof BlockFigure;
        actionFactory.getAction("EditBlockPropertiesAction").setActivated(singleBlockSelection);

        // Wrap text needs exactly one comment figure; its toggle mirrors that figure's wrap state
        // and is cleared otherwise.
        boolean singleCommentSelection =  selectedFigureCount == 1
                && view.selection().elementAt(0) instanceof CommentTextFigure;
        actionFactory.getAction("WrapTextAction").setActivated(singleCommentSelection);
        if ( singleCommentSelection) {
            ((WrapTextAction)actionFactory.getAction("WrapTextAction")).setSelected(
                    ((CommentTextFigure)view.selection().elementAt(0)).isWrapText());
        } else {
            ((WrapTextAction)actionFactory.getAction("WrapTextAction")).setSelected(false);
        }
    }

    public void invokeSelectionToolAction() {
        ActionFactory actionFactory = getActionManager().getActionFactory();

        // Falls back to the selection tool only when the tree tool exists, no toolbar tool is
        // selected and no block is locked in the tree for this view.
        if (null != fTreeImageBlockTool
                && isNoMutexToolActionSelectedInToolBar()
                && !fTreeImageBlockTool.isBlockLockedInBlockTree(getView())) {
            ((SelectionToolAction)actionFactory.getAction("SelectionToolAction")).doIt();
        }
    }

    /**
     * @return the fTreeImageBlockTool
     */
    public TreeImageBlockTool getTreeImageBlockTool() {
        return fTreeImageBlockTool;
    }

    protected boolean isNoMutexToolActionSelectedInToolBar() {
        ActionFactory actionFactory = getActionManager().getActionFactory();
        // Returns true only when none of the six tool actions and no block tool action is
        // selected; it calls getBlockToolActions and may build them.
        if ( !((SelectionToolAction)actionFactory.getAction("SelectionToolAction")).isSelected()
                && !((ConnectionToolAction)actionFactory.getAction("ConnectionToolAction")).isSelected()
                && !((CutConnectToolAction)actionFactory.getAction("CutConnectToolAction")).isSelected()
                && !((ConnectedTextToolAction)actionFactory.getAction("ConnectedTextToolAction")).isSelected()
                && !((SimulationToolAction)actionFactory.getAction("SimulationToolAction")).isSelected()
                && !((OnlineTestToolAction)actionFactory.getAction("OnlineTestToolAction")).isSelected() ) {
            BlockToolAction blockToolActions[] = getBlockToolActions();
            for (int i = 0; i < blockToolActions.length; i++) {
                if (blockToolActions[i].isSelected()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the given view as the active view.
     */
    public void setActiveView(LogoDrawingView activeView) {
        // The view is removed and added again, then its zoom actions and zoom value are refreshed.
        removeView(activeView);
        addView(activeView);
        activeView.getZoomManager().activateDeactivateZoomActions();
        setZoomValue(activeView.getZoomManager().getZoom());
    }

    /**
     * Set the Simulation Palette visible or invisible
     */
    public void setSimulationPaletteVisible(boolean visibility) {
        // Shows or hides the "Simulation" toolbar panel and invalidates it so the layout is
        // redone.
        JComponent simulationPanel = Application.getInstance().getWindowManager().getToolbarPanel("Simulation");
        simulationPanel.setVisible(visibility);
        simulationPanel.invalidate();
    }

    public void setStandardToolBarVisible(boolean newValue) {
        fStandardToolBar.setVisible(newValue);
    }

    /**
     * Sets the tool to be the current tool in the drawing.
     */
    @Override
    public void setTool(Tool t, String name, ToolSelectionAction toolSelectionAction) {
        // Needs a non-null tool, since its class sets the action context.
        getActionFactory().changeContext(t.getClass());
        // The old tool is deactivated on every view, even when the same tool is chosen again.
        if (fTool != null) {
            Iterator i = getViews().iterator();
            while (i.hasNext()) {
                LogoDrawingView view = (LogoDrawingView) i.next();
                fTool.deactivate(view);
            }
        }
        // Only a different tool changes the stored tool and action; its action is selected and the
        // status text set only when a status line exists.
        if (fTool != t) {
            if (fTool != null) {
                fTool = null;
                fToolAction.setSelected(false);
            }
            fTool = t;
            fToolAction = toolSelectionAction;
            if (null != fTool && null != fStatusLine) {
                fToolAction.setSelected(true);
	            fStatusLine.setText(name);
            }
        }
        // Every view gets the tool's cursor and the activated tool, so choosing the same tool
        // again re-activates it.
        Iterator i = getViews().iterator();
        while (i.hasNext()) {
            LogoDrawingView view = (LogoDrawingView) i.next();
            view.setCursor(t.getCursor());
            t.activate(view);
        }
    }

    /**
     * Shows the grid settings dialog
     */
    public void toggleGrid() {
        GridInfo gridInfo = getGridInfo();
        // The dialog edits the view's GridInfo object, which is then set back on the view;
        // selectionChanged rechecks the snap action against the new grid attraction.
        GridPanel gridPanel = new GridPanel(gridInfo);
        SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), gridPanel, 11);
        dialog.show();

        getView().setGridInfo(gridInfo);
        this.selectionChanged(view());
    }

    @Override
    public void toolDone() {
        // Selects the selection tool action and runs it, so the selection tool becomes current.
        SelectionToolAction selectionToolAction =
                (SelectionToolAction)getActionManager().getActionFactory().getAction("SelectionToolAction");
        selectionToolAction.setSelected(true);
        selectionToolAction.doIt();
    }

    /**
     * Uploads the wiring diagram from the device
     */
    public WiringDiagram uploadWiringDiagram(final ProgressListener progressListener,
            DataTransfer dt) {
        Hardware hw = null;
        String hwName = "";
        WiringDiagram wd = null;

        try {
            boolean updatingmode = false;

            // Without a given transfer one is obtained in non-updating mode, without network
            // parameters.
            if ( null == dt ) {
                dt = DataTransferManager.getDataTransfer(true, updatingmode, null, null);
            }

            // A missing transfer or an impossible transmission returns null with no message from
            // this method.
            if (dt == null || !dt.isTransmissionPossible(getApplicationSurface())) {
                return null;
            }
            hw = dt.getHardware();
            // Unknown hardware only triggers a warning, and the upload still goes on.
            if (hw.getName().equals("Unknown")) {
                (new LogoError(getApplicationSurface(),
                        "error.unknownHardwareWrongResult",
                        "LOGO! unknown.\nResult may be wrong!",
                        2)).display();
            }
            // Over TCP, a LOGO! in slave mode refuses the upload with an error.
            if ( dt instanceof TcpLogo8DataTransfer ) {
                int bmMode = ((TcpLogo8DataTransfer)dt).checkMasterSlaveMode();
                if (bmMode == Logo.SLAVE_DT_FLAG) {
                    (new LogoError(getApplicationSurface(),
                            "error.uploadinslave",
                            "Can't upload diagram from slave LOGO!",
                            2)).display();
                    return null;
                }
            }
                
            progressListener.setMinimum(0);
            int numberOfTransferBytes = hw.getNumberOfUploadTransferBytes();
            // reserve 20% extra progress points
            fProgressPoints = (int) (numberOfTransferBytes * 0.2f);
            // With 10000 transfer bytes the maximum becomes 12000, leaving room for work reported
            // after the transfer.
            progressListener.setMaximum(numberOfTransferBytes + fProgressPoints);
            progressListener.setValue(0);
            dt.addProgressListener(progressListener);
            progressListener.setVisible(true);
            hwName = hw.getLocalizedPath() + hw.getLocalizedName();

            Log.println(hwName);

            // Prom hardware raises a ProgramException, handled in the first catch below.
            if (hw instanceof LogoProm) {
                throw new ProgramException(
                        Language.getString("error.prom.noUpload",
                        "LOGO! Prom doesn't supported Upload "));
            }

            wd = hw.uploadProgram(dt);
            String s = Language.getString("error.com.uploadOk",
                    "Upload successful", hwName);
            showStatus(s);
            Log.println(s);
            // Only Logo4 hardware is offered a start after the upload; the connection is rebuilt
            // before the start command.
            if (hw instanceof Logo4) {
                int deviceState = dt.getDeviceState();
                // device is in STOP mode
                if (deviceState == 2) {
                    int rv = JOptionPane.showConfirmDialog(
                            null,
                            Language.getString("onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"),
                            Language.getString("hardware.family.name", "Device"),
                            JOptionPane.YES_NO_OPTION);
                    if (rv == JOptionPane.YES_OPTION) {
                        dt.rebuildConnection();
                        dt.startLogo();
                    }
                }
            }
        } catch (final ProgramException e) {
            // The user text is replaced by "Upload failed", and the error is shown later on the
            // Swing event thread.
            e.setUser(Language.
                    getString("error.com.uploadFailed",
                    "Upload failed"));

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    e.display(
                            Application.getInstance().getWindow(),
                            LogoComfort.this.getStatusLine());
                }
            };
            SwingUtilities.invokeLater(r);
            return null;
        } catch (ExceptionAlreadyHandledException e) {
            return null;
        } catch (Exception e) {
            String s = Language.getString("error.com.uploadFailed",
                    "Upload failed");
            Log.println(s);
            showStatus(s);
            e.printStackTrace();
            return null;
        } finally {
            // The port is closed on every return, including the null returns.
            if (dt != null) {
                dt.closePort();
                dt = null;
            }
        }
        return wd;
    }

    /**
     * checks if everything is OK to Print the drawing
     */
    public boolean checkDrawing() {
        return true;
    }

    private void createDefaultLayout(WiringDiagram wd) {
        // All figures are collected first and then removed in one call, so the enumeration is not
        // changed while it runs.
        FigureEnumeration fEnumeration = drawing().figures();
        Vector allFigures = new Vector();
        while (fEnumeration.hasMoreElements()) {
            allFigures.add(fEnumeration.nextElement());
        }
        drawing().removeAll(allFigures);

        // Automatic layout of the diagram's blocks, followed by optional connection splitting as
        // on import.
        LayoutProducer layoutProducer = new LayoutProducer(view(), wd.getBlocks());
        layoutProducer.layout();
        if (((LogoDrawing) drawing()).getOptionProperties().getSplitConnectionsOnImport()) {
            AutoCutLinesAction acla = new AutoCutLinesAction();
            acla.determinLinesAndSplit((LogoDrawing) fView.drawing(), fView);
        }
    }

    private void createLogoLayout(WiringDiagram wd, ProgressListener progressListener) {
        //make a deep copy of the wiring diagram
        Object bckup = Util.deepCopy(wd);
        // keep the original block instances in the copy
        ((WiringDiagram) bckup).getBlocks().clear();
        ((WiringDiagram) bckup).getBlocks().addAll(wd.getBlocks());

        // The layout bytes come from memory block 0 of "Layout Memory". Each int is cut to a byte,
        // and the stream reads it back unsigned: 200 becomes (byte)-56 and read() returns 200
        // again.
        int[] layoutMems = ((Logo) wd.getHardware()).getMemory("Layout Memory").getMemoryBlock(0);
        byte[] layoutBytes = new byte[layoutMems.length];
        for (int i = 0; i < layoutMems.length; i++) {
            layoutBytes[i] = (byte) layoutMems[i];
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(layoutBytes);

        LayoutProducerBin layoutMemory = new LayoutProducerBin(view(), byteArrayInputStream);
        layoutMemory.setProgressListener(progressListener);

        try {
            layoutMemory.layoutBin();
        } catch (ExceptionAlreadyHandledException tmp) {
            // An already handled exception shows the "diagram changed" warning unless its message
            // is the given text; every failure falls back to the default layout of the backup.
            if (!"Exception already handled downstairs".equals(tmp.getMessage())) {
                JOptionPane.showMessageDialog(getApplicationSurface(), Language.getString("msg.com.DiagramChangedInLogo", "Diagram Changed in Logo, use default layout."), "Warning", JOptionPane.WARNING_MESSAGE);
            }
            createDefaultLayout((WiringDiagram) bckup);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(getApplicationSurface(), Language.getString("msg.com.RecoveryError", "Recovery layout error, use default layout."), "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            createDefaultLayout((WiringDiagram) bckup);
        }

    }

    /**
     * Upload the wiringdiagram an create the blocks and connections
     * and the new layout
     */
    public boolean upload(ProgressListener progressListener, DataTransfer dt) {
        // Starts the log section and shows it in the status line, then uploads.
        showStatus(Log.printStartSequence(Language.getString(
                "msg.com.uploadFrom", "LOGO!-->PC", Language.getString("hardware.family.name", "Device"))));

        // A null result means the upload failed or was refused and has already been reported.
        WiringDiagram wd = uploadWiringDiagram(progressListener, dt);
        if (wd == null) {
            return false;
        }

        processUploadedWiringDiagram(wd, progressListener);
        return true;
    }


    public void processUploadedWiringDiagram(WiringDiagram wd, ProgressListener progressListener) {
        // setWiringDiagram already sets the hardware; the second setHardware sees the same name
        // and only rechecks block availability.
        this.setWiringDiagram(wd);
        setHardware(wd.getHardware());

        progressListener.setNote(Language.getString("upload.layout", "Layout..."));
        // The layout is read from layout memory when the hardware supports it; otherwise it is
        // produced automatically.
        if (wd.getHardware().supports("supportLayoutMemory")) {
            createLogoLayout(wd, progressListener);
        } else {
            createDefaultLayout(wd);
        }
        
        // Refreshes the UDF block state in the drawing after an upload to UDF-capable hardware.
        if (wd.getHardware().supports("UDF")) {
            ((LogoDrawing) fView.drawing()).updateUDFBlockState(true);
        }

        setZoomValue(view().getZoomManager().getZoom());
    }


    /**
     * @return the view of this editor
     */
    @Override
    public LogoDrawingView view() {
        // The base view is always a LogoDrawingView here, since createDrawingView makes one.
        return (LogoDrawingView) super.view();
    }

    /**
     * set the WiringDiagram
     *
     * @param wiringDiagramFup
     */
    public void setWiringDiagram(WiringDiagram wiringDiagramFup) {
        /*
        remove listener
         */
        LogoDrawing logoDrawing = (LogoDrawing) this.drawing();
        // Without a drawing nothing happens. Otherwise the hardware listener moves from the old
        // diagram to the new one, so only the current diagram reports changes.
        if ( null != logoDrawing ) {
            WiringDiagram oldWiringDiagram = logoDrawing.
                    getWiringDiagram();
            if ( null !=  oldWiringDiagram ) {
                oldWiringDiagram.removeHardwareChangedListener(this);
            }
            logoDrawing.setWiringDiagram(wiringDiagramFup);
            // Adopting the hardware before registering the listener keeps this switch from being
            // reported a second time through hardwareChanged.
            this.setHardware(wiringDiagramFup.getHardware());
            wiringDiagramFup.addHardwareChangedListener(this);
            // The block tree tracks used resources of the new diagram when a tree tool exists.
            if (fTreeImageBlockTool != null) {
                wiringDiagramFup.addUsedResourcesChangedListener(fTreeImageBlockTool);
            }
        }
    }
    
    private void remediateLogoDrawing(WiringDiagram wiringDiagram, LogoDrawing drawing) {
        //Delete block figures whose block is not in the wiring diagram
        Vector figures = new Vector(drawing.getFigures());
        for (Object f : figures) {
            if (f instanceof BlockFigure) {
                BlockFigure blockFigure = (BlockFigure) f;
                Block block = blockFigure.getBlock();
                // A figure is kept when its block is in the diagram, or when the block is a
                // ContactBlock that references an output connector; all others, including figures
                // without a block, are removed.
                if (block != null && wiringDiagram.getBlocks().contains(block)) {
                    continue;
                }
                
                if (block instanceof ContactBlock
                        && ((ContactBlock) block).getReferencedOutConnector() != null) {
                    continue;
                }
                
                drawing.remove(blockFigure);
                if (Global.debug) {
                    System.err.println("\tdelete block figure:\t" + blockFigure.toString());
                }
            }
        }
    }
    
    private void remediateWiringDiagram(WiringDiagram wiringDiagram, LogoDrawing drawing){
        // Delete unnecessary blocks
        Vector blocks = new Vector(wiringDiagram.getBlocks());
        for (Object b : blocks) {
            if (b instanceof Block) {
                Block block = (Block) b;
                BlockFigure blockFigure = drawing.getBlockFigure(block);
                boolean exist = blockFigure != null;
                if (Global.debug) {
                    System.out.println("Check block:\t" + block.getNumberString() + "[" + block.getName() + "]");
                    System.out.println("\tResults:\t" + exist);
                }

                // A block with no figure in the drawing is deleted from the diagram.
                if (!exist) {
                    wiringDiagram.deleteBlock(block);
                    if (Global.debug){
                        System.err.println("\tDelete block:\t" + block.getNumberString());
                    }
                }
            }
        }  
    }

    /**
     * Loads a document from the given file.
     * @return the loaded view or null
     *
     */
    @Override
    public View loadDocument(File file, ProgressListener progressListener) {
        try {
            // A fresh view is created before any load, so each loader works on its own new
            // drawing.
            fView = createDrawingView();
            if (file.getName().toLowerCase().endsWith(".xml")) {
                this.loadXmlFile(file);
            } else if (file.getName().toLowerCase().endsWith(".hex")) {
                 // Hex files are not opened here: null is returned before the save action is
                 // registered.
                 return null;
            } else if (file.getName().toLowerCase().endsWith(".bin")) {
                this.loadBinFile(file, progressListener);
            } else if (file.getName().toLowerCase().endsWith("lgo")) {

                if (Version.getCurrentVersion().isDemoVersion()) {
                    String s = Language.getString("msg.noImport", "No import of .lgo-file in the demoversion");
                    showStatus(s);
                    Log.println(s);
                    throw new LogoIOException("msg.accessDenied", s);
                } else {
                    this.readFromImport(file.getPath(), progressListener);
                }
            } else {

                String absoluteFilename = file.getAbsolutePath();
                this.loadDrawing(absoluteFilename, progressListener);
                LogoDrawing drawing = (LogoDrawing)drawing();

                WiringDiagram wiringDiagram = drawing.getWiringDiagram();

                // The diagram is cleaned first, then the drawing, so blocks without figures go
                // before figures without blocks are checked.
                remediateWiringDiagram(wiringDiagram, drawing);

                remediateLogoDrawing(wiringDiagram, drawing);
                
                // Store path
                drawing.setStorePath(absoluteFilename);

                // Loading clears the modified flag and registers the editor for hardware changes
                // on the loaded diagram.
                drawing.setModified(false);
                wiringDiagram.addHardwareChangedListener(this);

                if (viewLoadedListener != null) {
                    viewLoadedListener.fillDrawingView((View) fView);
                }
                // Firing a hardware change with the diagram's own hardware pushes it through the
                // listeners, which also reaches setHardware here.
                wiringDiagram.hardwareChanged(wiringDiagram.getHardware());
                showStatus(Language.getString("msg.readSuccessful", "Read successful"));

            }
            // Every successful branch registers the save action on the view's model before
            // returning the view.
            SaveDrawingAction saveDrawingAction = (SaveDrawingAction)getActionFactory().getAction("SaveDrawingAction");
            getView().getModel().addModelFileListener(saveDrawingAction);
            return (View) fView;
        } catch (LogoPasswordException ex) {
            ex.showError();
        } catch (LogoIOException ex) {
            // Types other than the three listed get a file-specific message: the extension without
            // its first character selects the text, e.g. ".lld" gives the not-a-LAD-diagram
            // message.
            if (ex.getType() != "msg.accessDenied" &&
                    ex.getType() != "cantRead" &&
                    ex.getType() != "msg.errDiagramType") {
                String[] arr = new String[1];
                arr[0] = file.getPath();
                String errorKey = "error.openFile";
                String defaultErrorMessage = "Loading " + file.getPath() + " failed";
                String fileExtension = Util.getFileExtension(arr[0]).substring(1);
                if ("lsc".equals(fileExtension)) {
                    errorKey = "msg.errNotFbdDiagram";
                    defaultErrorMessage = file.getPath() + " is not a FBD diagram, please check it";
                } else if ("lld".equals(fileExtension)) {
                    errorKey = "msg.errNotLadDiagram";
                    defaultErrorMessage = file.getPath() + " is not a LAD diagram, please check it";
                } else if ("lma".equals(fileExtension)) {
                    errorKey = "msg.errNotUdfDiagram";
                    defaultErrorMessage = file.getPath() + " is not a UDF diagram, please check it";
                }
                (new LogoError(getApplication().getApplicationSurface(),
                        errorKey,
                        defaultErrorMessage,
                        arr,
                        0, 0)).display();
            } else {
                // The listed types already carry a localized message, which is shown as it is.
                new LogoError(getApplication().getApplicationSurface(), ex.getMessage()).display();
            }
        } catch (IOException ioe) {
            Log.println(Language.getString("error.openFile", "Reading % failed", file));

            // A corrupted stream is reported as unknown file content; other I/O errors log their
            // message, or the exception itself when there is none.
            if (ioe instanceof StreamCorruptedException) {
                String s = Language.getString("msg.unknownFileType", "Unknown file content");
                showStatus(s);
                Log.println(s);
            } else if (ioe.getMessage() != null) {
                Log.println(ioe.getMessage());
            } else {
                Log.println(ioe.toString());
            }
        }
        // Every failure path returns null, with no view registered.
        return null;
    }

    private void showErrorMessage() {
        // Shared by the image export for images too large to allocate or write.
        LogoError logoError = new LogoError(null, "error.dialog.tooLargeImage", "The image is too big.", 0);
        logoError.display();
    }

    protected String createLocalLibFileName(File f) {
        String parantDir = f.getParent();
        String name = f.getName();
        // Builds a hidden name next to the file: "C:\proj\main.lsc" gives "C:\proj\.main", joined
        // with a backslash.
        int dot = name.lastIndexOf('.');
        String libFileName = "." + name.substring(0, dot);
        return parantDir + "\\" + libFileName;
    }

    public UDFLibrary getUDFLibrary() {
        // The library is created on first use and kept for this editor; it is transient, so it is
        // not serialized.
        if (udfLibrary == null) {
            udfLibrary = new UDFLibrary();
        }
        return udfLibrary;
    }

    public StandardDrawingView getStandardDrawingView(){
        return fView;
    }
    public View createEmptyView(){
        // Replaces the editor's view with a new empty one and returns it.
        fView = createDrawingView();
        return (View)getView();
    }

    @Override
    public String toString() {
        // Shows the drawing's file name, or null when no drawing is set.
        if (fDrawing != null) {            
            return ((LogoDrawing)fDrawing).getFile().getName();
        } else {
            return null;
        }
    }

    /**
     * @return the isStartDiagram
     */
    public boolean isStartDiagram() {
        return isStartDiagram;
    }

    /**
     * @param isStartDiagram the isStartDiagram to set
     */
    public void setStartDiagram(boolean isStartDiagram) {
        this.isStartDiagram = isStartDiagram;
    }
    
    
    /**
     * Sets the drawing.
     */
    @Override
    public void setDrawing(StandardDrawing drawing) {
        // Setting the same drawing again does nothing; otherwise the old drawing's file listeners
        // are cleared before switching.
        if (drawing == fDrawing) {
            return;
        }
        
        if (this.fDrawing instanceof LogoDrawing) {
            ((LogoDrawing)this.fDrawing).clearModelFileListener();
        }
        super.setDrawing(drawing);
        
        // Every LogoDrawingView of this editor is pointed at the new drawing.
        for (Object view : this.getViews()) {
            if (view instanceof LogoDrawingView) {
                ((LogoDrawingView)view).setDrawing(drawing);
            }
        }
        
        // The new drawing gets the save action as file listener and its hardware shown in the
        // status line. In project model it is always marked modified.
        if (this.fDrawing instanceof LogoDrawing) {
            SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
            ((LogoDrawing)this.fDrawing).addModelFileListener(saveDrawingAction);

            if (null != getStatusLine()) {
                ((LogoComfortStatusLine)getStatusLine()).
                        setHardware(((LogoDrawing)this.fDrawing).
                        getWiringDiagram().getHardware());
            }
            
            //Set Modify state
            if (Application.getInstance().isProjectModel()) {
                ((LogoDrawing)this.fDrawing).setModified(true);
            } else {
                ((LogoDrawing)this.fDrawing).setModified(((LogoDrawing)this.fDrawing).isModified());
            }
            // Adopts the drawing's hardware last, rebuilding tools only when the name differs from
            // the current one.
            setHardware(((LogoDrawing)this.fDrawing).getWiringDiagram().getHardware());
        }
    }

    /**
     * Constructs a drawing from a file.
     */
    @Override
    protected void readFromObjectInput(String file, ProgressListener progressListener)
            throws IOException {

        // The base class reads the drawing, then its constraints are built before the diagram is
        // inspected.
        super.readFromObjectInput(file, progressListener);
        try {
            LogoDrawing logoDrawing = (LogoDrawing) fDrawing;
            logoDrawing.constructConstraint();
            WiringDiagram wd = logoDrawing.getWiringDiagram();

            // A drawing with unknown hardware gets the first suitable hardware; none at all ends
            // in an IOException with the localized "no suitable hardware" text.
            if (logoDrawing.isUnknownV2()) {
                final Hardware[] suitableHW = wd.getSuitableHardware(new ArrayList());
                if (suitableHW == null || suitableHW.length == 0) {
                    throw new ClassNotFoundException("SuitableHardware");
                } else {
                    try {
                        wd.setHardware(suitableHW[0]);
                    } catch (ArrayIndexOutOfBoundsException ex ) {

                        wd.setHardware(suitableHW[0]);
                    }
                }
            }
            // Listeners are registered only after the hardware is settled.
            logoDrawing.registerListeners();
        } catch (ClassNotFoundException cnfe) {
            String s;
            // Other missing classes are reported with the class name in the status line and on the
            // console, then rethrown as an IOException.
            if (cnfe.getMessage().equals("SuitableHardware")) {
                s = Language.getString("log.msg.noSuitableHardware", "No suitable Hardware found");
            } else {
                s = "Class not found: " + cnfe;
                showStatus(s);
                System.out.println(s);
            }
            throw new IOException(s);
        }
    }

    /**
     * @param viewLoadedListener the IViewLoadedListener to set
     */
    @Override
    public void setViewLoadedListener( IViewLoadedListener viewLoadedListener) {
        this.viewLoadedListener = viewLoadedListener;
    }
}
