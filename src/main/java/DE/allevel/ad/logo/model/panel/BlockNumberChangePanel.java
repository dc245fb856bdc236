/*
 * Abstract parameter page with a combo box of block numbers, used to move a block to a number not
 * taken in its wiring diagram. The constructor places a label, the combo and a help label inside a
 * titled Parameter pane. loadFieldContents fills the combo with the diagram's free numbers plus
 * the block's own number, selects the current one, and only then attaches the listener that calls
 * the numberChanged hook. checkChanged compares the selection with the block's current number
 * string, and storeFieldContents writes the selected string to the parameter as an IOParameter.
 * Subclasses supply setLabels and may override numberChanged.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Parameter panel with a combo box that lets the user change the block number
 * to another number that is free in the wiring diagram.
 */
public abstract class BlockNumberChangePanel extends BlockParameterPanel
{
    /**
     * Vertical container under the title; it holds the combo row and, once created, the help
     * scroll pane.
     */
    protected JPanel  fInputPanel;

    protected JComboBox coboBlockNumber;

    JLabel            lBlockNumber;

    JLabel            fHelpLabel;


    /**
     * Constructor.
     */
    public BlockNumberChangePanel()
    {}

    public BlockNumberChangePanel(Vector panels, Parameter parameterReference, boolean simulationMode)
    {
        super(panels, parameterReference, simulationMode);

        LogoSettingTitlePanel topPanel = new LogoSettingTitlePanel("raster.titlepanel.parameter", "Parameter");
        fInputPanel = new VerticalRasterPanel();
        topPanel.getContentPane().add(fInputPanel);
        addParameterPane(topPanel);

        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        fInputPanel.add(panel);

        lBlockNumber = new JLabel("InputNumber");
        panel.add(lBlockNumber);

        coboBlockNumber = new JComboBox();
        coboBlockNumber.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        panel.add(coboBlockNumber);

        fHelpLabel = new JLabel();
        panel.add(fHelpLabel);
    }

  
    private JTextArea fNumberChangeHelpText;

    private JScrollPane fNumberChangeHelpPane;

    /**
     * Created on first call: a read-only, word-wrapped text area with the tooltip background
     * colour, whose scroll pane is added to fInputPanel under the "Center" constraint.
     */
    private JTextArea getNumberChangeHelpText()
    {
        if(fNumberChangeHelpText == null)
        {
            fNumberChangeHelpText = new JTextArea();
            fNumberChangeHelpText.setText( Language.getString("blockNumberChangePanel.blockChangeHelpText",
                    "All changes refer to the original block.\nSee dialog title!"));
            fNumberChangeHelpText.setLineWrap(true);
            fNumberChangeHelpText.setWrapStyleWord(true);
            fNumberChangeHelpText.setEditable(false);
            fNumberChangeHelpText.setBackground(new JToolTip().getBackground());
            
            fNumberChangeHelpPane = new JScrollPane(fNumberChangeHelpText);
            fInputPanel.add(fNumberChangeHelpPane, "Center");
        }
        return fNumberChangeHelpText;
    }   

    public boolean checkChanged()
    {
        // The combo items are strings built by getNumberString, so the selection is compared with
        // the block's current number string.
        if ((!coboBlockNumber.getSelectedItem().equals( ((BlockParameter) fParameterReference).getBlock().getNumberString()) ))
        {
            return true;
        }

        return super.checkChanged();
    }

   /**
    * Adds the numbers which are free in the diagram, together with the actual
    * number of the block, to the combo box in ascending order and selects the
    * actual number.
    */ 
    public void loadFieldContents()
    {
        Block block = ((BlockParameter) fParameterReference).getBlock();
        int[] freeInputNumbers = block.getWiringDiagram().getFreeNumbers(block.getNumberType());
        int actualNumber = block.getNumber();
        // Combo index of the current number; it stays -1 only until one of the branches below sets
        // it.
        int insertPosition = -1; 
        if (freeInputNumbers.length > 0) // at least one number is free
        {
            // The current number is inserted before the first free number larger than it. With
            // free numbers 2, 5, 7 and current number 4, the combo holds 2, 4, 5, 7 and the index
            // is 1.
            for (int i = 0; i < freeInputNumbers.length; i++)
            {
                if (insertPosition < 0 && actualNumber < freeInputNumbers[i])
                {
                    coboBlockNumber.addItem(block.getNumberString(actualNumber));
                    insertPosition = i;
                }
                coboBlockNumber.addItem(block.getNumberString(freeInputNumbers[i]));
            }
            
            // A current number at or above the last free number goes at the end. With free numbers
            // 2, 5, 7 and current number 9, the combo holds 2, 5, 7, 9 and the index is 3.
            if (actualNumber >= freeInputNumbers[freeInputNumbers.length-1])
            {
                coboBlockNumber.addItem(block.getNumberString(actualNumber));
                insertPosition = freeInputNumbers.length;
            }
        } 
        else // no number anymore
        {
            // With no free numbers, the current number is the only entry.
            coboBlockNumber.addItem(block.getNumberString(actualNumber));
            insertPosition = 0;
        }
        
        coboBlockNumber.setSelectedIndex(insertPosition);
        // The listener is attached after the items are added and selected, so filling the combo
        // does not call numberChanged.
        addBlockNumberChangeListener();
    }
    
    /**
     * Returns true when the number is not in the diagram's free list, that is, when it is taken;
     * with an empty free list every number counts as taken.
     */
    protected boolean checkExistsInDiagram(int number)
    {
        Block block = ((BlockParameter) fParameterReference).getBlock();
        int[] freeInputNumbers = block.getWiringDiagram().getFreeNumbers(block.getNumberType());
        for (int i = 0; i < freeInputNumbers.length; i++)
        {
            if (number == freeInputNumbers[i])
            {
                return false;
            }
        }
        return true;
    }
   
    public abstract void setLabels();
    
    public void storeFieldContents()
    {
        // Casts the parameter reference to IOParameter, so the reference must be of that type.
        final String selectedBlock = coboBlockNumber.getSelectedItem().toString();
        ((IOParameter) fParameterReference).setBlockNumberString(selectedBlock);
    }
 
    private void addBlockNumberChangeListener()
    {
        coboBlockNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                numberChanged();
            }
        }
        );
    }

    /**
     * Empty hook, called on each combo action event once loadFieldContents has attached the
     * listener.
     */
    protected void numberChanged()
    {
    	
    }
    
}
