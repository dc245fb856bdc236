/*
 * Builds an options panel that shows the UDF library pane of a UDFLibraryDialog inside a titled
 * section, and writes the library back when storeFieldContents is called. The constructor lays out
 * the components once. storeFieldContents reads the top-level entries of the dialog's library
 * tree, stores them as a list of paths through LogoXMLProperties, and then notifies UDFFactory
 * that the library changed.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.UDFLibraryDialog;
import DE.allevel.ad.udf.UDFFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Box;
import javax.swing.tree.DefaultMutableTreeNode;

public class UDFOptionPanel extends DataInputPanel {

	/*
	 *  components
	 */

	protected UDFLibraryDialog fUDFLibraryDialog;
	
	/*============================================================================================================================
	 * methods
	 *===========================================================================================================================*/
	
	/**
	 * Constructor
	 */
	public UDFOptionPanel() {
		super();
		// setLayout inside initComponents replaces whatever layout the superclass constructor
		// installed.
		initComponents();
	}
	
	/**
	 * Gets the title of the panel.
	 * @return The title of the panel.
	 */
	public String getTitle() {
		return Language.getString("dialog.options.udf", "UDF");
	}

	/**
	 * This method initializes this panel.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		// create a vertical strut for spacing
		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		// UDF library pane
		fUDFLibraryDialog = new UDFLibraryDialog();
		// The dialog itself is not shown here; only its library pane is embedded in the panel.
		LogoSettingTitlePanel colorContent = new LogoSettingTitlePanel("raster.titlepanel.udf", "UDF");
		colorContent.add(fUDFLibraryDialog.getUDFLibraryPane());
		add(colorContent, BorderLayout.CENTER);
	}
	
	public void storeFieldContents() {
		//UDF library
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultMutableTreeNode)fUDFLibraryDialog.getUDFLibraryTree().getModel().getRoot());
		java.util.List<String> pathList = new ArrayList<String>();
		// Only direct children of the root are collected, in tree order, and deeper nodes are
		// skipped. An empty tree stores an empty list.
		for (Enumeration children = root.children();children.hasMoreElements();) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			// Each child's user object is cast to String, so a node holding any other type throws
			// ClassCastException.
			pathList.add((String)child.getUserObject());
		}
		LogoXMLProperties.getInstance().storeUDFLibrary(pathList);
		// The factory is notified only after the new list has been stored.
		UDFFactory.instance().udfLibraryChanged();
	}
}
