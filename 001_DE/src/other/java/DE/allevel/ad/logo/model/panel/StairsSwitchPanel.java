/*
 * Adds two more timers to the time-protection editor of a stairs switch: the time until the
 * warning and the length of the warning. Each is edited in a TimeOrReferenceSycnPanel inside a
 * titled border. A use-default checkbox fills both timers with the parameter's defaults for the
 * current time unit and locks the inputs. fTimeUnit follows the main timer panel through
 * property-change and item events, relabels both inputs and recomputes the defaults when they are
 * in use. Load, check and store each call the base panel first and then both sub-panels; on
 * hardware without the stairsSwitchWarning feature the extra controls are hidden.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeOrReferenceSycnPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StairsSwitchPanel
    extends TimeProtectionPanel
    implements PropertyChangeListener, ItemListener
{
    /**
     * When checked, the defaults are filled in before the inputs are locked; when unchecked, the
     * inputs are unlocked and keep the values they show.
     */
    public class UseDefaultButtonListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            if(fUseDefault.isSelected())
            {
                setDefaultWarningValues();
                setWarningInputs(false);
            }
            else
                setWarningInputs(true);
        }
    }

    /**
     * Switches the two borders and both time panels together, so no input stays editable while its
     * border is disabled.
     */
    private void setWarningInputs(boolean enable)
    {
        fTimeToWarningBorder.setEnabled(enable);
        fWarningTimeBorder.setEnabled(enable);
        fTimeToWarning.setEnabled(enable);
        fWarningTime.setEnabled(enable);
    }

    /**
     * Clears the reference choice in both panels and sets the defaults the parameter computes for
     * fTimeUnit, so it depends on loadFieldContents or a unit event having set that field.
     */
    protected void setDefaultWarningValues()
    {
        StairsSwitchParameter param = (StairsSwitchParameter)getParameterReference();
        fTimeToWarning.setReferenceAndButton(false);
        fTimeToWarning.setTimeUnit(param.getDefaultTimeToWarning(fTimeUnit));
        fWarningTime.setReferenceAndButton(false);
        fWarningTime.setTimeUnit(param.getDefaultWarningTime(fTimeUnit));
    }

    /**
     * Registered for the main timer panel's time-unit property, so the new value is cast to
     * TimeUnit.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        fTimeUnit = (TimeUnit)evt.getNewValue();
        setTimeUnits();
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Only selections of a TimeUnit in a combo box pass; the old item's DESELECTED event is
        // skipped, so each unit change runs the update once.
        if(e.getSource() instanceof JComboBox && e.getStateChange() == ItemEvent.SELECTED && (e.getItem() instanceof TimeUnit))
        {
            fTimeUnit = (TimeUnit)e.getItem();
            setTimeUnits();
        }
    }

    /**
     * Relabels first, then replaces the values only when defaults are in use, so warning times the
     * user typed survive a unit change.
     */
    private void setTimeUnits()
    {
        setWarningLabels(fTimeUnit);
        if(fUseDefault.isSelected())
            setDefaultWarningValues();
    }

    private void setWarningLabels(TimeUnit value)
    {
        fTimeToWarning.setTimeUnitKey(value);
        fWarningTime.setTimeUnitKey(value);
    }

    public StairsSwitchPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
    {
        super(panels, parameterReference, simulationMode);
        // addComponents must run before setAdditionalComponents, which uses the fields it creates.
        addComponents();
        if(!((BlockParameter)parameterReference).getBlock().getWiringDiagram().getHardware().supports("stairsSwitchWarning"))
            setAdditionalComponents(false);
    }

    private void addComponents()
    {
        // Axis 1 is Y_AXIS, so the checkbox row and both borders stack vertically.
        paramPane.setLayout(new BoxLayout(paramPane, 1));
        // Alignment 0 is FlowLayout.LEFT.
        JPanel panel = new JPanel(new FlowLayout(0));
        fUseDefault = new JCheckBox();
        fUseDefault.addActionListener(new UseDefaultButtonListener());
        panel.add(fUseDefault);
        paramPane.add(panel);
        StairsSwitchParameter param = (StairsSwitchParameter)fParameterReference;
        Hardware hw = param.getBlock().getHardware();
        TimeUnit availableTimeUnits[] = (TimeUnit[])(TimeUnit[])hw.getProperty("availableTimeUnits");
        Timer timerToWarning = param.getTimerToWarning();
        // Converts the timer to units the hardware offers before the panel wraps it; the warning
        // timer is converted the same way below.
        timerToWarning.convertTimerTo(availableTimeUnits);
        Block lBlock = param.getBlock();
        fTimeToWarning = new TimeOrReferenceSycnPanel(timerToWarning);
        fTimeToWarning.setName("TimerToWarning");
        fTimeToWarning.setBounds(17, 106, 291, 60);
        // Both warning panels get the same list of blocks this block may reference.
        fTimeToWarning.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
        fTimeToWarning.setReferenceVisability(fParameterReference.isValueOrReference());
        fTimeToWarningBorder = new BorderJPanel(new FlowLayout(0));
        fTimeToWarningBorder.add(fTimeToWarning);
        paramPane.add(fTimeToWarningBorder);
        fTimeToWarningLabel = new JLabel();
        fTimeToWarningLabel.setAlignmentX(0.0F);
        fTimeToWarningBorder.add(fTimeToWarningLabel, "East");
        Timer warningTimer = param.getWarningTimer();
        warningTimer.convertTimerTo(availableTimeUnits);
        fWarningTime = new TimeOrReferenceSycnPanel(warningTimer);
        fWarningTime.setName("WarningTimer");
        fWarningTime.setBounds(17, 106, 291, 60);
        fWarningTime.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
        fWarningTime.setReferenceVisability(fParameterReference.isValueOrReference());
        fWarningTimeBorder = new BorderJPanel(new FlowLayout(0));
        fWarningTimeBorder.add(fWarningTime);
        paramPane.add(fWarningTimeBorder);
        fWarningTimeLabel = new JLabel();
        fWarningTimeLabel.setAlignmentX(0.0F);
        fWarningTimeBorder.add(fWarningTimeLabel, "East");
        // Unit changes in the main timer panel arrive here by property change and by the
        // reference-unit listener; both paths end in setTimeUnits.
        getTimeOrReferencePanel().addPropertyChangeListener(DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
        getTimeOrReferencePanel().addReferenceTimeUnitChangedListener(this);
    }

    private void setAdditionalComponents(boolean visible)
    {
        fUseDefault.setVisible(visible);
        fTimeToWarningBorder.setVisible(visible);
        fWarningTimeBorder.setVisible(visible);
    }

    /**
     * Loads the sub-panels, takes fTimeUnit from the main timer, then sets the checkbox and input
     * state from isDefaultWarningUsed. setSelected fires no action event, so the listener does not
     * overwrite the loaded values.
     */
    public void loadFieldContents()
    {
        super.loadFieldContents();
        fTimeToWarning.loadFieldContents();
        fWarningTime.loadFieldContents();
        StairsSwitchParameter param = (StairsSwitchParameter)fParameterReference;
        fTimeUnit = param.getTimer().getParamTime();
        boolean useDefaultWarningValues = param.isDefaultWarningUsed();
        fUseDefault.setSelected(useDefaultWarningValues);
        setWarningInputs(!useDefaultWarningValues);
    }

    /**
     * Checks stop at the first change found: the base panel first, then the time to warning, then
     * the warning time.
     */
    public boolean checkChanged()
    {
        if(super.checkChanged())
            return true;
        if(fTimeToWarning.checkChanged())
            return true;
        return fWarningTime.checkChanged();
    }

    /**
     * Stops at the first invalid field, checking the base panel, then the warning time, then the
     * time to warning.
     */
    public boolean checkFieldContents()
    {
        if(!super.checkFieldContents())
            return false;
        if(!fWarningTime.checkFieldContents())
            return false;
        return fTimeToWarning.checkFieldContents();
    }

    /**
     * Before each sub-panel stores, its timer is set to fTimeUnit, so both warning timers share
     * the main timer's unit: the time to warning through setParamTime(0, 0, unit key) and the
     * warning timer with the unit itself.
     */
    public void storeFieldContents()
    {
        super.storeFieldContents();
        StairsSwitchParameter param = (StairsSwitchParameter)fParameterReference;
        Timer timer = param.getTimerToWarning();
        timer.setParamTime(0, 0, fTimeUnit.getUnitKey());
        fTimeToWarning.storeFieldContents();
        timer = param.getWarningTimer();
        timer.setParamTime(fTimeUnit);
        fWarningTime.storeFieldContents();
    }

    public void setLabels()
    {
        super.setLabels();
        fUseDefault.setText(Language.getString("stairsSwitch.useDefaultWarningproperties", "Use default Warning"));
        fTimeToWarningBorder.setTitle(Language.getString("stairsSwitch.timeToWarning.borderTitle", "Time to warning"));
        fWarningTimeBorder.setTitle(Language.getString("stairsSwitch.warningTime.borderTitle", "Warningtime"));
    }

    private TimeOrReferenceSycnPanel fTimeToWarning;
    private TimeOrReferenceSycnPanel fWarningTime;
    private BorderJPanel fTimeToWarningBorder;
    private BorderJPanel fWarningTimeBorder;
    private JLabel fTimeToWarningLabel;
    private JLabel fWarningTimeLabel;
    private JCheckBox fUseDefault;
    /**
     * Unit shared by both warning timers; loadFieldContents and the two unit-change handlers set
     * it.
     */
    private TimeUnit fTimeUnit;




}
