/*
 * Builds a panel that stacks a block selection panel above a hidden, read-only help text inside a
 * vertical raster panel, all wrapped in a scroll pane. The parameterized constructor tries to bind
 * the selection panel to the model of the active top-level view and falls back to an unbound
 * selection panel on any exception. When a block is selected, the help text is refilled with that
 * block's number string and the help pane is made visible. Setting labels and checking field
 * contents are both passed on to the selection panel.
 */
package DE.allevel.ad.kop.model.panel;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.panel.BlockParameterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Blöcke austauschen
 */
public abstract class LadderDiagramPanel extends BlockParameterPanel
		implements BlockSelectionPanel.BlockSelectionListener {
	protected BlockSelectionPanel fBlockSelectionPanel;
	private JTextArea fNumberChangeHelpText;
	private JScrollPane numberChangeHelpPane;

	/**
	 * Default constructor of LadderDiagramPanel.
	 */
	public LadderDiagramPanel() {
		super();
	}

	public LadderDiagramPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		setLayout(new BorderLayout());

		// Any exception in this lookup chain or in the cast, such as no active view or a model
		// that is not a LogoDrawingKOP, leads to the no-argument selection panel below.
		try {
			LogoDrawingKOP drawing = (LogoDrawingKOP) Application.getInstance().getActiveMDIManager()
					.getActiveTopLevelView().getModel();
			fBlockSelectionPanel = new BlockSelectionPanel(null, drawing);
		} catch (Exception e) {
			fBlockSelectionPanel = new BlockSelectionPanel();
		}

		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.add(fBlockSelectionPanel);

		numberChangeHelpPane = new JScrollPane(getNumberChangeHelpText());
		// Stays hidden until selectionGained shows it.
		numberChangeHelpPane.setVisible(false);
		// Preferred size is 15 by 4 raster units.
		numberChangeHelpPane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15,
				RasterConstants.RASTER_SIZE * 4));

		verticalRasterPanel.add(numberChangeHelpPane);
		JScrollPane scrollPane = new JScrollPane(verticalRasterPanel);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	public void selectionGained(Block selectedBlock) {
		String s = selectedBlock.getNumberString();
		// Replaces the default text from getNumberChangeHelpText with one that takes the selected
		// block's number string as an argument.
		getNumberChangeHelpText().setText(Language.getString("blockNumberChangePanel.blockChangeHelpText",
				"All changes refer to the original block.\nSee dialog title!", s));
		// Puts the caret back at the start so the scroll pane shows the top of the new text.
		getNumberChangeHelpText().setCaretPosition(0);
		// The pane is only created by the parameterized constructor, so it is null after the
		// default constructor.
		if (numberChangeHelpPane != null) {
			numberChangeHelpPane.setVisible(true);
		}
		// Making the pane visible changes the layout, so the panel is invalidated, revalidated and
		// repainted.
		invalidate();
		revalidate();
		repaint();
	}

	public void selectionLost(Block selectedBlock) throws PropertyVetoException {
	}

	public void setLabels() {
		fBlockSelectionPanel.setLabels();
	}

	public boolean checkFieldContents() {
		return fBlockSelectionPanel.checkFieldContents();
	}

	/**
	 * Creates the text area on first call and returns the same instance afterwards; its background
	 * is copied from a new tooltip.
	 */
	protected JTextArea getNumberChangeHelpText() {
		if (fNumberChangeHelpText == null) {
			fNumberChangeHelpText = new JTextArea();
			fNumberChangeHelpText.setText(Language.getString("blockNumberChangePanel.blockChangeHelpText",
					"All changes refer to the original block.\nSee dialog title!"));
			fNumberChangeHelpText.setLineWrap(true);
			fNumberChangeHelpText.setWrapStyleWord(true);
			fNumberChangeHelpText.setEditable(false);
			fNumberChangeHelpText.setCaretPosition(0);
			fNumberChangeHelpText.setBackground(new JToolTip().getBackground());
		}
		return fNumberChangeHelpText;
	}	
}
