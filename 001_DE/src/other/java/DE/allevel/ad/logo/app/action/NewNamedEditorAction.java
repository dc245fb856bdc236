/*
 * Variant of NewAction that starts a new document for one particular editor.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

public class NewNamedEditorAction extends NewAction
{
	protected EditorInfo fEditorInfo = null;

	public NewNamedEditorAction()
	{
		putValue(NAME ,"New named editor"); //$NON-NLS-1$
		putValue(TEXT_KEY,"file.new"); //$NON-NLS-1$
		putValue(SMALL_ICON,Global.getIcon("New.gif")); //$NON-NLS-1$
	}

	/**
	 * The EditorInfo must not be null. Its name keys pass through Language.getString before being
	 * stored as TEXT_KEY and NAME, and its icon replaces the one set in the constructor.
	 */
	public void setEditorInfo(EditorInfo editorInfo)
	{
		fEditorInfo = editorInfo;
		putValue(TEXT_KEY, Language.getString(editorInfo.getDocumentNameKey()));
		putValue(NAME, Language.getString(editorInfo.getDocumentNameDefault()));
		putValue(SMALL_ICON, editorInfo.getIcon());
	}
	
	public EditorInfo getEditorInfo()
	{
		return fEditorInfo;
	}

	/**
	 * fEditorInfo stays null until setEditorInfo is called, and that null is handed on to
	 * newDocument as is.
	 */
	public boolean doIt()
	{
		((Application)getOwner()).newDocument(fEditorInfo);

		return true;
	}
}
