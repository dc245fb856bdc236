/*
 * Abstract base for a Logo drawing editor built on DrawApplication. It tracks the active tool and
 * its selected toolbar button, a status line, a list of views and lazily created action helpers.
 * It also loads and saves drawings. Serialized files hold major version, minor version, zoom and
 * figure count, then each figure object, then the drawing; readFromObjectInput reads them back in
 * that same order. loadDrawing picks the reader from the file extension. end() detaches the tool,
 * listener and action factory and then drops the editor's references.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.application.DrawApplication;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawing;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.OptionsPanel;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.dialog.ColorOptionsPanel;
import DE.allevel.ad.logo.dialog.DisplayOptionsPanel;
import DE.allevel.ad.logo.dialog.ListSeparatorOptionPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerFileToObject;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.ToolSelectionAction;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ToolButtonListener;
import DE.allevel.ad.pdraw.standard.ToolJButton;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Implements ToolButtonListener so that tool buttons created by createToolButton report presses
 * through userSelectedButton.
 */
public abstract class AbstractLogoDrawingEditor extends DrawApplication
		implements ToolButtonListener, DE.allevel.ad.logo.app.Editor {
	
	protected JToolBar fStandardToolBar = null;
	protected JToolBar fToolPalette = null;
	/**
	 * Button currently shown as selected; setSelected resets it before another button takes its
	 * place.
	 */
	protected ToolJButton fSelectedToolButton; 
	protected StatusLine fStatusLine;
	/**
	 * Created lazily by getViews; addView inserts new views at index 0, and view() returns that
	 * first entry.
	 */
	protected Vector fViews;
	/**
	 * When null, getApplicationSurface falls back to the surface of the Application singleton.
	 */
	protected ApplicationSurface fApplicationWindow; 
	protected BorderPanel fToolTreePanel;
	protected MenuManager fMenuManager;
	protected BorderPanel fLogWindow;
	protected Application fApplication;
	/**
	 * Cleared by deactivate and reported by isActivated.
	 */
	protected boolean fActivated;
	/**
	 * Created on first call to getActionManager and dropped again in end().
	 */
	protected ActionManager fActionManager;
	protected ActionFactory fActionFactory;
	
	public JToolBar getStandardToolBar(){
		return fStandardToolBar;
	}
	/** 
	 * Returns the name of the Editor.
	 */
	public String getName() {
		return ApplicationUtil.getName();
	}
	/**
	 * Changes the statusline visibilty.
	 *@param newValue True, if the statusline should be visible. 
	 *              False, if not.
	 */
	public void setStatuslineVisible( boolean newValue ){
		fStatusLine.setVisible( newValue );
	}

	/**
	 * Sets the current active tool
	 *@param t Tool as @see Tool
	 *@param name as string which is shown in the statusline.
	 *@param toolSelectionAction, the action which is connected to the button.
	 */
	public void setTool(Tool t, String name, ToolSelectionAction toolSelectionAction){
		// Passing the tool that is already active returns here, leaving the status line and action
		// selection as they are.
		if ( fTool == t){
			// we already have the right tool
			return;
		} else if (fTool != null){
			// deactivate the active tool;
			fTool.deactivate( fView );
			fTool = null;
			fToolAction.setSelected(false);
		}
		fTool = t;
		fToolAction = toolSelectionAction;

		// Until a status line exists, the tool is only stored: it is not activated and its action
		// is not marked selected.
		if ( (fTool != null) && (fStatusLine != null) ) {
			fToolAction.setSelected(true);
			fStatusLine.setText( name );
			fTool.activate(fView);
		}
	}
	/**
	 * sets the zoom value shown in the statusline
	 * @param zoomValue the zoom value
	 */
	public void setZoomValue(int zoomValue){
		// The zoom is shown as a decimal string, e.g. 150 becomes "150"; the cast below needs the
		// status line to be a LogoComfortStatusLine.
		String zoom = new Integer(zoomValue).toString();
		((LogoComfortStatusLine) fStatusLine).setZoom( zoom );
	}
		
	public void showStatus(String string) {
		fStatusLine.setText(string);
	}

	protected void readFromObjectInput( String file, ProgressListener progressListener ) throws IOException {
		int major = 0;
		int minor = 0;
		FileInputStream stream = null;
		ObjectInput input = null;
		
	    try {
			stream = new FileInputStream(file);
			input = CompilerFileToObject.objectInput(stream);
			// The current drawing is released before the header is read.
			if (fDrawing != null) {
				fDrawing.release();
			}
			
			major = input.readInt();
			minor = input.readInt();
			// Records the major version of the program that wrote the file in global state.
			Global.latestFileCreaterVersion = major;
			int zoomf = input.readInt();
			int counter = input.readInt();
			if( progressListener != null ){
				progressListener.setMinimum( 0 );
				// The maximum is counter + 1, so the final drawing counts as one step. With
				// counter = 250, step is 250 / 100 = 2, so the bar updates on every second object;
				// with counter = 50, step stays 1.
				progressListener.setMaximum( counter + 1 ); // +1 for the Drawing!!!
				progressListener.setValue( 0 );
			}
			int step = 1;
			if( counter > 100 ) step = counter / 100;
			for( int i = 0; i < counter; i++ ){
				if( progressListener != null && i % step == 0 ) progressListener.setValue( i );
				// Each figure object is read and its result is not kept; this advances the stream
				// to the drawing written after the figures.
				input.readObject();
			}
			fDrawing = (StandardDrawing)input.readObject();
			if( progressListener != null ) progressListener.setValue( counter + 1 );
			// The saved zoom is applied to view() before the drawing is attached to fView.
			view().getZoomManager().setZoom( zoomf );
			fView.setDrawing(fDrawing);
		}
		catch (IOException e) { 
			// Reopens the file and reads its first object as a probe; a value of "prog.kop" is
			// reported on the status line. Anything the probe throws is caught just below, so the
			// caller receives the original exception e.
			try {
				stream = new FileInputStream(file);
				input = CompilerFileToObject.objectInput(stream);
				Object o = input.readObject();
				if( o.equals("prog.kop")){
					showStatus( Language.getString("msg.unknownFileType", "Unknown file content") + ": " + o);
					throw new IOException(Language.getString("msg.unsupportedFileContent", "Unsupported filecontent: ") + ": " + o);
				}
			} catch (Exception ex){
			}
			// Prints 0.0 if the failure happened before the two version ints were read.
			System.err.println( "File written with Softwareversion: " + major + "." + minor );
			e.printStackTrace();
			throw e;
		}
		catch (ClassNotFoundException e) {
			String s = "";
			// A ClassNotFoundException whose message is "SuitableHardware" gets a localized
			// hardware message. Any other class name is shown on the status line and stdout. In
			// both cases it becomes an IOException, which loadDrawing turns into a
			// LogoIOException.
			if (e.getMessage().equals("SuitableHardware")) {
				s = Language.getString(
						"log.msg.noSuitableHardware",
						"No suitable Hardware found");
			} else {
				s = "Class not found: " + e;
				showStatus(s);
				System.out.println(s);
			}
			throw new IOException(s);
		}
		finally {
			// The object input is closed before the file stream it wraps.
			if (input != null) {
				input.close();
			}		
			if (stream != null) {
				stream.close();
			}
		}
	}
	/**
	 * Builds a non-floating tool palette; a mouse press on it passes the event to
	 * Util.activePanelController.
	 */
	protected JToolBar createToolPalette() {
        HideableToolBar palette = new HideableToolBar();
        palette.setTitle( Language.getString("toolbar.title.tools","Tree") );
		CSH.setHelpIDString(palette, "toolbar.drawing");
		palette.setFloatable(false);
		palette.setBackground(Global.BACKGROUND_COLOR_TOOLS);
        palette.addMouseListener(new MouseAdapter(){
		public void mousePressed( MouseEvent e ) {
					Util.activePanelController( e );
		        }
		    }
		);
		return palette;
	}

	protected void open() {
		super.open();
		// The palette is created only after the base application has opened.
		fToolPalette = createToolPalette();
		
	}
	public JToolBar getEditorTool(){
		return fToolPalette;
	}

	/**
	 * An unrecognised extension returns without loading and without calling toolDone. Every
	 * IOException is logged, then rethrown as a LogoIOException with the same message.
	 */
	protected void loadDrawing( String file, ProgressListener progressListener) throws LogoIOException {
		String type = guessType(file);
		try {
			if (type.equals("storable")) {
				readFromStorableInput(file);
			} else if (type.equals("serialized")) {
				readFromObjectInput( file, progressListener );
			} else {
				return;
			}
			toolDone();
		} catch (IOException e) {
			Log.println(Language.getString("error.openFile", "Reading % failed", file));
			if (e.getMessage() != null)
				Log.println(e.getMessage());
			else
				Log.println(e.toString());
			if (!(e instanceof LogoIOException)) throw new LogoIOException(e.getMessage());
			else throw (LogoIOException)e;
		}
	}
	private String guessType(String file) {
		// Matching ignores case: "plan.DRAW" gives "storable" and "Plan.LLD" gives "serialized".
		// Only ".draw" is matched with its dot; the other endings are plain suffixes.
		if (file.toLowerCase().endsWith(".draw")) {
			return "storable";
		}
		if (file.toLowerCase().endsWith("lsc") || file.toLowerCase().endsWith("lld") ||
			file.toLowerCase().endsWith("lma") ||
			file.toLowerCase().endsWith("udf")){
			return "serialized";
		}
		return "unknown";
	}
	/**
	 * Errors are not propagated: an IOException installs a fresh drawing via initDrawing and
	 * reports the error on the status line.
	 */
	private void readFromStorableInput(String file) {
		try {
			FileInputStream stream = new FileInputStream(file);
			StorableInput input = new StorableInput(stream);
			fDrawing.release();
			fDrawing = (StandardDrawing)input.readStorable();
			fView.setDrawing(fDrawing);
		}
		catch (IOException e) {
			initDrawing();
			showStatus("Error: " + e);
		}
	}
	/**
	 *	writes the drawing to the output stream
	 * 
	 */
	protected void saveAsObjectOutput( File file, ProgressListener progressListener ) throws IOException {
        ObjectOutput output = null;
		try {
			FileOutputStream stream = new FileOutputStream(file);
			output= new ObjectOutputStream(stream);
			// First pass only counts figures, because the count must be in the header before any
			// figure is written. With 3 figures the file holds major, minor, zoom and 3, then 3
			// figures, then the drawing, and progress runs to 4.
			FigureEnumeration enumeration = fDrawing.figures();
			int counter = 0;
			while (enumeration.hasMoreElements()){
				enumeration.nextFigure();
				counter++;
			}
			if( progressListener != null ){
				progressListener.setNote( Language.getString("msg.saveMessage","Saving program...") );
				progressListener.setMinimum( 0 );
				progressListener.setMaximum( counter + 1 ); // +1 for the Drawing!!!
				progressListener.setVisible( true );
			}
			Version version = Version.getCurrentVersion();
			output.writeInt(version.getMajorVersion());
			output.writeInt(version.getMinorVersion());
			output.writeInt( view().getZoomManager().getZoom() );
			output.writeInt(counter); // number will be used to determine how much must be read of the ObjectInputStream
			// Restarts at 1 so that progress values during writing run from 1 to the figure count.
			counter = 1;
			enumeration = fDrawing.figures();
			while (enumeration.hasMoreElements()) {
				if( progressListener != null ) progressListener.setValue( counter );
				Figure f = enumeration.nextFigure();
				output.writeObject(f);
				counter++;
			}
			output.writeObject(fDrawing);
			// Closed here on success; the finally block closes again and ignores any error from
			// that second close.
			output.close();
		} catch( FileNotFoundException e ){
			throw e;
		} finally {
			try {
				if( output != null ) output.close();
			} catch (Exception e){}
		}		
	}
	protected ToolJButton createToolButton( String iconName, String toolName, Tool tool )
	{
		return new ToolJButton(this, iconName, toolName, tool);
	}
	/**
	 * A null button clears the selection after resetting the previous button.
	 */
	public void setSelected( ToolJButton button ) {
		if (fSelectedToolButton != null) {
			fSelectedToolButton.reset();
		}
		fSelectedToolButton = button;
		if (fSelectedToolButton != null) {
			fSelectedToolButton.select();
		}
	}
	
	public void userSelectedButton(ToolJButton toolButton) {
		setSelected(toolButton);
	}
	protected Dimension defaultSize() {
    	// Both sizes fall back when the property is not a number or is not positive: app.width
    	// "abc" or "-5" gives 800, while "1024" gives 1024.
    	String widthStr = LogoProperties.instance().getProperty( "app.width", "800" );
    	String heightStr = LogoProperties.instance().getProperty( "app.height", "600" );
    	int width;
    	try {
    		width = Integer.parseInt( widthStr );
    	} catch ( NumberFormatException nfe ){
    		width = 800;
    	}
    	if( width <= 0 ) width = 800;
    	int height;
    	try {
    		height = Integer.parseInt( heightStr );
    	} catch ( NumberFormatException nfe ){
    		height = 600;
    	}
    	if( height <= 0 ) height = 600;
		return new Dimension( width, height );
	}
	/**
	 * Returns the most recently added view when any views are registered; otherwise it returns the
	 * base class's fView.
	 */
	@Override
	public AbstractLogoDrawingView view() {
		if( getViews().size() > 0 ){
			return (AbstractLogoDrawingView)getViews().get( 0 );
		} else {
			return (AbstractLogoDrawingView) fView;
		}
	}

	
	public ActionFactory getActionFactory(){
		if( fActionFactory == null ){
			fActionFactory = new ActionFactory( this );
		}
		return fActionFactory;
	}

	public ActionManager getActionManager(){
		if( fActionManager == null ) fActionManager = new ActionManager( this );
		return fActionManager;
	}
	/**
	 * Prefers the JFrame that contains the view's component and falls back to the application
	 * surface's window when there is no such frame or no view.
	 */
	public Window getWindow() {
		if( view() != null ){
			Window wind = (JFrame)SwingUtilities.getAncestorOfClass( JFrame.class, view().getViewComponent() );
			if( wind == null ) {
				wind = getApplicationSurface().getWindow();
			} 
			return wind;
		} else {
			return getApplicationSurface().getWindow();
		}
		
	}
	public void activate(ApplicationSurface applicationWindow) {
	}
	/**
	 * Adding a view that is already present does nothing; a new view goes to the front of the
	 * list.
	 */
	public void addView(View view) {
		if (!getViews().contains(view)) {
			getViews().add(0, view);
		}
	}
	public void deactivate() {
		fActivated = false;
		if (fTool != null) {
			fTool.editorDeactivated(this);
		}
	}
	/**
	 * deactivate runs first, so the tool gets editorDeactivated before editorEnded. The log window
	 * listener is removed while fActionFactory still exists; afterwards, getActionFactory would
	 * build a new factory.
	 */
	public void end() {
		deactivate();
		if (fTool != null) {
			fTool.editorEnded(this);
			fTool = null;
		}
		if (fLogWindow != null ){
			ShowMessageWindowAction messageWindowAction = (ShowMessageWindowAction) getActionFactory().getAction( "ShowMessageWindowAction" );
			fLogWindow.removeBorderPanelListener( messageWindowAction );
		}
		if( fActionFactory != null ){
			fActionFactory.setOwner( null );
			fActionFactory = null;
		}
		fApplication = null;
		fActionManager = null;
		fLogWindow = null;
		fMenuManager = null;
		fToolAction = null;
		fView = null;
	}
	
	public ApplicationSurface getApplicationSurface() {
		return fApplicationWindow == null ? Application.getInstance().getApplicationSurface() : fApplicationWindow;
	}
	public StatusLine getStatusLine() {
		return fStatusLine;
	}
	public List getViews() {
		if (fViews == null) {
			fViews = new Vector(2);
		}
		return fViews;
	}
	public void removeView(View view) {
		getViews().remove(view);
	}
	public void saveDocument(File file, ProgressListener progressListener) throws IOException, ProgramException {
	}
	public void setApplication(Application application) {
		fApplication = application;
	}
	public void setApplicationSurface(ApplicationSurface applicationWindow) {
		fApplicationWindow = applicationWindow;
	}
	public boolean isActivated() {
		return this.fActivated;
	}
	
	public Application getApplication() {
		return fApplication;
	}
	public void endNew(){
		// The property defaults to true, and any exception while reading it also counts as true,
		// so the settings dialog opens after a new file.
		boolean showAtNewFile = false;
   		try {
   			showAtNewFile = LogoProperties.instance().getBooleanProperty("showPropertyOnNew", true);
		} catch ( Exception nfe ){
   			showAtNewFile = true;
		}
		if( showAtNewFile ){
			editDrawingProperties();
		}
	}

	public void editDrawingProperties(){
		// Opens the settings dialog on its general node for the current drawing, which must be a
		// LogoDrawing.
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel( (DE.allevel.ad.pdraw.standard.LogoDrawing)drawing() );
		logoSettingPanel.setOfflineSetting( LogoSettingPanel.TREENODE_OFFLINE_GENERAL );
		logoSettingPanel.displayDialogPanel();
	}

	public void editOptionProperties(){
		OptionsPanel optionsPanel = new OptionsPanel();
		// The display, simulation and color panels share this one OptionProperties instance; the
		// other panels are built without it.
		OptionProperties op = new OptionProperties();
		DisplayOptionsPanel dop = new DisplayOptionsPanel( op );
		optionsPanel.addPanel( dop );
		PrintOptionsPanel printop = new PrintOptionsPanel( drawing(), true );
		optionsPanel.addPanel( printop );
		AutoCutLinesPanel aclp = new AutoCutLinesPanel();
	   optionsPanel.addPanel( aclp );
		SimulationOptionsPanel sop = new SimulationOptionsPanel( op );
		optionsPanel.addPanel( sop );
		ColorOptionsPanel cop = new ColorOptionsPanel( op );
		optionsPanel.addPanel( cop );
		optionsPanel.addPanel( new UDFOptionPanel() );
		optionsPanel.addPanel( new ListSeparatorOptionPanel() );
		
		// The dialog is parented to the application surface's window and shown; the surface is
		// repainted once show() returns.
		SplittedDlg dialog = SplittedDlg.create( getApplicationSurface().getWindow(), optionsPanel, 11);
		dialog.show(); 
		// repaint if there is a valid Application-Surface
		if( getApplicationSurface() != null ) {
			getApplicationSurface().repaint();
		}
	}
	@Override
	public AbstractLogoDrawing drawing() {
		return (AbstractLogoDrawing)super.drawing();
	}
}
