package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.BorderLayout;

import javax.help.CSH;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An OutputDisplay is a panel labelled with the number of a corresponding output block; subclasses display
 * the block's current state
 */
public abstract class OutputDisplay extends JPanel implements StateMachine.StateChangedListener {
    /**
    * creates an outputdisplay
     */
    public OutputDisplay(OutputBlock outputBlock) {
        // Kept for getBlock; the label shows the block's number under the panel.
        fBlock = outputBlock;
        this.setLayout(new BorderLayout());
        fTextLabel = new JLabel(outputBlock.getNumberString(), JLabel.CENTER);        
        this.add(fTextLabel, BorderLayout.SOUTH);
        
        // Registers the help topic for context-sensitive JavaHelp.
        CSH.setHelpIDString(this, "toolbar.simulation.output");
    }
    
    /**
    * updates the display to reflect the block's current state
    */
    public abstract void setState();

    /**
    * displays the off state
    */
    public abstract void reset();

    /**
    * accesses the block
     */
    public OutputBlock getBlock() {
        return fBlock;
    }
    
    /**
    * initializes the display
     */
    public abstract void init();

    // member variables
    private JLabel fTextLabel;
	protected OutputBlock fBlock = null;
}
