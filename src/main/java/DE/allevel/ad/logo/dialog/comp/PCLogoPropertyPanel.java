/*
 * Builds the dialog tab for device-side settings: a read-only hint line above an input panel with
 * a program-name field and the protection, start-screen and I/O settings sub-panels, all inside a
 * scroll pane. The constructor takes the hardware from the drawing's wiring diagram and passes it,
 * with the properties model, to each sub-panel. Loading, storing and the change check handle the
 * program name here and then delegate to the sub-panels in the same order, while validation covers
 * only two sub-panels. setLabels hides whatever the hardware does not support, and hasElements
 * reports whether any of four such features exists.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.display.IOSettingsPanel;
import DE.allevel.ad.logo.dialog.comp.display.ProtectionPanel;
import DE.allevel.ad.logo.dialog.comp.display.StartScreenPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

/**
 * Dialog properties panel pc<-->Logo, contains startbildschirm, programname,
 * protection and I/O settings
 */
public class PCLogoPropertyPanel extends DataInputPanel {
	private PropertiesIfc fModel;
	private JLabel fProgramNameLabel;
	private LengthRestrictedJTextField fProgramName;
	private JPanel fInputPanel;
	private Hardware fHardware;
	private StartScreenPanel fStartScreenPanel;
	private ProtectionPanel fProtectionPanel;
	private IOSettingsPanel fIOSettingsPanel;

	public PCLogoPropertyPanel(PropertiesIfc model, LogoDrawing logoDrawing) {
		// fHardware must be set before initialize runs, because getInputPanel passes it to each
		// sub-panel constructor.
		fHardware = logoDrawing.getWiringDiagram().getHardware();
		fModel = model;
		initialize();
	}

	@Override
	public String getTitle() {
		return Language.getString("dialog.pcLogoPropertyPanel.title", "PC<-->device");
	}

	/**
	 * Initializes this panel.
	 */
	private void initialize() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		VerticalRasterPanel content = new VerticalRasterPanel();
		HorizontalRasterPanel hint = new HorizontalRasterPanel();
		JTextField field = new JTextField();
		field.setEditable(false);
		field.setText(Language.getString("dialog.pcLogoPropertyPanel.hint", "Fieldcontent is available on device:"));
		field.setForeground(Color.BLUE);
		// A fresh tooltip's background colour is borrowed so the hint line looks like a tooltip.
		field.setBackground(new JToolTip().getBackground());
		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setPreferredSize(new Dimension(456, 24));
		hint.add(field);
		content.add(hint);
		content.add(getInputPanel());
		panel.add(content);
		add(new JScrollPane(panel));
	}

	/**
	 * Returns the input panel with its fields.
	 * 
	 * @return <code>JPanel</code> the input panel
	 */
	private JPanel getInputPanel() {
		// The panel is built only on the first call; a Throwable during construction is printed
		// and not rethrown, so the panel returned holds only the parts added before it.
		if (fInputPanel == null)
			try {
				fInputPanel = new JPanel();
				fInputPanel.setName("InputPanel");
				fInputPanel.setLayout(new BoxLayout(fInputPanel, BoxLayout.X_AXIS));
				VerticalRasterPanel content = new VerticalRasterPanel();
				HorizontalRasterPanel row = new HorizontalRasterPanel();
				fProgramNameLabel = new JLabel(Language.getString("dialog.properties.generalTab.programName",
						"Programname:"));
				fProgramName = new LengthRestrictedJTextField();
				fProgramName.setInitialValue("");
				// The program name is limited to 16 characters and restricted by the ASCII mask of
				// the field.
				fProgramName.setMaxLength(16);
				fProgramName.setMask(LengthRestrictedJTextField.ASCII);
				row.add(fProgramNameLabel);
				row.add(fProgramName);
				content.add(row);
				fProtectionPanel = new ProtectionPanel(fModel, fHardware);
				content.add(fProtectionPanel);
				content.addVerticalRasterGap();
				fStartScreenPanel = new StartScreenPanel(fModel, fHardware);
				content.add(fStartScreenPanel);
				content.addVerticalRasterGap();
				fIOSettingsPanel = new IOSettingsPanel(fModel, fHardware);
				content.add(fIOSettingsPanel);
				fInputPanel.add(content);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		return fInputPanel;
	}

	/**
	 * Compares the stored and viewed values and reports if there are changes.
	 * 
	 * @return <code>true</code> if there are changes.
	 */
	@Override
	public boolean checkChanged() {
		// Short-circuit OR: once the program name differs, for example model "A" against field
		// "B", the sub-panels are not asked at all.
		return ((!fModel.getProgramName().equals(fProgramName.getText())) || fProtectionPanel.checkChanged()
				|| fStartScreenPanel.checkChanged() || fIOSettingsPanel.checkChanged());
	}

	/**
	 * Checks if the input values are valid.
	 * 
	 * @return true if input values are valid
	 */
	@Override
	public boolean checkFieldContents() {
		// Only the protection and I/O sub-panels are validated here; the program name and the
		// start screen are not checked by this method.
		return (fProtectionPanel.checkFieldContents() && fIOSettingsPanel.checkFieldContents());
	}

	/**
	 * Loads fields content from the model.
	 * 
	 * @throws ProgramException
	 *             on error
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		// Sub-panels load in the same order as they are stored below: protection, start screen,
		// then I/O settings.
		fProgramName.setText(fModel.getProgramName());
		fProtectionPanel.loadFieldContents();
		fStartScreenPanel.loadFieldContents();
		fIOSettingsPanel.loadFieldContents();
	}

	/**
	 * Stores fields content at the model.
	 */
	@Override
	public void storeFieldContents() {
		// The field text is written to the model as typed, with no trimming.
		fModel.setProgramName(fProgramName.getText());
		fProtectionPanel.storeFieldContents();
		fStartScreenPanel.storeFieldContents();
		fIOSettingsPanel.storeFieldContents();
	}

	/**
	 * Hides the elements the hardware does not support.
	 * 
	 */
	@Override
	public void setLabels() {
		// Each flag queries the hardware by a feature key; the method only ever hides components,
		// so a call never makes a part visible again.
		boolean programNameAvailable = fHardware.supports("prgName");
		boolean passwortAvailable = fHardware.supports("password");
		boolean startScreenAvailable = fHardware.supports("startScreen");
		boolean aqInStopAvailable = fHardware.supports("aqStop");
		boolean aqTypeAvailable = fHardware.supports("aqType");
		boolean aiSettingAvailable = fHardware.supports("Analog_4_or_2_config");
		boolean startScreenMenuAvailable = fHardware.supports("supportMenuItemInStartScreenProperty");
		if (!programNameAvailable) {
			fProgramName.setVisible(false);
			fProgramNameLabel.setVisible(false);
		}
		if (!passwortAvailable) {
			fProtectionPanel.setVisible(false);
		}
		if (!startScreenAvailable) {
			fStartScreenPanel.setVisible(false);
		}
		if (!aqInStopAvailable) {
			fIOSettingsPanel.setAQInStopPaneVisible(false);
		}
		if (!aqTypeAvailable) {
			fIOSettingsPanel.setAQTypePanelVisible(false);
		}
		if (!aiSettingAvailable) {
			fIOSettingsPanel.setAIPanelVisible(false);
		}
		if (!startScreenMenuAvailable) {
			fStartScreenPanel.setStartScreenMenuVisible(false);
		}
	}

	/**
	 * Returns whether there are any PCLogo elements in the available HW
	 * 
	 * @return whether there are any PCLogo elements in the available HW
	 */
	public boolean hasElements() {
		boolean programNameAvailable = fHardware.supports("prgName");
		boolean passwortAvailable = fHardware.supports("password");
		boolean aqInStopAvailable = fHardware.supports("aqStop");
		boolean startScreenAvailable = fHardware.supports("startScreen");
		// Only four keys are counted here: hardware that supports just "aqType", for instance,
		// returns false, even though setLabels would leave the AQ type panel visible.
		return (programNameAvailable || passwortAvailable || aqInStopAvailable || startScreenAvailable);
	}

}
