/*
 * Gives tests one object that can stand both where a drawing-framework DrawingEditor and where an
 * application Editor is expected, such as the editor DummyObjectFactory hands to each
 * DummyLogoDrawingView. It holds no fields, so no call changes any later answer: methods that
 * return an object yield null, isActivated yields false, and void methods return at once. Code
 * under test that dereferences any returned value will throw a NullPointerException.
 */
package DE.allevel.ad.net.test;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;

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

public class DummyDrawingEditor implements DrawingEditor, Editor {

	/**
	 * No drawing exists behind this editor, so code that reads the current drawing through it gets
	 * null.
	 */
	@Override
	public Drawing drawing() {
		return null;
	}

	@Override
	public void selectionChanged(DrawingView view) {
	}

	/**
	 * With no active tool, toolDone is also a no-op, so tool switching never takes effect.
	 */
	@Override
	public Tool tool() {
		return null;
	}

	@Override
	public void toolDone() {
	}

	@Override
	public DrawingView view() {
		return null;
	}

	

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
	 * The surface passed in is dropped, so getApplicationSurface still answers null afterwards,
	 * and setApplicationSurface behaves the same way.
	 */
	@Override
	public void activate(ApplicationSurface applicationWindow) {
	}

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
	 * Answers null rather than an empty list, so callers that iterate the views need a null check.
	 */
	@Override
	public List getViews() {
		return null;
	}

	/**
	 * The application given here or to setApplication is not kept, so getApplication answers null
	 * either way.
	 */
	@Override
	public void init(Application application) {
	}

	/**
	 * No view is ever created here; callers always get null.
	 */
	@Override
	public View loadDocument(File document, ProgressListener progress) {
		return null;
	}

	@Override
	public void removeView(View view) {
		
	}

	@Override
	public View newDocument() {
		return null;
	}

	/**
	 * Writes nothing and never throws either declared exception.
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

	/**
	 * Always false, whether or not activate or deactivate was called.
	 */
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
	 * The listener is never stored or called, which matches loadDocument never producing a view.
	 */
	@Override
	public void setViewLoadedListener(IViewLoadedListener viewLoadedListener) {
	}

}
