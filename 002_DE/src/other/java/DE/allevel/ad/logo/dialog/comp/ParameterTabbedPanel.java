/*
 * Shows the parameters of a block as tabs, one per non-empty parameter panel, and passes the
 * dialog's check, load, store and label calls on to those panels. The parameters come either from
 * a list given by the caller or from the block itself, the drawing's comment manager and the
 * block's simulation parameter. This panel listens to each panel for a change of source block and
 * then rebuilds all tabs from the new block. Changing the selected tab moves focus into a comment
 * panel's text area, so code that selects tabs itself detaches that listener first.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.panel.BlockParameterPanel;
import DE.allevel.ad.logo.model.panel.CommentPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanelSourceChangedListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Ein Reiter dient der Aufnahme für eine Kategorie von Eingabefeldern.
 */

public class ParameterTabbedPanel extends DataInputPanel implements ChangeListener, ParameterPanelSourceChangedListener {

    /**
     * Holds only panels that have at least one child component, and the methods below cast every
     * tab component to ParameterPanel.
     */
    protected JTabbedPane fTabbedPane;
    protected Block       fBlock;
    /**
     * In simulation mode, panels are built for simulation, block parameter panels get parameter
     * updates, and closeEvent is passed on.
     */
    protected boolean     fSimulationMode;
    /**
     * All panels built by insertPanels, including empty ones that got no tab; load, label and
     * listener calls go over this list, while check and store calls only reach the tabs.
     */
    protected Vector      fParameterPanels;
    protected LogoDrawing fLogoDrawing;

    /**
     * Constructor for the ParameterTabbedPanel object
     *
     * @param baustein the block whose parameters are shown
     * @param par the parameters to create tabs for
     */
    public ParameterTabbedPanel(Block baustein, Vector par, boolean simulationMode, LogoDrawing logoDrawing) {
        fBlock = baustein;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;

        this.setLayout(new BorderLayout());

        fTabbedPane = new JTabbedPane();
        fTabbedPane.setFont(new Font("Arial unicode", Font.BOLD, 12));
        fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
        this.add(fTabbedPane);

        fParameterPanels = insertPanels(par);

        // Registering after insertPanels means each built panel, with or without a tab, reports a
        // source change to this panel.
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }

    /**
     * Constructor for the ParameterTabbedPanel object. The parameters are taken from the block and the comment
     * manager of the drawing.
     *
     * @param baustein the block whose parameters are shown
     */
    public ParameterTabbedPanel(Block baustein, CommentManager commentManager, boolean simulationMode, LogoDrawing logoDrawing) {
        fBlock = baustein;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;

        this.setLayout(new BorderLayout());

        fTabbedPane = new JTabbedPane();
        fTabbedPane.setFont(new Font("Arial unicode", Font.BOLD, 12));
        fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
        this.add(fTabbedPane);

        // Requires a drawing, because its comment manager supplies the comment parameter; the
        // resulting list holds up to three parameters.
        Vector par = this.getParameters(fBlock, (fLogoDrawing.getCommentManager()));
        fParameterPanels = insertPanels(par);

        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }

    /**
     * @return true if one Panel checks true.
     */
    public boolean checkChanged() {
        // Stops at the first tab that reports a change; an empty tab pane gives false.
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            ParameterPanel pp = (ParameterPanel) fTabbedPane.getComponentAt(i);

            if (pp.checkChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check ob alle Eingaben gültig sind.
     *
     * @return false wenn Eingabe nicht gültig.
     */
    public boolean checkFieldContents() {
        boolean rw = true;
        // Detached so that selecting the invalid tab below does not trigger stateChanged and pull
        // focus into a comment text area; it is reattached before returning.
        fTabbedPane.getModel().removeChangeListener(this);
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            ParameterPanel pp = (ParameterPanel) fTabbedPane.getComponentAt(i);

            if (!pp.checkFieldContents()) {
                // Only the first invalid tab is selected, so the user lands on it; later tabs are
                // not checked.
                fTabbedPane.setSelectedComponent(pp);
                rw = false;
                break;
            }

        }
        fTabbedPane.getModel().addChangeListener(this);
        return rw;
    }

    /**
     * Checks all panels and selects the first one with invalid contents.
     *
     * @return false if an input is not valid
     */
    protected boolean checkPanels() {
        // Performs the same check as checkFieldContents and is reachable from subclasses.
        boolean rw = true;
        fTabbedPane.getModel().removeChangeListener(this);
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            ParameterPanel p = (ParameterPanel) fTabbedPane.getComponentAt(i);

            if (!p.checkFieldContents()) {
                fTabbedPane.setSelectedComponent(p);
                rw = false;
                break;
            }
        }
        fTabbedPane.getModel().addChangeListener(this);
        return rw;
    }

    /**
     * Sendet das "ClosingWindows" Event an die geöffneten Parameterreiter.
     * Nur für die Simulation.
     */
    public void closeEvent() {

        if (fSimulationMode) {
            for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
                ((ParameterPanel) fTabbedPane.getComponentAt(i)).closeEvent();
            }
        }

    }

    public Block getBlock() {
        return fBlock;
    }

    /**
     * Method for getting the HelpIdString of the selected ParameterPanel
     *
     * @return the help id, or null if it cannot be determined
     */
    @Override
    public String getHelpIdString() {
        try {
            // Returns null when no tab is selected or the selected component is not a
            // ParameterPanel, because the resulting exception is caught.
            return ((ParameterPanel) (fTabbedPane.getSelectedComponent())).getHelpIdString();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * @return the bounds ID combined with the simulation mode
     */
    @Override
    public String getBoundsID() {
        String ret = super.getBoundsID();
        // Any bounds ID containing Contact collapses to block.Contact, so outside simulation the
        // result is block.Contactfalse; appending the mode keeps simulation and edit bounds apart.
        if (ret.indexOf("Contact") > -1) {
            ret = "block.Contact";
        }
        return ret + fSimulationMode;
    }

    public String getTitle() {
        String s;
        if (fBlock != null) {
            s = fBlock.getLocalizedName(true);
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Creates the panels of the given parameters and adds the non-empty ones as tabs
     *
     * @param par a Vector of Parameter objects
     * @return all panels of the parameters
     */
    protected Vector insertPanels(Vector par) {
        Vector allPanels = new Vector();
        // Detached because adding the first tab selects it, which would fire stateChanged while
        // panels are still being added.
        fTabbedPane.getModel().removeChangeListener(this);
        for (int i = 0; i < par.size(); i++) {
            Vector panels = ((Parameter) par.elementAt(i)).getPanels(fSimulationMode);
            for (int j = 0; j < panels.size(); j++) {
                ParameterPanel pp = (ParameterPanel) panels.elementAt(j);
                // Panels without components get no tab but still go into the returned list.
                if (pp.getComponentCount() != 0) {
                    // A block parameter panel subscribes to updates of its BlockParameter only in
                    // simulation mode.
                    if (pp instanceof BlockParameterPanel && fSimulationMode) {
                        ((BlockParameter) pp.getParameterReference()).addParameterUpdateListener((BlockParameterPanel) pp);
                    }
                    fTabbedPane.addTab(pp.getPanelName(), pp);
                }
            }
            allPanels.addAll(panels);

        }
        fTabbedPane.getModel().addChangeListener(this);

        return allPanels;
    }

    /**
     * Collects, in tab order, the block's own parameter, its comment parameter and its simulation
     * parameter, skipping any that are null; a block with none of these yields an empty list and
     * so no tabs.
     */
    private Vector getParameters(Block block, CommentManager commentManager) {
        Vector v = new Vector();
        Parameter po = block.getParameter();
        if (po != null) {
            v.addElement(po);
        }

        CommentParameter comPar = commentManager.getCommentParameter(block);
        if (comPar != null) {
            v.addElement(comPar);
        }

        if (block.getSimulationParameter() != null) {
            v.addElement(block.getSimulationParameter());
        }
        return v;
    }

    /**
     * Gets the resizable attribute of the ParameterTabbedPanel object
     *
     * @return The resizable value
     */
    public boolean isResizable() {
        int size = fTabbedPane.getComponentCount();
        for (int i = 0; i < size; i++) {
            // A single non-resizable panel makes the whole panel non-resizable; with no tabs the
            // result is true.
            if (!((ParameterPanel) fTabbedPane.getComponentAt(i)).isResizable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the preferredSize attribute of the ParameterTabbedPanel object
     *
     * @return The preferredSize value
     */
    public Dimension getPreferredSize() {
        Rectangle r = new Rectangle();
        int size = fTabbedPane.getComponentCount();
        for (int i = 0; i < size; i++) {
            Dimension d = fTabbedPane.getComponentAt(i).getPreferredSize();
            Util.getLarger(d.width, d.height, r);
        }
        Dimension d2 = new Dimension(r.height, r.width);
        return super.getPreferredSize();
    }

    /**
     * Moves the focus to the text area when a comment tab is selected.
     */
    public void stateChanged(ChangeEvent e) {
        // Only a CommentPanel reacts here; selecting any other tab changes nothing.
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

    public void parameterPanelSourceChanged(ParameterPanel sourcePanel, Block newSource) {
        if (Global.debug) {
            System.out.println("EditBlockProertiesAction: Parameter Source Changed!!! " + newSource);
        }

        // The old panels are unregistered first so that they can no longer trigger a rebuild once
        // they are dropped.
        removeAsParameterPanelSourceChangedListener(fParameterPanels);

        Vector par = this.getParameters(newSource, (fLogoDrawing.getCommentManager()));

        // All tabs are removed before insertPanels adds the panels for the new source block, which
        // are drawn from the same three parameter sources.
        fTabbedPane.removeAll();
        fParameterPanels = insertPanels(par);

        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }

    private void removeAsParameterPanelSourceChangedListener(Vector parameterPanels) {
        Enumeration e = parameterPanels.elements();
        while (e.hasMoreElements()) {
            ((ParameterPanel) e.nextElement()).removeParameterPanelSourceChangedListener(this);
        }

    }

    // ---------------------------------------------------------------DataInputPanel

    public void storeFieldContents() {
        boolean modified = false;
        // Walks the tabs from last to first; only panels reporting a change are stored, and each
        // stored panel's parameter fires its set event.
        for (int i = fTabbedPane.getTabCount(); i > 0; i--) {
            ParameterPanel pp = (ParameterPanel) fTabbedPane.getComponentAt(i - 1);

            if (pp.checkChanged()) {
                pp.storeFieldContents();
                pp.getParameterReference().fireParameterSetEvent();

                modified = true;
            }
        }
        // The drawing is marked modified once, and only when at least one panel was stored.
        if (modified) {
            fLogoDrawing.setModified(true);
        }

    }

    /**
     * Update die Anzeige der Gui
     */
    public void loadFieldContents() {
        Enumeration panels = fParameterPanels.elements();

        ParameterPanel pp;
        while (panels.hasMoreElements()) {
            pp = (ParameterPanel) panels.nextElement();
            // A ProgramException from one panel is printed, and the remaining panels are still
            // loaded.
            try {
                pp.loadFieldContents();
            } catch (ProgramException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLabels() {
        Enumeration panels = fParameterPanels.elements();

        ParameterPanel pp;
        while (panels.hasMoreElements()) {
            pp = (ParameterPanel) panels.nextElement();
            // Refreshes the labels of every built panel, including those without a tab.
            pp.setLabels();
        }
    }

}
