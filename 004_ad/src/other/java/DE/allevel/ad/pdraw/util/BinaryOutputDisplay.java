/*
 * Shows a block's binary value as a lamp icon in the centre of an OutputDisplay panel. The on and
 * off icons are static, so they are loaded by the first constructor call and shared by every later
 * instance. The constructor calls setState so the lamp matches the block right away. reset()
 * forces the off icon, and init() and the state-machine callbacks do nothing.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BinaryOutputDisplay extends OutputDisplay  {
    private JLabel fIconLabel;

    protected static ImageIcon onIcon = null;
    protected static ImageIcon offIcon = null;

    public BinaryOutputDisplay(OutputBlock outputBlock) {
        super(outputBlock);

        // Loaded only when still null, so later displays reuse the icons already read.
        if (onIcon== null) {
            onIcon = Global.getIcon("Light ball_on.png");
        }
        if (offIcon== null) {
            offIcon = Global.getIcon("Light ball_off.png");
        }
        fIconLabel = new JLabel();
        add(fIconLabel,BorderLayout.CENTER);
        // Runs after the label is added, so the label exists before its icon is set.
        setState();
    }

    public void reset(){
        fIconLabel.setIcon(offIcon);
    }
    public void setState(){
        fBlock.getOutConnectors();
        boolean value = fBlock.getBinaryValue();
        if (value){
            fIconLabel.setIcon(onIcon);
        } else {
            fIconLabel.setIcon(offIcon);
        }
    }
    public void init(){

    }
  public void stateChanged(StateMachine sm, StateMachine.State newState) {

  }
  public void finalStateReached(StateMachine sm, StateMachine.State finalState){}
}
