package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static editor for a message text: elements can be moved between the message
 * display and a recycle bin without changing the position of other elements.
 */
public class MessageEditorPanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;
	private JLabel fMessageLabel = null;
	private LogoDisplay fMessageDisplay = null;
	
	private JLabel fUnusedLabel = null;
	private LogoDisplay fUnusedDisplay = null;
	
	/**
	 * Both models start from the same edited model; the recycle bin model is cleared right after
	 * creation.
	 */
	private StaticModel fMessageModel;
	private StaticModel fUnusedModel;
	MessageParameterDisplayModelRTF  fMessageParameterDisplayModelRTF;

	private JLabel fTextLabel = null;
	private JTextArea fTextArea;

	/** Deletet element that should be inserted to cycle bin on start */
	private DisplayElement fInsertedElement = null;
	/** Clipboard content with cells to insert on start */
	private Transferable fClipboardContent;
	/**
	 * Column (x) and row (y) of a message cell to clear on start; must lie inside the display
	 * dimension.
	 */
	private Point fEditedCell = null;

	/**
	 * Creates a new message editor panel.
	 * @param model the model to be edited (outside of this dialog)
	 */
	public MessageEditorPanel(MessageParameterDisplayModelRTF model) {
		initialize(model);
	}

	/**
	 * Sets an element to copy into the cycle bin once the panel is started.
	 * @param disp an element
	 */
	public void setElementToCycleBin(DisplayElement disp) {
		fInsertedElement = disp;
	}

	/**
	 * Sets a cell that should be removed from the message 
	 * @param cell a cell in the message 
	 */
	public void setCellToBeRemoved(Point cell) {
		fEditedCell = cell;
	}

	/**
	 * Sets the clipboard content that should be inserted into cycle bin, once the panel is started
	 * @param contents a clipboard content
	 */
	public void setClipboardContent(Transferable contents) {
		fClipboardContent = contents;
	}

	/*
	 * (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle() {
		return Language.getString(
				"dialog.parameter.message.EditManually.title",
				"Static editor");
	}

	/**
	 * This method initializes this panel.
	 * @param model
	 */
	private void initialize(MessageParameterDisplayModelRTF model) {
			this.fMessageParameterDisplayModelRTF = model;
			//complete layout:
			JPanel jPanel = new JPanel();
			jPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			jPanel.setLayout(new BoxLayout(jPanel,
				BoxLayout.PAGE_AXIS));

			// Create display for message
			fMessageModel = new StaticModel(model);
			fMessageDisplay = new LogoDisplay();
			fMessageDisplay.setModel(fMessageModel);
			initLogoDisplay(fMessageDisplay);
			fMessageDisplay.setDefaultCellEditor(new OneCharacterCellEditor());

			// Create display for unused elements
			fUnusedModel = new StaticModel(model);
			fUnusedModel.clearAll();
			// Must exist before getTextArea runs, because the info window's size is taken from
			// this display.
			fUnusedDisplay = new LogoDisplay();
			fUnusedDisplay.setModel(fUnusedModel);
			initLogoDisplay(fUnusedDisplay);

			//messageTextPanel:
			fMessageLabel = new JLabel();
			JPanel msgPanel = new JPanel();
			msgPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			msgPanel.setLayout(new BoxLayout(msgPanel, BoxLayout.PAGE_AXIS));
			addComponentLeft(msgPanel, fMessageLabel);
			addComponentLeft(msgPanel, fMessageDisplay);
			msgPanel.add(Box.createRigidArea(new Dimension(5, 15)));
			addComponentCenter(jPanel, msgPanel);

			// Add Toolbar
			addComponentCenter(jPanel, getToolBarPanel());

			//recycle Bin Panel:
			fUnusedLabel = new JLabel();
			JPanel unusedPanel = new JPanel();
			unusedPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			unusedPanel.setLayout(new BoxLayout(unusedPanel, BoxLayout.PAGE_AXIS));
			addComponentLeft(unusedPanel, fUnusedLabel);
			addComponentLeft(unusedPanel, fUnusedDisplay);
			
			unusedPanel.add(Box.createRigidArea(new Dimension(5, 15)));
			addComponentCenter(jPanel, unusedPanel);

			//infoWindow
			fTextLabel = new JLabel();
			JPanel textPanel = new JPanel();
			textPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.PAGE_AXIS));
			addComponentLeft(textPanel, fTextLabel);
			addComponentLeft(textPanel, getTextArea());
			addComponentCenter(jPanel, textPanel);

			// both models report to the info window
			fMessageModel.setTextListener(fTextArea);
			// fTextArea is only created inside getTextArea above, so these listeners must be set
			// after it.
			fUnusedModel.setTextListener(fTextArea);

			HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();

			horizontalRasterPanel.addHorizontalRasterGap();
			horizontalRasterPanel.add(jPanel);
			horizontalRasterPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			
			setLayout(new BorderLayout());
			add(horizontalRasterPanel);
	}
		
	/**
	 * Show if cycle bin for editor has a horizontal line separator.
	 * @return whether the line is visible or not
	 */
	public boolean isNeedPaintLine() {
		return fUnusedDisplay.isNeedPaintLineForTD();
	}

	/**
	 * Sets the visibility of the horizontal line in both displays.
	 * @param needPaintLine the visibility of the line
	 */
	public void setfNeedPaintLine(boolean needPaintLine) {
		fUnusedDisplay.setNeedPaintLineForTD(needPaintLine);
		fMessageDisplay.setNeedPaintLineForTD(needPaintLine);
	}

	/**
	 * Adds a component markes with left alignment to a panel.
	 * @param parent the parent panel
	 * @param child the child component
	 */
	private void addComponentLeft(JPanel parent, JComponent child) {
		child.setAlignmentX(0f);
		parent.add(child);
	}

	/**
	 * Adds a component markes with center alignment to a panel.
	 * @param parent the parent panel
	 * @param child the child component
	 */
	private void addComponentCenter(JPanel parent, JComponent child) {
		child.setAlignmentX(0.5f);
		parent.add(child);
	}

	/**
	 * Initializes a display with settings to be used in the editor.
	 * @param display a display
	 */
	private void initLogoDisplay(LogoDisplay display) {
		display.setCellRendererMode(LogoDisplay.MODE_DETAIL);
		display.setDragEnabled(true);
		display.setDropEnabled(true);
	}

	/**
	 * Creates a tool bar panel with copy buttons that moves elements between the
	 * display and the cycle bin.
	 * @return the tool bar
	 */
	private JPanel getToolBarPanel() {
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));

		JButton copyDown = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("Next.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
		toolbarPanel.add(copyDown);
		// copyElements takes the destination first: this moves the message selection into the
		// recycle bin.
		copyDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyElements(fUnusedDisplay, fMessageDisplay);
			}
		});
		copyDown.setToolTipText(Language.getString(
				"dialog.parameter.message.EditManually.toRecycleBinTip",
				"Move down"));

		JButton copyUp = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("Previous.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
		toolbarPanel.add(copyUp);
		// Moves the recycle bin selection back into the message at the message display's focus
		// position.
		copyUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyElements(fMessageDisplay, fUnusedDisplay);
			}
		});
		copyUp.setToolTipText(Language.getString(
				"dialog.parameter.message.EditManually.toTextAreaTip",
				"Move up"));

		return toolbarPanel;
	}

	/**
	 * Creates a textfield area for information. Used below the recycle bin.
	 * @return a scrollable text area
	 */
	private JScrollPane getTextArea() {
		fTextArea = new JTextArea("", 5, 60);
		fTextArea.setLineWrap(true);
		fTextArea.setWrapStyleWord(true);
		fTextArea.setEditable(false);

		JScrollPane textAreaPane = new JScrollPane(fTextArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Dimension d = fUnusedDisplay.getPreferredSize();
		// Half the recycle bin height; minimum and maximum are pinned to it so BoxLayout never
		// stretches or shrinks the info window.
		textAreaPane.setPreferredSize(new Dimension(d.width, d.height / 2));
		textAreaPane.setMinimumSize(textAreaPane.getPreferredSize());
		textAreaPane.setMaximumSize(textAreaPane.getPreferredSize());
		
		return textAreaPane;
	}

	/**
	 * Copies elements between two LogoDisplayElements.
	 * @param dest destination display to copy selected cells to.
	 * @param src   source display to get selected cells from.
	 */
	protected void copyElements(LogoDisplay dest, LogoDisplay src) {
		// Does nothing if either display is null.
		if (dest != null && src != null) {
			StaticModel srcModel = (StaticModel) src.getModel();
			List cells = src.getSelectedCells();

			// copy element at the focused cell if none is selected
			if (cells.size() == 0) {
				// but only if they are not empty
				if (srcModel.getElementAt(src.getFocusPosition()) == null)
					return;
				else
					cells.add(src.getFocusPosition());
			}

			StaticModel destModel = (StaticModel) dest.getModel();
			// Cells are placed relative to the destination focus position; a false result leaves
			// selections and painting untouched.
			if (destModel.moveCellsFrom(srcModel, cells, dest.getFocusPosition())) {
				// only clear selection when something was moved.
				src.clearSelection();
				dest.clearSelection();
				// repaint ob source and dest because elements could be blank now
				src.repaint();
				dest.repaint();
			}
		}
	}

	/*
	 * (non-Javadoc) @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
	 */
	public void setLabels() {
		fMessageLabel.setText(Language.getString(
				"dialog.parameter.message.EditManually.MessageTextArea",
				"Message Text Area"));
		fUnusedLabel.setText(Language.getString(
				"dialog.parameter.message.EditManually.RecycleBin",
				"Recycle Bin"));
		fTextLabel.setText(Language.getString(
				"dialog.parameter.message.EditManually.InfoWindow",
				"Info Window"));

		fTextArea.setText(Language
				.getString(
						"dialog.parameter.message.EditManually.Desription1",
						"The static editor allows you to move, add, or delete message text elements without changing the position of any other elements.")
				+ " "
				+ Language
						.getString(
								"dialog.parameter.message.EditManually.Desription2",
								"Drag and drop to and from the recycle bin to simplify moving and repositioning elements."));
	}

	/*
	 * (non-Javadoc) @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// 500x256 is only used before the message display exists. Otherwise, e.g., a 300x80
		// display gives 350x290: room for three display heights plus margin.
		Dimension ret = new Dimension(500, 256);
		if (fMessageDisplay != null) {
			Dimension base = fMessageDisplay.getPreferredSize();
			ret.setSize(base.width + 50, base.height * 3 + 50);
		}

		return ret;
	}

	/*
	 * (non-Javadoc) @see javax.swing.JComponent#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// Minimum equals preferred, so the dialog cannot be shrunk below its computed size.
		return getPreferredSize();
	}

	/*
	 * (non-Javadoc) @see
	 * DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
	 */
	public boolean checkFieldContents() {
		// A used recycle bin needs confirmation: OK passes the check and the bin contents are
		// dropped, because storeFieldContents only writes the message model; Cancel fails it.
		if (!isEmptyRecycleBin()) {
			return new LogoError(null,
					"dialog.parameter.message.EditManually.RecycleBinNotEmpty",
					"Delete contents in Recycle Bin?",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE)
					.display() == JOptionPane.OK_OPTION;
		} // isEmptyRecycleBin...
		return true;
	}

	/* @return true when no cell in cycle bin is used. */
	private boolean isEmptyRecycleBin() {
		// Scans every cell column by column and stops at the first used one; an empty dimension
		// counts as empty.
		Dimension d = fUnusedModel.getDisplayDimension();
		for (int x = 0; x < d.width; x++) {
			for (int y = 0; y < d.height; y++)
				if (!fUnusedModel.isEmptyCell(new Point(x, y)))
					return false;
		}
		return true;
	}

	/**
	 * Copies the text elements or clipboard content into the editing window on start.
	 * @throws ProgramException if inserting a clipboard content fails
	 * @see #setClipboardContent
	 * @see #setElementToCycleBin
	 */
	public void loadFieldContents() throws ProgramException {
		// Editing a specific element:
		if (fClipboardContent != null) {
			// Clipboard content takes precedence: when it is set, the edited cell and the inserted
			// element are ignored. It is pasted starting at the bin's top-left cell.
			fUnusedModel.paste(fClipboardContent, new Point(0, 0));
		} else {
			if (fEditedCell != null) {
				// Writes into the element array directly; the indices must be inside the array or
				// this throws.
				fMessageModel.getDisplayElements()[fEditedCell.x][fEditedCell.y]= null;
			}
			if (fInsertedElement != null) {
				// The element always lands in the bin's top-left cell, replacing whatever is
				// there.
				fUnusedModel.getDisplayElements()[0][0]= fInsertedElement;
			}
		}
	}

	/*
	 * (non-Javadoc) @see
	 * DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	public void storeFieldContents() {
		// Only the message model is written back, as a copy, so later edits in this panel do not
		// reach the stored model.
		fMessageParameterDisplayModelRTF.setDisplayElemets(fMessageModel.getDisplayElementsClone());
	}
}
