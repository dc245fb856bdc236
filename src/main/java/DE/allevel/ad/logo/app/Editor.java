package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * An editor plugged into an ApplicationSurface. The surface shows getView().getViewComponent() and
 * then calls setApplicationSurface.
 */
public interface Editor extends ActionOwner {
    /**
     * Activates the editor.
     * 
     * @param source
     *            the owner of the editor
     */
    public void activate(ApplicationSurface source);

    /**
     * Adds a view to the editor.
     * 
     * @param newView
     *            the view to be added
     */
    void addView(View newView);

    /**
     * Deactivates the editor.
     */
    void deactivate();

    /**
     * Ends the editor.
     */
    void end();

    /**
     * Gets the editor's owner
     */
    ApplicationSurface getApplicationSurface();

    /**
     * Gets the menu manager.
     */
    public MenuManager getMenuManager();

    /**
     * Metadata for this editor, such as its name, icon and the file types it loads and stores.
     */
    public EditorInfo getEditorInfo();

    /**
     * Gets the current view.
     */
    View getView();

    /**
     * Gets the status line.
     */
    public StatusLine getStatusLine();

    /**
     * Initializes the editor.
     * @param source the application that owns the editor.
     */
    void init(Application source);

    /**
     * Loads the editor with a document.
     * 
     * @param docName
     *            The file of the document.
     */
    public View loadDocument(File docName, ProgressListener aProgressListener);

    /**
     * Counterpart of addView.
     */
    void removeView(View viewToBeRemoved);

    /**
     * Resets the editor to an untitled document.
     */
    public View newDocument();

    /**
     * Saves the editor's document.
     */
    public void saveDocument(File docName, ProgressListener aProgressListener) throws IOException, ProgramException;

    /**
     * Also called on the default editor when a surface has no editor.
     */
    void setApplication(Application application);

    /**
     * Sets the surface into which this editor is plugged into
     */
    void setApplicationSurface(ApplicationSurface component);

    boolean isActivated();
    
    Application getApplication();

    /**
     * Returns the views of the editor.
     */
    List getViews();

    void endNew();

    public void setViewLoadedListener(IViewLoadedListener viewLoadedListener);
}
