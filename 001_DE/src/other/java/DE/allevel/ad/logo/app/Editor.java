package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Anwendungslogik
 * 
 * Ein Editor hat Views und einen MenuManager. 
 */
public interface Editor extends ActionOwner {

	/**
	 * Beendet den Editor
	 */
	public abstract void end();

	/**
	 * Verbindet den Editor mit der ApplicationSurface.
	 * Diese wird in ApplicationSurface setEditor(Editor editor) aufgerufen.
	 * 
	 * @param surface Oberfläche auf welcher der Editor arbeitet
	 */
	public abstract void activate(ApplicationSurface surface);

	/**
	 * Deaktiviert den Editor
	 */
	public abstract void deactivate();

	/**
	 * Fügt eine View hinzu
	 */
	public abstract void addView(View pView);

	/**
	 * removes a view
	 * 
	 * @param pView View to be removed
	 */
	public abstract void removeView(View pView);

	/**
	 * Gets all views
	 * 
	 * @return Views as List
	 */
	public abstract List getViews();

	/**
	 * Gets the ApplicationSurface
	 * 
	 * @return the ApplicationSurface of this editor
	 */
	public abstract ApplicationSurface getApplicationSurface();


	/**
	 * Gets the editorInfo used for building this editor
	 * 
	 * @return EditorInfo for this editor
	 */
	public abstract EditorInfo getEditorInfo();

	/**
	 * Gets the MenuManager
	 * 
	 * @return MenuManager
	 */
	public abstract MenuManager getMenuManager();

	/**
	 * Gets the status line
	 * 
	 * @return status line
	 */
	public abstract StatusLine getStatusLine();

	/**
	 * Neues Diagramm hinzufügen
	 * 
	 * @return die neue View
	 */
	public abstract View newDocument();

	/**
	 * Takes no argument and returns nothing. Neither surface class in this package calls it; they
	 * use activate, deactivate, getStatusLine, getMenuManager and getView.
	 */
	public abstract void endNew();

	/**
	 * Lädt ein Dokument als View in den Editor
	 */
	public abstract View loadDocument(File file, ProgressListener progress);

	/**
	 * Speichert das Dokument in eine Datei
	 */
	public abstract void saveDocument(File file, ProgressListener progress) throws IOException, ProgramException;

	/**
	 * Setzt die Anwendung
	 */
	public abstract void setApplication(Application newApplication);

	/**
	 * Sets the application surface
	 * 
	 * @param newValue ApplicationSurface to be set
	 */
	public abstract void setApplicationSurface(ApplicationSurface newValue);

	/**
	 * Initialisiert den Editor
	 */
	public abstract void init(Application app);

	/**
	 * Information, ob der Editor aktiv ist
	 * 
	 * @return true = Editor aktiv, false = Editor passiv
	 */
	public abstract boolean isActivated();

	/**
	 * Gibt die an diesem Editor hängende View zurück
	 */
	public abstract View getView();

	/**
	 * Gibt die Anwendung des Editors zurück
	 */
	public abstract Application getApplication();

}
