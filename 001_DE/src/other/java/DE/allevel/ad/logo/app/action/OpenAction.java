/*
 * Lets the user pick one or more files in the owner Application's shared file chooser, then loads
 * each of them. prepareAction sets up the chooser with every loadable file type of each registered
 * editor plus one combined group filter, shows the dialog and stores the chosen files in fFiles.
 * doIt then loads those files one after another.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFileChooser;

public class OpenAction extends LogoAction
{
	/**
	 * Set only in prepareAction and read by doIt, so prepareAction must have returned true before
	 * doIt runs.
	 */
	protected File[] fFiles;

	public OpenAction()
	{
		putValue(NAME ,"\u00d6ffnen"); //$NON-NLS-1$
		putValue(TEXT_KEY,"file.open"); //$NON-NLS-1$
		putValue(SMALL_ICON,Global.getIcon("Open.gif")); //$NON-NLS-1$
	}

	/**
	 * Files load in the order the chooser returned them, and the method returns true whatever
	 * loadDocument reports.
	 */
	public boolean doIt()
	{
		for( int i = 0; i < fFiles.length; i++ )
		{
			( ( Application )getOwner() ).loadDocument( fFiles[ i ] );
		}

		return true;
	}

	public boolean needsWaitCursor()
	{
		 return true;
	}

	public boolean prepareAction()
	{
		Application application = ( Application ) getOwner();

		JFileChooser fileChooser = application.getFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.resetChoosableFileFilters();

		// Für LSC benötigen wir eine Filtergruppe mit allen visuellen LSC Typen
		FileTypeGroup lscTypeGroup = FileTypeGroup.getFileTypeGroup( "comfortFileType",
			Language.getString("dialog.fileChooser.logoSoftFiles", "LOGO!Soft files") );

		// Only a group that starts out empty is filled with the visible loadable types and added
		// as an extra filter. A group that already holds types is used unchanged.
		boolean fileTypeGroupEmpty = lscTypeGroup.isEmpty();

        EditorInfo defaultEditorInfo = (EditorInfo) application.getEditorInfos().elementAt(0);
        LogoFileView logoFileView = new LogoFileView();
        Enumeration e = application.getEditorInfos().elements();
        EditorInfo editorInfo = null;

        while( e.hasMoreElements() )
		{
			editorInfo = ( EditorInfo ) e.nextElement();
            logoFileView.addFileTypes( editorInfo.getLoadableFileTypes() );

			// Ladbare Dateitypen als Filter in den Dateidialog einfügen.
			Iterator loadableFileTypes = editorInfo.getLoadableFileTypes().iterator();
				FileType fileType = null;
			while ( loadableFileTypes.hasNext() ) {
				fileType = ( FileType ) loadableFileTypes.next();
				fileChooser.addChoosableFileFilter( fileType );

				if( fileTypeGroupEmpty && fileType.isVisibleInFileChooser() )
					lscTypeGroup.addFileType( fileType );
			}
		}

		if( fileTypeGroupEmpty )
			fileChooser.addChoosableFileFilter( lscTypeGroup );

        fileChooser.setFileView(logoFileView);
        // Aktuellen Filter setzen
 		fileChooser.setFileFilter( lscTypeGroup );

		// Any answer other than cancel goes on to read the selection. A null or empty selection
		// still ends with false, so doIt is not reached without files.
		int rw = fileChooser.showOpenDialog(
		( (Application) getOwner() ).getActiveApplicationSurface() );

		if ( rw == JFileChooser.CANCEL_OPTION )
			return false;

		fFiles = fileChooser.getSelectedFiles();

		if( fFiles == null || fFiles.length == 0 )
			return false;

		return true;
	}
}
