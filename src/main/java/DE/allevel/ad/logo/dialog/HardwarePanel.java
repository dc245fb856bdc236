/*
 * Swing panel that lets the user choose the hardware device for a wiring diagram.
 * loadFieldContents builds the selection tree from either every known device or only the suitable
 * ones, then selects and expands the diagram's current device. loadTree fills fSuitableHardware
 * and fErrorList, which the renderer, the selection handler and checkFieldContents all read, so
 * loadFieldContents must run before any of them. Selecting a device shows its blocks and resource
 * limits, and enables the OK button only for suitable devices. A caller then uses
 * checkFieldContents and storeFieldContents, which moves the diagram and its messages onto the
 * chosen hardware and records the device name in the properties.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.AccessFailedUnknown;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Panel to select the hardware of a circuit diagram.
 */
public class HardwarePanel extends DataInputPanel {
	//////////////////////////////////////////////////////////////////////////////
	//Selection of the cell in the JTree
	public class HardwareSelectionHandler implements TreeSelectionListener {

		/** 
		 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
		 */
		public void valueChanged(TreeSelectionEvent tse) {
			//Fehler-Anzeige rausnehmen -> wird ggf. in der for-loop wieder gesetzt
			if (tse.getNewLeadSelectionPath() != null) {
				// Hide the error panel first; the loop below shows it again only when an error
				// entry matches the newly selected hardware.
				fErrorPanel.setVisible(false);
				
				DefaultMutableTreeNode lastNode;
				// Single selection is set in loadTree, so the new lead path is the only selected
				// node.
				lastNode = (DefaultMutableTreeNode) tse.getNewLeadSelectionPath().getLastPathComponent();
				if (lastNode.getUserObject() instanceof Hardware) {

					Hardware hardware = (Hardware) lastNode.getUserObject(); 
					// Fill the resource text for every hardware node, suitable or not, so the user
					// can compare its limits with the diagram's needs.
					getResourceText().setText(getHardwareInfoString(hardware));
					
					//Ist-Soll-Vergleich
					if (!fSuitableHardware.contains(hardware)) {
						//Trotzdem OK-Button sperren
						getOkButton().setEnabled(false);
						
						//Fehlermeldung zur gewählten Hardware zusammensuchen
						for (int i=0;i<fErrorList.size(); i++) {
							// The first entry of the additional info is expected to be the
							// rejected hardware; it is matched by exact runtime class, not by
							// identity, and only the first matching error is shown.
							ErrorInfo error = (ErrorInfo)fErrorList.get(i);
							ArrayList list = error.getAdditionalInfo();
							//Hardware-Parameter richtig ?
							if ( list.get(0).getClass() == hardware.getClass()) {
								//Parameter anzeigen
								StringBuffer buffer = new StringBuffer(error.getSource().getLocalizedName(true));
								// The text reads as the failing block's localized name, a colon,
								// then the error message from getSuitableHardware.
								buffer.append(": ").append(error.getMessage());               
								fErrorTextField.setText(buffer.toString());		
								fErrorPanel.setVisible(true);
								break;
							}
						}
					} else {
						//OK-Button gehts gut
						getOkButton().setEnabled(true);	
					}
				} else {
					// Folder nodes clear the text but leave the OK button as it was for the
					// previous selection.
					getResourceText().setText("");
				}
				// Showing or hiding the error panel can change the layout, so the panel is
				// revalidated after each selection.
				validate(); //verursacht evtl. Grössenänderung, daher validate()
			}
		}
	}	
	//Cell-Renderer für JTree
	private class HardwareTreeCellRenderer extends DefaultTreeCellRenderer {
		
	    public HardwareTreeCellRenderer() {
	        super();
	    }

		/**
		 * Gibt die bevorzugte Grösse/Minimale Grösse zurück
		 * 
		 * @return java.awt.Dimension
		 */
	    public Dimension getPreferredSize() {
			
			// Uses the renderer's minimum size as its preferred size, plus 2 pixels of height per
			// row; this only takes effect because loadTree sets the row height to 0.
			Dimension x = super.getMinimumSize();
			x.height+=2; //in den Zellen soll ein Abstand von 2Pixeln sein
			
			return x;
		}

		/**
		 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent(JTree tree,
	                                                  Object value,
	                                                  boolean sel,
	                                                  boolean expanded,
	                                                  boolean leaf,
	                                                  int row,
	                                                  boolean hasFocus) {
			// Let the default renderer set colours, selection state and the default folder or leaf
			// icon before they are overridden for hardware nodes.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof Hardware) {
				// Hardware leaves show the localized device name instead of the user object's
				// toString.
				setText(((Hardware)userObject).getLocalizedName());
				try {
					// If loading the device icon throws, the exception is ignored and the default
					// leaf icon set by super stays.
					setIcon(((Hardware) userObject).getIcon());
				} catch (Exception e) {
				}	

				// Devices that cannot hold the current diagram are drawn greyed out, though they
				// can still be selected.
				setEnabled(fSuitableHardware.contains(userObject));
			}

			return this;
	    }
	}

	/**
	 * Swing components are created lazily by their getters and kept in these fields.
	 */
	private BorderJPanel hardwareTreePanel = null;

	private JScrollPane jScrollPane1 = null;

	private BorderJPanel resourcePanel = null;
	private JScrollPane jScrollPane2 = null;

	private JTextArea resourceText = null;
	/**
	 * True lists every device known to the factory; false lists only the devices that can hold the
	 * diagram.
	 */
	private boolean fShowAllHardware = true;
	private JTree hardwareTree = null;
	/**
	 * Diagram whose hardware is shown, compared and replaced; it must be set before
	 * loadFieldContents.
	 */
	protected WiringDiagram fWiringDiagram;
	
	/**
	 * Maps both path segment strings and hardware names to their tree nodes; rebuilt content is
	 * added on each loadTree call.
	 */
	private Hashtable fHardwareNodeDict = new Hashtable();
	/**
	 * Devices that can hold the diagram, as returned by getSuitableHardware; never null after
	 * loadTree.
	 */
	private List fSuitableHardware;
    /**
     * Error entries collected by getSuitableHardware, one per block and device that does not fit.
     */
    private ArrayList fErrorList;
    private JTextField fErrorTextField;

	
    /**
     * Created in getResourcePanel and shown above the resource text only while an unsuitable
     * device is selected.
     */
    JPanel fErrorPanel;

	public HardwarePanel() {
		super();
				
		initialize();
	}

	/**
	 * A UDF diagram lists only suitable devices; the flag must be set before initialize and
	 * loadTree use it.
	 */
	public HardwarePanel(WiringDiagram wd) {
		if ( wd instanceof WiringDiagramUDF) {
			setShowAllHardware(false);
		}
		fWiringDiagram = wd;

		initialize();
	}

	/**
	 * Checks whether a hardware other than the current one is selected.
	 */
	public boolean checkChanged() {
		boolean	result=false;
		TreePath selected = getHardwareTree().getSelectionPath();
		if (selected != null) {
			DefaultMutableTreeNode lastNode;
			lastNode = (DefaultMutableTreeNode) selected.getLastPathComponent();
			if (lastNode.getUserObject() instanceof Hardware) {
				// Compares by reference, so an equal but distinct Hardware object still counts as
				// a change.
				result = (fWiringDiagram.getHardware() != (Hardware) lastNode.getUserObject());
			}
		}
		return result;
	}
	
	/**
	 * Checks whether the current circuit diagram can be kept with the selected hardware.
	 * @return boolean If the selected hardware may be used
	 */
	public boolean checkFieldContents() {
		// Stays true when nothing or only a folder node is selected.
		boolean result=true;

		TreePath path = getHardwareTree().getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode lastNode;
			lastNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (lastNode.getUserObject() instanceof Hardware) {
				//Ist-Soll-Vergleich
				if (!fSuitableHardware.contains(lastNode.getUserObject())) {
					//==> Soll größer Ist
					JOptionPane.showMessageDialog(this, "Der aktuelle Schaltplan paßt nicht in die ausgewählte Hardware!", getTitle(), JOptionPane.INFORMATION_MESSAGE);

					// An unsuitable device is rejected after telling the user, so the caller can
					// keep the dialog open.
					return false;
				} else {
					//==> Soll kleiner Ist
					Hardware oldHw=fWiringDiagram.getHardware();
					// Moving from six-line to four-line message support discards message lines
					// beyond four, so the user must confirm; the confirmation's answer becomes the
					// result.
					if (oldHw.supports("supportSixLinesMessage") && (!((Hardware)lastNode.getUserObject()).supports("supportSixLinesMessage"))) {
						//Anzahl der Zeilen der neuen Hardware ist kleiner als die der alten --  Bei dem Wechsel von alter Hardware auf die neue wird auch eine Typ-Umwaldung von Text gemacht.
						//MsgLine und infoElements über dem Vier-Zeilen hinaus werden gelöscht
						result = MessageUtils.comfirmContentsDeletion();
					}
				}
			}
		}

		return result;
	}

	/**
	 * @return javax.swing.JTree
	 */
	private JTree getHardwareTree() {
		// Each lazy getter builds its component once; handleException does nothing, so if
		// construction throws the field stays null and the getter returns null.
		if (hardwareTree == null) {
			try {
				hardwareTree=new JTree();
				hardwareTree.setName("HardwareTree");
				hardwareTree.setBounds(0, 0, 78, 72);
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return hardwareTree;
	}

	/**
	 * @return BorderJPanel
	 */
	private BorderJPanel getHardwareTreePanel() {
		if (hardwareTreePanel == null) {
			try {
				hardwareTreePanel=new BorderJPanel();
				hardwareTreePanel.setName("HardwareTreePanel");
				hardwareTreePanel.setLayout(new BorderLayout());
				hardwareTreePanel.setTitle("Hardware");
				// Calling the getter here returns the field just assigned, so it does not recurse.
				getHardwareTreePanel().add(getJScrollPane1(), "Center");
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return hardwareTreePanel;
	}

	/**
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			try {
				jScrollPane1 = new JScrollPane();
				jScrollPane1.setName("JScrollPane1");
				// Puts the tree inside the scroll pane so a long device list can scroll.
				getJScrollPane1().setViewportView(getHardwareTree());
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return jScrollPane1;
	}

	/**
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			try {
				jScrollPane2 = new JScrollPane();
				jScrollPane2.setName("JScrollPane2");
				getJScrollPane2().setViewportView(getResourceText());
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return jScrollPane2;
	}

	/**
	 * Creates Node for String passed
	 * @param hardwareString java.lang.String - 
	 */
	
	public DefaultMutableTreeNode getNodeForHardwareString(String hardwareString) {
	    // One node per segment string, so devices whose localized paths share a segment hang under
	    // the same folder node.
	    if (!fHardwareNodeDict.containsKey(hardwareString)) {
	        fHardwareNodeDict.put(hardwareString, new DefaultMutableTreeNode(hardwareString));
	    }
	    return (DefaultMutableTreeNode) fHardwareNodeDict.get(hardwareString);
	}

	public java.awt.Dimension getPreferredSize() {
		// Fixed preferred size, larger than the 550 by 480 set in initialize, so the enclosing
		// dialog packs to 600 by 530.
		return new Dimension(600, 530);
	}

	/**
	 * @return BorderJPanel
	 */
	private BorderJPanel getResourcePanel() {
		if (resourcePanel == null) {
			try {
				resourcePanel = new BorderJPanel();
				resourcePanel.setName("ResourcePanel");
				resourcePanel.setLayout(new BorderLayout());
				resourcePanel.setTitle("Resourcen");
				getResourcePanel().add(getJScrollPane2(), "Center");
				
				
				//Fehleranzeige anlegen
				fErrorPanel = new JPanel(new BorderLayout());
				// The error row sits above the resource text, with the warning image on the left
				// and the message in the centre.
				resourcePanel.add(fErrorPanel, "North");				
				JPanel panel = new JPanel();				
				JLabel label = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("Unsupported.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
				panel.add(label);   //Image
				fErrorPanel.add(panel, BorderLayout.WEST);
				fErrorTextField = new JTextField();
				fErrorTextField.setEditable(false);
				fErrorTextField.setForeground(Color.RED);
				// The tooltip background colour makes the error message stand out from the panel.
				fErrorTextField.setBackground(new JToolTip().getBackground());
				fErrorTextField.setHorizontalAlignment(SwingConstants.CENTER);		
				JScrollPane sPane=new JScrollPane(fErrorTextField);
				fErrorPanel.add(sPane, BorderLayout.CENTER);
				
								
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return resourcePanel;
	}

	/**
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getResourceText() {
		if (resourceText == null) {
			try {
				resourceText = new JTextArea();
				resourceText.setName("ResourceText");
				// A monospaced font keeps the tab- and space-padded columns from
				// getHardwareInfoString aligned.
				resourceText.setFont(new java.awt.Font("dialoginput", 0, 12));
				resourceText.setBackground(java.awt.SystemColor.inactiveCaptionText);
				resourceText.setBounds(0, 0, 160, 120);
				resourceText.setEditable(false);
			} catch (java.lang.Throwable exc) {
				handleException(exc);
			}
		}
		return resourceText;
	}

	public String getTitle() {
		return Language.getStringNoTilde("extra.selectLogo", "Select Hardware");
	}

	private void handleException(Throwable exception) {
	}

	/**
	* Initialisiert die Grafischen Komponenten des Panels
	 */
	private void initialize() {
		try {
			setName("HardwarePanel");
			setLayout(new GridBagLayout());
			// Two columns in one row: the tree panel on the left and the resource panel on the
			// right.
			setSize(550, 480);
			
			GridBagConstraints constraintsHardwareTreePanel=new GridBagConstraints();
			constraintsHardwareTreePanel.gridx=0;
			constraintsHardwareTreePanel.gridy=0;
			constraintsHardwareTreePanel.fill=GridBagConstraints.BOTH;
			constraintsHardwareTreePanel.weightx=1;
			constraintsHardwareTreePanel.weighty=1;
			constraintsHardwareTreePanel.insets=new Insets(4, 4, 4, 4);
			add(getHardwareTreePanel(), constraintsHardwareTreePanel);
			GridBagConstraints constraintsResourcePanel=new GridBagConstraints();
			constraintsResourcePanel.gridx=1;
			constraintsResourcePanel.gridy=0;
			constraintsResourcePanel.fill=GridBagConstraints.BOTH;
			// Weight 2 against the tree's 1, so extra width is split one third to the tree and two
			// thirds to the resources.
			constraintsResourcePanel.weightx=2;
			constraintsResourcePanel.weighty=1;
			constraintsResourcePanel.insets=new Insets(4, 4, 4, 4);
			add(getResourcePanel(), constraintsResourcePanel);
		} catch (java.lang.Throwable exc) {
			handleException(exc);
		}

		// Overrides the background set in getResourceText so the read-only text matches the panel
		// colour.
		getResourceText().setBackground(UIManager.getColor("Panel.background"));
	}

	public void loadFieldContents() {
		// Labels first, then the tree, so the current device can be looked up in the node map that
		// loadTree fills.
		setLabels();
		loadTree();
		//Select the current HW device
		Hardware currentHardware = fWiringDiagram.getHardware();
		// Looked up by hardware name in the map filled by loadTree; a device filtered out of the
		// tree gives null and nothing is selected.
		DefaultMutableTreeNode currentHardwareNode = (DefaultMutableTreeNode) fHardwareNodeDict.get(currentHardware.getName());
		if (currentHardwareNode != null) {
			TreePath pathToCurrentHardware = new TreePath(currentHardwareNode.getPath());
			getHardwareTree().expandPath(pathToCurrentHardware);
			// Selecting fires HardwareSelectionHandler, which fills the resource text and sets the
			// OK button for the current device.
			getHardwareTree().setSelectionPath(pathToCurrentHardware);
		}
		// Expands every folder after the selection, so the whole device list is visible on
		// opening.
		expandTree();
	}

	/**
	 * Overriden Method to scroll the tree after showing it
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		
		//Baum nach unten scrollen
		//Problem Doppeltes Scrollen bei jeder Änderung der Grösse
		//Abkürzung: Scrolle immer nach allen Änderungen ans Ende
		//da änderungen höchstens einmal auftreten sollten
		if (hardwareTree != null) {
			// A 1 by 1 rectangle on the last pixel row of the tree scrolls the view to the bottom
			// after each resize.
			Rectangle rect = new Rectangle(0, hardwareTree.getSize().height - 1, 1, 1);
			hardwareTree.scrollRectToVisible(rect);
		}
	}

	/**
	 * Fills the tree with the available hardware.
	 */
	private void loadTree() {
		// Builds a new model on every call, replacing any earlier tree content.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Language.getString("hardware.family.name", ""));
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		getHardwareTree().setModel(treeModel);

		//Cell-Renderer übergeben
		getHardwareTree().setCellRenderer(new HardwareTreeCellRenderer());
		// A row height of 0 makes the tree ask the renderer for each row's height, so the 2 pixel
		// padding in HardwareTreeCellRenderer applies.
		getHardwareTree().setRowHeight(0);

		//Selection-Handler einstellen
		TreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		getHardwareTree().setSelectionModel(treeSelectionModel);
		getHardwareTree().addTreeSelectionListener(new HardwareSelectionHandler());

		// getSuitableHardware appends error entries to this list, so it must be a fresh list
		// before the call.
		fErrorList = new ArrayList(); //sonst NULLPointer
		Hardware[] suitableHardware = fWiringDiagram.getSuitableHardware(fErrorList);

		//Protokoll
		if (fErrorList.size()>0) {
			Log.printStartSequence("msg.selectLogo", "Select device");
			Log.println("msg.devicesNotSuitable", "Devices not suitable:");

			Iterator iter=fErrorList.iterator();
			while(iter.hasNext()) {
				ErrorInfo entry = (ErrorInfo) iter.next();

				ArrayList list = entry.getAdditionalInfo();
				// Pads the device name to 20 characters: the name is followed by 23 spaces and cut
				// at 20, so a 4-character name gets 16 spaces and names over 20 characters are
				// cut.
				StringBuffer leading = new StringBuffer(40);
				if (list.size()>0) { 
					if (list.get(0) instanceof Hardware) {
						leading.append(((Hardware)list.get(0)).getLocalizedName(true));
					} else {
						System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
					}
				}
				leading.append("                       ");
				// Each logged line holds the padded device name, a tab, the failing block's
				// localized name and the error message.
				Log.println(leading.substring(0,20)+ ":\t"+entry.getSource().getLocalizedName(true)+" "+entry.getMessage());
			}
		}

		//Hardwarelist für alle  oder nur für gewünschte anzeigen
		Hardware[] availableHardware = null;
		if (fShowAllHardware) {
			availableHardware = LogoHardwareFactory.getInstance().getAvailableHardware();
		} else {
			availableHardware = suitableHardware;
		}

		// A null result becomes an empty list so the contains calls in the renderer and handler
		// still work; if only suitable devices are shown, the tree then has just its root.
		if (suitableHardware == null) {
			suitableHardware=new Hardware[0];
		}

		fSuitableHardware = Arrays.asList(suitableHardware);
		if (availableHardware != null) {
			int i, j, max;

			//Get sorted list of hardware
			availableHardware = LogoHardwareFactory.getInstance().sort(availableHardware);
			// Sorting moves these two fallback device classes to the end of the list, where they
			// are dropped by shortening max, AccessFailedUnknown first and then Unknown.
			max = availableHardware.length;
			//Remove suspiciuos hardware, that has been put onto end of list by the sort
			if (availableHardware[max - 1].getClass() == AccessFailedUnknown.class) {
				max--;
			}
			if (availableHardware[max - 1].getClass() == Unknown.class) {
				max--;
			}
			//Add all current hardware nodes to the tree
			for (i = 0; i < max; i++) {
			    //Filter the Logos that not udf-types applied
						if( (fWiringDiagram instanceof WiringDiagramUDF && ( availableHardware[i] instanceof UDFHardware) ) || 
							((!(fWiringDiagram instanceof WiringDiagramUDF)) && !( availableHardware[i] instanceof UDFHardware) )	){
				
					// The localized path is split at dots; for a path "A.B" the leaf hangs under
					// root, then A, then B.
					String[] path = Util.asStringArray(availableHardware[i].getLocalizedPath(), ".");
				
					DefaultMutableTreeNode prevNode = root;
					for (j = 0; j < path.length; j++) {
						DefaultMutableTreeNode node = getNodeForHardwareString(path[j]);
						// Adding a node that is already a child of prevNode removes and reinserts
						// it at the end, so shared folders appear once.
						prevNode.add(node);
						prevNode = node;
					}
					DefaultMutableTreeNode hardwareNode = new DefaultMutableTreeNode(availableHardware[i]);
					// Keyed by the internal name, so loadFieldContents can find and select the
					// diagram's current hardware.
					fHardwareNodeDict.put(availableHardware[i].getName(), hardwareNode);
					prevNode.add(hardwareNode);
				}
			}
		}
	
		getHardwareTree().addMouseListener(new MouseAdapter() {

			/** 
			 * Wenn CLICKS ungleich 2 dann wird kein Event ausgelöst.
			 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
			 */
			public void mouseClicked(MouseEvent me) {
				//bei Auswahl eines Knotens, der kein Blatt ist, beenden
				if ((getHardwareTree().getSelectionPath() != null)
					&& !((TreeNode) getHardwareTree().getSelectionPath().getLastPathComponent()).isLeaf()) {
					return; // Nur bei bei Hardwareändeiung den Button drücken
				}
				//wenn 2x geklickt
				if (me.getClickCount() == 2) {
					// Works only when the panel sits inside a JDialog; otherwise dialog is null
					// and nothing happens.
					JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, getHardwareTree());
					if (dialog != null) {
						dialog.getRootPane().getDefaultButton().doClick();
					}
				}
			}
		});
	}

	/**
	 * Set labels for HardwarePanel
	 */
	public void setLabels() {
		getHardwareTreePanel().setTitle(Language.getString("dialog.selectLogo.hardwareBorder", "Choose hardware:"));

		getResourcePanel().setTitle(Language.getString("global.Resourcen", "Resources"));
	}

	public void storeFieldContents() {
		Hardware oldHw=fWiringDiagram.getHardware();
		TreePath path = getHardwareTree().getSelectionPath();

		if (path != null) {
			DefaultMutableTreeNode lastNode;
			lastNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (lastNode.getUserObject() instanceof Hardware) {

				// Nothing is stored unless a hardware leaf is selected.
				Hardware hw = (Hardware) lastNode.getUserObject();

				//Einige (nicht alle) Blöcke und Constanten auf freie Plätze
				//in den neuen Maxwerten überprüfen
				WiringDiagram wd = new WiringDiagram(hw);
				HashMap dict = new HashMap();
System.out.println( "--------------1") ;
				wd.insert(fWiringDiagram.getCopyOfBlocks(), dict); //try it
System.out.println( "--------------2") ;
				if (dict.get("err")!=null) {
					String error = (String) dict.get("err");
					System.out.println("ERROR in HardwarePanel.storeFieldContents():" + error );
				}
				// The reported problems are only printed; they do not stop the hardware change
				// below.
				ArrayList list = (ArrayList) dict.get("propChanged");
				if (list!=null) {
					System.out.println("ERROR in HardwarePanel.storeFieldContents(): PROPERTY_CHANGED");
					System.out.println(list);
				}
System.out.println( "--------------7") ;
				
				
				// The diagram takes the new hardware before its messages are adapted, so the
				// conversions below see the new limits.
				fWiringDiagram.setHardware(hw);
System.out.println( "--------------5") ;

												
				//Restriktion
				if (oldHw.supports("supportSixLinesMessage") && !hw.supports("supportSixLinesMessage")) {
					fWiringDiagram.getMessageGlobalInfo().setLineSetting(4);
					fWiringDiagram.getMessageManager().transferBetween6And4Lines(); 
				} else {
					if (!oldHw.supports("supportSixLinesMessage") && hw.supports("supportSixLinesMessage")) {
						fWiringDiagram.getMessageGlobalInfo().setLineSetting(6);
						// Four-line to six-line hardware sets 6 lines; messages not yet in the new
						// format are first converted to RTF with the first selected character set,
						// then moved to the larger layout.
						boolean useNewFeature = fWiringDiagram.getMessageGlobalInfo().isFUseNewFeature();
						if (useNewFeature) {
							//Nachrichten an neue Grenzen anpassen
							fWiringDiagram.getMessageManager().transferBetween6And4Lines();
						} else {
							//Nachrichten in Optimaler Form mit dem neuen Feature erstellen
							fWiringDiagram.getMessageGlobalInfo().setFUseNewFeature(true);
							fWiringDiagram.getMessageManager().transferToRTF(fWiringDiagram.getMessageGlobalInfo().getSelectedCharSet(0));
							fWiringDiagram.getMessageManager().transferBetween6And4Lines();										
						}
					}
				}
System.out.println( "--------------6") ;
				
				
				// UDF devices and ordinary devices are stored under separate property keys, so
				// each kind keeps its own last choice.
				if ( hw instanceof UDFHardware) {
					LogoProperties.instance().setProperty("udf.hardware", ((Hardware) lastNode.getUserObject()).getName()); //Property
				} else {
					LogoProperties.instance().setProperty("hardware", ((Hardware) lastNode.getUserObject()).getName()); //Property
				}
			}
		}
	}

	public String getHardwareInfoString(Hardware hardware) {

		StringBuffer buffer = new StringBuffer();

		//knownBlocks
		buffer.append(Language.getString("dialog.hardware.knownBlocks", "Known blocks:"));
		buffer.append("\n");
		// Each vector holds a function followed by its blocks and must not be empty, since the
		// first nextElement call has no hasMoreElements check.
		Vector[] allBlocks = hardware.getAvailableBlocks();
		for (int i = 0; i < allBlocks.length; i++) { //functions
		    Enumeration enumeration = allBlocks[i].elements();
			Block blk = (Block) enumeration.nextElement();
			if ( !blk.getClass().equals(UDFBlock.class) ){ //UDF Blocks nicht anzeigen
				buffer.append(blk.getLocalizedName(false)).append(":\t");                   //name between function and blocks
				while (enumeration.hasMoreElements()) { //blocks of functions
					buffer.append(((Block) enumeration.nextElement()).getLocalizedName(false)).append(",");
				}
				// Drops the trailing comma, or the tab when a function has no blocks; a vector
				// holding F, B1 and B2 gives the line "F:" tab "B1,B2".
				buffer.setLength(buffer.length() - 1);
				buffer.append("\n");
			}
		}
		//Max. values
		buffer.append("\n");
		buffer.append(Language.getString("dialog.hardware.maxResources", "Max. Resources:"));
		buffer.append("\n");
		// maxValues and resNames are indexed in parallel; a 0 or Integer.MAX_VALUE entry is
		// skipped as absent or unlimited.
		int[] maxValues = ((int[]) hardware.getProperty("maxValues"));
		String[] resNames = HardwareFactory.getInstance().getResourceNames();
		for (int idx = 0; idx < maxValues.length; idx++) {
			//wenn nicht vorhanden oder unbestimmt, dann weglassen
			if ((maxValues[idx] != 0) && (maxValues[idx] != Integer.MAX_VALUE)) {
				//Ausnahme fuer UDF-Ein,-Ausgaenge
				if ( hardware instanceof UDFHardware) {
					// For UDF hardware, index 6 is labelled "Inputs" and index 7 "Outputs", and
					// indices 11 and 13 are left out.
					if ( idx == 6 ) { //Eingaenge
						buffer.append( getResourceLine("Inputs", maxValues[idx] ) );
						continue;
					}
					if ( idx == 7 ){ //Ausgaenge
						buffer.append( getResourceLine("Outputs", maxValues[idx] ) );
						continue;
					}
					if ( idx == 11 || idx == 13) continue; //UDF-Mask Eingaenge, UDF-Mask Ausgaenge
				}
				String resName = resNames[idx];
				buffer.append(getResourceLine(resName, maxValues[idx]));
				//for Asian Language
				if ( idx == 12 && hardware.supports("supportAsiaLanguage")) {
					// Hardware with Asian language support adds a fixed character contents line of
					// 50 right after index 12.
					buffer.append(getResourceLine("CharacterContents", 50)); //50 an dieser Stelle for Asian Language
				}
			}
		}
		//Character Set (only for AsianLanguages)
		if (hardware.supports("supportAsiaLanguage")) {
			buffer.append("\n");
			//Char Set
			buffer.append(Language.getString("dialog.parameter.message.charSetText", "Character set")).append(":");
			buffer.append("\n");
			// A temporary MessageGlobalInfo for the shown hardware supplies the list of available
			// character sets, joined by commas with the last comma removed.
			MessageGlobalInfo msgInfo = new MessageGlobalInfo(hardware);
			msgInfo.setSupportJapaneseSJIS( hardware.supports("SupportJapaneseLanguage") );
			for (int i = 0; i < msgInfo.getCharSetListAvailable().length; i++) {
				buffer.append(msgInfo.getCharSetListAvailable()[i]).append(",");
			}
			buffer.setLength(buffer.length() - 1);
		}

		return buffer.toString();
	}
	
	private StringBuffer getResourceLine(String resName, int max) {
		StringBuffer buf = new StringBuffer();		
		buf.append(Language.getString("hardware." + resName, resName) );
		// Pads the label to 30 columns: 43 spaces are appended, then the buffer is cut to 30, so a
		// 6-character label gets 24 spaces before the value and longer labels are cut.
		buf.append("                                           ").setLength(30);
		buf.append(max).append("\n");
		return buf;
	}

	/**
	 * Expand all nodes of the tree
	 */
	protected void expandTree() {
		JTree tree = getHardwareTree();
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

		// Depth-first order visits children before their parents; expanding a leaf path has no
		// effect, so only folders open.
		Enumeration nodes = root.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			TreePath pathToNode = new TreePath(node.getPath());
			tree.expandPath(pathToNode);
		}
	}

	public boolean isShowAllHardware() {
		return fShowAllHardware;
	}

	public void setShowAllHardware(boolean showAllHardware) {
		// Read only by loadTree, so it must be set before loadFieldContents to take effect.
		fShowAllHardware = showAllHardware;
	}
}
