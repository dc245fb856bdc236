/*
 * Reopens one known file. setDocument stores the file and sets the action name to its filename,
 * shortened with a limit of 60. doIt returns whatever loadDocument reports for that file.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Util;

import java.io.File;

public class OpenNamedDocumentAction extends LogoAction
{
	protected File fDocument;

	public boolean doIt()
	{
		return ( ( Application )getOwner() ).loadDocument( getDocument() );
	}

	public File getDocument()
	{
		return fDocument;
	}

	public boolean needsWaitCursor()
	{
		 return true;
	}

	public void setDocument( File newDocument )
	{
		fDocument = newDocument;
		putValue(NAME, Util.getCuttedFilename(newDocument, 60));
	}
}
