/*
 * Builds a Swing form that inserts or updates a bar display element on a LogoDisplay. The form
 * holds an actual-value selection panel, min/max spinners, and a direction choice with width and
 * height spinners. The constructor stores the display, the wiring diagram and the element to edit,
 * then builds every component once. loadFieldContents copies that element into the fields.
 * checkFieldContents validates the fields, builds a new element, checks that it fits at the
 * display's focus position and writes it into the display model, falling back to the manual edit
 * panel with the dialog given to setDialog. checkChanged compares the fields against the original
 * element.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * setting a graphic bar display
 */
public class BarDisplaySettingPanel extends DataInputPanel
	implements NumericSpinnerListener {

	private static final long serialVersionUID = -3635284142914073191L;
	/**
	 * all components of this class
	 */
	private javax.swing.JPanel fPanel = null;
	private javax.swing.ButtonGroup fButtonGroup = null;
	private javax.swing.JRadioButton fhRadioButton = null;
	private javax.swing.JRadioButton fvRadioButton = null;
	private javax.swing.JLabel fDirectionLabel = null;
	private javax.swing.JLabel fMaxValueLabel = null;
	private javax.swing.JLabel fMinValueLabel = null;
	/**
	 * Both limited to -32768..32767 in getValuePanel; checkFieldContents additionally requires max
	 * to be strictly greater than min.
	 */
	private EditableNumericSpinner fMaxValue = null;
	private EditableNumericSpinner fMinValue = null;
	private javax.swing.JPanel fDirectionPanel = null;
	private javax.swing.JLabel fWidthLabel = null;
	private javax.swing.JLabel fHeightLabel = null;
	/**
	 * Only one of these is active at a time: width for horizontal bars, height for vertical ones;
	 * the inactive one is pinned to 2 (width) or 1 (height).
	 */
	private EditableNumericSpinner fWidthValue = null;
	private EditableNumericSpinner fHeightValue = null;

	/**
	 * this is the original bar graphic element that must be edited
	 */
	private transient BarDisplayElement fBarGraphElement;
	/**
	 * this is the new bar graphic element that should be inserted
	 */
	private transient BarDisplayElement barGraphElementNew;
	/**
	 * Supplies the display size, the focus position and the model the new element is written into.
	 */
	private LogoDisplay display;
	private WiringDiagram fWD;
	private ActualValueSelectionPanel barselectPanel;
	/**
	 * Read once in the constructor; it bounds the width and height spinners and the fit check in
	 * checkFieldContents.
	 */
	private Dimension fDisplayDimension;
	private javax.swing.JPanel valuePanel = null;
	
	/**
	 * Null until setDialog is called; handed to showManualEditPanel when the model rejects the
	 * element.
	 */
	private SplittedDlg sDialog;
	/**
	 * if it's a update action, otherwise it's a insert action.
	 */
	private transient boolean updateAction;

	public BarDisplaySettingPanel(
		boolean updateAction,
		LogoDisplay display,
		BarDisplayElement disp,
		WiringDiagram wd) {
		super();
		// Must be set before initialize, because building the property panel calls
		// setMinMaxForWidth/Height, which read this field and display.
		this.fDisplayDimension = display.getDisplayDimension();
		this.display = display;
		this.fWD = wd;
		this.updateAction = updateAction;
		this.fBarGraphElement = disp;
		initialize();
	}

	/**
	 * This method initializes this
	 */

	private void initialize() {
		this.setName(
			Language.getString("dialog.parameter.message.setBarTitle", "Bar Setting"));
		this.setBounds(0, 0, 600, 400);
		this.setLayout(new BorderLayout());
		// Overrides the 600x400 size from setBounds, leaving the panel at 280x300 at origin 0,0.
		this.setSize(280, 300);
		this.add(getBarDisplaySettingPanel(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes bar Display Setting Panel
	 * 
	 * @return javax.swing.JPanel
	 */

	private JPanel getBarDisplaySettingPanel() {
		// Built lazily, so repeated calls return the same panel and the child getters below run
		// only once.
		if (null == fPanel) {
			fPanel = new JPanel();
			fPanel.setLayout(new GridBagLayout());
			java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
			// select fb panel
			c.gridx = 0;
			c.gridy = 0;
			c.gridheight = 1;
			c.fill = java.awt.GridBagConstraints.BOTH;
			c.anchor = java.awt.GridBagConstraints.WEST;
			c.insets = new Insets(4, 4, 0, 4);
			fPanel.add(getBarSelectPanel(), c);

			// value panel
			java.awt.GridBagConstraints c1 = new java.awt.GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 1;
			c1.gridheight = 1;
			c1.fill = java.awt.GridBagConstraints.BOTH;
			c1.anchor = java.awt.GridBagConstraints.WEST;
			c1.insets = new Insets(4, 4, 0, 4);
			fPanel.add(getValuePanel(), c1);
			
			// bar property panel
			java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 2;
			c2.gridheight = 2;
			c2.fill = java.awt.GridBagConstraints.BOTH;
			c2.anchor = java.awt.GridBagConstraints.WEST;
			c2.insets = new Insets(4, 4, 0, 4);
			// Spans two grid rows below the selection panel (row 0) and the value panel (row 1).
			fPanel.add(getBarPropertyPanel(), c2);
				
		}
		return fPanel;
	}

	/**
	 * This method initializes bar Select Panel
	 */

	private JPanel getBarSelectPanel() {
		// Always created via initialize, so later calls to setParameterItem, getParameterItem and
		// isAvailable find it non-null.
		if (null == barselectPanel)
			barselectPanel = new ActualValueSelectionPanel(fWD);
		return barselectPanel;
	}

	/**
	 * This method initializes direction Panel
	 * 
	 * @return javax.swing.JPanel
	 */

	private JPanel getDirectionPanel() {
		if (null == fDirectionPanel) {
			fDirectionPanel = new JPanel();
			fButtonGroup = new javax.swing.ButtonGroup();
			// Horizontal starts selected, matching the horizontal branch in loadFieldContents as
			// the default.
			fhRadioButton =
				new JRadioButton(
					Language.getString(
						"dialog.parameter.message.barDirection.horizontal",
						"Horizontal"),
					true);
			fvRadioButton =
				new JRadioButton(
					Language.getString(
						"dialog.parameter.message.barDirection.vertical",
						"Vertical"));
			// Grouping makes the two buttons exclusive, so choosing vertical deselects horizontal
			// and fires the single listener registered below.
			fButtonGroup.add(fhRadioButton);
			fButtonGroup.add(fvRadioButton);
			fDirectionLabel = new JLabel(
				Language.getString(
					"dialog.parameter.message.setBarDirection",
					"Direction:"));
			fDirectionPanel.add(fDirectionLabel);
			fDirectionPanel.add(fhRadioButton);
			fDirectionPanel.add(fvRadioButton);
			// One listener covers both directions: selected means horizontal (height pinned to 1
			// and disabled), otherwise vertical (width pinned to 2 and disabled). It touches
			// fWidthValue and fHeightValue, which getBarPropertyPanel creates before calling this
			// method.
			fhRadioButton.addChangeListener(new ChangeListener() {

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
	
	private JPanel getValuePanel(){
		if(null == valuePanel){
			valuePanel = new JPanel();
			fMinValueLabel =
				new JLabel(
					Language.getString(
						"dialog.parameter.message.setBarMinLabel",
						"MinValue:"));
			fMaxValueLabel =
				new JLabel(
					Language.getString(
						"dialog.parameter.message.setBarMaxLabel",
						"MaxValue:"));

			fMinValue = new EditableNumericSpinner();
			fMinValue.setName("minValue");
			fMinValue.addNumericSpinnerListener(this);
			// The signed 16-bit range; the same bounds are checked again in checkFieldContents.
			fMinValue.setMinMax(-32768, 32767);
			fMinValue.setIncrement(1);
			fMaxValue = new EditableNumericSpinner();
			fMaxValue.setName("maxValue");
			fMaxValue.addNumericSpinnerListener(this);
			fMaxValue.setMinMax(-32768, 32767);
			fMaxValue.setIncrement(1);

			java.awt.GridBagConstraints c4 = new java.awt.GridBagConstraints();
			c4.gridx = 0;
			c4.gridy = 0;
			c4.fill = java.awt.GridBagConstraints.NONE;
			c4.anchor = java.awt.GridBagConstraints.WEST;
			c4.insets = new Insets(4, 0, 4, 0);
			valuePanel.add(fMinValueLabel, c4);

			java.awt.GridBagConstraints c5 = new java.awt.GridBagConstraints();
			c5.gridx = 1;
			c5.gridy = 0;
			c5.fill = java.awt.GridBagConstraints.NONE;
			c5.anchor = java.awt.GridBagConstraints.WEST;
			c5.insets = new Insets(4, 0, 4, 4);
			valuePanel.add(fMinValue, c5);

			java.awt.GridBagConstraints c6 = new java.awt.GridBagConstraints();
			c6.gridx = 2;
			c6.gridy = 0;
			c6.fill = java.awt.GridBagConstraints.NONE;
			c6.anchor = java.awt.GridBagConstraints.WEST;
			c6.insets = new Insets(4, 4, 4, 0);
			valuePanel.add(fMaxValueLabel, c6);

			java.awt.GridBagConstraints c7 = new java.awt.GridBagConstraints();
			c7.gridx = 3;
			c7.gridy = 0;
			c7.fill = java.awt.GridBagConstraints.NONE;
			c7.anchor = java.awt.GridBagConstraints.WEST;
			c7.insets = new Insets(4, 0, 4, 0);
			valuePanel.add(fMaxValue, c7);
			
		}
		return valuePanel;
	}

	/**
	 * This method initializes barPropertyPanel ,include direction ,width ,and
	 * height
	 * 
	 * @return javax.swing.JPanel
	 */

	private JPanel getBarPropertyPanel() {
		BorderJPanel barPropertyPanel = new BorderJPanel();
		barPropertyPanel.setTitle(
			Language.getString(
				"dialog.parameter.message.setBarProperty",
				"Bar Property Setting"));
		barPropertyPanel.setLayout(new GridBagLayout());
		fWidthLabel =
			new JLabel(
				Language.getString(
					"dialog.parameter.message.setBarWidthLabel",
					"Width:"));
		fWidthValue = new EditableNumericSpinner();
		fWidthValue.setName("widthValue");
		fWidthValue.addNumericSpinnerListener(this);
		// Width bounds depend on the display size and on display.isNeedPaintLineForTD, both
		// available from the constructor.
		setMinMaxForWidth();
		fWidthValue.setIncrement(1);
		fHeightLabel =
			new JLabel(
				Language.getString(
					"dialog.parameter.message.setBarHeightLabel",
					"Height:"));
		fHeightValue = new EditableNumericSpinner();
		fHeightValue.setName("heightValue");
		fHeightValue.addNumericSpinnerListener(this);
		setMinMaxForHeight();
		fHeightValue.setIncrement(1);

		java.awt.GridBagConstraints c1 = new java.awt.GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 4;
		c1.fill = java.awt.GridBagConstraints.NONE;
		c1.anchor = java.awt.GridBagConstraints.WEST;
		// The direction panel is built here, after both spinners exist, so its change listener
		// never sees null spinners.
		barPropertyPanel.add(getDirectionPanel(), c1);

		java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();
		//	 position
		c2.gridx = 0;
		c2.gridy = 1;
		c2.gridwidth = 1;
		c2.fill = java.awt.GridBagConstraints.BOTH;
		c2.anchor = java.awt.GridBagConstraints.WEST;
		c2.insets = new java.awt.Insets(4, 4, 4, 0);
		barPropertyPanel.add(fWidthLabel, c2);

		java.awt.GridBagConstraints c3 = new java.awt.GridBagConstraints();
		
		//	 position
		c3.gridx = 1;
		c3.gridy = 1;
		c3.gridwidth = 1;
		c3.fill = java.awt.GridBagConstraints.NONE;
		c3.anchor = java.awt.GridBagConstraints.WEST;
		c3.insets = new java.awt.Insets(4, 4, 4, 14);
		barPropertyPanel.add(fWidthValue, c3);

		java.awt.GridBagConstraints c4 = new java.awt.GridBagConstraints();
		
		//	 position
		c4.gridx = 2;
		c4.gridy = 1;
		c4.gridwidth = 1;
		c4.fill = java.awt.GridBagConstraints.NONE;
		c4.anchor = java.awt.GridBagConstraints.WEST;
		c4.insets = new java.awt.Insets(4, 14, 4, 4);
		barPropertyPanel.add(fHeightLabel, c4);

		java.awt.GridBagConstraints c5 = new java.awt.GridBagConstraints();
		
		//	 position
		c5.gridx = 3;
		c5.gridy = 1;
		c5.gridwidth = 1;
		c5.fill = java.awt.GridBagConstraints.NONE;
		c5.anchor = java.awt.GridBagConstraints.EAST;
		c5.insets = new java.awt.Insets(4, 0, 4, 8);
		barPropertyPanel.add(fHeightValue, c5);
		return barPropertyPanel;
	}
	
	/**
	 * sets min and max for spinner with height parameter
	 */
	protected void setMinMaxForHeight(){
		// Height ranges from 1 up to the full display height.
		fHeightValue.setMinMax(1,fDisplayDimension.height );
	}

	/**
	 * sets min and max for spinner with width parameter
	 */
	protected void setMinMaxForWidth(){
		// Half the display width, plus 4 when the display needs the extra line; e.g. width 16
		// gives max 8, or 12 with the line. The minimum is 2.
		int max = fDisplayDimension.width/2;
		if(display.isNeedPaintLineForTD())
			max += 4;
		fWidthValue.setMinMax(2, max);
	}
	
	public void loadFieldContents() throws ProgramException {
		// Direction 1 means vertical and the stored length goes into the height spinner; any other
		// direction is treated as horizontal and the length goes into width.
		if (1 == fBarGraphElement.getDirection()) {
			// Selecting the button also fires the direction listener; the explicit enable/value
			// calls give the same result either way.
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
		// The parameter item and min/max are loaded regardless of direction.
		barselectPanel.setParameterItem(fBarGraphElement.getParameterItem());
		fMinValue.setValue(fBarGraphElement.getMinValue());
		fMaxValue.setValue(fBarGraphElement.getMaxValue());
	}

	public boolean checkFieldContents() {
		// Checks run in order (range, max > min, selection); the first failure shows an error and
		// returns false before anything is written to the model.
		if (fMaxValue.getValue() > 32767 || fMinValue.getValue() < -32768) {
			new LogoError(
				this,
				"error.dialog.invalidValue",
				"Please enter an integer between -32768 and 32767.",
				new Integer[] {
					new Integer(-32768),
					new Integer(32767)},
				2,
				0).display();
			return false;
		}
		// Equal values are rejected too, e.g. min 5 and max 5.
		if (fMaxValue.getValue() <= fMinValue.getValue()) {
			new LogoError(
				this,
				"dialog.parameter.message.maxValueLargeThanMinValue",
				"The MaxValue must large than the MinValue.",
				2).display();
			return false;
		}

		if (barselectPanel.getParameterItem() == null) {
			new LogoError(
				this,
				"dialog.parameter.message.functionBlockNotSelect",
				"Please select the function block.",
				2).display();
			return false;
		}
		// Starts as a copy of the original, so on insert the new element still carries the
		// original's ID; the fields below then overwrite direction, length, range and parameter
		// item.
		barGraphElementNew =
			new BarDisplayElement(
				fBarGraphElement.getID(),
				fBarGraphElement.getParameterItem(),
				fBarGraphElement.getDirection(),
				fBarGraphElement.getLength(),
				fBarGraphElement.getMaxValue(),
				fBarGraphElement.getMinValue());
		// Only the active spinner becomes the length; the pinned value of the other spinner is not
		// stored.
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
			this.display.getModel().getElementBounds(
				this.display.getFocusPosition()).getLocation();
		// Rejects a bar whose right edge passes the display width, or that would rise above row 0.
		// An update keeps the original's bottom edge (y + oldHeight − newHeight ≥ 0); an insert
		// grows upward from the focus row (y − newHeight + 1 ≥ 0). E.g. inserting at y=3: height 4
		// gives 0 and is accepted; height 5 gives −1 and is rejected.
		if (startPoint.x + barGraphElementNew.getWidth() > fDisplayDimension.width
			|| (updateAction
				&& startPoint.y + fBarGraphElement.getHeight()
					- barGraphElementNew.getHeight()
					< 0)
			|| (!updateAction
				&& startPoint.y - barGraphElementNew.getHeight() + 1 < 0)) {
			new LogoError(
				this,
				"dialog.parameter.message.insertionNotAllowed",
				"Insertion is not allowed on the current position.",
				2).display();
			return false;
		}
		// Same column as the focus, shifted up so the bottom edge stays put; e.g. focus y=10,
		// original height 1, new height 4 gives target y = 10 − 4 + 1 = 7.
		Point target =
			new Point(
				this.display.getFocusPosition().x,
				this.display.getFocusPosition().y
					- barGraphElementNew.getHeight()
					+ fBarGraphElement.getHeight());

		// The model is cast to MessageParameterDisplayModelRTF, so any other model type throws
		// ClassCastException here. On rejection, the manual edit panel gets both the new and the
		// original element and the method returns false.
		if (updateAction) {
			if (!((MessageParameterDisplayModelRTF) this
				.display
				.getModel())
				.replaceBarElement(
					this.display.getFocusPosition(),
					target,
					barGraphElementNew)) {
				this.display.showManualEditPanel(false,sDialog, barGraphElementNew, fBarGraphElement);
				return false;
			}
			// Selection is cleared only after a successful replace.
			this.display.clearSelection();

		} else { // insert action
			if (!((MessageParameterDisplayModelRTF) this
				.display
				.getModel())
				.setElementAt(barGraphElementNew, target)) {
				// No original element exists for an insert, so null is passed as the old element.
				this.display.showManualEditPanel(false,sDialog, barGraphElementNew, null);
				return false;
			}

		}
		return true;
	}

	/**
	 * Spinner changes are not acted on here; all validation happens in checkFieldContents.
	 */
	public void spinnerChanged(SpinnerChangedEvent se) {
	}

	/**
	 * In update mode, a direction change or a length differing from the original's height
	 * (vertical) or width (horizontal) counts as changed; otherwise min, max and the parameter
	 * item are compared.
	 */
	public boolean checkChanged() {
		if (!updateAction)
			return true; // insert action: always treated as changed
		boolean ret = false;
		if (fvRadioButton.isSelected()) //vertical
			{
			if (1 != fBarGraphElement
				.getDirection() //!vertical
				|| fHeightValue.getValue()
					!= fBarGraphElement.getHeight()) {
				return true;
			}
		} else { // hor
			if (0 != fBarGraphElement.getDirection() // !hor
				|| fWidthValue.getValue() != fBarGraphElement.getWidth()) {
				return true;
			}
		}
		// ret is still false here, so the result is just this expression; a null parameter item on
		// the original always counts as a change.
		return ret |= fMinValue.getValue() != fBarGraphElement.getMinValue()
			|| fMaxValue.getValue() != fBarGraphElement.getMaxValue()
			|| null == fBarGraphElement.getParameterItem()
			|| !fBarGraphElement
				.getParameterItem()
				.equals(barselectPanel.getParameterItem());

	}

	public void setDialog(SplittedDlg dialog){
		this.sDialog = dialog;
	}
	public SplittedDlg getDialog(){
		return sDialog;
	}
	/**
	 * Delegates to the selection panel, which initialize always creates.
	 */
	public boolean isAvailable() {
		return barselectPanel.isAvailable();
	}
}
