package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.net.node.NetworkProjectNodeInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PaletteTreeModel extends DefaultTreeModel
{
    private static final long serialVersionUID = 8445338484734009768L;
    
    /**
     * @param root ROOT
     */
    public PaletteTreeModel( TreeNode root )
    {
        super( root );
    }
    
    /**
     * <p>Renames the node at path to the trimmed new value, unless the new
     * name is empty or equal to the old one, and marks the affected drawing
     * as modified.</p>
     * 
     * @param path the TreePath identifying the node changed
     * @param newValue the new value of the node
     */
    public void valueForPathChanged( TreePath path, Object newValue )
    {        
        // The last path component must be a PaletteTreeNode and newValue a String, or these casts
        // throw.
        PaletteTreeNode aNode = (PaletteTreeNode)( path.getLastPathComponent() );
        String oldName = aNode.getPaletteTreeNodeInfo().getText();    
        String newName = ( (String)newValue ).trim();
        
        // A blank or unchanged name is ignored. Then there is no rename, no change event and no
        // modified flag.
        if ( Util.isEmptyString( newName ) || oldName.equals( newName ) )
        {            
            return;
        }

        // Rename first so nodeChanged repaints the row with the new text. Only after that is the
        // drawing marked modified.
        aNode.getPaletteTreeNodeInfo().renameNode( aNode, newName );
        
        nodeChanged( aNode );

        nodeNameChanged( aNode, newName, oldName );
    }    
    
    private void nodeNameChanged( PaletteTreeNode aNode, String newName, String oldName )
    {
        Object uObject = aNode.getUserObject();
        PaletteTreeNodeInfo info = aNode.getPaletteTreeNodeInfo();        
       
        // A diagram rename marks both its own model and the network drawing as modified. Device
        // and project renames mark only the network drawing, and other node types mark nothing.
        if ( info instanceof NetDiagramNodeInfo )
        {
            ( (LogoDrawingView) uObject ).getModel().setModified( true );
            NetworkProject.getInstance().getNetEditor().drawing().setModified( true );
        }
        else if ( info instanceof DeviceNodeInfo ||
                  info instanceof NetworkProjectNodeInfo )
        {
            
            NetworkProject.getInstance().getNetEditor().drawing().setModified( true );
        }        
    }
}
