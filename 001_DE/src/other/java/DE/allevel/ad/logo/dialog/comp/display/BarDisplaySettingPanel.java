/*
 * Builds and drives a settings form for one bar element on a display: a block chooser, min/max
 * value spinners, a horizontal/vertical choice and width/height spinners. loadFieldContents fills
 * the controls from the element. checkFieldContents validates them and builds barGraphElementCopy,
 * and may delete the element from the display model. storeFieldContents then writes that copy back
 * into the element, so it must run only after checkFieldContents has returned true. The direction
 * listener keeps the width and height spinners consistent with the chosen direction, and canInsert
 * bounds the resulting size against the display dimension captured at construction.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;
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
import java.awt.Rectangle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the numeric spinner listener of all four spinners. It keeps the edited
 * element together with a working copy that exists only after a successful validation pass.
 */
public class BarDisplaySettingPanel extends DataInputPanel implements NumericSpinnerListener{
	private static final long	serialVersionUID	= -3635284142914073191L;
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
	 * fBarGraphElement is the element being edited in place. barGraphElementCopy is assigned only
	 * in checkFieldContents and read only by storeFieldContents.
	 */
	private BarDisplayElement fBarGraphElement,barGraphElementCopy;
	private LogoDisplay display;
	private WiringDiagram fWD;
	private JPanel barselectPanel;
	private JComboBox fBarSelectCombobox;
	private JLabel fBarSelectLabel;
	/**
	 * Captured once in the constructor; canInsert measures every placement against it, so later
	 * changes to the display size are not seen by this panel.
	 */
	private Dimension fDisplayDimension;
	private JPanel valuePanel;
	/**
	 * Passed to showManualEditPanel when the model refuses a property change; it stays null until
	 * setDialog is called.
	 */
	private SplittedDlg sDialog;
	
	/**
	 * Creates the panel for editing the given bar element.
	 * @param display 
	 * @param disp 
	 * @param wd 
	 */
	public BarDisplaySettingPanel(LogoDisplay display,BarDisplayElement disp,WiringDiagram wd) {
		// All fields must be assigned before initialize(), because building the property panel
		// calls isBiWidthCharacterset, which reads display.getModel().
		super();
		this.fDisplayDimension = display.getDisplayDimension();
		this.display = display;
		this.fWD = wd;
		this.fBarGraphElement = disp;
		initialize();
		
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setName(Language.getString("dialog.parameter.message.setBarTitle","Bar Setting")); //$NON-NLS-1$
		this.setBounds(0, 0, 600, 400);
		this.setLayout(new BorderLayout());
		// setSize overrides the size given by setBounds, leaving the panel at origin 0,0 with a
		// size of 250 by 300.
		this.setSize(250,300);
		this.add(getBarDisplaySettingPanel(),BorderLayout.CENTER);
	}
	
	/**
	 * This method initializes BarDisplaySettingPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBarDisplaySettingPanel()
	{
		// Built lazily once. Row 0 holds the block selector, row 1 the min/max panel, and row 2
		// (spanning two rows) the bordered property panel with direction, width and height.
		if(null == fPanel)
		{
			fPanel = new JPanel();
			fPanel.setLayout(new GridBagLayout());		
			
			GridBagConstraints barSelectConstraints = new GridBagConstraints();
			barSelectConstraints.gridx = 0;
			barSelectConstraints.gridy = 0;
			barSelectConstraints.gridheight =1;
			barSelectConstraints.fill = GridBagConstraints.BOTH;
			barSelectConstraints.anchor = GridBagConstraints.WEST;
			barSelectConstraints.insets = new Insets(4, 4, 0, 4);		
			 fPanel.add(getBarSelectPanel(), barSelectConstraints);
			
			
			GridBagConstraints directionConstraints = new GridBagConstraints();
			directionConstraints.gridx = 0;
			directionConstraints.gridy = 1;
			directionConstraints.gridheight =1;
			directionConstraints.fill = GridBagConstraints.BOTH;
			directionConstraints.anchor = GridBagConstraints.WEST;
			directionConstraints.insets = new Insets(4, 4, 0, 4);
			fPanel.add(getValuePanel(),directionConstraints);
			
			GridBagConstraints valueConstraints = new GridBagConstraints();
			valueConstraints.gridx = 0;
			valueConstraints.gridy = 2;
			valueConstraints.gridheight = 2;
			valueConstraints.fill = GridBagConstraints.BOTH;
			valueConstraints.anchor = GridBagConstraints.WEST;
			valueConstraints.insets = new Insets(4, 4, 0, 4);			
			 fPanel.add(getBarPropertyPanel(), valueConstraints);
			
		}
		return fPanel;
	}
	private JPanel getBarSelectPanel()
	{
		if(null == barselectPanel)
		{
			
			barselectPanel = new JPanel(new GridBagLayout());
			fBarSelectLabel = new JLabel(Language.getString("dialog.parameter.message.setBarBlock","Bar Block:"));
			
			// Combo entries are the localized block names of the parameter items, in list order.
			// checkFieldContents maps the chosen name back to an item by string equality and takes
			// the first match, so the combo never holds the items themselves.
			Object[] paramItems = fWD.getBlocksForReference(null, true).toArray();
			String[] blocks=new String[paramItems.length];
			for (int i= 0; i < blocks.length; i++)
			    blocks[i]=((ParameterItem)paramItems[i]).getParameter().getBlock().getLocalizedName(true);
			fBarSelectCombobox = new JComboBox(blocks);
			
			GridBagConstraints barSelectConstraints = new GridBagConstraints();
			barSelectConstraints.gridx = 0;
			barSelectConstraints.gridy = 0;
			barSelectConstraints.weightx = 1.0;
			barSelectConstraints.fill = GridBagConstraints.NONE;
			barSelectConstraints.anchor = GridBagConstraints.WEST;
			barSelectConstraints.insets = new Insets(4, 4, 0, 4);
			barselectPanel.add(fBarSelectLabel,barSelectConstraints);
			
			barSelectConstraints.gridx = 1;
			barSelectConstraints.gridy = 0;
			barSelectConstraints.weightx = 2.0;
			barSelectConstraints.fill = GridBagConstraints.BOTH;
			barSelectConstraints.anchor = GridBagConstraints.WEST;
			barSelectConstraints.insets = new Insets(4, 0, 0, 4);
			barselectPanel.add(fBarSelectCombobox, barSelectConstraints);
		}
		return barselectPanel;
	}
	/**
	 * This method initializes DirectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDirectionPanel(){
		// Only the horizontal button gets a listener. Because both buttons share one ButtonGroup,
		// selecting vertical deselects horizontal, which fires this listener and runs its else
		// branch. A ChangeListener also fires on rollover and press, which simply reapplies the
		// same values.
		if(null == fDirectionPanel){
			fDirectionPanel = new JPanel();
			fButtonGroup = new ButtonGroup();
			fhRadioButton = new JRadioButton(Language.getString("dialog.parameter.message.barDirection.horizontal","Horizontal"),true);
			fvRadioButton = new JRadioButton(Language.getString("dialog.parameter.message.barDirection.vertical","Vertical"),false);
			fButtonGroup.add(fhRadioButton);
			fButtonGroup.add(fvRadioButton);
			fDirectionLabel =  new JLabel(Language.getString("dialog.parameter.message.setBarDirection","Direction:"));
			fDirectionPanel.add(fDirectionLabel);
			fDirectionPanel.add(fhRadioButton);
			fDirectionPanel.add(fvRadioButton);
			fhRadioButton.addChangeListener(new ChangeListener()//单击水平按钮时，宽度可编辑，高度为不可编辑的1；
					{
						public void stateChanged(ChangeEvent e) 
						{
							// fWidthValue and fHeightValue are dereferenced here. They already
							// exist because getBarPropertyPanel creates both spinners before it
							// calls getDirectionPanel.
							if(fhRadioButton.isSelected())
							{
								fWidthValue.setEnabled(true);
								fHeightValue.setValue(1);
								fHeightValue.setEnabled(false);							
							}
							else
							{
								fHeightValue.setEnabled(true);
								// In vertical mode the width is pinned to 2 and only the height
								// spinner can be edited.
								fWidthValue.setValue(2);
								fWidthValue.setEnabled(false);//单击垂直的高度范围为1到4；不可改变宽度。
							}
						}
						
					});
			
		}
		return fDirectionPanel;
	}
	
	private JPanel getValuePanel() {
		if (null == valuePanel) {
			valuePanel = new JPanel();
			
			fMinValueLabel = new JLabel(Language.getString("dialog.parameter.message.setBarMinLabel","MinValue:"));
			fMaxValueLabel = new JLabel(Language.getString("dialog.parameter.message.setBarMaxLabel","MaxValue:"));
			fMinValue = new EditableNumericSpinner();
			fMinValue.setName("minValue");
			fMinValue.addNumericSpinnerListener(this);
			// Both bounds span the range of a signed 16-bit value. The min/max ordering itself is
			// not enforced by the spinners; checkFieldContents checks it.
			fMinValue.setMinMax(-32768, 32767);
			fMinValue.setIncrement(1);
			fMaxValue = new EditableNumericSpinner();
			fMaxValue.setName("maxValue");
			fMaxValue.addNumericSpinnerListener(this);
			fMaxValue.setMinMax(-32768, 32767);
			fMaxValue.setIncrement(1);
			GridBagConstraints propertyConstraints = new GridBagConstraints();
			propertyConstraints.gridx = 0;
			propertyConstraints.gridy = 0;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4, 0, 4, 0);
			valuePanel.add(fMinValueLabel, propertyConstraints);
			propertyConstraints.gridx = 1;
			propertyConstraints.gridy = 0;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4, 0, 4, 4);
			valuePanel.add(fMinValue, propertyConstraints);

			propertyConstraints.gridx = 2;
			propertyConstraints.gridy = 0;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4, 4, 4, 0);
			valuePanel.add(fMaxValueLabel, propertyConstraints);
			propertyConstraints.gridx = 3;
			propertyConstraints.gridy = 0;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4, 0, 4, 0);
			valuePanel.add(fMaxValue, propertyConstraints);
		}
		return valuePanel;
	}

	/**
	 * This method initializes BarPropertyPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBarPropertyPanel()
	{
		// Unlike the other getters this one is not lazy: each call creates new spinners and
		// replaces the fields. It is safe only because getBarDisplaySettingPanel calls it once.
		BorderJPanel barPropertyPanel = new BorderJPanel();
		barPropertyPanel.setTitle(Language.getString("dialog.parameter.message.setBarProperty","Bar Property Setting"));
		barPropertyPanel.setLayout(new GridBagLayout());
		
				
		fWidthLabel = new JLabel(Language.getString("dialog.parameter.message.setBarWidthLabel","Width:"));
		fWidthValue = new EditableNumericSpinner();
		fWidthValue.setName("widthValue");
		fWidthValue.addNumericSpinnerListener(this);
		// 双宽字符集时宽度上限更大
		if (isBiWidthCharacterset())
		{
			// The width limit (32 here, 24 otherwise) is decided once, from the model type at
			// construction time.
			fWidthValue.setMinMax(1, 32);					
		}
		else
		{
			fWidthValue.setMinMax(1, 24);
		}
		fWidthValue.setIncrement(1);
		fHeightLabel = new JLabel(Language.getString("dialog.parameter.message.setBarHeightLabel","Height:"));
		fHeightValue = new EditableNumericSpinner();
		fHeightValue.setName("heightValue");
		fHeightValue.addNumericSpinnerListener(this);
		fHeightValue.setMinMax(1,4);
		fHeightValue.setIncrement(1);

		
		GridBagConstraints propertyConstraints = new GridBagConstraints();
		propertyConstraints.gridx = 0;
		propertyConstraints.gridy = 0;
		propertyConstraints.gridwidth = 4;
		propertyConstraints.fill = GridBagConstraints.NONE;
		propertyConstraints.anchor = GridBagConstraints.WEST;
		 // The direction row spans all four columns above the width/height row. It must be added
		 // after the spinners above are created, since its listener touches them.
		 barPropertyPanel.add(getDirectionPanel() , propertyConstraints);
		
			
		 propertyConstraints.gridx = 0;
			propertyConstraints.gridy = 1;
			propertyConstraints.gridwidth = 1;
			propertyConstraints.fill = GridBagConstraints.BOTH;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4,4,4,0);
			
			 barPropertyPanel.add(fWidthLabel, propertyConstraints);			
			propertyConstraints.gridx = 1;
			propertyConstraints.gridy = 1;
			propertyConstraints.gridwidth = 1;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4,4,4,14);			
			barPropertyPanel.add(fWidthValue, propertyConstraints);

			
			propertyConstraints.gridx = 2;
			propertyConstraints.gridy = 1;
			propertyConstraints.gridwidth = 1;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.WEST;
			propertyConstraints.insets = new Insets(4,14,4,4);			
			 barPropertyPanel.add(fHeightLabel,propertyConstraints);
			propertyConstraints.gridx = 3;
			propertyConstraints.gridy = 1;
			propertyConstraints.gridwidth = 1;
			propertyConstraints.fill = GridBagConstraints.NONE;
			propertyConstraints.anchor = GridBagConstraints.EAST;
			propertyConstraints.insets = new Insets(4,0,4,8);
			barPropertyPanel.add(fHeightValue, propertyConstraints);
			
			
		return barPropertyPanel;
	}
	
	/**
	 * 加载参数中的内容值到泛型对话框中
	 *@throws ProgramException 
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		
			// Direction 1 is shown as vertical: the element's length goes into the height spinner
			// and the width is fixed at 2. Any other direction is treated as horizontal: the
			// length goes into the width spinner and the height is fixed at 1. Selecting the radio
			// button also fires the listener, which applies the same fixed values.
			if(1 == fBarGraphElement.getDirection()) // 垂直 	
			{
				fvRadioButton.setSelected(true);
				fWidthValue.setValue(2);
				fWidthValue.setEnabled(false);
				fHeightValue.setEnabled(true);
				fHeightValue.setValue(fBarGraphElement.getLength());
			}///end of if(1 == fBarGraphElement.getDirection())
			else //水平
			{
				fhRadioButton.setSelected(true);
				fHeightValue.setValue(1);
				fHeightValue.setEnabled(false);
				fWidthValue.setEnabled(true);
				fWidthValue.setValue(fBarGraphElement.getLength());
			}///end of else
			if ( null == fBarGraphElement.getParameterItem()) {
				// Without a parameter item the combo is cleared, so checkFieldContents will reject
				// the form until a block is chosen.
				fBarSelectCombobox.setSelectedIndex(-1);
			} else {
				fBarSelectCombobox.setSelectedItem(fBarGraphElement
						.getParameterItem().getParameter().getBlock()
						.getLocalizedName(true));
			}
			fMinValue.setValue(fBarGraphElement.getMinValue());
			fMaxValue.setValue(fBarGraphElement.getMaxValue());
		
	}//end of 	public void loadFieldContents() 
	
	@Override
	public void storeFieldContents() 
	{		
		// barGraphElementCopy is null unless checkFieldContents got past its validation checks, so
		// this must follow a successful check.
		fBarGraphElement.setDirection(barGraphElementCopy.getDirection());
		fBarGraphElement.setLength(barGraphElementCopy.getLength());
		fBarGraphElement.setMaxValue(barGraphElementCopy.getMaxValue());
		fBarGraphElement.setMinValue(barGraphElementCopy.getMinValue());		
		fBarGraphElement.setParameterItem(barGraphElementCopy.getParameterItem());
	}//end of 	public void storeFieldContents()
	
	@Override
	public boolean checkFieldContents() 
	{
		// Equal values fail as well; for example, min 0 with max 0 is rejected, while min 0 with
		// max 1 passes.
		if(fMaxValue.getValue() <= fMinValue.getValue())
		{
			new LogoError(this, "dialog.parameter.message.maxValueLargeThanMinValue",
					"The MaxValue must large than the MinValue.",
					2).display();	
			
			return false;
		}
		if(-1 == fBarSelectCombobox.getSelectedIndex())
		{
			new LogoError(this, "dialog.parameter.message.functionBlockNotSelect",
					"Please select the function block.",
					2).display();	
			return false;
		}
		// The copy starts from the element's current values, including its ID. The form values
		// then overwrite direction, length, max and min, so only the ID and possibly the parameter
		// item survive unchanged.
		barGraphElementCopy =  new BarDisplayElement(
				fBarGraphElement.getID(),
				fBarGraphElement.getParameterItem(),
				fBarGraphElement.getDirection(),
				fBarGraphElement.getLength(),
				fBarGraphElement.getMaxValue(),
				fBarGraphElement.getMinValue());
		// Length comes from whichever spinner is active. For example, vertical with height 3 gives
		// direction 1 and length 3, while horizontal with width 10 gives direction 0 and length
		// 10.
		if(fvRadioButton.isSelected())
		{
			barGraphElementCopy.setDirection(1);
			barGraphElementCopy.setLength(fHeightValue.getValue());
		}
		else
		{
			barGraphElementCopy.setDirection(0);
			barGraphElementCopy.setLength(fWidthValue.getValue());
		}
		barGraphElementCopy.setMaxValue(fMaxValue.getValue());
		barGraphElementCopy.setMinValue(fMinValue.getValue());
		
		// If no item's localized name equals the selection, the copy keeps the element's original
		// parameter item.
		Object[] paramItems = fWD.getBlocksForReference(null, true).toArray();
		for(int i = 0; i < paramItems.length; i++)
		{
			if(fBarSelectCombobox.getSelectedItem().equals(((ParameterItem)paramItems[i]).getParameter().getBlock().getLocalizedName(true)))
				{
					barGraphElementCopy.setParameterItem((ParameterItem)paramItems[i]);
					break;
				}
			}// end of for i
		
		
		// Checks the edited size at the display's current focus position before anything in the
		// model is touched.
		if (!canInsert(barGraphElementCopy, display.getFocusPosition()))
		{
			new LogoError(this, "dialog.parameter.message.insertionNotAllowed",
					"Insertion is not allowed on the current position.",
					2).display();			
			return false;
		}
		// Only an element already bound to a parameter item is checked by the model. The model
		// must be a MessageParameterDisplayModelRTF here, or the cast throws. A refusal opens the
		// manual edit panel with sDialog and fails validation.
		if(null != fBarGraphElement.getParameterItem())
		{
			if(!((MessageParameterDisplayModelRTF)this.display.getModel()).canChangeProperty( 
					this.display.getFocusPosition(), fBarGraphElement, barGraphElementCopy))
			{
				this.display.showManualEditPanel(sDialog, barGraphElementCopy, fBarGraphElement);
				return false;
			}
		}
		// The differences are measured between the copy's footprint and the existing element's
		// footprint. If either is non-zero for a bound element, the element at the focus position
		// is removed from the model. This means a successful check has a side effect on the model
		// before storeFieldContents runs.
		int deltaWidth = barGraphElementCopy.getWidth() - fBarGraphElement.getWidth();
		int deltaHeight = barGraphElementCopy.getHeight() - fBarGraphElement.getHeight();
		if(null != fBarGraphElement.getParameterItem() )
		{
			if( 0!= deltaWidth || 0!= deltaHeight)
			{
				display.getModel().deleteElement(display.getFocusPosition());
			}
		}

			
			
		return true;
	}//end of public void checkFieldContents() 

	public void spinnerChanged(SpinnerChangedEvent se) {
	}

	/**
	 * Returns true only when the destination lies inside the display and the element's right and
	 * bottom edges stay within it. For example, with a display width of 16 and x 10, an element
	 * width of 6 reaches exactly 16 and is allowed, but a width of 8 reaches 18 and is refused.
	 * Rectangle.contains also rejects negative coordinates.
	 */
	public boolean canInsert(DisplayElement displayElement, Point destination) 
	{
		if(destination.x >= this.fDisplayDimension.width || destination.y >= this.fDisplayDimension.height)
			return false;
		if (null == displayElement || null == destination)
			return false;

		// nicht im Display
		if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(destination))
			return false;

		if ((destination.x + displayElement.getWidth()) > (fDisplayDimension.width))
			return false;
		if ((destination.y + displayElement.getHeight()) > (fDisplayDimension.height))
			return false;
		return true;

	}//end of public boolean canInsert
	
	/**
	 * Any model that is not a MutiCharSetDisplayModel counts as not double-width, giving the
	 * smaller width limit.
	 */
	private boolean isBiWidthCharacterset(){
		if(display.getModel() instanceof MutiCharSetDisplayModel)
		{
			return  ((MutiCharSetDisplayModel)display.getModel()).isBiWidthCharacterset();
		}
		else
			return false;
	}
	
	/**
	 * 检测参数面板上是否已经改变
	 * @return
	 */
	@Override
	public boolean checkChanged() {
		// Compares only the spinner for the selected direction (height when vertical, width when
		// horizontal) against the element's height or width, not its length. An element with no
		// parameter item always counts as changed, and the block is compared by its localized name
		// against the combo selection.
		int direction = -1;
		if( fvRadioButton.isSelected())
			{
			direction = 1;
				if(
						direction != fBarGraphElement.getDirection()||
						fHeightValue.getValue() != fBarGraphElement.getHeight() ||
						fMinValue.getValue() != fBarGraphElement.getMinValue() ||
						fMaxValue.getValue() != fBarGraphElement.getMaxValue() ||
						null == fBarGraphElement.getParameterItem() ||
						(null != fBarGraphElement.getParameterItem() &&
						!fBarGraphElement.getParameterItem().getParameter().getBlock().getLocalizedName(true).
										equals(fBarSelectCombobox.getSelectedItem())))
					return true;
			}
			else
			{
				direction = 0;
				if(
						direction != fBarGraphElement.getDirection()||
						fWidthValue.getValue() != fBarGraphElement.getWidth() ||
						fMinValue.getValue() != fBarGraphElement.getMinValue() ||
						fMaxValue.getValue() != fBarGraphElement.getMaxValue() ||
						null == fBarGraphElement.getParameterItem() ||
						(null != fBarGraphElement.getParameterItem() &&
						!fBarGraphElement.getParameterItem().getParameter().getBlock().getLocalizedName(true).
										equals(fBarSelectCombobox.getSelectedItem())))
					return true;
			}
		
			
		return false;
	}
	/**
	 * Must be called before checkFieldContents if the manual edit panel is to receive a dialog
	 * rather than null.
	 */
	public void setDialog(SplittedDlg dialog) {
		this.sDialog=dialog; 		
	}
	public SplittedDlg getDialog() {
		return this.sDialog;
	} 

}
