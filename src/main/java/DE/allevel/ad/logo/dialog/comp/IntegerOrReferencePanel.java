package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Holds either a typed integer or a reference to a ParameterItem. The toggle button decides which
 * one getValue returns; the other input is kept but ignored.
 */
public class IntegerOrReferencePanel extends BorderJPanel
{
	// This object has two choices for content:
	//	1. Manual entry of an integer
	//	2. Selection of an item referenceing a parameter
	//
	// The user selects which type and then the panel will
	// ignore other type

	/**
	 * Current properties
	 */
	ValueOrItemReference fValue;
	
	/**
	 * Spinner for int value
	 */
	EditableNumericSpinner fIntValueField;
	
	/**
	 * Toggle button switching between value and reference input
	 */
	JToggleButton fReferenceButton = null;

	/**
	 * List to select the referenced item from
	 */
	protected JComboBox fReferenceList;
	
	/**
	 * Panel showing the correct input components
	 */
	protected JPanel fInputPanel;

	/**
	 * CardLayout manager for fInputPanel
	 */
	protected CardLayout fInputManager;

	
	public IntegerOrReferencePanel()
	{
		initialize();
	}

	
	public class ReferenceButtonListener implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
			referenceButtonPressed( fReferenceButton.isSelected() );
		}
	}
	
	
	//
	// Construction
	//
	
	protected void initialize()
	{
		setLayout( new GridBagLayout() );
		fInputManager = new CardLayout( 1, 1 );
		fInputPanel = new JPanel( fInputManager );
		add( fInputPanel );

		JPanel intPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		// "Value" is added first and "Reference" second. setReference relies on this order because
		// it uses first() and last().
		fInputPanel.add( intPanel, "Value" );
		
		fIntValueField = new EditableNumericSpinner();
		fIntValueField.setColumns( 6 );

		intPanel.add( fIntValueField );
		
		fReferenceList = new JComboBox();
		fInputPanel.add( fReferenceList, "Reference" );
		BlockListCellRenderer renderer = new BlockListCellRenderer( true );
		renderer.setScale( 0.7f );
		fReferenceList.setRenderer( renderer );
		
		fReferenceButton = new JToggleButton("Reference" );
		fReferenceButton.addActionListener( new ReferenceButtonListener() );
        
		// Needs an active top-level view whose model is a LogoDrawing when the panel is built, or
		// the cast fails.
		WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
        
        // For Logo8 hardware outside a WiringDiagramKop the toggle is never added, so the user
        // cannot switch to reference input. setProperties can still select it.
        if ((wd.getHardware() instanceof Logo8) && 
                !(wd instanceof WiringDiagramKop))
        {
        	fReferenceList.setEnabled(false);
        }
        else
        {
        	add( fReferenceButton );
        }

        setLabels();
	}
	
	
	protected void setLabels()
	{
		fReferenceButton.setText( Language.getString( "integerOrReferencePanel.referenceButtonText", "Reference" ) );
	}
	
	public boolean checkValue( boolean showErrors )
	{
		return fIntValueField.checkValue( showErrors );
	}
	
	public boolean checkChanged()
	{
		// setProperties must have run first, because fValue is read without a null check and cast
		// to IntegerOrBlockReference.
		if ( fValue.isReference() != fReferenceButton.isSelected() )
		{
			return true;
		}
		// The spinner is compared even in reference mode.
		if ( ((IntegerOrBlockReference)fValue).getIntValueProperties().getCurrentValue() != fIntValueField.getValue() )
		{
			return true;
		}
		// Compared by identity, not by equalItems, so an equivalent item from a rebuilt list
		// counts as a change.
		if ( fValue.isReference() && fValue.getReference() != fReferenceList.getSelectedItem() )
		{
			return true;
		}
		
		return false;
	}
		
	/**
	 * Call setReferenceList before this, because the reference is looked up in the current list
	 * model.
	 */
	public void setProperties( IntegerOrBlockReference properties )
	{
		fValue = properties; 
		boolean reference = properties.isReference();
		if ( reference )
		{
			// default to true for reference
			selectItemInReferenceList( properties );
		}
		fReferenceButton.setSelected( reference );
		
		// parametize the int spinner
		fIntValueField.setProperties( properties.getIntValueProperties() );

		// set the input to the correct type
		setReference( reference );
	}
	
	protected void selectItemInReferenceList( ValueOrItemReference value )
	{
		int i;
		
		// The value must hold a reference, since equalItems dereferences it.
		ParameterItem newItem = value.getReference();
		
		// select the correct item from the list
		ComboBoxModel model = fReferenceList.getModel();
		int size = model.getSize();
		
		if ( size == 0 )
		{
			// nothing in the list so nothing to select
			return;
		}
		
		// need to find correct position of item
		for ( i = 0; i < size; i++ )
		{
			ParameterItem item = (ParameterItem)model.getElementAt( i );
			if ( equalItems( item, newItem ) )
			{
				// found it
				break;
			}
		}
		
		// Also reached when the loop ends without a match, leaving i equal to size.
		if ( i >= size )
		{
			// not found, select first item
			i = 0;
		}
		
		fReferenceList.setSelectedIndex( i );
	}
	
	/**
	 * Items are matched by number rather than identity, so a stored reference still finds its
	 * entry in a newly built list.
	 */
	protected boolean equalItems( ParameterItem item1, ParameterItem item2 )
	{
		// compares parameter number and the owning block's number and number type
		if ( item1.getParameterNumber() == item2.getParameterNumber() 
            && item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber() 
            && item1.getParameter().getBlock().getNumberType() == item2.getParameter().getBlock().getNumberType())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns a new object on every call, filled only for the active mode. In reference mode with
	 * an empty list the reference is null.
	 */
	public IntegerOrBlockReference getValue()
	{
		//
		// Build a new value from the current input
		//
		
		IntegerOrBlockReference result = new IntegerOrBlockReference();
		
		// no need to set block on an int variable (only on reference)
		if ( fReferenceButton.isSelected() )
		{
			result.setReference( (ParameterItem)fReferenceList.getSelectedItem() );
		}
		else
		{
			result.setIntValue( fIntValueField.getValue() );
		}
		
		return result;
	}
	
	
	public void setReferenceVisability( boolean visable )
	{
		fReferenceButton.setVisible( visable );
	}



	protected void setReference( boolean referenceEnabled )
	{
		if ( referenceEnabled )
		{
			// The last card is "Reference".
			fInputManager.last( fInputPanel );
		}
		else
		{
			fInputManager.first( fInputPanel );
		}

		// Relayout after switching cards.
		validate();
	}
	
	/**
	 * Return the combo box for poplulating the referenceable objects
	 * @return JComboBox
	 */
	public JComboBox getReferenceList()
	{
		return fReferenceList;
	}
	
	/**
	 * Set up the legal references for this item
	 * @param paramItems
	 */
	public void setReferenceList( ArrayList paramItems )
	{
		// The model takes its own copy of the array, so later changes to paramItems do not appear
		// in the list.
		ComboBoxModel model = new DefaultComboBoxModel( paramItems.toArray() );
		fReferenceList.setModel( model );
		
		// if no items then disbale the reference button
		fReferenceButton.setEnabled( paramItems.size() > 0 );
	}	

	protected void referenceButtonPressed( boolean selected )
	{
		// Reads the button itself, so the argument is not used.
		setReference( fReferenceButton.isSelected() );
	}
}
