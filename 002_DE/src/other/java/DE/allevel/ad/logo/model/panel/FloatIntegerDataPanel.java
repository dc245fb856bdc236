/*
 * Builds a vertical form for editing a float/integer conversion: a titled group with a type combo
 * box and a VD spinner, a resolution group with an editable combo box, and, when asked for, an eAx
 * group. The constructor creates each group through lazy getters and only then attaches the type
 * listener, which needs the combo box and spinner those getters create. Owners read and write the
 * values through the get and set methods, and the listener keeps the spinner's upper bound in step
 * with the selected type.
 */
package DE.allevel.ad.logo.model.panel;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.FloatIntegerParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.textedit.FloatComboBoxEditor;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FloatIntegerDataPanel extends VerticalRasterPanel {

	private static final long serialVersionUID = -566167050273379743L;
	// Decimal separator of the current locale, used for the resolution entries
	private static char fDecimalSeparator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();	
	/**
	 * Resolution choices from 1000 down to 0.001 in powers of ten; the fractional entries are
	 * built with the locale's separator, so with a comma separator the fifth entry reads 0,1.
	 */
	protected static final String[] RES_DATA = {
		"1000", "100", "10", "1","0"+fDecimalSeparator+"1", "0"+fDecimalSeparator+"01", "0"+fDecimalSeparator+"001"
	};

	/**
	 * Preferred sizes shared by all three groups, the row labels and the combo boxes.
	 */
	protected final Dimension PANEL_SIZE  	= new Dimension(480, 84);
	protected final Dimension TITLE_SIZE  	= new Dimension(94, 16);
	protected final Dimension COMBOX_SIZE  	= new Dimension(72, 20);

	private RasterGroupPanel	dataPanel;
	private RasterGroupPanel	resolutionPanel;

	private HorizontalRasterPanel resPanel;
	private IntegerOrReferenceRasterGroupPanel eaxPanel;
	private JLabel resTitle;
	private JComboBox resComboBox;

	private HorizontalRasterPanel  addressPanel; 
	private JLabel vdTitle;
	private EditableNumericSpinner vdField;

	private HorizontalRasterPanel typePanel;
	private JLabel 		typeTitle;
	private JComboBox	typeComboBox;
	private String title;

	/**
	 * The eAx group is created only when isWithEax is true; getEaxValue, setReferenceList and
	 * setEaxProperties use eaxPanel and so work only on panels built with true.
	 */
	public FloatIntegerDataPanel(String title, boolean isWithEax) {
		this.title = title;
		add(getDataPanel().getSecondLevelRasterGroupPanel());
		add(getResolutionPanel().getSecondLevelRasterGroupPanel());
		if(isWithEax) {
			add(getEaxPanel().getSecondLevelRasterGroupPanel());    
		}
		// Must come after getDataPanel, since the listener uses typeComboBox and vdField, which
		// exist only once that call has built the type and VD rows.
		addListeners();
	}

	/**
	 * Returns the selected position rather than the item, so the value follows the order of
	 * FloatIntegerParameter.TYPE_DATA.
	 */
	public int getTypeValue() { 
		return typeComboBox.getSelectedIndex();
	}

	public IntValueProperties getVDValue() {
		return vdField.getValueProperties();
	}

	/**
	 * Reads the number held by the custom editor rather than the selected item, so a typed value
	 * that is not in RES_DATA is returned as well.
	 */
	public Float getResolutionValue() {    	
		return ((FloatComboBoxEditor)resComboBox.getEditor()).getValue();
	}

	public void setVDValue(IntValueProperties d) 
	{ 
		// The spinner is given the result of Util.deepCopy instead of the caller's object d.
		IntValueProperties copyOfValue = (IntValueProperties) Util.deepCopy((Storable)d);
		vdField.setProperties(copyOfValue); 
	}

	public void setResolutionValue(float r) {
		((FloatComboBoxEditor)resComboBox.getEditor()).setValue(r);
	}

	/**
	 * Changing the index fires the type listener, which also resets the spinner's maximum.
	 */
	public void setTypeValue(int index) {
		typeComboBox.setSelectedIndex(index);
	}

	public IntegerOrBlockReference getEaxValue(){
		IntegerOrBlockReference result = eaxPanel.getValue();
		return result;
	}

	public void setReferenceList(ArrayList l) {
		eaxPanel.setReferenceList(l);
	}

	public void setEaxProperties(IntegerOrBlockReference value) {
		eaxPanel.setProperties(value);

	}
	private RasterGroupPanel getEaxPanel() {
		if (eaxPanel == null) {
			eaxPanel = new IntegerOrReferenceRasterGroupPanel(
					new JLabel(Language.getString("dialog.parameter.analog.extendedInput", "Extended Input (eAx)") + " :"));  // "Extended Input (eAx)"
			eaxPanel.setPreferredSize(PANEL_SIZE);
		}
		// Size and background are applied on every call, not only when the group is first created.
		eaxPanel.setPreferredSize(PANEL_SIZE);
		eaxPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		eaxPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return eaxPanel;
	}        
	private RasterGroupPanel getDataPanel() {
		/*
		 * The groupPanel contains a panel with 
		 *      a. an input Field for the VD-address
		 *      b. an input Field for the Type
		 */
		if (dataPanel == null) {
			dataPanel = new RasterGroupPanel(title, title);
			dataPanel.setName("DataPanel");

			VerticalRasterPanel verPanel = new VerticalRasterPanel();
			verPanel.add(getTypePanel());
			verPanel.add(getVDPanel());
			dataPanel.getContentPane().add(verPanel);

			dataPanel.setPreferredSize(PANEL_SIZE);			
			dataPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			dataPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}
		return dataPanel;
	}
	private RasterGroupPanel getResolutionPanel() {
		/*
		 * The groupPanel contains  a. an input Field for the Resolution
		 */
		if (resolutionPanel == null) {
			resolutionPanel = new RasterGroupPanel("dialog.parameter.FloatIngeter.Resolution", "Resolution");
			resolutionPanel.setName("ResolutionPanel");

			VerticalRasterPanel verPanel = new VerticalRasterPanel();
			verPanel.add(getResPanel());
			resolutionPanel.getContentPane().add(verPanel);
		}
		resolutionPanel.setPreferredSize(PANEL_SIZE);
		resolutionPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		resolutionPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return resolutionPanel;
	}

	private HorizontalRasterPanel getResPanel() {
		if(resPanel == null) {
			resPanel = new HorizontalRasterPanel();
			resTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.Resolution", "Resolution") + ":");
			resTitle.setPreferredSize(TITLE_SIZE);
			resTitle.setHorizontalAlignment(SwingConstants.RIGHT);

			resComboBox = new JComboBox<Object>(RES_DATA);
			resComboBox.setPreferredSize(COMBOX_SIZE);
			resComboBox.setSelectedIndex(4);   // "0,1"
			// Editable so that a resolution outside the listed steps can be typed in.
			resComboBox.setEditable(true); 
			// Editor parses the value with the locale's decimal separator
			resComboBox.setEditor(new FloatComboBoxEditor());

			resPanel.add(resTitle);
			resPanel.add(resComboBox);			
		}
		return resPanel;
	}

	private HorizontalRasterPanel getVDPanel() {
		if(addressPanel == null) {
			addressPanel = new HorizontalRasterPanel();
			vdTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.VD", "VD") + ":");
			vdTitle.setPreferredSize(TITLE_SIZE);
			vdTitle.setHorizontalAlignment(SwingConstants.RIGHT);

			vdField = new EditableNumericSpinner();
			// 847 matches type 0, which is selected initially; the listener then sets 847 or 843
			// when the type selection changes.
			vdField.setMax(847);
			// The lower bound stays 0 for both types; only the maximum is changed later by the
			// listener.
			vdField.setMin(0);  
			vdField.setSpinnerWidth(3);

			addressPanel.add(vdTitle);
			addressPanel.add(vdField);
		}
		return addressPanel;
	}

	private HorizontalRasterPanel getTypePanel() {
		if(typePanel == null) {
			typePanel = new HorizontalRasterPanel();

			typeTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.Type", "Type") + ":");
			typeTitle.setPreferredSize(TITLE_SIZE);
			typeTitle.setHorizontalAlignment(SwingConstants.RIGHT);

			typeComboBox = new JComboBox<Object>(FloatIntegerParameter.TYPE_DATA);
			typePanel.add(typeTitle);
			typePanel.add(typeComboBox);			

			typeComboBox.setPreferredSize(COMBOX_SIZE);
		}
		return typePanel;
	}
	private void addListeners() {
		typeComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A combo box reports a deselect and a select event for one change; because each
				// call tests the current selection rather than the event, both events set the same
				// bound. Type 0 allows up to 847, any other type up to 843.
				if(typeComboBox.getSelectedItem().equals(FloatIntegerParameter.TYPE_DATA[0])) {
					vdField.setMax(847);
				} else {
					vdField.setMax(843);
				}
			}
		});
	}
}
