package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
	 * The central class for the wizard implementation.
	 * <p>
	 * Use the <code>createWizardDialog()</code> methods to get an instance.
	 */
public class WizardDialog extends SplittedDlg implements ActionListener {
	protected JButton previousButton;
	protected JButton nextButton;
	protected JButton finishButton;
	protected JButton cancelButton;

	protected WizardModel wizardModel;

	protected AbstractWizardProgressPanel progressPanel;

	protected SwingWorker worker;
	/**
	 * Set true just before the worker starts and false when processing ends or is interrupted.
	 * cancelButtonPressed uses it to choose between interrupting and hiding.
	 */
	public boolean workerRunning = false;

	/* true when the running step was started by Finish */
	private boolean finishAfterProcessing = false;

	protected JPanel inputPanelContainer;
	protected JPanel progressPanelContainer;
	protected JPanel headerPanelContainer;

	protected WizardInputPanel inputPanel;

	/**
	 * Maps each component disabled by disableComponentTree to the enabled state it had before.
	 * This lets enableComponentTree restore that state instead of enabling everything.
	 */
	protected Hashtable savedEnabledInformation = new Hashtable();

	protected boolean isCanGoBackToEdit = false;

	/**
	 * @return the isCanGoBackToEdit
	 */
	public boolean isCanGoBackToEdit() {
		return isCanGoBackToEdit;
	}

	/**
	 * @param isCanGoBackToEdit the isCanGoBackToEdit to set
	 */
	public void setCanGoBackToEdit(boolean isCanGoBackToEdit) {
		this.isCanGoBackToEdit = isCanGoBackToEdit;
	}

	/**
		 * Create a new wizard dialog. The best way to create a dialog is to use the
		 * <code>createWizardDialog()</code> methods.
		 */
	private WizardDialog(JFrame parent) {
		super(parent);
	}
	private WizardDialog(JDialog parent) {
		super(parent);
	}
	/**
		 * Set-up and return a new WizardDialog.
		 * 
		 * @param parent the owning parent of the dialog. Must be a <code>JDialog</code> or
		 *          a <code>JFrame</code>.
		 * @param modal states whether the dialog is modal or not. Modal dialogs prevents the
		 *          access to the parent while the dialog is active.
		 */
	public static WizardDialog createWizardDialog(Window parent, boolean modal) {
		return WizardDialog.createWizardDialog(parent, modal, false);
	}
	/**
		 * Set-up and return a new WizardDialog.
		 * 
		 * @param parent the owning parent of the dialog. Must be a <code>JDialog</code> or
		 *          a <code>JFrame</code>.
		 * @param modal states whether the dialog is modal or not. Modal dialogs prevents the
		 *          access to the parent while the dialog is active.
		 * @param isCanGoBackToEdit whether the input panel stays enabled while processing.
		 */
	public static WizardDialog createWizardDialog(Window parent, boolean modal, boolean isCanGoBackToEdit) {
		// Only JDialog and JFrame parents are accepted, matching the two private constructors. Any
		// other Window, including null, leads to IllegalArgumentException.
		WizardDialog wizardDialog = null;
		if (parent instanceof JDialog) {
			wizardDialog = new WizardDialog((JDialog) parent);
		} else if (parent instanceof JFrame) {
			wizardDialog = new WizardDialog((JFrame) parent);
		} else {
			throw new IllegalArgumentException("Parent of a WizardDialog must be a JDialog or JFrame.");
		}
		wizardDialog.setModal(modal);
		wizardDialog.setCanGoBackToEdit(isCanGoBackToEdit);
		wizardDialog.initComponents();

		return wizardDialog;
	}
	private void initComponents() {
		// This is replaced by the input panel's own progress panel every time
		// showCurrentInputPanel runs.
		progressPanel = new DefaultWizardProgressPanel();

		getInputPane().setLayout(new BorderLayout());

		inputPanelContainer = new RasterBackgroundPanel(new BorderLayout());
		getInputPane().add(inputPanelContainer, BorderLayout.CENTER);

		headerPanelContainer = new RasterBackgroundPanel(new BorderLayout());

		progressPanelContainer = new RasterBackgroundPanel(new BorderLayout());
		getInputPane().add(progressPanelContainer, BorderLayout.SOUTH);

		cancelButton = new JButton("Cancel");
		cancelButton.setText(Language.getString("wizard.cancel", "Cancel"));
		cancelButton.setBackground((RasterConstants.RASTER_CONTROL_BACKGROUND));

		previousButton = new JButton("< Previous");
		previousButton.setText("< " + Language.getString("wizard.previous", "Previous"));
		previousButton.setBackground((RasterConstants.RASTER_CONTROL_BACKGROUND));

		nextButton = new JButton("Next >");
		nextButton.setBackground((RasterConstants.RASTER_CONTROL_BACKGROUND));
		nextButton.setText(Language.getString("wizard.next", "Next") + " >");

		finishButton = new JButton("Finish");
		finishButton.setText(Language.getString("wizard.finish", "Finish"));
		finishButton.setBackground((RasterConstants.RASTER_CONTROL_BACKGROUND));

		getControlPane().setLayout(new FlowLayout(FlowLayout.RIGHT));
		getControlPane().add(previousButton);
		getControlPane().add(nextButton);
		getControlPane().add(finishButton);
		getControlPane().add(cancelButton);

		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		finishButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter triggers Next; showCurrentInputPanel sets this again for every step.
		getRootPane().setDefaultButton(nextButton);

		setResizable(true);

		// Preferred size is a square of 20 raster units in each direction.
		setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20, RasterConstants.RASTER_SIZE * 20));
	}
	/**
		 * Handler of the wizard's action listener. Will be invoked depending on the action and
		 * calling the appropriate action handler method.
		 * 
		 * @see #previousButtonPressed
		 * @see #nextButtonPressed
		 * @see #finishButtonPressed
		 * @see #cancelButtonPressed
		 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == previousButton) {
			previousButtonPressed();
		}
		if (event.getSource() == nextButton) {
			nextButtonPressed();
		}
		if (event.getSource() == finishButton) {
			finishButtonPressed();
		}
		if (event.getSource() == cancelButton) {
			cancelButtonPressed();
		}
	}
	/**
		 * Handles pressing the cancel button: interrupts a running processing,
		 * otherwise hides the dialog.
		 */
	public void cancelButtonPressed() {
		if (workerRunning) {
			processingInterrupted();
		} else {
			setVisible(false);
		}
	}
	/**
		* Disables all components in <em>comp</em> recursively. Used to disable the 
		* active InputPanel while running processings.
		*/
	protected void disableComponentTree(Component comp) {
		// Records the state at the moment of the call. A component already disabled by an earlier
		// call without a restore in between is recorded as disabled.
		savedEnabledInformation.put(comp, new Boolean(comp.isEnabled()));
		comp.setEnabled(false);

		// Children are visited one by one because disabling a Swing container does not disable the
		// components inside it.
		if (comp instanceof Container) {
			Component[] components = ((Container) comp).getComponents();
			for (int i = 0; i < components.length; i++)
				disableComponentTree(components[i]);
		}
	}
	/**
		* Reenables all before disabled components.
		*/
	public void enableComponentTree() {
		// Nothing to restore when no tree was disabled, for example when isCanGoBackToEdit is
		// true.
		if ((savedEnabledInformation == null) || (savedEnabledInformation.isEmpty())) {
			return;
		}

		Enumeration keyEnumeration = savedEnabledInformation.keys();
		Object key = null;
		while (keyEnumeration.hasMoreElements()) {
			key = keyEnumeration.nextElement();
			((Component) key).setEnabled(((Boolean) savedEnabledInformation.get(key)).booleanValue());
		}

		// Cleared after restoring, so a second call does nothing and the next disable starts from
		// an empty map.
		savedEnabledInformation = new Hashtable();
	}
	/**
		 * Handles pressing the Finish button.
		 * Programmers can override this so that the dialog will do what they want.
		 */
	public void finishButtonPressed() {
		WizardInputPanel currentInputPanel = wizardModel.getCurrentPanelModel().getWizardInputPanel();

		// A failed check keeps the dialog open.
		if (!currentInputPanel.checkFieldContents()) {
			return;
		}
		currentInputPanel.storeFieldContents();

		// dispose and wizardModel.finish run in processingFinished, once the step has completed
		// successfully.
		finishAfterProcessing = true;
		process();
	}
	/**
		 * Handles pressing the next button. If there is an available next page, it will 
		 * be displayed. If it's the last page, then the last panel will be kept with
		 * an disabled next button.
		 */
	public void nextButtonPressed() {
		WizardInputPanel currentInputPanel = wizardModel.getCurrentPanelModel().getWizardInputPanel();
		if (!currentInputPanel.checkFieldContents()) {
			return;
		}
		currentInputPanel.storeFieldContents();

		// The move to the next step is made in processingFinished, and only after the step's
		// processing returns without an exception.
		process();
	}
	/**
		 * Handles pressing the previous button. If there is an available previous page, it will 
		 * be displayed. If it's the first page, then the first panel will be kept with
		 * an disabled previous button.
		 */
	public void previousButtonPressed() {
		// No bounds check here; Previous is enabled only when the model's canPrevious was true at
		// the last showCurrentInputPanel.
		wizardModel.previous();

		showCurrentInputPanel();
	}
	/**
		* Start processing of a panel.
		*/
	public void process() {
		// All navigation is locked while processing, except Cancel, which is how a running step is
		// interrupted.
		setPreviousEnabled(false);
		setNextEnabled(false);
		setCancelEnabled(true);
		setFinishEnabled(false);

		ProgressInfo progressInfo = wizardModel.getCurrentPanelModel().getProgressInfo();
		// The progress area appears only when the step supplies ProgressInfo;
		// showCurrentInputPanel hides it again.
		if (progressInfo != null) {
			progressPanelContainer.setVisible(true);
			progressPanel.setProgressInfo(progressInfo);

			validate();
		}

		worker = new SwingWorker() {
			public Object construct() {
				// Exceptions are returned as the result instead of thrown, so processingFinished
				// can tell failure from success with instanceof Exception.
				try {
					return wizardModel.getCurrentPanelModel().process();
				} catch (Exception e) {
					return e;
				}
			}

			public void finished() {
				System.out.println("Swing worker: Start");
				if (workerRunning && worker == this)
					processingFinished(get());
			}
		};

		// When going back to edit is allowed, the input panel stays usable during processing.
		if (!isCanGoBackToEdit()) {
			disableComponentTree(inputPanel);
		}

		// Set before start so that a Cancel press during processing goes to processingInterrupted.
		workerRunning = true;
		worker.start();
	}
	/**
		* Called after the worker thread finished it's work.
		* @param result is the returning value (exception or other) of the worker thread
		*/
	public void processingFinished(Object result) {
		boolean finishing = finishAfterProcessing;
		finishAfterProcessing = false;
		// Restores the input panel before an error dialog or the next step is shown.
		enableComponentTree();

		workerRunning = false;
		progressPanelContainer.removeAll();

		repaint();
		// On failure the model stays on the same step and its panel is shown again. On success the
		// model advances first.
		if (result instanceof Exception) {
			inputPanel.handleProcessException((Exception) result);
		} else {
			inputPanel.processingFinished();
			if (finishing) {
				dispose();
				wizardModel.finish();
				return;
			}
	
			// A null result means there is no further step. The current panel is then left as it
			// is, without reloading.
			if (wizardModel.next() == null) {// no further step
				return;
			}
		}
		showCurrentInputPanel(); // show the current model's input panel
	}
	/**
		* Stop the worker thread and show the current panel (without processing the rest of it). 
		*/
	public void processingInterrupted() {
		worker.interrupt();
		// Cleared after the interrupt, so a later Cancel hides the dialog instead of interrupting
		// again.
		workerRunning = false;
		finishAfterProcessing = false;
        enableComponentTree();

		progressPanelContainer.removeAll();

		validate();
		repaint();

		showCurrentInputPanel();
	}
	/**
		 * Enable / disable the cancel button depending on the parameter.
		 */
	public void setCancelEnabled(boolean newValue) {
		cancelButton.setEnabled(newValue);
	}
	/**
		 * Enable / disable the finish button depending on the parameter.
		 */
	public void setFinishEnabled(boolean newValue) {
		finishButton.setEnabled(newValue);
	}
	/**
		 * Enable / disable the next button depending on the parameter.
		 */
	public void setNextEnabled(boolean newValue) {
		nextButton.setEnabled(newValue);
	}
	/**
		 * Enable / disable the previous button depending on the parameter.
		 */
	public void setPreviousEnabled(boolean newValue) {
		previousButton.setEnabled(newValue);
	}
	/**
		 * Set the model that's to display. The model will have all needed data to display all
		 * panels and proceed the work.
		 */
	public void setWizardModel(WizardModel wizardModel) {
		this.wizardModel = wizardModel;
	}
	/**
		 * Shows the input panel of the model's current step.
		 * Update the title of the dialog and loads the data of the new panel.
		 * Disable / enable the buttons depending on the possible follow actions.
		 */
	public void showCurrentInputPanel() {
		WizardPanelModel panelModel = wizardModel.getCurrentPanelModel();
		inputPanel = panelModel.getWizardInputPanel();

		// The step number is 1-based, so index 0 shows as step 1. The key itself is the fallback
		// text.
		setTitle(wizardModel.getTitle() + " - " + Language.getString("wizard.step", "wizard.step") + " " + (wizardModel.getCurrentPanelModelIndex() + 1));

		inputPanel.setLabels();
		inputPanel.loadFieldContents();

		// The previous step's panel is removed before the new one is added, so only one step is
		// shown.
		inputPanelContainer.removeAll();
		
		addTitlePanel();

		progressPanelContainer.removeAll();
		// Each step brings its own progress panel, kept hidden until process shows it.
		progressPanel = inputPanel.getProgressPanel();
		progressPanelContainer.add(progressPanel);
		progressPanelContainer.setVisible(false);

		// Button states come from the model for the step now shown.
		setPreviousEnabled(wizardModel.canPrevious());
		setNextEnabled(wizardModel.canNext());
		setFinishEnabled(wizardModel.canFinish());
		setCancelEnabled(wizardModel.canCancel());
		getRootPane().setDefaultButton(nextButton);

		invalidate();
		repaint();
	}
	/**
	 * Show current main panel with a title panel (containing the panel's title)
	 * and the panel of current step
	 */
	protected void addTitlePanel() {
		JPanel headerPanel = new RasterBackgroundPanel(new BorderLayout(0, 0));
		headerPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		headerPanel.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		DefaultTitlePanel titlePanel = new DefaultTitlePanel(inputPanel.getTitle());
		// Adding the input panel here takes it out of its earlier parent, because a Swing
		// component has only one parent.
		titlePanel.getContentPane().add(inputPanel);
		inputPanelContainer.add(headerPanel);
		headerPanel.add(titlePanel, BorderLayout.CENTER);
		inputPanel.revalidate();
	}
	/**
		 * Show the wizard; invokes showCurrentInputPanel first.
		 */
	public void showWizardDialog() {
		// The panel is built before setVisible, since setVisible(true) blocks on a modal dialog
		// until it is hidden.
		showCurrentInputPanel();
		setVisible(true);
	}
	/**
		 * Override the default finish button label text.
		 * @param finishButtonText the new label text
		 */
	public void setFinishButtonText(String finishButtonText) {
		finishButton.setText(finishButtonText);
	}
	/**
	 * @return the inputPanel
	 */
	public WizardInputPanel getInputPanel() {
		return inputPanel;
	}
}
