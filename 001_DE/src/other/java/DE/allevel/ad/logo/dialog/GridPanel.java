/*
 * Edits a grid model's settings on a dialog page: a distance spinner, checkboxes for attraction,
 * connection attraction and visibility, and a use-as-default option. initialize builds the widgets
 * once. loadFieldContents copies the model's values in and sets the spinner's range. setLabels
 * applies the translated texts and the spinner's error message. checkFieldContents validates the
 * input, and storeFieldContents writes it back to the model. The range in loadFieldContents (5 to
 * 100, step 5) and the error values in setLabels are separate literals and must be kept in step by
 * hand.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.util.GridIfc;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class GridPanel extends DataInputPanel
{
    private JCheckBox fCbxGridAttraction;
    private JCheckBox fCbxGridConnectionAttraction;
    private JCheckBox fCbxGridVisibility;
    private JCheckBox fCbxUseAsDefault;
	private EditableNumericSpinner fSpinnerGridDistance;
	private JLabel fLblGridDistance;
	/**
	 * The panel keeps the model reference passed to the constructor, so storeFieldContents changes
	 * that model directly.
	 */
	private GridIfc fModel;
	
	public GridPanel(GridIfc gridIfc)
	{
		super();
		fModel= gridIfc;
		initialize();
	}
	
    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents()
    {
    	// If the spinner rejects its current value, focus moves back to it so the user can correct
    	// it, and false reports the invalid input.
    	if (!fSpinnerGridDistance.checkValue(false))
    	{
    		fSpinnerGridDistance.requestFocus();
    		return false;
    	}    	
        return true;
    }
	
	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		// The preferred size is fixed and does not grow with longer translated labels.
		return new Dimension(275, 155);
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle()
	{
		return Language.getString("dialog.grid.title", "Grid");
	}
	
	/**
	 * Row 0 holds the distance label and spinner. Rows 1 to 3 hold the three checkboxes, each
	 * spanning both columns. Row 4 is filler, and row 5 holds use-as-default.
	 */
	private void initialize()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc= null;
	
		// grid distance label
		fLblGridDistance= new JLabel("Grid distance");
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 0;
		add(fLblGridDistance, gbc);
		
		// grid distance spinner box
		fSpinnerGridDistance= new EditableNumericSpinner();
		gbc= new GridBagConstraints();
		gbc.gridx= 1;
		gbc.gridy= 0;
		gbc.weightx= 1.0;
		GridBagConstraints constraintsDistance= gbc;
		gbc.anchor= GridBagConstraints.WEST;
		gbc.insets= new Insets(5, 5, 5, 5);
		add(fSpinnerGridDistance, gbc);
		
		// grid attraction checkbox
		fCbxGridAttraction= new JCheckBox("Attraction");
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 1;
		gbc.gridwidth= 2;
		GridBagConstraints constraintsAttraction= gbc;
		gbc.anchor= GridBagConstraints.WEST;
		gbc.insets= new Insets(20, 0, 0, 0);
		add(fCbxGridAttraction, gbc);

		// connection grid attraction checkbox
		fCbxGridConnectionAttraction= new JCheckBox("ConnectionAttraction");
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 2;
		gbc.gridwidth= 2;
		GridBagConstraints constraintsConnectionAttraction= gbc;
		gbc.anchor= GridBagConstraints.WEST;
		add(fCbxGridConnectionAttraction, gbc);

		// grid visibility checkbox
		fCbxGridVisibility= new JCheckBox("Visibility");
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 3;
		gbc.gridwidth= 2;
		GridBagConstraints constraintsVisibility= gbc;
		gbc.anchor= GridBagConstraints.WEST;
		add(fCbxGridVisibility, gbc);

		// The glue gets weighty 1.0, so it takes all spare height. This keeps the first rows at
		// the top and pushes use-as-default to the bottom.
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 4;
		gbc.weighty= 1.0;
		add(Box.createGlue(), gbc);

		// use as default checkbox
		fCbxUseAsDefault= new JCheckBox("Use as default");
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 5;
		gbc.gridwidth= 2;
		gbc.insets= new Insets(20, 0, 0, 0);
		GridBagConstraints constraintsUseAsDefault= gbc;
		gbc.anchor= GridBagConstraints.WEST;
		add(fCbxUseAsDefault, gbc);
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
	 */
	public void loadFieldContents()
	{
		// The range and step are set before the value, so the spinner accepts 5, 10, ... 100. The
		// use-as-default box is never loaded from the model, so it keeps its unchecked start
		// state.
		fSpinnerGridDistance.setMax(100);
		fSpinnerGridDistance.setMin(5);
		fSpinnerGridDistance.setIncrement(5);
		fSpinnerGridDistance.setValue(fModel.getDistance());

		fCbxGridAttraction.setSelected(fModel.gridAttractionIsOn());
		fCbxGridConnectionAttraction.setSelected(fModel.gridConnectionAttractionIsOn());
		fCbxGridVisibility.setSelected(fModel.gridIsVisible());
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
	 */
	public void setLabels()
	{
		fCbxGridAttraction.setText(Language.getString("dialog.grid.attraction", "Attraction"));
		fCbxGridConnectionAttraction.setText(Language.getString("dialog.grid.connectionAttraction", "ConnectionAttraction"));
		fCbxGridVisibility.setText(Language.getString("dialog.grid.visibility", "Visibility"));
		fLblGridDistance.setText(Language.getString("dialog.grid.horizontal", "Distance(Points):"));
		
    	// These are the error message's placeholders: minimum 5, maximum 100 and increment 5,
    	// matching the range set in loadFieldContents. Changing one side needs the other changed
    	// too.
    	Object[] values= new Object[3];
    	values[0]= new Integer(5);
    	values[1]= new Integer(100);
    	values[2]= new Integer(5);
		fSpinnerGridDistance.setError(
			new LogoError(
				fSpinnerGridDistance, 
				"error.dialog.invalidValueIncrement", 
				"Please enter an integer between 5 and 100 in the distance of 5", values, 
				JOptionPane.WARNING_MESSAGE, 0)); 
		
		fCbxUseAsDefault.setText(Language.getString("dialog.useAsDefault"));
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	public void storeFieldContents()
	{
		// All four settings are written before the repaint, so the active surface draws the new
		// grid. saveAsDefault runs last, after the model holds the new values.
		fModel.setDistance(fSpinnerGridDistance.getValue());
		fModel.setGridAttraction(fCbxGridAttraction.isSelected());
		fModel.setGridConnectionAttraction(fCbxGridConnectionAttraction.isSelected());
		fModel.setGridVisibility(fCbxGridVisibility.isSelected());
		
		Application.getInstance().getActiveApplicationSurface().repaint();
		if (fCbxUseAsDefault.isSelected())
		{
			fModel.saveAsDefault();
		}
	}

}
