/*
 * Runs a multi-step wizard over a WizardModel. The four buttons reach actionPerformed; Next and
 * Finish first check and store the current input panel, then process runs the current panel
 * model's process on a SwingWorker while the panel tree is disabled. The result comes back through
 * processingFinished, which restores the enabled states and either reports an exception, closes
 * the dialog and calls the model's finish, or advances the model and redraws.
 * showCurrentInputPanel rebuilds the title, content, progress area and button states from the
 * model after each move. setWizardModel must be called before showWizardDialog, since every step
 * reads wizardModel.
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

    /**
     * Wizard progress panel.
     */
    protected AbstractWizardProgressPanel progressPanel;

    /**
     * Worker for the current step's processing; replaced on each call to process and interrupted
     * by processingInterrupted.
     */
    protected SwingWorker worker;
    /**
     * True from the moment process starts the worker until processingFinished or
     * processingInterrupted; it decides whether Cancel interrupts processing or hides the dialog.
     */
    public boolean workerRunning = false;
    protected JPanel inputPanelContainer;
    protected JPanel progressPanelContainer;
    protected JPanel headerPanelContainer;
    protected WizardInputPanel inputPanel;
    /**
     * Maps each component disabled by disableComponentTree to its enabled flag before disabling,
     * so enableComponentTree can put back the exact prior state instead of enabling everything.
     */
    protected Hashtable savedEnabledInformation = new Hashtable();
    /**
     * Set by finishButtonPressed and read once by processingFinished, which tells a finishing run
     * apart from a plain Next run that uses the same process path.
     */
    private boolean finishRequested = false;

    private WizardDialog(JFrame parent) {
        super(parent);
    }

    private WizardDialog(JDialog parent) {
        super(parent);
    }

    /**
     * Creates a wizard dialog for the given parent, which must be a JDialog or JFrame.
     */
    public static WizardDialog createWizardDialog(Window parent, boolean modal) {

        // Only JDialog and JFrame parents are accepted, because the private constructors pass the
        // parent on to the superclass constructor of the matching type; any other Window throws
        // IllegalArgumentException.
        WizardDialog dialog = null;
        if (parent instanceof JDialog) {
            dialog = new WizardDialog((JDialog) parent);
        } else if (parent instanceof JFrame) {
            dialog = new WizardDialog((JFrame) parent);
        } else {
            throw new IllegalArgumentException("Parent of a WizardDialog must be a JDialog or JFrame.");
        }
        dialog.setModal(modal);
        // Components are built only after the instance exists, so every dialog gets its buttons
        // and containers through this factory.
        dialog.initComponents();
        return dialog;
    }

    private void initComponents() {
        progressPanel = new DefaultWizardProgressPanel();

        getInputPane().setLayout(new BorderLayout());
        inputPanelContainer = new RasterBackgroundPanel(new BorderLayout());
        getInputPane().add(inputPanelContainer, BorderLayout.CENTER);

        headerPanelContainer = new RasterBackgroundPanel(new BorderLayout());
        progressPanelContainer = new RasterBackgroundPanel(new BorderLayout());

        // The progress container sits below the input container; showCurrentInputPanel hides it
        // and process shows it only when the step supplies progress information.
        getInputPane().add(progressPanelContainer, BorderLayout.SOUTH);

        cancelButton = new JButton("Cancel");
        cancelButton.setText(Language.getString("wizard.cancel", "Cancel"));
        cancelButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);

        previousButton = new JButton("< Previous");
        previousButton.setText("< " + Language.getString("wizard.previous", "Previous"));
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


        // Listen to the buttons
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        finishButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Next is the default button, so Enter triggers Next; showCurrentInputPanel sets this
        // again after each redraw.
        getRootPane().setDefaultButton(nextButton);
        setResizable(true);
        setPreferredSize(new Dimension(600, 500));

    }

    /**
     * The sources are tested one by one; each event matches at most one button, so at most one
     * handler runs.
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

    public void cancelButtonPressed() {
        // While a step is being processed, Cancel stops the processing and keeps the dialog open
        // instead of hiding it.
        if (workerRunning) {
            processingInterrupted();
        }

        else {
            setVisible(false);
        }
    }

    protected void disableComponentTree(Component comp) {
        // The state is recorded before disabling, then the method recurses into every child, so
        // the whole subtree is stored and switched off.
        savedEnabledInformation.put(comp, Boolean.valueOf(comp.isEnabled()));
        comp.setEnabled(false);
        if (comp instanceof Container) {
            Container container = (Container) comp;
            Component[] contents = container.getComponents();
            for (int i = 0; i < contents.length; i++) {
                disableComponentTree(contents[i]);
            }
        }
    }

    public void enableComponentTree() {
        if (savedEnabledInformation != null && !savedEnabledInformation.isEmpty()) {
            Enumeration keyEnumeration = savedEnabledInformation.keys();
            Object current = null;
            while (keyEnumeration.hasMoreElements()) {
                current = keyEnumeration.nextElement();
                ((Component) current).setEnabled(((Boolean) savedEnabledInformation.get(current)).booleanValue());
            }
            // A fresh table is used after restoring, so the next disable round records states
            // anew.
            savedEnabledInformation = new Hashtable();
        }
    }

    /**
     * process() only starts the worker, so dispose and wizardModel.finish run in processingFinished
     * once the result has come back without an exception.
     */
    public void finishButtonPressed() {
        WizardInputPanel inputPanel = wizardModel.getCurrentPanelModel().getWizardInputPanel();
        if (!inputPanel.checkFieldContents()) {
            return;
        }
        inputPanel.storeFieldContents();

        finishRequested = true;
        process();
    }

    public void nextButtonPressed() {
        // This local panel comes from the model and shadows the inputPanel field; if
        // checkFieldContents returns false nothing is stored or processed and the user stays on
        // the step.
        WizardInputPanel inputPanel = wizardModel.getCurrentPanelModel().getWizardInputPanel();
        if (!inputPanel.checkFieldContents()) {
            return;
        }
        inputPanel.storeFieldContents();
        process();
    }

    public void previousButtonPressed() {
        // The index goes down without a check; Previous is only enabled when canPrevious is true,
        // that is, when the index is above zero.
        wizardModel.previous();
        showCurrentInputPanel();
    }

    public void process() {
        // All navigation is locked during processing and only Cancel stays usable, so the user can
        // stop the worker but cannot move between steps.
        setPreviousEnabled(false);
        setNextEnabled(false);
        setCancelEnabled(true);
        setFinishEnabled(false);
        ProgressInfo progressInfo = wizardModel.getCurrentPanelModel().getProgressInfo();
        if (progressInfo != null) {
            progressPanelContainer.setVisible(true);
            progressPanel.setProgressInfo(progressInfo);
            validate();
        }

        worker = new SwingWorker() {

            public Object construct() {
                try {
                    // Exceptions are returned as the result instead of thrown, so finished can
                    // hand them to processingFinished, which checks the result with instanceof
                    // Exception.
                    return wizardModel.getCurrentPanelModel().process();
                } catch (Exception ex) {
                    return ex;
                }
            }

            public void finished() {
                System.out.println("Swing worker: Start");
                processingFinished(get());
            }
        };

        // The field set by showCurrentInputPanel is disabled, so showCurrentInputPanel must have
        // run before process.
        disableComponentTree(inputPanel);
        workerRunning = true;

        worker.start();

    }

    public void processingFinished(Object result) {
        // The flag is copied and cleared first, so a later Next run is not treated as a finish.
        boolean finishing = finishRequested;
        finishRequested = false;
        enableComponentTree();
        workerRunning = false;
        progressPanelContainer.removeAll();
        repaint();

        // On an exception the model does not advance; the panel shows the error and the same step
        // is redrawn by showCurrentInputPanel.
        if (result instanceof Exception) {
            inputPanel.handleProcessException((Exception) result);
        } else {
            inputPanel.processingFinished();
            if (finishing) {
                // On a finishing run the dialog is closed before the model stores the data of
                // every visited step.
                dispose();
                wizardModel.finish();
                return;
            }
            // A null from next means there is no following step; the method then returns without
            // redrawing.
            if (wizardModel.next() == null) {
                return;
            }
        }
        showCurrentInputPanel();
    }

    public void processingInterrupted() {
        // Flags, enabled states and the progress area are reset the same way processingFinished
        // does, and the current step is redrawn, so the user can try again.
        worker.interrupt();
        workerRunning = false;
        finishRequested = false;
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

    public void showCurrentInputPanel() {

        WizardPanelModel panelModel = wizardModel.getCurrentPanelModel();
        inputPanel = panelModel.getWizardInputPanel();

        // The title is the model title, the localized step word and the one-based step number; for
        // index 1 it ends with " 2".
        setTitle(wizardModel.getTitle() + " - " + Language.getString("wizard.step", "wizard.step") + " " + (wizardModel.getCurrentPanelModelIndex() + 1));
        inputPanel.setLabels();
        inputPanel.loadFieldContents();

        inputPanelContainer.removeAll();
        addTitlePanel();

        progressPanelContainer.removeAll();
        // Each step supplies its own progress panel; it is added here but kept hidden until
        // process finds progress information.
        progressPanel = inputPanel.getProgressPanel();
        progressPanelContainer.add(progressPanel);
        progressPanelContainer.setVisible(false);

        // Button states come straight from the model, which undoes the locking done in process.
        setPreviousEnabled(wizardModel.canPrevious());
        setNextEnabled(wizardModel.canNext());
        setFinishEnabled(wizardModel.canFinish());
        setCancelEnabled(wizardModel.canCancel());

        getRootPane().setDefaultButton(nextButton);
        invalidate();
        repaint();
    }


    protected void addTitlePanel() {


        JPanel topPanel = new RasterBackgroundPanel(new BorderLayout(0, 0));
        topPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        topPanel.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        // The input panel is placed inside a titled panel that shows its title, beneath a 12-pixel
        // strut at the top.
        DefaultTitlePanel titlePanel = new DefaultTitlePanel(inputPanel.getTitle());
        titlePanel.getContentPane().add(inputPanel);
        inputPanelContainer.add(topPanel);
        topPanel.add(titlePanel, BorderLayout.CENTER);

        inputPanel.revalidate();
    }

    /**
     * Shows the current wizard panel and makes the dialog visible.
     */
    public void showWizardDialog() {

        showCurrentInputPanel();
        setVisible(true);

    }


    public void setFinishButtonText(String text) {
        finishButton.setText(text);
    }

    public WizardInputPanel getInputPanel() {
        return inputPanel;
    }

}
