/*
 * Builds one row of controls for an operator in an analog maths panel: a combo of four operator
 * symbols, a "PRI n:" label and a combo of three priority letters. The selected combo indices
 * serve as operator and priority codes. Committed codes are held separately in fOperator and
 * fOpPRI, and checkChanged compares them with the current selections. A listener on the priority
 * combo keeps priorities distinct across the parent's sibling panels by swapping. A card-layout
 * input panel switches between its first and last card when reference mode changes.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.panel.AnalogMathsPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

//class to implement panel for one operator with elements: operator list, OpPRI list

public class OperatorOptionsPanel extends JPanel {

	ValueOrItemReference fValue; 
	EditableNumericSpinner fIntValueField;
	
	JToggleButton fReferenceButton = null;
	protected JComboBox fOpPRIList;
	protected JComboBox fOperatorList;

	protected JPanel fInputPanel;
	protected CardLayout fInputManager;
	
	/**
	 * Committed operator and priority codes, set through the setters or setCurrent...Code, and
	 * compared with the combo selections in checkChanged.
	 */
	private int fOperator, fOpPRI;
	private String [] opItem = {"+", "-", "\u00D7", "\u00F7"};
	private String [] priItem = {"L", "M", "H"};
	
	private int id = 0;
	private AnalogMathsPanel parentPanel = null;

	/**
	 * The priority this panel held before its latest change, handed to a sibling during a swap; it
	 * starts at 0, the index of "L".
	 */
	private int previousPRICode;
	
	/**
	 * Forwards the reference button's selection state to referenceButtonPressed.
	 */
	public class ReferenceButtonListener implements ActionListener{
		public void actionPerformed(ActionEvent ae){
			referenceButtonPressed(fReferenceButton.isSelected());
		}
	}

	public OperatorOptionsPanel(int id, AnalogMathsPanel parentPanel){
		// The id is zero-based: it is shown plus one in the label and compared with sibling
		// indices in the priority listener.
		this.id = id;
		this.parentPanel = parentPanel;
		initialize();		
	}
	
	protected void initialize(){

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
		horPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		horPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		add(horPanel);
				
        fInputManager = new CardLayout(0,0);
       					
		fInputPanel = new JPanel(fInputManager);
		horPanel.add(fInputPanel);

		fOperatorList = new JComboBox();
		fOperatorList.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE*2, 
						RasterConstants.JTEXT_COMOBOX_HEIGHT));
		
		// Item order fixes the operator codes: 0 is "+", 1 "-", 2 multiplication, 3 division.
		for(int i = 0; i < opItem.length; i++) fOperatorList.addItem(opItem[i]);
		horPanel.add(fOperatorList);
		
		horPanel.addHorizontalRasterGaps(1);
		
		// Produces a label such as "PRI 1:" for id 0, with "PRI" as the fallback when no localized
		// text is found.
		horPanel.add(
				new JLabel(
						Language.getString	(
								"dialog.parameter.analogMaths.pri", 
								"PRI"
											) + " " + String.valueOf(id + 1) + ":"
							)
					);

		fOperatorList.addItemListener(
				new ItemListener () {
					
					public void itemStateChanged (ItemEvent e){}
				}
									);		

		fOpPRIList = new JComboBox();
		fOpPRIList.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE*2, 
						RasterConstants.JTEXT_COMOBOX_HEIGHT
							  )
								   );
		
		// Priority codes follow item order: 0 L, 1 M, 2 H.
		for(int i = 0; i < priItem.length; i++)  fOpPRIList.addItem(priItem[i]);
		horPanel.add(fOpPRIList);
		
		// keep priorities unique: a panel holding the newly chosen priority gets this panel's previous one
		fOpPRIList.addItemListener(
				new ItemListener () {
					
					// Example: panels 0 and 1 hold L and M and panel 0 picks M; panel 1 is set to
					// L, panel 0's previous code, and panel 0's previous becomes M. The previous
					// code changes only on such a swap or through setCurrentOpPRICode, and nothing
					// is adjusted without a parent.
					public void itemStateChanged (ItemEvent e){
						
						if(parentPanel != null)
						{
							for(int i = 0; i < parentPanel.getOperatorOptionsPanel().length; i++)
							{
								if(	(getID() != i) && 
									(parentPanel.getOperatorOptionsPanel(i).getCurrentOpPRICode() == 
									 getCurrentOpPRICode()))
								{
									parentPanel.getOperatorOptionsPanel(i).setCurrentOpPRICode(
											getPreviousPRICode()
																								  );
									setPreviousPRICode(getCurrentOpPRICode());
								}
							}
						}
					}
				}
								  );
	}

	public void setPreviousPRICode(int priCode){previousPRICode = priCode;}
	public int getPreviousPRICode(){return previousPRICode;}
	public int getID(){return id;}
	public void setParentPanel(AnalogMathsPanel parentPanel){this.parentPanel = parentPanel;}

	
	public int getOperator(){return fOperator;}
	public void setOperator(int operator){fOperator = operator;}

	public int getOpPRI(){return fOpPRI;}
	public void setOpPRI(int opPRI){fOpPRI = opPRI;}

	public int getCurrentOperatorCode(){return fOperatorList.getSelectedIndex();}
	public String getCurrentOperator(){return fOperatorList.getSelectedItem().toString();}
	
	public int getCurrentOpPRICode(){return fOpPRIList.getSelectedIndex();}
	public String getCurrentOpPRI(){return fOpPRIList.getSelectedItem().toString();}

	/**
	 * Setting the combo fires the priority listener before the committed and previous codes are
	 * updated; afterwards all three match, so checkChanged sees no change.
	 */
	public void setCurrentOpPRICode(int priCode){
		fOpPRIList.setSelectedIndex(priCode);
		setOpPRI(priCode);
		setPreviousPRICode(priCode);
	}
	
	public void setCurrentOperatorCode(int operatorCode){
		fOperatorList.setSelectedIndex(operatorCode);
		setOperator(operatorCode);
	}

	protected void setLabels(){
		fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", "Reference"));	
	}
	

	public boolean checkValue(boolean showErrors){
		return fIntValueField.checkValue(showErrors);
	}

	/**
	 * True when either combo differs from its committed code, e.g. committed operator 0 while the
	 * combo shows "-" (code 1).
	 */
	public boolean checkChanged(){
		return 	(getOperator() != getCurrentOperatorCode()) ||
				(getOpPRI() != getCurrentOpPRICode());
	}
	/**
	 * compare the block number and the parameter number of two parameter items, parameter value not used
	 * @param item1
	 * @param item2
	 * @return true if equal
	 */
	protected boolean equalItems(ParameterItem item1, ParameterItem item2){
		// Both checks must pass: equal parameter numbers and equal block numbers.
		if (item1.getParameterNumber() == item2.getParameterNumber())
		if (item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber())
			return true;
		return false;
	}

	public IntegerOrBlockReference getValue(){
		// Returns a fresh object on each call, not filled from this panel's selections.
		return new IntegerOrBlockReference();
	}

	protected void setReference(boolean referenceEnabled){
		// Reference mode shows the last card, and otherwise the first; validate then re-lays out
		// the panel.
		if (referenceEnabled){
			fInputManager.last(fInputPanel);
		}else{
			fInputManager.first(fInputPanel);
		}
		validate();
	}

	protected void referenceButtonPressed(boolean pressed){
		// The pressed argument is not consulted; the button's own selection state decides.
		setReference(fReferenceButton.isSelected());
	}

}
