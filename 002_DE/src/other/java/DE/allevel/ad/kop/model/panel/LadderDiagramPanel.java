package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.panel.BlockParameterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Parameter panel that lets the user select a Block and shows
 * a help text for the selected Block.
 */
public abstract class LadderDiagramPanel
	extends BlockParameterPanel
	implements BlockSelectionPanel.BlockSelectionListener
{
    /**
     * contains all Methods to get and select Blocks
     */
    protected BlockSelectionPanel fBlockSelectionPanel;

    //
    // Drawing
    //

    private JTextArea fNumberChangeHelpText;

    /**
     * Default Constructor
     */
    public LadderDiagramPanel() {
    }

    /**
     * Creates a new LadderDiagramPanel.
     * @param panels Vector of Panels, have to be Action Panels.
     * @param parameterReference Result of this Panel is set to this variable
     */
    public LadderDiagramPanel(
        Vector panels,
        Parameter parameterReference,
        boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        setLayout(new BorderLayout());
		// The selection panel needs the active view's model as a LogoDrawingKOP. Any exception on
		// the way, such as no active view or a model of another type, falls back to a selection
		// panel built without a drawing.
		try {
			//BlockSelectionPanel needs a LogoDrawing
			LogoDrawingKOP drawing = (LogoDrawingKOP)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel();
			fBlockSelectionPanel = new BlockSelectionPanel(null, drawing);
		} catch (Exception e) {
			// working with LadderDiagramPanel in other context than with KOPWorkSheet-Drawing
			fBlockSelectionPanel = new BlockSelectionPanel();
		}

        // The selection panel fills the center. The help text area is added below it only when it
        // is first used.
        add(fBlockSelectionPanel, BorderLayout.CENTER);
    }

    /** {@inheritDoc} */
    public void selectionGained(Block selectedBlock) {

        String s = selectedBlock.getNumberString();
        // Passes the selected block's number string into the help text. The first call also
        // creates the text area and adds it to the panel.
        getNumberChangeHelpText().setText(
            Language.getString(
                "blockNumberChangePanel.blockChangeHelpText",
                "All changes refer to the original block.\nSee dialog title!",
                s));

        // A component may have just been added, so the layout is redone before repainting.
        invalidate();
        revalidate();
        repaint();
    }

    /** {@inheritDoc} */
    public void selectionLost(Block selectedBlock) throws PropertyVetoException {
        // DO NOTHING
    }

    /** {@inheritDoc} */
    public void setLabels() {
        fBlockSelectionPanel.setLabels();
    }

    /** {@inheritDoc} */
    public boolean checkFieldContents() {
        return fBlockSelectionPanel.checkFieldContents();
    }

    //
    // Methods for Drawing
    //

    /**
     * @return Returns the fNumberChangeHelpText.
     */
    protected JTextArea getNumberChangeHelpText() {
        // Built only once. Later calls return the same area and do not add it again. Until a block
        // is selected it shows the text with no number argument.
        if (fNumberChangeHelpText == null) {
            fNumberChangeHelpText = new JTextArea();
            fNumberChangeHelpText.setText(
                Language.getString(
                    "blockNumberChangePanel.blockChangeHelpText",
                    "All changes refer to the original block.\nSee dialog title!"));

            fNumberChangeHelpText.setLineWrap(true);
            fNumberChangeHelpText.setWrapStyleWord(true);
            fNumberChangeHelpText.setEditable(false);
            // The background is taken from a fresh tooltip so the help text reads as a hint.
            fNumberChangeHelpText.setBackground(
                new JToolTip().getBackground());

            JScrollPane fNumberChangeHelpPane = new JScrollPane(fNumberChangeHelpText);

            add(fNumberChangeHelpPane, BorderLayout.SOUTH);
        }
        return fNumberChangeHelpText;
    }
}
