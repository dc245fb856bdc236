/*
 * Edits a value that is either a plain integer or a reference to a block's parameter item.
 * initialize builds a card-layout area whose "Value" card holds a numeric spinner (preceded by the
 * JLabel when that constructor is used) and whose "Reference" card holds a combo box of items,
 * plus a toggle that flips between the cards. Callers fill the combo with setReferenceList, load a
 * stored IntegerOrBlockReference with setProperties, then read a fresh one with getValue or ask
 * checkChanged whether anything was altered.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class IntegerOrReferenceRasterGroupPanel extends RasterGroupPanel
{

    /**
     * The properties last passed to setProperties; checkChanged compares the widgets against them,
     * so setProperties must come first.
     */
    ValueOrItemReference fValue;
    EditableNumericSpinner fIntValueField;
    JToggleButton fReferenceButton = null;
    protected JComboBox fReferenceList;
    protected JPanel fInputPanel;
    protected CardLayout fInputManager;

    VerticalRasterPanel verticalPanel;

    private JLabel labelTitle;

    public class ReferenceButtonListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            referenceButtonPressed(fReferenceButton.isSelected());
        }
    }

    public IntegerOrReferenceRasterGroupPanel(JLabel title)
    {
        super(title.getText());

        // Assigned before initialize because initialize places the label only when labelTitle is
        // non-null; the String constructors leave it null and show no label.
        labelTitle = title;
        initialize();
    }

    public IntegerOrReferenceRasterGroupPanel(String title)
    {
        super(title);

        initialize();
    }

    public IntegerOrReferenceRasterGroupPanel(String propertyName, String DefaultTitle)
    {
        super(propertyName, DefaultTitle);
        initialize();
    }

    public void setPreforSize(int width, int height)
    {
        this.setPreferredSize(new Dimension(width, height));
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
        HorizontalRasterPanel intPanel = new HorizontalRasterPanel();

        if (labelTitle != null)
        {
            labelTitle.setHorizontalAlignment(SwingConstants.RIGHT);
            intPanel.add(labelTitle, "title");
        }

        // Cards are added value first, reference second; setReference relies on this order when it
        // calls first and last.
        fInputPanel.add(intPanel, "Value");

        fIntValueField = new EditableNumericSpinner();
        fIntValueField.setColumns(6);
        intPanel.add(fIntValueField);
        fIntValueField.setSpinnerWidth(5);

        fReferenceList = new JComboBox();
        fInputPanel.add(fReferenceList, "Reference");
        BlockListCellRenderer renderer = new BlockListCellRenderer(true);
        renderer.setScale(0.4f);
        fReferenceList.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        fReferenceList.setRenderer(renderer);

        fReferenceButton = new JToggleButton("Reference");
        fReferenceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
                RasterConstants.JTOGGLE_BUTTON_HIEGHT));
        fReferenceButton.addActionListener(new ReferenceButtonListener());
        setLabels();
        horPanel.add(fInputPanel);

        // Casts the active view's model to LogoDrawing, so the panel must be built while such a
        // view is active.
        WiringDiagram wd = ((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                .getModel()).getWiringDiagram();
        // The toggle is added unless the hardware is a Logo8 and the diagram is not a KOP diagram;
        // then the combo is disabled and the user cannot switch modes, though setProperties can
        // still show a stored reference.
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
     * Returns true at the first difference: mode flag, spinner value (checked in both modes), or,
     * in reference mode, the selected item compared by identity rather than with equalItems.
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
     * The combo must already hold its items so the stored reference can be matched. The spinner is
     * loaded in both modes, so toggling back shows the stored integer.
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
     * Matches with equalItems, not identity. An empty list returns with nothing selected; with no
     * match the first entry is chosen, e.g. three items and no match leave i at 3, reset to 0.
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
     * Items match when parameter number, block number and block number type all agree; both need a
     * parameter with a block.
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
     * Returns a new object with only the current mode's field set, leaving fValue untouched.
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

    public void setReferenceVisability(boolean visable)
    {
        fReferenceButton.setVisible(visable);
    }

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
     * A new model drops the earlier selection, so call this before setProperties; an empty list
     * disables the toggle.
     */
    public void setReferenceList(ArrayList paramItems)
    {
        fReferenceList.setModel(new DefaultComboBoxModel(paramItems.toArray()));
        fReferenceButton.setEnabled(paramItems.size() > 0);
    }

    protected void referenceButtonPressed(boolean b)
    {
        setReference(fReferenceButton.isSelected());
    }

    public void addSecondRow(HorizontalRasterPanel horPanel)
    {
        verticalPanel.add(horPanel);
    }

    public boolean isForReference()
    {
        return fReferenceButton.isSelected();
    }
}
