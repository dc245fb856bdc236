/*
 * Shows the UDF library tree from a UDFLibraryDialog as an options page and writes the tree back
 * when asked to store. The constructor builds the tree pane once. storeFieldContents reads the
 * root's direct children as library paths, saves them to LogoXMLProperties, then tells UDFFactory
 * to reload, so the new list is saved before the reload runs.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.UDFLibraryDialog;
import DE.allevel.ad.udf.UDFFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel for UDF FunctionBlock Library.
 */
public class UDFOptionPanel extends DataInputPanel
{
    /**
     * Dialog with UDF Library tree 
     */
    protected UDFLibraryDialog fUDFLibraryDialog;
    
    public UDFOptionPanel()
    {
        super();
        
        initComponents();
    }

    /**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle()
	{
        return Language.getString("dialog.options.udf", "UDF");
	}
	
	/**
	 * this method initializes the components of the dialog 
	 */
    private void initComponents()
    {
        setLayout(new BorderLayout());
        
        fUDFLibraryDialog = new UDFLibraryDialog();
        // BorderLayout places a component added without a constraint in the center, so the library
        // pane fills the panel.
        add(fUDFLibraryDialog.getUDFLibraryPane());
    }
    
    /**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	public void storeFieldContents()
	{
        // Only the root's direct children are collected; deeper nodes are ignored.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)(DefaultMutableTreeNode)fUDFLibraryDialog.getUDFLibraryTree().getModel().getRoot();
        List<String> pathList = new ArrayList<String>();
        Enumeration children = root.children();
        // A root with no children stores an empty list.
        while (children.hasMoreElements())
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            // A user object that is not a String makes this cast throw ClassCastException.
            pathList.add((String)child.getUserObject());
        }
        
        // Store the new libray list in the LogoXMLProperties-File
        LogoXMLProperties.getInstance().storeUDFLibrary(pathList);
        
        // Reload libraries 
        UDFFactory.instance().udfLibraryChanged();
	}
    
}
