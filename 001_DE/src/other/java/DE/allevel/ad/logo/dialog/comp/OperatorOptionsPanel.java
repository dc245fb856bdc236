/*
 * Edits one operator of an analog maths block with two combo boxes, an arithmetic operator and a
 * priority of L, M or H, whose selected indices serve as the codes. fOperator and fOpPRI hold the
 * codes last set from outside, so checkChanged can tell whether the user changed either one. The
 * priority listener keeps priorities distinct among the sibling panels of the parent
 * AnalogMathsPanel. When the user picks a priority already held by a sibling, it swaps, giving
 * that sibling this panel's previous priority.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.panel.AnalogMathsPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class OperatorOptionsPanel extends JPanel {
    ValueOrItemReference fValue;

    EditableNumericSpinner fIntValueField;

    JToggleButton fReferenceButton = null;

    protected JComboBox fOpPRIList;
    protected JComboBox fOperatorList;
    protected JPanel fInputPanel;
    protected CardLayout fInputManager;
    private int fOperator;
    private int fOpPRI;
    /**
     * Position in this array is the operator code, so "+" is 0 and "÷" is 3.
     */
    private String[] opItem = {"+", "-", "×", "÷"};
    /**
     * Position is the priority code: L is 0, M is 1, H is 2.
     */
    private String[] priItem = {"L", "M", "H"};
    private int id = 0;
    private AnalogMathsPanel parentPanel = null;;
	public class ReferenceButtonListener  implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			referenceButtonPressed(fReferenceButton.isSelected());
		}
	}
	
	/**
	 * Priority this panel held before the latest selection; it stays 0 until setCurrentOpPRICode
	 * or the swap listener sets it.
	 */
	private int previousPRICode;
	
	/**
	 * id must equal this panel's index in the parent's operator panel array, because the priority
	 * listener compares getID with that index to skip itself.
	 */
	public OperatorOptionsPanel(int id, AnalogMathsPanel parentPanel){
		this.id = id;
		this.parentPanel = parentPanel;
		initialize();
	}
	
	protected void initialize(){
		
		// Components added with default GridBag constraints are laid out left to right in a single
		// row.
		setLayout(new GridBagLayout());
		fInputManager = new CardLayout(1, 1);
		fInputPanel = new JPanel(fInputManager);
		add(fInputPanel);
		JPanel p  = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		fOperatorList = new JComboBox<>();

		for(int i = 0;i < opItem.length;i++){
			fOperatorList.addItem(opItem[i]);
		}
		

		
		
		add(fOperatorList);
		add(new JLabel(Language.getString("dialog.parameter.analogMaths.pri", "PRI")));
		
		fOperatorList.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {}			
		});
		
		fOpPRIList = new JComboBox<>();
		for(int i = 0;i < priItem.length;i++){
			fOpPRIList.addItem(priItem[i]);
		}
		add(fOpPRIList);

		// swaps priorities with the sibling panel that already uses the newly chosen one
		fOpPRIList.addItemListener(new ItemListener(){
			// Example: this panel had H (2, previous 2) and sibling 1 had M (1). The user picks M,
			// so sibling 1 is set to 2 and this panel's previous becomes 1, leaving both panels
			// with distinct priorities.
			public void itemStateChanged(ItemEvent e){
				if (parentPanel != null){
					for (int i = 0; i < parentPanel.getOperatorOptionsPanel().length;i++){
						if (getID() != i && parentPanel.getOperatorOptionsPanel(i).getCurrentOpPRICode() == getCurrentOpPRICode()){
							parentPanel.getOperatorOptionsPanel(i).setCurrentOpPRICode(
							getPreviousPRICode());
							setPreviousPRICode (
									getCurrentOpPRICode());
						}
					}
				}
			}
		});
	}
	
	public void setPreviousPRICode(int priCode){
		previousPRICode = priCode;
	}
	
	public int getPreviousPRICode(){
		return previousPRICode;
	}
	
	public int getID(){
		return id;
	}
	public void setParentPanel(AnalogMathsPanel parentPanel){
		this.parentPanel = parentPanel;
	}
	
	public int getOperator(){
		return fOperator;
	}
	
	public void setOperator(int operator){
		fOperator = operator;
	}
	
	public int getOpPRI(){
		return fOpPRI;
	}
	
	public void setOpPRI(int opPRI){
		fOpPRI = opPRI;
	}
	
	public int getCurrentOperatorCode(){
		return fOperatorList.getSelectedIndex();

	}
	
	public String getCurrentOperator(){
			return fOperatorList.getSelectedItem().toString();
	}
	
	public int getCurrentOpPRICode(){
		return fOpPRIList.getSelectedIndex();
	}
	
	public String getCurrentOpPRI(){
		return fOpPRIList.getSelectedItem().toString();
	}
	
	/**
	 * Sets the combo selection, the committed code and the previous code together, so checkChanged
	 * reports false afterwards and the next swap uses this value.
	 */
	public void setCurrentOpPRICode(int priCode){
		fOpPRIList.setSelectedIndex(priCode);
		setOpPRI(priCode);
		setPreviousPRICode(priCode);
	}
	
	/**
	 * Updates both the selection and the committed code, so checkChanged reports no operator
	 * change afterwards.
	 */
	public void setCurrentOperatorCode(int operatorCode){
		fOperatorList.setSelectedIndex(operatorCode);
		setOperator(operatorCode);
	}


    protected void setLabels() {
        fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", "Reference"));
    }

    public boolean checkValue(boolean updateGui) {
        return fIntValueField.checkValue(updateGui);
    }
    
    public boolean checkChanged(){
    	// True when the selected operator or priority index differs from the value last committed
    	// through the setters.
    	return (getOperator() != getCurrentOperatorCode() || getOpPRI() != getCurrentOpPRICode());
    }
    
    protected boolean equalItems(ParameterItem item1,ParameterItem item2){
    	// Two items match when both the parameter number and the owning block number are equal;
    	// the item objects themselves are not compared.
    	if ((item1.getParameterNumber() == item2.getParameterNumber())&&(item1.getParameter().getBlock().getNumber()==item2.getParameter().getBlock().getNumber()))
    		return true;
    	else return false;
    }
    
    public IntegerOrBlockReference getValue(){
    	// A new IntegerOrBlockReference from its no-argument constructor is returned each call;
    	// nothing from the combo boxes goes into it.
    	IntegerOrBlockReference result = new IntegerOrBlockReference();
    	return result;
    }

    protected void setReference(boolean referenceEnabled){
        // The CardLayout shows its last card for reference input and its first card for a direct
        // value; validate then re-lays out the panel for the new card.
        if (referenceEnabled){
            fInputManager.last(fInputPanel);
        }
        else{
            fInputManager.first(fInputPanel);
        }
        validate();
    }

	protected void referenceButtonPressed(boolean flag) {
		setReference(fReferenceButton.isSelected());
	}

}
