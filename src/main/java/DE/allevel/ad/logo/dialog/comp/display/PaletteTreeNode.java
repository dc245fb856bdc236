package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that carries a PaletteTreeNodeInfo.
 */
public class PaletteTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1707040282183212393L;
	private PaletteTreeNodeInfo fNodeInfo;

	public void setNodeInfo( PaletteTreeNodeInfo info )
	{
		fNodeInfo = info;
	}

	/**
	 * @param info INFO
	 */
	public PaletteTreeNode( PaletteTreeNodeInfo info )
	{
		super();
		fNodeInfo = info;
		// fNodeInfo must already be set here because the overridden setUserObject writes through
		// it. A null info throws.
		setUserObject( info.getRealUserObject() );
	}

	public PaletteTreeNodeInfo getPaletteTreeNodeInfo()
	{
		return fNodeInfo;
	}

    /**
     * @param uobj the user object, also stored in the node info
     * @see javax.swing.tree.DefaultMutableTreeNode#setUserObject(java.lang.Object) 
     */
    public void setUserObject( Object uobj )
    {
        super.setUserObject( uobj );
        // Keeps the node's and the info's user objects identical. setNodeInfo does not resync
        // them.
        fNodeInfo.setRealUserObject( uobj );
    }
}
