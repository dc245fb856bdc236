/*
 * Lets the user choose how many pages wide and high a drawing is printed, and shows a preview grid
 * of numbered pages. loadFieldContents copies both counts from the drawing's properties model into
 * spinners limited to 1..100, then calls spinnerChanged to build the preview. Each later spinner
 * change rebuilds the grid when the page total differs from the last one shown. checkFieldContents
 * requires a total of 1..100 pages that covers the drawing's minimum size. storeFieldContents
 * writes the counts back and marks the drawing modified. Loading, checking and storing read fModel
 * or fDrawing, which only the drawing constructor sets.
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

public class DrawingDimensionPanel extends DataInputPanel implements NumericSpinnerListener
{
	private static final long serialVersionUID = -3253472081686842115L;

	/**
	 * Drawing properties holding the stored page counts; read by checkChanged and
	 * loadFieldContents, written by storeFieldContents.
	 */
	private PropertiesIfc fModel;
	private javax.swing.JLabel ivjLabelHorizontal = null;
	private javax.swing.JLabel ivjLabelVertical = null;
	/**
	 * Both spinners register this panel as listener, so any value change reaches spinnerChanged.
	 */
	private EditableNumericSpinner ivjPagesHorizontal = null;
	private EditableNumericSpinner ivjPagesVertical = null;
	private javax.swing.JPanel ivjPreviewPanel = null;
	/**
	 * Holds one cell per page, or the range error text; spinnerChanged empties and refills it.
	 */
	private BorderJPanel ivjPagesPanel = null;
	//only recreate page components, if nr of pages changes
	private int fOldNrOfPages = 0;
	//page size in preview panel
	private Dimension fPageDimension = null;
	/**
	 * Black-bordered panel that centers the pages panel through a GridBagLayout.
	 */
	private BorderJPanel ivjPreviewBackgroundPanel = null;
	//for getting printer information
	private LogoDrawing fDrawing = null;

	/**
	 * When selected, storeFieldContents also saves the counts as defaults, and checkChanged
	 * reports a change even if the counts are unchanged.
	 */
	private JCheckBox ivjDefault = null;

	/**
	 * Constructor without drawing
	 */
	public DrawingDimensionPanel()
	{
		super();
		// fDrawing and fModel stay null here, so getPageDimension falls back to its fixed 60x40
		// preview size.
		initialize();
	}

	/**
	 * Constructor for the given drawing
	 */
	public DrawingDimensionPanel(LogoDrawing logoDrawing)
	{
		super();
		fDrawing = logoDrawing;
		fModel = logoDrawing.getWiringDiagram().getDrawingProperties();
		// Stores the printer page size scaled to 5 percent for the preview cells; this needs the
		// drawing, so it runs before the components are built.
		setPageDimension(fDrawing.getPageDimension());
		initialize();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
	 */
	public boolean checkChanged()
	{
		// Unchanged only when both counts equal the model and the default box is off; a checked
		// box forces a store so the defaults get saved.
		if ((fModel.getPagesHorizontal() == getPagesHorizontal().getValue()) &&
			(fModel.getPagesVertical() == getPagesVertical().getValue()) &&
			!getDefault().isSelected())
			return false;

		return true;
	}

	/**
	 *
	 * @see DataInputPanel#checkFieldContents()
	 */
	public boolean checkFieldContents()
	{
		// The range check runs first and shows its own dialog; the coverage check is skipped if it
		// fails.
		boolean result = checkFieldContents(true);
		if (result)
		{
			Dimension pageSize = fDrawing.getPageDimension();
			// Printed area is the page size times the page counts in each direction.
			Dimension newSize = new Dimension(pageSize.width * getPagesHorizontal().getValue(), pageSize.height * getPagesVertical().getValue());
			Dimension minSize = fDrawing.getMinimumSize();
			if (newSize.width < minSize.width || newSize.height < minSize.height)
			{
				// Suggested counts use integer division plus one, e.g. a minimum width of 1000
				// with page width 400 gives 1000/400 + 1 = 3 pages.
				Object[] pageCount = { new Integer((minSize.width / pageSize.width) + 1), new Integer((minSize.height / pageSize.height) + 1)};
				// The two counts fill the two % placeholders in order: horizontal, then vertical.
				LogoError dlg = new LogoError(null, Language.getString("error.dialog.tooLessPages", "Too less pages to see whole drawing. You need at least % horizontal and % vertical.", pageCount));
				dlg.display();
				result = false;
			}
		}
		return result;
	}

	/*
	 * check field contents
	 * @return true, if fields are ok, otherwise false
	 */
	private boolean checkFieldContents(boolean userInfo)
	{
		//check total number of pages
		int hor = getPagesHorizontal().getValue();
		int ver = getPagesVertical().getValue();

		// Each spinner allows 1..100, but the product can still exceed 100: 10x10 = 100 passes,
		// 11x10 = 110 fails; zero or negative totals also fail.
		if ((hor*ver > 100) || (hor*ver <= 0))
		{
			// spinnerChanged passes false so no dialog pops up while the user is still editing;
			// the preview shows the error text instead.
			if (userInfo == true)
			{
				LogoError dlg = new LogoError (getParent(), "error.dialog.tooMuchPages", "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid.", 2);
				dlg.display();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the default ivjcheckbox.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getDefault()
	{
		// Like the other component getters, this builds the component on first call and then
		// returns the cached instance; the text is a placeholder that setLabels replaces.
		if (ivjDefault == null)
		{
			try 
			{
				ivjDefault = new javax.swing.JCheckBox();
				ivjDefault.setName("Default");
				ivjDefault.setText("Default");
			} 
			catch (java.lang.Throwable ivjExc) 
			{
				handleException(ivjExc);
			}
		}
		return ivjDefault;
	}


	/**
	 * Returns the LabelHorizontal property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getLabelHorizontal()
	{
		if (ivjLabelHorizontal == null)
		{
			try
			{
				ivjLabelHorizontal = new javax.swing.JLabel();
				ivjLabelHorizontal.setPreferredSize(new java.awt.Dimension(72, 16));
				// 4 is SwingConstants.RIGHT, so the label text sits right-aligned next to its
				// spinner.
				ivjLabelHorizontal.setHorizontalAlignment(4);
				ivjLabelHorizontal.setName("LabelHorizontal");
				ivjLabelHorizontal.setText("Hor");
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjLabelHorizontal;
	}

	/**
	 * Returns the LabelVertical property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getLabelVertical()
	{
		if (ivjLabelVertical == null)
		{
			try
			{
				ivjLabelVertical = new javax.swing.JLabel();
				ivjLabelVertical.setPreferredSize(new java.awt.Dimension(72, 16));
				ivjLabelVertical.setHorizontalAlignment(4);
				ivjLabelVertical.setName("LabelVertical");
				ivjLabelVertical.setText("Ver");
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjLabelVertical;
	}

	/**
	 * Returns the page size used in the preview.
	 * @return Dimension
	 */
	public Dimension getPageDimension()
	{
		// Used only when no drawing has supplied a size, as with the no-argument constructor.
		if (fPageDimension == null)
		{
			fPageDimension = new Dimension(60, 40);
		}
		return fPageDimension;
	}

	/**
	 * Returns the PagesHorizontal property value.
	 * @return NumericSpinner
	 */
	private EditableNumericSpinner getPagesHorizontal()
	{
		if (ivjPagesHorizontal == null)
		{
			try
			{
				ivjPagesHorizontal = new EditableNumericSpinner();
				ivjPagesHorizontal.setName("PagesHorizontal");
				ivjPagesHorizontal.addNumericSpinnerListener(this);
				ivjPagesHorizontal.setSpinnerWidth(3);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesHorizontal;
	}

	/**
	 * Returns the PagesPanel property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getPagesPanel()
	{
		if (ivjPagesPanel == null)
		{
			try
			{
				ivjPagesPanel = new BorderJPanel();
				ivjPagesPanel.setName("PagesPanel");
				// Starts with no layout; spinnerChanged installs a GridLayout for pages or a
				// BorderLayout for the error text.
				ivjPagesPanel.setLayout(null);
				ivjPagesPanel.setBackground(Global.BACKGROUND_COLOR_APP);
				ivjPagesPanel.setBorder(null);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesPanel;
	}

	/**
	 * Returns the PagesVertical property value.
	 * @return NumericSpinner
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
				ivjPagesVertical.setSpinnerWidth(3);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPagesVertical;
	}

	/**
	 * Return the PreferredSize property value.
	 * @return java.awt.Dimension
	 */
	public Dimension getPreferredSize()
	{
		// Fixed size, independent of how many pages the preview holds.
		return new Dimension(340, 340);
	}

	/**
	 * Returns the PreviewBackgroundPanel property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getPreviewBackgroundPanel()
	{
		if (ivjPreviewBackgroundPanel == null)
		{
			try 
			{
				ivjPreviewBackgroundPanel = new BorderJPanel();
				ivjPreviewBackgroundPanel.setName("PreviewBackgroundPanel");
				ivjPreviewBackgroundPanel.setBorder(new javax.swing.border.LineBorder(java.awt.Color.black));
				ivjPreviewBackgroundPanel.setLayout(new java.awt.GridBagLayout());
				java.awt.GridBagConstraints constraintsPagesPanel = new java.awt.GridBagConstraints();
				constraintsPagesPanel.gridx = 0; constraintsPagesPanel.gridy = 0;
				constraintsPagesPanel.weightx = 1.0;
				constraintsPagesPanel.weighty = 1.0;
				// Stretches the pages panel across the preview width while keeping it vertically
				// centered.
				constraintsPagesPanel.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsPagesPanel.anchor = java.awt.GridBagConstraints.CENTER;
				constraintsPagesPanel.insets = new Insets(5,5,5,5);
				// The field is already assigned at this point, so this call returns the same
				// instance instead of recursing.
				getPreviewBackgroundPanel().add(getPagesPanel(), constraintsPagesPanel);
				ivjPreviewBackgroundPanel.setBackground(Global.BACKGROUND_COLOR_APP);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPreviewBackgroundPanel;
	}

	/**
	 * Returns the PreviewPanel property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getPreviewPanel()
	{
		if (ivjPreviewPanel == null)
		{
			try 
			{
				ivjPreviewPanel = new javax.swing.JPanel();
				ivjPreviewPanel.setName("PreviewPanel");
				ivjPreviewPanel.setLayout(new java.awt.BorderLayout());
				// Fixes the preview area's preferred height at 100.
				ivjPreviewPanel.setPreferredSize(new java.awt.Dimension(getSize().width, 100));

				LogoSettingTitlePanel title = new LogoSettingTitlePanel("global.preview", "Preview", true);
				title.getContentPane().add(getPreviewBackgroundPanel());
				// Returns the instance just assigned, so the title panel is added to this same
				// panel.
				getPreviewPanel().add(title, BorderLayout.CENTER);
			}	
			catch (java.lang.Throwable ivjExc)
			{	
				handleException(ivjExc);
			}
		}
		return ivjPreviewPanel;
	}

	/**
	 * Return the Title property value.
	 * @return java.lang.String
	 */
	public String getTitle()
	{
		return Language.getString("action.drawingDimension", "Pages");
	}

	/**
	 * Called whenever the part throws an exception.
	 * @param exception java.lang.Throwable
	 */
	private void handleException(Throwable exception)
	{
		//exceptions are ignored
	}

	/**
	 * Initializes the panel layout
	 */
	private void initialize()
	{
		try
		{
			setName("DrawingDimensionPanel");
			setLayout(new BorderLayout());

			// The top section has one row per spinner and its label, then a row for the default
			// checkbox; the preview fills the remaining space.
			TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.general", "General", true);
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
			add(title, BorderLayout.NORTH);
			add(getPreviewPanel(), BorderLayout.CENTER);
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/**
	 * Load field and label contents
	 */
	public void loadFieldContents()
	{
		EditableNumericSpinner field = getPagesHorizontal();
		field.setValue(fModel.getPagesHorizontal());
		field.setMin(1);
		field.setMax(100);
		field = getPagesVertical();
		field.setValue(fModel.getPagesVertical());
		field.setMin(1);
		field.setMax(100);
		// Builds the initial preview from the loaded counts; the event argument is not read, so
		// null is accepted.
		spinnerChanged(null);
	}

	/**
	 * Main entrance
	 */
	public static void main(String[] args)
	{
		try
		{
			// Standalone launch with the no-argument constructor, so no model or drawing is
			// attached.
			javax.swing.JFrame frame = new javax.swing.JFrame();
			DrawingDimensionPanel aDrawingDimensionPanel;
			aDrawingDimensionPanel = new DrawingDimensionPanel();
			frame.setContentPane(aDrawingDimensionPanel);
			frame.setSize(aDrawingDimensionPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter()
			{
				public void windowClosing(java.awt.event.WindowEvent e) { System.exit(0); };
			});
			// The frame is shown first because its insets are known only once it is displayable;
			// the size is then widened by those insets.
			frame.show();
			java.awt.Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		}
		catch (Throwable exception)
		{
			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
			exception.printStackTrace(System.out);
		}
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
	 */
	public void setLabels()
	{
		// Replaces the placeholder texts set when the components were built with localized ones.
		getLabelHorizontal().setText(Language.getString("dialog.drawingDimension.horizontal", "Horizontal:"));
		getLabelVertical().setText(Language.getString("dialog.drawingDimension.vertical", "Vertical:"));
		getDefault().setText(Language.getString("dialog.useAsDefault", "Use as default"));
	}

	/**
	 * Sets the preview page size, scaled down from the printer paper size.
	 * @param newPageDimension The size of the paper inside the printer
	 */
	public void setPageDimension(Dimension newPageDimension)
	{
		// Scales to 5 percent and truncates, e.g. a 1200x1700 paper size gives 60x85 preview
		// pixels.
		fPageDimension = new Dimension((int)(newPageDimension.getWidth()*0.05), (int)(newPageDimension.getHeight()*0.05));
	}

	/**
	 * Editable spinner value changed ==> create pages
	 */
	public void spinnerChanged(SpinnerChangedEvent se)
	{
		int hor = getPagesHorizontal().getValue();
		int ver = getPagesVertical().getValue();
		int nrOfPages = hor*ver;
		JPanel pagesPanel = getPagesPanel();
		// Compares only the page total with the last one shown, so a change such as 2x3 to 3x2
		// keeps the existing cells.
		if (fOldNrOfPages != nrOfPages)
		{
			pagesPanel.removeAll();

			// Same 1..100 range check as on OK, but without a dialog.
			if (checkFieldContents(false))
			{
				Dimension pageDimension = getPageDimension();
				// Cells may shrink to 80 percent of their preferred size, e.g. 60x40 allows 48x32.
				Dimension minPageDimension = new Dimension((int)(pageDimension.getWidth()*0.8), (int)(pageDimension.getHeight()*0.8));
				// GridLayout fills rows first, so with ver rows and hor columns pages are numbered
				// left to right, then top to bottom.
				pagesPanel.setLayout(new GridLayout(ver, hor));
				getPreviewBackgroundPanel().setLayout(new GridBagLayout());
				for (int i = 0; i < nrOfPages; i++)
				{
					JPanel page = new JPanel();
					page.setBorder(new LineBorder(Global.MARGIN_COLOR));
					page.setBackground(Global.BACKGROUND_COLOR);
					page.setPreferredSize(pageDimension);
					page.setMinimumSize(minPageDimension);
					page.setLayout(new BorderLayout());
					// Page labels are 1-based to match printed page numbers.
					page.add(new JLabel(Integer.toString(i+1), SwingConstants.CENTER), BorderLayout.CENTER);
					pagesPanel.add(page);
				}
			}
			else
			{
				pagesPanel.setLayout(new BorderLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				// Re-adding the same child replaces its old constraints with horizontal fill for
				// the error text.
				getPreviewBackgroundPanel().add(pagesPanel, gbc);

				JTextArea label = new JTextArea(Language.getString("error.dialog.tooMuchPages", "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid."));
				label.setEditable(false);
				label.setForeground(Color.red);
				label.setLineWrap(true);
				label.setWrapStyleWord(true);

				pagesPanel.add(label, BorderLayout.CENTER);
			}

			// Children were removed and added, so the layout must be redone and the area redrawn
			// before the change shows.
			pagesPanel.revalidate();
			pagesPanel.repaint();

			// Recorded for invalid totals too, so repeating the same invalid total does not
			// rebuild the error text.
			fOldNrOfPages = nrOfPages;
		}
	}

	/**
	 * Save field and label contents
	 */
	public void storeFieldContents()
	{
		fModel.setPagesHorizontal(getPagesHorizontal().getValue());
		fModel.setPagesVertical(getPagesVertical().getValue());
		// Saving defaults happens after the model has received the new counts.
		if (getDefault().isSelected())
		{
			try
			{
				fModel.savePages();
			}
			catch (ProgramException e)
			{
				// A failed default save is reported in a dialog owned by this panel's window; the
				// counts already written to the model stay.
				e.display(javax.swing.SwingUtilities.getWindowAncestor(this), null);
			}
		}
		// Marked modified on every store, even if the counts are unchanged.
		fDrawing.setModified(true);
	}
}
