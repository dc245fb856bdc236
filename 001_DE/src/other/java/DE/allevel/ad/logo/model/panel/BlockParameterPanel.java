/*
 * Base for block parameter dialogs that adds a remanence check box and, where the block supports
 * it, an 8-character user-defined name field, each enabled only when the wiring diagram reports
 * enough free resources. loadFieldContents, checkChanged and storeFieldContents move these two
 * values between the controls and the BlockParameter, and subclasses extend them by calling super.
 * closeEvent removes the panel as a parameter update listener, and checkFieldContents always
 * accepts.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class BlockParameterPanel
	extends ParameterPanel
	implements ParameterUpdateListener
{
	/**
	 * Always created, but added to the pane only when the parameter offers remanence.
	 */
	protected JCheckBox cbRemanence;		

	protected boolean fSimulationMode;

 	private JLabel fBlockNameLabel;
	/**
	 * Stays null when the parameter does not support a user-defined name; checkChanged and
	 * storeFieldContents test for that.
	 */
	private LengthRestrictedJTextField fBlockName;
		
	public BlockParameterPanel() { }
	public BlockParameterPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference );
		
		fSimulationMode = simulationMode;
		
		setPanelName( Language.getString("dialog.parameter.parameter","Parameter"));

		addRemanence();
		
		addBlockName( (BlockParameter)parameterReference );
	}
	private void addBlockName( BlockParameter parameter ) {
		
		if ( parameter.supportsUserDefinedName()) {
			// Row 0 holds the label, the field and a filler whose weightx of 1 pushes them left;
			// row 1 holds a separator across all three columns.
			blocknamePanel.setLayout( new GridBagLayout());
			GridBagConstraints gbc = null;
		
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets( 5, 5, 0, 0 );
			fBlockNameLabel = new JLabel(
				Language.getString("global.blockname","Blockname" ));
			blocknamePanel.add( fBlockNameLabel, gbc );
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.insets = new Insets( 5, 5, 0, 0);
			fBlockName = new LengthRestrictedJTextField(8);
			// Minimum size equals preferred size so the layout cannot shrink the field below its
			// eight columns.
			fBlockName.setMinimumSize(fBlockName.getPreferredSize());
			fBlockName.setMask(LengthRestrictedJTextField.ASCII);
			blocknamePanel.add( fBlockName, gbc );
			
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			blocknamePanel.add( new JPanel(), gbc );
			
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets( 5, 0, 5, 0);
			blocknamePanel.add( new JSeparator(), gbc );		
			
	
			// A block with no name yet gets a disabled name field when the free-resource entry at
			// index 15 is zero; storeFieldContents then skips the field.
			if (! parameter.getBlock().isUserDefinedNameAvailable()) {
		
				WiringDiagram wd = parameter.getBlock().getWiringDiagram();	
				int[] freeResources = wd.getFreeResources();								
				
				if (freeResources[15] == 0 ){
					fBlockNameLabel.setEnabled( false );
					fBlockName.setEnabled( false );
					fBlockName.setOpaque( false );
				}
			}
		}
	}

 	private void addRemanence() {
 		
 		cbRemanence = new JCheckBox();
 		
 		BlockParameter blockParameter = (BlockParameter)fParameterReference;
			if ( blockParameter.getRemanenceAvailable()) {
				
				globalParamPane.add( cbRemanence );
				
				int[] freeResources = blockParameter.getBlock().getWiringDiagram().getFreeResources();
				
				// The box is disabled when switching state would need more than is free: turning
				// remanence on checks the entry at index 2, turning it off checks index 1.
				// Example: needing 3 with remanence off and 2 free at index 2 disables it.
				if ( ( blockParameter.getRemanenceObject().getRemanence() == false ) &&
					  ( freeResources[ 2 ] < blockParameter.getNeededREMOrRAM() ) ){
					cbRemanence.setEnabled( false );
				}

				if ( ( blockParameter.getRemanenceObject().getRemanence() == true ) &&
					  ( freeResources[ 1 ] < blockParameter.getNeededREMOrRAM() ) ){
					cbRemanence.setEnabled( false );
				}
			}
	}
	 
	public boolean checkChanged(){
		BlockParameter param = (BlockParameter)fParameterReference;
		if ( param.getRemanenceAvailable() ) {
			if (cbRemanence.isSelected() != param.getRemanenceObject().getRemanence()) {
				return true;
			}
		}

		if ( fBlockName != null ) {
			String blockname = param.getBlock().getUserDefinedName();
			// A missing name counts as empty, so an empty field against no name is unchanged.
			if(blockname == null) blockname = "";
			if (! fBlockName.getText().equals( blockname )){
				return true;
			}
		}
		
		return false;
	}
	public boolean checkFieldContents(){
		return true;
	}
	
	
	public void closeEvent() {
		((BlockParameter)getParameterReference()).removeParameterUpdateListener( this );
	}
	public String getHelpIdString() {
		return ((BlockParameter)getParameterReference()).getBlock().getLanguageKey();
	}
	public JComponent getMinimizedPanel(){
		return null;
	}
	
	public boolean isResizable() {
		return true;
	}
	
	public void loadFieldContents() {
		
		BlockParameter blockParameter = (BlockParameter)fParameterReference;
		
		if ( ( blockParameter.getRemanenceAvailable() ) && ( cbRemanence != null ) ) {
			cbRemanence.setSelected( blockParameter.getRemanenceObject().getRemanence() );
		}
		
		Block block = blockParameter.getBlock();
		
		// Guarded by the same test that created fBlockName; without a stored name the field is
		// left as it is.
		if ( blockParameter.supportsUserDefinedName() ) {
			if ( block.isUserDefinedNameAvailable() ) {
				fBlockName.setText( block.getUserDefinedName() );
			}
		}
	}
	public void parameterUpdated(ParameterUpdateEvent e) {
	}
	
	/**
	 * Replaces each line feed with " / ", rescanning from the start each time; "a\nb\nc" becomes
	 * "a / b / c". The loop ends because the replacement holds no line feed.
	 */
	protected String replaceLineFeedBySlash( String string ) {
		
		StringBuffer buffer = new StringBuffer( string );
		int index = -1;
		
		while ( ( index = buffer.toString().indexOf( "\n" )) != -1 ) {
			buffer.replace( index, index+1, " / " );
		}
		
		return buffer.toString();
	}
	public void setLabels() {
		BlockParameter blockParameter = (BlockParameter)fParameterReference;
		blockParameter = (BlockParameter)fParameterReference;
		if ( ( blockParameter.getRemanenceAvailable() ) && ( cbRemanence != null ) ) {
			cbRemanence.setText( Language.getString("dialog.parameter.remanence","Remanence"));
		}
	}
	public void storeFieldContents() {
		BlockParameter blockParameter = (BlockParameter)fParameterReference;
		
		if ( ( blockParameter.getRemanenceAvailable() ) && ( cbRemanence != null ) ) {
			blockParameter.getRemanenceObject().setRemanence( cbRemanence.isSelected() );
		}
		
		// A disabled name field is never written back, so the block keeps its current name.
		if ( fBlockName != null && fBlockName.isEnabled()) {
			blockParameter.getBlock().setUserDefinedName( (fBlockName.getText()));
		}
	}
		protected JCheckBox getRemanenceField() {
	    return cbRemanence;
    }
	
}
