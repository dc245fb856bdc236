/*
 * Plain text editor for the application. init builds the menu bar and toolbar through a lazily
 * created TextEditorMenuManager, and activate later adds that toolbar to the "Standard" toolbar
 * panel, so init has to run first. loadDocument and newDocument each create a fresh TextView and
 * make it the current view, and saveDocument writes the text model of that current view to a file.
 * fViews is a separate list changed only through addView and removeView; the document methods do
 * not add to it.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.IViewLoadedListener;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.UntitledFile;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

public class TextEditor implements Editor
{
	private List fViews;
	private View fActiveView;
	private TextEditorMenuManager fMenuManager;
	private ActionManager fActionManager;
	private ActionFactory fActionFactory;
	private Application fApplication;
	private boolean fActivated;
	private ApplicationSurface fApplicationSurface;
	private View fView;
	private JToolBar fStandardToolBar;
	
    /*
     *  (non-Javadoc)
     * @see DE.allevel.ad.logo.app.Editor#activate(DE.allevel.ad.logo.app.ApplicationSurface)
     */
    public void activate(ApplicationSurface applicationSurface){
    	// Storing the surface here means getWindow works after activate as well as after
    	// setApplicationSurface.
    	fActivated=true;
    	this.fApplicationSurface=applicationSurface;
    	
    	Application.getInstance().getWindowManager()
		.getToolbarPanel(
				"Standard") //$NON-NLS-1$
		.add(fStandardToolBar);
    }
	
	public void addView(View view)
	{
		getViews().add(view);
	}

    public void deactivate()
	{
		
	}

    public void end()
	{
		
	}

    public ApplicationSurface getApplicationSurface()
	{
		return fApplicationSurface;
	}

    public EditorInfo getEditorInfo()
	{
		return new TextEditorInfo();
	}

    public MenuManager getMenuManager()
	{
		// The menu manager, action factory and action manager are each built on first request and
		// then reused, so all callers share one instance per editor.
		if(fMenuManager==null){
			fMenuManager = new TextEditorMenuManager(this);
		}
		
		return fMenuManager;
	}

    public StatusLine getStatusLine()
	{
		return null;
	}

    public View getView()
	{
		return fView;
	}

    public List getViews()
	{
		if(fViews==null){
			fViews = new ArrayList(2);
		}
		
		return fViews;
	}

    public void init(Application application)
	{
    	this.fApplication=application;
    	
    	getMenuManager().getMenuBar(application.getMenuActionGroup());
    	// This is the toolbar activate adds to the window, so it stays unset until init has run.
    	fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());
	}

    public View loadDocument(File document, ProgressListener progressListener)
	{
		try {
			// The view is made before the file is read, so fView points at this empty new view
			// even when reading fails and null is returned.
			this.fView = new TextView(this);
			
			BufferedReader reader = new BufferedReader(new FileReader(document));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			// readLine drops each line terminator and a "\n" is appended instead, so "\r\n"
			// endings become "\n" and a non-empty file always ends with a newline.
			while((line = reader.readLine()) != null){
				buffer.append(line);
				buffer.append("\n"); //$NON-NLS-1$
			}
			
			TextModel textModel = new TextModel();
			textModel.setText(buffer.toString());
			
			// TextView.setModel also copies the text into the view's text area.
			getView().setModel(textModel);
			
			return this.fView;
			
		}
		catch (IOException e1) {
            // Any IOException, including a missing file, shows up to the caller only as a null
            // view.
            return null;
		}
	}

    public void removeView(View view)
	{
    	getViews().remove(view);
	}

	/*
	 *  (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.Editor#newDocument()
	 */
	public View newDocument()
	{
		this.fView = new TextView(this);
		// New documents get an UntitledFile named from the editor info's document name key rather
		// than a real file.
		this.fView.getModel().setFile(new UntitledFile(this.getEditorInfo().getDocumentNameKey()));
		return this.fView;
	}

	public void saveDocument(
		File file,
		ProgressListener progressListener)
		throws IOException, ProgramException
	{
		// FileWriter replaces any existing content and, like FileReader in loadDocument, uses the
		// platform default encoding.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		// Saves only the current view, the one made last by loadDocument or newDocument; the cast
		// requires its model to be a TextModel.
		writer.write(((TextModel)getView().getModel()).getText());
		writer.close();
	}

	public void setApplication(Application application)
	{
		this.fApplication=application;
	}
	
    /*
     *  (non-Javadoc)
     * @see DE.allevel.ad.logo.app.Editor#setApplicationSurface(DE.allevel.ad.logo.app.ApplicationSurface)
     */
    public void setApplicationSurface(ApplicationSurface applicationSurface)
	{
		this.fApplicationSurface=applicationSurface;
	}
	
    /*
     *  (non-Javadoc)
     * @see DE.allevel.ad.logo.app.Editor#isActivated()
     */
    public boolean isActivated(){
    	return fActivated;
    }
    
    public Application getApplication()
	{
		return this.fApplication;
	}    
    
    /*
     *  (non-Javadoc)
     * @see DE.allevel.ad.logo.app.Editor#getActionFactory()
     */
    public ActionFactory getActionFactory(){
    	if(fActionFactory==null){
    		fActionFactory = new ActionFactory(this);
    	}
    	return fActionFactory;
    }
    
    public ActionManager getActionManager()
	{
		if(fActionManager==null){
			fActionManager = new ActionManager(this);
		}
		
		return fActionManager;			
	}

    public Window getWindow()
	{
		// Needs an application surface from activate or setApplicationSurface; before either call
		// getApplicationSurface returns null.
		return getApplicationSurface().getWindow();
	}

	public void endNew()
	{
		
	}

    public void setViewLoadedListener(IViewLoadedListener viewLoadedListener)
	{
		
	}
}
