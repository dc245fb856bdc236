/*
 * Runs a step-by-step wizard dialog driven by a WizardModel, showing each step's input panel
 * inside a titled panel above Previous, Next, Finish and Cancel buttons. Next and Finish validate
 * and store the fields, then run the current step's process() in a SwingWorker while the input
 * panel tree is disabled and its prior enabled states are kept in savedEnabledInformation. When
 * the worker completes, processingFinished restores those states and then either lets the panel
 * handle the exception, closes the dialog after Finish, or advances the model. Cancel during
 * processing interrupts the worker instead. Instances come only from createWizardDialog, and
 * setWizardModel must be called before showWizardDialog, because every step method reads
 * wizardModel.
 */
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

public class WizardDialog extends SplittedDlg implements ActionListener {

protected JButton previousButton;

protected JButton nextButton;

protected JButton finishButton;

protected JButton cancelButton;

protected WizardModel wizardModel;

protected AbstractWizardProgressPanel progressPanel;

protected SwingWorker worker;

/**
 * True from the start of a worker in process() until processingFinished or processingInterrupted
 * runs. Cancel uses it to choose between interrupting and hiding, and the worker's finished()
 * ignores its result once it is false.
 */
public boolean workerRunning = false;

/* true when the running step was started by Finish */
private boolean finishAfterProcessing = false;

protected JPanel inputPanelContainer;

protected JPanel progressPanelContainer;

protected JPanel headerPanelContainer;

protected WizardInputPanel inputPanel;

/**
 * Maps each component disabled by disableComponentTree to its enabled state before that call;
 * enableComponentTree restores from it and then replaces it with an empty table.
 */
protected Hashtable savedEnabledInformation = new Hashtable();

/**
 * Both constructors are private, so creation goes through createWizardDialog, which always runs
 * initComponents.
 */
private WizardDialog(JFrame parent) {

  super(parent);

}

private WizardDialog(JDialog parent) {

  super(parent);

}

/**
 * The parent's runtime type picks which superclass constructor is used; any other Window, and also
 * null, fails the instanceof checks and raises IllegalArgumentException.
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

  // This panel is only a placeholder until showCurrentInputPanel replaces it with the current
  // step's own progress panel.
  progressPanel = new DefaultWizardProgressPanel();
  getInputPane().setLayout(new BorderLayout());

  inputPanelContainer = new RasterBackgroundPanel(new BorderLayout());
  getInputPane().add(inputPanelContainer, BorderLayout.CENTER);
  headerPanelContainer = new RasterBackgroundPanel(new BorderLayout());
  progressPanelContainer = new RasterBackgroundPanel(new BorderLayout());
  getInputPane().add(progressPanelContainer, BorderLayout.SOUTH);

  // Create the buttonbar
  cancelButton = new JButton("Cancel");
  cancelButton.setText(Language.getString("wizard.cancel", "Cancel"));
  cancelButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
  previousButton = new JButton("< Previous");
  previousButton.setText("< "
      + Language.getString("wizard.previous", "Previous"));
  previousButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);

  nextButton = new JButton("Next >");
  nextButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
  nextButton.setText(Language.getString("wizard.next", "Next") + " >");

  finishButton = new JButton("Finish");
  finishButton.setText(Language.getString("wizard.finish", "Finish"));
  finishButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);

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
  setPreferredSize(new Dimension(600, 500));

}

@Override
public void actionPerformed(ActionEvent event) {

  // Each branch compares object identity with one button, so an event runs at most one handler.
  if (event.getSource() == previousButton) previousButtonPressed();
  if (event.getSource() == nextButton) nextButtonPressed();
  if (event.getSource() == finishButton) finishButtonPressed();
  if (event.getSource() == cancelButton) cancelButtonPressed();

}

public void cancelButtonPressed() {

  // While a step is processing, Cancel aborts that step and stays on the same input panel instead
  // of hiding the dialog.
  if (workerRunning)
    processingInterrupted();
  else
    setVisible(false);

}

/**
 * Disables the whole component tree, i.e. Tree tuples with a main component comp and its children rooted in comp.
 * 
 * @param comp
 *          root of the subtree that shall be disabled
 */
protected void disableComponentTree(Component comp) {

  // The state is saved before disabling, so a component that was already disabled stays disabled
  // after enableComponentTree; the recursion reaches every nested child of a Container.
  savedEnabledInformation.put(comp, new Boolean(comp.isEnabled()));
  comp.setEnabled(false);
  if (comp instanceof Container) {
    Component[] components = ((Container) comp).getComponents();
    for (int i = 0; i < components.length; i++) {
      this.disableComponentTree(components[i]);
    }
  }

}

/**
 * Enables the whole component tree, i.e. Tree tuples with a main component comp and its children rooted in comp.
 */
public void enableComponentTree() {

  // Returns at once when nothing was saved, e.g. a second restore with no disable in between.
  if (savedEnabledInformation == null || savedEnabledInformation.isEmpty()) return;
  Enumeration keyEnumeration = savedEnabledInformation.keys();
  Component component = null;
  while (keyEnumeration.hasMoreElements()) {
    component = (Component) keyEnumeration.nextElement();
    component.setEnabled(((Boolean) savedEnabledInformation.get(component)).booleanValue());
  }
  // A fresh table makes the next disable start with no stale entries.
  savedEnabledInformation = new Hashtable();

}

public void finishButtonPressed() {

  WizardInputPanel currentInputPanel = wizardModel.getCurrentPanelModel()
      .getWizardInputPanel();
  // Invalid fields keep the user on this step, and nothing is stored or processed.
  if (!currentInputPanel.checkFieldContents()) return;
  currentInputPanel.storeFieldContents();

  // dispose and wizardModel.finish run in processingFinished, once the step has completed
  // successfully.
  finishAfterProcessing = true;
  // The flag must be set before process() starts the worker, because processingFinished reads and
  // clears it.
  this.process();

}

public void nextButtonPressed() {

  WizardInputPanel currentInputPanel = wizardModel.getCurrentPanelModel()
      .getWizardInputPanel();
  if (!currentInputPanel.checkFieldContents()) return;
  currentInputPanel.storeFieldContents();
  this.process();

}

public void previousButtonPressed() {

  // Going back runs no processing and neither checks nor stores the current fields.
  wizardModel.previous();
  showCurrentInputPanel();

}

public void process() {

  // During processing every navigation button is disabled and only Cancel stays active.
  setPreviousEnabled(false);
  setNextEnabled(false);
  setCancelEnabled(true);
  setFinishEnabled(false);

  ProgressInfo progressInfo = wizardModel.getCurrentPanelModel().getProgressInfo();
  // The progress area is shown only when the step supplies a ProgressInfo; setProgressInfo
  // registers the panel as a listener on it.
  if (progressInfo != null) {
    progressPanelContainer.setVisible(true);
    progressPanel.setProgressInfo(progressInfo);
    validate();
  }

  worker = new SwingWorker() {

    @Override
    public Object construct() {

      try {
        // A thrown exception is returned as the result, so failures reach processingFinished as a
        // value rather than propagating out of the worker.
        return wizardModel.getCurrentPanelModel().process();
      } catch (Exception e) {
        return e;
      }

    }

    @Override
    public void finished() {

      System.out.println("Swing worker: Start");
      // Drops results from a stale worker: processingInterrupted clears workerRunning, and a later
      // process() call reassigns worker.
      if (workerRunning && worker == this)
        WizardDialog.this.processingFinished(get());

    }

  };
  // The input tree is disabled before the worker starts, so the user cannot edit fields while they
  // are being processed.
  disableComponentTree(inputPanel);
  workerRunning = true;

  worker.start();

}

public void processingFinished(Object o) {

  // Copying and then clearing the flag keeps later Next steps from being treated as finishing.
  boolean finishing = finishAfterProcessing;
  finishAfterProcessing = false;
  enableComponentTree();
  workerRunning = false;

  // The progress panel is removed here; showCurrentInputPanel adds the panel for the step it
  // shows.
  progressPanelContainer.removeAll();
  repaint();

  // On an exception, the panel handles it and the same step is shown again. On success after
  // Finish the dialog closes; else the model advances, and a null from next() leaves the display
  // unchanged.
  if (o instanceof Exception)
    inputPanel.handleProcessException((Exception) o);
  else {
    inputPanel.processingFinished();
    if (finishing) {
      dispose();
      wizardModel.finish();
      return;
    }
    if (wizardModel.next() == null) return;
  }
  showCurrentInputPanel();

}

public void processingInterrupted() {

  // Clearing workerRunning after the interrupt makes the worker's finished() ignore any result it
  // still delivers.
  worker.interrupt();
  workerRunning = false;
  finishAfterProcessing = false;
  enableComponentTree();

  progressPanelContainer.removeAll();

  validate();
  repaint();

  // Shows the model's current, unadvanced step again and reloads its fields.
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

/**
 * @param wizardModel
 *          The wizardModel to set.
 */
public void setWizardModel(WizardModel wizardModel) {

  this.wizardModel = wizardModel;

}

public void showCurrentInputPanel() {

  WizardPanelModel panelModel = wizardModel.getCurrentPanelModel();
  // Rebuilds the whole view from the model's current step. For example, title "Import" at index 0
  // gives "Import - <step text> 1"; if no translation is found, the key itself is used as the step
  // text.
  inputPanel = panelModel.getWizardInputPanel();

  setTitle(wizardModel.getTitle()
      + " - "
      + Language.getString("wizard.step", "wizard.step")
      + " "
      + (wizardModel.getCurrentPanelModelIndex() + 1));

  inputPanel.setLabels();
  inputPanel.loadFieldContents();

  inputPanelContainer.removeAll();
  addTitlePanel();

  progressPanelContainer.removeAll();
  progressPanel = inputPanel.getProgressPanel();
  progressPanelContainer.add(progressPanel);
  // Kept hidden until process() finds a ProgressInfo for the step.
  progressPanelContainer.setVisible(false);

  // Button states come only from the model, and they undo the disabling done in process().
  setPreviousEnabled(wizardModel.canPrevious());
  setNextEnabled(wizardModel.canNext());
  setFinishEnabled(wizardModel.canFinish());
  setCancelEnabled(wizardModel.canCancel());

  getRootPane().setDefaultButton(nextButton);

  invalidate();
  repaint();

}

protected void addTitlePanel() {

  // Wraps the input panel in a DefaultTitlePanel with the panel's own title and a 12 px strut
  // above it. This relies on showCurrentInputPanel having set inputPanel and emptied
  // inputPanelContainer first.
  JPanel contentPane = new RasterBackgroundPanel(new BorderLayout(0, 0));
  contentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
  contentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);

  DefaultTitlePanel titlePanel = new DefaultTitlePanel(inputPanel.getTitle());
  titlePanel.getContentPane().add(inputPanel);

  inputPanelContainer.add(contentPane);
  contentPane.add(titlePanel, BorderLayout.CENTER);

  inputPanel.revalidate();

}

public void showWizardDialog() {

  // The step is built before setVisible because, for a modal dialog, setVisible(true) blocks until
  // the dialog is hidden.
  this.showCurrentInputPanel();
  this.setVisible(true);

}

public void setFinishButtonText(String text) {

  // Replaces the localized Finish text set in initComponents.
  this.finishButton.setText(text);

}

public WizardInputPanel getInputPanel() {

  return inputPanel;

}

}
