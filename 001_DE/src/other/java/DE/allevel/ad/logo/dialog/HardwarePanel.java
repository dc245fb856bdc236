/*
 * Builds a Swing panel where the user picks the hardware for a wiring diagram from a tree, with a
 * side text area that lists the chosen hardware's blocks and resource limits. loadFieldContents
 * fills the panel: loadTree asks the diagram which hardware suits it, collects error info for the
 * rest, and groups the shown hardware by its dotted localized path; then the diagram's current
 * hardware is selected and the whole tree is expanded. The selection handler, the cell renderer,
 * checkFieldContents and the double-click handler all read fSuitableHardware and fErrorList from
 * that load. storeFieldContents inserts copies of the diagram's blocks into a trial diagram for
 * the chosen hardware, prints any reported problems, then sets that hardware on the diagram and
 * saves its name as a property.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A panel which can be used to select the hardware to use.
 */
public class HardwarePanel extends DataInputPanel 
{
	/**
	 * A TreeSelectionListener for the dialog.
	 */
	public class HardwareSelectionHandler implements TreeSelectionListener 
	{
		/**
		 * Does nothing when there is no new lead path. A Hardware leaf fills the resource text; if
		 * it is not suitable, the OK button is disabled and the first ErrorInfo whose first
		 * additional-info entry has exactly the same class as the selection is shown. If no entry
		 * matches, the error panel stays hidden but OK stays disabled.
		 */
		public void valueChanged(TreeSelectionEvent tse)
		{
			if (tse.getNewLeadSelectionPath() != null) 
			{
				// Hidden first so that a message from the previous selection does not stay visible
				// for a suitable hardware or a group node.
				fErrorPanel.setVisible(false);
				
				DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)tse.getNewLeadSelectionPath().getLastPathComponent();
				
				// Group nodes hold path strings as user objects, so only hardware leaves pass this
				// test.
				if (lastNode.getUserObject() instanceof Hardware) 
				{
					Hardware hardware = (Hardware)lastNode.getUserObject();
				
					getResourceText().setText(getHardwareInfoString(hardware));
					
					// -----------------------------------------------------------------------------------------
					// check if hardware is suitable
					// -----------------------------------------------------------------------------------------
					if (!fSuitableHardware.contains(hardware))
					{
						// Keeps the dialog from being confirmed with hardware the diagram does not
						// fit.
						getOkButton().setEnabled(false);
						
						// search correct error message entry in fErrorList
						for(int i = 0; i < fErrorList.size(); i++)
						{
							ErrorInfo error = (ErrorInfo)fErrorList.get(i);
							
							ArrayList list = error.getAdditionalInfo();
							
							// Exact class comparison, so a subclass of the selected hardware's
							// class does not match.
							if (list.get(0).getClass() == hardware.getClass())
							{	
								// The shown text has the form "<localized source name>:
								// <message>".
								StringBuffer buffer = new StringBuffer(error.getSource().getLocalizedName(true));
								buffer.append(": ").append(error.getMessage());
								fErrorTextField.setText(buffer.toString());

								fErrorPanel.setVisible(true);
								// The first matching entry wins; later entries for the same class
								// are never shown.
								break;
							}
						}
					}
					else
					{
						getOkButton().setEnabled(true);
					}
				}
				else 
				{
					// A group node only clears the text; the OK button keeps the state set by the
					// previous selection.
					getResourceText().setText("");
				}
				// Re-lays out the panel because the error panel may have changed visibility.
				validate(); 
			}
		}
		
	}
	
    /**
     * Class to render the tree.
     */
    private class HardwareTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public HardwareTreeCellRenderer()
        {
            super();
        }
        
        /**
         * Starts from the minimum size and adds 2 pixels of height; loadTree sets row height 0, so
         * the tree takes each row's height from this value.
         */
        public Dimension getPreferredSize() {
            Dimension x = super.getMinimumSize();
            x.height = (int)(x.getHeight() + 2);
            return x;
        }
        /**
         * Hardware nodes show their localized name and icon and are drawn disabled when not
         * suitable; group nodes keep the default rendering of their path string.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
            if (userObject instanceof Hardware)
            {
                setText(((Hardware)userObject).getLocalizedName());
                // A failing icon lookup is ignored, so the row keeps the icon set by the
                // superclass call.
                try {
                    setIcon(((Hardware)userObject).getIcon());
                } catch( Exception e ) {};

                // enable/disable row
                setEnabled(fSuitableHardware.contains(userObject));
            }
            return this;
        }
    };

    /** Panel holding the hardware tree. */
    private BorderJPanel ivjHardwareTreePanel = null;
    /**
     * Scroll pane holding the hardware tree.
     */
    private JScrollPane ivjJScrollPane1 = null;

    /** Panel which shows resources and such. */
    private BorderJPanel ivjResourcePanel = null;
    /**
     * Scroll pane holding the resource text.
     */
    private JScrollPane ivjJScrollPane2 = null;
    /**
     * Text area that shows the output of getHardwareInfoString for the selected hardware.
     */
    private JTextArea ivjResourceText = null;

    /** If true we show all Hardware available
     *  otherwise only the hardware for this diagram is shown.
     *  Default==true
     */
    private boolean fShowAllHardware = true;

    /** Tree presenting the hardware. */
    private javax.swing.JTree ivjHardwareTree = null;
	/**
	 * Only the one-argument constructor sets this; loadFieldContents, checkChanged and
	 * storeFieldContents read it.
	 */
	protected WiringDiagram fWiringDiagram;
	/** A Hashtable mapping the names of the Hardware to DefaultMutableTreeNode*/
	private Hashtable fHardwareNodeDict = new Hashtable();
	// a list of all hardware suitable for this WiringDiagram
	private List fSuitableHardware;
	// error Messages associated with Hardware not suitable for current WiringDiagram
	private ArrayList fErrorList;
	/**
	 * Read-only, red field in the error panel that holds the message for an unsuitable selection.
	 */
	private JTextField fErrorTextField;
	/** Panel containing the error icon and the error text field */
	JPanel fErrorPanel;
	
    /**
     * HardwarePanel constructor with no parameter
     */
    public HardwarePanel() 
    {
        super();
        // Only builds and lays out the components; the tree stays empty until loadFieldContents
        // runs.
        initialize();
    }
	/**
	 * HardwarePanel constructor for the given wiring diagram.
	 */
	public HardwarePanel(WiringDiagram wd) 
	{
		super();
		fWiringDiagram = wd;
		// Set before initialize, though initialize only builds components and the diagram is first
		// read in loadFieldContents.
		initialize();
	}
	
	/**
     * <code>checkChanged()</code> can be implemented to find out whether some data has changed.
     * @return true, if something on the panel has changed.
     */
    public boolean checkChanged() 
    {
        // Stays false when nothing or a group node is selected; for a Hardware leaf the comparison
        // is by identity, so a different instance counts as a change.
        boolean result = false;
        //
        // only check the hardware selection
        //
        TreePath p = getHardwareTree().getSelectionPath();
        if( p != null )
        {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)p.getLastPathComponent();
            if( dmtn.getUserObject() instanceof Hardware )
            {
                result = fWiringDiagram.getHardware() != (Hardware)dmtn.getUserObject();
            }
        }
        return result;
    }

    
    /**
     * Returns false and shows an information dialog titled with getTitle only when the selected
     * node is a Hardware not in fSuitableHardware; no selection or a group node passes, so
     * loadTree must have run first.
     */
    public boolean checkFieldContents()
    {
    	TreePath p = getHardwareTree().getSelectionPath();
        if( p != null )
        {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)p.getLastPathComponent();
            if( dmtn.getUserObject() instanceof Hardware && 
            		!fSuitableHardware.contains(dmtn.getUserObject()) )
	        {           
	            JOptionPane.showMessageDialog(this,
	                                          "Der aktuelle Schaltplan paßt nicht in die ausgewählte Hardware!",
	                                          getTitle(),
	                                          JOptionPane.INFORMATION_MESSAGE);
	            return false;
	        }
        }
        return true;
    }


    /** 
    * Return the HardwareTree property value.
    * @return JTree
    */
    private JTree getHardwareTree() {
        if (ivjHardwareTree == null) {
            try {
                ivjHardwareTree = new JTree();
                ivjHardwareTree.setName("HardwareTree");
                ivjHardwareTree.setBounds(0, 0, 78, 72);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjHardwareTree;
    }

    /** 
     * Return the HardwareTreePanel property value.
     * @return BorderJPanel
     */
    private BorderJPanel getHardwareTreePanel() 
    {
        if (ivjHardwareTreePanel == null) 
        {
            try 
            {
                ivjHardwareTreePanel = new BorderJPanel();
                ivjHardwareTreePanel.setName("HardwareTreePanel");
                ivjHardwareTreePanel.setLayout(new java.awt.BorderLayout());
                // The getter can call itself here because the field is already assigned, so the
                // null check sees the new panel; setLabels later replaces this title.
                getHardwareTreePanel().setTitle("Hardware");
                getHardwareTreePanel().add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
            } 
            catch (Throwable ivjExc) 
            {
                handleException(ivjExc);
            }
        }
        return ivjHardwareTreePanel;
    }

    
    /**
     * Return the JScrollPane1 property value.
     * @return JScrollPane
     */
    private JScrollPane getJScrollPane1() {
        if (ivjJScrollPane1 == null) {
            try {
                ivjJScrollPane1 = new JScrollPane();
                ivjJScrollPane1.setName("JScrollPane1");
                // Safe to call back into the getter because the field is already set; the tree is
                // created on first use through getHardwareTree.
                getJScrollPane1().setViewportView(getHardwareTree());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJScrollPane1;
    }

    /**
     * Return the JScrollPane2 property value.
     * @return JScrollPane
     */
    private JScrollPane getJScrollPane2() {
        if (ivjJScrollPane2 == null) {
            try {
                ivjJScrollPane2 = new JScrollPane();
                ivjJScrollPane2.setName("JScrollPane2");
                // Same pattern: the field is set before the getter is called again, and the text
                // area is created lazily.
                getJScrollPane2().setViewportView(getResourceText());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJScrollPane2;
    }
    
	/**
	 * This method returns the Tree node of this hardware.  The node consists of a DefaultMutableTreeNode o
	 * bject whose UserObject is the Hardware String.
	 */
	public DefaultMutableTreeNode getNodeForHardwareString(String hardwareString) 
	{
		// Caches one node per path segment string, so all hardware sharing a segment hang under
		// one group node; the key is the text alone, so the same string at another depth maps to
		// the same node.
		if (!fHardwareNodeDict.containsKey(hardwareString)) 
		{
			fHardwareNodeDict.put(hardwareString, new DefaultMutableTreeNode(hardwareString));
		}
		return (DefaultMutableTreeNode)fHardwareNodeDict.get(hardwareString);
	}

    /**
     * Fixed preferred size, independent of the tree's content.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(600, 530);
    }
    

    /** 
     * Return the ResourcePanel property value.
     * @return BorderJPanel
     */
    private BorderJPanel getResourcePanel() {
        if (ivjResourcePanel == null) {
            try {
                ivjResourcePanel = new BorderJPanel();
                ivjResourcePanel.setName("ResourcePanel");
                ivjResourcePanel.setLayout(new java.awt.BorderLayout());
                // The title is replaced by setLabels with its localized form.
                getResourcePanel().setTitle("Resourcen");
                getResourcePanel().add(getJScrollPane2(), java.awt.BorderLayout.CENTER);
                
				// The error panel sits above the resource text and is visible from creation until
				// the first selection event hides it.
				fErrorPanel = new JPanel(new BorderLayout());
				ivjResourcePanel.add(fErrorPanel, BorderLayout.NORTH);

				JPanel panel = new JPanel();
                JLabel label = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));

                panel.add(label);
                fErrorPanel.add(panel, BorderLayout.WEST);
				
				fErrorTextField = new JTextField();
				fErrorTextField.setEditable(false);
				fErrorTextField.setForeground(java.awt.Color.RED);
				// Borrows the background color of a fresh tooltip so the message stands out from
				// the panel.
				fErrorTextField.setBackground((new JToolTip()).getBackground());
				fErrorTextField.setHorizontalAlignment(SwingConstants.CENTER);

				// The scroll pane lets a message wider than the panel be scrolled sideways.
				JScrollPane sPane = new JScrollPane(fErrorTextField);
				fErrorPanel.add(sPane, BorderLayout.CENTER);
				
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjResourcePanel;
    }
    

    /** 
     * Return the ResourceText property value.
     * @return JTextArea
     */
    private JTextArea getResourceText() {
        if (ivjResourceText == null) {
            try {
                ivjResourceText = new JTextArea();
                ivjResourceText.setName("ResourceText");
                // Style 0 is Font.PLAIN; a fixed-width logical font keeps the padded columns from
                // getResourceLine aligned.
                ivjResourceText.setFont(new java.awt.Font("dialoginput", 0, 12));
                // This background is replaced at the end of initialize.
                ivjResourceText.setBackground(java.awt.SystemColor.inactiveCaptionText);
                ivjResourceText.setBounds(0, 0, 160, 120);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjResourceText;
    }
    
	public String getTitle() 
    {
        // The English text is the fallback when no localized string is found.
        return Language.getStringNoTilde("extra.selectLogo", "Select Hardware");
	}
    
	/**
	 * Ignores exceptions raised while building the components.
	 */
	private void handleException(Throwable exception) 
	{
	}

    private void initialize() 
    {
        try 
        {
            setName("HardwarePanel");
            // Two columns in one row: the tree on the left, the resource panel on the right.
            setLayout(new GridBagLayout());
            setSize(550, 480);

            GridBagConstraints constraintsHardwareTreePanel = new GridBagConstraints();
            constraintsHardwareTreePanel.gridx = 0;
            constraintsHardwareTreePanel.gridy = 0;
            constraintsHardwareTreePanel.fill = GridBagConstraints.BOTH;
            constraintsHardwareTreePanel.weightx = 1.0;
            constraintsHardwareTreePanel.weighty = 1.0;
            constraintsHardwareTreePanel.insets = new Insets(4,4,4,4);
            add(getHardwareTreePanel(), constraintsHardwareTreePanel);

            GridBagConstraints constraintsResourcePanel = new GridBagConstraints();
            constraintsResourcePanel.gridx = 1;
            constraintsResourcePanel.gridy = 0;
            constraintsResourcePanel.fill = GridBagConstraints.BOTH;
            // Weights 1.0 and 2.0 split extra width 1:2, so the resource panel grows twice as fast
            // as the tree.
            constraintsResourcePanel.weightx = 2.0;
            constraintsResourcePanel.weighty = 1.0;
            constraintsResourcePanel.insets = new Insets(4,4,4,4);
            add(getResourcePanel(), constraintsResourcePanel);
        } 
        catch (Throwable ivjExc) 
        {
            handleException(ivjExc);
        }
        // Runs after the try block so the text area takes the panel background even if layout
        // setup failed.
        getResourceText().setBackground(javax.swing.UIManager.getColor("Panel.background"));
    }

	/**
	 * The order matters: loadTree must run first because it fills fHardwareNodeDict with hardware
	 * names used for the lookup below.
	 */
	public void loadFieldContents() {
		setLabels();
		loadTree();

		Hardware currentHardware=fWiringDiagram.getHardware();
		DefaultMutableTreeNode currentHardwareNode=(DefaultMutableTreeNode)fHardwareNodeDict.get(currentHardware.getName());
		// Null when the current hardware was not added to the tree, for example when only suitable
		// hardware is shown and it is not suitable; then nothing is selected.
		if (currentHardwareNode!=null) {
			TreePath pathToCurrentHardware=new TreePath(currentHardwareNode.getPath());
			getHardwareTree().expandPath(pathToCurrentHardware);
			// Selecting fires HardwareSelectionHandler, which fills the resource text and the OK
			// button state for the current hardware.
			getHardwareTree().setSelectionPath(pathToCurrentHardware);
		}
		expandTree();
	}
	
	
	/**
     * Resize this component.
     */
    public void setBounds(int x, int y, int width, int height) {
        // After each resize the tree scrolls so that its last pixel row is visible.
        super.setBounds(x, y, width, height);
        if (ivjHardwareTree!=null) {
            Rectangle r=new Rectangle(0,ivjHardwareTree.getSize().height-1,1,1);
            ivjHardwareTree.scrollRectToVisible(r);
        }
    }
	/**
	 * Builds a new model under a root named by the localized family name, installs the renderer,
	 * single selection and the selection handler, then gathers suitable hardware and error info
	 * from the diagram and adds one leaf per shown hardware under its path groups.
	 */
	private void loadTree() {
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Language.getString("hardware.family.name","")); //$NON-NLS-1$//$NON-NLS-2$
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		getHardwareTree().setModel(treeModel);
		getHardwareTree().setCellRenderer(new HardwareTreeCellRenderer());
		// Row height 0 makes the tree ask the renderer for each row's height, so the extra 2
		// pixels from getPreferredSize apply.
		getHardwareTree().setRowHeight(0);

		TreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
        // Single selection keeps exactly one lead path, which every reader of getSelectionPath
        // relies on.
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		getHardwareTree().setSelectionModel(treeSelectionModel);

		getHardwareTree().addTreeSelectionListener(new HardwareSelectionHandler());
		
		// A fresh list for each load, filled by getSuitableHardware as a side effect, so errors
		// from an earlier load do not mix in.
		fErrorList = new ArrayList();
		Hardware[] suitableHardware=fWiringDiagram.getSuitableHardware(fErrorList);
		if (fErrorList.size()>0) {
			Log.printStartSequence("msg.selectLogo","Select device");
            Log.println("msg.devicesNotSuitable","Devices not suitable:");
            Iterator iter=fErrorList.iterator();
            while (iter.hasNext())
            {
                ErrorInfo entry = (ErrorInfo)iter.next();
                ArrayList list = entry.getAdditionalInfo();
                StringBuffer leading = new StringBuffer(40);
                
                if (list.size()>0) {
                    if (list.get(0) instanceof Hardware) {
                            leading.append(((Hardware)list.get(0)).getLocalizedName(true));
                    }
                    else {
                        System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter"); //$NON-NLS-1$
                    }
                }
                
                // Padding then cutting to 20 characters gives a fixed first column: a 4-character
                // name plus 23 spaces is 27 characters, cut to the name and 16 spaces; names over
                // 20 characters are truncated.
                leading.append("                       "); //$NON-NLS-1$
                Log.println(leading.substring(0,20)+":\t"+entry.getSource().getLocalizedName(true)+" "+entry.getMessage()); //$NON-NLS-1$//$NON-NLS-2$
            }
		}
		Hardware[] availableHardware=null;
		// show all hardware ?
		if (fShowAllHardware)
		{
			// Shows every hardware the factory knows; unsuitable entries are rendered disabled.
			availableHardware = LogoHardwareFactory.getInstance().getAvailableHardware();
		}
		else
		{
			availableHardware=suitableHardware;	
		}
		
		// Runs after availableHardware was chosen, so with show-all off and no suitable hardware
		// the tree keeps only its root.
		if (suitableHardware==null)
			suitableHardware=new Hardware[0];
		
		// prepare list of hardware suitable for the diagram
		fSuitableHardware = Arrays.asList(suitableHardware);
		
		if (availableHardware != null) 
		{
			// Sorting first makes the tree order follow the factory's sort.
			availableHardware = LogoHardwareFactory.getInstance().sort(availableHardware);
				
			// handle available hardware
			int i;

			// ignore last hardware in list when it is the Unknown hardware
			int max = availableHardware.length;
			// Unknown hardware is left out only when it ends up last after sorting.
			if (availableHardware[availableHardware.length-1].getClass() == Unknown.class)
				max -= 1;
			
			for (i = 0; i < max; i++) 
			{
				// The localized path is split on dots: "A.B" puts the hardware under group B,
				// which lies under group A.
				String [] path=Util.asStringArray(availableHardware[i].getLocalizedPath(),"."); //$NON-NLS-1$

				DefaultMutableTreeNode prevNode = root;

				for (int j = 0; j < path.length; j++) 
				{
					// DAS finden / erzeugen und NODE merken:
					DefaultMutableTreeNode node = getNodeForHardwareString(path[j]);
					// Adding a group node that already hangs here detaches and re-appends it, so
					// it stays single but moves to the last place under its parent.
					prevNode.add(node);
					prevNode = node;
				}

				DefaultMutableTreeNode hardwareNode=
					new DefaultMutableTreeNode(availableHardware[i]);

				// Leaves are keyed by hardware name in the same table as the group strings, which
				// lets loadFieldContents find the current hardware.
				fHardwareNodeDict.put(availableHardware[i].getName(), hardwareNode);
				
				prevNode.add(hardwareNode);
			}				
		}
		// react if user doubleclicks
		getHardwareTree().addMouseListener(new MouseAdapter() 
		{
			// A double-click with no selection or on a leaf clicks the enclosing dialog's default
			// button; double-clicks on group nodes are left to the tree.
			public void mouseClicked(MouseEvent me) 
			{
				if (HardwarePanel.this.getHardwareTree().getSelectionPath() == null ||
					((TreeNode)HardwarePanel.this.getHardwareTree().getSelectionPath().getLastPathComponent()).isLeaf())
				{
					if (me.getClickCount() == 2) 
					{
						// If the panel is not inside a JDialog, the double-click does nothing.
						JDialog dialog=(JDialog)SwingUtilities.getAncestorOfClass(JDialog.class,getHardwareTree());
						if (dialog!=null)
							dialog.getRootPane().getDefaultButton().doClick();
					}
				}
			}
		});
		
	}
	
	/**
	 * Replaces the fixed titles set during construction with localized ones.
	 */
	public void setLabels() 
    {
		getHardwareTreePanel().setTitle(Language.getString("dialog.selectLogo.hardwareBorder","Choose hardware:"));
		getResourcePanel().setTitle(Language.getString("global.Resourcen","Resources"));
	}
	
	/**
	 * Acts only when a Hardware leaf is selected. The block copies are inserted into a trial
	 * diagram for that hardware, and the "err" and "propChanged" entries it reports are printed to
	 * standard output. They do not stop the change: the hardware is then set on the diagram and
	 * its name is stored under the "hardware" property.
	 */
	public void storeFieldContents() 
	{
		TreePath p=getHardwareTree().getSelectionPath();
		if (p!=null) {
			DefaultMutableTreeNode dmtn=(DefaultMutableTreeNode)p.getLastPathComponent();
			
			if (dmtn.getUserObject() instanceof Hardware) {

				Hardware hw=(Hardware)(dmtn.getUserObject());

				WiringDiagram wd=new WiringDiagram(hw);
				HashMap dict=new HashMap();
				wd.insert(fWiringDiagram.getCopyOfBlocks(),dict);
				if (dict.get("err")!=null) { //$NON-NLS-1$
					String error=(String)dict.get("err"); //$NON-NLS-1$
					System.out.println("ERROR in HardwarePanel.storeFieldContents():"+error); //$NON-NLS-1$
				}
				ArrayList list=(ArrayList)dict.get("propChanged"); //$NON-NLS-1$
				if (list!=null) {
					System.out.println("ERROR in HardwarePanel.storeFieldContents(): PROPERTY_CHANGED"); //$NON-NLS-1$
					System.out.println(list);
				}
				fWiringDiagram.setHardware(hw);
                LogoProperties.instance().setProperty("hardware", ((Hardware)(dmtn.getUserObject())).getName());
			}
		}
	}

	/**
	 * Returns a string containing the hardware description that is presented to the user.
	 */
    public String getHardwareInfoString(Hardware hardware) 
    {
        // Builds two sections: one line per block group (first block name, a tab, the rest
        // comma-separated), then one padded line per resource limit.
        StringBuffer buffer=new StringBuffer();
        buffer.append(Language.getString("dialog.hardware.knownBlocks","Known blocks:")).append("\n"); //$NON-NLS-1$//$NON-NLS-2$

        Vector[] allBlocks=hardware.getAvailableBlocks();
        for (int i=0; i<allBlocks.length; i++) 
        {
            Enumeration enumeration=allBlocks[i].elements();
            // The first element is taken without a check, so each block vector must hold at least
            // one block.
            buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(":\t"); //$NON-NLS-1$
            while (enumeration.hasMoreElements()) {
                    buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(","); //$NON-NLS-1$
            }
            // Drops the trailing comma, or the tab when the group has one block: [A,B,C] gives
            // "A:\tB,C,", trimmed to "A:\tB,C"; [A] gives "A:\t", trimmed to "A:".
            buffer.setLength(buffer.length()-1);
            buffer.append("\n"); //$NON-NLS-1$
        }
        
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append(Language.getString("dialog.hardware.maxResources","Max. Resources:")).append("\n"); //$NON-NLS-1$//$NON-NLS-2$

        // The maxValues entries are paired by index with the resource names from the factory.
        int[] maxValues = (int[]) hardware.getProperty("maxValues"); //$NON-NLS-1$
        String[] resNames = HardwareFactory.getInstance().getResourceNames();
        for (int idx = 0; idx < maxValues.length; idx++) 
        {
            // Entries equal to 0 or Integer.MAX_VALUE are left out of the list.
            if (maxValues[idx] != 0 && maxValues[idx] != Integer.MAX_VALUE) 
            {
                String resName = resNames[idx];
                buffer.append(getResourceLine(resName, maxValues[idx]));
                // When the entry at index 12 is listed and the hardware supports this feature, an
                // extra "CharacterContents" line with 50 follows it.
                if (idx == 12 && hardware.supports("supportAsiaLanguage"))
                    buffer.append(getResourceLine("CharacterContents", 50)); //$NON-NLS-1$
            }
        }
        
        if (hardware.supports("supportAsiaLanguage"))
        {
            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(Language.getString("dialog.parameter.message.charSetText","Character set")).append(":").append("\n"); //$NON-NLS-1$
            MessageGlobalInfo msgInfo = new MessageGlobalInfo();
            msgInfo.setSupportJapaneseSJIS(hardware.supports("SupportJapaneseLanguage"));
            
            for (int i = 0; i < msgInfo.getCharSetListAvailable().length; i++)
                buffer.append(msgInfo.getCharSetListAvailable()[i]).append(","); //$NON-NLS-1$
            
            // Removes the comma after the last character set name.
            buffer.setLength(buffer.length()-1);
        }
        
        return buffer.toString();
	}
	/**
	 * Pads the localized name, looked up under "hardware." plus the resource name, then cuts it to
	 * 30 characters so the values line up: "Timer" plus 43 spaces is cut to "Timer" and 25 spaces,
	 * then the maximum and a newline; names over 30 characters are truncated.
	 */
	private StringBuffer getResourceLine(String resName, int max) {
		StringBuffer buf=new StringBuffer();
		buf.append(Language.getString("hardware."+resName,resName)); //$NON-NLS-1$
		buf.append("                                           ").setLength(30); //$NON-NLS-1$
		buf.append(max).append("\n"); //$NON-NLS-1$
		return buf;
	}
	/**
	 * Expands the tree of hardware
	 */
	protected void expandTree() 
	{
		JTree tree= getHardwareTree();
	
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		 // A depth-first enumeration visits children before their parents, and every node's path
		 // is expanded, so all groups end up open.
		 Enumeration nodes = root.depthFirstEnumeration();
		while (nodes.hasMoreElements()) 
		{
		  DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
		  TreePath pathToNode = new TreePath(node.getPath());
		     tree.expandPath(pathToNode);
		  					
		}
	}
	/**
	 * Get the fShowAllHardware property
	 *
	 * @return boolean
	 * @see #setShowAllHardware
	 */
	 public boolean isShowAllHardware() {
	 	// Read in loadTree, so a change only takes effect on the next loadFieldContents.
	 	return fShowAllHardware;
	 }

	 /** Sets the fShowAllHardware property */
	 public void setShowAllHardware( boolean showAllHardware) 
	 {
	 	// Must be called before loadFieldContents to affect which hardware the tree shows.
	 	fShowAllHardware = showAllHardware;
	 }
}
