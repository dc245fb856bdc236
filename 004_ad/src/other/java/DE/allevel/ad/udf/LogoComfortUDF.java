/*
 * Provides the editor for user-defined function blocks, layered on the general drawing editor it
 * extends. Two file kinds are handled. ".lma" files are read as XML, rebuilt into a wiring diagram
 * and laid out, and then a password check may gate the open. ".udf" files are read and written
 * through object streams. Before any save, a version/GUID manager on the UDF block must hold at
 * least one entry, and saving XML into a selected library file also refreshes that library entry
 * with a validity code. Toolbar contents, block palettes and action enablement are tailored here
 * to what a UDF drawing allows.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.Drawing;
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
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Util;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.dom4j.Document;

public class LogoComfortUDF extends LogoComfort
{
    /**
     * Created lazily by getEditorInfo and then reused for the lifetime of this editor.
     */
    private UDFEditorInfo editorInfo = null;

    /**
     * Prints resource and hardware information first. It then lists the errors and warnings of the
     * diagram returned by getFup(), under one heading that appears only when at least one of the
     * two dictionaries is non-empty.
     */
    @Override
	public void displayInfoWiringDiagram()
    {
        displayUsedRessources();
        displaySuitableHardware();

        WiringDiagram wd =
            ((LogoDrawing)this.drawing()).getWiringDiagram().getFup();
        Dictionary errors = wd.getErrors();
        Dictionary warnings = wd.getWarnings();
        // When both dictionaries are empty no heading is printed, and the displayDict calls below
        // have no entries to show.
        if ( ! errors.isEmpty() || ! warnings.isEmpty() )
        {
        	Log.println( Language.getString( "editor.documentName.macroEditor", "LMA" ) + ":" );
        }

        displayDict( errors );
        displayDict( warnings );
    }

    /**
     * Any existing manager that is not a UDFMenuManager, including one created by the superclass,
     * is replaced, so callers always get the UDF-specific menus.
     */
    @Override
	public MenuManager getMenuManager()
    {
        if ( fMenuManager == null
            || ! ( fMenuManager instanceof UDFMenuManager ) )
            fMenuManager = new UDFMenuManager(this);

        return fMenuManager;
    }

    /**
     * Chooses the loading path from the file extension, compared case-insensitively, so "A.LMA"
     * and "a.lma" both take the XML branch. Any other extension returns null without creating a
     * view. Each failed step also returns null, after its own error dialog.
     */
    @Override
	public View loadDocument( File document, ProgressListener progressListener )
    {
        if ( document.getAbsolutePath().toLowerCase().endsWith( ".lma" ) )
        {
            // A fresh view is created before loading, because loadXmlFile initialises the drawing
            // and lays its figures out into the current view.
            fView = this.createDrawingView();
            if ( !this.loadXmlFile( document ) ) { return null; }

            // The password check reads the UDF block from the drawing, so it can only run after
            // loadXmlFile has built the wiring diagram; a refused or destroyed password leaves the
            // call returning null.
            if ( !this
                .verifyUDFPassword( document.getAbsolutePath() ) ) { return null; }

            WiringDiagram wiringDiagram =
                ((LogoDrawing)this.drawing()).getWiringDiagram();
            // Registers this editor for later hardware changes, then replays the current hardware
            // once so the editor state matches the loaded diagram straight away.
            wiringDiagram.addHardwareChangedListener( this );
            wiringDiagram.hardwareChanged( wiringDiagram.getHardware() );

            this.showStatus( Language.getString( "msg.readSuccessful",
                "Read successful" ) );

            // The save action listens to the model's file events; this is repeated in each branch,
            // because each load produces a new view and model.
            SaveDrawingAction saveDrawingAction =
                (SaveDrawingAction)this.getActionFactory().getAction(
                    "SaveDrawingAction" );
            this.getView().getModel()
                .addModelFileListener( saveDrawingAction );

            return (View)fView;
        }
        else if ( document.getAbsolutePath().toLowerCase().endsWith( ".udf" ) )
        {
            // Unlike the XML branch, the store path and the unmodified flag are set here after
            // loading, since loadDrawing does not go through loadXmlFile.
            fView = this.createDrawingView();
            String absoluteFilename = document.getAbsolutePath();
            try
            {
                this.loadDrawing( absoluteFilename, progressListener );
            }
            catch ( LogoIOException e )
            {
                // A read failure is reported in a dialog naming the file path, and no view is
                // returned.
                e.printStackTrace();
                new LogoError( getApplication().getActiveApplicationSurface(),
                    "error.openFile",
                    "Loading " + document.getPath() + " failed", new String[]{document
                        .getPath()}, 0, 0 ).display();
                return null;
            }
            this.drawing().setStorePath( absoluteFilename );
            ((LogoDrawing)this.drawing()).setModified( false );
            WiringDiagram wiringDiagram =
                ((LogoDrawing)this.drawing()).getWiringDiagram();
            wiringDiagram.addHardwareChangedListener( this );
            wiringDiagram.hardwareChanged( wiringDiagram.getHardware() );

            this.showStatus( Language.getString( "msg.readSuccessful",
                "Read successful" ) );

            SaveDrawingAction saveDrawingAction =
                (SaveDrawingAction)this.getActionFactory().getAction(
                    "SaveDrawingAction" );
            this.getView().getModel()
                .addModelFileListener( saveDrawingAction );

            return (View)fView;
        }
        return null;
    }

    /**
     * Builds the canvas at the editor's configured size. The GridInfo is attached before the grid
     * painter is created, because the painter takes its grid from view.getGridInfo(). Page lines
     * are added as the first background and the line grid second.
     */
    @Override
	protected StandardDrawingView createDrawingView()
    {
        Dimension d = this.getDrawingViewSize();
        LogoDrawingView view = new LogoDrawingViewUDF( this,
            d.width, d.height );
        CSH.setHelpIDString( view, "window.DrawingView" );
        GridInfo gridInfo = new GridInfo( view );
        view.setGridInfo( gridInfo );
        view.setAutoscrolls( false );
        view.addBackground( new PageLinePainter() );
        view.addBackground( new LineGridPainter( view
            .getGridInfo() ) );
        view.setBorder( null );
        return view;
    }

    /**
     * The editor's current hardware is taken from the new drawing's own wiring diagram, so the
     * palette and the diagram agree from the start.
     */
    @Override
	protected Drawing createDrawing()
    {
        LogoDrawing ld = new LogoDrawingUDF( true );
        setHardware( ld.getWiringDiagram().getHardware() );
        return ld;
    }

    /**
     * Supplies the UDF variant of the block tree tool for the given root group.
     */
    @Override
	protected TreeImageBlockTool createBlockToolTree( BlockGroup rootBlockGroup )
    {
        return new UDFTreeImageBlockTool( rootBlockGroup, true );
    }

    /**
     * Creates the <code>BlockToolAction</code>s for the block groups of the
     * current hardware, leaving out the UDF block groups.
     *
     * @return an empty array if no hardware is set
     */
    @Override
	protected BlockToolAction[] createBlockToolActions()
    {

        BlockToolAction[] blockToolActions = null;

        if ( fHardware == null )
        {
            blockToolActions = new BlockToolAction[0];
            return blockToolActions;
        }

        BlockGroup rootBlockGroup = this.getBlockGroup();

        // First pass: counts the root's child groups whose name equals the localized UDF group
        // name, so that the array can be sized exactly. For example, 5 child groups with 1 named
        // as the UDF group give an array of length 4.
        int udfGroupCnt = 0;
        String udfGroupName =
            Language.getString( "blockGroup.UDF", "UDF" );
        for ( int i = 0 ; i < rootBlockGroup.getElementCount() ; i++ )
            if ( udfGroupName.equals( ( (BlockGroup)rootBlockGroup
                .getElementAt( i ) ).getName() ) )
                udfGroupCnt++;

        // The counting loop and the filling loop must use the same name comparison; if they
        // differed, the array would either overflow or keep trailing null slots.
        blockToolActions =
            new BlockToolAction[rootBlockGroup.getElementCount()
                - udfGroupCnt];
        int actionIdx = 0;

        for ( int i = 0 ; i < rootBlockGroup.getElementCount() ; i++ )
        {
            BlockGroup blockGroup =
                (BlockGroup)rootBlockGroup.getElementAt( i );
            if ( !udfGroupName.equals( blockGroup.getName() ) )
            {
                Tool tool = new ImageBlockTool( blockGroup );
                // The action id uses the original child index i, not actionIdx, so after a skipped
                // UDF group "BlockToolAction3" can sit in array slot 2.
                BlockToolAction bta =
                    (BlockToolAction)this.getActionFactory().getAction(
                        "BlockToolAction", "BlockToolAction" + i );
                bta.setIcon( blockGroup.getIconName() );
                bta.setTextKey( "block." + blockGroup.getName() );
                bta.setDefaultText( blockGroup.getName() );
                bta.setTool( tool );
                blockToolActions[actionIdx++] = bta;
            }
        }

        // The tree tool is rebuilt from the full root group, so the UDF group is left out of the
        // toolbar actions but not out of the tree.
        this.resetBlockToolTree( rootBlockGroup );

        return blockToolActions;
    }

    /**
     * Asks for a new version number before a save. It returns true straight away when the GUID
     * manager has no version yet, since saveDocument then assigns "1.0.0" itself. Otherwise it
     * returns true only when the version dialog ends with result 1.
     */
    public boolean specifiedValidVersionNum()
    {
        if ( this.needToForceNewVersion() )
        {
            GuidVersionMgr mgr =
                ((WiringDiagramUDF)((LogoDrawing)this.drawing())
                    .getWiringDiagram()).getUDFBlock().getGuidManager();
            // With nothing specified there is no old version to compare against, so no dialog is
            // shown.
            if ( !mgr.isSpecified() ) return true;

            SpecifyVesionPanel dialog = new SpecifyVesionPanel( mgr );
            SplittedDlg dlg =
                SplittedDlg.create( null, dialog, 3 );
            dlg
                .setTitle( Language
                    .getString( "dialog.info.udf.version.title",
                        "Specify new version" ) );
            dlg.show();
            if ( dlg.getControlPanel().getResult() == 1 )
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false and shows an error when the block's password is marked destroyed. It returns
     * true without a dialog when the password is empty. Otherwise the user must enter the stored
     * password in a dialog, and true comes back only when that dialog ends with result 1.
     */
    protected boolean verifyUDFPassword( String filePath )
    {
        Component parent =
            Application.getInstance().getActiveApplicationSurface();

        UDFBlock udfBlock =
            ((WiringDiagramUDF)((LogoDrawing)this.drawing())
                .getWiringDiagram()).getUDFBlock();
        if ( udfBlock.isPasswordDestroyed() )
        {
            this.showDestroyErrorDialog( parent, filePath );
            return false;
        }
        else if ( Util.isEmptyString( udfBlock.getPassword() ) ) { return true; }

        // The panel receives the stored password itself and compares it in its own
        // checkFieldContents, so a wrong entry is rejected inside the dialog.
        UDFPasswordPanel panel =
            new UDFPasswordPanel( filePath, udfBlock.getPassword() );
        SplittedDlg dlg =
            SplittedDlg.create( null, panel, 3 );
        dlg
            .setTitle( Language.getString(
                "dialog.info.udf.password.confirm.title", "UDF password" ) );
        dlg.show();
        if ( dlg.getControlPanel().getResult() == 1 )
            return true;

        return false;
    }

    /**
     * Reports the destroyed-password case, passing the path both as the message argument and
     * inside the default text.
     */
    private void showDestroyErrorDialog( Component parent, String udfpath )
    {
        Object[] info = { udfpath };
        (new LogoError(
            parent,
            "dialog.error.udf.openfile.destroy",
            "The UDF file has been destroyed. LOGO!Soft Comfort can not open this file.("
                + udfpath + ")", info, 0, 0 )).display();
        return;
    }

    /**
     * Returns true, so specifiedValidVersionNum always goes on to inspect the GUID manager.
     */
    private boolean needToForceNewVersion()
    {
        return true;
    }

    /**
     * Rebuilds a drawing from an XML document. The hardware is created from the root's "hardware"
     * attribute, the drawing is reset before its store path is set, the wiring diagram is compiled
     * from the XML and installed, and the UDF comment figure gets the block's comment. After
     * layout, the zoom control is synced to the view's zoom.
     */
    @Override
	protected boolean loadXmlFile( File file )
    {
        Document document = UDFXMLHandler.loadDocument( file
            .getAbsolutePath() );

        try
        {
            // An empty or unknown hardware name is left to HardwareFactory; whatever it throws
            // inside this try ends in the error dialog below.
            String hardwareName = document.getRootElement().valueOf(
                "@hardware" );
            Hardware hardware = HardwareFactory.getInstance()
                .createInstance( hardwareName );

            // initDrawing must come before setStorePath, so that the path is stored on the new
            // drawing and not on the previous one.
            initDrawing();
            drawing().setStorePath( file.getAbsolutePath() );

            WiringDiagram wd = hardware.compileWDFromXml( document );
            setWiringDiagram( wd );

            // set comment text :
            ((LogoDrawingUDF)drawing()).getUDFCommentTextFigure().setText(
                ((WiringDiagramUDF)wd).getUDFBlock().getComment() );

            // Layout reads figure positions from the same document and so must follow
            // setWiringDiagram, when the blocks it positions exist.
            LayoutProducerXMLUDF layoutProducer = new LayoutProducerXMLUDF(
                view(), document );
            layoutProducer.layout();
            setZoomValue( ((LogoDrawingView)view()).getZoomManager().getZoom() );

            return true;
        }
        catch ( Exception e )
        {
            // Any exception after the document has been read ends here: the user sees one generic
            // open error and the caller gets false.
            new LogoError( getApplication().getActiveApplicationSurface(),
            	"error.openFile",
                "Loading " + file.getPath() + " failed", new String[]{file
                    .getPath()}, 0, 0 ).display();
            return false;
        }
    }

    @Override
	public EditorInfo getEditorInfo()
    {
        if ( editorInfo == null )
            editorInfo = new UDFEditorInfo();
        return editorInfo;
    }

    /**
     * Writes the drawing as XML: a document is created with the hardware name, the view's figures
     * are compiled into its root, and the result is stored. When the target path is a selected UDF
     * in the library, the library entry is then updated with the block identifier, its GUID
     * manager and a validity code.
     */
    @Override
	protected void saveAsXML( File file )
    {
        Hardware hw =
            ((LogoDrawingUDF)drawing()).getWiringDiagram()
                .getHardware();

        // The document is created with the literal text "null" as its hardware name when no
        // hardware is set.
        String hwName = "null";
        if ( hw != null )
            hwName = hw.getName();
        Document document = UDFXMLHandler.createDocument( hwName );

        hw.getUDFToXmlStorer().compile(
            (LogoDrawingView)view(), document.getRootElement() );

        UDFXMLHandler.storeDocument( file.getAbsolutePath(), document );
        
        if (UDFLibrary.isUDFSelected(file.getAbsolutePath()))
        {
            // Validity stays 0 when there are neither errors nor warnings; errors take precedence
            // over warnings, and warnings alone give 1.
            int validity = 0;
            if ( ((LogoDrawingUDF)drawing()).getWiringDiagram()
                            .getErrors().size() > 0 )
            {
                // Only the first key the enumeration yields is examined, so with several errors
                // the code depends on the dictionary's key order. "msg.notReachableBlocks" gives
                // 21, "msg.noBlocks" gives 22, and any other key gives 2.
                Enumeration errors = ((LogoDrawingUDF)drawing()).getWiringDiagram()
                    .getErrors().keys();
                if ( errors.hasMoreElements() )
                {
                    String error = (String)errors.nextElement();
                    if ( error.equals( "msg.notReachableBlocks" ) )
                        validity = 21;
                    else if ( error.equals( "msg.noBlocks" ) )
                        validity = 22;
                    else
                        validity = 2;
                }
            }
            else if ( ((LogoDrawingUDF)drawing()).getWiringDiagram()
                .getWarnings().size() > 0 )
            {
                validity = 1;
            }
            
            UDFFactory.instance().updateUDFRelated(file.getAbsolutePath(), 
                    ((WiringDiagramUDF)((LogoDrawingUDF)drawing()).getWiringDiagram())
                            .getUDFBlock().getIdentifier(), 
                            ((WiringDiagramUDF)((LogoDrawingUDF)drawing()).getWiringDiagram())
                            .getUDFBlock().getGuidManager(), validity);
        }
    }

    /**
     * Delegates unchanged to the superclass object-stream writer.
     */
    @Override
	protected void saveAsObjectOutput( File file,
        ProgressListener progressListener )
        throws IOException, FileNotFoundException
    {
        super.saveAsObjectOutput( file, progressListener );
    }

    /**
     * Fills the editor toolbar with groups of actions separated by 18×6 spacers: editing tools,
     * alignment, stacking order, undo/redo, the block palette, view splitting, zoom, markers,
     * simulation and parameter-box controls. The palette must be a RolloverButtonToolBar or the
     * cast fails.
     */
    @Override
	protected void addTools( JToolBar palette )
    {
        ActionFactory actionFactory = this.getActionManager()
            .getActionFactory();

        RolloverButtonToolBar toolbar = (RolloverButtonToolBar)palette;
        toolbar.add( (LogoToggleAction)actionFactory.getAction( 
                "SelectionToolAction" ) );
        toolbar.add( (LogoToggleAction)actionFactory.getAction( 
                "ConnectionToolAction" ) );
        toolbar.add( (LogoToggleAction)actionFactory.getAction( 
                "CutConnectToolAction" ) );
        toolbar.add( actionFactory.getAction(
                "ConnectedTextToolAction" ) );
        toolbar.addSeparator( 18, 6 );

        toolbar.add( actionFactory.getAction(
                "AlignBlocksAutomaticallyAction" ) );
        toolbar.add( actionFactory.getAction(
                "AlignVerticalAction" ) );
        toolbar.add( actionFactory.getAction(
                "AlignHorizontalAction" ) );
        toolbar.add( actionFactory.getAction(
                "SpaceHorizontalAction" ) );
        toolbar.add( actionFactory.getAction(
                "SpaceVerticalAction" ) );
        toolbar.addSeparator( 18, 6 );

        toolbar.add( actionFactory.getAction( 
                "MarkedToFrontAction" ) );
        toolbar.add( actionFactory.getAction( 
                "MarkedToBackAction" ) );
        toolbar.addSeparator( 18, 6 );

        toolbar.add( actionFactory
            .getAction( "UndoAction" ) );
        toolbar.add( actionFactory
            .getAction( "RedoAction" ) );
        toolbar.addSeparator( 18, 6 );

        // The block palette comes from getBlockToolActions, which for this editor contains no UDF
        // group.
        BlockToolAction[] blockToolActions = this.getBlockToolActions();
        for ( int i = 0 ; i < blockToolActions.length ; i++ )
            toolbar.add( blockToolActions[i] );
        toolbar.addSeparator( 18, 6 );

        // The split-view actions belong to the MDI manager's factory, not to this editor's
        // factory, because splitting acts on the tabbed pane.
        ActionFactory tabbedPaneActionFactory =
            Application.getInstance().getMdiManager()
            .getActionFactory();
        toolbar.add( tabbedPaneActionFactory
            .getAction( "DE.allevel.ad.logo.app.action.UnsplitViewAction" ) );
        toolbar
            .add( tabbedPaneActionFactory
                .getAction( "DE.allevel.ad.logo.app.action.SplitHorizontalAction" ) );
        toolbar
            .add( tabbedPaneActionFactory
                .getAction( "DE.allevel.ad.logo.app.action.SplitVerticalAction" ) );
        toolbar.addSeparator( 18, 6 );

        toolbar.add( actionFactory
            .getAction( "DE.allevel.ad.pdraw.action.ZoomInAction" ) );
        toolbar.add( actionFactory
            .getAction( "DE.allevel.ad.pdraw.action.ZoomOutAction" ) );
        toolbar.addSeparator( 18, 6 );

        toolbar.add( actionFactory.getAction(
                "MarkerAction") );
        toolbar.add(actionFactory.getAction(
                "ShowDrawingDimensionAction"));
        toolbar.addSeparator( 18, 6 );

        toolbar.add( (LogoToggleAction)actionFactory.getAction(
        	"SimulationToolAction") );
        toolbar.addSeparator( 18, 6 );

        toolbar
            .add( actionFactory
                .getAction( "HiddenParameterLineAction" ) );
        toolbar
            .add( actionFactory
                .getAction( "ExpandParameterBoxAction" ) );
        toolbar
            .add( actionFactory
                .getAction( "CollapseParameterBoxAction" ) );

        // The three parameter-box actions are enabled only when the current hardware is a Logo8,
        // and disabled for every other hardware or none.
        if ( fHardware instanceof Logo8 )
        {
            actionFactory.getAction( "HiddenParameterLineAction" )
                .setEnabled( true );
            actionFactory.getAction( "ExpandParameterBoxAction" )
                .setEnabled( true );
            actionFactory.getAction( "CollapseParameterBoxAction" )
                .setEnabled( true );
        }
        else
        {
            actionFactory.getAction( "HiddenParameterLineAction" )
                .setEnabled( false );
            actionFactory.getAction( "ExpandParameterBoxAction" )
                .setEnabled( false );
            actionFactory.getAction( "CollapseParameterBoxAction" )
                .setEnabled( false );
        }
    }

    /**
     * Opens the UDF property panel for the current drawing, parented to the application window.
     */
    @Override
	public void editDrawingProperties()
    {
        UDFPropertyPanel propertyPanel = new UDFPropertyPanel(
            (LogoDrawingUDF)this.drawing() );
        SplittedDlg dialog = SplittedDlg.create( getApplicationSurface()
            .getWindow(), propertyPanel, 11 );
        dialog.show();
    }

    /**
     * Recomputes the state of each selection-dependent action whenever the selection changes. Cut
     * and copy need a non-empty selection with no mini blocks that is not just the UDF frame.
     * Alignment and spacing need more than one figure. Block properties and text wrapping need
     * exactly one figure of the right kind.
     */
    @Override
	public void selectionChanged( DrawingView view )
    {
        ActionFactory actionFactory = this.getActionManager()
            .getActionFactory();

        int selectedFigureCount = view.selectionCount();

        Iterator<Figure> figures = view.selection().iterator();
        // True when the one selected figure is the drawing's UDF edit frame.
        boolean onlySelUDFBoxFigure =
            selectedFigureCount == 1
                && view.selectionContainsFigure( ( (LogoDrawingUDF)view
                    .drawing() ).getEditUDFFigure() );
        boolean selMiniFlg = false;
        boolean selBlkFlg = false;
        // MiniBlockFigure is tested before BlockFigure, so a mini block sets only selMiniFlg even
        // if it is also a BlockFigure.
        while ( figures.hasNext() )
        {
            Figure figure = figures.next();
            if ( figure instanceof EditUDFFigure.MiniBlockFigure )
            {
                selMiniFlg = true;
            }
            else if ( figure instanceof BlockFigure )
            {
                selBlkFlg = true;
            }
        }
        boolean greaterZero = selectedFigureCount > 0;
        // Together, !onlyMini && !multiBlock equal !selMiniFlg. For example, two ordinary blocks
        // leave cut enabled, while one block plus one mini block sets multiBlock and disables it.
        boolean onlyMini = selMiniFlg && !selBlkFlg;
        boolean multiBlock = selMiniFlg && selBlkFlg;

        //Editable when at least one block is selected and all the ineditable cases (see above) are false.
        actionFactory.getAction( "CutAction" )
            .setActivated( ( !onlySelUDFBoxFigure
                && greaterZero && !onlyMini && !multiBlock ) );
        actionFactory.getAction( "CopyAction" ).setActivated(
        	( !onlySelUDFBoxFigure
            	&& greaterZero && !onlyMini && !multiBlock ) );

        // Delete ignores mini blocks and is refused only for an empty selection or for the lone
        // UDF frame.
        actionFactory
            .getAction( "DeleteFiguresAction" )
            	.setActivated( !onlySelUDFBoxFigure && greaterZero );
        actionFactory
            .getAction( "MarkedToFrontAction" )
            	.setActivated( greaterZero );
        actionFactory.getAction( "MarkedToBackAction" )
            .setActivated( greaterZero );

        // Alignment and spacing need at least two selected figures; a single figure leaves all of
        // them deactivated.
        boolean greaterOne = selectedFigureCount > 1;
        
        actionFactory.getAction("AlignBlocksAutomaticallyAction").setActivated(greaterOne);
        actionFactory.getAction( "AlignHorizontalAction" )
            .setActivated( greaterOne && !onlyMini
            	&& !multiBlock );
        actionFactory.getAction( "AlignVerticalAction" )
            .setActivated( greaterOne && !onlyMini
            	&& !multiBlock );

        actionFactory.getAction( "SpaceHorizontalAction" )
            .setActivated( greaterOne && !onlyMini
            	&& !multiBlock );
        // Vertical spacing excludes only the mixed case, so a selection of mini blocks alone still
        // activates it.
        actionFactory.getAction( "SpaceVerticalAction" )
            .setActivated( greaterOne && !multiBlock );

        // Snapping also requires grid attraction to be on, so it stays inactive with a selection
        // while the grid does not attract.
        actionFactory
            .getAction( "SnapToGridAction" ) 
                .setActivated( greaterZero && getGridInfo().gridAttractionIsOn());
        // Properties can be edited only for exactly one selected BlockFigure that is not a mini
        // block.
        boolean singleBlockSelection = selectedFigureCount == 1
            && ( view.selection().elementAt( 0 ) instanceof BlockFigure )
            && !( view.selection().elementAt( 0 ) instanceof EditUDFFigure.MiniBlockFigure );
        actionFactory
            .getAction( "EditBlockPropertiesAction" )
            .setActivated( singleBlockSelection );

        boolean singleCommentSelection = selectedFigureCount == 1
            && ( view.selection().elementAt( 0 ) instanceof CommentTextFigure );
        actionFactory.getAction( "WrapTextAction" )
            .setActivated( singleCommentSelection );
        // The toggle mirrors the wrap state of the single selected comment and is cleared for any
        // other selection, so no stale check mark remains.
        if ( singleCommentSelection )
            ( (WrapTextAction)actionFactory
                .getAction( "WrapTextAction" ) )
                .setSelected( ( (CommentTextFigure)view.selection()
                    .elementAt( 0 ) ).isWrapText() );
        else
            ( (WrapTextAction)actionFactory
                .getAction( "WrapTextAction" ) ).setSelected( false );
    }
    
    /**
     * Keeps the message settings action deactivated whatever hardware is chosen.
     */
    @Override
	protected void setMessageRTFActivated( Hardware newHardware )
    {
        getActionFactory().getAction( "MessageGlobalSettingAction" )
            .setActivated( false );
    }
    
    /**
     * Keeps online testing deactivated whatever hardware is chosen.
     */
    @Override
	protected void setOnlineTestActivated( Hardware newHardware )
    {
        this.getActionFactory().getAction( "OnlineTestToolAction" )
            .setActivated( false );
    }

    /**
     * The superclass setup runs first. Its status line is then replaced by the UDF status line,
     * and a hardware click there is routed to the SelectLogoAction.
     */
    @Override
	protected void open()
    {
        super.open();
        fStatusLine = new LogoComfortUDFStatusLine();
        SelectLogoAction selectLogoAction =
            (SelectLogoAction)this.getActionFactory().getAction(
                "SelectLogoAction" );
        ( (LogoComfortUDFStatusLine)fStatusLine )
            .addHardwareClickedListener( selectLogoAction );
    }

    /**
     * Inner, not static, so that storeFieldContents can reach the enclosing editor's drawing. It
     * offers three 0–255 spinners prefilled with the version one step past the manager's current
     * one.
     */
    public class SpecifyVesionPanel extends DataInputPanel
    {
		private static final long serialVersionUID = 1L;
		/**
		 * The three spinners hold the high, middle and low parts of the new version, which
		 * getVersion joins with dots.
		 */
		private EditableNumericSpinner highVerTextField = new EditableNumericSpinner();
        private EditableNumericSpinner midVerTextField = new EditableNumericSpinner();
        private EditableNumericSpinner lowVerTextField = new EditableNumericSpinner();

        private GuidVersionMgr guidVersionMgr = null;

        public SpecifyVesionPanel( GuidVersionMgr guidMgr )
        {
            guidVersionMgr = guidMgr;

            // init each version number text field.
            highVerTextField.setMin( 0 );
            highVerTextField.setMax( 255 );
            // The next version is derived by converting the current version to a long, adding 1,
            // converting back to text and splitting on dots. The code expects exactly three parts;
            // fewer make the index lookups fail.
            String[] vers = GuidVersionMgr.getVersionFromLong(
                GuidVersionMgr.getLongValueOfVer(
                    guidVersionMgr.getVersion() ) + 1L ).split(
                "\\." );
            int high = Integer.parseInt( vers[0] );
            int mid = Integer.parseInt( vers[1] );
            int low = Integer.parseInt( vers[2] );
            highVerTextField.setValue( high );
            midVerTextField.setMin( 0 );
            midVerTextField.setMax( 255 );
            midVerTextField.setValue( mid );
            lowVerTextField.setMin( 0 );
            lowVerTextField.setMax( 255 );
            lowVerTextField.setValue( low );

            JPanel topPanel = new JPanel();
            add( topPanel );
            topPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            topPanel.setLayout( new BoxLayout( topPanel, BoxLayout.Y_AXIS ) );

            JPanel panel = new JPanel();
            topPanel.add( panel );
            panel.setLayout( new GridBagLayout() );
            GridBagConstraints gb = new GridBagConstraints();
            gb.gridx = 0;
            gb.gridy = 0;
            gb.insets = new Insets( 2, 4, 2, 4 );

            // The read-only "old version" row is added only when a version exists, and the row
            // counter moves down so that the "new version" row follows it.
            if ( guidVersionMgr.getVersion() != null )
            {
                panel.add( new JLabel( Language.getString(
                    "dialog.info.udf.version.old", "Old version:" ) ), gb );
                gb.gridx = 1;
                gb.fill = GridBagConstraints.HORIZONTAL;
                JTextField j = new JTextField( guidVersionMgr.getVersion() );
                j.setEditable( false );
                panel.add( j, gb );

                gb.fill = GridBagConstraints.NONE;
                gb.gridx = 0;
                ++gb.gridy;
            }
            // Without an old version this label keeps gridy 0 and takes the first row.
            panel.add( new JLabel( Language.getString(
                "dialog.info.udf.version.new", "New version:" ) ), gb );
            gb.gridx = 1;
            JPanel verPanel = new JPanel();
            verPanel.setLayout( new BoxLayout( verPanel, BoxLayout.X_AXIS ) );
            verPanel.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
            verPanel.add( highVerTextField );
            JLabel l = new JLabel( ":" );
            l.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );
            verPanel.add( l );
            verPanel.add( midVerTextField );
            l = new JLabel( ":" );
            l.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );
            verPanel.add( l );
            verPanel.add( lowVerTextField );
            panel.add( verPanel, gb );

            topPanel.add( Box.createVerticalStrut( 10 ) );

            JPanel buttonPanel = new JPanel();
            topPanel.add( buttonPanel );
            buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 10, 3,
                10 ) );
            buttonPanel.setLayout( new BoxLayout( buttonPanel,
                BoxLayout.X_AXIS ) );
        }

        /**
         * Rejects a new version whose long value is not greater than the old one's. For example,
         * old "1.0.0" with the entry "1.0.0" shows the error and returns false. With no old
         * version, any entry passes.
         */
        @Override
		public boolean checkFieldContents()
        {
            if ( this.guidVersionMgr.getVersion() != null
                && GuidVersionMgr.getLongValueOfVer( this.guidVersionMgr
                    .getVersion() ) >= GuidVersionMgr
                    .getLongValueOfVer( this.getVersion() ) )
            {
                JOptionPane.showMessageDialog( null, Language.getString(
                    "dialog.error.udfBadVersion.msg",
                    "New version should be greater than old version!" ), Language
                    .getString( "dialog.error.udfBadVersion.title",
                        "Bad new version" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            return true;
        }

        /**
         * Records the chosen version in the GUID manager, with a new numeric GUID, and copies the
         * version into the drawing properties.
         */
        @Override
		public void storeFieldContents()
        {
            // The GUID is the current millisecond time with a random 0–99 appended as text. For
            // example, 1234567890123 and 42 give 123456789012342, and 7 gives 12345678901237, so
            // the appended part has one or two digits.
            this.guidVersionMgr.addGuid( this.getVersion(), Long
                .valueOf( String.valueOf( System.currentTimeMillis() )
                    + String.valueOf( ( new Random() ).nextInt( 100 ) ) ) );
            ( (LogoDrawing)LogoComfortUDF.this.drawing() ).getWiringDiagram().getDrawingProperties()
                .setVersion( this.getVersion() );
        }

        /**
         * Returns the value of version.
         *
         * @return String
         */
        public String getVersion()
        {
            // For example, spinner values 1, 2 and 3 give "1.2.3".
            return ""
                + this.highVerTextField.getValue() + "." 
                + this.midVerTextField.getValue() + "." 
                + this.lowVerTextField.getValue();
        }
    }

    /**
     * Ensures the GUID manager holds an entry before writing, adding "1.0.0" with a generated GUID
     * when none is specified. A ".udf" name, compared case-insensitively, is written as an object
     * stream and the drawing is marked unmodified. Other names go to the superclass save.
     */
    @Override
	public void saveDocument( File file,
        ProgressListener progressListener )
        throws
        IOException,
        FileNotFoundException,
        ProgramException
    {
        GuidVersionMgr mgr = ((WiringDiagramUDF)((LogoDrawing)this.drawing())
            .getWiringDiagram())
            .getUDFBlock().getGuidManager();
        if ( !mgr.isSpecified() )
        {
            mgr.addGuid( "1.0.0", Long.valueOf( String.valueOf( System
                .currentTimeMillis() )
                + String.valueOf( ( new Random() ).nextInt( 100 ) ) ) );
        }
        String lowerCaseFileName = file.getName().toLowerCase();
        // The ".udf" branch returns here without the superclass save; that path is left to the
        // superclass, which may reach saveAsXML.
        if ( lowerCaseFileName.endsWith( ".udf" ) )
        {
            this.saveAsObjectOutput( file, progressListener );
            ((LogoDrawing)this.drawing()).setModified( false );
            return;
        }
        else
        {
            super.saveDocument( file, progressListener );
        }
    }

    /**
     * Static, since it needs only the path and the expected password. It asks for a password and
     * keeps the dialog from closing until the input matches.
     */
    public static class UDFPasswordPanel extends DataInputPanel
    {
        private String udfFilePath = null;

        /**
         * The expected password; the typed value is checked against it in checkFieldContents.
         */
        private String password = null;

        private JPasswordField pwdField;

        public UDFPasswordPanel( String udfPath, String udfPwd )
        {
            super();

            udfFilePath = udfPath;
            password = udfPwd;

            JPanel pwdPanel = new JPanel( new GridBagLayout() );
            this.add( pwdPanel );
            JLabel infoLabel =
                new JLabel(
                    Language.getString( "dialog.info.udf.password.confirm.content",
                        "Enter password to open UDF file" ) );
            JLabel pathInfoLabel = new JLabel( udfFilePath );
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.insets = new Insets( 5, 0, 0, 0 );
            constraints.anchor = GridBagConstraints.WEST;
            pwdPanel.add( infoLabel, constraints );
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.insets = new Insets( 0, 0, 0, 0 );
            constraints.anchor = GridBagConstraints.WEST;
            pwdPanel.add( pathInfoLabel, constraints );
            pwdField = new JPasswordField( );
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.insets = new Insets( 5, 0, 0, 0 );
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            pwdPanel.add( pwdField, constraints );
        }

        /**
         * Always reports a change, so the dialog runs the field check even when nothing has been
         * typed.
         */
        @Override
		public boolean checkChanged()
        {
            return true;
        }

        @Override
		public boolean checkFieldContents()
        {
            // The typed characters are turned into a String and compared with the stored password
            // through Util.isObjectEqual. A mismatch shows an error that has no parent component
            // and keeps the entry rejected.
            if ( !Util.isObjectEqual( String.valueOf( pwdField.getPassword() ),
                password ) )
            {
                Object[] info = { udfFilePath };
                (new LogoError(
                    (Component)null,
                    "dialog.error.udf.openfile.password",
                    "The password is incorrect. LOGO!Soft Comfort can not open the UDF file.("
                        + udfFilePath + ")",
                    info, 0, 0 )).display();
                return false;
            }
            return true;
        }

        /**
         * Nothing to store: the panel only gates the dialog's result.
         */
        @Override
		public void storeFieldContents()
        {
        }
    }
}
