/*
 * Option page that embeds the UDF library pane of a UDFLibraryDialog and, on store, saves the
 * library paths listed in its tree. Storing tells UDFFactory the library changed and drops any
 * path UDFFactory reports as an error path. It then writes the rest to LogoXMLProperties, clears
 * the error list and refreshes UDF status, in that order.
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

	protected UDFLibraryDialog fUDFLibraryDialog;

	public UDFOptionPanel() {
		initComponents();
	}

	public String getTitle() {
		return Language.getString("dialog.options.udf", "UDF");
	}

	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		fUDFLibraryDialog = new UDFLibraryDialog();

		LogoSettingTitlePanel colorContent = new LogoSettingTitlePanel("raster.titlepanel.udf", "UDF");
		colorContent.add(fUDFLibraryDialog.getUDFLibraryPane());

		add(colorContent, BorderLayout.CENTER);
	}

	/**
	 * Stores the UDF library paths shown in the tree.
	 */
	public void storeFieldContents() {
		// Only direct children of the tree root are collected, and each child's user object must
		// be a String or the cast throws ClassCastException.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) fUDFLibraryDialog.getUDFLibraryTree().getModel().getRoot();
		List<String> pathList = new ArrayList<String>();
		Enumeration children = root.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			pathList.add((String) child.getUserObject());
		}

		// The error paths are read after this call, so filtering uses the list as it stands once
		// the change has been reported.
		UDFFactory.instance().udfLibraryChanged();

		// if there are udfs error, do not store it
		removeErrorPaths(pathList);
		LogoXMLProperties.getInstance().storeUDFLibrary(pathList);
		UDFFactory.instance().clearErrorUdfFilePaths();

		UDFFactory.instance().updateUdfStatus();
	}

	/**
	 * List.remove(Object) drops only the first equal entry, so a path listed twice in the tree
	 * keeps one copy after filtering.
	 */
	private void removeErrorPaths(List<String> pathList) {
		List<String> errorUdfFilePaths = UDFFactory.instance().getErrorUdfFilePaths();
		for (String errorPath : errorUdfFilePaths) {
			if (pathList.contains(errorPath)) {
				pathList.remove(errorPath);
			}
		}
	}
}
