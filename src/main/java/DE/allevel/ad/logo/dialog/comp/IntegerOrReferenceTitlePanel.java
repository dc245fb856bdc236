/*
 * Same value-or-reference editor as the raster group variant, but hosted in a setting title panel.
 * A card layout holds a "Value" card with a numeric spinner in a left-aligned gapless flow and a
 * "Reference" card with a combo of parameter items; the toggle button switches cards. The combo is
 * filled by setReferenceList, loaded by setProperties, and read back as a new
 * IntegerOrBlockReference by getValue, while checkChanged compares the widgets with the loaded
 * properties.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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
 * Panel that displays a combo box of elements to use as a reference instead of a constant value.
 */
public class IntegerOrReferenceTitlePanel extends LogoSettingTitlePanel
{

    /**
     * Baseline set by setProperties and read by checkChanged; null until then.
     */
    ValueOrItemReference fValue;
    EditableNumericSpinner fIntValueField;
    JToggleButton fReferenceButton = null;
    protected JComboBox fReferenceList;
    protected JPanel fInputPanel;
    protected CardLayout fInputManager;

    VerticalRasterPanel verticalPanel;

    public class ReferenceButtonListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            referenceButtonPressed(fReferenceButton.isSelected());
        }
    }

    public IntegerOrReferenceTitlePanel(String propertyName, String DefaultTitle)
    {
        super(propertyName, DefaultTitle);
        initialize();
    }
    
    public IntegerOrReferenceTitlePanel(String propertyName, String DefaultTitle, boolean isNeedTitleLine)
    {
        super(propertyName, DefaultTitle, isNeedTitleLine);
        initialize();
    }

    protected void initialize()
    {

        JPanel titlePane = getContentPane();

        verticalPanel = new VerticalRasterPanel();
        HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
        verticalPanel.add(horPanel);
        titlePane.add(verticalPanel);
       
        fInputManager = new CardLayout(0, 0);
        fInputPanel = new JPanel(fInputManager);
        
        JPanel intPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Added before the reference card, so CardLayout.first shows the value and last the
        // reference.
        fInputPanel.add(intPanel, "Value");
        fIntValueField = new EditableNumericSpinner();
        fIntValueField.setColumns(6);
        intPanel.add(fIntValueField);
        
        fReferenceList = new JComboBox();
        fInputPanel.add(fReferenceList, "Reference");
        BlockListCellRenderer renderer = new BlockListCellRenderer(true);
        renderer.setScale(0.4f);
        fReferenceList.setRenderer(renderer);
        
        fReferenceButton = new JToggleButton("Reference");
        fReferenceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, 21));
        fReferenceButton.addActionListener(new ReferenceButtonListener());
        horPanel.add(fInputPanel);
        
        // Requires the active view's model to be a LogoDrawing.
        WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
        // Without the toggle (Logo8 hardware in a non-KOP diagram) the combo is disabled and only
        // setProperties can select the reference card.
        if (!((wd.getHardware() instanceof Logo8) && !(wd instanceof WiringDiagramKop)))
        	horPanel.add(fReferenceButton);
        else
        	fReferenceList.setEnabled(false);
        
        setLabels();
    }

    protected void setLabels()
    {
        fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", "Reference"));
    }

    public boolean checkValue(boolean b)
    {
        return fIntValueField.checkValue(b);
    }

    /**
     * Spinner value is compared even in reference mode; the reference itself is compared by
     * identity with the selected item.
     */
    public boolean checkChanged()
    {
        if (fValue.isReference() != fReferenceButton.isSelected())
            return true;
        if (((IntegerOrBlockReference) fValue).getIntValueProperties().getCurrentValue() != fIntValueField.getValue())
            return true;
        if (fValue.isReference() && fValue.getReference() != fReferenceList.getSelectedItem())
            return true;
        return false;
    }

    /**
     * Selecting the item before the card switch means the reference card appears already pointing
     * at the stored item; the spinner is always loaded so the value card keeps its number.
     */
    public void setProperties(IntegerOrBlockReference properties)
    {
        fValue = properties;
        boolean reference = properties.isReference();
        if (reference)
        {
            selectItemInReferenceList(properties);
        }
        fReferenceButton.setSelected(reference);
        fIntValueField.setProperties(properties.getIntValueProperties());
        setReference(reference);
    }

    /**
     * Empty combo leaves the selection unchanged; an unmatched reference falls back to index 0,
     * e.g. size 2 and no match ends the loop at i = 2, reset to 0.
     */
    protected void selectItemInReferenceList(ValueOrItemReference value)
    {
        ParameterItem item, newItem;
        newItem = value.getReference();
        
        // look for item in pull down list
        
        ComboBoxModel model = fReferenceList.getModel();
        int size = model.getSize();
        
        if (size == 0)
        	return;
        
        int i;
        for (i = 0; i < size; i++)
        {
            item = (ParameterItem) model.getElementAt(i);
            if (equalItems(item, newItem))
                break;
        }
        if (i >= size)
            i = 0;
        fReferenceList.setSelectedIndex(i);
    }

    /**
     * Equality by parameter number plus block number and number type, so different objects for the
     * same parameter still match.
     */
    protected boolean equalItems(ParameterItem item1, ParameterItem item2)
    {
        if (item1.getParameterNumber() == item2.getParameterNumber()
            && item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber()
            && item1.getParameter().getBlock().getNumberType() == item2.getParameter().getBlock().getNumberType())
            return true;
        else
            return false;
    }

    /**
     * Fills only the field for the current toggle state in a new object.
     */
    public IntegerOrBlockReference getValue()
    {
        IntegerOrBlockReference result = new IntegerOrBlockReference();
        if (fReferenceButton.isSelected())
            result.setReference((ParameterItem) fReferenceList.getSelectedItem());
        else
            result.setIntValue(fIntValueField.getValue());

        return result;
    }

    /**
     * Affects only the button; the visible card stays as it is.
     */
    public void setReferenceVisability(boolean visable)
    {
        fReferenceButton.setVisible(visable);
    }

    /**
     * validate re-lays out the panel after the card change.
     */
    protected void setReference(boolean referenceEnabled)
    {
        if (referenceEnabled)
            fInputManager.last(fInputPanel);
        else
            fInputManager.first(fInputPanel);
        validate();
    }
    
    public JComboBox getReferenceList()
    {
    	return fReferenceList;
    }
    
    /**
     * Set the list of items that is displayed in the reference combo box.
     */
    public void setReferenceList(ArrayList parmItems)
    {
        fReferenceList.setModel(new DefaultComboBoxModel(parmItems.toArray()));
        // With no items the toggle is disabled, so the user stays in value mode; the new model
        // also drops any earlier selection.
        fReferenceButton.setEnabled(parmItems.size() > 0);
    }

    protected void referenceButtonPressed(boolean b)
    {
        setReference(fReferenceButton.isSelected());
    }
    
    public void addSecondRow(HorizontalRasterPanel horPanel)
    {
        verticalPanel.add(horPanel);
    }
}
