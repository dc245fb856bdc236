/*
 * Abstract panel that lets the user move a block to another number of its type, offering the
 * current number together with the wiring diagram's free numbers. loadFieldContents fills and
 * selects the combo, then registers the listener. Each later selection runs numberChanged, which
 * creates the help text on first use and refreshes it with the chosen number. checkChanged
 * compares the selection with the block's number string, storeFieldContents writes it back as the
 * parameter's block number string, and subclasses provide setLabels.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

public abstract class BlockNumberChangePanel
	extends BlockParameterPanel
{	
    /**
     * The combo row sits in NORTH; the help text's scroll pane is added to CENTER the first time
     * the number changes.
     */
    protected JPanel fInputPanel;
    
	JComboBox coboBlockNumber;
	JLabel lBlockNumber;
	JLabel fHelpLabel;
    private JTextArea fNumberChangeHelpText;
    private JScrollPane fNumberChangeHelpPane;
    
	public BlockNumberChangePanel(){}
	public BlockNumberChangePanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference,simulationMode);
		
        fInputPanel = new JPanel( new BorderLayout());
		addParameterPane( fInputPanel );
		
		JPanel panel = new JPanel(new ToolBarLayout(FlowLayout.LEFT));
		fInputPanel.add(panel, BorderLayout.NORTH);

		lBlockNumber = new JLabel("InputNumber");
		panel.add(lBlockNumber);
		
		coboBlockNumber = new JComboBox();
		panel.add(coboBlockNumber);

        fHelpLabel = new JLabel();
        panel.add( fHelpLabel );
	}
	/**
	 * Created lazily, so the help area appears only after the first selection change; its
	 * background is copied from a new JToolTip.
	 */
	private JTextArea getNumberChangeHelpText() {
		if ( fNumberChangeHelpText == null ) {
			fNumberChangeHelpText = new JTextArea();
			fNumberChangeHelpText.setText( 
				Language.getString(	"blockNumberChangePanel.blockChangeHelpText",
				 				"All changes refer to the original block.\nSee dialog title!"));
			fNumberChangeHelpText.setLineWrap(true);
			fNumberChangeHelpText.setWrapStyleWord(true);
			fNumberChangeHelpText.setEditable(false);
			fNumberChangeHelpText.setBackground(new JToolTip().getBackground());
			
			fNumberChangeHelpPane = new JScrollPane(fNumberChangeHelpText);
			fInputPanel.add(fNumberChangeHelpPane, BorderLayout.CENTER);
		}
		return fNumberChangeHelpText;
	}
	public boolean checkChanged() {
		if (! coboBlockNumber.getSelectedItem()
				.equals(((BlockParameter)fParameterReference)
					.getBlock()
					.getNumberString())) {
			return true;
		}
		
		return super.checkChanged();
	}
	public void loadFieldContents() {
		Block block = ((BlockParameter)fParameterReference).getBlock();

		int[] freeInputNumbers = 
			block.getWiringDiagram().getFreeNumbers(block.getNumberType());
		
		int actualNumber = block.getNumber();
		
		int insertPosition = -1;
		
		block.getNumberPrefix();
		
		// Builds the list with the current number inserted before the first larger free number.
		// Example: free numbers 2, 5, 9 and current 4 give items 2, 4, 5, 9 with index 1 selected;
		// current 10 gives 2, 5, 9, 10 with index 3, set by the check after the loop. The order
		// holds when the free numbers arrive ascending.
		if ( freeInputNumbers.length > 0 ) {
			for (int i = 0; i < freeInputNumbers.length; i++) {
				if ( ( insertPosition < 0 ) && ( actualNumber < freeInputNumbers[ i ] ) ) {
					coboBlockNumber.addItem( block.getNumberString(actualNumber) );
					insertPosition = i;
				}
				coboBlockNumber.addItem( block.getNumberString(freeInputNumbers[ i ]) );
			}
			if ( actualNumber >= freeInputNumbers[ freeInputNumbers.length - 1 ] ) {
				coboBlockNumber.addItem(block.getNumberString(actualNumber) );
				insertPosition = freeInputNumbers.length;
			}
		} else {
			// With no free numbers the current number is the only choice.
			coboBlockNumber.addItem( block.getNumberString(actualNumber) );	
			insertPosition = 0;
		}

		coboBlockNumber.setSelectedIndex( insertPosition );
		
		// Registered only after the items and selection are set, so filling the combo does not run
		// numberChanged.
		addBlockNumberChangeListener();
	}
	public abstract void setLabels();
	public void storeFieldContents() {
		
		String selectedBlock = coboBlockNumber.getSelectedItem().toString();
		((IOParameter)fParameterReference).setBlockNumberString(selectedBlock);
	}
    private void addBlockNumberChangeListener(){
		coboBlockNumber.addActionListener(
			new ActionListener(){
				public void actionPerformed( ActionEvent e ){
					numberChanged();
				}
			} 
		);
	}
	protected void numberChanged(){
		String s = coboBlockNumber.getSelectedItem().toString();
		getNumberChangeHelpText()
			.setText( Language.getString( "blockNumberChangePanel.blockChangeHelpText",
                "All changes refer to the original block.\nSee dialog title!", s ));
		// The layout is redone because the first call adds the help pane to fInputPanel.
		invalidate();
		revalidate();
		repaint();
	}
}
