package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.ParameterTabbedPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Dialog to parametering all blocks defined in "wiring diagram" part in given drawing.
 */

public class ParameteringAllBlocksPanel extends DataInputPanel implements BlockSelectionPanel.BlockSelectionListener
{ 
    /**
     * All blocks of the wiring diagram of the given drawing.
     */
    protected Vector fBlocks;
    
    /**
     * Split pane holding the block selection on the left and the parameter panel on the right.
     */
    protected JSplitPane fSplitPane;
    
    /**
     * Panel to select a block from left side.
     */
    protected BlockSelectionPanel fBlockSelectionPanel;
    
    /**
     * Check box to make block selection immediate in drawing.
     */
    protected JCheckBox fChbxSelectBlock;
    
    /**
     * Dictionary of ParameterTabbedPanel with the corresponding block as key.
     * The keys are only non null values.
     */
    protected Dictionary fBlockParameterPanelDictionary;
    
    /**
     * Display objects
     */
    protected LogoDrawing fLogoDrawing;
    protected LogoDrawingView fLogoDrawingView;

    /**
     * Container for one ParameterPanel.
     */
    protected JPanel fParameterPanelContainer;
    
    /**
     * Constructor
     * @param logoDrawingView The logo drawing view
     */
    public ParameteringAllBlocksPanel(LogoDrawingView logoDrawingView) 
	{
		// The view's drawing must be a LogoDrawing, otherwise this cast throws ClassCastException.
		fLogoDrawing             = (LogoDrawing) logoDrawingView.drawing();
		fLogoDrawingView         = logoDrawingView;
        // Both fields must be set before initComponents below, because the selection panel is
        // built from fBlocks and the drawing's comment manager.
        fBlocks                 = fLogoDrawing.getWiringDiagram().getBlocks();
        
        initComponents();
        
	}

    /**=========================================================================
     * Checks the field contents of all changed parameter panels.             <br>
     * @return false if a changed panel contains an invalid value              <br>
     *=========================================================================
     */
    public boolean checkFieldContents()
    {
        // The dictionary only holds panels for blocks that were opened at least once, so blocks
        // never shown are not checked; with no panels this returns true.
        Enumeration e = fBlockParameterPanelDictionary.elements();
        while(e.hasMoreElements())
        {
            ParameterTabbedPanel ptp = (ParameterTabbedPanel) e.nextElement();
            // Unchanged panels are skipped even if their fields are invalid, and the loop stops at
            // the first changed panel that fails.
            if(ptp.checkChanged() && !ptp.checkFieldContents())
                return false;
        }
        return true;
    }

    /**=========================================================================
     * Gets the selection panel in left side                                  <br>
     *=========================================================================
     */
    public BlockSelectionPanel getBlockSelectionPanel()
    {
        return fBlockSelectionPanel;
    }

    /**=========================================================================
     * @return the default size of the dialog                                   <br>
     *=========================================================================
     */
    public Dimension getPreferredSize() 
    {
        return new Dimension(600, 400);
    }
    public String getTitle() 
    {
        return Language.getString("dialog.parameteringAllBlocks.title", "Parametering all blocks");
    }

    /**=========================================================================
     * Create and completes all Dialog-Components that are shown.             <br>
     *=========================================================================
     */
    private void initComponents()
    {
        // Left Side of dialog: Selection Panel
        fBlockParameterPanelDictionary = new Hashtable();
        // The dictionary was created first because the listener callbacks registered below read
        // it.
        fBlockSelectionPanel = new BlockSelectionPanel(fBlocks, fLogoDrawing.getCommentManager());
        fBlockSelectionPanel.setLabels();
        fBlockSelectionPanel.loadFieldContents();
        fBlockSelectionPanel.addBlockSelectionListener(this);
        
        // Right Side of dialog: Parameter Panel
        fChbxSelectBlock = new JCheckBox(Language.getString("global.selectBlockInDrawing","Select block in drawing"));
        fParameterPanelContainer = new JPanel(new BorderLayout());

        JPanel leftSideOfSplitPane = new JPanel(new BorderLayout());
        leftSideOfSplitPane.add(fBlockSelectionPanel, BorderLayout.CENTER);
        leftSideOfSplitPane.add(fChbxSelectBlock, BorderLayout.SOUTH);
        fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSideOfSplitPane, fParameterPanelContainer); 
        setLayout(new BorderLayout());
        add(fSplitPane,BorderLayout.CENTER);
    }
    
    /**=========================================================================
     * Handle a new selection of a block in left side (tree).                 <br>
     * @param selectedBlock             The selected block in left tree.       <br>
     *=========================================================================
     */
    public void selectionGained(final Block selectedBlock)
    {        
        // Parameter panel for selected block               
        JPanel parameterTabbedPanel = null;
        // A null selection shows an empty panel, which is not cached, and leaves the drawing
        // selection untouched.
        if(selectedBlock == null)
            parameterTabbedPanel = new JPanel();
        else
        {
            // Lookup dictionary, if ParameterPanel already exists.
            parameterTabbedPanel = (DataInputPanel) fBlockParameterPanelDictionary.get(selectedBlock);
            if(parameterTabbedPanel == null)
            {
                // Create actual ParameterPanel
                Vector v = new Vector();
                BlockParameter blockParameter = selectedBlock.getParameter();
                if(blockParameter != null)
                    v.add(blockParameter);
                CommentParameter commentParameter = 
                    fLogoDrawing.getCommentManager().getCommentParameter(selectedBlock);
                if(commentParameter != null)
                    v.add(commentParameter);
                SimulationParameter simulationParameter = selectedBlock.getSimulationParameter();
                if(simulationParameter != null)
                    v.add(simulationParameter);
                parameterTabbedPanel = 
                    new ParameterTabbedPanel(selectedBlock, v, false, fLogoDrawing);
                ((ParameterTabbedPanel)parameterTabbedPanel).setLabels();
                ((ParameterTabbedPanel)parameterTabbedPanel).loadFieldContents();                    
                // Caching is also what makes checkFieldContents and storeFieldContents see this
                // panel later.
                fBlockParameterPanelDictionary.put(selectedBlock, 
                                                   (ParameterTabbedPanel) parameterTabbedPanel);
            }

            // Select the new block in drawing, when checkbox is checked
            selectBlock(selectedBlock);
        }
    
        // Update view for actual ParameterPanel
        fParameterPanelContainer.removeAll();
        fParameterPanelContainer.add(parameterTabbedPanel);
        // The container's children changed, so layout must be redone before the new panel appears.
        validate();
        repaint();    
    }
    
    /**
     * Select the block in the drawing view.
     * @param block The block.
     */
    private void selectBlock(final Block block)
    {
        // Only acts when the checkbox is ticked; a block without a figure in the drawing is
        // skipped silently.
        if(fChbxSelectBlock.isSelected())
        {
            final BlockFigure blockFigure = fLogoDrawing.getBlockFigure(block);
            if(blockFigure == null)
                return;
  
            // Scroll to the selected figure.
            fLogoDrawingView.scrollToFigure(blockFigure);

            // Clearing first leaves this figure as the only selected one.
            fLogoDrawingView.clearSelection();
            fLogoDrawingView.addToSelection(blockFigure);

            // Repair damage in drawing.
            fLogoDrawingView.checkDamage();          
        }
    }  
    
    /**=========================================================================
     * Handle loss of the selection of a block in left side (tree).           <br>
     * @param selectedBlock             The previous selected block in left.   <br>
     * @exception PropertyVetoException Change of block selection not possible 
     *                                  because invalid field content in the   <br>
     *                                  DialogPanel.                           <br>
     *=========================================================================
     */
    public void selectionLost(Block selectedBlock) throws PropertyVetoException
    {
        // Checks if a old ParameterPanel exists.
        ParameterTabbedPanel tabbedPanel = 
            (ParameterTabbedPanel) fBlockParameterPanelDictionary.get(selectedBlock);
        // No cached panel means the block was never shown, so there is nothing to validate and the
        // change is allowed.
        if(tabbedPanel == null)
            return;
                
        // Checks correctness of actual DialogPanel and its children. If not correct 
        // block selection is vetoed.
        if(!tabbedPanel.checkFieldContents())
        {
            // Don't change selection if contents of panel cannot be accepted
            throw new PropertyVetoException(
                "Tree selection cannot change because ParameterTabbedPanel contains invalid value.", 
                null);
        }
        
        // Deciding, if block was changed. If changed, block is marked in 
        // BlockSelectionPanel. 
        if(tabbedPanel.checkChanged())
            fBlockSelectionPanel.addHighlightedBlock(selectedBlock);
    }
          
    /**
     * Move all field content to attributes of block and its submodules.
     */
    public void storeFieldContents()
    {
        // Stores all changes.
        Enumeration e = fBlockParameterPanelDictionary.elements();
        Block block = null;
        while(e.hasMoreElements())
        {
            ParameterTabbedPanel ptp = (ParameterTabbedPanel) e.nextElement();
                // Only changed panels are written back; their blocks lose the highlight set in
                // selectionLost.
                if(ptp.checkChanged())
                {
                    ptp.storeFieldContents();
                    fBlockSelectionPanel.removeHighlightedBlock(ptp.getBlock());
            }
        }
    } 
}
