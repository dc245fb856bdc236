/*
 * Shows a block's parameters as tabs in a dialog. Each Parameter supplies one or more
 * ParameterPanel instances, and only the non-empty ones become tabs. Switching tabs first
 * validates the panels, and saving writes back only the panels whose data changed. When a panel
 * reports a new source block, every tab is rebuilt from that block's parameters. The tab model's
 * change listener is detached while tabs are added or the selection is changed in code, so
 * stateChanged is not triggered by the panel's own actions.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.panel.BlockParameterPanel;
import DE.allevel.ad.logo.model.panel.CommentPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanelSourceChangedListener;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParameterTabbedPanel extends DataInputPanel implements ChangeListener, ParameterPanelSourceChangedListener {
    protected JTabbedPane fTabbedPane;

    protected Block fBlock;
    protected boolean fSimulationMode;
    protected LogoDrawing fLogoDrawing;
    /**
     * Every panel returned by the parameters, including empty ones that never got a tab; this
     * panel listens to each of them for source changes.
     */
    protected Vector fParameterPanels;

    /** constructor
     * fills the tabbed pane with the panels of the given parameters
     * @param simulationMode true for simulation
     */
    public ParameterTabbedPanel(Block block, Vector parameter, boolean simulationMode, LogoDrawing logoDrawing) {
        fBlock = block;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;

        this.setLayout(new BorderLayout());

        fTabbedPane = new JTabbedPane();
        add(fTabbedPane);

        fParameterPanels = insertPanels(parameter);
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }

    /** constructor
     * fills the tabbed pane with the panels of the block's parameters
     * @param simulationMode true for simulation
     */
    public ParameterTabbedPanel(Block block, CommentManager commentManager, boolean simulationMode, LogoDrawing logoDrawing) {
        fBlock = block;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;

        this.setLayout(new BorderLayout());

        fTabbedPane = new JTabbedPane();
        add(fTabbedPane);

        // The comment parameter is looked up through the drawing's comment manager.
        Vector parameter = getParameters(fBlock, fLogoDrawing.getCommentManager());

        fParameterPanels = insertPanels(parameter);
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }
    /** check if any ParameterPanels are changed
     *  @return true if any parameterPanel has changed data in its panels
     */
    @Override
    public boolean checkChanged() {
        // Stops at the first changed tab, so later panels are not asked.
        for(int i=0;i<fTabbedPane.getTabCount();i++) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i);
            if (parameterPanel.checkChanged()) {
                return true;
            }
        }
        return false;
    }

    /** Check if the ParameterPanel has correct field contents
     *  @return true if all contents are correct, else false
     */
    @Override
     public boolean checkFieldContents() {
        boolean rw = true;
        // Detached so that selecting the failing tab below does not call stateChanged, which would
        // run the check again.
        fTabbedPane.getModel().removeChangeListener(this);

        for(int i=0;i<fTabbedPane.getTabCount();i++) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i);
            if (!parameterPanel.checkFieldContents()) {
                // Only the first invalid tab is selected, so the user sees the problem that comes
                // first in tab order.
                fTabbedPane.setSelectedComponent(parameterPanel);
                rw = false;
                break;
            }
        }
        fTabbedPane.getModel().addChangeListener(this);
        return rw;
     }


    /**
     * Runs the same check as checkFieldContents; stateChanged calls it on every tab switch.
     */
    protected boolean checkPanels() {
        boolean rw = true;
        fTabbedPane.getModel().removeChangeListener(this);

        for(int i=0;i<fTabbedPane.getTabCount();i++) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i);
            if (!parameterPanel.checkFieldContents()) {
                fTabbedPane.setSelectedComponent(parameterPanel);
                rw = false;
                break;
            }
        }
        fTabbedPane.getModel().addChangeListener(this);
        return rw;
    }

    /** Handles the internal actions when the dialog is closed.
     */
    @Override
    public void closeEvent() {
        // Panels get a close event only in simulation mode; in editing mode nothing is done.
        if(fSimulationMode) {
            for(int i=0;i<fTabbedPane.getTabCount();i++) {
                ((ParameterPanel) fTabbedPane.getComponentAt(i)).closeEvent();
            }
        }
    }

    public Block getBlock() {
        return fBlock;
    }

    /** @return the help ID of the selected Parameterpanel
     */
    @Override
    public String getHelpIdString() {
        try {
            // If nothing is selected, or the selected panel fails while giving its help ID, null
            // is returned.
            return ((ParameterPanel) fTabbedPane.getSelectedComponent()).getHelpIdString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return fBlock.getLocalizedName(true);
    }

    /** Insert parameter panels into tabbed panels
     * @param parameter vector with the parameters
     */
    protected Vector insertPanels(Vector parameter) {
        Vector allParameterPanels = new Vector();
        // Without this, adding the first tab would change the selection and call stateChanged on a
        // half-built pane.
        fTabbedPane.getModel().removeChangeListener(this);
        for(int j=0; j < parameter.size(); j++) {

            Vector currentParameterPanels = ((Parameter) parameter.elementAt(j)).getPanels(fSimulationMode);

            for(int i=0;i<currentParameterPanels.size();i++) {
                ParameterPanel panel = (ParameterPanel) currentParameterPanels.elementAt(i);
                // do not load "empty" panels
                if (panel.getComponentCount() != 0) {

                    // In simulation mode, a block parameter panel is registered to receive
                    // parameter updates.
                    if((panel instanceof BlockParameterPanel) && (fSimulationMode)) {
                        ((BlockParameter) panel.getParameterReference()).addParameterUpdateListener((BlockParameterPanel) panel);
                    }
                    panel.setLabels();
                    try {
                        // A load failure does not stop the build; the tab is still added, and an
                        // error is shown only when the exception carries a user message.
                        panel.loadFieldContents();
                    } catch(ProgramException e) {
                        if(e.getUser() != null) {
                            new LogoError(this, e.getUser()).display();
                        }
                    }
                    fTabbedPane.addTab(panel.getPanelName(), panel);
                }
            }

            // Empty panels are kept here even though they got no tab, so they are still registered
            // for source changes.
            allParameterPanels.addAll(currentParameterPanels);
        }
        fTabbedPane.getModel().addChangeListener(this);
        return allParameterPanels;
    }

    /**
     * Collects up to three parameters in tab order: block, comment, then simulation; any that is
     * null is skipped. For example, a block without a simulation parameter and without a comment
     * gives a single entry.
     */
    private Vector getParameters(Block block, CommentManager commentManager) {
        Vector parameters = new Vector();
        Parameter blockParameter = block.getParameter();

        if (blockParameter != null) {
            parameters.addElement(blockParameter);
        }

        // the comment parameter is taken from the comment manager

        CommentParameter comPar = commentManager.getCommentParameter(block);

        if (comPar != null) {
            parameters.addElement(comPar);
        }

        if(block.getSimulationParameter() != null) {
            parameters.addElement(block.getSimulationParameter());
        }
        return parameters;
    }

    /**
     * True only when every tab panel is resizable; an empty pane gives true.
     */
    public boolean isResizable() {
        int size = fTabbedPane.getComponentCount();

        for(int i=0; i<size; i++) {
            if( !((ParameterPanel) fTabbedPane.getComponentAt(i)).isResizable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Dimension getPreferredSize() {
        Rectangle rect = new Rectangle();
        int size = fTabbedPane.getComponentCount();
        for(int i=0; i<size; i++) {
            Dimension dim = fTabbedPane.getComponentAt(i).getPreferredSize();
            Util.getLarger(dim.width, dim.height, rect);
        }
        Dimension dim = new Dimension(rect.height, rect.width);
        return super.getPreferredSize();
    }


    @Override
    public void stateChanged(ChangeEvent event) {
        // Validating on each switch sends the user back to the first invalid tab when there is
        // one.
        checkPanels();
        // After the check, a selected comment tab gets keyboard focus in its text area.
        if (fTabbedPane.getSelectedComponent() instanceof CommentPanel) {
            ((CommentPanel) fTabbedPane.getSelectedComponent()).focusToTextArea();
        }
    }


    private void addAsParameterPanelSourceChangedListener(Vector parameterPanels) {
        Enumeration e = parameterPanels.elements();

        while (e.hasMoreElements()) {
            ((ParameterPanel) e.nextElement()).addParamterPanelSourceChangedListener(this);
        }
    }


    /**
     * Triggered by any registered panel; the whole pane is rebuilt for the new source block.
     */
    public void parameterPanelSourceChanged(ParameterPanel sourcePanel, Block newSource) {
        // Unregisters from the old panels first, so the discarded panels cannot send further
        // events here.
        removeAsParameterPanelSourceChangedListener(fParameterPanels);

        Vector parameter = getParameters(newSource, fLogoDrawing.getCommentManager());

        // Old tabs are cleared before insertPanels adds the new block's tabs.
        fTabbedPane.removeAll();

        fParameterPanels = insertPanels(parameter);
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }


    private void removeAsParameterPanelSourceChangedListener(Vector parameterPanels) {
        Enumeration e = parameterPanels.elements();

        while (e.hasMoreElements()) {
            ((ParameterPanel) e.nextElement()).removeParameterPanelSourceChangedListener(this);
        }
    }


    /**
     * Only changed panels are stored and fire a parameter-set event; the drawing is marked
     * modified once if at least one was stored.
     */
    public void storeFieldContents() {
        boolean modified = false;

        // Walks the tabs from last to first, so for three tabs the order is index 2, 1, 0.
        for(int i=fTabbedPane.getTabCount(); i > 0; i--) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i-1);

            if (parameterPanel.checkChanged()) {
                parameterPanel.storeFieldContents();
                parameterPanel.getParameterReference().fireParameterSetEvent();
                modified = true;
            }
        }
        if(modified) {
            fLogoDrawing.setModified(true);
        }
    }
}
