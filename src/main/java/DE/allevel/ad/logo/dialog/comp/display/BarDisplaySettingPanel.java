/*
 * Builds and validates the form for inserting or editing a bar element on a LogoDisplay: a
 * parameter picker, min/max value spinners, a direction choice and width/height spinners.
 * loadFieldContents copies the given element into the widgets. checkFieldContents validates the
 * input, builds a new element from it and places that element in the display model, growing it
 * upward from the focused position. checkChanged reports whether the form differs from the element
 * it was opened with. The constructor builds every widget, so the load and check methods assume
 * the full panel already exists.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class used to set & edit the Bar Display Element.
 *
 */
public class BarDisplaySettingPanel extends DataInputPanel implements NumericSpinnerListener{

	/**
	 * serial version UID 
	 */
	private static final long serialVersionUID = -3635284142914073191L;

	private JPanel fPanel;

	private ButtonGroup fButtonGroup;
	
	private JRadioButton fhRadioButton;
	private JRadioButton fvRadioButton;
	private JLabel fDirectionLabel;
	private JLabel fMaxValueLabel;
	private JLabel fMinValueLabel;
	private EditableNumericSpinner fMaxValue;
	private EditableNumericSpinner fMinValue;
	
	private JPanel fDirectionPanel;
	private JLabel fWidthLabel;
	private JLabel fHeightLabel;
	private EditableNumericSpinner fWidthValue;
	private EditableNumericSpinner fHeightValue;
	
	/**
	 * Element the dialog was opened with; it supplies the ID and the old height used to keep the
	 * bar's bottom row in place.
	 */
	private transient BarDisplayElement fBarGraphElement;
	/**
	 * Candidate element built on each successful validation pass; it is the element handed to the
	 * display model.
	 */
	private transient BarDisplayElement barGraphElementNew;
	private LogoDisplay display;
	private WiringDiagram fWD;
	private ActualValueSelectionPanel barselectPanel;

	private Dimension fDisplayDimension;

	private JPanel valuePanel;
	
	private SplittedDlg sDialog;
	/**
	 * True when an existing bar is edited (replaced in place), false when a new bar is inserted at
	 * the focus position.
	 */
	private transient boolean updateAction;
	
	public BarDisplaySettingPanel(boolean updateAction, LogoDisplay display, BarDisplayElement disp, WiringDiagram wd) {
		super();
		fDisplayDimension = display.getDisplayDimension();
		this.display = display;
		this.fWD = wd;
		this.updateAction = updateAction;
		fBarGraphElement = disp;
		initialize();
	}
	
	private void initialize() {
		this.setName(Language.getString("dialog.parameter.message.setBarTitle", "Bar Setting"));
		this.setLayout(new BorderLayout());
		this.add(getBarDisplaySettingPanel(),BorderLayout.CENTER);
	}
	
	/**
	 * Stacks, top to bottom: a gap, the parameter picker, the min/max row, another gap and the
	 * titled direction/size block.
	 */
	private JPanel getBarDisplaySettingPanel() {
		if (null == fPanel) {
			fPanel = new VerticalRasterPanel();
			((VerticalRasterPanel) fPanel).addVerticalRasterGap();
			fPanel.add(getBarSelectPanel());
			fPanel.add(getValuePanel());
			((VerticalRasterPanel) fPanel).addVerticalRasterGap();
			fPanel.add(getBarPropertyPanel());
		}
		return fPanel;
	}

	private JPanel getBarSelectPanel() {
		if (null == barselectPanel) {
			barselectPanel = new ActualValueSelectionPanel(fWD);
		}
		return barselectPanel;
	}
	
	/**
	 * Called from getBarPropertyPanel only after the width and height spinners exist, because the
	 * listener below writes to them as soon as the selection changes.
	 */
	private JPanel getDirectionPanel() {
		if (null == fDirectionPanel) {
			fDirectionPanel = new HorizontalRasterPanel();

			fButtonGroup = new ButtonGroup();
			fhRadioButton = new JRadioButton(Language.getString("dialog.parameter.message.barDirection.horizontal", "Horizontal"), true);
			fhRadioButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,
					RasterConstants.JRADIO_BUTTON_HIEGHT));

			fvRadioButton = new JRadioButton(Language.getString("dialog.parameter.message.barDirection.vertical", "Vertical"));
			fvRadioButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,
					RasterConstants.JRADIO_BUTTON_HIEGHT));

			fButtonGroup.add(fhRadioButton);
			fButtonGroup.add(fvRadioButton);

			fDirectionLabel = new JLabel(Language.getString("dialog.parameter.message.setBarDirection", "Direction:"));
			fDirectionLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 3,
					RasterConstants.LABEL_HEIGHT));

			fDirectionPanel.add(fDirectionLabel);

			fDirectionPanel.add(fhRadioButton);
			fDirectionPanel.add(fvRadioButton);

			// Only the horizontal button gets a listener; the button group makes it fire for
			// either choice. Horizontal locks height to 1 and leaves width editable; vertical
			// locks width to 2 and leaves height editable.
			fhRadioButton.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (fhRadioButton.isSelected()) {
						fWidthValue.setEnabled(true);
						fHeightValue.setValue(1);
						fHeightValue.setEnabled(false);
					} else {
						fHeightValue.setEnabled(true);
						fWidthValue.setValue(2);
						fWidthValue.setEnabled(false);
					}
				}
			});
		}
		return fDirectionPanel;
	}
	private JPanel getValuePanel() {
		if (null == valuePanel) {
			valuePanel = new HorizontalRasterPanel();
			
			fMinValueLabel = new JLabel(Language.getString("dialog.parameter.message.setBarMinLabel", "MinValue:"));
			fMinValueLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,
					RasterConstants.LABEL_HEIGHT));
			
			fMaxValueLabel = new JLabel(Language.getString("dialog.parameter.message.setBarMaxLabel", "MaxValue:"));
			fMaxValueLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 3,
					RasterConstants.LABEL_HEIGHT));
			
			fMinValue = new EditableNumericSpinner();
			fMinValue.setName("minValue");
			fMinValue.addNumericSpinnerListener(this);
			// Limits are the signed 16-bit range, matching the range test in checkFieldContents.
			fMinValue.setMinMax(-32768, 32767);
			fMinValue.setIncrement(1);
			
			fMaxValue = new EditableNumericSpinner();
			fMaxValue.setName("maxValue");
			fMaxValue.addNumericSpinnerListener(this);
			fMaxValue.setMinMax(-32768, 32767);
			fMaxValue.setIncrement(1);

			valuePanel.add(fMinValueLabel);
			valuePanel.add(fMinValue);
			valuePanel.add(fMaxValueLabel);
			valuePanel.add(fMaxValue);
			
		}
		
		return valuePanel;
	}
	/**
	 * Not cached, unlike the other panel getters, so it must be called only once; it also creates
	 * the width and height spinners that the direction listener depends on.
	 */
	private JPanel getBarPropertyPanel() {
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(
				Language.getString("dialog.parameter.message.setBarProperty", "Bar Property Setting"));
		
		fWidthLabel = new JLabel(Language.getString("dialog.parameter.message.setBarWidthLabel", "Width:"));
		fWidthLabel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 3,
				RasterConstants.LABEL_HEIGHT));
		fWidthValue = new EditableNumericSpinner();
		fWidthValue.setName("widthValue");
		fWidthValue.addNumericSpinnerListener(this);
		setMinMaxForWidth();
		fWidthValue.setIncrement(1);
		
		
		fHeightLabel = new JLabel(Language.getString("dialog.parameter.message.setBarHeightLabel", "Height:"));
		fHeightLabel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 3,
				RasterConstants.LABEL_HEIGHT));
		fHeightValue = new EditableNumericSpinner();
		fHeightValue.setName("heightValue");
		fHeightValue.addNumericSpinnerListener(this);
		setMinMaxForHeight();
		fHeightValue.setIncrement(1);
		
		HorizontalRasterPanel hWPanel = new HorizontalRasterPanel();
		hWPanel.add(fWidthLabel);
		hWPanel.add(fWidthValue);
		hWPanel.add(fHeightLabel);
		hWPanel.add(fHeightValue);
		
		VerticalRasterPanel barPropertyPanel = new VerticalRasterPanel();
		barPropertyPanel.add(this.getDirectionPanel());
		barPropertyPanel.add(hWPanel);
		
		titlePanel.getContentPane().add(barPropertyPanel);

		return titlePanel;
	}
	
	protected void setMinMaxForHeight() {
		fHeightValue.setMinMax(1, fDisplayDimension.height);
	}

	protected void setMinMaxForWidth() {
		// Width may span half the display, plus 4 cells when the display needs the extra line; for
		// example, a width of 16 allows at most 8, or 12 with the line.
		int max = fDisplayDimension.width/2;
		if (display.isNeedPaintLineForTD()) {
			max = max+4;
		}
		fWidthValue.setMinMax(2, max);
	}	
	
    @Override
	public void loadFieldContents() throws ProgramException{
		// Direction 1 means vertical, where length is the height; any other value is horizontal,
		// where length is the width. The radio button is selected first, so the values set by its
		// listener are then overwritten by the element's own values.
		if (1 == fBarGraphElement.getDirection()) {
			fvRadioButton.setSelected(true);
			fWidthValue.setValue(2);
			fWidthValue.setEnabled(false);
			fHeightValue.setEnabled(true);
			fHeightValue.setValue(fBarGraphElement.getLength());
		} else {
			fhRadioButton.setSelected(true);
			fHeightValue.setValue(1);
			fHeightValue.setEnabled(false);
			fWidthValue.setEnabled(true);
			fWidthValue.setValue(fBarGraphElement.getLength());
		}

		barselectPanel.setParameterItem(fBarGraphElement.getParameterItem());
				
		fMinValue.setValue(fBarGraphElement.getMinValue());
		fMaxValue.setValue(fBarGraphElement.getMaxValue());
	}
	
    @Override
	public boolean checkFieldContents() {
		// Checked again here because an editable spinner can hold typed text beyond its set
		// limits.
		if (fMaxValue.getValue() > 32767 || fMinValue.getValue() < -32768) {
			new LogoError(this, "error.dialog.invalidValue", "Please enter an integer between -32768 and 32767.",
					new Integer[] { -32768, 32767 }, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		// Equal limits are rejected too; min must be strictly below max.
		if (fMaxValue.getValue() <= fMinValue.getValue()) {
			new LogoError(this, "dialog.parameter.message.maxValueLargeThanMinValue",
					"The MaxValue must large than the MinValue.", JOptionPane.WARNING_MESSAGE)
					.display();
			return false;
		}
		if (barselectPanel.getParameterItem() == null) {
			new LogoError(this, "dialog.parameter.message.functionBlockNotSelect",
					"Please select the function block.", JOptionPane.WARNING_MESSAGE).display();
			return false;
		}

		// Copies the original element and then overrides every editable property, so only the ID
		// is kept from the old element.
		barGraphElementNew = new BarDisplayElement(
				fBarGraphElement.getID(), 
				fBarGraphElement.getParameterItem(), 
				fBarGraphElement.getDirection(), 
				fBarGraphElement.getLength(), 
				fBarGraphElement.getMaxValue(), 
				fBarGraphElement.getMinValue());
		
		// change value
		if (fvRadioButton.isSelected()) {
			barGraphElementNew.setDirection(1);
			barGraphElementNew.setLength(fHeightValue.getValue());
		} else {
			barGraphElementNew.setDirection(0);
			barGraphElementNew.setLength(fWidthValue.getValue());
		}
		barGraphElementNew.setMaxValue(fMaxValue.getValue());
		barGraphElementNew.setMinValue(fMinValue.getValue());
		barGraphElementNew.setParameterItem(barselectPanel.getParameterItem());
		
		Point startPoint = 
				display.getModel().getElementBounds(display.getFocusPosition()).getLocation();
		// Rejects a bar that would run past the right edge or above the top row. For an edit, the
		// bar keeps its bottom row: at y=2, height 1 growing to 3 gives 2+1-3=0, which is allowed.
		// For an insert, the focused row is the bottom row.
		if (startPoint.x + barGraphElementNew.getWidth() > fDisplayDimension.width
				|| (updateAction && startPoint.y + fBarGraphElement.getHeight() - barGraphElementNew.getHeight() < 0)
				|| (!updateAction && startPoint.y - barGraphElementNew.getHeight() + 1 < 0)) {
			new LogoError(this, "dialog.parameter.message.insertionNotAllowed",
					"Insertion is not allowed on the current position.", JOptionPane.WARNING_MESSAGE).display();
			return false;
		}
		
		// Moves the anchor up so the bottom row stays fixed: focus y=3, old height 1, new height 3
		// gives target y=3-3+1=1.
		Point target = new Point(display.getFocusPosition().x, display.getFocusPosition().y - 
				barGraphElementNew.getHeight() + fBarGraphElement.getHeight());
		
		if (updateAction) {
			// Requires the display model to be a MessageParameterDisplayModelRTF, otherwise the
			// cast throws. If the model refuses the placement, the manual edit panel opens with
			// the new and old elements and validation fails, so the dialog stays open.
			if (!((MessageParameterDisplayModelRTF)display.getModel()).replaceBarElement(
					display.getFocusPosition(), target, barGraphElementNew)) {
				display.showManualEditPanel(false, sDialog, barGraphElementNew, fBarGraphElement);
				return false;
			}
			// Selection is cleared only after a successful replace.
			display.clearSelection();
		} else {
			if (!((MessageParameterDisplayModelRTF)display.getModel()).setElementAt(barGraphElementNew, target)) {
				// The old element is passed as null because an insert has nothing to replace.
				display.showManualEditPanel(false, sDialog, barGraphElementNew, null);
				return false;
			}
		}
		return true;
	}

	@Override
	public void spinnerChanged(SpinnerChangedEvent se) {
	}
	
    @Override
	public boolean checkChanged(){
		// An insert always counts as a change, so it is always saved.
		if (!updateAction) {
			return true;
		}
		
		boolean ret = false;
		// A changed direction or length returns true at once; length is compared with the
		// element's height (vertical) or width (horizontal), matching the spinner that is
		// editable.
		if (fvRadioButton.isSelected()) {
			if (1 != fBarGraphElement.getDirection()
					|| fHeightValue.getValue() != fBarGraphElement.getHeight()) {
				return true;		
			}
		} else {
			if (0 != fBarGraphElement.getDirection()
					|| fWidthValue.getValue() != fBarGraphElement.getWidth()) {
				return true;
			}
		}
		// Also counts as changed when the original element has no parameter item, which also keeps
		// the equals call below from running on null.
		ret |= fMinValue.getValue() != fBarGraphElement.getMinValue()
				|| fMaxValue.getValue() != fBarGraphElement.getMaxValue()
				|| null == fBarGraphElement.getParameterItem()
				|| !fBarGraphElement.getParameterItem()
						.equals(barselectPanel.getParameterItem());
		return ret;
	}

	public void setDialog(SplittedDlg dialog) {
		sDialog = dialog;
	}
	
	public SplittedDlg getDialog() {
		return sDialog;
	}
	
	/**
	 * Delegates to the parameter picker, so availability depends only on whether that panel can
	 * offer a selection.
	 */
	public boolean isAvailable() {
		return barselectPanel.isAvailable();
	}

}
