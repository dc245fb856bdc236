package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.VariableConnectorBaseBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.simulation.OnlineTestProtocolHandler;
import DE.allevel.ad.udf.UDFBlock;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * panel with generic properties of block parameter dialogs. This includes an optional REM/RAM flag and
 * the block name field.
 */
abstract public class BlockParameterPanel
        extends ParameterPanel
        implements ParameterUpdateListener

{

    //---------------------------------
    // PRIVATE ATTRIBUTES


    // --- UI attributes ---
    // the REM/RAM flag
    protected JCheckBox cbRemanence;
    /** the simulation mode flag. */
    protected boolean fSimulationMode;


    private JLabel fBlockNameLabel;
    private LengthRestrictedJTextField fBlockName;


    /**
     * default constructor.
     */
    public BlockParameterPanel()
    {
        super();
    }


    /**
     * a public Constructor.
     * @param panels the panels of the parameter dialog.
     * @param BlockParameter the parameter object with the data.
     * @param isSimulationMode flag, if the simulation mode is active.
     */
    public BlockParameterPanel(Vector panels,
                               Parameter BlockParameter,
                               boolean isSimulationMode)
    {
        super(panels,
              BlockParameter);

        // store some data.
        fSimulationMode = isSimulationMode;


        setPanelName(Language.getString("dialog.parameter.parameter",
                                        "Parameter"));

        // do UI initialization stuff
        addRemanence();

        // This must run after addRemanence: when the block has no user-defined name,
        // isShowOtherPanel looks in globalParamPane for the remanence check box to decide whether
        // the others panel is shown.
        addBlockName((BlockParameter) BlockParameter);
    }

    private void addBlockName(BlockParameter parameter)
    {


        // does the block support a user defined name at all?
        if (parameter.supportsUserDefinedName())
        {
            fBlockNameLabel = new JLabel(Language.getString("global.blockname",
                                                            "Blockname") +
                                         ":");
            BlockParameter blockParameter = (BlockParameter) fParameterReference;
            Hardware hw = blockParameter.getBlock().getHardware();
            // Logo8 hardware gets a 12 character name field, all other hardware 8.
            if (hw instanceof Logo8)
            {
                fBlockName = new LengthRestrictedJTextField(12);
            }
            else
            {
                fBlockName = new LengthRestrictedJTextField(8);
            }
            // Pinning the minimum to the preferred size keeps the layout from shrinking the field
            // below its column width.
            fBlockName.setMinimumSize(fBlockName.getPreferredSize());
            fBlockName.setMask(LengthRestrictedJTextField.ASCII);
            fBlockName.setRasterLength(5);

            blocknamePanel.add(fBlockNameLabel);
            blocknamePanel.add(fBlockName);
            // For a block without a user-defined name yet, the field is disabled when entry 15 of
            // the free resources is zero. storeFieldContents skips disabled fields, so no name is
            // written then.
            if (!parameter.getBlock().isUserDefinedNameAvailable())
            {
                WiringDiagram wd = parameter.getBlock().getWiringDiagram();
                int[] freeResources = wd.getFreeResources();
                if (freeResources[15] == 0)
                {
                    fBlockNameLabel.setEnabled(false);
                    fBlockName.setEnabled(false);
                    fBlockName.setOpaque(false);
                }
                // remove the others panel for these block types
                if (parameter.getBlock() instanceof UDFBlock ||
                    parameter.getBlock() instanceof VariableConnectorBaseBlock ||
                    parameter.getBlock() instanceof XorBlock ||
                    parameter.getBlock() instanceof NotBlock)
                {
                    // Only reached when the block has no name yet; for these block types the
                    // others panel is dropped entirely.
                    scrollViewPane.remove(othersPanel);
                }
                
            }

            // While the interpreter is in the connected testing state the name cannot be edited.
            // Being disabled, it is also not stored.
            if (null != parameter.getInterpreter() &&
                parameter.getInterpreter().getStateMachine().getCurrentState() instanceof OnlineTestProtocolHandler.ConnectedTesting)
            {
                fBlockName.setEnabled(false);
            }

        }
        else

        {
            // Blocks without user-defined names lose the title panel. The others panel is shown
            // only if a check box in globalParamPane is visible.
            scrollViewPane.remove(blockNameTitlePanel);
            othersPanel.setVisible(isShowOtherPanel());

        }
        // simulation active?
        if (!fSimulationMode)
        {
            // outside the simulation the actual value pane is hidden
            actualPane.setVisible(false);
        }
    }

    /**
     * True as soon as one visible JCheckBox sits directly in globalParamPane. Other components are
     * ignored, and an empty pane gives false.
     */
    public boolean isShowOtherPanel()
    {
        Component[] components = globalParamPane.getComponents();
        boolean isShowOtherPanel = false;
        for (Component component : components)
        {
            if (component instanceof JCheckBox)
            {
                JCheckBox jBox = (JCheckBox) component;
                if (jBox.isVisible())
                {
                    isShowOtherPanel = true;
                    break;
                }
            }

        }
        return isShowOtherPanel;
    }

    /**
     * adds the REM/RAM flag, if available. disabled, if there are not enough free REM/RAM resources.
     */
    protected void addRemanence()
    {
        // create and add the remanence checkbox
        cbRemanence = new JCheckBox();

        cbRemanence.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE *
                                                   6,
                                                   RasterConstants.
                                                   JCHECK_BOX_HEIGHT));

        BlockParameter blockParameter = (BlockParameter) fParameterReference;

        // The check box is always created but only added when remanence is available. The other
        // methods test getRemanenceAvailable before using it.
        if (blockParameter.getRemanenceAvailable())
        {
            globalParamPane.add(cbRemanence);
            int[] freeResources = blockParameter.getBlock().getWiringDiagram().
                                  getFreeResources();

            // Which free resource entry is checked depends on the current state. When remanence is
            // off, entry 2 must cover getNeededREMOrRAM(), and when it is on, entry 1 must.
            // Otherwise the box is disabled and cannot be toggled. For example, needing 3 with 2
            // free disables it.
            if (!blockParameter.getRemanenceObject().getRemanence() &&
                freeResources[2] < blockParameter.getNeededREMOrRAM())
                cbRemanence.setEnabled(false);

            if (blockParameter.getRemanenceObject().getRemanence() &&
                freeResources[1] < blockParameter.getNeededREMOrRAM())
                cbRemanence.setEnabled(false);

        }
    }


    /**
     * checks, if the fields have changed.
     * @return true, if any of the fields has changed, false otherwise.
     */
    public boolean checkChanged()
    {
        // remanence enabled and has changed?
        BlockParameter param = (BlockParameter) fParameterReference;
        if (param.getRemanenceAvailable() &&
            (cbRemanence.isSelected() !=
             param.getRemanenceObject().getRemanence()))
        {
            return true;
        }

        if (fBlockName != null)
        {
            String blockname = param.getBlock().getUserDefinedName();
            // A missing name counts as an empty string, so an empty field on an unnamed block is
            // not a change.
            if (blockname == null)
            {
                blockname = "";
            }

            if (!fBlockName.getText().equals(blockname))
            {
                return true;
            }
        }

        // no more changes...
        return false;
    }


    /**
     * checks, that all fields contain the correct values.
     * @return true, if the field contents are correct, false otherwise.
     */
    public boolean checkFieldContents()
    {
        // default implementation: no additional checks...
        return true;
    }


    /**
     * close the property dialog, if it is no longer active.
     */
    public void closeEvent()
    {
        // unregister update listener
        ((BlockParameter) getParameterReference()).removeParameterUpdateListener(this);
    }


    /**
     * 
     * @return the ID String for the context sensitive help
     */
    public String getHelpIdString()
    {
        // The block's language key doubles as the help id.
        return ((BlockParameter) getParameterReference()).getBlock().
               getLanguageKey();
    }

    /**
     * return the scaled panel for this dialog.
     * @return the scaled panel.
     */
    public JComponent getMinimizedPanel()
    {
        // no minimized (actual) panel by default
        return null;
    }


    /**
     * are the panels are resizable ?
     * @return true if the dialog is resizable, false otherwise.
     */
    public boolean isResizable()
    {
        // by default the dialogs are resizable...
        return true;
    }


    /**
     * loads the contents to the UI fields.
     */
    public void loadFieldContents()
    {
        BlockParameter blockParameter = (BlockParameter) fParameterReference;
        // load the data from the parameter object to the UI items...
        // NOTE: REMANENCE
        if (blockParameter.getRemanenceAvailable() && (cbRemanence != null))
        {
            cbRemanence.setSelected(blockParameter.getRemanenceObject().
                                    getRemanence());
        }
        Block block = blockParameter.getBlock();

        // The name is only loaded when the block already has one. Otherwise the field keeps its
        // current text.
        if (blockParameter.supportsUserDefinedName() &&
            block.isUserDefinedNameAvailable())
        {
            fBlockName.setText(block.getUserDefinedName());
        }
    }


    /**
     * reaction if a model parameter has changed.
     * @param event the event containing the parameter.
     */
    public void parameterUpdated(ParameterUpdateEvent event)
    {
    }


    /**
     * Replaces every "\n" by " / ", for example "A\nB" becomes "A / B". The search restarts from
     * the beginning after each replacement and ends because the inserted text holds no line feed.
     * A null string throws from the StringBuffer constructor.
     */
    protected String replaceLineFeedBySlash(String string)
    {
        StringBuffer buffer = new StringBuffer(string);
        int index = -1;
        while ((index = buffer.toString().indexOf("\n")) != -1)
        {
            buffer.replace(index, index + 1, " / ");
        }
        return buffer.toString();
    }

    /**
     * sets the language texts into the UI elements.
     */
    public void setLabels()
    {
        // set the labels for the new items...

        BlockParameter blockParameter = (BlockParameter) fParameterReference;
        // NOTE: REMANENCE
        blockParameter = (BlockParameter) fParameterReference;

        if (blockParameter.getRemanenceAvailable() && (cbRemanence != null))
        {
            cbRemanence.setText(Language.getString("dialog.parameter.remanence",
                                                   "Remanence"));
        }

    }


    /**
     * stores the contents to the parameter object.
     */
    public void storeFieldContents()
    {
        BlockParameter blockParameter = (BlockParameter) fParameterReference;

        // store the data from the UI items to the parameter object...
        // NOTE: REMANENCE
        if (blockParameter.getRemanenceAvailable() && (cbRemanence != null))
        {
            blockParameter.getRemanenceObject().setRemanence(cbRemanence.
                    isSelected());
        }
        // Disabled fields are not stored, which covers the exhausted resource and online testing
        // cases above.
        if (fBlockName != null && fBlockName.isEnabled())
        {
            blockParameter.getBlock().setUserDefinedName(fBlockName.getText());
        }

    }

    protected JCheckBox getRemanenceField()
    {
        return cbRemanence;
    }

    /**
     * getter.
     * @return the current Hardware of the block
     */
    protected Hardware getHardware()
    {
        return ((BlockParameter) getParameterReference()).getBlock().
               getHardware();
    } // protected Hardware getHardware ()

} // abstract public class BlockParameterPanel
