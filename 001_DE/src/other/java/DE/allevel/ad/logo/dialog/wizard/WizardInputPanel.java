/*
 * Base class for the view of one wizard step, bound to its WizardPanelModel. WizardDialog calls
 * setLabels and loadFieldContents when it shows the step, checkFieldContents and then
 * storeFieldContents on Next or Finish, and processingFinished or handleProcessException after the
 * step's work. The field hooks default to doing nothing, and checkFieldContents accepts by
 * default.
 */
package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.util.LogoIOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class WizardInputPanel extends JPanel {
	public static final int INFO_PANEL = 0;

	public static final int INPUT_PANEL = 1;

	public static final int PROGRESS_PANEL = 2;

	public WizardPanelModel panelModel;

	protected String title = "title";

	public WizardInputPanel(WizardPanelModel panelModel) {
		this.panelModel = panelModel;
	}

	public boolean checkFieldContents() {
		return true;
	}

	public abstract Icon getIcon();

	/**
	 * Returns a new panel on every call.
	 */
	public AbstractWizardProgressPanel getProgressPanel() {
		return new DefaultWizardProgressPanel();
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return INPUT_PANEL;
	}

	/**
	 * Shows "Error:" followed by the exception's text, plus the file path when a LogoIOException
	 * carries a file.
	 */
	public void handleProcessException(Exception e) {
		String errorText = "Error:\n" + e;
		if ((e instanceof LogoIOException)
				&& (((LogoIOException) e).getFile() != null))
			errorText += "\n\n" + ((LogoIOException) e).getFile().getPath();
		JOptionPane.showMessageDialog(this, errorText, "Wizard",
				JOptionPane.ERROR_MESSAGE);
	}

	public void initializeFieldContents() {
	}

	public void loadFieldContents() {
	}

	public void processingFinished() {

	}

	public abstract void setLabels();

	public void setTitle(String newTitle) {
		title = newTitle;
	}

	public void storeFieldContents() {
	}
}
