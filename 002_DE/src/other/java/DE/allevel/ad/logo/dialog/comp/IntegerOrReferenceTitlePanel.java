package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A titled variant of the integer-or-reference input. Further rows can be added below it.
 */
public class IntegerOrReferenceTitlePanel extends LogoSettingTitlePanel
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
	
	/**
	 * First row holds the input and toggle. addSecondRow appends more rows beneath it.
	 */
	VerticalRasterPanel verticalPanel ;


	public IntegerOrReferenceTitlePanel( String propertyName, String DefaultTitle )
	{
		super(propertyName, DefaultTitle);
		initialize();
	}
	
	public IntegerOrReferenceTitlePanel( String propertyName, String DefaultTitle,boolean isNeedTitleLine )
	{
		super(propertyName, DefaultTitle,isNeedTitleLine);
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
        JPanel titlePane = getContentPane();
        
        verticalPanel = (new VerticalRasterPanel());
        HorizontalRasterPanel horPanel =new HorizontalRasterPanel();
        verticalPanel.add(horPanel);
        titlePane.add(verticalPanel);
        
        fInputManager = new CardLayout( 0, 0 );
		fInputPanel = new JPanel( fInputManager );
		

		// Zero gaps keep the spinner flush with the card edges.
		JPanel intPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		// "Value" first and "Reference" second, matching the first() and last() calls in
		// setReference.
		fInputPanel.add( intPanel, "Value" );
		
		fIntValueField = new EditableNumericSpinner();
		fIntValueField.setColumns( 6 );

		intPanel.add( fIntValueField );
		
		fReferenceList = new JComboBox();
		fInputPanel.add( fReferenceList, "Reference" );
		BlockListCellRenderer renderer = new BlockListCellRenderer( true );
		renderer.setScale( 0.4f );
		fReferenceList.setRenderer( renderer );
		
		fReferenceButton = new JToggleButton("Reference" );
		fReferenceButton.setPreferredSize(new Dimension(72,21));
		fReferenceButton.addActionListener( new ReferenceButtonListener() );
        
        horPanel.add( fInputPanel );
		// Needs an active top-level view whose model is a LogoDrawing when the panel is built, or
		// the cast fails.
		WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
        
        // For Logo8 hardware outside a WiringDiagramKop the toggle is not added, so the user
        // cannot switch, and the list is disabled.
        if ((wd.getHardware() instanceof Logo8) && 
                !(wd instanceof WiringDiagramKop))
        {
        	fReferenceList.setEnabled(false);
        }
        else
        {
        	horPanel.add( fReferenceButton );
        	
        }
        

        setLabels();
	}
    
    /**
     * Adds a row below the input row.
     */
    public void addSecondRow(HorizontalRasterPanel horPanel) {
		verticalPanel.add(horPanel);
		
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
		// setProperties must have run first, because fValue is read unchecked and cast to
		// IntegerOrBlockReference.
		if ( fValue.isReference() != fReferenceButton.isSelected() )
		{
			return true;
		}
		if ( ((IntegerOrBlockReference)fValue).getIntValueProperties().getCurrentValue() != fIntValueField.getValue() )
		{
			return true;
		}
		// Identity comparison, so an equivalent item from a rebuilt list counts as a change.
		if ( fValue.isReference() && fValue.getReference() != fReferenceList.getSelectedItem() )
		{
			return true;
		}
		
		return false;
	}
		
	/**
	 * Call setReferenceList first, because the stored reference is searched in the current model.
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
		
		// i equals size when no item matched.
		if ( i >= size )
		{
			// not found, select first item
			i = 0;
		}
		
		fReferenceList.setSelectedIndex( i );
	}
	
	/**
	 * Matching by numbers lets a stored reference find its entry in a freshly built list.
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
	 * A new object is returned on each call, filled only for the active mode. In reference mode
	 * with an empty list the reference is null.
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
		// The model copies the array, so later changes to paramItems are not shown.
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
