/*
 * Lets the user choose the hardware type for a wiring diagram, marks which types the current
 * program fits, and moves the diagram to the chosen type when the settings are stored. The
 * constructor finds the drawing from the given device or from the active view. loadFieldContents
 * fills the combo box, records suitable types in fSuitableHardware, and lets the diagram collect
 * reasons for unsuitable ones in fErrorList. Selecting an item rebuilds the instruction tree and
 * the resource table and shows the matching error text. storeFieldContents swaps the hardware,
 * rebuilds parameter lines and block connectors, re-announces Ethernet connections and saves the
 * choice in the properties.
 */
package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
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
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExtendedDefaultTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Settings panel for choosing the hardware type
 */
public class HardwareSettingPanel extends DataInputPanel {

	/**
	 * Items are Hardware objects; HardwareListRender draws those missing from fSuitableHardware as
	 * disabled, but they stay selectable.
	 */
	private JComboBox fHardwareTypeComboBox;
	/**
	 * Hidden until an unsuitable hardware is selected; fErrorTextField inside it holds the
	 * message.
	 */
	private LeftHorizontalRasterPanel fErrorInfoPanel;
	private JTextArea fResourceTxt;
	private JTree supportInstructionTree;
	private JTable maxResTable;
	private JTextField fErrorTextField;

	private WiringDiagram fWiringDiagram;
	private LogoDrawing fLogoDrawing;
	private LogoDevice fLogoDevice;

	/**
	 * Holds ErrorInfo entries written by the diagram during the suitability checks; the combo box
	 * listener searches it for the message to show.
	 */
	private ArrayList fErrorList = new ArrayList();
	/**
	 * Filled in loadFieldContents and read by the renderer, the listener and checkFieldContents,
	 * so it must be filled before items are added to the combo box.
	 */
	private List<Hardware> fSuitableHardware = new ArrayList<Hardware>();

	/**
	 * With a null device the drawing comes from the active top-level view, whose model must be a
	 * LogoDrawing or the cast fails.
	 */
	public HardwareSettingPanel(LogoDevice device) {
		fLogoDevice = device;
		if (fLogoDevice != null) {
			fLogoDrawing = fLogoDevice.getDrawing();
		} else {
			fLogoDrawing = (LogoDrawing) Application.getInstance()
					.getActiveMDIManager().getActiveTopLevelView().getModel();
		}
		fWiringDiagram = fLogoDrawing.getWiringDiagram();

		initComponents();
	}

	/**
	 * Builds a titled panel: the type selector with its hidden error line on top, and below it the
	 * instruction tree and resource table, indented by three raster gaps.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));

		LogoSettingTitlePanel panel = new LogoSettingTitlePanel(
				"dialog.logoSetting.offline.hardwareType", "Hardware type", true);

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getHardwareTypeSelectPanel());
		content.addVerticalRasterGap();

		HorizontalRasterPanel infoContainerPanel = new HorizontalRasterPanel();
		infoContainerPanel.addHorizontalRasterGaps(3);
		infoContainerPanel.add(getInfoPanel());

		content.add(infoContainerPanel);

		panel.getContentPane().add(content);
		add(panel);
	}

	/**
	 * Get the hardware select panel
	 * 
	 * @return the hardware select panel
	 */
	private JPanel getHardwareTypeSelectPanel() {
		VerticalRasterPanel hardwareTypeSelectPanel = new VerticalRasterPanel();

		HorizontalRasterPanel typePanel = new HorizontalRasterPanel();
		JLabel hardwareTypeLabel = new JLabel(Language.getString(
				"dialog.logoSetting.offline.hardwareType.type", "Type:"));
		hardwareTypeLabel.setPreferredSize(new Dimension(48, 16));
		fHardwareTypeComboBox = new JComboBox();
		fHardwareTypeComboBox.setPreferredSize(new Dimension(456, 24));

		fHardwareTypeComboBox.setRenderer(new HardwareListRender());
		// The state change type is not checked, so this runs for the deselected item and then for
		// the newly selected one; the later call decides what stays shown.
		fHardwareTypeComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Hardware hardware = (Hardware) e.getItem();
				// Called only for its side effect of reloading the tree and the table; the
				// returned string is ignored.
				getHardwareInfoString(hardware);

				// /////define current show which error message/////
				if (!fSuitableHardware.contains(hardware)) {
					for (int i = 0; i < fErrorList.size(); i++) {

						ErrorInfo error = (ErrorInfo) fErrorList.get(i);
						ArrayList list = error.getAdditionalInfo();
						// Exact class equality, so an error recorded for a superclass or subclass
						// of the selected hardware does not match.
						if (list.get(0).getClass() == hardware.getClass()) {
							StringBuffer buffer = new StringBuffer(error
									.getSource().getLocalizedName(true));
							buffer.append(": ").append(error.getMessage());
							fErrorTextField.setText(buffer.toString());
							fErrorInfoPanel.setVisible(true);
							return;
						}
						else if (list.get(0) instanceof String) {
							StringBuffer buffer = new StringBuffer(error
									.getSource().getLocalizedName(true));
							buffer.append(": ").append(list.get(0).toString());
							buffer.append(error.getMessage());
							fErrorTextField.setText(buffer.toString());
							fErrorInfoPanel.setVisible(true);
							return;
						}

					}
				} else {
					// Clearing the text as well as hiding it leaves no stale message behind for
					// the next unsuitable selection.
					fErrorInfoPanel.setVisible(false);
					fErrorTextField.setText(null);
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
	 * Get the error info panel
	 * 
	 * @return the error info panel
	 */
	private JPanel getErrorInfoPanel() {
		// Starts hidden; the combo box listener switches it on and off.
		fErrorInfoPanel = new LeftHorizontalRasterPanel();
		fErrorInfoPanel.setVisible(false);

		JLabel label = new JLabel(Global.getIcon("DefaultIcon.png"));

		// Read-only red text on the tooltip background colour, placed in a borderless scroll pane
		// so long messages can be scrolled sideways.
		fErrorTextField = new JTextField();
		fErrorTextField.setPreferredSize(new Dimension(432, 24));
		fErrorTextField.setEditable(false);
		fErrorTextField.setForeground(Color.RED);
		fErrorTextField.setBackground(new JToolTip().getBackground());
		fErrorTextField.setHorizontalAlignment((int) LEFT_ALIGNMENT);

		fErrorInfoPanel.addHorizontalRasterGaps(3);
		fErrorInfoPanel.add(label);

		JScrollPane errorInfo = new JScrollPane(fErrorTextField);
		errorInfo.setBorder(null);
		fErrorInfoPanel.add(errorInfo);
		return fErrorInfoPanel;
	}

	/**
	 * Get the hardware info panel
	 * 
	 * @return the hardware info panel
	 */
	private JPanel getInfoPanel() {
		// Two columns of 216 by 432 pixels: supported blocks and character sets on the left,
		// maximum resources on the right, each with its label above.
		VerticalRasterPanel infoPanel = new VerticalRasterPanel();

		LeftHorizontalRasterPanel labelPane = new LeftHorizontalRasterPanel();
		JLabel supportInstructionsLabel = new JLabel(
				Language
						.getString(
								"dialog.logoSetting.offline.hardwaretype.instructionandcharacter",
								"Instructions/Character:"));
		supportInstructionsLabel.setPreferredSize(new Dimension(142, 16));
		JLabel maxResLabel = new JLabel(Language.getString(
				"dialog.logoSetting.offline.hardwaretype.maxres",
				"Maximum resources:"));
		labelPane.add(supportInstructionsLabel);
		labelPane.addHorizontalRasterGaps(4);
		labelPane.add(maxResLabel);
		infoPanel.add(labelPane);

		HorizontalRasterPanel infoContentPane = new HorizontalRasterPanel();

		// ///////Common tree to display the supported instruction of LOGO/////////
		supportInstructionTree = new JTree();
		supportInstructionTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
		// The row height of 19 matches the value passed to PaletteTreeLineUI, so the drawn lines
		// line up with the rows.
		supportInstructionTree.setRowHeight(19);
		ImageIcon collapseIcon = Global.getIcon("PaletteTreeCollapse.png");
		ImageIcon expandIcon = Global.getIcon("PaletteTreeExpand.png");

		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, 19);
		supportInstructionTree.setUI(treeUI);
		treeUI.setCollapsedIcon(collapseIcon);
		treeUI.setExpandedIcon(expandIcon);

		// The cast relies on the tree still having its default renderer. Leaves get no icon, so
		// blocks show text only, while groups show the folder icon whether open or closed.
		DefaultTreeCellRenderer render = (DefaultTreeCellRenderer) supportInstructionTree
				.getCellRenderer();
		render.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
		render.setBorderSelectionColor(null);
		render.setLeafIcon(null);
		render.setOpenIcon(Global.getIcon("Folder.png"));
		render.setClosedIcon(Global.getIcon("Folder.png"));

		JScrollPane treeScrollPanel = new JScrollPane(supportInstructionTree);
		
		treeScrollPanel.setViewportBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		treeScrollPanel.setPreferredSize(new Dimension(216, 432));
		infoContentPane.add(treeScrollPanel);
		infoContentPane.addHorizontalRasterGap();

		// /////////////////Table to indicate Maximum data/////////////
		maxResTable = new RasterJTable();

		JScrollPane resTablePanel = new JScrollPane(maxResTable);
		resTablePanel.setPreferredSize(new Dimension(216, 432));
		resTablePanel.setBorder(null);
		infoContentPane.add(resTablePanel);

		infoPanel.add(infoContentPane);

		return infoPanel;
	}

	/**
	 * Suitability is checked before addItem because the first addItem selects that item and fires
	 * the listener, which reads fSuitableHardware. Types are matched to the diagram's hardware by
	 * name; if none matches, the first added item stays selected. In project mode with no device,
	 * no editor is registered as a hardware change listener.
	 */
	public void loadFieldContents() throws ProgramException {

		Hardware currentHardware = fWiringDiagram.getHardware();

		List<Hardware> allHardware = getAllHardware();
		for (Hardware hardware : allHardware) {
			// 添加可用类型
			if (isHardwareSuitable(hardware)) {
				fSuitableHardware.add(hardware);
			}

			fHardwareTypeComboBox.addItem(hardware);

			// 缺省选项设置为current Hardware;
			if (currentHardware.getName().equals(hardware.getName())) {
				fHardwareTypeComboBox.setSelectedItem(hardware);
			}

		}
		if(!Application.getInstance().isProjectModel()){
			LogoDrawingView view = (LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			if(view == null){
				// With no active view in non-project mode, the combo box stays filled but no
				// editor is registered.
				return;
			}
			LogoComfort editor = view.getEditor();
			fWiringDiagram.addHardwareChangedListener(editor);
		}else if (fLogoDevice != null) {
			LogoComfort editor = fLogoDevice.getDrawingView().getEditor();
			fWiringDiagram.addHardwareChangedListener(editor);
		}		
	}
	
	/**
	 * UDF diagrams get their list from the diagram, which also writes to fErrorList; other
	 * diagrams get it from the factory. After sorting, a trailing Unknown entry is dropped, and
	 * only UDF types are kept for UDF diagrams and only non-UDF types otherwise. For example
	 * sorted [A, B(UDF), Unknown] on a normal diagram gives max 2 and keeps only A.
	 */
	private List<Hardware> getAllHardware() {	
	
		List<Hardware> result = new ArrayList<Hardware>();
		Hardware[] availableHardware = null;
		// return the available hardware
		if (fWiringDiagram instanceof WiringDiagramUDF) {
			availableHardware = fWiringDiagram.getSuitableHardware(fErrorList);
		} else {
			availableHardware = LogoHardwareFactory.getInstance()
					.getAvailableHardware();
		}
		if (availableHardware != null) {
			availableHardware = LogoHardwareFactory.getInstance().sort(
					availableHardware);

			int max = availableHardware.length;

			// Only the last position is checked, so this depends on sort placing an Unknown entry
			// at the end.
			if (availableHardware[availableHardware.length - 1].getClass() == Unknown.class) {
				max = availableHardware.length - 1;
			}
			for (int i = 0; i < max; i++) {
				if ((fWiringDiagram instanceof WiringDiagramUDF && availableHardware[i] instanceof UDFHardware)
						|| (!(fWiringDiagram instanceof WiringDiagramUDF) && !(availableHardware[i] instanceof UDFHardware))) {
					result.add(availableHardware[i]);
				}
			}
		}

		return result;
	}

	/**
	 * fErrorList is passed along so the diagram can record why a type does not fit; the listener
	 * reads those entries later.
	 */
	private boolean isHardwareSuitable(Hardware hardware) {
		return fWiringDiagram.isSuitable(hardware, fErrorList);
	}

	/**
	 * Compares names, so a different Hardware instance with the same name counts as unchanged.
	 */
	public boolean checkChanged() {
		return !fWiringDiagram.getHardware().getName().equals(
				((Hardware) fHardwareTypeComboBox.getSelectedItem()).getName());
	}

	/**
	 * Returns false for an unsuitable selection. When moving from hardware with six-line messages
	 * to hardware without them, the user must confirm that content will be deleted; declining also
	 * returns false.
	 */
	public boolean checkFieldContents() {
		// return false, if error or user cancels the operation
		Hardware oldHw = fWiringDiagram.getHardware();

		Hardware newHw = (Hardware) fHardwareTypeComboBox.getSelectedItem();
		// check available or not

		boolean result = fSuitableHardware.contains(newHw);

		if (result && oldHw.supports("supportSixLinesMessage")
				&& !newHw.supports("supportSixLinesMessage")) {
			result = MessageUtils.comfirmContentsDeletion();
		}
		return result;
	}

	/**
	 * A new diagram built on the new hardware receives copies of the blocks only to report
	 * problems, which go to standard output under the keys "err" and "propChanged"; wd is not used
	 * after that, and the real diagram is switched with setHardware.
	 */
	public void storeFieldContents() {
		Hardware oldHw = fWiringDiagram.getHardware();
		Hardware newHw = (Hardware) fHardwareTypeComboBox.getSelectedItem();

		WiringDiagram wd = new WiringDiagram(newHw);
		HashMap dict = new HashMap();

		wd.insert(fWiringDiagram.getCopyOfBlocks(), dict);

		// handle errors
		if (dict.get("err") != null) {
			String error = (String) dict.get("err");
			System.out
					.println("ERROR in HardwarePanel.storeFieldContents():"
							+ error);
		}
		ArrayList list = (ArrayList) dict.get("propChanged");

		if (list != null) {
			System.out
					.println("ERROR in HardwarePanel.storeFieldContents(): PROPERTY_CHANGED");
			System.out.println(list);
		}

		fWiringDiagram.setHardware(newHw);
		
		boolean newSup = newHw.supports("supportParameterProgramming");
		boolean oldSup = oldHw.supports("supportParameterProgramming");
		Map<ParameterItem, ParameterItem> blockReferenceMap = null;
		
		// The editor comes from the active view when there is no device, otherwise from the
		// device's drawing view.
		LogoComfort logoComfort = fLogoDevice == null ? (LogoComfort) Application
				.getInstance().getActiveMDIManager()
				.getActiveTopLevelView().getEditor() : fLogoDevice
				.getDrawingView().editor();
		// Gaining parameter programming: the block reference map is taken from the drawing before
		// the figures change, and is then used to draw the lines while the parameter boxes are
		// hidden. Losing it: the lines are removed before the figures change. If the flag does not
		// change, neither branch runs.
		if (!oldSup && newSup) {
			// from "not supporting" to "is supporting"
			blockReferenceMap = ParameterBoxManager.getInstance()
					.getBlockReferenceMap(fLogoDrawing);
			
			updateFigure(newSup, oldSup);

			FigureTool.drawLines(blockReferenceMap, logoComfort);
			FigureTool.hideAllParameterBoxes(logoComfort);
		} else if (oldSup && !newSup) {

			FigureTool.removeParamConnectLines(logoComfort);
			updateFigure(newSup, oldSup);
		}
		
		// Reconnect the Ethernet connections to the changed device
		if (fLogoDevice != null) {
			// The list is read from the old device and reused after deviceChanged, so the same
			// connections are added to the replacement device.
			Vector<EthernetConnection> conns = fLogoDevice
					.getNetworkConfiguration().getEthernetConnections();
			for (EthernetConnection conn : conns) {
				// Connections to devices outside the project are removed and the others only
				// disconnected; in both cases they are added back to the new device below.
				if (conn.getRemoteDevice() instanceof NonProjectDevice) {
					DefaultNetworkEventManager
					.getInstance()
					.processNetworkEvent(
							new EthernetConnectionEvent(
									fLogoDevice, NetworkEventType.CONNECTION_REMOVE,
									conn));
				} else {
					DefaultNetworkEventManager.getInstance()
							.processNetworkEvent(
									new EthernetConnectionEvent(
											fLogoDevice, 
											NetworkEventType.CONNECTION_DISCONNECT,
											conn));
				}
			}

			LogoDevice newDevice = NetworkProject.getInstance()
					.deviceChanged(fLogoDevice, newHw, oldHw);

			for (EthernetConnection conn : conns) {
				DefaultNetworkEventManager.getInstance()
						.processNetworkEvent(
								new EthernetConnectionEvent(
										newDevice,
										NetworkEventType.CONNECTION_ADD, conn));
			}
		}
		// UDF and ordinary hardware are saved under separate property keys, so one choice does not
		// overwrite the other.
		if (newHw instanceof UDFHardware) {
			LogoProperties.instance().setProperty("udf.hardware",
					newHw.getName());
		} else {
			LogoProperties.instance().setProperty("hardware", newHw.getName());
		}
	}

	public String getTitle() {
		return Language.getStringNoTilde(
				"dialog.logoSetting.offline.hardwareType", "Hardware type");
	}

	public String toString() {
		return getTitle();
	}

	/**
	 * Shows the localized name and icon; a failing icon lookup is ignored and the cell just has no
	 * icon.
	 */
	private class HardwareListRender extends DefaultListCellRenderer {
		public HardwareListRender() {
			super();
		}

		public Component getListCellRendererComponent(JList list, 
				Object value, int index, boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof Hardware) {
				this.setText(((Hardware) value).getLocalizedName(true));
				try {
					this.setIcon(((Hardware) value).getIcon());
				} catch (Exception e) {

				}

				// 如果生效的，字体变黑
				this.setEnabled(fSuitableHardware.contains(value));
			}
			return this;
		}
	}

	/**
	 * Get the hardware info String
	 * 
	 * @param hardware
	 *            the hardware for info
	 * @return the hardware info String
	 */
	public String getHardwareInfoString(Hardware hardware) {
		// Rebuilds the instruction tree and the resource table for the given hardware; the
		// returned buffer is never filled.
		StringBuffer buffer = new StringBuffer();

		loadInstructionsTree(hardware);
		// The "maxValues" property must hold an int[] whose indices line up with the factory's
		// resource names.
		loadMaxResTable(hardware, (int[]) hardware.getProperty("maxValues"));

		return buffer.toString();
	}

	/**
	 * Load the Instructions tree with the given hardware
	 * 
	 * @param hardware
	 *            the hardware to be loaded
	 */
	private void loadInstructionsTree(Hardware hardware) {
		// Each call installs a new model, so earlier content is replaced. Every Vector from
		// getAvailableBlocks is one group: its first element gives the group label and is not
		// listed as a block, e.g. [G, B1, B2] gives node "G" with children B1 and B2. Groups
		// starting with a UDFBlock are skipped, and the DataLog block is held back for its own
		// group at the end.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
		DefaultTreeModel treeModel = new PaletteTreeModel(rootNode);
		supportInstructionTree.setModel(treeModel);
		DefaultMutableTreeNode lastNode = rootNode;

		DataLogBlock dataLogBlock = null;
		// get all available blocks
		Vector allBlocks[] = hardware.getAvailableBlocks();
		for (int i = 0; i < allBlocks.length; i++) {
			// Get first block
			Enumeration enumeration = allBlocks[i].elements();
			Block blk = (Block) enumeration.nextElement();

			if (!blk.getClass().equals(UDFBlock.class)) {
				// Add group (Localized group name)
				DefaultMutableTreeNode blocklockGroupNode = new DefaultMutableTreeNode(
						blk.getLocalizedName(false));
				treeModel.insertNodeInto(blocklockGroupNode, rootNode,
						rootNode.getChildCount());
				// add block (Localized block name)
				while (enumeration.hasMoreElements()) {
					Block block = (Block) enumeration.nextElement();
					if (block.getClass().equals(DataLogBlock.class)) {
						//备份到最后添加
						dataLogBlock = (DataLogBlock) block;
						continue;
					}
					DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(
							block.getLocalizedName(false));
					treeModel.insertNodeInto(blockNode, blocklockGroupNode,
							blocklockGroupNode.getChildCount());

					lastNode = blockNode;
				}
				// Scrolling to the last inserted node also expands its group; for a group with one
				// element this is still the node from an earlier group.
				TreePath lastPath = new TreePath(lastNode.getPath());
				supportInstructionTree.scrollPathToVisible(lastPath);
			}
		}

		// add DataLog block
		if (dataLogBlock != null) {
			DefaultMutableTreeNode dataLogGroupNode = new DefaultMutableTreeNode(
					Language
							.getString("blockGroup.DataLogProfile",
									"Data Log Profile"));
			treeModel.insertNodeInto(dataLogGroupNode, rootNode, rootNode
					.getChildCount());

			DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(
					dataLogBlock.getLocalizedName(false));
			treeModel.insertNodeInto(blockNode, dataLogGroupNode,
					dataLogGroupNode.getChildCount());
			TreePath lastPath = new TreePath(blockNode.getPath());
			supportInstructionTree.scrollPathToVisible(lastPath);
		}

		// Add list for character set if available
		if (hardware.supports("supportAsiaLanguage")) {
			DefaultMutableTreeNode characterSetGroupNode = new DefaultMutableTreeNode(
					Language.getString("dialog.parameter.message.charSetText",
							"Character set"));
			treeModel.insertNodeInto(characterSetGroupNode, rootNode, rootNode
					.getChildCount());
			// Add character set to the list
			MessageGlobalInfo msgInfo = new MessageGlobalInfo(hardware);
			// The Japanese flag is set before the character set list is read.
			msgInfo.setSupportJapaneseSJIS(hardware
					.supports("SupportJapaneseLanguage"));
			for (int i = 0; i < msgInfo.getCharSetListAvailable().length; i++) {
				// Add character set to the list
				DefaultMutableTreeNode characterSetNode = new DefaultMutableTreeNode(
						msgInfo.getCharSetListAvailable()[i]);
				treeModel.insertNodeInto(characterSetNode,
						characterSetGroupNode, characterSetGroupNode
								.getChildCount());

				lastNode = characterSetNode;

			}
			TreePath lastPath = new TreePath(lastNode.getPath());
			supportInstructionTree.scrollPathToVisible(lastPath);
		}

		// The root is hidden, so the groups appear as top-level entries.
		supportInstructionTree.setRootVisible(false);
	}

	/**
	 * Load the table data for maximum resources for the given hardware
	 * 
	 * @param hardware
	 *            configurated hardware
	 * @param maxRes
	 *            Value for maximum resources
	 */
	private void loadMaxResTable(Hardware hardware, int[] maxRes) {
		// One row per resource whose maximum is neither 0 nor Integer.MAX_VALUE; for UDF hardware
		// indices 6, 7, 11 and 13 are also skipped. Unfilled rows stay null, e.g. maxRes {10, 0,
		// MAX_VALUE, 5} on non-UDF hardware without Asian language support fills two rows out of
		// four.
		String[] columnNames = new String[2];
		// Set column names
		columnNames[0] = Language.getString(
				"dialog.logoSetting.offline.hardwaretype.maxres.name", "Name");
		columnNames[1] = Language
				.getString("dialog.logoSetting.offline.hardwaretype.maxres.amount",
						"Amount");

		int rowNum = maxRes.length;
		if (hardware.supports("supportAsiaLanguage")) {
			// The extra row holds the CharacterContents entry added after index 12.
			rowNum++;
		}

		// Set table data
		Object[][] datas = new Object[rowNum][columnNames.length];
		String[] resNames = HardwareFactory.getInstance().getResourceNames();

		int row = 0;
		for (int i = 0; i < maxRes.length; i++) {
			if (maxRes[i] != 0 && maxRes[i] != Integer.MAX_VALUE)
			{
				// Skip resources 6, 7, 11 and 13 for UDF hardware
				if (!(hardware instanceof UDFHardware)
						|| !(i == 6 || i == 7 || i == 11 || i == 13)) {

					String resName = resNames[i];
					loadMaxResTableRow(datas, row, resName, maxRes[i]);
					row++;

					// add row to character set
					if (i == 12 && hardware.supports("supportAsiaLanguage")) {
						String characterContentsName = "CharacterContents";
						loadMaxResTableRow(datas, row, characterContentsName,
								50);
						row++;
					}
				}
			}
		}

		// Add row for UDF hardware
		if (hardware instanceof UDFHardware) {
			loadMaxResTableRow(datas, row, "UDF.Input",
					((Integer) hardware.getProperty("udfInConnectorCount")));
			row++;
			loadMaxResTableRow(datas, row, "UDF.Output",
					((Integer) hardware.getProperty("udfOutConnectorCount")));
		}

		ExtendedDefaultTableModel tableModel = new ExtendedDefaultTableModel(
				datas, columnNames);
		tableModel.setProtected(true);
		maxResTable.setModel(tableModel);
		// Turning column creation off after the model is set keeps the current two columns when
		// later models are set.
		maxResTable.setAutoCreateColumnsFromModel(false);
	}

	/**
	 * Builds one text line of the form name, tabs, maximum, newline. A name wider than 80 pixels
	 * in the given font gets two tabs, otherwise three, e.g. width 95 gives "Name\t\t12\n".
	 */
	private StringBuffer getResourceLine(String resName, int max,
			FontMetrics metrics) {
		StringBuffer buf = new StringBuffer();
		String resStr = Language.getString("hardware." + resName, resName);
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

	/**
	 * Load a row in the max resources table
	 * 
	 * @param tableData
	 *            the max resources table data
	 * @param row
	 *            the row to be loaded
	 * @param resName
	 *            name of the resource
	 * @param max
	 *            max value
	 */
	private void loadMaxResTableRow(Object[][] tableData, int row,
			String resName, int max) {
		// The label is looked up under "hardware." plus the resource name, with the plain name as
		// fallback.
		tableData[row][0] = Language.getString("hardware." + resName, resName);
		tableData[row][1] = max;
	}

	/**
	 * Walks every figure in the drawing. A network node block gets its single input connector
	 * rebuilt, a network type for Logo8 hardware and a parameter type otherwise, keeping its
	 * parameter. An SOutput block re-creates its connectors. Mini block figures are left alone,
	 * and any other block figure is passed to ParameterBoxManager with both flags.
	 */
	private void updateFigure(boolean newSup, boolean oldSup) {
		Enumeration<Figure> figures = fLogoDrawing.figures();
		Figure f = null;
		while (figures.hasMoreElements()) {
			f = (Figure) figures.nextElement();
			if (f instanceof BlockFigure) {
				Block b = ((BlockFigure) f).getBlock();
				if (b instanceof NetworkNodeBlock) {
					// The parameter is read before the connector array is replaced, so it can be
					// moved onto the new connector.
					BlockParameter parameter = ((NetworkNodeBlock) b)
							.getParameter();
					b.setInConnectors(new InBlockConnector[1]);					
					String name = "DE.allevel.ad.logo.model.NetworkNodeParameter";
					// Checked on the block's own hardware, which is read after setHardware has
					// already been called in storeFieldContents.
					if (b.getHardware() instanceof Logo8) {
						b.getInConnectors()[0] = new NetworkInBlockConnector(b,
								name, "Net");
						((NetworkInBlockConnector) b.getInConnectors()[0])
								.setParameter(parameter);
					} else {
						b.getInConnectors()[0] = new ParameterInBlockConnector(
								b, name, "Par");
						((ParameterInBlockConnector) b.getInConnectors()[0])
								.setParameter(parameter);
					}
					((BlockFigure) f).updateInOutConnector();					
				} else if (b instanceof SOutputBlock) {
					((SOutputBlock) b).initInConnectors();
					((SOutputBlock) b).initOutConnectors();
					((BlockFigure) f).updateInOutConnector();					
				} else if (f instanceof EditUDFFigure.MiniBlockFigure){
					// mini block figures keep their parameter boxes unchanged
				}
				else {
					// The mini block check comes after the block type checks, so a mini figure
					// holding a network node or SOutput block is still rebuilt above.
					ParameterBoxManager.getInstance().updateBoxFiugre(
							(BlockFigure) f, newSup, oldSup);
				}
			}
		}
	}

}
