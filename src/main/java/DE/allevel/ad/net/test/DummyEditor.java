/*
 * Lets tests supply an application Editor without any editor machinery. It keeps no fields, so
 * every getter returns null, isActivated returns false, and each other method returns without
 * effect. It matches the Editor side of DummyDrawingEditor but does not implement DrawingEditor,
 * so it cannot be passed where a drawing editor is needed. DummyObjectFactory.createDummyEditor
 * returns it.
 */
package DE.allevel.ad.net.test;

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

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class DummyEditor implements Editor {

	@Override
	public ActionFactory getActionFactory() {
		return null;
	}

	@Override
	public ActionManager getActionManager() {
		return null;
	}

	@Override
	public Window getWindow() {
		return null;
	}

	/**
	 * Activation is not recorded, so isActivated stays false and getApplicationSurface stays null
	 * after this call.
	 */
	@Override
	public void activate(ApplicationSurface applicationWindow) {
		
	}

	/**
	 * Views added here are not kept, so getView and getViews still answer null and removeView has
	 * nothing to remove.
	 */
	@Override
	public void addView(View view) {	
	}

	@Override
	public void deactivate() {	
	}

	@Override
	public void end() {	
	}

	@Override
	public ApplicationSurface getApplicationSurface() {
		return null;
	}

	@Override
	public EditorInfo getEditorInfo() {
		return null;
	}

	@Override
	public MenuManager getMenuManager() {
		return null;
	}

	@Override
	public StatusLine getStatusLine() {
		return null;
	}

	@Override
	public View getView() {
		return null;
	}

	/**
	 * Null instead of an empty list; iterate only after a null check.
	 */
	@Override
	public List getViews() {
		return null;
	}

	@Override
	public void init(Application application) {
	}

	/**
	 * No view is ever created; callers get null.
	 */
	@Override
	public View loadDocument(File document, ProgressListener progress) {
		return null;
	}

	@Override
	public void removeView(View view) {
	}

	/**
	 * Like loadDocument, creating a document yields no view, so callers must handle null.
	 */
	@Override
	public View newDocument() {
		return null;
	}

	/**
	 * Saves nothing and never throws.
	 */
	@Override
	public void saveDocument(File file, ProgressListener progress)
			throws IOException, ProgramException {			
	}

	@Override
	public void setApplication(Application application) {	
	}

	@Override
	public void setApplicationSurface(ApplicationSurface applicationSurface) {
	}

	@Override
	public boolean isActivated() {
		return false;
	}

	@Override
	public Application getApplication() {
		return null;
	}

	@Override
	public void endNew() {
	}

	/**
	 * The listener is dropped and never notified.
	 */
	@Override
	public void setViewLoadedListener(IViewLoadedListener viewLoadedListener) {
	}

}
