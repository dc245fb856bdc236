/*
 * Runs a multi-step wizard in a dialog, driven by a WizardModel that holds the chain of step
 * models. showCurrentInputPanel builds the view for the current step. Next and Finish first check
 * and store the step's fields, then process() runs the step's work on a SwingWorker while the
 * input panel is disabled and only Cancel stays enabled. When the worker ends, processingFinished
 * restores the panel and then advances the model, reports the exception, or closes the dialog when
 * Finish started the step. setWizardModel must be called before the dialog is shown, because every
 * step is read from the model.
 */
package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WizardDialog extends SplittedDlg implements
		ActionListener {
	protected JButton previousButton;

	protected JButton nextButton;

	protected JButton finishButton;

	protected JButton cancelButton;

	protected WizardModel wizardModel;

	protected AbstractWizardHeaderPanel headerPanel;

	protected AbstractWizardProgressPanel progressPanel;

	/**
	 * The latest worker started by process(); its finished() compares itself against this field,
	 * so a result from an older worker is ignored.
	 */
	protected SwingWorker worker;

	/* true while the current step is being processed */
	public boolean workerRunning = false;

	/* true when the running step was started by Finish */
	private boolean finishAfterProcessing = false;

	protected JPanel inputPanelContainer;

	protected JPanel progressPanelContainer;

	protected JPanel headerPanelContainer;

	protected WizardInputPanel inputPanel;

	/**
	 * Maps each component disabled by disableComponentTree to its enabled state before disabling;
	 * enableComponentTree empties it after restoring.
	 */
	protected Hashtable savedEnabledInformation = new Hashtable();

	private WizardDialog(JFrame parent) {
		super(parent);
	}

	private WizardDialog(JDialog parent) {
		super(parent);
	}

	/**
	 * The only way to build the dialog, since both constructors are private; a parent that is
	 * neither a JDialog nor a JFrame, including null, throws IllegalArgumentException.
	 */
	public static WizardDialog createWizardDialog(Window parent, boolean modal) {
		WizardDialog wizardDialog = null;
		if (parent instanceof JDialog) {
			wizardDialog = new WizardDialog((JDialog) parent);
		} else if (parent instanceof JFrame) {
			wizardDialog = new WizardDialog((JFrame) parent);
		} else {
			throw new IllegalArgumentException(
					"Parent of a WizardDialog must be a JDialog or JFrame.");
		}
		wizardDialog.setModal(modal);
		wizardDialog.initComponents();
		return wizardDialog;
	}

	private void initComponents() {
		headerPanel = new DefaultHeaderPanel();

		progressPanel = new DefaultWizardProgressPanel();

		getInputPane().setLayout(new BorderLayout());
		inputPanelContainer = new JPanel(new BorderLayout());
		getInputPane().add(inputPanelContainer, BorderLayout.CENTER);
		headerPanelContainer = new JPanel(new BorderLayout());
		headerPanelContainer.add(headerPanel);
		getInputPane().add(headerPanelContainer, BorderLayout.NORTH);
		progressPanelContainer = new JPanel(new BorderLayout());
		getInputPane().add(progressPanelContainer, BorderLayout.SOUTH);

		cancelButton = new JButton("Cancel");
		cancelButton.setText(Language.getString("wizard.cancel", "Cancel"));

		previousButton = new JButton("< Previous");
		previousButton.setText("< "
				+ Language.getString("wizard.previous", "Previous"));
		nextButton = new JButton("Next >");
		nextButton.setText(Language.getString("wizard.next", "Next") + " >");
		finishButton = new JButton("Finish");
		finishButton.setText(Language.getString("wizard.finish", "Finish"));

		getControlPane().setLayout(new FlowLayout(FlowLayout.RIGHT));

		getControlPane().add(previousButton);
		getControlPane().add(nextButton);
		getControlPane().add(finishButton);
		getControlPane().add(cancelButton);

		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		finishButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter triggers Next; showCurrentInputPanel sets this again for each step.
		getRootPane().setDefaultButton(nextButton);
		setResizable(true);
		// Initial size is 450x300, smaller than the 450x400 that getPreferredSize reports.
		this.setSize(450, 300);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == previousButton)
			previousButtonPressed();
		if (event.getSource() == nextButton)
			nextButtonPressed();
		if (event.getSource() == finishButton)
			finishButtonPressed();
		if (event.getSource() == cancelButton)
			cancelButtonPressed();
	}

	/**
	 * While a step is running, Cancel aborts that step and keeps the dialog open; otherwise it
	 * only hides the dialog without disposing it.
	 */
	public void cancelButtonPressed() {
		if (this.workerRunning) {
			processingInterrupted();
		} else {
			setVisible(false);
		}
	}

	/**
	 * Records each component's state before disabling it, recursing through containers, so
	 * enableComponentTree restores components that were already disabled as disabled instead of
	 * enabling them.
	 */
	protected void disableComponentTree(Component comp) {
		savedEnabledInformation.put(comp, Boolean.valueOf(comp.isEnabled()));
		comp.setEnabled(false);
		if (comp instanceof Container) {
			Component[] components = ((Container) comp).getComponents();
			for (int i = 0; i < components.length; i++) {
				disableComponentTree(components[i]);
			}
		}
	}

	/**
	 * Puts every recorded component back to its saved state, then starts a fresh table; does
	 * nothing when nothing was recorded.
	 */
	public void enableComponentTree() {
		if ((savedEnabledInformation == null)
				|| (savedEnabledInformation.isEmpty()))
			return;

		Enumeration keyEnumeration = savedEnabledInformation.keys();
		Object key = null;
		while (keyEnumeration.hasMoreElements()) {
			key = keyEnumeration.nextElement();
			((Component) key).setEnabled(((Boolean) savedEnabledInformation
					.get(key)).booleanValue());
		}

		savedEnabledInformation = new Hashtable();

	}

	/**
	 * process() only starts the worker and returns. dispose() and finish() therefore run in
	 * processingFinished, once the step has completed successfully.
	 */
	public void finishButtonPressed() {
		WizardInputPanel currentInputPanel = wizardModel
				.getCurrentPanelModel().getWizardInputPanel();
		// A failed check leaves the dialog on the current step with nothing stored.
		if (!currentInputPanel.checkFieldContents()) {
			return;
		}
		currentInputPanel.storeFieldContents();
		// processingFinished reads and clears this flag; processingInterrupted resets it, so a
		// cancelled Finish does not close the dialog later.
		finishAfterProcessing = true;
		this.process();
	}

	public Dimension getPreferredSize() {
		return new Dimension(450, 400);
	}

	public void nextButtonPressed() {
		WizardInputPanel currentInputPanel = wizardModel
				.getCurrentPanelModel().getWizardInputPanel();
		if (!currentInputPanel.checkFieldContents()) {
			return;
		}
		currentInputPanel.storeFieldContents();
		process();
	}

	/**
	 * Goes back without checking or storing the current fields; the earlier step's panel reloads
	 * its own contents in showCurrentInputPanel.
	 */
	public void previousButtonPressed() {
		wizardModel.previous();
		showCurrentInputPanel();
	}

	public void process() {
		setPreviousEnabled(false);
		setNextEnabled(false);
		setCancelEnabled(true);
		setFinishEnabled(false);
		ProgressInfo progressInfo = wizardModel.getCurrentPanelModel()
				.getProgressInfo();
		// The progress area appears only when the step model supplies a ProgressInfo, and the
		// default WizardPanelModel returns null.
		if (progressInfo != null) {
			progressPanelContainer.setVisible(true);
			progressPanel.setProgressInfo(progressInfo);
			validate();
		}
		
		worker = new SwingWorker() {
			public Object construct() {
				// Exceptions are returned as the result rather than thrown, so processingFinished
				// can tell failure from success with instanceof.
				try {
					return wizardModel.getCurrentPanelModel().process();
				} catch (Exception e) {
					return e;
				}
			}

			public void finished() {
				// Drops the result if the step was cancelled, which sets workerRunning to false,
				// or if a newer worker has replaced this one.
				if (workerRunning && worker == this)
					processingFinished(this.get());
			}
		};
		// The panel is disabled and workerRunning is set before start, so the guard in finished()
		// already sees true.
		disableComponentTree(inputPanel);
		workerRunning = true;
		worker.start();
	}

	public void processingFinished(Object o) {
		// The Finish flag is captured and cleared first so it cannot carry over to a later step.
		boolean finishing = finishAfterProcessing;
		finishAfterProcessing = false;
		enableComponentTree();
		workerRunning = false;
		progressPanelContainer.removeAll();
		repaint();
		// On failure the wizard stays on the same step and its panel reports the exception; on
		// success it moves to the next step, or, after Finish, disposes the dialog before calling
		// finish() on the model.
		if (o instanceof Exception) {

			inputPanel.handleProcessException((Exception) o);

		} else {
			inputPanel.processingFinished();
			if (finishing) {
				dispose();
				wizardModel.finish();
				return;
			}
			wizardModel.next();
		}
		showCurrentInputPanel();
	}

	/**
	 * Setting workerRunning to false makes the worker's finished() discard any result; the panel
	 * states are then restored and the current step is redrawn.
	 */
	public void processingInterrupted() {
		worker.interrupt();
		workerRunning = false;
		finishAfterProcessing = false;
		enableComponentTree();
		progressPanelContainer.removeAll();
		validate();
		repaint();
		showCurrentInputPanel();
	}

	public void setCancelEnabled(boolean newValue) {
		cancelButton.setEnabled(newValue);
	}

	public void setFinishEnabled(boolean newValue) {
		finishButton.setEnabled(newValue);
	}

	public void setNextEnabled(boolean newValue) {
		nextButton.setEnabled(newValue);
	}

	public void setPreviousEnabled(boolean newValue) {
		previousButton.setEnabled(newValue);
	}

	public void setWizardModel(WizardModel wizardModel) {
		this.wizardModel = wizardModel;
	}

	/**
	 * Rebuilds the view from the model's current step: it reloads the panel's labels and fields,
	 * swaps in that panel's progress panel (hidden until process() shows it), and sets each button
	 * from the model's can* rules.
	 */
	public void showCurrentInputPanel() {
		WizardPanelModel panelModel = wizardModel.getCurrentPanelModel();
		inputPanel = panelModel.getWizardInputPanel();
		// The step number is 1-based: with model title "wizard" at index 0 the title is "wizard -
		// ", then the step text, then " 1".
		setTitle(wizardModel.getTitle()
				+ " - "
				+ Language.getString("wizard.step", "wizard.step")
				+ " "
				+ (wizardModel.getCurrentPanelModelIndex() + 1));
		inputPanel.setLabels();
		inputPanel.loadFieldContents();
		inputPanelContainer.removeAll();
		inputPanelContainer.add(inputPanel);
		headerPanel.setHeader(inputPanel.getTitle());
		progressPanelContainer.removeAll();
		// The input panel supplies the progress panel on each call, so process() registers the
		// ProgressInfo with the panel shown for this step.
		progressPanel = inputPanel.getProgressPanel();
		progressPanelContainer.add(progressPanel);
		progressPanelContainer.setVisible(false);
		setPreviousEnabled(wizardModel.canPrevious());
		setNextEnabled(wizardModel.canNext());
		setFinishEnabled(wizardModel.canFinish());
		setCancelEnabled(wizardModel.canCancel());
		getRootPane().setDefaultButton(nextButton);
		invalidate();
		repaint();
	}

	/**
	 * Needs a model set through setWizardModel, because the first step is read from it.
	 */
	public void showWizardDialog() {
		showCurrentInputPanel();
		setVisible(true);
	}
}
