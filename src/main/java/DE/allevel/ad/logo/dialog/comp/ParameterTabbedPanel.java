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
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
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
 * Tabbed pane for the block properties and simulation parameter dialogs. It manages all tabs for the parameter
 * panels. One parameter object can create no panel, one or more panels; each parameter panel that has content
 * is shown as one tab. Two constructors exist: one takes the parameters directly, the other collects the block
 * parameter, the comment parameter and the simulation parameter of the block.
 */
public class ParameterTabbedPanel extends DataInputPanel implements ChangeListener, ParameterPanelSourceChangedListener {
    
    /** Tabbed pane holding all ParameterPanels of the parameter object */
    protected JTabbedPane fTabbedPane;
    
    /** Block that contains all the parameters */
    protected Block fBlock;
    
    /** Reference to the geometric drawing, to which the fBlock belongs */
    protected LogoDrawing fLogoDrawing;
    
    /** Identify which parameter dialog will use this class */
    protected boolean fSimulationMode;
    
    /** All the ParameterPanels of the parameter object */    
    protected Vector fParameterPanels;
    
    
    /** 
     * Constructor taking the parameters directly. A tab is added for each non-empty panel of each parameter.
     */
    public ParameterTabbedPanel (Block block, Vector parameter, boolean simulationMode, LogoDrawing logoDrawing) {
        // Both constructors do the same setup; this one shows exactly the parameters passed in, in
        // the order given.
        super();
        fBlock = block;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;
        setLayout(new BorderLayout()); 
        
        fTabbedPane = new JTabbedPane();
        fTabbedPane.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
        fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
        
        add(fTabbedPane);
        // fParameterPanels keeps every panel the parameters create, including empty ones that get
        // no tab. Loading and labels use this full list, while checking and storing walk only the
        // tabs.
        fParameterPanels = insertPanels(parameter);
        // Listening to every panel, not just the tabbed ones, lets any panel switch the dialog to
        // another source block.
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }
    

    /**
     * Constructor collecting the parameters from the block (block, comment and simulation parameter)
     * and adding the corresponding parameter panels.
     */
    public ParameterTabbedPanel (Block block, CommentManager commentManager, boolean simulationMode, LogoDrawing logoDrawing) {
        super();
        fBlock = block;
        fLogoDrawing = logoDrawing;
        fSimulationMode = simulationMode;
        setLayout(new BorderLayout()); 
        
        fTabbedPane = new JTabbedPane();
        fTabbedPane.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
        fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
        
        add(fTabbedPane);
        // Tabs follow the order block parameter, comment parameter, simulation parameter, skipping
        // any that are null.
        Vector parameter = getParameters(fBlock, fLogoDrawing.getCommentManager());
        fParameterPanels = insertPanels(parameter);
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }

    /**
     * false if no changes are made by the user 
     */
    public boolean checkChanged() {
        // A panel without a tab is never asked, so it can't count as changed.
        for(int i = 0; i < fTabbedPane.getTabCount(); i++ ) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i);
            if (parameterPanel.checkChanged()) return true;
        }
        return false;
    }
    
    /**
     * true if the user has enterned correct values.
     */
    public boolean checkFieldContents() {
        boolean rw = true;
        // Selecting the failing tab would otherwise fire stateChanged and move focus into a
        // comment text area. The listener is re-added on every path because the loop only breaks
        // and never returns.
        fTabbedPane.getModel().removeChangeListener(this);
        for(int i = 0; i < fTabbedPane.getTabCount(); i++ ) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i);
            if (!parameterPanel.checkFieldContents()){
                // Only the first invalid tab is selected; later tabs are not checked.
                fTabbedPane.setSelectedComponent(parameterPanel);
                rw = false;
                break;
            }
        }
        fTabbedPane.getModel().addChangeListener(this);
        return rw;
    }
    
    /**
     * checkcd all field contents if something is wrong, the dialog will stay open and the ParameterPanel 
     * with the wrong field will be shown.
     */
    protected boolean checkPanels() {
        boolean rw = true;
        fTabbedPane.getModel().removeChangeListener(this);
        for(int i = 0; i < fTabbedPane.getTabCount(); i++ ) {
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
    
    /**
     * called each time the parameter panel will be closed.
     */   
    public void closeEvent() {
        // Panels hear about the close only in simulation mode.
        if (fSimulationMode) {
            for(int i = 0; i < fTabbedPane.getTabCount(); i++ ) {
                ((ParameterPanel) fTabbedPane.getComponentAt(i)).closeEvent();
            }
        }
    }
    
    public Block getBlock() {
        return fBlock;
    }

    // overwritten methods from DataInputPanel
    /**
     * returns the helpID of the current ParameterPanel.
     */
    public String getHelpIdString() {
        // Returns null when nothing is selected or the selection is not a ParameterPanel, because
        // the resulting exception is swallowed.
        try {
            return ((ParameterPanel)fTabbedPane.getSelectedComponent()).getHelpIdString();
        }
        catch(Exception e) {
        }
        return null;
    }
    
    /**
     * overwrite from super class to change the ID for parameterized function blocks
     */
    public String getBoundsID() {
        String result = super.getBoundsID();
        // Every ID containing "Contact" shares one entry. The mode flag is appended, so
        // "block.Contact" becomes "block.Contacttrue" or "block.Contactfalse", keeping separate
        // bounds per dialog.
        if (result.indexOf("Contact") >-1) {
            result = "block.Contact";
        }
        return result + fSimulationMode;
    }
    
    /**
     * Get the title used for the dialog frame.
     */
    public String getTitle() {
        String result;
        if (fBlock != null) {
            result = fBlock.getLocalizedName(true);
        }
        else {
            // An empty title is shown when there is no block.
            result = "";
        }
        return result;
    }
    
    /**
     * Method opens a new ParameterPanel and the correisponding tab
     */   
    protected Vector insertPanels(Vector parameter) {
        Vector allParameterPanels = new Vector();
        // Adding the first tab selects it and fires a change event. Muting the listener keeps
        // stateChanged from grabbing focus while tabs are still being built.
        fTabbedPane.getModel().removeChangeListener(this);
        for (int j = 0; j < parameter.size(); j++) {
            Vector currentParameterPanels = ((Parameter)parameter.elementAt(j)).getPanels(fSimulationMode);
            for(int i=0; i < currentParameterPanels.size(); i++) {
                ParameterPanel panel = (ParameterPanel) currentParameterPanels.elementAt(i);
                // Panels without components get no tab but are still returned below.
                if (panel.getComponentCount() != 0) {
                    if (panel instanceof BlockParameterPanel) {
                        // Block panels are registered for parameter updates only in simulation
                        // mode.
                        if (fSimulationMode)
                            ((BlockParameter)panel.getParameterReference()).addParameterUpdateListener((BlockParameterPanel)panel);
                    }
                    fTabbedPane.addTab(panel.getPanelName(), panel);
                }
            }
            allParameterPanels.addAll(currentParameterPanels);
        }
        fTabbedPane.getModel().addChangeListener(this);
        return allParameterPanels;
    }
    
    
    /**
     * Method creates a Vector of the block parameter, the comment parameter and the simulation parameter
     * of a block; the Vector is empty if none of them is set
     */
    private Vector getParameters(Block block, CommentManager commentManager) {
        Vector parameters = new Vector();
        Parameter blockParameter = block.getParameter();
        if (blockParameter != null)
            parameters.addElement(blockParameter);
        
        CommentParameter comPar = commentManager.getCommentParameter(block);
        if (comPar != null) {
            parameters.addElement(comPar);
        }

        // getSimulationParameter is called twice, so the element added is whatever the second call
        // returns.
        if (block.getSimulationParameter() != null)
            parameters.addElement(block.getSimulationParameter());

        return parameters;
    }
    
    // overwritten methods from JComponent
    /**
     * Return true, if all parameter panels are resizable.
     * @return boolean
     */
    public boolean isResizable() {
        // With no tabs the loop is skipped and the result is true.
        int size = fTabbedPane.getComponentCount();
        for (int i=0; i<size; i++)
            if (! ((ParameterPanel)fTabbedPane.getComponentAt(i)).isResizable())
                return false;
        return true;
    }
    
    // overwritten methods from JComponent
    /**
     * Returns the preferred size of the super class.
     * @return Dimension
     */
    public Dimension getPreferredSize() {
        Rectangle rect = new Rectangle();
        
        int size = fTabbedPane.getComponentCount();
        for (int i=0; i<size; i++) {
            Dimension dim = fTabbedPane.getComponentAt(i).getPreferredSize();
            Util.getLarger(dim.width, dim.height, rect);
        }
        
        new Dimension(rect.height, rect.width);
        
        return super.getPreferredSize();
    }

    /**
     * Invoked when the target of the listener has changed its state.
     */
    public void stateChanged(ChangeEvent event) {
        // Selecting a comment tab puts keyboard focus straight into its text area.
        if (fTabbedPane.getSelectedComponent() instanceof CommentPanel)
            ((CommentPanel)fTabbedPane.getSelectedComponent()).focusToTextArea();
    }
    
    private void addAsParameterPanelSourceChangedListener(Vector parameterPanels) {
        Enumeration e = parameterPanels.elements();
        while (e.hasMoreElements())
            ((ParameterPanel)e.nextElement()).addParamterPanelSourceChangedListener(this);
    }
    
    /**
     * Reinitialize parameterTabbedPane (use new source Block)
     */
    public void parameterPanelSourceChanged(ParameterPanel sourcePanel, Block newSource) {
        if (Global.debug)
            System.out.println("EditBlockProertiesAction: Parameter Source Changed!!! "+ newSource);
        // Old panels must stop calling back before they are replaced, or a stale panel could
        // rebuild the tabs again.
        removeAsParameterPanelSourceChangedListener(fParameterPanels);
        Vector parameter = getParameters(newSource, fLogoDrawing.getCommentManager());
        // The tab set is cleared before insertPanels adds the panels for the new source.
        fTabbedPane.removeAll();
        fParameterPanels = insertPanels(parameter);
        addAsParameterPanelSourceChangedListener(fParameterPanels);
    }
    
    private void removeAsParameterPanelSourceChangedListener(Vector parameterPanels) {
        Enumeration e = parameterPanels.elements();
        while (e.hasMoreElements())
            ((ParameterPanel)e.nextElement()).removeParameterPanelSourceChangedListener(this);
    }

    /**
     * Writes all changed values of all ParameterPanels into their parameter objects, fires the parameter set
     * events and marks the drawing as modified.
     */
    public void storeFieldContents() {
        boolean modified = false;
        // Tabs are stored from last to first. Only changed panels are written and fire a set
        // event.
        for(int i = fTabbedPane.getTabCount(); i > 0; i-- ) {
            ParameterPanel parameterPanel = (ParameterPanel) fTabbedPane.getComponentAt(i-1);
            if (parameterPanel.checkChanged()) {
                parameterPanel.storeFieldContents();
                parameterPanel.getParameterReference().fireParameterSetEvent();
                modified = true;
            }
        }
        // The drawing is marked modified only if at least one panel stored something.
        if (modified)
            fLogoDrawing.setModified(true);
    }

    /**
     * Loads the field contents of all parameter panels.
     */
    public void loadFieldContents() {
        Enumeration panels = fParameterPanels.elements();
        while(panels.hasMoreElements()){
            ParameterPanel panel = (ParameterPanel)panels.nextElement();
            try {
                // A failure in one panel is printed and loading continues with the next panel.
                panel.loadFieldContents();
            }
            catch (ProgramException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Method call the method in the sub panels
     * that will load the localized labels.
     */
    public void setLabels() {
        Enumeration panels = fParameterPanels.elements();
        while (panels.hasMoreElements()) {
            ParameterPanel panel = (ParameterPanel)panels.nextElement();
            panel.setLabels();
        }
    }
}
