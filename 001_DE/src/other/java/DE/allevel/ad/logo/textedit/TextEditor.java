/*
 * Implements the application's editor contract for plain text files. It reads a file into a
 * TextModel shown by a TextView, creates untitled empty views, and writes the current view's text
 * back to disk. init builds the standard toolbar and activate places it on the application
 * surface, so init is expected to run first. Menu manager, action factory and action manager are
 * each created on first request and reused after that. fView holds the most recently loaded or
 * created view, which is the one saveDocument writes; the fViews list is kept separately through
 * addView and removeView.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.EditorInfo;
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

/**
 * An Editor for text files.
 */

public class TextEditor implements Editor {

    /**
     * Created on first use by getViews; loadDocument and newDocument never add to it, so it holds
     * only views registered through addView.
     */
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
     * @see Editor#activate(ApplicationSurface)
     */
    public void activate(ApplicationSurface applicationSurface) {
        fActivated = true;
        fApplicationSurface  = applicationSurface;
        // The surface is stored on the line above because getApplicationSurface reads it here; the
        // toolbar stored by init goes into the panel named "Standard" at the "North" position.
        getApplicationSurface().getWindowManager().getToolbarPanel("Standard", "North").add(fStandardToolBar);
    }

    /*
     * @see Editor#addView(View)
     */
    public void addView(View view) {
        getViews().add(view);
    }

    /*
     * @see Editor#deactivate()
     */
    public void deactivate() {
    }

    /*
     * @see Editor#end()
     */

    public void end() {
    }

    /*
     * @see Editor#getApplicationSurface
     */
    public ApplicationSurface getApplicationSurface() {
        return fApplicationSurface;
    }

    /*
     * @see Editor#getEditorInfo
     */
    public EditorInfo getEditorInfo() {
        // A fresh TextEditorInfo on each call; newDocument takes its document name key for the
        // untitled file.
        return new TextEditorInfo();
    }

    /**
     * @see Editor#getMenuManager()
     */
    public MenuManager getMenuManager() {
        // init calls this twice and gets the same instance both times.
        if (fMenuManager == null) {
            fMenuManager = new TextEditorMenuManager(this);
        }
        return fMenuManager;
    }

    /**
     * @see Editor#getStatusLine()
     */
    public StatusLine getStatusLine() {
        // The text editor has no status line, so callers receive null.
        return null;
    }

    /*
     * @see Editor#getView()
     */
    public View getView() {
        return fView;
    }

    /*
     * @see Editor#getViews()
     */
    public List getViews() {
        if (fViews == null) {
            fViews = new ArrayList(2);
        }
        return fViews;
    }

    /*
     * @see Editor#init(Application)
     */
    public void init(Application application) {
        fApplication = application;
        // Only the toolbar result is kept, for activate to place on the surface; the returned menu
        // bar is not stored here.
        getMenuManager().getMenuBar(application.getMenuActionGroup());
        fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());
    }

    /*
     * @see Editor#loadDocument(File, ProgressListener)
     */
    public View loadDocument(File document, ProgressListener progressListener) {
        try {
            // Every successful load replaces fView, so getView returns the most recently loaded or
            // created view.
            View view = new TextView(this);
            // readLine strips each line terminator and the loop appends "\n" after every line, so
            // a file holding "a\r\nb" becomes "a\nb\n", and an empty file gives "".
            BufferedReader input = new BufferedReader(new FileReader(document));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = input.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            input.close();
            TextModel textModel = new TextModel();
            textModel.setText(buffer.toString());
            // setModel also copies the text into the view's text area.
            view.setModel(textModel);
            fView = view;
            return fView;
        } catch (IOException e) {
            // On a read failure the caller gets null and fView keeps the previous view.
            e.printStackTrace();
            return null;
        }
    }

    /*
     * @see Editor#removeView(View)
     */
    public void removeView(View view) {
        getViews().remove(view);
    }

    /*
     * @see Editor#newDocument()
     */
    public View newDocument() {
        fView = new TextView(this);
        // The new view already holds an empty TextModel from its constructor; this gives that
        // model an untitled file named by the editor info key.
        fView.getModel().setFile(new UntitledFile(getEditorInfo().getDocumentNameKey()));
        return fView;
    }

    /*
     * @see Editor#saveDocument(File, ProgressListener)
     */
    public void saveDocument(File file, ProgressListener progressListener) throws IOException, ProgramException {
        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        // Writes the text of getView, the last loaded or created view, whatever the file argument
        // names; the cast requires that view's model to be a TextModel, and the text is written
        // unchanged with its "\n" separators.
        output.write(((TextModel) getView().getModel()).getText());
        output.close();
    }

    /*
     * @see Editor#setApplication(Application)
     */
    public void setApplication(Application application) {
        // init also sets this field, so either call supplies the application.
        fApplication = application;
    }

    /*
     * @see Editor#setApplicationSurface
     */
    public void setApplicationSurface(ApplicationSurface applicationSurface) {
        fApplicationSurface = applicationSurface;
    }

    /*
     * @see Editor#isActivated
     */
    public boolean isActivated() {
        return fActivated;
    }

    /*
     * @see ActionOwner#getApplication
     */
    public Application getApplication() {
        return fApplication;
    }

    /**
     * @see ActionOwner#getActionFactory
     */
    public ActionFactory getActionFactory() {
        if (fActionFactory == null) {
            // The editor itself is passed as the action owner.
            fActionFactory = new ActionFactory(this);
        }
        return fActionFactory;
    }

    /*
     * @see ActionOwner#getActionManager()
     */
    public ActionManager getActionManager() {
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }

    /**
     * @see ActionOwner#getWindow()
     */
    public Window getWindow() {
        // Depends on activate or setApplicationSurface having set the surface first.
        return getApplicationSurface().getWindow();
    }

    /* @see Editor#endNew() not used for text editor
     */
	public void endNew() {}
}
