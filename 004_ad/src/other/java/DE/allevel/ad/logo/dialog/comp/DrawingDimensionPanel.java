/*
 * A dialog page for choosing how many pages a drawing spans horizontally and vertically, with a
 * live grid preview of the pages. The drawing constructor takes the properties model from the
 * drawing and scales its page size down to tile size before building the layout. loadFieldContents
 * copies the model into the spinners and builds the first preview. After that, every spinner
 * change rebuilds the preview when the page count changes. checkFieldContents limits the total to
 * 1..100 and demands room for the drawing's minimum size; storeFieldContents writes both counts
 * back, optionally saves them as default, and marks the drawing modified.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DrawingDimensionPanel extends DataInputPanel implements NumericSpinnerListener {
	private static final long serialVersionUID = -3253472081686842115L;
	/**
	 * A reference to the model.
	 */
	private PropertiesIfc fModel;
	private JLabel ivjLabelHorizontal = null;
	private JLabel ivjLabelVertical = null;
	private EditableNumericSpinner ivjPagesHorizontal = null;
	private EditableNumericSpinner ivjPagesVertical = null;
	private JPanel ivjPreviewPanel = null;
	private BorderJPanel ivjPagesPanel = null;
	/**
	 * The page count last drawn in the preview, starting at 0, so the first spinnerChanged call
	 * with a nonzero count builds the grid.
	 */
	private int fOldNrOfPages = 0;
	/**
	 * Size of one preview tile, not of a real page.
	 */
	private Dimension fPageDimension = null;
	private BorderJPanel ivjPreviewBackgroundPanel = null;
	/**
	 * A reference to the drawing to which the pages belong.
	 */
	private LogoDrawing fDrawing = null;
	private JCheckBox ivjDefault = null;

/**
 * Leaves fModel and fDrawing unset; main uses this constructor.
 */
public DrawingDimensionPanel() {
	super();
	initialize();
}

/**
 * Constructor.
 */
public DrawingDimensionPanel(LogoDrawing logoDrawing) {
	super();
	fDrawing = logoDrawing;
	fModel = logoDrawing.getWiringDiagram().getDrawingProperties();
	// Must run before initialize so the preview tiles use the scaled page size.
	setPageDimension(fDrawing.getPageDimension());
	initialize();
}

@Override
public boolean checkChanged() {

	// Reports a change when either spinner differs from the model, or whenever the default box is
	// ticked, even with unchanged counts.
	return (fModel.getPagesHorizontal() != getPagesHorizontal().getValue() ||
			fModel.getPagesVertical() != getPagesVertical().getValue() ||
			getDefault().isSelected());
}

@Override
public boolean checkFieldContents() {
	boolean result = checkFieldContents(true);
// Also check if the drawing contains a block that does not fit into the total page size.
	if (result) {
		Dimension pageSize = fDrawing.getPageDimension();
		// The total area the chosen pages cover, compared below with the smallest size that still
		// holds every block of the drawing.
		Dimension newSize =
			new Dimension(pageSize.width * getPagesHorizontal().getValue(),
			              pageSize.height * getPagesVertical().getValue());
		Dimension minSize = fDrawing.getMinimumSize();
		if (newSize.width < minSize.width || newSize.height < minSize.height) {
			// The suggested count is the whole number of pages plus one. With pages 1000 wide and
			// a minimum width of 2500, it gives 2500/1000+1=3.
			Object[] pageCount =
				new Object[] { new Integer(minSize.width / pageSize.width +
				                           1),
			                   new Integer(minSize.height / pageSize.height + 1) };
			new LogoError(
				null,
				Language.getString(
					"error.dialog.tooLessPages",
					"Too less pages to see whole drawing. " +
					"You need at least % horizontal and % vertical.",
					pageCount)).display();
			return false;
		}
	}
	return result;
}

private boolean checkFieldContents(boolean userInfo) {
	int hor = getPagesHorizontal().getValue();
	int ver = getPagesVertical().getValue();
	// The product of both counts must lie in 1..100. For example, 10x10=100 passes and 11x10=110
	// fails. With userInfo false the check stays silent, which the preview uses.
	if ((hor * ver) > 100 || (hor * ver) <= 0) {
		if (userInfo) {
  		LogoError dlg =
  			new LogoError(
  				getParent(),
  			  "error.dialog.tooMuchPages",
  			  "For the total number of pages (horizontal x vertical)\n" +
  			  "only values from 1 to 100 are valid.",
  			  2);
  		dlg.display();
		}
		return false;
	}
	return true;
}

/**
 * Like the getters below, it creates the component on the first call only and returns the same
 * instance afterwards.
 */
private JCheckBox getDefault() {
	if (ivjDefault == null) {
		try {
			ivjDefault = new JCheckBox();
			ivjDefault.setName("Default");
			ivjDefault.setText("Default");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjDefault;
}

/**
 * Return the LabelHorizontal property value.
 * @return javax.swing.JLabel
 */
private JLabel getLabelHorizontal() {
	if (ivjLabelHorizontal == null) {
		try {
			ivjLabelHorizontal = new JLabel();
			ivjLabelHorizontal.setPreferredSize(new java.awt.Dimension(72, 16));
			ivjLabelHorizontal.setHorizontalAlignment(JLabel.RIGHT);
			ivjLabelHorizontal.setName("LabelHorizontal");
			// A placeholder text, replaced by setLabels with the language-specific text.
			ivjLabelHorizontal.setText("Hor");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelHorizontal;
}

/**
 * Return the LabelVertical property value.
 * @return javax.swing.JLabel
 */
private JLabel getLabelVertical() {
	if (ivjLabelVertical == null) {
		try {
			ivjLabelVertical = new JLabel();
			ivjLabelVertical.setPreferredSize(new java.awt.Dimension(72, 16));
			ivjLabelVertical.setHorizontalAlignment(JLabel.RIGHT);
			ivjLabelVertical.setName("LabelVertical");
			ivjLabelVertical.setText("Ver");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelVertical;
}
/**
 * Returns the pageDimension.
 * @return Dimension
 */
public Dimension getPageDimension() {
	if (fPageDimension == null)
		fPageDimension = new Dimension(60, 40);
	return fPageDimension;
}

/**
 * Return the PagesHorizontal property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getPagesHorizontal() {
	if (ivjPagesHorizontal == null) {
		try {
			ivjPagesHorizontal = new EditableNumericSpinner();
			ivjPagesHorizontal.setName("PagesHorizontal");
			// Registering this panel as listener routes every value change to spinnerChanged.
			ivjPagesHorizontal.addNumericSpinnerListener(this);
			ivjPagesHorizontal.setSpinnerWidth(3);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPagesHorizontal;
}
/**
 * Return the PagesPanel property value.
 * @return javax.swing.JPanel
 */
private JPanel getPagesPanel() {
	if (ivjPagesPanel == null) {
		try {
			ivjPagesPanel = new BorderJPanel();
			ivjPagesPanel.setName("PagesPanel");
			// No layout here; spinnerChanged assigns a grid or border layout each time it
			// rebuilds.
			ivjPagesPanel.setLayout(null);
			ivjPagesPanel.setBackground(Global.BACKGROUND_COLOR_APP);
			ivjPagesPanel.setBorder(null);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPagesPanel;
}

/**
 * Return the PagesVertical property value.
 * @return EditableNumericSpinner
 */
private EditableNumericSpinner getPagesVertical() {
	if (ivjPagesVertical == null) {
		try {
			ivjPagesVertical = new EditableNumericSpinner();
			ivjPagesVertical.setName("PagesVertical");
			ivjPagesVertical.addNumericSpinnerListener(this);
			ivjPagesVertical.setSpinnerWidth(3);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPagesVertical;
}
/**
 * Returns the preferred size.
 * @return java.awt.Dimension
 */
public Dimension getPreferredSize() {
	return new Dimension(340,340);
}
/**
 * Return the PreviewBackgroundPanel property value.
 * @return javax.swing.JPanel
 */
private JPanel getPreviewBackgroundPanel() {
	if (ivjPreviewBackgroundPanel == null) {
		try {
			ivjPreviewBackgroundPanel = new BorderJPanel();
			ivjPreviewBackgroundPanel.setName("PreviewBackgroundPanel");
			ivjPreviewBackgroundPanel.setBorder(new LineBorder(Color.black));
			ivjPreviewBackgroundPanel.setLayout(new GridBagLayout());

			java.awt.GridBagConstraints constraintsPagesPanel = new java.awt.GridBagConstraints();
			constraintsPagesPanel.gridx = 0; constraintsPagesPanel.gridy = 0;
			constraintsPagesPanel.weightx = 1.0;
			constraintsPagesPanel.weighty = 1.0;
			constraintsPagesPanel.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsPagesPanel.anchor = java.awt.GridBagConstraints.CENTER;
			constraintsPagesPanel.insets = new java.awt.Insets(5, 5, 5, 5);
			// The recursive getter call is safe because the field is already assigned and returns
			// at once.
			getPreviewBackgroundPanel().add(getPagesPanel(), constraintsPagesPanel);
			ivjPreviewBackgroundPanel.setBackground(
				Global.BACKGROUND_COLOR_APP);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPreviewBackgroundPanel;
}
/**
 * Return the PreviewPanel property value.
 * @return javax.swing.JPanel
 */
private JPanel getPreviewPanel() {
	if (ivjPreviewPanel == null) {
		try {
			ivjPreviewPanel = new JPanel();
			ivjPreviewPanel.setName("PreviewPanel");
			ivjPreviewPanel.setLayout(new java.awt.BorderLayout());
			ivjPreviewPanel.setPreferredSize(
			  new java.awt.Dimension(getSize().width, 100));
			LogoSettingTitlePanel title =
				new LogoSettingTitlePanel(
					"global.preview",
					"Preview",
					true);
			title.getContentPane().add(getPreviewBackgroundPanel());
			getPreviewPanel().add(title, java.awt.BorderLayout.CENTER);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPreviewPanel;
}
/**
 * Returns the title of this panel.
 * @return java.lang.String
 */
public String getTitle() {
	return Language.getString("action.drawingDimension", "Pages");
}
/**
 * The exception parameter contains a thrown exception.
 */
private void handleException 
(
		Throwable exception
)
{
	// Returns without action, so any Throwable caught in the getters or in initialize is dropped
	// and the failing component may stay null.
	return;
}
/**
 * Builds the panel layout.
 */
private void initialize() 
{
	try {
			setName("DrawingDimensionPanel");
			setLayout(new java.awt.BorderLayout());
			
			// Each HorizontalRasterPanel holds one row: horizontal count, vertical count, then the
			// default check box; the rows are stacked in the vertical panel.
			TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.general","General",true);
			VerticalRasterPanel content = new VerticalRasterPanel();
			HorizontalRasterPanel group = new HorizontalRasterPanel();
			group.add(getLabelHorizontal());
			group.add(getPagesHorizontal());
			content.add(group);
			group = new HorizontalRasterPanel();
			group.add(getLabelVertical());
			group.add(getPagesVertical());
			content.add(group);
			group = new HorizontalRasterPanel();
			group.add(getDefault());
			content.add(group);
			
			title.getContentPane().add(content);
			this.add(title,BorderLayout.NORTH);
			this.add(getPreviewPanel(),BorderLayout.CENTER);
	} catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Initialize the fields with the contents of the model.
 */
public void loadFieldContents() {
	EditableNumericSpinner field = getPagesHorizontal();
	// The value is set before the 1..100 limits.
	field.setValue(fModel.getPagesHorizontal());
	field.setMin(1);
	field.setMax(100);
	field = getPagesVertical();
	field.setValue(fModel.getPagesVertical());
	field.setMin(1);
	field.setMax(100);
	// Builds the preview for the loaded values; the event argument is not read, so null is passed.
	spinnerChanged(null);
}
/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args) {
	try {
		// Shows the panel alone in a frame, made with the no-arg constructor; closing the window
		// exits the JVM.
		JFrame frame = new JFrame();
		DrawingDimensionPanel aDrawingDimensionPanel;
		aDrawingDimensionPanel = new DrawingDimensionPanel();
		frame.setContentPane(aDrawingDimensionPanel);
		frame.setSize(aDrawingDimensionPanel.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			};
		});
		frame.show();
		java.awt.Insets insets = frame.getInsets();
		// Grows the frame by its decoration insets so the content area keeps the panel's size.
		frame.setSize(
			frame.getWidth() + insets.left + insets.right,
			frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println(
			"Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
		exception.printStackTrace(System.out);
	}
}
/**
 * Set the labels of the labeled fields to the language specific string.
 */
public void setLabels() {
	getLabelHorizontal().setText(
		Language.getString("dialog.drawingDimension.horizontal", "Horizontal:"));
	getLabelVertical().setText(
		Language.getString("dialog.drawingDimension.vertical", "Vertical:"));
	getDefault().setText(
		Language.getString("dialog.useAsDefault", "Use as default"));
}
/**
 * Sets the pageDimension.
 * @param newPageDimension The pageDimension to set
 */
public void setPageDimension(Dimension newPageDimension)
{
	// Tiles are 5% of the real page, so a 1200x800 page gives 60x40 tiles; the casts truncate.
	fPageDimension =
		new Dimension(
			(int) (newPageDimension.getWidth() * 0.05),
			(int) (newPageDimension.getHeight() * 0.05));
}
/**
 * This method is called form the spinner after the contents did change.
 */
public void spinnerChanged(SpinnerChangedEvent se) {
	int hor = getPagesHorizontal().getValue();
	int ver = getPagesVertical().getValue();
	int nrOfPages = hor * ver;
	JPanel pagesPanel = getPagesPanel();
	// The rebuild is skipped when the product of the counts is unchanged.
	if (fOldNrOfPages != nrOfPages) {
		pagesPanel.removeAll();
		if (checkFieldContents(false)) {
			Dimension pageDimension = getPageDimension();
			// Tiles may shrink to 80% of their preferred size, so 60x40 becomes 48x32.
			Dimension minPageDimension =
				new Dimension(
					(int) (pageDimension.getWidth() * 0.8),
					(int) (pageDimension.getHeight() * 0.8));
			// The grid has rows equal to the vertical count and columns equal to the horizontal
			// count. Tiles are numbered 1..n row by row, so 3 horizontal and 2 vertical give rows
			// 1-3 and 4-6.
			pagesPanel.setLayout(new GridLayout(ver, hor));
			getPreviewBackgroundPanel().setLayout(new GridBagLayout());
			for (int i = 0; i < nrOfPages; i++) {
				JPanel page = new JPanel();
				page.setBorder(new LineBorder(Global.MARGIN_COLOR));
				page.setBackground(Global.BACKGROUND_COLOR);
				page.setPreferredSize(pageDimension);
				page.setMinimumSize(minPageDimension);
				page.setLayout(new BorderLayout());
				page.add(
					new JLabel(Integer.toString(i + 1), SwingConstants.CENTER),
					BorderLayout.CENTER);
				pagesPanel.add(page);
			}
		} else {
			// For an invalid total, the red message text replaces the tiles.
			pagesPanel.setLayout(new BorderLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// Adding it again with horizontal fill lets the wrapped message span the preview
			// width.
			getPreviewBackgroundPanel().add(pagesPanel, gbc);
			JTextArea label =
				new JTextArea(
					Language.getString(
						"error.dialog.tooMuchPages",
						"For the total number of pages (horizontal x vertical)\n" +
						"only values from 1 to 100 are valid."));
			label.setEditable(false);
			label.setForeground(Color.red);
			label.setLineWrap(true);
			label.setWrapStyleWord(true);
			pagesPanel.add(label, BorderLayout.CENTER);
		}
		// The children changed after display, so the layout is redone and the panel redrawn.
		pagesPanel.revalidate();
		pagesPanel.repaint();
		fOldNrOfPages = nrOfPages;
	}
}
/**
 * Store the contents of the fields into the model after checking them.
 */
public void storeFieldContents() {
	// Writes the spinner values unchanged; the 1..100 limit comes from checkFieldContents.
	fModel.setPagesHorizontal(getPagesHorizontal().getValue());
	fModel.setPagesVertical(getPagesVertical().getValue());
	if (getDefault().isSelected()) {
		try {
			// Saving as default happens only when the box is ticked. A ProgramException is shown
			// in this panel's window and does not stop the rest of the method.
			fModel.savePages();
		} catch (ProgramException e) {
			e.display(javax.swing.SwingUtilities.getWindowAncestor(this), null);
		}
	}
// Mark the drawing as modified in any case.
	fDrawing.setModified(true);
}
}
