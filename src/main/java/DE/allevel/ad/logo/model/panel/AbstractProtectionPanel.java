/*
 * Adds a protection check box to a block parameter panel and, in simulation mode, a one-line label
 * that shows the block's current parameter text. The constructor builds these widgets once the
 * superclass constructor has returned, putting them into panes inherited from the superclass. The
 * load, change-check, label and store methods pair the box with the protection flag of the
 * ProtectionParameter and pass everything else to the superclass. Subclasses reach these methods
 * through super, so the box is handled together with their own fields.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The no-argument constructor leaves every widget null, which is why loadFieldContents, setLabels
 * and storeFieldContents test cbProtection before using it.
 */
public class AbstractProtectionPanel extends BlockParameterPanel
{

    /**
     * Created only in simulation mode and null otherwise; parameterUpdated writes the block's
     * current parameter text into it.
     */
    protected JLabel lCurrentParameterText;

    /**
     * Receives the same text as lCurrentParameterText, but only when it has been set.
     */
    protected JLabel fCurrentParameterTextMinPanel;

    protected BorderJPanel fMinimizedPanel;

    protected HorizontalRasterPanel currentParameterBorderPanel;

    protected JCheckBox cbProtection;

    public AbstractProtectionPanel()
    {
    }

    public AbstractProtectionPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode)
    {
        // The superclass constructor runs before any widget here is built, and the panes added to
        // below are inherited from it.
        super(panels, parameterReference, simulationMode);

        // Global panel - Protection
        cbProtection = new JCheckBox();
        // Six raster cells wide and one check-box row high.
        cbProtection.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 6,
                RasterConstants.JCHECK_BOX_HEIGHT));

        globalParamPane.add(cbProtection);

        // Outside simulation mode no current-value label is built, so lCurrentParameterText and
        // currentParameterBorderPanel stay null and the actual-value pane is hidden instead.
        if (simulationMode)
        {
            // Simulation panel - actual parameter

            currentParameterBorderPanel = new HorizontalRasterPanel();
            actualPane.getContentPane().add(currentParameterBorderPanel);
            // Starts as a single space; each parameterUpdated call replaces the text.
            lCurrentParameterText = new JLabel(" "); //$NON-NLS-1$
            lCurrentParameterText.setFont(FontScaleUtil.getScaleFont(1, FontScaleUtil.getScaleFontSize()));
            currentParameterBorderPanel.add(lCurrentParameterText);
        }
        else
        {
            actualPane.setVisible(false);
        }
		// The inherited isShowOtherPanel decides this in both modes.
		othersPanel.setVisible(isShowOtherPanel());
    }
    
    public void setProtectionVisible(boolean visible){
    	// Only hides or shows the box; its value is still loaded, compared and stored.
    	cbProtection.setVisible(visible);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#checkChanged()
     */
    public boolean checkChanged()
    {
        // Protection
        if (this.cbProtection.isSelected() != ((ProtectionParameter) fParameterReference)
                .getProtection()) return true;
        // All others
        return super.checkChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#checkFieldContents()
     */
    public boolean checkFieldContents()
    {
        return super.checkFieldContents();
    }

    /**
     * Returns the minimized panel.
     */
    public JComponent getMinimizedPanel()
    {
        // Returns currentParameterBorderPanel, which is null outside simulation mode.
        return currentParameterBorderPanel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#loadFieldContents()
     */
    public void loadFieldContents()
    {
        // The superclass fields are loaded first, then the box is set from the protection flag.
        super.loadFieldContents();
        ProtectionParameter pp = (ProtectionParameter) fParameterReference;
        if (cbProtection != null) cbProtection.setSelected(pp.getProtection());
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#parameterUpdated(DE.allevel.ad.logo.model.ParameterUpdateEvent)
     */
    public void parameterUpdated(ParameterUpdateEvent e)
    {
        // Reads the block's current parameter text and passes it through replaceLineFeedBySlash
        // before putting it into the label.
        BlockParameter bp = (BlockParameter) fParameterReference;

        String text = bp.getCurrentParameterText();
        text = replaceLineFeedBySlash(text);
        lCurrentParameterText.setText(text);
        
        if (fCurrentParameterTextMinPanel != null) fCurrentParameterTextMinPanel.setText(text);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#setLabels()
     */
    public void setLabels()
    {
        // The superclass labels are set first, then the box gets its localized text, with
        // "Protection active" as the fallback.
        super.setLabels();
        // Global Parameter
        if (cbProtection != null)
            cbProtection.setText(Language.getString(
                    "dialog.parameter.protection", //$NON-NLS-1$
                    "Protection active"));//$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        // The superclass fields are stored before the protection flag.
        super.storeFieldContents();

        // Protection
        if (cbProtection != null)
        {
            ProtectionParameter pp = (ProtectionParameter) fParameterReference;
            // Copies the box state to the protection flag; this is skipped when the box was never
            // created.
            pp.setProtection(cbProtection.isSelected());
        }
    }
    
	/**
     * Removes the protection check box from the global parameter panel.
	 */
    protected void shiftProtectionCheckBox()
	{
		// Only removes the box from globalParamPane; cbProtection still exists, so load,
		// change-check and store keep using its value.
		globalParamPane.remove(cbProtection);
	}
}
