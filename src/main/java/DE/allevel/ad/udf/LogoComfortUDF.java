/*
 * Specialises the LOGO! drawing editor for user-defined function blocks kept in two file forms:
 * XML ".lma" files and serialized ".udf" files. Loading goes through loadDocument, which
 * dispatches on the file extension. The XML form is read by loadXmlFile and then checked by
 * verifyUDFPassword. The serialized form is read by loadDrawing. Either way, the editor is
 * registered as a hardware-changed listener on the resulting wiring diagram. Saving goes through
 * saveDocument, which first gives the block a version GUID if it has none. Toolbar contents and
 * action enablement are rebuilt here so that UDF-only figures, such as mini blocks and the edit
 * box, cannot be cut, copied or aligned like ordinary blocks.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.action.SelectLogoAction;
import DE.allevel.ad.pdraw.action.WrapTextAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LayoutProducerXMLUDF;
import DE.allevel.ad.pdraw.util.LineGridPainter;
import DE.allevel.ad.pdraw.util.PageLinePainter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;

import javax.help.CSH;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.dom4j.Document;

/**
 * Editor for UDF documents: it swaps in UDF-specific menu manager, drawing, drawing view, block
 * tool tree, status line and editor info, and turns off message settings and online test for every
 * hardware.
 */
public class LogoComfortUDF extends LogoComfort {

    /**
     * Created on the first call to getEditorInfo and reused after that.
     */
    private UDFEditorInfo editorInfo = null;
    
    @Override
    public void displayInfoWiringDiagram() 
    {
        // Resources and suitable hardware are reported first, then the errors and warnings of the
        // wiring diagram returned by getFup.
        displayUsedRessources();
        displaySuitableHardware();
        WiringDiagram wd = ((LogoDrawing)drawing()).getWiringDiagram().getFup();
    
        Dictionary errors =wd.getErrors();
        Dictionary warnings = wd.getWarnings();
        // The editor-name header line is printed only when there is at least one error or warning,
        // so an error-free diagram adds nothing after the hardware report.
        if (!errors.isEmpty() || !warnings.isEmpty())
        { 
            Log.println(Language.getString("editor.documentName.macroEditor",
                "LMA") + ":");  
        }
        
        displayDict(errors);
        displayDict(warnings);
    
    }
    
    
    @Override
    public MenuManager getMenuManager()
    {
        // The superclass may already hold a manager of another kind, so a lazily created one is
        // replaced unless it is a UDFMenuManager; after that the same instance is returned.
        if ( fMenuManager == null || !(fMenuManager instanceof UDFMenuManager))
        {
            fMenuManager = new UDFMenuManager( this );
        }
        return fMenuManager;
    }
    
    @Override
    public View loadDocument(File document,ProgressListener progressListener) 
    {
        // The extension test works on the lower-cased absolute path, so "X.LMA" and "x.lma" both
        // take this branch; a file matching neither extension makes the method return null.
        if ( document.getAbsolutePath().toLowerCase().endsWith(".lma") )
        {
            // A fresh view is created before reading, because loadXmlFile builds the drawing and
            // lays it out into view().
            fView = createDrawingView();
           
            if ( !loadXmlFile( document)  )
            {
                return null;
            } else
            {
                // The password is checked only after the XML has been compiled, since the UDF
                // block holding the password exists only then; a refusal returns null, with the
                // view already created.
                if ( !verifyUDFPassword(document.getAbsolutePath()) )
                {
                    return null;
                }
            }
     
            
            WiringDiagram wiringDiagram = ( (LogoDrawing)drawing() ).getWiringDiagram();
            // Registering the editor and then firing hardwareChanged with the current hardware
            // makes the editor react to the loaded hardware right away, not only on a later
            // change.
            wiringDiagram.addHardwareChangedListener( this );
            wiringDiagram.hardwareChanged( wiringDiagram.getHardware() );

            showStatus( Language.getString( "msg.readSuccessful", "Read successful" ) );
            SaveDrawingAction saveDrawingAction = (SaveDrawingAction)getActionFactory().getAction( "SaveDrawingAction" );

            // The save action listens to the model's file events from here on; the serialized
            // branch below does the same.
            getView().getModel().addModelFileListener( saveDrawingAction );

            return (View)fView;
        }

        if(document.getAbsolutePath().toLowerCase().endsWith(".udf"))
        {
            fView = createDrawingView();
            String absoluteFilename = document.getAbsolutePath();
            try
            {
                // A LogoIOException is reported and the load returns null. Otherwise the method
                // goes on to set the store path and return the view.
                loadDrawing(absoluteFilename,progressListener);
            } catch (LogoIOException e)
            {
                e.printStackTrace();
                String[] arr = new String[1];
                arr[0] = document.getPath();
                new LogoError(
                        getApplication().getApplicationSurface(),
                        "error.openFile",
                        "Loading " + document.getPath() + " failed", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                return null;
            }
            // The store path is set only after a successful load, so a failed load leaves it
            // untouched; clearing the modified flag afterwards stops the freshly opened file from
            // counting as changed.
            drawing().setStorePath(absoluteFilename);

            ( (LogoDrawing)drawing() ).setModified( false );

            WiringDiagram wiringDiagram = ( (LogoDrawing)drawing() ).getWiringDiagram();
            wiringDiagram.addHardwareChangedListener( this );
            wiringDiagram.hardwareChanged( wiringDiagram.getHardware() );

            showStatus( Language.getString( "msg.readSuccessful", "Read successful" ) );

            SaveDrawingAction saveDrawingAction = (SaveDrawingAction)getActionFactory().getAction( "SaveDrawingAction" );
            getView().getModel().addModelFileListener( saveDrawingAction );

            
            return (View)fView;
        }
               

        return null;
    }
    
    @Override
    protected StandardDrawingView createDrawingView() 
    {
        // The view is sized from getDrawingViewSize and gets its own GridInfo, which the grid
        // painter added below reads back through view.getGridInfo().
        Dimension d = getDrawingViewSize();
        LogoDrawingView view = new LogoDrawingViewUDF(this, d.width, d.height);
        CSH.setHelpIDString( view, "window.DrawingView"); 
        GridInfo gridInfo = new GridInfo(view);

        view.setGridInfo(gridInfo);
        
        view.setAutoscrolls( false );
        
        // The page-line painter is added before the grid painter; both are kept as backgrounds of
        // the view.
        view.addBackground( new PageLinePainter() );
        view.addBackground( new LineGridPainter( view.getGridInfo() ) );
        view.setBorder(null);
        return view;
    }
    
    @Override
    protected LogoDrawingUDF createDrawing() 
    {
        // The editor's hardware is taken from the new drawing's wiring diagram, so both start from
        // the same hardware.
        LogoDrawingUDF ld = new LogoDrawingUDF(true);
        setHardware(ld.getWiringDiagram().getHardware());
        return ld;
    }

    @Override
    protected TreeImageBlockTool createBlockToolTree( BlockGroup rootBlockGroup )
    {
        return new UDFTreeImageBlockTool( rootBlockGroup, true );
    }
    
    @Override
    protected BlockToolAction[] createBlockToolActions()
    {
        BlockToolAction[] blockToolActions = null;

        // With no hardware selected the toolbar gets an empty array instead of null, so callers
        // can loop over it without a check.
        if ( fHardware == null )
        {
            blockToolActions = new BlockToolAction[0];
        } else
        {
            BlockGroup rootBlockGroup = getBlockGroup();
            int udfGroupCnt = 0;
            // The localized name of the UDF group is compared with each group name, so group names
            // must be stored in the same localized form for the UDF groups to be left out.
            String udfGroupName = Language.getString( "blockGroup.UDF", "UDF");
            
            // the UDF block groups get no tool button
            for (int i = 0; i < rootBlockGroup.getElementCount(); i++)
            {   
                if(udfGroupName.equals(((BlockGroup)rootBlockGroup.getElementAt(i)).getName()))
                    udfGroupCnt++;
                
            }
            // Example: 5 top-level groups, one of them named UDF, give an array of length 4.
            blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount() - udfGroupCnt];

            // actionIndex packs the kept actions without gaps, while the action key still uses the
            // group index i. With the UDF group at index 1, "BlockToolAction3" therefore lands in
            // slot 2.
            int actionIndex = 0;
            for ( int i = 0; i < rootBlockGroup.getElementCount(); i++ )
            {
                BlockGroup blockGroup = (BlockGroup)rootBlockGroup.getElementAt( i );
                if(!udfGroupName.equals(blockGroup.getName()))
                {
                    Tool tool = new ImageBlockTool( blockGroup );
                    BlockToolAction bta = (BlockToolAction)getActionFactory().getAction( "BlockToolAction",
                            "BlockToolAction" + i );

                    bta.setIcon( blockGroup.getIconName() );
                    bta.setTextKey( "block." + blockGroup.getName() );
                    bta.setDefaultText( blockGroup.getName() );
                    bta.setTool( tool );
                    blockToolActions[actionIndex++] = bta;
                }
            }
            // The block tool tree is rebuilt from the same root group, so the tree still holds
            // every group, including the UDF ones that get no button.
            resetBlockToolTree( rootBlockGroup );
        }
        return blockToolActions;
    }
    
    public  boolean specifiedValidVersionNum() 
    {
        // needToForceNewVersion currently returns true, so in practice the result depends on the
        // version manager and the dialog below.
        if (!needToForceNewVersion()){
            return true ;
        }
        
        GuidVersionMgr mgr = ((WiringDiagramUDF)((LogoDrawing)drawing()).getWiringDiagram()).getUDFBlock().getGuidManager();
        // When no version has been specified yet, no dialog is shown and the check passes;
        // saveDocument later assigns version "1.0.0" in that case.
        if (!mgr.isSpecified()){
            return true;
        }
        SpecifyVesionPanel dialog = new SpecifyVesionPanel(mgr,this);
        SplittedDlg dlg = SplittedDlg.create( null, dialog, ControlPanel.OK_CANCEL);
        dlg.setTitle( Language.getString("dialog.info.udf.version.title", "Specify new version") );
        dlg.show();

        // The result is read right after show returns. Only OK yields true; Cancel or closing the
        // dialog any other way yields false.
        if(dlg.getControlPanel().getResult() == ControlPanel.OK )
        {
            return true;
        }
        return false;        
    }
        
    protected boolean verifyUDFPassword(String filePath)
    {
        final Component parent = Application.getInstance().getApplicationSurface();
        
        final WiringDiagramUDF wiringDiagramUDF = (WiringDiagramUDF)((LogoDrawing)drawing()).getWiringDiagram();
        final UDFBlock udfBlock = wiringDiagramUDF.getUDFBlock();
        final Hardware hardware = wiringDiagramUDF.getHardware();

        // Hardware implementing UDFSecurityDecrpty skips every password check below, including the
        // destroyed-password test.
        if(hardware instanceof UDFSecurityDecrpty )
        {
            return true;
        }
        
        // The destroyed state is tested before the empty-password case, so a file with a destroyed
        // password is refused even when no password is set.
        if (udfBlock.isPasswordDestroyed())
        {
            showDestroyErrorDialog(parent, filePath);
            return false;
        }
        
        if ( Util.isEmptyString(udfBlock.getPassword() ) )
        {
            return true;
        }
	        	    
        final String titleKey = "dialog.info.udf.password.confirm.title";
        final String infoKey = "dialog.info.udf.password.confirm.content";
        
		try
		{
			// verify82Password signals a wrong or refused password by throwing
			// LogoPasswordException, which is turned into false; returning normally means the
			// password was accepted.
			SecurityUtil.verify82Password( 
					titleKey , 
					infoKey, 
					filePath, 
					udfBlock.getPassword(),false);
		}catch(LogoPasswordException exp)
		{
			return false;
		}
		
		return true;
    }
    
    private void showDestroyErrorDialog(final Component parent, final String udfpath)
    {
        // The file path is passed as the single message argument and is also written into the
        // fallback text used when the key has no translation.
        final Object[] info = new Object[1];
        info[0] = udfpath;
        new LogoError( parent, 
                "dialog.error.udf.openfile.destroy", 
                "The UDF file has been destroyed. LOGO!Soft Comfort can not open this file.("+udfpath+")", 
                info, JOptionPane.ERROR_MESSAGE, LogoError.OK ).display();
    }
    
    
    /**
     * Tells whether the user has to enter a new version. Currently this is always the case.
     * */
    private boolean needToForceNewVersion()
    {
    	return true;
    }

    @Override
    protected boolean loadXmlFile(File file) {
        // Any exception from here on, including a failure to read the root element of the loaded
        // document, is caught below and reported with the generic open-file error.
        Document document = UDFXMLHandler.loadDocument(file.getAbsolutePath());
        try {
            // The root element's "hardware" attribute names the hardware, and HardwareFactory
            // turns that name into the instance that compiles the wiring diagram.
            String hardwareName = document.getRootElement().valueOf("@hardware");
            Hardware hardware = HardwareFactory.getInstance().createInstance(hardwareName);
            // The drawing is initialized before the store path and wiring diagram are set on it,
            // so those values go to the drawing that initDrawing leaves in place.
            initDrawing();
            drawing().setStorePath(file.getAbsolutePath());
            WiringDiagram wd = null;
            // Hardware implementing UDFSecurityDecrpty compiles through its security-aware method;
            // any other hardware uses the plain XML compiler.
            if (hardware instanceof UDFSecurityDecrpty ){
                wd = ((UDFSecurityDecrpty)hardware).compileWDFromXmlInSecurity(document);
            }else{
                wd = hardware.compileWDFromXml(document);
            }
            setWiringDiagram(wd);
            
            ((LogoDrawingUDF)drawing()).getUDFCommentTextFigure().setText( ((WiringDiagramUDF)wd).getUDFBlock().getComment());

            // Figure positions come from the same XML document, applied to view() once the wiring
            // diagram is set; the editor zoom is then synced from the view's zoom manager.
            LayoutProducerXMLUDF layoutProducer = new LayoutProducerXMLUDF(view(), document);
            layoutProducer.layout();
            setZoomValue(view().getZoomManager().getZoom() );
        } 
        catch(UDFSecurityException e){
            e.showError();
            return false;
        }
        catch (Exception e) {
            String[] arr = new String[1];
            arr[0] = file.getPath();
            new LogoError(
                    getApplication().getApplicationSurface(),
                    "error.openFile",
                    "Loading " + file.getPath() + " failed", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
            return false;
        }
        
        return true;
    }


    @Override
    public EditorInfo getEditorInfo() {
        if( editorInfo == null ){
            editorInfo = new UDFEditorInfo();
        }
        return editorInfo;
    }
    
    @Override
    protected void saveAsXML(File file) throws IOException {        
        try {
            Hardware hw = ((LogoDrawingUDF)drawing()).getWiringDiagram().getHardware();
            // The literal text "null" is written as the hardware name when the drawing has no
            // hardware.
            String hwName = "null";
            if(hw != null)
            {
                hwName = hw.getName();  
            }
            
            Document document = UDFXMLHandler.createDocument(hwName);
            // The hardware's UDF storer writes the view's content under the root element before
            // the whole document is written to the target path.
            hw.getUDFToXmlStorer().compile( view(), document.getRootElement());
            UDFXMLHandler.storeDocument(file.getAbsolutePath(), document);
            
                       
            // if the UDF is selected, update its validity in the UDF factory
            if( UDFLibrary.isUDFSelected(file.getAbsolutePath()))
            {
                // Validity codes: 0 means no errors and no warnings, 1 means warnings only, and 2
                // means errors. 21 and 22 replace 2 when the first error key is
                // "msg.notReachableBlocks" or "msg.noBlocks"; errors always take precedence over
                // warnings.
                int validity = 0;
                
                if (((LogoDrawingUDF)drawing()).getWiringDiagram().getErrors().size() > 0)
                {          
                    Enumeration errors =((LogoDrawingUDF)drawing()).getWiringDiagram().getErrors().keys();
                    // Only the first key returned by the error enumeration is examined, even when
                    // several errors exist.
                    if (errors.hasMoreElements()) {                      
                        
                        String error = (String)errors.nextElement();
                        if(error.equals("msg.notReachableBlocks"))
                            validity = 21;
                        else if(error.equals("msg.noBlocks"))
                            validity = 22;
                        else
                            validity = 2;
                    }
                }
                else if(((LogoDrawingUDF)drawing()).getWiringDiagram().getWarnings().size() > 0)
                         validity = 1; 
    
                // The library entry for this path receives the block's identifier, its version
                // manager and the validity code, so a selected UDF reflects the state just saved.
                UDFFactory.instance().updateUDFRelated( 
                        file.getAbsolutePath(),
                        ((WiringDiagramUDF)(((LogoDrawingUDF)drawing()).getWiringDiagram())).getUDFBlock().getIdentifier(),
                        ((WiringDiagramUDF)(((LogoDrawingUDF)drawing()).getWiringDiagram())).getUDFBlock().getGuidManager(),
                        validity);
            }
            
        } catch (Exception e) {
            // Every failure, including one from the library update, is rethrown as an IOException
            // that keeps only the message text.
            throw new IOException(e.getMessage());
        }
    }
  
    
    @Override
    protected void saveAsObjectOutput( File file,
                                       ProgressListener progressListener ) throws IOException, FileNotFoundException
    {
        // Saving is left entirely to the superclass; saveDocument routes ".udf" files here.
        super.saveAsObjectOutput( file, progressListener );
    }
    
    @Override
    protected void addTools( JToolBar palette )
    {
        // The toolbar is filled in a fixed order: editing tools, alignment, stacking order,
        // undo/redo, block tools, view split, zoom, marker and dimension, simulation, and
        // parameter-box actions. Groups are separated by scaled separators.
        ActionFactory actionFactory = getActionManager().getActionFactory();

        RolloverButtonToolBar toolbar = ((RolloverButtonToolBar)palette);
        toolbar.add( (LogoToggleAction)actionFactory.getAction( "SelectionToolAction" ) );
        toolbar.add( (LogoToggleAction)actionFactory.getAction( "ConnectionToolAction" ) );
        toolbar.add( (LogoToggleAction)actionFactory.getAction( "CutConnectToolAction" ) );
        toolbar.add( actionFactory.getAction( "ConnectedTextToolAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add( actionFactory.getAction( "AlignBlocksAutomaticallyAction" ) );
        toolbar.add( actionFactory.getAction( "AlignVerticalAction" ) );
        toolbar.add( actionFactory.getAction( "AlignHorizontalAction" ) );
        toolbar.add( actionFactory.getAction( "SpaceHorizontalAction" ) );
        toolbar.add( actionFactory.getAction( "SpaceVerticalAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add( actionFactory.getAction( "MarkedToFrontAction" ) );
        toolbar.add( actionFactory.getAction( "MarkedToBackAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        toolbar.add( actionFactory.getAction( "UndoAction" ) );
        toolbar.add( actionFactory.getAction( "RedoAction" ) );
        
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        // add block tool buttons
        BlockToolAction[] blockToolActions = getBlockToolActions();

        for ( int i = 0; i < blockToolActions.length; i++ )
        {
            toolbar.add( blockToolActions[i] );
        }
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        // add unsplit, split horizontal & vertical buttons
        ActionFactory tabbedPaneActionFactory = Application.getInstance().getActiveMDIManager().getActionFactory();
        toolbar.add( tabbedPaneActionFactory.getAction( "DE.allevel.ad.logo.app.action.UnsplitViewAction" ) );
        toolbar.add( tabbedPaneActionFactory.getAction( "DE.allevel.ad.logo.app.action.SplitHorizontalAction") );
        toolbar.add( tabbedPaneActionFactory.getAction( "DE.allevel.ad.logo.app.action.SplitVerticalAction") );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
         // add zoomIn, Zoom Out
       	toolbar.add( actionFactory.getAction( "DE.allevel.ad.pdraw.action.ZoomInAction" ) );  
       	
       	toolbar.add( actionFactory.getAction( "DE.allevel.ad.pdraw.action.ZoomOutAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
        toolbar.add( actionFactory.getAction( "MarkerAction" ) );
        toolbar.add( actionFactory.getAction( "ShowDrawingDimensionAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));        
        toolbar.add( (LogoToggleAction)actionFactory.getAction( "SimulationToolAction" ) );
        toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT), 
                ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        // parameter box actions, only enabled for Logo8
        toolbar.add( actionFactory.getAction( "HiddenParameterLineAction" ) );
        toolbar.add( actionFactory.getAction( "ExpandParameterBoxAction" ) );
        toolbar.add( actionFactory.getAction( "CollapseParameterBoxAction" ) );
	

      	
        if( fHardware instanceof Logo8)
        {
         actionFactory.getAction( "HiddenParameterLineAction" ).setEnabled(true);
         actionFactory.getAction( "ExpandParameterBoxAction" ).setEnabled(true);
         actionFactory.getAction( "CollapseParameterBoxAction" ).setEnabled(true);
         
        }
        else
        {
            actionFactory.getAction( "HiddenParameterLineAction" ).setEnabled(false);
            actionFactory.getAction( "ExpandParameterBoxAction" ).setEnabled(false);
            actionFactory.getAction( "CollapseParameterBoxAction" ).setEnabled(false);
        }
        
    }
    
    @Override
    public void editDrawingProperties()
    {  
        // The property panel works directly on the current UDF drawing; the dialog result is not
        // read here.
        UDFPropertyPanel propertyPanel =  new UDFPropertyPanel( ( (LogoDrawingUDF)drawing() ) );

        SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(),
                                                propertyPanel,
                                                ControlPanel.OK_CANCEL_HELP);
        dialog.show();
    }

    @Override
    public void selectionChanged( DrawingView view )
    {    
        ActionFactory actionFactory = getActionManager().getActionFactory();
        int selectedFigureCount = view.selectionCount();
        Iterator<Figure> figures=view.selection().iterator();
        // True only when exactly one figure is selected and it is the drawing's edit box figure.
        boolean onlySelUDFBoxFigure =  (selectedFigureCount == 1) && 
                            view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure());
        boolean selMiniFlg = false;
        boolean selBlkFlg = false;
        // The loop records whether the selection holds any mini block figures and any other block
        // figures. MiniBlockFigure is tested first, so a mini block is not also counted as an
        // ordinary block.
        while(figures.hasNext()){
            Figure figure=figures.next(); 
            if(figure instanceof EditUDFFigure.MiniBlockFigure){
                selMiniFlg = true;
            }else if(figure instanceof BlockFigure){
                selBlkFlg = true;
            }
        }
        // The two negated terms together reduce to "no mini block selected". Cut and copy are
        // therefore allowed only for a non-empty selection that is not just the edit box and
        // contains no mini block.
        actionFactory.getAction( "CutAction" ).setActivated( !onlySelUDFBoxFigure && 
                                                                     selectedFigureCount > 0 && 
                                                                     !(selMiniFlg&&!selBlkFlg) &&
                                                                     !(selMiniFlg&&selBlkFlg) );
        
        actionFactory.getAction( "CopyAction" ).setActivated( !onlySelUDFBoxFigure && 
                                                                        selectedFigureCount > 0 && 
                                                                        !(selMiniFlg&&!selBlkFlg) &&
                                                                        !(selMiniFlg&&selBlkFlg) );
        
        // Delete stays available when mini blocks are selected, but not when only the edit box is
        // selected.
        actionFactory.getAction( "DeleteFiguresAction" ).setActivated( !onlySelUDFBoxFigure && 
                                                                                selectedFigureCount > 0 );
        
        actionFactory.getAction( "MarkedToFrontAction" ).setActivated( selectedFigureCount > 0  );

        actionFactory.getAction( "MarkedToBackAction" ).setActivated( selectedFigureCount > 0 );
        
        // Automatic alignment needs at least two selected figures and, unlike the alignments
        // below, is not blocked by mini blocks.
        actionFactory.getAction( "AlignBlocksAutomaticallyAction" ).setActivated( selectedFigureCount > 1  );

        actionFactory.getAction( "AlignVerticalAction" ).setActivated( selectedFigureCount > 1 && !(selMiniFlg&&!selBlkFlg) && !(selMiniFlg&&selBlkFlg));

        actionFactory.getAction( "AlignHorizontalAction" ).setActivated( selectedFigureCount > 1 && !(selMiniFlg&&!selBlkFlg) && !(selMiniFlg&&selBlkFlg));

        actionFactory.getAction( "SpaceHorizontalAction" ).setActivated( selectedFigureCount > 1 && !(selMiniFlg&&!selBlkFlg) && !(selMiniFlg&&selBlkFlg) );

        // Unlike the align actions, vertical spacing is blocked only when mini blocks and ordinary
        // blocks are mixed, so a selection of mini blocks alone keeps it active.
        actionFactory.getAction( "SpaceVerticalAction" ).setActivated( selectedFigureCount > 1 && !(selMiniFlg&&selBlkFlg)  );

        actionFactory.getAction( "SnapToGridAction" ).setActivated( selectedFigureCount > 0 && getGridInfo().gridAttractionIsOn() );

        // Block properties can be edited only for a single selected ordinary block; a single mini
        // block is excluded.
        boolean activ = (selectedFigureCount == 1) && (view.selection().elementAt( 0 ) instanceof BlockFigure) && !(view.selection().elementAt( 0 ) instanceof EditUDFFigure.MiniBlockFigure);
        actionFactory.getAction( "EditBlockPropertiesAction" ).setActivated( activ );

        activ = (selectedFigureCount == 1) && (view.selection().elementAt( 0 ) instanceof CommentTextFigure);
        actionFactory.getAction( "WrapTextAction" ).setActivated( activ );

        // The wrap toggle mirrors the wrap state of the single selected comment; for any other
        // selection it is cleared.
        if ( activ )
        {
          ( (WrapTextAction)actionFactory.getAction( "WrapTextAction" ) ).setSelected( ( (CommentTextFigure)view.selection().elementAt( 0 ) ).isWrapText() );
        }
        else
        {
            ( (WrapTextAction)actionFactory.getAction( "WrapTextAction" ) ).setSelected( false );
        }
        
    }
    
    @Override
    protected void setMessageRTFActivated(Hardware newHardware)
    {
        // The hardware argument is ignored, so message settings stay deactivated for every
        // hardware.
        getActionFactory().getAction( "MessageGlobalSettingAction" ).setActivated( false );             
    }
    
    @Override
    protected void setOnlineTestActivated(Hardware newHardware)
    {        
        // Online test is deactivated whatever hardware is passed.
        getActionFactory().getAction( "OnlineTestToolAction" ).setActivated( false );   
    }
    
    @Override
    protected void open()
    {
         
        // The status line is replaced after super.open has run, and the SelectLogoAction is
        // attached as the listener for clicks on the hardware shown in that status line.
        super.open();
        
        fStatusLine = new LogoComfortUDFStatusLine();
        SelectLogoAction selectLogoAction = (SelectLogoAction)getActionFactory().getAction( "SelectLogoAction" );
        ((LogoComfortUDFStatusLine)fStatusLine).addHardwareClickedListener( selectLogoAction );
    }
    
    @Override
    public void saveDocument( File file,ProgressListener progressListener ) throws IOException, FileNotFoundException,
    ProgramException
    {        
        // A block saved without any version gets version "1.0.0" with a numeric GUID built from
        // the current millisecond time followed by a random number from 0 to 99.
        GuidVersionMgr mgr = ((WiringDiagramUDF)((LogoDrawing)drawing()).getWiringDiagram()).getUDFBlock().getGuidManager();
        if( !mgr.isSpecified() ){
            // Example: time 12345 and random 7 give "123457", and random 42 gives "1234542"; a
            // 13-digit time plus at most 2 digits fits easily in a long.
            mgr.addGuid("1.0.0",Long.valueOf(String.valueOf(System.currentTimeMillis())+String.valueOf((new Random()).nextInt(100)) ) );  
        }
        
        final String lowerCaseFileName = file.getName().toLowerCase();
        
        // Only the name is lower-cased, so ".UDF" also counts. Such files are written as
        // serialized objects and marked unmodified; every other name goes to the superclass save.
        if (lowerCaseFileName.endsWith(".udf"))
        {
            saveAsObjectOutput(file, progressListener);
            ((LogoDrawing) drawing()).setModified(false);
            return;
        }
        super.saveDocument( file, progressListener );
        
    }
}
