/*
 * Lets the user pick an Ethernet device type from a tree of device groups and give the new device
 * a name and IP settings. The constructor builds a split pane with the tree on the left and a
 * configuration column on the right, holding the name field and the IP address panel. Each widget
 * is built lazily by its getter and cached in a field. Choosing a leaf whose user object is a
 * Class stores that class in fDeviceClass and asks the name field for a temporary name.
 * loadFieldContents expands the tree, selects the first leaf and fills default IP values;
 * checkFieldContents validates and then creates an instance of the chosen class, so
 * fSelectedDevice stays null for storeFieldContents and getSelectedDevice until a check has
 * passed.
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
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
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
    protected JLabel        fDeviceNameLbl      = null;
    /**
     * Created in getDeviceNamePanel during construction; checkFieldContents, storeFieldContents
     * and the selection listener call it directly and rely on that having happened.
     */
    protected DeviceNameTextField
                            fDeviceNameField    = null;
    
    protected JTree         fDeviceTree         = null;
    private JScrollPane     fDeviceScrollPanel  = null;
    private JPanel          fDeviceBorderPanel  = null;
    private JPanel          fDeviceInfoBorderPanel = null;
    private InputIPAddressPanel fInputIPAddressPanel = null;
    
    
    /**
     * Holds a fresh instance of fDeviceClass made by the last successful checkFieldContents; each
     * passing check replaces it.
     */
    private EthernetDevice  fSelectedDevice     = null;

    private NetworkModel    fNetworkProject     = null;
        
    /**
     * Target icon height used when scaling tree icons, and the row height handed to the tree UI;
     * the tree's own row height is set to the same value, 19.
     */
    private int fRowHeight = 19;
    /**
     * Set only by DeviceSelectionListener for leaves holding a Class. If no such leaf was ever
     * selected it stays null, newInstance then throws, and checkFieldContents reports the
     * failCreate error.
     */
    private Class fDeviceClass;
    

    ///////////////////////////////////////////////////////////////////////////
    // public Interface 
    ///////////////////////////////////////////////////////////////////////////
    
    public SelectDevicePanel( NetworkModel networkProject )
    {
        fNetworkProject = networkProject;
                                
        // Builds the whole widget tree at once, so every lazily created field is non-null once the
        // constructor returns.
        initialize();
    }
    
    
    private void initialize()
    {
    	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getDeviceTreePanel(), getDeviceInfoBorderPanel());
        sp.setBorder(null);
        // The cast assumes the current look and feel gives the split pane a BasicSplitPaneUI; any
        // other UI class would throw ClassCastException here.
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI)sp.getUI()).getDivider();
        divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        divider.setBorder( BorderFactory.createMatteBorder( 0, 1, 0, 1, RasterConstants.RASTER_GROUP_BACKGROUND ) );
        this.add(sp);
    }
    
    public void loadFieldContents() throws ProgramException
    {
        // getRowCount is re-read on each pass, and expanding a row adds its children as new rows,
        // so nested groups revealed during the loop are expanded in the same pass.
        for(int pos = 0; pos < getDeviceTree().getRowCount(); pos++ )
        {
            if( getDeviceTree().isExpanded(pos) == false)
                getDeviceTree().expandRow(pos);
        }
            
        DefaultTreeModel model = ((DefaultTreeModel)getDeviceTree().getModel());
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)model.getRoot();
	    // getFirstLeaf descends to the first node without children. If the root has no children,
	    // the hidden root itself is selected, and the listener ignores it because it holds a group
	    // name rather than a Class.
	    TreePath path = new TreePath(model.getPathToRoot(node.getFirstLeaf()));
	    // Setting the selection fires DeviceSelectionListener, which records the device class and
	    // creates the temporary name before the IP defaults are filled in.
	    getDeviceTree().setSelectionPath(path);
      
        
        getInputIPAddressPanel().setIPConfig(new TCPSettingPanel.IPConfig("device", DeviceIpAddrUtil.getNewIpAddress(true), "255.255.255.0", DeviceIpAddrUtil.getDefaultGateway(), null));
    }
    
    
    /**
     * Checks run in order: device name, the IP panel's own check, the IP address, then the
     * gateway. The method stops at the first failure and returns false. Only when all pass is the
     * device object created.
     */
    public boolean checkFieldContents()
    {
        if ( fDeviceNameField.isDeviceNameValid() == false )
            return false;
        if ( getInputIPAddressPanel().checkFieldContents() == false )
            return false;

        String ip = getInputIPAddressPanel().getIPConfig().ip;
        String gateway = getInputIPAddressPanel().getIPConfig().gateway;
        if ( ! DeviceIpAddrUtil.isIpAddressValid(ip, null)||
                ip.equals(gateway))
        {
            new LogoError( null,
                "selectDevice.device.invalidIp",
                "The IP address is invalid.", 
                2,
                0).display();
            return false;
        }        
        if(! DeviceIpAddrUtil.isGatewayAddreeValid(gateway, null))
        {
            new LogoError( null,
                "selectDevice.device.invalidGateway",
                "The Gateway address is invalid.", 
                2,
                0).display();
            return false;
        }
        try
        {
            // Needs a no-argument constructor the caller can reach. Any exception here, including
            // a null class, is caught, and its message is passed to the error dialog.
            fSelectedDevice     = (EthernetDevice)fDeviceClass.newInstance(); 
            return true;
        }
        catch( Exception e)
        {
            new LogoError( null,
                "selectDevice.device.failCreate",
                "Failed to create the device.", 
                new Object[]{e.getMessage()},
                2,
                0).display();
            return false;
        }
    }
    

    public void storeFieldContents()
    {
        // Writes the entered name onto the device made by the last successful checkFieldContents.
        fDeviceNameField.storeNameForDevice(fSelectedDevice);
    }
    
    /**
     * The IP settings are not written to the device here; callers read them through this method.
     */
    public TCPSettingPanel.IPConfig getIPConfig()
    {
    	return getInputIPAddressPanel().getIPConfig();
    }
    

    protected DeviceFigure getDeviceFigure( EthernetDevice device, Point p )
    {
        return new DeviceFigure( device, p );
    }
    
        
    ///////////////////////////////////////////////////////////////////////////
    // GUI 
    ///////////////////////////////////////////////////////////////////////////
    private JPanel getDeviceNamePanel()
    {
        if ( fDeviceNameLbl == null )
            fDeviceNameLbl = new JLabel( Language.getString("label.devicename","Device name:") );
            
        if ( fDeviceNameField == null )
        {
            fDeviceNameField = new DeviceNameTextField();
            fDeviceNameField.setRasterLength( 6 );                  
        }

        HorizontalRasterPanel deviceNamePanel = new HorizontalRasterPanel();
        // The label added to the row is this local one, with its own text key and a fixed 120 by
        // 16 size; the field label created above is not placed in the panel.
        JLabel fDeviceNameLbl = new JLabel(Language.getString("nonLogoDeviceConfigPanel.devicename", "Device name:"));
        fDeviceNameLbl.setPreferredSize(new Dimension(120, 16));
        deviceNamePanel.add(fDeviceNameLbl);
        deviceNamePanel.add( fDeviceNameField );
        deviceNamePanel.add(Box.createHorizontalGlue());
        return deviceNamePanel;
    }

    
    /**
     * This method initializes fDeviceTree 
     */
    private JTree getDeviceTree()
    {
        if ( fDeviceTree == null )
        {
            fDeviceTree = new JTree();
            fDeviceTree.setRowHeight( 19 );
            // The custom tree UI draws on white and is given fRowHeight for its rows.
            PaletteTreeLineUI treeUI = new PaletteTreeLineUI( Color.WHITE, fRowHeight); 
            fDeviceTree.setUI( treeUI );
            fDeviceTree.setName("DeviceTree");
            fDeviceTree.setBounds(0, 0, 50, 100);
            fDeviceTree.setBackground( Global.BACKGROUND_COLOR_PALETTE_TREE );
            // The device group singleton supplies the root group; addEthernetDeviceGroup copies
            // its contents into tree nodes below the root.
            EthernetDeviceGroup rootGroup = EthernetDeviceGroupAllocation.getInstance().getEthernetDeviceGroupAllocation();
            DefaultMutableTreeNode root =  new DefaultMutableTreeNode(rootGroup.getLocalizedName());
            addEthernetDeviceGroup( root, rootGroup );
            DefaultTreeModel model = new DefaultTreeModel(root);
            fDeviceTree.setModel(model);
            // The root is hidden, so the root group's members appear as the top rows.
            fDeviceTree.setRootVisible(false);
            DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
            // Single selection keeps exactly one device class current at a time.
            selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
            fDeviceTree.setSelectionModel(selectionModel);
            fDeviceTree.addTreeSelectionListener(new DeviceSelectionListener());
        
            EthernetDeviceCellRender render = new EthernetDeviceCellRender(); 
            render.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE );
            fDeviceTree.setCellRenderer(render);
            
            // a double click confirms the dialog via its default button
            fDeviceTree.addMouseListener( new MouseAdapter(){
            	public void mouseClicked( MouseEvent e )
    			{
            		if( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ))
            		{
            			// The tree is looked up in its enclosing JDialog; when embedded elsewhere
            			// there is none and the double click does nothing.
            			JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass( JDialog.class, fDeviceTree );
            			if( dialog != null )
            			{
            				dialog.getRootPane().getDefaultButton().doClick();
            			}
            		}
    			}
            	public void mousePressed( MouseEvent e )
    			{			     
    			}
            });
        }
        return fDeviceTree;
    }
    
    
    /**
     * Copies a group into tree nodes. A group gets its own node only when it is visible and
     * non-empty; otherwise its members go straight under parentNode. For example, an invisible
     * group holding two device classes adds two leaves directly to the parent. Non-empty
     * sub-groups recurse; every other element becomes a leaf holding the element itself, so empty
     * sub-groups appear as leaves too.
     */
    private void addEthernetDeviceGroup( DefaultMutableTreeNode parentNode, EthernetDeviceGroup group )
    {
    	DefaultMutableTreeNode subNode = null;
    	if( group.isVisible() && group.getElementCount() > 0)
    	{
    		subNode = new DefaultMutableTreeNode(group.getLocalizedName());
    		parentNode.add(subNode);
    	}
    	else
    	{
    		subNode = parentNode;
    	}
        for(Iterator it = group.getEthernetDeviceList().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if( o instanceof EthernetDeviceGroup 
            && ((EthernetDeviceGroup)o).getElementCount() > 0 )
            {
            	addEthernetDeviceGroup( subNode, (EthernetDeviceGroup)o );
            }
            else
            {
           		subNode.add(new DefaultMutableTreeNode(o));
            }
        }
    }
    

    private JPanel getDeviceTreePanel()
    {
        if ( fDeviceBorderPanel == null )
        {
            fDeviceBorderPanel = new JPanel();
            fDeviceBorderPanel.setName("DeviceBorderPanel");
            fDeviceBorderPanel.setLayout(new BorderLayout());
            // JSplitPane respects minimum sizes, so the divider cannot be dragged to make the tree
            // narrower than 240 pixels.
            fDeviceBorderPanel.setMinimumSize(new Dimension(240, 200));
            // The field was assigned above, so this nested call returns it at once instead of
            // recursing again.
            getDeviceTreePanel().add(getDeviceScrollPanel(),BorderLayout.CENTER);
        }
        return fDeviceBorderPanel;
    }


    private JScrollPane getDeviceScrollPanel()
    {
        if ( fDeviceScrollPanel == null )
        {
            fDeviceScrollPanel = new JScrollPane();
            fDeviceScrollPanel.setBorder(null);
            fDeviceScrollPanel.setName("DeviceScrollPanel");
            fDeviceScrollPanel.setViewportBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            // Same pattern: the field is already set, so the nested getter call returns it
            // directly.
            getDeviceScrollPanel().setViewportView(getDeviceTree());
        }
        return fDeviceScrollPanel;
    }


    private JPanel getDeviceInfoBorderPanel()
    {
        if ( fDeviceInfoBorderPanel == null )
        {
            fDeviceInfoBorderPanel = new TopRasterTitlePanel("raster.titlepanel.configuration","Configuration", true); 

            VerticalRasterPanel content = new VerticalRasterPanel();
            content.setName("InfoPanel");
            content.add(getDeviceNamePanel());
            content.add(getInputIPAddressPanel());
            fDeviceInfoBorderPanel.add(content);           
        }
        return fDeviceInfoBorderPanel;
    }
    
    
    private InputIPAddressPanel getInputIPAddressPanel() {
		if(fInputIPAddressPanel == null)
			{
				fInputIPAddressPanel = new InputIPAddressPanel(false,false);
                // Turns on subnet mask checking, which is part of the panel's own
                // checkFieldContents called from checkFieldContents here.
                fInputIPAddressPanel.setCheckSubnetMaskEnabled(true);
			}
		return fInputIPAddressPanel;
	}
    
    /**
     * Null until checkFieldContents has succeeded at least once.
     */
    public EthernetDevice getSelectedDevice()
    {
    	return fSelectedDevice;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner classes 
    ///////////////////////////////////////////////////////////////////////////
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Tree Selection Listener
    public class DeviceSelectionListener implements TreeSelectionListener
    {
        /**
        * Invoked when the target of the listener has changed its selection.
        */
        public void valueChanged(TreeSelectionEvent e)
        {
            // The new lead path is null when the selection is cleared; the previous device class
            // is then kept.
            if(e.getNewLeadSelectionPath() != null)
            {
                DefaultMutableTreeNode lastNode = ((DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent());
                // Group nodes hold names, not classes, so selecting a group leaves fDeviceClass
                // and the temporary name unchanged.
                if(lastNode != null && (lastNode.getUserObject() instanceof Class))
                {
                    fDeviceClass = (Class)lastNode.getUserObject();
                    fDeviceNameField.createTempName( fDeviceClass );
                }
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Tree Cell Render
    protected class EthernetDeviceCellRender extends DefaultTreeCellRenderer
    {
        private Font fEthernetDeviceFont = null;
        private Font fEthernetDeviceGroupFont = null;
        /**
         * Devices use the default label font; groups use the same font name and size in bold.
         */
        public EthernetDeviceCellRender()
        {
            Font font = new JLabel().getFont(); 
            fEthernetDeviceFont = font;
            String name = font.getName();
            int size = font.getSize();
            fEthernetDeviceGroupFont = new Font(name, Font.BOLD, size);
            // A null border colour means no focus rectangle is drawn around the selected cell.
            setBorderSelectionColor(null);
        }
        
        
        public Component getTreeCellRendererComponent(
                            JTree tree,
                            Object value,
                            boolean sel,
                            boolean expanded,
                            boolean leaf,
                            int row,
                            boolean hasFocus)
        {
            super.getTreeCellRendererComponent( tree, value, sel,
                                                expanded, leaf, row, hasFocus);
                                                
            // Leaves holding a device class are labelled with a localized type name under the key
            // "ethernetDevice." plus the type, and use the icon named "Tree" plus the type plus
            // "Icon.png".
            if(((DefaultMutableTreeNode)value).getUserObject() instanceof Class)
            {
                Class deviceClass = (Class)((DefaultMutableTreeNode)value).getUserObject();
                String type = DeviceNameUtil.getDeviceType( deviceClass );
                setText(Language.getString("ethernetDevice."+type, type));
                ImageIcon icon = Global.getIcon("Tree"+type+"Icon.png");
                if(icon != null)
                {
                    if( icon.getIconHeight() > tree.getRowHeight() )
                    {
                        int orginalHeight = icon.getIconHeight(); 
                        // Icons taller than the row are shrunk to fRowHeight, keeping their aspect
                        // ratio. For example, a 32 by 32 icon gives scale 19/32 = 0.59375 and is
                        // redrawn at 19 by 19.
                        float scale = (float)fRowHeight/orginalHeight;
                        icon = new ImageIcon(icon.getImage().getScaledInstance((int)(icon.getIconWidth()*scale), (int)(icon.getIconHeight()*scale), scale > 1.0f ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
                    }
                    setIcon(icon);
                }
                setFont(fEthernetDeviceFont);
            }
            else
            {
                // Group rows are rendered again with sel set to false, so a selected group never
                // shows the selection highlight.
                super.getTreeCellRendererComponent( tree, value, false,
                                                    expanded, leaf, row, hasFocus);
                ImageIcon icon = Global.getIcon("Folder.png");
                if(icon != null)
                {
                    if( icon.getIconHeight() > tree.getRowHeight() )
                    {
                        int orginalHeight = icon.getIconHeight(); 
                        float scale = (float)fRowHeight/orginalHeight;
                        icon = new ImageIcon(icon.getImage().getScaledInstance((int)(icon.getIconWidth()*scale), (int)(icon.getIconHeight()*scale), scale > 1.0f ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
                    }
                    setIcon(icon);
                }
                setFont(fEthernetDeviceGroupFont);
            }
            return this;
        }
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    public String getTitle() {
        // This title comes from getStringNoTilde, unlike the other text lookups in this class,
        // which use getString.
        return Language.getStringNoTilde( "msg.selectLogo", "Select Device"); 
    }
}
