/*
 * Base panel for ladder-diagram coil and contact parameters. A block selection list fills the
 * center, and a read-only help text area is added below it the first time it is requested. The
 * constructor tries to bind the selection list to the drawing of the active top-level view, and
 * falls back to an unbound list when that fails. Subclasses fill the list in loadFieldContents.
 * The contact panels also register themselves as selection listeners, so picking a block runs
 * selectionGained, which rewrites the help text for that block. Label setup and field validation
 * are handed on to the selection list.
 */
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
 * Abstract base class for the coil and contact parameter panel on the KOP screen.
 */
public abstract class LadderDiagramPanel extends BlockParameterPanel implements BlockSelectionPanel.BlockSelectionListener {
    // Scrollable block list for output
    protected BlockSelectionPanel fBlockSelectionPanel;
    // Text field for change help
    private JTextArea fNumberChangeHelpText;

    public LadderDiagramPanel() {
        super();
    }


    public LadderDiagramPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);

        // Set border layout
        setLayout(new BorderLayout());

        // Create block selection panel
        try {
            // Any exception thrown while reaching the active view's model lands in the catch
            // branch, including a failed cast when the model is not a LogoDrawingKOP.
            LogoDrawingKOP drawing = (LogoDrawingKOP) Application.getInstance().getMdiManager().getActiveTopLevelView().getModel();
            fBlockSelectionPanel = new BlockSelectionPanel(null, drawing);
        } catch (Exception e) {
            // The fallback list has no drawing attached, but the panel is still always built with
            // a selection list.
            fBlockSelectionPanel = new BlockSelectionPanel();
        }
        add(fBlockSelectionPanel, BorderLayout.CENTER);
    }


    public void selectionGained(Block selectedBlock) {
        String blockNumber = selectedBlock.getNumberString();
        // The selected block's number string is passed as an extra argument to the language
        // lookup. The first call here also creates the help area and adds it to the SOUTH region.
        getNumberChangeHelpText().setText(Language.getString("blockNumberChangePanel.blockChangeHelpText", "All changes refer to the original block.\nSee dialog title!", blockNumber));
        // The layout is invalidated and revalidated because the help area may just have been added
        // to the panel, and repaint shows the new text.
        invalidate();
        revalidate();
        repaint();
    }


    /**
     * @see BlockSelectionPanel.BlockSelectionListener#selectionLost(DE.allevel.ad.logo.model.Block)
     */
    public void selectionLost(Block selectedBlock) throws PropertyVetoException {}


    public void setLabels() {
        fBlockSelectionPanel.setLabels();
    }


    public boolean checkFieldContents() {
        return fBlockSelectionPanel.checkFieldContents();
    }


    /**
     * Lazy initialization of the text area
     *
     * @return The text area
     */
    protected JTextArea getNumberChangeHelpText() {
        // The area is created only once, and later calls return the same one, so it is added to
        // the layout only once.
        if (fNumberChangeHelpText == null) {
            fNumberChangeHelpText = new JTextArea();
            fNumberChangeHelpText.setText(Language.getString("blockNumberChangePanel.blockChangeHelpText", "All changes refer to the original block.\nSee dialog title!"));
            fNumberChangeHelpText.setLineWrap(true);
            fNumberChangeHelpText.setWrapStyleWord(true);
            fNumberChangeHelpText.setEditable(false);
            // Uses the default tooltip background colour, read from a throwaway JToolTip.
            fNumberChangeHelpText.setBackground(new JToolTip().getBackground());
            JScrollPane fNumberChangeHelpPane = new JScrollPane(fNumberChangeHelpText);
            add(fNumberChangeHelpPane, BorderLayout.SOUTH);
        }
        return fNumberChangeHelpText;
    }
}
