/*
 * Lets the user pick how many pages a drawing spans horizontally and vertically, and draws a
 * scaled preview grid with one numbered box per page. The constructor reads the model and the page
 * size from the drawing, then builds the widgets. loadFieldContents fills the two spinners from
 * the model and triggers the first preview. Each spinner change calls spinnerChanged, which
 * rebuilds the grid or shows an error text. checkFieldContents and checkChanged are used before
 * storeFieldContents writes both counts back, optionally saves them as defaults, and marks the
 * drawing as modified.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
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

/**
 * Panel for setting the drawing dimension.
 * It's actually two spinners which take the number of pages horizontal and vertical.
 */
public class DrawingDimensionPanel extends DataInputPanel implements NumericSpinnerListener
{
	private JLabel ivjLabelHorizontal = null;
	private JLabel ivjLabelVertical = null;
	private EditableNumericSpinner ivjPagesHorizontal = null;
	private EditableNumericSpinner ivjPagesVertical = null;
	private BorderJPanel ivjPreviewPanel = null;
	private JPanel ivjPagesPanel = null;
	/**
	 * Drawing properties holding the stored page counts; read by loadFieldContents and
	 * checkChanged, written by storeFieldContents.
	 */
	private PropertiesIfc fModel;
	/**
	 * Product of the two counts the preview was last built for, so spinnerChanged can skip a
	 * rebuild when it is unchanged; starting at 0 makes the first call with a positive product
	 * build the grid.
	 */
	private int fOldNrOfPages = 0;
	/**
	 * Size of one preview page box, already scaled down; stays null until set or first read.
	 */
	private Dimension fPageDimension = null;
	private JPanel ivjPreviewBackgroundPanel = null;
	private LogoDrawing fDrawing = null;
	private javax.swing.JCheckBox ivjDefault = null;

/**
 * This is our standard constructor.
 * @param drawing Parent drawing.
 */
public DrawingDimensionPanel(LogoDrawing drawing)
{
	super();
	fDrawing = drawing;
	// The drawing must be non-null here, because the model and the page size are both taken from
	// it.
	fModel = fDrawing.getWiringDiagram().getDrawingProperties();
	// Done before initialize, so the preview boxes get the scaled page size rather than the 60x40
	// fallback.
	this.setPageDimension(fDrawing.getPageDimension());
	initialize();
}

/**
 * Constructor without a drawing, used by main().
 */
public DrawingDimensionPanel()
{
	super();
	initialize();
}




/**
 * Check if the user has changed the number of pages or wants to store them as default.
 */
public boolean checkChanged()
{
	// Also reports a change when the counts are the same but the default box is ticked, so
	// storeFieldContents still runs and saves the defaults.
	if ((fModel.getPagesHorizontal() == getPagesHorizontal().getValue())
		&& (fModel.getPagesVertical() == getPagesVertical().getValue())
		&& (!getDefault().isSelected()))
	return false;
	else
	return true;
}


/**
 * Check if all fields contains valid values. If not display error messages and return false. 
 * If all values a valid return true.
 */
public boolean checkFieldContents()
{
	boolean result = checkFieldContents(true);
	
	if (result)
	{
		Dimension pageSize = fDrawing.getPageDimension();            // size of one page
		// Total drawing size in the drawing's units, e.g. page 200x100 with 3x2 pages gives
		// 600x200.
		Dimension newSize = new Dimension(pageSize.width * getPagesHorizontal().getValue(), pageSize.height * getPagesVertical().getValue());
		Dimension minSize = fDrawing.getMinimumSize();               // minimum size of whole drawing
		// The message only informs the user; the result stays what the range check returned, so
		// too few pages still counts as valid.
		if ((newSize.width < minSize.width) || (newSize.height < minSize.height))
		{
			LogoError dlg;
			Object pageCount[] = new Object[2];
			// Pages needed per axis by integer division plus one, e.g. minimum width 450 and page
			// width 200 give 450/200+1 = 3.
			pageCount[0] = new Integer(minSize.width / pageSize.width + 1);
			pageCount[1] = new Integer(minSize.height / pageSize.height + 1);
			dlg = new LogoError(this, Language.getString("error.dialog.tooLessPages", "Too less pages to see whole drawing. You need at least % horizontal and % vertical.", pageCount));
			dlg.display();
		}
	}

	return result;
}


/**
 * Check if the total number of pages is valid or not.
 * @param userInfo if true display a error message if check deliver false
 * @return if total number of pages is valid return true 
 */
private boolean checkFieldContents(boolean userInfo)
{
	int hor = getPagesHorizontal().getValue();
	int ver = getPagesVertical().getValue();
	
	// Valid totals are 1 to 100; e.g. 10x11 = 110 fails, and so does a zero count.
	if (hor * ver > 100 || hor * ver <= 0)
	{
		if (userInfo)
		{
			// With userInfo false, as spinnerChanged calls it, no dialog appears and only the
			// result is used.
			LogoError dlg = new LogoError(getParent(), "error.dialog.tooMuchPages", "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid.", 2);
			dlg.display();
		}
		return false;
	}
	
	return true;
}


/**
 * Return the Default property.
 * @return javax.swing.JCheckBox
 */
private javax.swing.JCheckBox getDefault()
{
	if (ivjDefault == null)
	{
		try
		{
			ivjDefault = new javax.swing.JCheckBox();
			ivjDefault.setName("Default");
			ivjDefault.setText("Default");
		}
		catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	return ivjDefault;
}


/**
 * Return the LabelHorizontal property.
 * @return javax.swing.JLabel
 */
private JLabel getLabelHorizontal()
{
	if (ivjLabelHorizontal == null)
	{
		try
		{
			ivjLabelHorizontal = new javax.swing.JLabel();
			ivjLabelHorizontal.setName("LabelHorizontal");
			ivjLabelHorizontal.setText("Hor");
		}
		catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	return ivjLabelHorizontal;
}

/**
 * Return the LabelVertical property.
 * @return javax.swing.JLabel
 */
private JLabel getLabelVertical()
{
	if (ivjLabelVertical == null)
	{
		try
		{
			ivjLabelVertical = new javax.swing.JLabel();
			ivjLabelVertical.setName("LabelVertical");
			ivjLabelVertical.setText("Ver");
		}
		catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	return ivjLabelVertical;
}

/**
 * Return the PageDimension property.
 * @return Dimension
 */
public Dimension getPageDimension()
{
	// Fallback when no drawing was given, as in main, so the preview still has a box size.
	if (fPageDimension == null)
	fPageDimension = new Dimension(60, 40);
	
	return fPageDimension;
}

/**
	 * Return the PagesHorizontal property.
	 * @return EditableNumericSpinner
	 */
	private EditableNumericSpinner getPagesHorizontal()
	{
		if (ivjPagesHorizontal == null)
		{
			try
			{
				ivjPagesHorizontal = new EditableNumericSpinner();
				ivjPagesHorizontal.setName("PagesHorizontal");
				// Every value change of this spinner calls spinnerChanged on this panel to redraw
				// the preview.
				ivjPagesHorizontal.addNumericSpinnerListener(this);
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesHorizontal;
	}

	/**
	 * Return the PagesPanel property.
	 * @return javax.swing.JPanel
	 */
	private JPanel getPagesPanel()
	{
		if (ivjPagesPanel == null)
		{
			try
			{
				ivjPagesPanel = new javax.swing.JPanel();
				ivjPagesPanel.setName("PagesPanel");
				// Placeholder layout; spinnerChanged replaces it with a grid or a border layout
				// before adding children.
				ivjPagesPanel.setLayout(null);
				ivjPagesPanel.setBackground(Global.BACKGROUND_COLOR_APP);
				ivjPagesPanel.setBorder(null);
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesPanel;
	}

	/**
	 * Return the PagesVertical property.
	 * @return EditableNumericSpinner
	 */
	private EditableNumericSpinner getPagesVertical()
	{
		if (ivjPagesVertical == null)
		{
			try
			{
				ivjPagesVertical = new EditableNumericSpinner();
				ivjPagesVertical.setName("PagesVertical");
				ivjPagesVertical.addNumericSpinnerListener(this);
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesVertical;
	}

	/**
	 * Return the PreferredSize property.
	 * @return java.awt.Dimension
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(340, 340);
	}

	/**
	 * Return the PreviewBackgroundPanel property.
	 * @return javax.swing.JPanel
	 */
	private JPanel getPreviewBackgroundPanel()
	{
		if (ivjPreviewBackgroundPanel == null)
		{
			try
			{
				ivjPreviewBackgroundPanel = new javax.swing.JPanel();
				ivjPreviewBackgroundPanel.setName("PreviewBackgroundPanel");
				ivjPreviewBackgroundPanel.setBorder(new javax.swing.border.LineBorder(java.awt.Color.black));
				ivjPreviewBackgroundPanel.setLayout(new GridBagLayout());

				GridBagConstraints constraintsPagesPanel = new java.awt.GridBagConstraints();
				constraintsPagesPanel.gridx = 0; constraintsPagesPanel.gridy = 0;
				constraintsPagesPanel.weightx = 1.0;
				constraintsPagesPanel.weighty = 1.0;
				constraintsPagesPanel.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsPagesPanel.anchor = java.awt.GridBagConstraints.CENTER;
				constraintsPagesPanel.insets = new java.awt.Insets(5, 5, 5, 5);
				// The field is already assigned at this point, so this call returns it instead of
				// recursing.
				getPreviewBackgroundPanel().add(getPagesPanel(), constraintsPagesPanel);
				ivjPreviewBackgroundPanel.setBackground(Global.BACKGROUND_COLOR_APP);
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPreviewBackgroundPanel;
	}

	/**
	 * Return the PreviewPanel property.
	 * @return BorderJPanel
	 */
	private BorderJPanel getPreviewPanel()
	{
		if (ivjPreviewPanel == null)
		{
			try
			{
				ivjPreviewPanel = new BorderJPanel();
				ivjPreviewPanel.setName("PreviewPanel");
				ivjPreviewPanel.setLayout(new BorderLayout());
				// As above, the field is set, so the call returns the new panel.
				getPreviewPanel().add(getPreviewBackgroundPanel(), "Center");
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPreviewPanel;
	}

/**
 * Return the Title property.
 * @return java.lang.String
 */
public String getTitle()
{
	return Language.getString("action.drawingDimension", "Pages");
}

/**
 * Handle exceptions.
 */
private void handleException(Throwable exception)
{
}

/**
 * Initialize the class.
 */
private void initialize()
{
	try
	{
		setName("DrawingDimensionPanel");
		setLayout(new GridBagLayout());
		// Only this size is used by main to size its frame; layout inside dialogs relies on
		// getPreferredSize.
		setSize(382, 248);

		GridBagConstraints constraintsLabelHorizontal = new java.awt.GridBagConstraints();
		constraintsLabelHorizontal.gridx = 0; constraintsLabelHorizontal.gridy = 0;
		constraintsLabelHorizontal.anchor = java.awt.GridBagConstraints.WEST;
		constraintsLabelHorizontal.insets = new java.awt.Insets(14, 10, 6, 10);
		add(getLabelHorizontal(), constraintsLabelHorizontal);

		GridBagConstraints constraintsLabelVertical = new java.awt.GridBagConstraints();
		constraintsLabelVertical.gridx = 0; constraintsLabelVertical.gridy = 1;
		constraintsLabelVertical.anchor = java.awt.GridBagConstraints.WEST;
		constraintsLabelVertical.insets = new java.awt.Insets(7, 10, 7, 10);
		add(getLabelVertical(), constraintsLabelVertical);

		GridBagConstraints constraintsPagesHorizontal = new java.awt.GridBagConstraints();
		constraintsPagesHorizontal.gridx = 1; constraintsPagesHorizontal.gridy = 0;
		constraintsPagesHorizontal.anchor = java.awt.GridBagConstraints.WEST;
		constraintsPagesHorizontal.insets = new java.awt.Insets(17, 0, 6, 0);
		add(getPagesHorizontal(), constraintsPagesHorizontal);

		GridBagConstraints constraintsPagesVertical = new java.awt.GridBagConstraints();
		constraintsPagesVertical.gridx = 1; constraintsPagesVertical.gridy = 1;
		constraintsPagesVertical.anchor = java.awt.GridBagConstraints.WEST;
		constraintsPagesVertical.insets = new java.awt.Insets(7, 0, 7, 0);
		add(getPagesVertical(), constraintsPagesVertical);

		// Row 3, spanning both columns, takes all spare space because of its weights; rows 0 and 1
		// hold label and spinner, row 2 the default box.
		GridBagConstraints constraintsPreviewPanel = new java.awt.GridBagConstraints();
		constraintsPreviewPanel.gridx = 0; constraintsPreviewPanel.gridy = 3;
		constraintsPreviewPanel.gridwidth = 2;
		constraintsPreviewPanel.fill = java.awt.GridBagConstraints.BOTH;
		constraintsPreviewPanel.weightx = 1.0;
		constraintsPreviewPanel.weighty = 1.0;
		constraintsPreviewPanel.insets = new java.awt.Insets(8, 6, 8, 7);
		add(getPreviewPanel(), constraintsPreviewPanel);

		GridBagConstraints constraintsDefault = new java.awt.GridBagConstraints();
		constraintsDefault.gridx = 0; constraintsDefault.gridy = 2;
		constraintsDefault.gridwidth = 2;
		constraintsDefault.anchor = java.awt.GridBagConstraints.WEST;
		constraintsDefault.insets = new java.awt.Insets(4, 10, 4, 0);
		add(getDefault(), constraintsDefault);
	}
	catch (Throwable ivjExc)
	{
		handleException(ivjExc);
	}
}

/**
 * Load the model data into the fields.
 */
public void loadFieldContents()
{
	EditableNumericSpinner spinner;
	
	spinner = getPagesHorizontal();
	// The value is set before the limits 1 to 100 are applied.
	spinner.setValue(fModel.getPagesHorizontal());
	spinner.setMin(1);
	spinner.setMax(100);
	spinner = getPagesVertical();
	spinner.setValue(fModel.getPagesVertical());
	spinner.setMin(1);
	spinner.setMax(100);
	
	// Builds the first preview; the event is not read there, so null is accepted.
	spinnerChanged(null);
}

/**
 * Main entry point.
 */
public static void main(String[] args)
{
	try
	{
		/* Create the frame */
		JFrame frame = new JFrame();		
		/* Add content pane */
		DrawingDimensionPanel aDrawingDimensionPanel = new DrawingDimensionPanel();
		frame.setContentPane(aDrawingDimensionPanel);
		// Uses the 382x248 set in initialize.
		frame.setSize(aDrawingDimensionPanel.getSize());
		frame.addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) { System.exit(0); };
		});
		frame.show();
		Insets insets = frame.getInsets();
		// Insets are only known once the frame is shown, so the frame is enlarged by them to give
		// the panel its full size inside the borders.
		frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	}
	catch (Throwable exception)
	{
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
		exception.printStackTrace(System.out);
	}
}

/** 
 * Reset the labels for all gui relevant components from the language file (en or de)
 */
public void setLabels()
{
	// Replaces the short placeholder texts set when the widgets were created.
	getLabelHorizontal().setText(Language.getString("dialog.drawingDimension.horizontal", "Horizontal"));
	getLabelVertical().setText(Language.getString("dialog.drawingDimension.vertical", "Vertical"));
	getDefault().setText(Language.getString("dialog.useAsDefault", "Use as default"));
	getPreviewPanel().setTitle(Language.getString("global.preview", "Preview"));
}

/**
 * Set the PageDimension property. 
 * The preview page is scaled down to 5 percent of the given page size so
 * everything fits into the preview area.
 * @param newPageDimension java.awt.Dimension
 */
public void setPageDimension(Dimension newPageDimension)
{
	// E.g. a page of 1200x800 gives a preview box of 60x40; fractions are cut off by the int cast.
	fPageDimension = new Dimension((int) (newPageDimension.getWidth() * 0.05), (int) (newPageDimension.getHeight() * 0.05));
}

/**
 * At least one spinner has changed for horizontal or vertical number of pages. Rebuild the pages panel.
 */
public void spinnerChanged(SpinnerChangedEvent se)
{
	int hor , ver, nrOfPages;
	JPanel pagesPanel;
	JPanel page;
	
	hor = getPagesHorizontal().getValue();
	ver = getPagesVertical().getValue();
	nrOfPages = hor * ver;
	pagesPanel = getPagesPanel();
	// Both spinners call this, but nothing is redone when the total count stays the same.
	if (fOldNrOfPages != nrOfPages) // update only, if the number of pages has changed
	{
		pagesPanel.removeAll();
		// Checks silently; the user is only warned through the red text below.
		if (checkFieldContents(false))
		{
			Dimension pageDimension = getPageDimension();
			// Boxes may shrink to 80 percent of their preferred size, e.g. 60x40 down to 48x32.
			Dimension minPageDimension = new Dimension((int) (pageDimension.getWidth() * 0.8), (int) (pageDimension.getHeight() * 0.8));
			
			// Rows are the vertical count and columns the horizontal one, so boxes are numbered
			// from 1 row by row, left to right.
			pagesPanel.setLayout(new GridLayout(ver, hor));
			getPreviewBackgroundPanel().setLayout(new GridBagLayout());
			for (int i = 0; i < nrOfPages; i++)
			{
				page = new JPanel();
				page.setBorder(new LineBorder(Global.MARGIN_COLOR));
				page.setBackground(Global.BACKGROUND_COLOR);
				page.setPreferredSize(pageDimension);
				page.setMinimumSize(minPageDimension);
				page.setLayout(new BorderLayout());
				page.add(new JLabel(Integer.toString(i + 1), SwingConstants.CENTER), "Center");
				pagesPanel.add(page);
			}
		}
		else
		{
			// With an invalid total the text area fills the panel; re-adding the panel with a
			// horizontal fill lets the text wrap over the full width.
			pagesPanel.setLayout(new BorderLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			getPreviewBackgroundPanel().add(pagesPanel, gbc);
			JTextArea label2 = new JTextArea(Language.getString("error.dialog.tooMuchPages", "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid."));
			label2.setEditable(false);
			label2.setForeground(Color.red);
			label2.setLineWrap(true);
			label2.setWrapStyleWord(true);
			pagesPanel.add(label2, "Center");
		}
		// Needed because children were removed and added after the panel was already shown.
		pagesPanel.revalidate();
		pagesPanel.repaint();
		// Stored for both valid and invalid totals, so the same invalid total is not rebuilt
		// again.
		fOldNrOfPages = nrOfPages;
	}
}

/**
 * Store all fields into the model.
 */
public void storeFieldContents()
{
	fModel.setPagesHorizontal(getPagesHorizontal().getValue());
	fModel.setPagesVertical(getPagesVertical().getValue());
	// The counts go to the model every time; only with the box ticked are they also saved as
	// defaults.
	if (getDefault().isSelected())
	{
		try
		{
			fModel.savePages();
		}
		catch (ProgramException e)
		{
			// A failed save is shown relative to the enclosing window; the counts set above stay
			// in the model.
			e.display(javax.swing.SwingUtilities.getWindowAncestor(this), null);
		}
	}
	// Marks the drawing as modified on every store, even when the counts are unchanged.
	fDrawing.setModified(true);
}
}
