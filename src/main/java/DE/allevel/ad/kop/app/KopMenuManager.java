/*
 * Builds the popup menus for the ladder editor by taking the inherited default allocation and
 * mapping LogoDrawingViewKOP to a DrawingViewKOPMenuInfo built for the owning editor.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.pdraw.app.DiagramEditorMenuManager;

import java.util.Hashtable;

public class KopMenuManager extends DiagramEditorMenuManager
{

	public KopMenuManager(Editor editor)
	{
		super(editor);
	}
	protected Hashtable createDefaultPopupMenuAllocation()
	{
		Hashtable popupMenuAllocation = super.createDefaultPopupMenuAllocation();
		popupMenuAllocation.put(LogoDrawingViewKOP.class, new DrawingViewKOPMenuInfo((Editor)fActionOwner));
		
		return popupMenuAllocation;
	}
}
