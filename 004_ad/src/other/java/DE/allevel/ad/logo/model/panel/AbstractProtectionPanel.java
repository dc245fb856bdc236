/*
 * Adds a protection checkbox to a block parameter panel and keeps it in step with the protection
 * flag of the referenced ProtectionParameter. The load, store, label and change steps each run the
 * superclass step first and then handle the checkbox. In simulation mode, a bold label shows the
 * current parameter text, and parameterUpdated refreshes it from the referenced BlockParameter.
 * Outside simulation mode, the actual-value pane is hidden instead.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class AbstractProtectionPanel extends BlockParameterPanel {

	protected JLabel lCurrentParameterText;
	protected JLabel fCurrentParameterTextMinPanel;
	protected BorderJPanel fMinimizedPanel;
	protected HorizontalRasterPanel currentParameterBorderPanel;
	protected JCheckBox cbProtection;

	public AbstractProtectionPanel() {
		super();
	}

	public AbstractProtectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// Only this constructor creates cbProtection, so after the no-argument constructor it
		// stays null. The null checks in loadFieldContents, setLabels and storeFieldContents skip
		// the checkbox in that case.
		cbProtection = new JCheckBox();
		globalParamPane.add(cbProtection);
		if (simulationMode) {
			currentParameterBorderPanel = new HorizontalRasterPanel();
			actualPane.getContentPane().add(currentParameterBorderPanel);

			lCurrentParameterText = new JLabel(" ");
			// Style 1 is Font.BOLD.
			lCurrentParameterText.setFont(new Font("Arial unicode", 1, 12));
			currentParameterBorderPanel.add(lCurrentParameterText);
		} else {
			actualPane.setVisible(false);
		}

		othersPanel.setVisible(isShowOtherPanel());

	}

	public void setProtectionVisible(boolean visible){
		cbProtection.setVisible(visible);
	}
	
	public boolean checkChanged() {
		// A differing checkbox returns true at once, so the superclass check runs only when the
		// protection flag is unchanged.
		if (cbProtection.isSelected() != ((ProtectionParameter) fParameterReference).getProtection()) {
			return true;
		}
		return super.checkChanged();
	}

	public boolean checkFieldContents() {
		return super.checkFieldContents();
	}

	public JComponent getMinimizedPanel() {
		// This is null when the panel was built outside simulation mode, because the raster panel
		// is only created in that mode.
		return currentParameterBorderPanel;
	}

	public void loadFieldContents() {
		super.loadFieldContents();
		ProtectionParameter pp = (ProtectionParameter) fParameterReference;
		if (cbProtection != null)
			cbProtection.setSelected(pp.getProtection());

	}

	public void parameterUpdated(ParameterUpdateEvent e) {
		BlockParameter bp = (BlockParameter) fParameterReference;
		String text = bp.getCurrentParameterText();
		// The text goes through replaceLineFeedBySlash before it reaches the one-line label.
		text = replaceLineFeedBySlash(text);
		lCurrentParameterText.setText(text);
		if (fCurrentParameterTextMinPanel != null) {
			fCurrentParameterTextMinPanel.setText(text);
		}
	}

	public void setLabels() {
		super.setLabels();
		if (cbProtection != null)
			cbProtection.setText(Language.getString("dialog.parameter.protection", "Protection active"));
	}

	public void storeFieldContents() {
		super.storeFieldContents();
		if (cbProtection != null)
			((ProtectionParameter) fParameterReference).setProtection(cbProtection.isSelected());
	}


	protected void shiftProtectionCheckBox(){
		// The checkbox is only detached here; a caller must add it to another container for it to
		// show again.
		globalParamPane.remove(cbProtection);
		
	}
	

}
