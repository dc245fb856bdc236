/*
 * Builds the settings page for an average-value parameter: a sampling time with its time base, a
 * sample count, and an info box with two notes, all inside a titled pane. The outer panel passes
 * load, change-check, validation and store calls on to the nested AverageValueParameterPanel,
 * which reads and writes the AverageValueParameter held as the parameter reference. Listeners on
 * the time-base combo and the sampling-time spinner keep the upper limits in step. The time base
 * sets the maximum sampling time, and the time base together with the sampling time sets the
 * maximum sample count through calculateMaxSampleNum.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterRowPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AverageValuePanel extends AbstractProtectionPanel
{

    private static final long serialVersionUID = 4092199171827868312L;

    /**
     * Vertical stack that holds the parameter rows, a gap and the info box; it is placed into the
     * content pane of the titled pane.
     */
    private VerticalRasterPanel         fMainPanel;

    private AverageValueParameterPanel  fContentPanel;

    public AverageValuePanel()
    {
        super();
    }

    /**
     * parameterReference must be an AverageValueParameter, because storeFieldContents and every
     * method of the nested panel cast it to that type.
     */
    public AverageValuePanel(Vector panels, Parameter parameterReference, boolean simulationMode)
    {
        super(panels, parameterReference, simulationMode);

        fMainPanel = new VerticalRasterPanel();

        fContentPanel = new AverageValueParameterPanel(parameterReference);

        fMainPanel.add(fContentPanel);
        fMainPanel.addVerticalRasterGap();

        VerticalRasterPanel notePanel = new VerticalRasterPanel();

        RasterGroupPanel backgroundPanel = new RasterGroupPanel("raster.titlepanel.info", "Info");
        backgroundPanel.setPreferredSize(new Dimension(LayoutUtils.RASTER_20, LayoutUtils.RASTER_3));

        LeftHorizontalRasterPanel hor1 = new LeftHorizontalRasterPanel();
        LeftHorizontalRasterPanel hor2 = new LeftHorizontalRasterPanel();

        notePanel.add(hor1);
        notePanel.add(hor2);

        String note1 = "<html>Enable = 0, the calculation will be stopped and the output will be stable.<br></html>";
        String note2 = "<html>Reset = 1, all actual values will be reset to 0.</html>";

        // Each note is looked up by key, with the HTML text passed as the default.
        hor1.add(new JLabel(Language.getString("dialog.parameter.averageValue.note1", note1)));
        hor2.add(new JLabel(Language.getString("dialog.parameter.averageValue.note2", note2)));

        backgroundPanel.add(notePanel);
        backgroundPanel.setBackground(LayoutUtils.RASTER_GROUP_BACKGROUND);

        fMainPanel.add(backgroundPanel);

        final LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.averagevalue",
                "Average Value");
        titlePanel.getContentPane().add(fMainPanel);
        addParameterPane(titlePanel);

    }

    public void loadFieldContents()
    {
        super.loadFieldContents();
        fContentPanel.loadFieldContents();
    }

    /**
     * The nested fields are checked first, then the base class; a change found in either makes the
     * result true.
     */
    public boolean checkChanged()
    {
        if (fContentPanel.checkChanged())
            return true;

        if (super.checkChanged())
            return true;

        return false;
    }

    /**
     * Validity here rests on the two spinners alone: the result is false as soon as the nested
     * panel rejects one of them.
     */
    public boolean checkFieldContents()
    {
        if (!fContentPanel.checkFieldContents())
            return false;

        return true;
    }


    public void storeFieldContents()
    {
        super.storeFieldContents();
        final AverageValueParameter parameter = (AverageValueParameter) fParameterReference;

        // In simulation mode resetParameter runs before the new sampling time and sample count are
        // written to the model.
        if (fSimulationMode)
        {
            parameter.resetParameter();
        }

        fContentPanel.storeFieldContents();
    }


    /**
     * Holds two rows, the sampling time (spinner plus time-base combo) and the sample number, and
     * keeps their bounds linked through two listeners.
     */
    public static class AverageValueParameterPanel extends JPanel
    {

        protected Parameter         fParameterReference;

        private EditableNumericSpinner fSampleTimeSpinner;

        private JComboBox             fTimeBaseCombo; // timebase Combo

        private EditableNumericSpinner fSampleNumSpinner; // sample number Spinner

        private HorizontalRasterPanel  fSampleTimePanel;

        private HorizontalRasterPanel  fSampleNumPanel;

        private JLabel                 fSampleTimeLbl;

        private JLabel                 fSampleNumLbl;

        public AverageValueParameterPanel(Parameter parameterReference)
        {
            super();
            fParameterReference = parameterReference;
            setLayout(new RasterFlowLayout(new DefaultVerticalRule()));

            // The sampling-time row is wrapped in an extra HorizontalRasterPanel, while the
            // sample-number row is added directly.
            HorizontalRasterPanel sampleTimePanel = new HorizontalRasterPanel();
            sampleTimePanel.add(getSampleTimePanel());

            add(sampleTimePanel);
            add(getSampleNumPanel());

        }

        /**
         * Combines both hints in one HTML label under its own key and builds a new panel on every
         * call.
         */
        public JPanel getMessagePanel()
        {
            final RasterRowPanel notePanel = new RasterRowPanel();

            String note = "<html>When Enable = 0, the calculation will be stopped and the output will be stable."
                    + "<br>When Reset = 1, all actual values will be reset to 0.</html>";

            notePanel.add(new JLabel(Language.getString("dialog.parameter.averageValue.note", note)));
            return notePanel;


        }

        /**
         * get panel for sampling time
         * 
         */
        public JPanel getSampleTimePanel()
        {
            // The row is built once, on the first call, and reused after that; the label, spinner
            // and combo fields stay null until then, and the constructor makes that first call.
            if (fSampleTimePanel == null)
            {
                fSampleTimeLbl = new JLabel(Language.getString("dialog.parameter.averageValue.sampleTime",
                        "Sampling time")
                        + ":");
                fSampleTimeLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
                        RasterConstants.LABEL_HEIGHT));
                fSampleTimeLbl.setHorizontalAlignment(SwingConstants.RIGHT);

                fSampleTimeSpinner = new EditableNumericSpinner();
                fSampleTimeSpinner.setColumns(5);
                // Only the lower bound is set here; the upper bound comes later from setMaxSample.
                fSampleTimeSpinner.setMin(1);

                TimeInputListener timeListener = new TimeInputListener();
                fSampleTimeSpinner.addNumericSpinnerListener(timeListener);

                // TimeBase combo
                fTimeBaseCombo = new JComboBox();
                // The combo items come from getAvailableTimeBases, and loadFieldContents and
                // storeFieldContents cast each item to TimeBase.
                DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(AverageValueParameter
                        .getAvailableTimeBases());

                fTimeBaseCombo.setModel(comboBoxModel);
                fTimeBaseCombo.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
                        RasterConstants.JTEXT_COMOBOX_HEIGHT));

                fTimeBaseCombo.setRenderer(new StopWatchPanel.TimeBaseListCellRender());

                TimeBaseItemListener timeItemListener = new TimeBaseItemListener();
                // The listener is attached after setModel, so installing the model does not
                // trigger a bound update.
                fTimeBaseCombo.addItemListener(timeItemListener);

                fSampleTimePanel = new HorizontalRasterPanel();
                fSampleTimePanel.add(fSampleTimeLbl);
                fSampleTimePanel.add(fSampleTimeSpinner);
                fSampleTimePanel.add(fTimeBaseCombo);

                fSampleTimeSpinner.addInvalideValueDisplayer(fSampleTimePanel);
            }

            return fSampleTimePanel;
        }

        public JLabel getSampleTimeLabel()
        {
            return fSampleTimeLbl;
        }

        /**
         * get panel for sampling number
         * 
         */
        public JPanel getSampleNumPanel()
        {
            // The same build-once pattern as the sampling-time row: the fields stay null until the
            // first call, which the constructor makes.
            if (fSampleNumPanel == null)
            {
                fSampleNumLbl = new JLabel(Language.getString("dialog.parameter.averageValue.sampleNumber",
                        "Numer of samples")
                        + ":");
                fSampleNumLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
                        RasterConstants.LABEL_HEIGHT));
                fSampleNumLbl.setHorizontalAlignment(SwingConstants.RIGHT);
                fSampleNumSpinner = new EditableNumericSpinner();
                fSampleNumSpinner.setColumns(5);
                fSampleNumSpinner.setMin(1);

                fSampleNumPanel = new HorizontalRasterPanel();
                fSampleNumPanel.add(fSampleNumLbl);
                fSampleNumPanel.add(fSampleNumSpinner);

                fSampleNumSpinner.addInvalideValueDisplayer(fSampleNumPanel);

            }

            return fSampleNumPanel;
        }

        public JLabel getSampleNumLabel()
        {
            return fSampleNumLbl;
        }


        public void loadFieldContents()
        {
            final AverageValueParameter parameter = (AverageValueParameter) fParameterReference;
            // The bounds are derived from the stored time-base key and time before any spinner
            // value is assigned.
            setMaxSample(parameter.getSamplingTime().getTimeBaseKey(), parameter.getSamplingTime().getTime());
            fSampleTimeSpinner.setValue(parameter.getSamplingTime().getTime());

            final ComboBoxModel comboBoxModel = fTimeBaseCombo.getModel();
            final int modelSize = comboBoxModel.getSize();
            // Linear search for the stored time-base key; if no item matches, the combo keeps its
            // current selection. A selection that changes fires TimeBaseItemListener, which
            // recomputes both bounds from the spinner value.
            for (int i = 0; i < modelSize; i++)
            {
                if (((TimeBase) comboBoxModel.getElementAt(i)).getTimeBaseKey() == parameter.getSamplingTime()
                        .getTimeBaseKey())
                {
                    fTimeBaseCombo.setSelectedIndex(i);
                    break;
                }
            }

            // The sample count is assigned last, after every bound update has run.
            fSampleNumSpinner.setValue(parameter.getSampleNumber().getCurrentValue());

        }

        public boolean checkChanged()
        {
            final AverageValueParameter parameter = (AverageValueParameter) fParameterReference;

            if (fSampleTimeSpinner.getValue() == parameter.getSamplingTime().getTime()
                    && fTimeBaseCombo.getSelectedItem().equals(parameter.getSamplingTime())
                    && fSampleNumSpinner.getValue() == parameter.getSampleNumber().getCurrentValue())
                return false;
            return true;
        }

        public boolean checkFieldContents()
        {

            // Stops at the first failure, so the sample-number spinner is not checked while the
            // sampling time is invalid.
            if (!fSampleTimeSpinner.checkValue(true))
                return false;
            if (!fSampleNumSpinner.checkValue(true))
                return false;
            return true;
        }

        public void storeFieldContents()
        {
            final AverageValueParameter parameter = (AverageValueParameter) fParameterReference;

            // The values are written into the objects returned by getSamplingTime and
            // getSampleNumber, changing them in place.
            parameter.getSamplingTime().setTime(fSampleTimeSpinner.getValue());
            parameter.getSamplingTime().setTimeBaseKey(((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey());

            parameter.getSampleNumber().setCurrentValue(fSampleNumSpinner.getValue());


        }

        /**
         * Sets the maximum sampling time for the given time base and the maximum sample number.
         */
        public void setMaxSample(int timeBasekey, int sampleTime)
        {
            // Keys 1 to 4 pick the second, minute, hour and day limits; for example, key 3 takes
            // MAX_TIME_VALUE_HOUR. Any other key leaves maxTime at 0.
            int maxTime = 0;
            switch (timeBasekey)
            {
                case 1:
                    maxTime = AverageValueParameter.MAX_TIME_VALUE_SECOND;
                    break;
                case 2:
                    maxTime = AverageValueParameter.MAX_TIME_VALUE_MINITUE;
                    break;
                case 3:
                    maxTime = AverageValueParameter.MAX_TIME_VALUE_HOUR;
                    break;
                case 4:
                    maxTime = AverageValueParameter.MAX_TIME_VALUE_DAY;
                    break;
            }
            fSampleTimeSpinner.setMax(maxTime);

            // The sample-count bound depends on both the time-base key and the sampling time, so
            // it is recomputed along with the time bound.
            fSampleNumSpinner.setMax(((AverageValueParameter) fParameterReference).calculateMaxSampleNum(
                    timeBasekey, sampleTime));


            fSampleTimeSpinner.setColumns(5);
            fSampleNumSpinner.setColumns(5);

        }

        /**
         * Updates the maximum values when the time base is changed.
         */
        class TimeBaseItemListener implements ItemListener
        {
            public void itemStateChanged(ItemEvent e)
            {
                Object obj = e.getSource();
                // Reacts only to events that come from the time-base combo.
                if (obj == fTimeBaseCombo)
                {
                    // time base
                    setMaxSample(((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey(),
                            fSampleTimeSpinner.getValue());

                }
            }
        }

        /**
         * 
         * This class changes the max value of sample number, when the sampling time is changed.
         */
        class TimeInputListener implements NumericSpinnerListener
        {

            public void spinnerChanged(SpinnerChangedEvent se)
            {
                // The time base is read from the combo at each spinner change, rather than stored
                // in the listener.
                TimeBase timebase = ((TimeBase) fTimeBaseCombo.getSelectedItem());
                
                // nothing to update while the sampling time is zero
                if(fSampleTimeSpinner.getValue() == 0)
                    return;
                
                // Only the sample-count bound is recomputed here: the time base has not changed,
                // so the sampling-time bound stays valid.
                fSampleNumSpinner.setMax(((AverageValueParameter) fParameterReference).calculateMaxSampleNum(timebase
                        .getTimeBaseKey(), fSampleTimeSpinner.getValue()));

                fSampleNumSpinner.setColumns(5);
            }

        }
    }

}
