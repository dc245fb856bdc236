package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.dialog.comp.PCLogoPropertyPanel;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Panel to manage the properties dialog. Provides tabbed rubbers with the
 * different property panels.
 */
public class PropertyPanel extends DataInputPanel {

    // the wiring information
    PropertiesIfc model;

    /**
     * Created lazily by getJTabPane. It stays null if building it throws, because handleException
     * swallows the error.
     */
    private JTabbedPane ivjJTabPane = null;
    private LogoDrawing fLogoDrawing = null;
    private AdditionalInfoPanel fAdditionalInfoPanel = null;
    private StatisticPanel fStatisticsPanel = null;
    private DrawingDimensionPanel fDimensionPanel = null;
    private PCLogoPropertyPanel fPCLogoPropertyPanel;

    /**
     * Constructor for a PropertyPanel without a model.
     */
    public PropertyPanel() {
        super();
        initialize();
    }

    /**
     * Constructor for PropertiesIfc.
     */
    public PropertyPanel(PropertiesIfc propertiesIfc) {
        super();
        model = propertiesIfc;
        initialize();
    }

    /**
     * Constructor for PropertyPanel.
     */
    public PropertyPanel(LogoDrawing logoDrawing) {
        super();
        fLogoDrawing = logoDrawing;
        model = logoDrawing.getWiringDiagram().getDrawingProperties();
        initialize();
    }

    /**
     * Issue a message to each sub-panel to check for changed data..
     */
    public boolean checkChanged() {
        // Short-circuits, so later panels are not asked once one reports a change. All four
        // sub-panels must have been created.
        return fStatisticsPanel.checkChanged() || fAdditionalInfoPanel.checkChanged() || fDimensionPanel.checkChanged()
                || fPCLogoPropertyPanel.checkChanged();
    }

    /**
     * Issue a message to each sub-panel to check whether their data is valid.
     */
    public boolean checkFieldContents() {
        // Only the dimension and PCLogo panels are validated, and a failing dimension check skips
        // the PCLogo check.
        return fDimensionPanel.checkFieldContents() && fPCLogoPropertyPanel.checkFieldContents();
    }

    /**
     * Return the HelpID of the selected property panel.
     */
    public String getHelpIdString() {
        String result = null;
        Component comp = getJTabPane().getSelectedComponent();
        if (comp instanceof DataInputPanel) {
            result = ((DataInputPanel) comp).getHelpIdString();
        }
        else {
            // Tabs that are not DataInputPanels get an id built from their component name.
            result = "dialog.Property" + comp.getName();
        }
        return result;
    }

    /**
     * Return the JTabbedPane component.
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getJTabPane() {
        // Any Throwable is swallowed, so a failed build leaves the pane null and is retried on the
        // next call. The panels created before the failure stay assigned.
        if (ivjJTabPane == null) {
            try {
                fAdditionalInfoPanel = new AdditionalInfoPanel(model);
                // A model that is not a DrawingProperties throws ClassCastException here. The
                // no-argument constructor passes a null model, which casts without error.
                fStatisticsPanel = new StatisticPanel((DrawingProperties) model);
                ivjJTabPane = new JTabbedPane();
                ivjJTabPane.setName("JTabPane");
                ivjJTabPane.setBounds(new java.awt.Rectangle(9, 15, 406, 306));
                ivjJTabPane.setLocation(new java.awt.Point(9, 15));
                ivjJTabPane.setMinimumSize(new java.awt.Dimension(27, 54));
                // The general tab must be index 0 and the statistic tab index 1, because setLabels
                // assigns titles by position.
                ivjJTabPane.insertTab("general ", null, fAdditionalInfoPanel, "", 0);
                ivjJTabPane.setEnabledAt(0, true);
                ivjJTabPane.insertTab("statistic", null, fStatisticsPanel, "", 1);
                ivjJTabPane.setEnabledAt(1, true);
            }
            catch (java.lang.Throwable ivjExc) {
            	handleException(ivjExc);
            }
        }
        return ivjJTabPane;
    }

    /**
     * Returns the size of the panel including the title bar and the controlbuttons.
     * 
     * @return the preferred Dimension of the content of this panel.
     */
    public Dimension getPreferredSize() {
        // Fixed size, independent of the layout and of the sizes set in initialize.
        return new Dimension(480, 560);
    }

    /**
     * Return the PropertyPanelBorderLayout property value.
     * 
     * @return java.awt.BorderLayout
     */
    private BorderLayout getPropertyPanelBorderLayout() {
        BorderLayout ivjPropertyPanelBorderLayout = null;
        try {
            ivjPropertyPanelBorderLayout = new java.awt.BorderLayout();
            ivjPropertyPanelBorderLayout.setVgap(0);
            ivjPropertyPanelBorderLayout.setHgap(0);
        }
        catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
        return ivjPropertyPanelBorderLayout;
    }

    /**
     * Returns the title of this panel.
     * 
     * @return the title of this panel.
     */
    public String getTitle() {
        // Only the LogoDrawing constructor sets fLogoDrawing. The other constructors get an empty
        // title.
        if (fLogoDrawing != null) {
            String drawingName = fLogoDrawing.getFile().getName();
            return Language.getString("dialog.properties.title", "Properties", drawingName);
        }
        else {
            return "";
        }
    }

    /**
     * Ignores exceptions raised while building the components.
     */
    private void handleException(java.lang.Throwable exception) {
    }

    /**
     * Initialise the Panel subcomponents.
     */
    private void initialize() {
        try {
            setName("PropertyPanel");
            setBounds(0, 0, 600, 400);
            setLayout(getPropertyPanelBorderLayout());
            setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            setMinimumSize(new Dimension(0, 400));
            setSize(562, 400);
            add(getJTabPane(), "Center");
        }
        catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
        // Outside the try, so failures here propagate. These tabs follow the two inserted in
        // getJTabPane, giving index 2 to dimension and 3 to PCLogo. fLogoDrawing is null unless
        // the LogoDrawing constructor was used.
        fDimensionPanel = new DrawingDimensionPanel(fLogoDrawing);
        getJTabPane().add(fDimensionPanel);
        fPCLogoPropertyPanel = new PCLogoPropertyPanel(model, fLogoDrawing);
        getJTabPane().add(fPCLogoPropertyPanel);
    }

    /**
     * Load all sub-panels
     */
    public void loadFieldContents() throws ProgramException {
        fAdditionalInfoPanel.loadFieldContents();
        fDimensionPanel.loadFieldContents();
        fPCLogoPropertyPanel.loadFieldContents();
        fStatisticsPanel.loadFieldContents();
    }

    /**
     * Starts the application.
     * 
     * @param args an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {
        try {
            JFrame frame = new JFrame();
            PropertyPanel aPropertiesPanel;
            // Uses the model-less constructor, so the sub-panels receive a null model and drawing.
            aPropertiesPanel = new PropertyPanel();
            frame.getContentPane().add("Center", aPropertiesPanel);
            frame.setSize(aPropertiesPanel.getSize());
            frame.setVisible(true);
        }
        catch (Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JPanel");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Update the tabs of the PropertyPanel with the needed language specific strings. The
     * other panels are notified to set all their labels.
     */
    public void setLabels() {
        String[] tabs = {Language.getString("dialog.properties.generalTab.label", "General"),
            Language.getString("dialog.properties.statisticTab.label", "Statistic"), fDimensionPanel.getTitle(),
            fPCLogoPropertyPanel.getTitle()};
        // Titles are set by index, so all four tabs must still be present in the insertion order
        // general, statistic, dimension, PCLogo.
        for (int i = 0; i < tabs.length; i++) {
            ivjJTabPane.setTitleAt(i, tabs[i]);
        }
        fDimensionPanel.setLabels();
        // The PCLogo tab is removed only here, so it remains visible until setLabels runs.
        if (!fPCLogoPropertyPanel.hasElements()) {
            getJTabPane().remove(fPCLogoPropertyPanel);
        }
        else {
            fPCLogoPropertyPanel.setLabels();
        }
    }

    /**
     * Store the fields of each sub-panel into the persistent classes. Sets the LogoDrawing
     * modified flag.
     */
    public void storeFieldContents() {
        fAdditionalInfoPanel.storeFieldContents();
        fDimensionPanel.storeFieldContents();
        fPCLogoPropertyPanel.storeFieldContents();
        // Marks the drawing modified on every store, whether or not anything changed. This
        // requires the LogoDrawing constructor, since fLogoDrawing is null otherwise.
        fLogoDrawing.setModified(true);
        fStatisticsPanel.storeFieldContents();
    }

    /**
     * Select the tab for PCLogo Visualisation
     */
    public void activateParameterTab() {
        // If setLabels has removed the PCLogo tab, JTabbedPane throws IllegalArgumentException
        // because the component is no longer in the pane.
        getJTabPane().setSelectedComponent(fPCLogoPropertyPanel);
    }
}
