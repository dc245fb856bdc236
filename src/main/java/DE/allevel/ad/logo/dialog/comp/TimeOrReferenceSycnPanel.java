/*
 * Edits a Timer's time parameter in one of two modes: a literal value typed into a TimeInputPanel
 * next to a unit label, or a reference to a ParameterItem picked from a combo box. A CardLayout
 * holds both editors and the toggle button switches between them; the value card is added first
 * and the reference card last, which first() and last() rely on. Callers fill the list with
 * setReferenceList, then use loadFieldContents, checkChanged, checkFieldContents and
 * storeFieldContents against the Timer given to the constructor. The unit key in fTimeUnitKey is
 * shared by both modes and is written back with either kind of value.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.TimeValueProperties;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

@SuppressWarnings({"serial"})
public final class TimeOrReferenceSycnPanel extends RasterGroupPanel
{
    //panel本身用的数据对象
    private Timer fTimer;

    //成员对象
    private TimeInputPanel fTimeParamPanel;
    private JLabel fLblTimeUnit;
    // Package-visible; its selected state is the single source of truth for the current mode, read
    // by checkChanged, checkFieldContents, storeFieldContents and isForReference.
    JToggleButton fReferenceButton = null;
    private JComboBox fReferenceList;
    private JComboBox fReferenceTimeUnitCombo;
    private JPanel fInputPanel;
    private CardLayout fInputManager;
    
    // Updated only by setTimeUnitKey; storeFieldContents uses it in both modes to build the stored
    // time unit, so it must match the unit last loaded or set.
    private transient String fTimeUnitKey = "dialog.timeParameter.seconds";    
    
    // Leaves fTimer null, so loadFieldContents, storeFieldContents and checkChanged need the Timer
    // constructor.
    public TimeOrReferenceSycnPanel() {
        super(" ");
        initialize();
    }
    
    public TimeOrReferenceSycnPanel(Timer t) {
        super(" ");
        fTimer = t;
        
        initialize();
    }
    
    
    // Reads the button's state directly rather than the argument.
    private void referenceButtonPressed(boolean b) {
        setReference(fReferenceButton.isSelected());
    }

    // last() shows the reference card and first() the value card, because of the order they were
    // added in initialize; validate re-lays out the panel after the switch.
    private void setReference(boolean referenceEnabled) {
        if (referenceEnabled) {
            fInputManager.last(fInputPanel);
        } else {
            fInputManager.first(fInputPanel);
        }
        validate();
    }
    
    // For changes made in code: setSelected does not fire the button's ActionListener, so the card
    // is switched here explicitly to keep button and card in step.
    public void setReferenceAndButton(boolean referenceEnabled) {
        fReferenceButton.setSelected(referenceEnabled);
        setReference(referenceEnabled);
    }
    
    // Runs from both constructors, and reads the active drawing, so a top-level view whose model
    // is a LogoDrawing must be open when the panel is built.
    protected void initialize() {
        // 得到面板内容
        JPanel titlePane = getContentPane();
        
        //建立栅格垂直面板
        VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
        HorizontalRasterPanel horPanel = new HorizontalRasterPanel( );
        verticalPanel.add(horPanel);                
        titlePane.add(verticalPanel);
        
        //建立一个card面板加入水平栅格面板中，card面板中装上输入面板和引用面板
        fInputManager = new CardLayout(0,0);
        fInputPanel = new JPanel(fInputManager);
       
        //加入输入面板
        JPanel intPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        fInputPanel.add(intPanel, "Value");
        fTimeParamPanel = new TimeInputPanel();
        fLblTimeUnit = new JLabel("timeUnit");
        intPanel.add(fTimeParamPanel);
        intPanel.add(fLblTimeUnit);
 
        //加入引用面板
        JPanel referencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        fInputPanel.add(referencePanel, "reference");
        fReferenceList = new JComboBox();
        referencePanel.add(fReferenceList);
          
        // 选项中的块按比例缩小显示
        BlockListCellRenderer renderer = new BlockListCellRenderer(true);
        float scaleSize = 0.4f;// 实际值为=400/1000=0.4f
        renderer.setScale(scaleSize);
        
        fReferenceList.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 8,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        fReferenceList.setRenderer(renderer);
                
        // Filled with the hardware's available units and kept disabled and unfocusable; it only
        // mirrors the unit chosen through setTimeUnitKey.
        fReferenceTimeUnitCombo = new JComboBox(getTimeUnitsForReference());
        fReferenceTimeUnitCombo.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 5,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        fReferenceTimeUnitCombo.setRequestFocusEnabled(false);
        fReferenceTimeUnitCombo.setEnabled(false);
        fReferenceTimeUnitCombo.setRenderer(new TimeUnitListCellRenderer(false, "lowValue"));
        referencePanel.add(fReferenceTimeUnitCombo);
        
        //建立引用按钮用以切换输入面板和引用面板
        fReferenceButton = new JToggleButton("Reference");
        fReferenceButton.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 3,
                RasterConstants.JTOGGLE_BUTTON_HIEGHT));
        fReferenceButton.addActionListener(new ReferenceButtonListener());
        // Must follow the creation of fReferenceButton, since setLabels sets its text.
        setLabels();

        //加入一些面板到水平面板中
        horPanel.add(fInputPanel);
        
        WiringDiagram wd =((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
        
        // For Logo8 hardware outside a WiringDiagramKop the button is never added, so the user has
        // no way to switch to the reference card and its controls stay disabled.
        if ((wd.getHardware() instanceof Logo8) && !(wd instanceof WiringDiagramKop)) {
            fReferenceList.setEnabled(false);
            fReferenceTimeUnitCombo.setEnabled(false);
        } 
        else {
            horPanel.add(fReferenceButton);
        }

        setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

	protected TimeUnit[] getTimeUnitsForReference() {
		LogoDrawing lDrawing = (LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel();
        WiringDiagram wd = lDrawing.getWiringDiagram();

        // Casts the hardware property "availableTimeUnits" to a TimeUnit array.
        return (TimeUnit[])wd.getHardware().getProperty("availableTimeUnits");
	}
    
	protected void setLabels() {
		fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText","Reference" ));
	}
	
    // A mode change counts as a change first. In reference mode a different selected item counts
    // too; otherwise the value panel is compared with the timer's current time, even when the
    // reference item is unchanged.
    public boolean checkChanged() {
        TimeValueProperties oldValue = fTimer.getParamTimeProperties();
        
        if (oldValue.isReference() != fReferenceButton.isSelected()) return true;
        
        if (oldValue.isReference() && !equalItems(oldValue.getReference(), (ParameterItem)(fReferenceList.getSelectedItem()))) return true;
        
        return fTimeParamPanel.checkChanged(fTimer.getParamTime());
    }

    
    // Expects the list to hold a match: the loop leaves i at the first matching index, or at size
    // when none matches, and that index is then selected.
    private void selectItemInReferenceList(ValueOrItemReference value) {
        ParameterItem newItem = value.getReference();
        ComboBoxModel model = fReferenceList.getModel();
        int size = model.getSize();
        int i;
        for (i = 0; i < size; i++) {
            ParameterItem item = (ParameterItem)model.getElementAt(i);
            if (equalItems(item, newItem)) break;
        }
        fReferenceList.setSelectedIndex(i);
    }

    // Compares by content, not identity: two distinct objects for parameter 2 of block 5 count as
    // equal.
    private boolean equalItems(ParameterItem item1, ParameterItem item2) {        
        if ( item1.getParameterNumber() == item2.getParameterNumber() &&
                item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber()) {
            return true;
        }
        return false;
    }
   
    public void setReferenceVisability(boolean visable) {
        fReferenceButton.setVisible(visable);
    }
    public JComboBox getReferenceList() {
        return fReferenceList;
    }
    // The button is enabled only for a non-empty list, so with zero items the user cannot switch
    // to reference mode.
    public void setReferenceList(ArrayList paramItems) {
        fReferenceList.setModel(new DefaultComboBoxModel(paramItems.toArray()));
        fReferenceButton.setEnabled(paramItems.size()>0);
    }    
    // Copies the unit's high and low values into the value panel before switching the unit, so the
    // shown numbers and unit come from the same object.
    public void setTimeUnit(TimeUnit t) {
        fTimeParamPanel.setHighValue(t.getHighValue());
        fTimeParamPanel.setLowValue(t.getLowValue());
        
        setTimeUnitKey(t);
    }
    
    public void setTimeUnitKey(TimeUnit value) {
        
    	// Falls back to the unit's default string when no translation exists for its key.
    	String timeUnitName = Language.getString(value.getUnitKey(),value.getDefaultUnitString());
    	fLblTimeUnit.setText(timeUnitName);
        
        fTimeParamPanel.changeTimeUnit(value.getUnitKey());
        
        fTimeUnitKey = value.getUnitKey();
        ComboBoxModel model = fReferenceTimeUnitCombo.getModel();
        int size = model.getSize();
        // No break, so the last matching unit wins; with no match the combo keeps its previous
        // selection.
        for (int i = 0; i < size; i++) {
            if (((TimeUnit) model.getElementAt(i)).getUnitKey().equals(fTimeUnitKey)) {               
                 fReferenceTimeUnitCombo.setSelectedIndex(i);
            }
        }
       
    }

    
    public boolean checkFieldContents() {
        // A reference needs no numeric validation, so only value mode checks the fields.
        if (fReferenceButton.isSelected()) return true;
        return fTimeParamPanel.checkFieldContents();
    }
   
    public void storeFieldContents() {
        if (fReferenceButton.isSelected()) {
            // Reference mode stores a fresh Reference carrying a new time object for the current
            // key and the selected item.
            Reference newValue = new Reference();
            newValue.setTimeUnit(TimeUnit.getNewTimeObject(fTimeUnitKey));
            newValue.setReference(((ParameterItem)fReferenceList.getSelectedItem()));
            fTimer.setParamTime(newValue);
        }
        else {
            // Value mode first sets the timer's time to zero in the current unit, then lets the
            // value panel write its fields into the object getParamTime returns.
            fTimer.setParamTime(0,0,fTimeUnitKey);
            fTimeParamPanel.storeFieldContents(fTimer.getParamTime());
        }
    }
    
    // Only the active mode's controls are loaded. The unit comes from getParamTime in both modes.
    // setReferenceAndButton runs last so the shown card and the button follow the loaded mode.
    public void loadFieldContents() {
        TimeValueProperties value = fTimer.getParamTimeProperties();
        boolean isReference = value.isReference();
        if (isReference) {
            selectItemInReferenceList(value);
            fReferenceButton.setSelected(true);
        }
        else {
            fTimeParamPanel.loadFieldContents(fTimer.getParamTime());            
        }
        setTimeUnitKey(fTimer.getParamTime());

        setReferenceAndButton(isReference);
    }
    

    // The button follows the same non-empty-list rule as setReferenceList; the reference unit
    // combo is left disabled.
    public void setEnabled(boolean enabled) {
        fInputPanel.setEnabled(enabled);
        fTimeParamPanel.setEnabled(enabled);
		fReferenceList.setEnabled(enabled);
        fReferenceButton.setEnabled(enabled && fReferenceList.getModel().getSize()>0);
    }

    
    /**
     * 内部类
     *
     */
    protected class ReferenceButtonListener implements ActionListener {
        /**
         * Fires only on user clicks, so the card switches with the button's new state.
         */
        public void actionPerformed(ActionEvent ae) {
            referenceButtonPressed(fReferenceButton.isSelected());
        }
    }

	public Timer getTimer() {
		return fTimer;
	}

	public boolean isForReference() {
		return fReferenceButton.isSelected();
	}

	public int getHighValue() {
		
		return fTimeParamPanel.getHighValue();
	}
	public int getLowValue(){
		return fTimeParamPanel.getLowValue();
	}
}
