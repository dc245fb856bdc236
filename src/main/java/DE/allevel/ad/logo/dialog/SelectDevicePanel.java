/*
 * Builds a device picker: a split pane with a tree of device types on the left and, on the right,
 * a configuration area holding a device-name field and an IP address panel. Selecting a tree node
 * whose user object is a Class records that class and asks the name field for a temporary name.
 * loadFieldContents expands the whole tree, selects its first leaf and proposes an IP
 * configuration. checkFieldContents validates the name, IP and gateway, and only then instantiates
 * the chosen class by reflection. storeFieldContents writes the name into that instance, so a
 * device exists only after a successful check. A left double click in the tree clicks the
 * enclosing dialog's default button.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DeviceNameTextField;
import DE.allevel.ad.logo.model.EthernetDeviceGroup;
import DE.allevel.ad.logo.model.EthernetDeviceGroupAllocation;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class SelectDevicePanel extends DataInputPanel 
{
	
	protected JLabel fDeviceNameLbl 					= null;
	protected DeviceNameTextField fDeviceNameField 				= null;
	protected JTree fDeviceTree 						= null;
	private JScrollPane fDeviceScrollPanel 				= null;
	private JPanel fDeviceBorderPanel					= null;
	private JPanel fDeviceInfoBorderPanel 				= null;
	private InputIPAddressPanel fInputIPAddressPanel 	= null;

	/**
	 * Stays null until checkFieldContents succeeds; each successful check replaces it with a fresh
	 * instance of fDeviceClass.
	 */
	private EthernetDevice fSelectedDevice				= null;
	private NetworkModel fNetworkProject				= null;
	/**
	 * Passed to PaletteTreeLineUI; the tree's own row height is set from the same constant
	 * directly.
	 */
	private int fRowHeight 								= RasterConstants.TREE_ROW_HEIGHT;
	/**
	 * Set by DeviceSelectionListener whenever a node holding a Class is selected, and left
	 * unchanged when a group node is selected; null before the first such selection.
	 */
	private Class fDeviceClass;

	public SelectDevicePanel(NetworkModel networkProject)
	{
		fNetworkProject = networkProject;
		initialize();
	}

	private void initialize() 
	{
		setLayout (new BoxLayout (this, BoxLayout.X_AXIS));

		// The left component is created first, then the right one, and the right one creates
		// fDeviceNameField. The tree's selection listener needs that field, and both are built
		// here in the constructor, before loadFieldContents makes the first selection.
		JSplitPane sp = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, getDeviceTreePanel(), getDeviceInfoBorderPanel()); 

		sp.setBorder (null);
		// The cast requires the split pane's UI to be a BasicSplitPaneUI or a subclass of it; any
		// other UI would throw ClassCastException.
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) sp.getUI()).getDivider();
		divider.setBackground (RasterConstants.RASTER_COMPONENT_BACKGROUND);

		// Draws a one-pixel line on the divider's left and right edges only.
		divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, RasterConstants.RASTER_GROUP_BACKGROUND));

		add (sp);
	}
	

	/**
	 * @see DataInputPanel#loadFieldContents()
	 */
	@Override
	public void loadFieldContents() throws ProgramException 
	{
		
		// getRowCount is re-read on every pass, and expanding a row inserts its children right
		// after it, so children revealed by earlier expansions are reached later and the whole
		// tree ends up expanded.
		for(int row = 0; row < getDeviceTree().getRowCount(); row++) 
		{
			if(!getDeviceTree().isExpanded(row)) 
			{
				getDeviceTree().expandRow(row);
			}
		}
		
		
		DefaultTreeModel model = (DefaultTreeModel) getDeviceTree().getModel();
		DefaultMutableTreeNode node;
		node = (DefaultMutableTreeNode) model.getRoot(); 
		// getFirstLeaf walks depth first, so this is the first device in tree order; the selection
		// fires DeviceSelectionListener, which sets fDeviceClass and a temporary name when that
		// leaf holds a Class.
		TreePath path = new TreePath(model.getPathToRoot(node.getFirstLeaf()));
		getDeviceTree().setSelectionPath(path);

		getInputIPAddressPanel().setIPConfig (new TCPSettingPanel.IPConfig ("device", 
				DeviceIpAddrUtil.getNewIpAddress(true), 
				"255.255.255.0",
				DeviceIpAddrUtil.getDefaultGateway(),
				null));
	}
	
	/**
	 * @see DataInputPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() 
	{
		//1. check name
		if (!fDeviceNameField.isDeviceNameValid()) 
		{
			return false;
		}

		//2. check the ip address
		if (!getInputIPAddressPanel().checkFieldContents()) 
		{
			return false;
		}
		
		//check the ip and gateway address
		String ip = getInputIPAddressPanel().getIPConfig().ip;
		String gateway = getInputIPAddressPanel().getIPConfig().gateway;
		
		if (!DeviceIpAddrUtil.isIpAddressValid(ip, null) || ip.equals(gateway)) 
		{
			new LogoError(null, "selectDevice.device.invalidIp", 
						"The IP address is invalid.",
						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		
		// The gateway is checked only once the IP has passed, so at most one warning is shown per
		// call.
		if (!DeviceIpAddrUtil.isGatewayAddreeValid(gateway, null)) 
		{
			new LogoError(null, "selectDevice.device.invalidGateway", 
					"The Gateway address is invalid.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		else 
		{
			try 
			{
				// If no Class node has been selected, fDeviceClass is null and the resulting
				// NullPointerException is caught below and reported as a creation failure.
				fSelectedDevice = (EthernetDevice) fDeviceClass.newInstance();
			} 
			catch (Exception e) 
			{
				// The exception message is passed as a message argument and may itself be null.
				new LogoError(null, "selectDevice.device.failCreate", 
						"Failed to create the device.",
						new Object[] {e.getMessage()},
						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		return true;
		
	}
	
		 
	@Override
	public void storeFieldContents() 
	{
		// Uses the device created by the last successful checkFieldContents; it is null if no
		// check has succeeded yet.
		fDeviceNameField.storeNameForDevice (fSelectedDevice);
	}

	/**
	 * Returns the panel's current values as they stand; they have been validated only if
	 * checkFieldContents ran and succeeded.
	 */
	public TCPSettingPanel.IPConfig getIPConfig() 
	{
		return getInputIPAddressPanel().getIPConfig();
	}

	protected DeviceFigure getDeviceFigure (EthernetDevice device, Point p) 
	{
		return new DeviceFigure (device, p);
	}

	private JPanel getDeviceNamePanel() 
	{
		if (this.fDeviceNameLbl == null)
		{
			this.fDeviceNameLbl = new JLabel (Language.getString ("label.devicename", "Device name:"));
		}
		if (fDeviceNameField == null) 
		{
			fDeviceNameField = new DeviceNameTextField();
			fDeviceNameField.setRasterLength (6);
		}


		// A new row panel is built on each call while the name field is reused, and adding a Swing
		// component to a new container removes it from its old one.
		HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel ();

		// This local label shadows the field, so the row shows this label, with its own language
		// key, at six raster units wide.
		JLabel fDeviceNameLbl = new JLabel (Language.getString ("nonLogoDeviceConfigPanel.devicename", "Device name:"));
		fDeviceNameLbl.setPreferredSize (new Dimension (RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));

		deviceNamePanel.add (fDeviceNameLbl);
		deviceNamePanel.add (fDeviceNameField);
		deviceNamePanel.add (Box.createHorizontalGlue());
		
		return deviceNamePanel;
	}
	
	private JTree getDeviceTree() 
	{
		if (fDeviceTree == null) 
		{
			// Built once on first access; later calls return the same tree.
			fDeviceTree = new JTree ();
			fDeviceTree.setRowHeight (RasterConstants.TREE_ROW_HEIGHT);
			PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);
			fDeviceTree.setUI (treeUI);
			fDeviceTree.setName ("DeviceTree");
			fDeviceTree.setBounds (0, 0, 50, 100);
			fDeviceTree.setBackground (Global.BACKGROUND_COLOR_PALETTE_TREE);

			// The tree's content comes from the shared group allocation singleton, with its root
			// group as the hidden root node.
			EthernetDeviceGroup rootGroup = EthernetDeviceGroupAllocation.getInstance().getEthernetDeviceGroupAllocation();

			DefaultMutableTreeNode root = new DefaultMutableTreeNode (rootGroup.getLocalizedName());

			addEthernetDeviceGroup (root, rootGroup);

			DefaultTreeModel model = new DefaultTreeModel(root);

			fDeviceTree.setModel (model);
			// Hiding the root makes the root group's children appear as the top rows.
			fDeviceTree.setRootVisible (false);

			DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
			// Single selection means the listener only ever has to handle one lead path.
			selectionModel.setSelectionMode (DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
			fDeviceTree.setSelectionModel (selectionModel);
			fDeviceTree.addTreeSelectionListener (new DeviceSelectionListener());
			EthernetDeviceCellRender render = new EthernetDeviceCellRender ();
			render.setBackgroundNonSelectionColor (Global.BACKGROUND_COLOR_PALETTE_TREE);
			fDeviceTree.setCellRenderer (render);
			
			fDeviceTree.addMouseListener (new MouseAdapter() {
				public void mouseClicked (MouseEvent e) {
					// close the dialog by click the ok button
					if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton (e)) {
						// Does nothing if the tree is not inside a JDialog.
						JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass (JDialog.class, fDeviceTree);
						if (dialog != null) {
							dialog.getRootPane().getDefaultButton().doClick();
						}
					}
				}
				public void mousePressed (MouseEvent e) {}
			});
		}
		return fDeviceTree;
	}

	/**
	 * Visible, non-empty groups get their own named node. Invisible or empty groups are flattened,
	 * so their elements go straight under parentNode. Each non-empty sub-group recurses, and every
	 * other element, including an empty sub-group, becomes a leaf with the element as its user
	 * object. For example, an invisible group holding two device classes adds two leaves directly
	 * to parentNode. A visible, non-empty root group adds a node with its own name under the
	 * already-named root.
	 */
	private void addEthernetDeviceGroup (DefaultMutableTreeNode parentNode, EthernetDeviceGroup group) 
	{
		DefaultMutableTreeNode subNode = null;

		if (group.isVisible() && group.getElementCount() > 0) 
		{
			subNode = new DefaultMutableTreeNode (group.getLocalizedName());
			parentNode.add (subNode);
		}
		else 
		{
			subNode = parentNode;
		}

		for (Object device : group.getEthernetDeviceList()) 
		{
			// Empty sub-groups fail this test and fall through to become leaves; they are not
			// Class objects, so the renderer shows them as folders.
			if (device instanceof EthernetDeviceGroup && ((EthernetDeviceGroup)device).getElementCount() > 0) 
			{
				addEthernetDeviceGroup (subNode, (EthernetDeviceGroup)device);
			}
			else 
			{
				subNode.add (new DefaultMutableTreeNode (device));
			}
		}

	}

	/**
	 * The minimum size of ten by nine raster units limits how far the split divider can shrink the
	 * tree side.
	 */
	private JPanel getDeviceTreePanel() 
	{
		if (fDeviceBorderPanel == null)
		{
			fDeviceBorderPanel = new JPanel();
			fDeviceBorderPanel.setName("DeviceBorderPanel");
			fDeviceBorderPanel.setLayout (new BorderLayout());
			fDeviceBorderPanel.setMinimumSize (new Dimension (RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 9));

			// The nested call returns the field just assigned, so it does not recurse again.
			getDeviceTreePanel().add (getDeviceScrollPanel(), BorderLayout.CENTER);
		}
		return fDeviceBorderPanel;
	}

	private JScrollPane getDeviceScrollPanel()
	{
		if (fDeviceScrollPanel == null) 
		{
			fDeviceScrollPanel = new JScrollPane();
			fDeviceScrollPanel.setBorder (null);
			fDeviceScrollPanel.setName ("DeviceScrollPanel");
			// Adds a three-pixel gap on the left of the tree inside the viewport.
			fDeviceScrollPanel.setViewportBorder (BorderFactory.createEmptyBorder(0, 3, 0, 0));

			// As in getDeviceTreePanel, the field is already set, so this call returns at once.
			getDeviceScrollPanel().setViewportView (getDeviceTree());
		}
		return fDeviceScrollPanel;
	}

	private JPanel getDeviceInfoBorderPanel() 
	{
		if (fDeviceInfoBorderPanel == null) 
		{
			fDeviceInfoBorderPanel = new TopRasterTitlePanel("raster.titlepanel.configuration", "Configuration", true);
			VerticalRasterPanel content = new VerticalRasterPanel();
			content.setName ("InfoPanel");
			content.add (getDeviceNamePanel());
			// The name row sits above the IP address panel in the vertical layout.
			content.add (getInputIPAddressPanel());

			fDeviceInfoBorderPanel.add(content);
		}
		return fDeviceInfoBorderPanel;
	}

	private InputIPAddressPanel getInputIPAddressPanel() 
	{
		if (fInputIPAddressPanel == null)
		{
			fInputIPAddressPanel = new InputIPAddressPanel (false, false);
			fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
			
		}
		return fInputIPAddressPanel;
	}
	
	/**
	 * Null until a checkFieldContents call has succeeded.
	 */
	public EthernetDevice getSelectedDevice() 
	{
		return fSelectedDevice;
	}
	
	public class DeviceSelectionListener implements TreeSelectionListener 
	{
		/**
		 * @see javax.swing.event.TreeSelectionListener#valueChanged(TreeSelectionEvent)
		 */
		public void valueChanged (TreeSelectionEvent e) 
		{
			// The lead path is null when the selection is cleared, and then nothing changes.
			if (e.getNewLeadSelectionPath() != null) 
			{
				DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
				// Group nodes hold names or group objects, not Class objects, so selecting one
				// keeps the previous fDeviceClass and temporary name.
				if (lastNode != null && lastNode.getUserObject() instanceof Class) 
				{
					fDeviceClass = (Class)lastNode.getUserObject();
					// Assumes fDeviceNameField exists; it is created while the constructor builds
					// the info panel.
					fDeviceNameField. createTempName (fDeviceClass);
				}
			}
		}
	}
	
	protected class EthernetDeviceCellRender extends DefaultTreeCellRenderer 
	{
		private Font fEthernetDeviceFont = null;
		private Font fEthernetDeviceGroupFont = null;	
		
		public EthernetDeviceCellRender() 
		{
			// A fresh JLabel supplies the look-and-feel's default label font for devices; groups
			// get a bold, scaled font with the same name and size.
			JLabel label = new JLabel();		
			Font font = label.getFont();
			fEthernetDeviceFont = font;
			
			String name = font.getName();
			int size =  font.getSize();
			fEthernetDeviceGroupFont = FontScaleUtil.getScaleFont(name, Font.BOLD, size);
			
			// With a null border selection colour, no border line is drawn around the selected
			// cell.
			setBorderSelectionColor (null);
		}
		
		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
			// Lets the default renderer set text, colours and icon first; the branches below then
			// override them.
			super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, hasFocus);
			
			if (((DefaultMutableTreeNode)value).getUserObject() instanceof Class) 
			{
				Class deviceClass = (Class) ((DefaultMutableTreeNode)value).getUserObject();
				// The type string drives both the text and the icon; for type "X" the text comes
				// from key "ethernetDevice.X" (falling back to "X") and the icon from
				// "TreeXIcon.png".
				String type = DeviceNameUtil.getDeviceType (deviceClass);
				setText (Language.getString ("ethernetDevice." + type, type));
				
				ImageIcon icon = ImageScaleUtil.getInstance().getScaleIcon("Tree" + type + "Icon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_TREE);
				// If the icon cannot be loaded, the default icon set by the superclass stays.
				if (icon != null) 
				{
					setIcon (icon);
				}
				setFont(fEthernetDeviceFont);
			}
			else 
			{
				// Re-renders with sel set to false, so group rows never show selection colours
				// even when selected.
				super.getTreeCellRendererComponent (tree, value, false, expanded, leaf, row, hasFocus);
				ImageIcon icon = ImageScaleUtil.getInstance().getScaleIcon("Folder.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_TREE);
				if (icon != null) 
				{
					setIcon (icon);
				}
				setFont(fEthernetDeviceGroupFont);
				
			}
			
			return this;
		}
	}

	
	/**
	 * The title text comes from the "msg.selectLogo" key, with "Select Device" as the fallback.
	 */
	public String getTitle() 
	{
		return Language.getStringNoTilde("msg.selectLogo", "Select Device");
	}
}
