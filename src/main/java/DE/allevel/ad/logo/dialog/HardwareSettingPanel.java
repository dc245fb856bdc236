/*
 * Swing settings page for choosing the hardware type of the current wiring diagram, showing for
 * the selected type its supported blocks and character sets in a tree and its resource limits in a
 * table, and applying the choice. The constructor finds the drawing and diagram and builds the
 * empty widgets; loadFieldContents then fills the combo box, recording which types suit the
 * diagram in fSuitableHardware and why others fail in fErrorList. The selection listener, the list
 * renderer and checkFieldContents all read those two lists, so loadFieldContents must run first.
 * Only storeFieldContents changes the diagram, and it may first ask the user to confirm security
 * changes.
 */
package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeModel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.hardware.AccessFailedUnknown;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExtendedDefaultTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class HardwareSettingPanel extends DataInputPanel {

    /**
     * Holds Hardware objects; the selected item is only the pending choice until
     * storeFieldContents applies it.
     */
    protected JComboBox fHardwareTypeComboBox;
    /**
     * Stays hidden until the selected hardware is unsuitable or a softkey length conflict is
     * found.
     */
    private LeftHorizontalRasterPanel fErrorInfoPanel;
    private JTextArea fResourceTxt;
    private JTree supportInstructionTree;
    private JTable maxResTable;
    private JTextArea fErrorTextArea;
    private WiringDiagram fWiringDiagram;
    private LogoDrawing fLogoDrawing;
    private LogoDevice fLogoDevice;
    /**
     * Filled as a side effect by getSuitableHardware and isSuitable on the diagram; each
     * ErrorInfo's first additional-info element is matched by the listener as either a Hardware
     * instance or a String.
     */
    private ArrayList fErrorList = new ArrayList();

    /**
     * Hardware that passed isHardwareSuitable; it decides the enabled look in the renderer,
     * whether the error panel shows, and whether checkFieldContents accepts the choice.
     */
    private List<Hardware> fSuitableHardware = new ArrayList<Hardware>();

        /**
         * With a device, the device's drawing is used; with null the model of the active top-level
         * view is used, so a view must be active in that case.
         */
        public HardwareSettingPanel(LogoDevice device)
	{
	    fLogoDevice = device;
	    if(fLogoDevice != null)
	    {
		fLogoDrawing = fLogoDevice.getDrawing();
	    }
	    else
	    {
		fLogoDrawing = (LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel();
	    }
	    fWiringDiagram = fLogoDrawing.getWiringDiagram();
	    // Widgets are built only after fWiringDiagram is known; the combo box stays empty until
	    // loadFieldContents.
	    initComponents();
	}

    /**
     * Stacks a title panel holding the type selector with its error row, an indented row with the
     * instruction tree and resource table, and a note line.
     */
    private void initComponents()
	{
	    setLayout(new BorderLayout(0, 0));
	    LogoSettingTitlePanel panel = new LogoSettingTitlePanel("dialog.logoSetting.offline.hardwareType", "Hardware type", true);
	    VerticalRasterPanel content = new VerticalRasterPanel();
	    content.add(getHardwareTypeSelectPanel());
	    content.addVerticalRasterGap();
	    HorizontalRasterPanel infoContainerPanel = new HorizontalRasterPanel();
	    infoContainerPanel.addHorizontalRasterGaps(3);
	    infoContainerPanel.add(getInfoPanel());
	    content.add(infoContainerPanel);
	    content.addVerticalRasterGap();
	    content.add(initNotePanel());

	    panel.getContentPane().add(content);
	    add(panel);
	}

    private JPanel getHardwareTypeSelectPanel()
	{
	    VerticalRasterPanel hardwareTypeSelectPanel = new VerticalRasterPanel();
	    HorizontalRasterPanel typePanel = new HorizontalRasterPanel();
	    JLabel hardwareTypeLabel = new JLabel(Language.getString("dialog.logoSetting.offline.hardwareType.type", "Type:"));
	    hardwareTypeLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2, RasterConstants.LABEL_HEIGHT));

	    fHardwareTypeComboBox = new JComboBox();
	    fHardwareTypeComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
								  RasterConstants.JTEXT_COMOBOX_HEIGHT));
	    fHardwareTypeComboBox.setRenderer(new HardwareListRender());
	    // JComboBox reports both the deselected and the newly selected item, so this runs twice
	    // per change and the last call, for the selected item, decides what stays on screen.
	    fHardwareTypeComboBox.addItemListener(new ItemListener()
		{
		    public void itemStateChanged(ItemEvent e)
			{
			    Hardware hardware = (Hardware)e.getItem();
			    // The returned string is ignored; the call is made to refill the tree and the
			    // resource table for this hardware.
			    getHardwareInfoString(hardware);

			    //Error handling
			    if (!fSuitableHardware.contains(hardware))
			    {
				for (int i = 0; i < fErrorList.size(); i++)
				{
				    ErrorInfo error = (ErrorInfo)fErrorList.get(i);

				    ArrayList list = error.getAdditionalInfo();
				    // Exact class comparison: an error recorded for a Logo8 instance matches only
				    // when the selected item's class is exactly the same.
				    if (list.get(0).getClass() == hardware.getClass())
				    {
					StringBuffer buffer = new StringBuffer(error.getSource().getLocalizedName(true));
					buffer.append(": ").append(error.getMessage());

					fErrorTextArea.setText(buffer.toString());
					fErrorInfoPanel.setVisible(true);
					break;
				    }
				    else if (list.get(0) instanceof String)
				    {
					StringBuffer buffer = new StringBuffer(error.getSource().getLocalizedName(true));
					buffer.append(": ").append(list.get(0).toString());
					buffer.append(error.getMessage());

					fErrorTextArea.setText(buffer.toString());
					fErrorInfoPanel.setVisible(true);
					break;
				    }
				}
			    }
			    else
			    {
				// Suitable hardware hides the panel and clears the text, though the softkey check
				// below can show it again.
				fErrorInfoPanel.setVisible(false);
				fErrorTextArea.setText(null);
			    }

			    // Runs for every selection, suitable or not, and overwrites any text set above.
			    String softkeyErrorMessage = getSoftkeyErrorMessage();
			    if (softkeyErrorMessage != null)
			    {
				fErrorTextArea.setText(softkeyErrorMessage);
				fErrorInfoPanel.setVisible(true);
			    }

			}
		});
	    typePanel.add(hardwareTypeLabel);
	    typePanel.add(fHardwareTypeComboBox);
	    hardwareTypeSelectPanel.add(typePanel);
	    hardwareTypeSelectPanel.add(getErrorInfoPanel());
	    return hardwareTypeSelectPanel;
	}

    /**
     * Builds the hidden error row: a scaled icon plus a red, read-only, word-wrapping text area.
     */
    private JPanel getErrorInfoPanel()
	{
	    fErrorInfoPanel = new LeftHorizontalRasterPanel();
	    fErrorInfoPanel.setVisible(false);

	    JLabel label = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("DefaultIcon.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
	    label.setPreferredSize(new Dimension(RasterConstants.LABEL_HEIGHT,
						 RasterConstants.LABEL_HEIGHT));

	    fErrorTextArea = new JTextArea();
	    fErrorTextArea.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18,
							  RasterConstants.RASTER_SIZE * 2));
	    fErrorTextArea.setLineWrap(true);
	    fErrorTextArea.setWrapStyleWord(true);
	    fErrorTextArea.setEditable(false);
	    fErrorTextArea.setForeground(Color.RED);
	    // Borrows the background colour of a fresh JToolTip so the message looks like a tooltip.
	    fErrorTextArea.setBackground(new JToolTip().getBackground());


	    fErrorInfoPanel.addHorizontalRasterGaps(3);
	    fErrorInfoPanel.add(label);
	    JScrollPane errorInfo = new JScrollPane(fErrorTextArea);
	    errorInfo.setBorder(null);

	    fErrorInfoPanel.add(errorInfo);

	    return fErrorInfoPanel;
	}

    /**
     * Lays out a label row over a tree nine rasters wide and a table eleven rasters wide, both
     * eighteen rasters high; their contents are loaded per hardware by getHardwareInfoString.
     */
    private JPanel getInfoPanel()
	{
	    VerticalRasterPanel infoPanel = new VerticalRasterPanel();

	    LeftHorizontalRasterPanel labelPane = new LeftHorizontalRasterPanel();
	    JLabel supportInstructionsLabel = new JLabel(
		Language.getString("dialog.logoSetting.offline.hardwaretype.instructionandcharacter",
				   "Instructions/Character:"));
	    supportInstructionsLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8 - 2,
								    RasterConstants.LABEL_HEIGHT));

	    JLabel maxResLabel = new JLabel(
		Language.getString("dialog.logoSetting.offline.hardwaretype.maxres", "Maximum resources:"));

	    labelPane.add(supportInstructionsLabel);
	    labelPane.addHorizontalRasterGaps(2);
	    labelPane.add(maxResLabel);
	    infoPanel.add(labelPane);

	    HorizontalRasterPanel infoContentPane = new HorizontalRasterPanel();
	    supportInstructionTree = new JTree();
	    supportInstructionTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);


	    supportInstructionTree.setRowHeight(RasterConstants.TREE_ROW_HEIGHT);
				    

	    ImageIcon collapseIcon = ImageScaleUtil.getInstance().getScaleIcon("PaletteTreeCollapse.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	    ImageIcon expandIcon = ImageScaleUtil.getInstance().getScaleIcon("PaletteTreeExpand.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);

	    PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, RasterConstants.TREE_ROW_HEIGHT);

	    supportInstructionTree.setUI(treeUI);
	    treeUI.setCollapsedIcon(collapseIcon);
	    treeUI.setExpandedIcon(expandIcon);

	    // Relies on the tree's default renderer being a DefaultTreeCellRenderer; leaf icons are
	    // removed and group nodes use the folder icon whether open or closed.
	    DefaultTreeCellRenderer render = (DefaultTreeCellRenderer)supportInstructionTree.getCellRenderer();
	    render.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
	    render.setBorderSelectionColor(null);

	    render.setLeafIcon(null);
	    render.setOpenIcon(ImageScaleUtil.getInstance().getScaleIcon("Folder.png",
									 ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE));
	    render.setClosedIcon(ImageScaleUtil.getInstance().getScaleIcon("Folder.png",
                                                                           ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE));

	    JScrollPane treeScrollPanel = new JScrollPane(supportInstructionTree);
	    treeScrollPanel.setViewportBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
	    treeScrollPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
							   RasterConstants.RASTER_SIZE * 18));

	    infoContentPane.add(treeScrollPanel);

	    infoContentPane.addHorizontalRasterGap();
	    maxResTable = new RasterJTable();
	    JScrollPane resTablePanel = new JScrollPane(maxResTable);
	    resTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 11,
							 RasterConstants.RASTER_SIZE * 18));
	    resTablePanel.setBorder(null);
	    infoContentPane.add(resTablePanel);
	    infoPanel.add(infoContentPane);

	    return infoPanel;
	}

    /**
     * Column 0 gets eight rasters and column 1 three. Because loadMaxResTable turns off automatic
     * column creation after the first model, later models reuse the same two columns and the
     * widths are reapplied each time.
     */
    private void initMaxResTableColumnWidth()
	{
	    maxResTable.getColumnModel().getColumn(0).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
	    maxResTable.getColumnModel().getColumn(1).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
	}

    /**
     * For each candidate hardware it records suitability, adds it to the combo box and selects the
     * entry whose name equals the diagram's current hardware, then registers the editor as
     * hardware-change listener. The diagram must already have a hardware.
     */
    public void loadFieldContents()
	throws ProgramException
	{
    	    Hardware currentHardware = fWiringDiagram.getHardware();

	    List<Hardware> allHardware = getAllHardware();

	    for (Hardware hardware : allHardware)
	    {
		// Checked before addItem so that the listener and renderer, which fire while items are
		// added, already see this entry's suitability; unsuitable entries append their reasons to
		// fErrorList.
		if (isHardwareSuitable(hardware))
		{
		    fSuitableHardware.add(hardware);
		}
		// Adding the first item makes the combo box select it and fire the listener; if no name
		// matches later, that first item stays selected.
		fHardwareTypeComboBox.addItem(hardware);

		if (currentHardware.getName().equals(hardware.getName()))
		{
		    fHardwareTypeComboBox.setSelectedItem(hardware);
		}
	    }

	    // Outside project mode the active view's editor is used and the method returns without
	    // registering if no view is active; in project mode registration happens only when a
	    // device was given.
	    if (!Application.getInstance().isProjectModel())
	    {
		LogoDrawingView view = ((LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView());
		if(view == null) return;
		final LogoComfort editor = view.getEditor();
		fWiringDiagram.addHardwareChangedListener(editor);
	    }
	    else
	    {
		if(fLogoDevice != null)
		{
		    final LogoComfort editor = fLogoDevice.getDrawingView().getEditor();
		    fWiringDiagram.addHardwareChangedListener(editor);
		}
	    }

	}

    /**
     * UDF diagrams ask the diagram for its suitable hardware, which also appends errors; other
     * diagrams take the factory's full list. The array is sorted, trailing placeholder entries are
     * dropped and the rest filtered by UDF kind.
     */
    private List<Hardware> getAllHardware()
	{
	    List<Hardware> result = new ArrayList<Hardware>();
	    Hardware[] availableHardware = null;

	    if(fWiringDiagram instanceof WiringDiagramUDF)
	    {
		availableHardware = fWiringDiagram.getSuitableHardware(fErrorList);
	    }
	    else
	    {
		availableHardware = LogoHardwareFactory.getInstance().getAvailableHardware();
	    }

	    if (availableHardware != null)
	    {
		availableHardware = LogoHardwareFactory.getInstance().sort(availableHardware);

		// Only the last two positions are checked, AccessFailedUnknown at the very end, then
		// Unknown before it. Example: [A, B, Unknown, AccessFailedUnknown] gives max 4, then 3,
		// then 2, keeping A and B.
		int max = availableHardware.length;

		if (availableHardware[max - 1].getClass() == AccessFailedUnknown.class)
		{
		    max--;
		}

		if (availableHardware[max - 1].getClass() == Unknown.class)
		{
		    max--;
		}

		for (int i = 0; i < max; i++)
		{
                    // Keeps an entry exactly when "diagram is UDF" equals "hardware is
                    // UDFHardware": a UDF diagram keeps only UDFHardware, a normal diagram only
                    // non-UDF hardware.
                    if ((!(fWiringDiagram instanceof WiringDiagramUDF) || availableHardware[i] instanceof UDFHardware) &&
                        (fWiringDiagram instanceof WiringDiagramUDF || !(availableHardware[i] instanceof UDFHardware)))
		    {
			result.add(availableHardware[i]);
		    }
		}
	    }
	    return result;
	}

    /**
     * Besides the answer, the diagram appends the reasons for an unsuitable result to fErrorList.
     */
    private boolean isHardwareSuitable(Hardware hardware)
	{
	    return fWiringDiagram.isSuitable(hardware, fErrorList);
	}

	/**
	 * Checks if the contents of the fields has been modified.
	 *
	 * @return <b>true</b> if the contents of the fields has been
	 *  modified, otherwise <b>false</b>
	 */
    public boolean checkChanged()
    {
        // Compares by name, the same rule loadFieldContents uses to preselect the current
        // hardware.
        return !fWiringDiagram.getHardware().getName().equals(((Hardware)fHardwareTypeComboBox.getSelectedItem()).getName());
    }

	/**
	 * Checks the contents of the fields.
	 *
	 * @return	<b>true</b> if all fields are filled correct and the data can be stored,
	 * 			<b>false</b>otherwise
	 */
    public boolean checkFieldContents()
	{

	    Hardware oldHw = fWiringDiagram.getHardware();
	    Hardware newHw = (Hardware)fHardwareTypeComboBox.getSelectedItem();

	    // Unsuitable entries can still be picked, because the renderer only greys them out; they
	    // are rejected here.
	    boolean result = fSuitableHardware.contains(newHw);

	    // Leaving hardware with six-line message support asks the user to confirm deleting
	    // content, and that answer becomes the result.
	    if (result && oldHw.supports("supportSixLinesMessage") && !newHw.supports("supportSixLinesMessage"))
	    {
		result = MessageUtils.comfirmContentsDeletion();

	    }
	    return result;
	}

	/**
	 * Stores the contents of the fields
	 */
    public void storeFieldContents()
	{

	    // oldHw is captured before setHardware below replaces the diagram's hardware, and is used
	    // for all the old-versus-new comparisons.
	    Hardware oldHw = fWiringDiagram.getHardware();
	    Hardware newHw = (Hardware)fHardwareTypeComboBox.getSelectedItem();

	    //Below is some special security handle
	    boolean result = handleSecurityChange(newHw, oldHw);
	    if (!result)
	    {
		return;
	    }

	    //register suitable changes
	    WiringDiagram wd = new WiringDiagram(newHw);
	    HashMap dict = new HashMap();
	    wd.insert(fWiringDiagram.getCopyOfBlocks(), dict);

	    String error = (String)dict.get("err");
	    //cannot register all blocks
	    if (error != null)
	    {
		System.out.println("ERROR in HardwarePanel.storeFieldContents():" + error);
	    }

	    ArrayList list = (ArrayList)dict.get("propChanged");

	    //the properties of some blocks have been changed
	    if (list != null)
	    {
		System.out.println("ERROR in HardwarePanel.storeFieldContents(): PROPERTY_CHANGED");
		System.out.println(list);
	    }

	    // From here on fWiringDiagram.getHardware returns newHw.
	    fWiringDiagram.setHardware(newHw);

	    //Is parameter programming supported?
	    boolean newSup = newHw.supports("supportParameterProgramming");
	    boolean oldSup = oldHw.supports("supportParameterProgramming");

	    Map<ParameterItem, ParameterItem> blockReferenceMap = null;

	    // Editor comes from the active view when there is no device, otherwise from the device's
	    // drawing view.
	    LogoComfort logoComfort = (fLogoDevice == null) ? (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor() : fLogoDevice.getDrawingView().editor();

	    // Soft to parameter programming: the block reference map is taken before updateFigure
	    // rebuilds connectors, lines are then drawn from it and parameter boxes hidden. Parameter
	    // to soft: connect lines are removed before updateFigure.
	    if (oldSup == false && newSup == true) //change soft->param
	    {
		blockReferenceMap = ParameterBoxManager.getInstance().getBlockReferenceMap(fLogoDrawing);
		updateFigure(newSup, oldSup);
		FigureTool.drawLines(blockReferenceMap, logoComfort);
		FigureTool.hideAllParameterBoxes(logoComfort);
	    }
	    else if (oldSup == true && newSup == false) //change param->soft
	    {
		FigureTool.removeParamConnectLines(logoComfort);
		updateFigure(newSup, oldSup);
	    }

	    //remove or disconnect all connections of the device, then add them to the changed device
	    if (fLogoDevice != null) {
		Vector<EthernetConnection> conns = fLogoDevice.getNetworkConfiguration().getEthernetConnections();
		for(EthernetConnection conn : conns) {

		    if(conn.getRemoteDevice() instanceof NonProjectDevice) {
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fLogoDevice, NetworkEventType.CONNECTION_REMOVE, conn));
		    }
		    else {
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(fLogoDevice, NetworkEventType.CONNECTION_DISCONNECT, conn));
		    }
		}

		// The returned device is used for re-adding connections; fLogoDevice keeps referring to
		// the old one.
		LogoDevice newDevice = NetworkProject.getInstance().deviceChanged(fLogoDevice, newHw, oldHw);
		for(EthernetConnection conn : conns) {
		    DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(newDevice, NetworkEventType.CONNECTION_ADD, conn));
		}
	    }

	    // The choice is remembered in properties under separate keys for UDF and ordinary
	    // hardware.
	    if(newHw instanceof UDFHardware)
	    {
		LogoProperties.instance().setProperty("udf.hardware", newHw.getName());
	    }
	    else
	    {
		LogoProperties.instance().setProperty("hardware", newHw.getName());
	    }

        // Moving from Logo6 hardware that is not Logo8Update2 to Logo8Update2 applies the M27
        // character-set rule; leaving Logo8Update2 resets to the primary set; switching between
        // two Logo8Update2 types changes nothing.
        if (oldHw instanceof Logo6 && !(oldHw instanceof Logo8Update2) && newHw instanceof Logo8Update2)
        {
            change2FollowM27Setting(fWiringDiagram);
        }
        else if (oldHw instanceof Logo8Update2 && !(newHw instanceof Logo8Update2))
        {
            change2Charset1(fWiringDiagram);
        }
	}

    public String getTitle()
	{
	    return Language.getStringNoTilde("dialog.logoSetting.offline.hardwareType", "Hardware type");
	}

    public String toString()
	{
	    return getTitle();
	}

    /**
     * Returns an empty string; its work is refilling the tree and the table. The hardware's
     * "maxValues" property must be an int array.
     */
    public String getHardwareInfoString(Hardware hardware)
	{
	    StringBuffer buffer = new StringBuffer();

	    loadInstructionsTree(hardware);
	    loadMaxResTable(hardware, (int[])hardware.getProperty("maxValues"));
	    return buffer.toString();
	}

    /**
     * Each Vector of available blocks becomes one group named after its first element, which is
     * not listed as a child; Data Log blocks are pulled into their own group and a character-set
     * group is added for Asian-language hardware.
     */
    private void loadInstructionsTree(Hardware hardware)
	{
	    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");

	    DefaultTreeModel treeModel = new PaletteTreeModel(rootNode);
	    supportInstructionTree.setModel(treeModel);

	    DefaultMutableTreeNode blocklockGroupNode;
	    DefaultMutableTreeNode blockNode;
	    DefaultMutableTreeNode lastNode = rootNode;
	    DataLogBlock dataLogBlock = null;

	    Vector[] allBlocks = hardware.getAvailableBlocks();
	    for (int i = 0; i < allBlocks.length; i++) {
		Enumeration enumeration = allBlocks[i].elements();
					
		Block blk = (Block)enumeration.nextElement();

		// Exact class test: a group headed by UDFBlock itself is skipped entirely, subclasses are
		// not.
		if(blk.getClass().equals(UDFBlock.class)) continue;

		blocklockGroupNode = new DefaultMutableTreeNode(blk.getLocalizedName(false));
		treeModel.insertNodeInto(blocklockGroupNode, rootNode, rootNode.getChildCount());
				    
		while (enumeration.hasMoreElements()) {
		    Block block = (Block)enumeration.nextElement();
		    // Only the last DataLogBlock found across all groups is kept for the Data Log group.
		    if(block.getClass().equals(DataLogBlock.class)) {
			dataLogBlock = (DataLogBlock)block;
			continue;			}

		    blockNode = new DefaultMutableTreeNode(block.getLocalizedName(false));
		    treeModel.insertNodeInto(blockNode, blocklockGroupNode, blocklockGroupNode.getChildCount());
		    lastNode = blockNode;
		}
		// scrollPathToVisible expands the ancestors of the last added node, so each group appears
		// open; a group with no children reuses the previous group's last node.
		TreePath lastPath = new TreePath(lastNode.getPath());
		supportInstructionTree.scrollPathToVisible(lastPath);
	    }

	    if(dataLogBlock != null) {
		DefaultMutableTreeNode dataLogGroupNode = new DefaultMutableTreeNode(Language.getString("blockGroup.DataLogProfile", "Data Log Profile"));
		treeModel.insertNodeInto(dataLogGroupNode, rootNode, rootNode.getChildCount());
		blockNode = new DefaultMutableTreeNode(dataLogBlock.getLocalizedName(false));
		treeModel.insertNodeInto(blockNode, dataLogGroupNode, dataLogGroupNode.getChildCount());
		TreePath lastPath = new TreePath(blockNode.getPath());
		supportInstructionTree.scrollPathToVisible(lastPath);
	    }

	    if(hardware.supports("supportAsiaLanguage")) {
		DefaultMutableTreeNode characterSetGroupNode = new DefaultMutableTreeNode(Language.getString("dialog.parameter.message.charSetText", "Character set"));
		treeModel.insertNodeInto(characterSetGroupNode, rootNode, rootNode.getChildCount());

		MessageGlobalInfo msgInfo = new MessageGlobalInfo(hardware);
		msgInfo.setSupportJapaneseSJIS(hardware.supports("SupportJapaneseLanguage"));
			
		// The available list is fetched from msgInfo after the SJIS flag is set, on each loop
		// pass.
		for (int i = 0; i < msgInfo.getCharSetListAvailable().length; i++) {
		    DefaultMutableTreeNode characterSetNode = new DefaultMutableTreeNode(msgInfo.getCharSetListAvailable()[i]);
		    treeModel.insertNodeInto(characterSetNode, characterSetGroupNode, characterSetGroupNode.getChildCount());
		    lastNode = characterSetNode;
		}
		TreePath lastPath = new TreePath(lastNode.getPath());
		supportInstructionTree.scrollPathToVisible(lastPath);
	    }

	    // With the root hidden, the groups appear as top-level nodes.
	    supportInstructionTree.setRootVisible(false);
	}

    /**
     * Rows come from maxRes in index order; zero and Integer.MAX_VALUE entries are skipped, UDF
     * hardware also skips indices 6, 7, 11 and 13, and UDF adds input and output rows at the end.
     * Rows not written stay null.
     */
    private void loadMaxResTable(Hardware hardware, int[] maxRes)
	{
	    String[] columnNames = new String [2];
	    columnNames[0] = Language.getString("dialog.logoSetting.offline.hardwaretype.maxres.name", "Name");
	    columnNames[1] = Language.getString("dialog.logoSetting.offline.hardwaretype.maxres.amount", "Amount");

	    // Example: 14 resources with Asian-language support gives 15 rows; if two entries are
	    // zero, 13 rows are filled and the last two remain null.
	    int rowNum = maxRes.length;
			
	    //extend one row for the character contents of asian languages
	    if(hardware.supports("supportAsiaLanguage")) {
		rowNum++;
	    }

	    Object[][] datas = new Object[rowNum][columnNames.length];

	    // Resource names are indexed in parallel with maxRes.
	    String[] resNames = HardwareFactory.getInstance().getResourceNames();
	    int row = 0;
	    for (int i = 0; i < maxRes.length; i++)
	    {

		//disable resource which UDF doesn't need
		if (maxRes[i] == 0 ||
		    maxRes[i] == Integer.MAX_VALUE ||
		    (hardware instanceof UDFHardware && (i == 6 ||
							 i == 7 ||
							 i == 11 ||
							 i == 13)))
		{
		    continue;
		}

		String resName = resNames[i];
		loadMaxResTableRow(datas, row, resName, maxRes[i]);
		row++;

		// The extra CharacterContents row of 50 follows index 12 only when index 12 itself was
		// shown; a skipped index 12 also skips this row.
		if (i == 12 && hardware.supports("supportAsiaLanguage"))
		{
		    loadMaxResTableRow(datas, row, "CharacterContents", 50);
		    row++;

		}
	    }

	    if (hardware instanceof UDFHardware)
	    {

		// Both counts are unboxed from Integer properties of the UDF hardware.
		loadMaxResTableRow(datas, row, "UDF.Input", (Integer)hardware.getProperty("udfInConnectorCount"));
		row++;
		loadMaxResTableRow(datas, row, "UDF.Output", (Integer)hardware.getProperty("udfOutConnectorCount"));

	    }
	    ExtendedDefaultTableModel tableModel = new ExtendedDefaultTableModel(datas, columnNames);
	    tableModel.setProtected(true);
	    maxResTable.setModel(tableModel);
	    // After the first model the JTable keeps its existing columns instead of rebuilding them
	    // on each new model.
	    maxResTable.setAutoCreateColumnsFromModel(false);
	    initMaxResTableColumnWidth();
	}

    /**
     * Builds "name, tabs, max, newline": a localized name wider than 80 pixels in the given
     * metrics gets two tabs, otherwise three, so that the numbers line up.
     */
    private StringBuffer getResourceLine(String resName, int max, FontMetrics metrics)
	{
	    StringBuffer buf = new StringBuffer();

	    String resStr = Language.getString("hardware."+resName, resName);
	    buf.append(resStr);

	    int width = metrics.stringWidth(resStr);
			
	    if (width > 80) {
		buf.append("\t\t");
	    } else {
		buf.append("\t\t\t");
	    }
	    buf.append(max).append("\n");
	    return buf;
	}

    private void loadMaxResTableRow(Object[][] tableData, int row, String resName, int max)
	{
	    // Uses the "hardware." key for the name and falls back to the raw resource name when there
	    // is no translation.
	    tableData[row][0] = Language.getString("hardware."+resName, resName);
	    tableData[row][1] = max;
	}

    /**
     * Rebuilds connectors on every block figure after a parameter-programming switch: network node
     * blocks get one new input connector, SOutput blocks reinitialise theirs, mini UDF figures are
     * skipped and the rest get their parameter box updated.
     */
    private void updateFigure(boolean newSup, boolean oldSup) {
	Enumeration<Figure> figures = fLogoDrawing.figures();
	Figure f = null;

	while(figures.hasMoreElements())
	{
	    f = figures.nextElement();
	    if(f instanceof BlockFigure)
	    {
		Block b = ((BlockFigure)f).getBlock();
		if(b instanceof NetworkNodeBlock)
		{
		    // The parameter is read before the connector array is replaced and then attached to
		    // the new connector.
		    BlockParameter parameter = ((NetworkNodeBlock)b).getParameter();
		    //update the block in the wiring diagram
		    b.setInConnectors(new InBlockConnector[1]);

		    String name = "DE.allevel.ad.logo.model.NetworkNodeParameter";
		    // Logo8 blocks get a network connector labelled "Net", all others a parameter
		    // connector labelled "Par".
		    if(b.getHardware() instanceof Logo8)
		    {
			b.getInConnectors()[0] = new NetworkInBlockConnector(b, name, "Net");
			((NetworkInBlockConnector)b.getInConnectors()[0]).setParameter(parameter);
		    }
		    else
		    {
			b.getInConnectors()[0] = new ParameterInBlockConnector(b, name, "Par");
			((ParameterInBlockConnector)b.getInConnectors()[0]).setParameter(parameter);
		    }
		    //update the blockfigure in the circuit diagram
		    ((BlockFigure)f).updateInOutConnector();
		}
		else if(b instanceof SOutputBlock)
		{
		    ((SOutputBlock)b).initInConnectors();
		    ((SOutputBlock)b).initOutConnectors();
		    ((BlockFigure)f).updateInOutConnector();
		}
		else if(f instanceof EditUDFFigure.MiniBlockFigure) {
		    // Reached only for blocks that are neither network node nor SOutput blocks; these
		    // figures are left unchanged.
		    continue;
		}
		else
		{
		    ParameterBoxManager.getInstance().updateBoxFiugre((BlockFigure)f, newSup, oldSup);
		}
	    }
	}
    }


    /**
     * Shows each hardware by localized name and icon and greys out entries not in
     * fSuitableHardware; greyed entries can still be selected.
     */
    private class HardwareListRender extends DefaultListCellRenderer
    {

	public HardwareListRender()
	    {
	    }

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	    {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Hardware)
		{
		    setText(((Hardware)value).getLocalizedName(true));
		    // If loading the icon throws, the entry is shown with text only.
		    try
		    {
			setIcon(((Hardware)value).getIcon());
		    }
		    catch (Exception e)
		    {

		    }
		    setEnabled(fSuitableHardware.contains(value));
		}
		return this;

	    }

    }

    /**
     * UDF targets warn only when going from secured to unsecured UDF hardware. Other targets warn
     * going to secured hardware and, on OK, enable S7 and Modbus access; going to unsecured
     * hardware they warn and, on OK, clear the password and enable both. Otherwise no dialog
     * appears and the result is true.
     */
    private boolean handleSecurityChange(Hardware newHardware, Hardware oldHardware)
    {
	boolean result = true;

	if (SecurityUtil.isUDFHardware(newHardware))
	{
	    //convert from secured UDF hardware to unsecured UDF hardware

	    if (!SecurityUtil.isSecurityUDFHardware(newHardware) &&
		SecurityUtil.isSecurityUDFHardware(oldHardware))
	    {
		LogoError error = new LogoError(Application.getInstance().getApplicationSurface(),
						"error.udf.security.hardwarechange",
						"This conversion will make your UDF files unsafe. If you continue to convert, press 'ok' to confirm!",
						JOptionPane.WARNING_MESSAGE, LogoError.OK_CANCEL);
		final int code = error.display();
		// Code 0 is taken as OK; any other code cancels the hardware change.
		if (0 != code)
		{
		    result = false;
		}
	    }
	}
	else
	{
	    if (SecurityUtil.isSecurityHardware(newHardware) &&
		!SecurityUtil.isSecurityHardware(oldHardware))
	    {
		//convert from unsecured to secured hardware
		LogoError error = new LogoError(Application.getInstance().getApplicationSurface(),
						"error.diagram.security.enableAccess",
						"This conversion will enable your s7/Modbus connection access. If you continue, press 'ok' to confirm!",
						JOptionPane.WARNING_MESSAGE, LogoError.OK_CANCEL);
		final int code = error.display();
		if (0 != code)
		{
		    result = false;
		}
		else
		{
		    //enable s7 access
		    fLogoDrawing.getWiringDiagram().getDrawingProperties().setS7Access(true);
		    //enable modbus TCP access
		    fLogoDrawing.getWiringDiagram().getDrawingProperties().setModbusAccess(true);
		}
	    }
	    else if (SecurityUtil.isSecurityHardware(oldHardware) &&
		     !SecurityUtil.isSecurityHardware(newHardware))
	    {
		//convert from secured to unsecured hardware
		LogoError error = new LogoError(null,
						"error.diagram.security.hardwarechange",
						"This conversion will clear your password and make your circuit diagram unsafe. If you continue, press 'ok' to confirm!",
						JOptionPane.WARNING_MESSAGE, LogoError.OK_CANCEL);
		final int code = error.display();
		if (0 != code)
		{
		    result = false;
		}
		else
		{
		    //remove password
		    fLogoDrawing.getWiringDiagram().getDrawingProperties().setPassword("");
		    //enable s7 access
		    fLogoDrawing.getWiringDiagram().getDrawingProperties().setS7Access(true);
		    //enable modbus TCP access
		    fLogoDrawing.getWiringDiagram().getDrawingProperties().setModbusAccess(true);
		}
	    }
	}
	return result;
    }

    /**
     * Adds a note line saying the new type takes effect only after the dialog's OK button.
     */
    private JPanel initNotePanel()
    {
        LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();

        String labelString = Language.getString("dialog.logoSetting.offline.hardwaretype.note", "Note: New hardware type will take effect after click \"OK\" button of the dialog.");
        JLabel noteInfoLabel = new JLabel(labelString);
        noteInfoLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 30, RasterConstants.LABEL_HEIGHT));

        notePanel.addHorizontalRasterGaps(3);
        notePanel.add(noteInfoLabel);

        return notePanel;
    }

    /**
     * Only a MarkerBlock numbered 27 among the output blocks triggers the change; both the current
     * set and the M27-linked ID become the M27 set and the search stops there. Without such a
     * marker nothing changes.
     */
    private void change2FollowM27Setting(WiringDiagram wiringDiagram)
    {
        Vector<Block> outputBlocks = wiringDiagram.getOutputBlocks();
        for (Block block : outputBlocks)
        {
            if (block instanceof MarkerBlock &&
                ((MarkerBlock) block).getNumber() == 27)
            {
                MessageGlobalInfo messageGlobalInfo = wiringDiagram.getMessageGlobalInfo();
                messageGlobalInfo.setCurCharSet(MessageGlobalInfo.M27_CHARACTER_SET);
                messageGlobalInfo.setCurCharSetIDWithM27(MessageGlobalInfo.M27_CHARACTER_SET);
                return;
            }
        }
    }

    /**
     * Sets both the current character set and the M27-linked ID to the primary set.
     */
    private void change2Charset1(WiringDiagram wiringDiagram)
    {
        MessageGlobalInfo messageGlobalInfo = wiringDiagram.getMessageGlobalInfo();
        messageGlobalInfo.setCurCharSet(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
        messageGlobalInfo.setCurCharSetIDWithM27(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
    }

    //for softkey blocks
    //only check the parameter content length
    private String getSoftkeyErrorMessage()
    {
        // Compares against the diagram's current hardware, not the previously selected item, so
        // reselecting the current type always gives null.
        String errorMessage = null;
        Hardware oldHw = fWiringDiagram.getHardware();
        Hardware newHw = (Hardware)fHardwareTypeComboBox.getSelectedItem();

        Vector allBlocks = fWiringDiagram.getBlocks();
        // Only a change in parameter content length matters; then any SoftkeyBlock yields a
        // message naming the new hardware.
        if (oldHw.getParameterItemContentLength() != newHw.getParameterItemContentLength())
        {
            for (Object block : allBlocks)
            {
                if (block instanceof SoftkeyBlock)
                {
                    StringBuffer buffer = new StringBuffer(newHw.getLocalizedName(true));
                    // With an empty fallback, a missing translation leaves just the hardware name
                    // followed by ": ".
                    buffer.append(": ").append(Language.getString("error.convert.properties.msg.parameter.softkey.length", ""));
                    errorMessage = buffer.toString();
                    return errorMessage;
                }
            }
        }
        return errorMessage;
    }
}
