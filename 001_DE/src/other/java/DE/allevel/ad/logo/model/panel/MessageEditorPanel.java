/*
 * Builds a static editor with two grid displays of message text elements: the message area and a
 * recycle bin that starts empty. A toolbar sits between them, and a read-only info text area sits
 * below. Each display has its own StaticModel, copied from the given model, and the toolbar
 * buttons move cells between the grids. A move only lands on empty, in-bounds cells and does not
 * shift other elements. The three setters must be called before loadFieldContents, which applies
 * them. storeFieldContents writes only the message grid back to the given model. Both models
 * report failures as text in the shared info area rather than through their return values.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.dialog.comp.display.AIDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElementInsertHandler;
import DE.allevel.ad.logo.dialog.comp.display.ExtenalMoveModel;
import DE.allevel.ad.logo.dialog.comp.display.IONameDetailsDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog page that edits a message grid in overwrite-only mode, with a recycle bin for parking
 * elements.
 */
public class MessageEditorPanel extends DataInputPanel
{

    private static final long serialVersionUID = 1L;
    private JLabel               fMessageLabel = null;
    private LogoDisplay          fMessageDisplay = null;
    private JLabel               fUnusedLabel = null;
    private LogoDisplay          fUnusedDisplay = null;
    private StaticModel          fMessageModel;
    private StaticModel          fUnusedModel;
    /**
     * Model given to the constructor; it is the source of both grids and the target of
     * storeFieldContents.
     */
    MessageParameterDisplayModelRTF fMessageParameterDisplayModelRTF;
    private JLabel               fTextLabel = null;
    private JTextArea            fTextArea;
    
    /**
     * Element placed at the recycle bin's origin by loadFieldContents, but only when no clipboard
     * content is set.
     */
    private DisplayElement      fInsertedElement = null;
    
    /**
     * When not null, loadFieldContents pastes this at the bin's origin and ignores fEditedCell and
     * fInsertedElement.
     */
    private Transferable        fClipboardContent;
    
    /**
     * Grid coordinate (x column, y row) that loadFieldContents clears in the message grid.
     */
    private Point               fEditedCell = null;
    
    
    public MessageEditorPanel( MessageParameterDisplayModelRTF model )
    {
        super();
        initialize( model );
    }


    public void setElementToCycleBin( DisplayElement disp )
    {
        fInsertedElement = disp;
    }
    
    
    public void setCellToBeRemoved( Point cell )
    {
        fEditedCell = cell;
    }
    
    
    public void setClipboardContent( Transferable contents )
    {
        fClipboardContent = contents;
    }
    
    
    @Override
    public String getTitle()
    {
        return "Static editor";
    }
    

    
    /**
     * The order matters here: fUnusedDisplay must exist before getTextArea runs, because it sizes
     * the pane from that display. fTextArea is only assigned inside getTextArea, so the
     * setTextListener calls must come after it.
     */
    private void initialize( MessageParameterDisplayModelRTF model )
    {
        fMessageParameterDisplayModelRTF = model;
        
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
        
        fMessageModel = new StaticModel( model );
        fMessageDisplay = new LogoDisplay();
        fMessageDisplay.setModel( fMessageModel );
        initLogoDisplay( fMessageDisplay );
        // The one-character cell editor is set only on the message display, not on the bin.
        fMessageDisplay.setDefaultCellEditor( new OneCharacterCellEditor() );
        
        fUnusedModel = new StaticModel( model );
        // The bin gets the same grid dimension as the message model, but clearAll empties every
        // cell so it starts blank.
        fUnusedModel.clearAll();
        fUnusedDisplay = new LogoDisplay();
        fUnusedDisplay.setModel( fUnusedModel );
        initLogoDisplay( fUnusedDisplay );
        
        fMessageLabel = new JLabel();
        JPanel msgPanel = new JPanel();
        msgPanel.setLayout( new BoxLayout( msgPanel, BoxLayout.PAGE_AXIS ) );
        addComponentLeft( msgPanel, fMessageLabel );
        addComponentLeft( msgPanel, fMessageDisplay );
        msgPanel.add( Box.createRigidArea( new Dimension( 5, 15 ) ) );
        addComponentCenter( this, msgPanel );
        // The toolbar is added between the message panel and the bin panel, so its arrow buttons
        // sit between the two grids.
        addComponentCenter( this, getToolBarPanel() );

        fUnusedLabel = new JLabel();
        JPanel unusedPanel = new JPanel();
        unusedPanel.setLayout( new BoxLayout( unusedPanel, BoxLayout.PAGE_AXIS) );
        addComponentLeft( unusedPanel, fUnusedLabel );
        addComponentLeft( unusedPanel, fUnusedDisplay );
        unusedPanel.add( Box.createRigidArea( new Dimension( 5, 15 ) ) );
        addComponentCenter( this, unusedPanel );
        
        fTextLabel = new JLabel();
        JPanel textPanel = new JPanel();
        textPanel.setLayout( new BoxLayout( textPanel, BoxLayout.PAGE_AXIS ) );
        addComponentLeft( textPanel, fTextLabel );
        addComponentLeft( textPanel, getTextArea() );
        addComponentCenter( this, textPanel );
        
        // Both models write their error texts into this one area, so the latest message from
        // either display replaces or extends the same text.
        fMessageModel.setTextListener( fTextArea );
        fUnusedModel.setTextListener( fTextArea );
    }
    
    
    private void addComponentLeft( JPanel parent, JComponent child )
    {
        child.setAlignmentX( Component.LEFT_ALIGNMENT );
        parent.add( child );
    }
    
    
    private void addComponentCenter( JPanel parent, JComponent child )
    {
        child.setAlignmentX( Component.CENTER_ALIGNMENT );
        parent.add( child );
    }
    
    
    /**
     * Registers a renderer per element class and enables drag and drop, so elements can also be
     * dragged between the two displays.
     */
    private void initLogoDisplay( LogoDisplay display )
    {
        display.setCellRenderer( ParameterItem.class, new DetailsParameterDisplayCellRenderer() );
        display.setCellRenderer( BarDisplayElement.class, new BarDetailsParameterDisplayCellRenderer() );
        display.setCellRenderer( AIDisplayElement.class, new AIDetailsParameterDisplayCellRenderer() );
        display.setCellRenderer( IONameDisplayElement.class, new IONameDetailsDisplayCellRenderer() );
        display.setDragEnabled( true );
        display.setDropEnabled( true );
    }
    
    
    private JPanel getToolBarPanel()
    {
        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout( new BoxLayout( toolbarPanel, BoxLayout.X_AXIS ) );
        
        // copyElements takes the destination first, so this button moves the selection from the
        // message display into the bin.
        JButton copyDown = new RolloverButton( Global.getIcon( "Next.gif" ) );
        toolbarPanel.add( copyDown );
        copyDown.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                copyElements( fUnusedDisplay, fMessageDisplay );
            }
        } );
        copyDown.setToolTipText( Language.getString( "dialog.parameter.message.EditManually.toRecycleBinTip", "Move down" ) );
        
        JButton copyUp = new RolloverButton( Global.getIcon( "Previous.gif" ) );
        toolbarPanel.add( copyUp );
        copyUp.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Reverse direction: the selection moves from the bin back into the message
                // display.
                copyElements( fMessageDisplay, fUnusedDisplay );
            }
        } );
        copyUp.setToolTipText( Language.getString( "dialog.parameter.message.EditManually.toTextAreaTip", "Move up" ) );
        
        return toolbarPanel;
    }
    
    
    /**
     * The pane is fixed to half the bin display's preferred height, with the same width. Because
     * minimum and maximum are set to the same size, BoxLayout will not stretch it.
     */
    private JScrollPane getTextArea()
    {
        // get a ScrollPane and set the prefered size to half the height of the fUnusedDisplay panel
        fTextArea = new JTextArea( "", 5, 60 );
        fTextArea.setLineWrap( true );
        fTextArea.setWrapStyleWord( true );
        fTextArea.setEditable( false );
        JScrollPane textAreaPane = new JScrollPane( fTextArea, 
                                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        // Example: a bin preferred size of 400×120 gives a 400×60 text pane.
        Dimension d = fUnusedDisplay.getPreferredSize();
        textAreaPane.setPreferredSize( new Dimension( d.width,
                                                      d.height / 2 ) );
        textAreaPane.setMinimumSize( textAreaPane.getPreferredSize() );
        textAreaPane.setMaximumSize( textAreaPane.getPreferredSize() );

        return textAreaPane;
    }
    
        
    
    /**
     * Moves cells between displays, with the destination first. When nothing is selected, it falls
     * back to the focused cell, but only if that cell holds an element. The cells are placed
     * relative to the destination's focus position.
     */
    protected void copyElements( LogoDisplay dest, LogoDisplay src )
    {
        if ( dest == null || src == null )
        {
            return;
        }
        
        StaticModel srcModel =  (StaticModel)( src.getModel() );  
        List cells = src.getSelectedCells();
        if ( cells.size() == 0 )
        {   //if no cells selected use the focussed cell
            if ( srcModel.getElementAt( src.getFocusPosition() ) == null )
                return;
            
            // This adds to the list returned by getSelectedCells, so the focused cell is passed on
            // as if it had been selected.
            cells.add( src.getFocusPosition() );
        }
        StaticModel destModel = (StaticModel)( dest.getModel() );
        // StaticModel.moveCellsFrom returns false only when both displays share one model. A
        // failed placement still returns true, so the selections are cleared and both displays
        // repainted, while the error shows in the info area.
        if ( destModel.moveCellsFrom( srcModel, cells, dest.getFocusPosition() ) )
        {
            src.clearSelection();
            dest.clearSelection();
            src.repaint();
            dest.repaint();
        }
    }
    
    
    
    @Override
    public void setLabels()
    {
        fMessageLabel.setText( Language.getString( "dialog.parameter.message.EditManually.MessageTextArea", "Message Text Area" ) );
        fUnusedLabel.setText( Language.getString( "dialog.parameter.message.EditManually.RecycleBin", "Recycle Bin" ) );
        fTextLabel.setText( Language.getString( "dialog.parameter.message.EditManually.InfoWindow", "Info Window" ) );
        // This long description fills the info area. setErrText replaces text longer than 60
        // characters, so the first error message overwrites it.
        fTextArea.setText( Language.getString( "dialog.parameter.message.EditManually.Desription1",
                                               "The static editor allows you to move, add, or delete message text elements "
                                               + "without changing the position of any other elements." )
                         + " "
                         + Language.getString( "dialog.parameter.message.EditManually.Desription2",
                                               "Drag and drop to and from the recycle bin to simplify moving and "
                                               + "repositioning elements." ) );
    }

    
    @Override
    public Dimension getPreferredSize()
    {
        // The fallback of 500×256 applies until fMessageDisplay exists. Afterwards, for example, a
        // 400×100 display gives 450×350, about three display heights for message grid, bin and
        // text pane plus a margin.
        Dimension ret = new Dimension( 500, 256 );
        if ( fMessageDisplay != null )
        {
            Dimension base = fMessageDisplay.getPreferredSize();
            ret.setSize( base.width + 50, base.height * 3 + 50 );
        }
        return ret;
    }
    

    @Override
    public Dimension getMinimumSize()
    {
        // The minimum equals the preferred size, so layouts cannot shrink the panel below room for
        // its three stacked sections.
        return getPreferredSize();
    }
    

    /**
     * Asks the user to confirm deleting the recycle bin contents if it isn't empty.
     * @return true if the recycle bin is empty or the user confirmed
     */
    @Override
    public boolean checkFieldContents()
    {
        // Only a non-empty bin triggers the dialog, and a display() result of 0 counts as
        // confirmation.
        if ( !isEmptyRecycleBin() )
            if ( new LogoError( null, 
                                "dialog.parameter.message.EditManually.RecycleBinNotEmpty", 
                                "Delete contents in Recycle Bin?",
                                2, 1 ).display() 
                 == 0 ) 
            {
                return true;
            }
            else
            {
                return false;
            }
        else
            return true;
    }

    
    /**
     * Scans every cell of the bin's dimension column by column and stops at the first occupied
     * one.
     */
    private boolean isEmptyRecycleBin()
    {
        Dimension d = fUnusedModel.getDisplayDimension();
        for ( int x = 0; x < d.width; ++x )
        {
            for ( int y = 0; y < d.height; ++y )
            {
                if ( !fUnusedModel.isEmptyCell( new Point( x, y ) ) )
                    return false;
            }
        }
        return true;
    }


    
    /**
     * This is called when the data should be loaded into the panel.
     * @throws ProgramException
     */
    @Override
    public void loadFieldContents() throws ProgramException
    {
        if ( fClipboardContent != null )
        {
            // The clipboard is pasted at the bin's origin. A paste that does not fit only produces
            // error text, because StaticModel.paste always returns true.
            fUnusedModel.paste( fClipboardContent, new Point( 0, 0 ) );
        }
        else
        {
            if ( fEditedCell != null )
                fMessageModel.getDisplayElements()[ fEditedCell.x ][ fEditedCell.y ] = null;
            if ( fInsertedElement != null )
                fUnusedModel.getDisplayElements()[ 0 ][ 0 ] = fInsertedElement;
        }
    }
    

    /**
     * This is called when the data should be stored into the parameter.
     */
    @Override
    public void storeFieldContents()
    {
        // Only the message grid is stored, so anything left in the recycle bin is dropped.
        fMessageParameterDisplayModelRTF.setDisplayElemets( fMessageModel.getDisplayElementsClone() );
    }


    /**
     * Display model that never shifts elements: every placement must fit into empty, in-bounds
     * cells. Failures are reported as text in the attached text area. The overridden mutators
     * return true even when the underlying operation fails.
     */
    public static class StaticModel extends MessageParameterDisplayModelRTF
                                    implements ExtenalMoveModel
    {   
        private String      errText = null;
        private JTextArea   fTextArea = null;

        public StaticModel(MessageParameterDisplayModelRTF model )
        {
            super(model.getMessageParameter(), model.getCharSetID(), 0 );
            // This calls the parent directly, because this class's own setInsertMode override
            // throws. It fixes the model in overwrite mode.
            super.setInsertMode( false );
            // Replaces the parent's grid with the source model's element grid, so this model edits
            // its own array.
            fDisplayElements = model.getDisplayElementsClone();        
        }
        
        
        @Override
        public void setInsertMode( boolean insertMode )
        {
            // Rejecting any mode change keeps the no-shift placement rules in force.
            throw new UnsupportedOperationException();
        }
        
        
        @Override
        protected boolean checkOverwriteArea(  Point destination, DisplayElementInsertHandler.AreaInfo areaInfo )
        {
            // Placement is allowed only onto empty cells, so an overwrite never replaces an
            // existing element.
            return isWriteableArea( destination, areaInfo );
        }
        
        
        @Override
        protected boolean checkOverwriteArea( Rectangle dimension )
        {
            return isWriteableArea( dimension );
        }

        
        /**
         * Checks each row y of the area as a one-cell-high rectangle starting at (destination.x,
         * destination.y + y) with length lengths[y]. Each row must lie inside the display and
         * every cell in it must be empty. Example: in a display 6 wide, destination (3,1) with
         * lengths {2,4} fails on the second row, because columns 3 to 6 exceed the width. A
         * zero-length row is skipped.
         */
        private boolean isWriteableArea( Point destination, DisplayElementInsertHandler.AreaInfo areaInfo )
        {
            Rectangle screen = new Rectangle( fDisplayDimension );
            for ( int y = 0; y < areaInfo.height; ++y )
            {
                Rectangle lineRectangle = new Rectangle( destination.x,
                                                         destination.y + y,
                                                         areaInfo.lengths[ y ],
                                                         1 );
                if ( !lineRectangle.isEmpty() && !screen.contains( lineRectangle ) )
                {
                    return false;
                }
                for ( int x = 0; x < areaInfo.lengths[ y ]; ++x )
                {
                    if ( !isEmptyCell( new Point( destination.x + x, destination.y + y ) ) )
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        
        
        /**
         * Unlike the row-based variant, this only tests that each cell in the rectangle is empty;
         * it does not check the display bounds.
         */
        private boolean isWriteableArea( Rectangle dimension )
        {
            for ( int x = dimension.x; x < dimension.x + dimension.getWidth(); ++x )
            {
                for ( int y = dimension.y; y < dimension.y + dimension.getHeight(); ++y )
                {
                    if ( !isEmptyCell( new Point( x, y ) ) )
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        
        
        
        public String getErrText()
        {
            return errText;
        }
        
        
        /**
         * While the current text is 60 characters or shorter, a new message is appended on its own
         * line. Longer text is replaced by the new message. A null message clears the area in both
         * cases.
         */
        private void setErrText( String newText )
        {
            errText = newText;
            if ( fTextArea != null )
                if ( fTextArea.getText().length() > 60 ) // replace the text once it is longer than 60 chars
                    fTextArea.setText( errText );
                else if ( errText == null )
                    fTextArea.setText( null );
                else
                    fTextArea.setText( fTextArea.getText() + "\n" + errText );
        }
        
        
        public void setTextListener( JTextArea listener )
        {
            fTextArea = listener;
        }
          
        
        /**
         * Sets every cell within fDisplayDimension to null.
         */
        public void clearAll()
        {
            for ( int i = 0; i < fDisplayDimension.width; ++i )
            {
                for ( int j = 0; j < fDisplayDimension.height; ++j )
                {
                    fDisplayElements[ i ][ j ] = null;
                }
            }
        }
        
        
        @Override
        public boolean moveCells( List cells, Point destination )
        {
            // On failure, error text is set, but the result stays true regardless.
            if ( !super.moveCells( cells, destination ) )
            {
                setErrText( Language.getString( "dialog.parameter.message.EditManually.errorCanNotMoveTo",
                                                "Can not move the area to here." ) );
            }
            return true;
        }
        
        
        /**
         * Moves elements from another model into this one. The elements are read from the source
         * first, then checked against this grid relative to destination. On success they are
         * written here, removed from the source, and any error text is cleared. Because srcModel
         * is never this model, removing the source cells cannot erase the elements just placed.
         */
        public boolean moveCellsFrom( ExtenalMoveModel srcModel, List cells, Point destination )
        {   
            if ( srcModel == this )
                return false;
            
            //get the elements from the source model
            List elements = srcModel.getCellsElements( cells );
            //check if the cells can be inserted 
            if ( checkOverwriteArea( destination, new DisplayElementInsertHandler.AreaInfo( cells, elements ) ) )
            {   //place the elements from the source model to their new location in this display model
                overwriteElements( destination, cells, elements );
                //remove the elements from the source model
                removeCells( srcModel, cells );
                
                //no error message
                setErrText( null );
            }
            else
            {   //set the error message that operation failed
                setErrText( Language.getString( "dialog.parameter.message.EditManually.errorCanNotMoveTo",
                                                "Can not move the area to here." ) );
            }
            return true;
        }
        

        /**
         * Clears the whole bounding rectangle of each cell's element in the source, so an element
         * spanning several cells disappears completely.
         */
        private void removeCells( ExtenalMoveModel srcModel, List cells )
        {
            for ( int i = 0; i < cells.size(); ++i )
            {
                Point cell = (Point)cells.get( i );
                Rectangle rect = srcModel.getElementBounds( cell );
                for ( int x = rect.x; x < rect.x + rect.width; ++x )
                {
                    for ( int y = rect.y; y < rect.y + rect.height; ++y )
                    {
                        srcModel.getDisplayElements()[ x ][ y ] = null;
                    }
                }
            }
        }
        
        @Override
        public boolean paste( Transferable clipboardContents, Point destination )
        {
            // A failed paste only sets error text, and the method still returns true.
            if ( !super.paste( clipboardContents, destination ) )
                {
                    setErrText( Language.getString( "dialog.logdisplay.elementOutOfBound",
                                                    "Position conflict with another message text element." ) );
                }
            return true;
        }
        
        @Override
        public boolean replaceBarElement( Point focus, Point destination, DisplayElement newElement )
        { 
            // As with paste, a failed replacement becomes error text and the result is always
            // true.
            if ( !super.replaceBarElement( focus, destination, newElement ) )
                {
                    setErrText( Language.getString( "dialog.logdisplay.elementOutOfBound",
                                                    "Position conflict with another message text element." ) );
                }
            return true;
        }
        
        @Override
        public boolean setElementAt( DisplayElement element, Point location )
        {
            // A rejected placement sets the position-conflict text, and the method still returns
            // true.
            if ( !super.setElementAt( element, location ) )
                {
                    setErrText( Language.getString( "dialog.logdisplay.elementOutOfBound",
                                                    "Position conflict with another message text element." ) );
                }
            return true;
        }
        
        
    }

}
