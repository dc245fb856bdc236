/*
 * Builds the parameter editor for a UDF block by turning each exposed UDF parameter item into an
 * editing sub panel. initSubParamJPanels walks the items and resolves each one to its root source
 * item. It drops items that reference blocks inside the UDF or whose value type is not 0, and
 * collects cam, astronomical clock, average value, analog gain/offset and stairs or comfort switch
 * items by their source parameter. Every other item gets its own panel from a reflective call to
 * an overloaded createParameterJPanel. All sub panels land in subParamJPanels, and
 * loadFieldContents, storeFieldContents and checkChanged forward to each of them by method name
 * after the superclass has done its own part.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DateParameterJPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceTitlePanel;
import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.dialog.comp.TimeOrReferenceSycnPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.FrequencyParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.MaxMinParameter;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeParameterInterface;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UDFBlockPanel extends BlockParameterPanel {
	private static final long serialVersionUID = -5381678082795006497L;
	/**
	 * Preferred width shared by most sub panels in this file: 17 raster cells plus 12, so the
	 * stacked panels line up in one column.
	 */
	private static final int parameterRasterWidth = 17 * RasterConstants.RASTER_SIZE + 12;
	
	/**
	 * Blocks offered as reference targets in the time and switch panels; init fills it from the
	 * wiring diagram for this block before any sub panel is built, and it stays null when the UDF
	 * has no items.
	 */
	protected ArrayList blocksForReference = null;
	/**
	 * Vertical stack that receives every sub panel in the order they are built; only created when
	 * the item list is not empty.
	 */
	private VerticalRasterPanel contentPanel;
	// ~ Construktoren --------------------------------------------

	/**
	 * Creates new UDFBlockPanel object
	 */
	public UDFBlockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		// The superclass stores the parameter reference that init reads back, so init has to run
		// after super.
		super(panels,parameterReference, simulationMode);
		init();
	}

	protected void init() {
		UDFBlockParameter udfParameter = (UDFBlockParameter)getParameterReference();
		ParameterItemList itemList = udfParameter.getParameterItems();
		// With no items nothing is built, so contentPanel and subParamJPanels stay null, and the
		// load, store and change methods below return early on that null.
		if(itemList.size()==0) return;
		HorizontalRasterPanel horizontalPanel=new HorizontalRasterPanel();
		horizontalPanel.addHorizontalRasterGap();
		contentPanel=new VerticalRasterPanel();
		horizontalPanel.add(contentPanel);
		addParameterPane(horizontalPanel);
		Block block=((BlockParameter)fParameterReference).getBlock();
		// Must be filled before initSubParamJPanels runs, since the time panel factory and
		// SwitchPanel read this field while building.
		blocksForReference=block.getWiringDiagram().getBlocksForReference(block,true);
		initSubParamJPanels();
	}


	/**
	 * Maps a key to the sub panel built for it: the UDF item itself for one-item panels, or the
	 * shared source parameter for grouped panels such as a cam. It is a HashMap, so load, store
	 * and change checks visit the panels in no fixed order.
	 */
	private Map<Object,Component> subParamJPanels = null;
	private void initSubParamJPanels() {
		subParamJPanels=new HashMap<Object, Component>();
		JPanel subParamJPanel = null;
		ParameterItemList itemList = ((BlockParameter) getParameterReference()).getParameterItems();
		int i=0;
		// Source parameter to the UDF items that belong to it; the LinkedHashMap keeps the order
		// in which each parameter was first met, which becomes the order in which the grouped
		// panels are added.
		Map<BlockParameter,List<UDFParameterItem>> specialItems=new LinkedHashMap<BlockParameter,List<UDFParameterItem>>();
		for (Object udfParamItem : itemList) {
			// A UDF item may forward another item; the root source item is the one at the end of
			// that chain, and its parameter and identifier decide how the item is shown.
			ParameterItem srcParamItem = ((UDFParameterItem) udfParamItem).getRootSourceParameterItem();
			Object paramValue = srcParamItem.getValue();
			if (paramValue instanceof ValueOrItemReference)
			{
				// A reference whose target block is one of the blocks inside this UDF gets no
				// panel at all.
				if (((ValueOrItemReference)paramValue).isReference())
				{
					//REF could to a contained ls macro or to a ls macro value/status
					UDFBlock udf=(UDFBlock)((UDFBlockParameter)getParameterReference()).getBlock();
					Block referBlk=((ValueOrItemReference)paramValue).getReference().getParameter().getBlock();
					if (udf.getBlocks().contains(referBlk)) {
						continue;
					}
				}
			}
			// Only items whose source value type is 0 are shown; every other type is skipped here.
			if (srcParamItem.getParameterValueType()!=0) continue;//filter
			// Clock items are grouped per cam: getCamParameter maps On0, Off0 and D0 to cam 0 and
			// so on, and any identifier it does not know gives null, so that item is dropped.
			if (srcParamItem.getParameter() instanceof ClockParameter) {
				CamParameter camParameter = getCamParameter(srcParamItem);
				if (camParameter == null) continue;
				List<UDFParameterItem> items=null;
				if(specialItems.containsKey(camParameter)) {
					items=specialItems.get(camParameter);
				}else {
					items=new ArrayList<UDFParameterItem>();
					specialItems.put(camParameter, items);
				}
				items.add((UDFParameterItem)udfParamItem);
				continue;
			}
			else if (srcParamItem.getParameter() instanceof AstronomicalClockParameter
					||srcParamItem.getParameter() instanceof AverageValueParameter
					||(srcParamItem.getParameter() instanceof Analog
					&&(srcParamItem.getIdentifier().equals("A")||srcParamItem.getIdentifier().equals("B")))
					||(srcParamItem.getParameter() instanceof StairsSwitchParameter
					||srcParamItem.getParameter() instanceof ComfortSwitchParameter)
					&&(srcParamItem.getIdentifier().equals("T")
					||srcParamItem.getIdentifier().equals("TH")
					||srcParamItem.getIdentifier().equals("TL")
					||srcParamItem.getIdentifier().equals("T!")
					||srcParamItem.getIdentifier().equals("T!L"))
					) {
				// Because && binds tighter than ||, the test on T, TH, TL, T! and T!L limits only
				// stairs and comfort switch items; every astronomical clock and average value item
				// is grouped, and analog items only with identifier A or B. Items of one parameter
				// share one list and so end up in one panel.
				List<UDFParameterItem> items=null;
				if(specialItems.containsKey(srcParamItem.getParameter())) {
					items=specialItems.get(srcParamItem.getParameter());
				}else {
					items=new ArrayList<UDFParameterItem>();
					specialItems.put(srcParamItem.getParameter(), items);
				}
				items.add((UDFParameterItem)udfParamItem);
				continue;
			}
			// CodeBlock calls a method named createParameterJPanel on this panel with three
			// arguments: the UDF identifier as title, the value, and the root source item. These
			// match the order of the three-parameter overloads below.
			CodeBlock codeBlock = new CodeBlock(this, "createParameterJPanel");
			try {
				codeBlock.addParameter(((UDFParameterItem) udfParamItem).getIdentifier());
				codeBlock.addParameter(paramValue);
				codeBlock.addParameter(srcParamItem);
				subParamJPanel = (JPanel) codeBlock.execMethod();
				subParamJPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			} catch (Exception e) {
				// Any exception while building, including a failed cast of the result to JPanel,
				// is printed with the item's identifier and rethrown as NoSuchMethodError, which
				// aborts the construction of this whole panel.
				e.printStackTrace();
				System.out.println("============="+((UDFParameterItem) udfParamItem).getIdentifier());
				throw new NoSuchMethodError();
			}
			
			// One-item panels are added at once in item order, so they always sit above the
			// grouped panels added in the second pass.
			contentPanel.add(subParamJPanel);
			subParamJPanels.put(udfParamItem, subParamJPanel);
		}
		// Second pass: one panel per grouped source parameter, added below all one-item panels in
		// first-seen order.
		Set<BlockParameter> specialItem = specialItems.keySet();
		for(BlockParameter parameter:specialItem) {
			if (parameter instanceof CamParameter)
			{
				CamParameter cp=(CamParameter)parameter;
				List<UDFParameterItem> items=specialItems.get(cp);
				// Each role keeps the last matching item; a role with no item stays null and
				// CamParameterPanel leaves its sub panel out.
				UDFParameterItem weekdayItem = null, onTimeItem = null, offItem = null;
				for(UDFParameterItem parameterItem:items) {
					ParameterItem srcParamItem = parameterItem.getRootSourceParameterItem();
					if("On0".equals(srcParamItem.getIdentifier())||
							"On1".equals(srcParamItem.getIdentifier())||
							"On2".equals(srcParamItem.getIdentifier())) {
						onTimeItem=parameterItem;
					}else
					if("Off0".equals(srcParamItem.getIdentifier())||
							"Off1".equals(srcParamItem.getIdentifier())||
							"Off2".equals(srcParamItem.getIdentifier())) {
						offItem=parameterItem;
					}else
					if("D0".equals(srcParamItem.getIdentifier())||
							"D1".equals(srcParamItem.getIdentifier())||
							"D2".equals(srcParamItem.getIdentifier())) {
						weekdayItem=parameterItem;
					}
				}
				CamParameterPanel camPanel=new CamParameterPanel(cp,weekdayItem, onTimeItem, offItem);
				contentPanel.add(camPanel);
				subParamJPanels.put(cp, camPanel);
			}
			else if(parameter instanceof AstronomicalClockParameter)
			{
				AstronomicalClockParameter acP=(AstronomicalClockParameter)parameter;
				TheodolitePanel theodolitePanel=new TheodolitePanel(acP);//theodolitePanel to show LO,LA,TZ
				// All three rows are hidden first, and only the rows whose LO, LA or TZ item is
				// exposed are shown again, each labelled with the UDF identifier plus a colon.
				theodolitePanel.getLongitudePositionPanel().setVisible(false);
				theodolitePanel.getLatitudePositionPanel().setVisible(false);
				theodolitePanel.getTimeZonePanel().setVisible(false);
				List<UDFParameterItem> items=specialItems.get(acP);
				for(UDFParameterItem parameterItem:items) {
					ParameterItem srcParamItem = parameterItem.getRootSourceParameterItem();
					if ("LO".equals(srcParamItem.getIdentifier())) {
						theodolitePanel.getLongitudePositionPanel().setVisible(true);
						theodolitePanel.setLongitudeLabel(parameterItem.getIdentifier().concat(":"));
						continue;
					}
					if ("LA".equals(srcParamItem.getIdentifier())) {
						theodolitePanel.getLatitudePositionPanel().setVisible(true);
						theodolitePanel.setLatitudeLabel(parameterItem.getIdentifier().concat(":"));
						continue;
					}
					if ("TZ".equals(srcParamItem.getIdentifier())) {
						theodolitePanel.getTimeZonePanel().setVisible(true);
						theodolitePanel.setTimeZoneLabel(parameterItem.getIdentifier().concat(":"));
						continue;
					}
				}
				contentPanel.add(theodolitePanel);
				subParamJPanels.put(acP, theodolitePanel);
			}
			else if(parameter instanceof AverageValueParameter)
			{
				AverageValueParameter avgP=(AverageValueParameter)parameter;
				List<UDFParameterItem> items=specialItems.get(avgP);
				AverageValueUDFPanel avgPanel=new AverageValueUDFPanel(avgP,items);
				contentPanel.add(avgPanel);
				subParamJPanels.put(avgP, avgPanel);
			}
			else if(parameter instanceof Analog)
			{
				Analog analog=(Analog)parameter;
				List<UDFParameterItem> items=specialItems.get(analog);
				GainOffsetValuePanel gainoffsetPanel=new GainOffsetValuePanel(analog,items);
				// Height grows with the item count: one raster per item plus one, plus 12; with
				// both A and B exposed that is 3 rasters plus 12.
				gainoffsetPanel.setPreferredSize(new Dimension(parameterRasterWidth, (1 + items.size()) * RasterConstants.RASTER_SIZE + 12));
				contentPanel.add(gainoffsetPanel);
				subParamJPanels.put(analog, gainoffsetPanel);
			}
			else if(parameter instanceof StairsSwitchParameter||parameter instanceof ComfortSwitchParameter)
			{
				List<UDFParameterItem> items=specialItems.get(parameter);
				// SwitchPanel is an inner class and reads this panel's blocksForReference and
				// parameter reference while it is built, so both must be set by now.
				SwitchPanel panel=new SwitchPanel(parameter,items);
				contentPanel.add(panel);
				subParamJPanels.put(parameter, panel);
			}
			
		}
	}

	/**
	 * Returns the cam of a clock item by the digit in its identifier, e.g. "Off1" gives getCam(1);
	 * any other identifier or a non-clock parameter gives null, which callers treat as no panel.
	 */
	private static CamParameter getCamParameter(ParameterItem parameterItem) {
		CamParameter cp = null;
		if (!(parameterItem.getParameter() instanceof ClockParameter))
			return cp;
		ClockParameter clockParameter = (ClockParameter) parameterItem.getParameter();
		String identifier = parameterItem.getIdentifier();
		if ("On0".equals(identifier) || "Off0".equals(identifier) || "D0".equals(identifier))
			cp = clockParameter.getCam(0);
		else if ("On1".equals(identifier) || "Off1".equals(identifier) || "D1".equals(identifier))
			cp = clockParameter.getCam(1);
		else if ("On2".equals(identifier) || "Off2".equals(identifier) || "D2".equals(identifier))
			cp = clockParameter.getCam(2);
		return cp;
	}

	/**
	 * methoden für Interface Parameter-Panel
	 * ---------------------------------------------------------
	 **/
	public DateParameterJPanel createParameterJPanel(Months paramVal, ParameterItem paramItem) {
		// For a year clock, the On date keeps its month editable unless the clock runs every
		// month; the Off date locks its month when every month or pulse is set, and its day when
		// pulse is set. Example: every month off and pulse on give an Off date with both month and
		// day disabled.
		DateParameterJPanel panel = new DateParameterJPanel("", "", true);
		panel.setParameter(paramVal);
		if (paramItem.getParameter() instanceof YearClockParameter) {
			String identifier = paramItem.getIdentifier();
			YearClockParameter parameter = (YearClockParameter) paramItem.getParameter();
			boolean monthly = parameter.isEveryMonth();
			boolean pulse = parameter.getPulse();
			if ("On".equals(identifier)) {
				panel.setMonthEnabled(!monthly);
			} else if ("Off".equals(identifier)) {
				panel.setMonthEnabled(monthly || pulse ? false : true);
				panel.setDayEnabled(pulse ? false : true);
			}
		}
		return panel;
	}
	public ClockHoursPanel createParameterJPanel(ClockHours paramVal, ParameterItem paramItem) {
		// Only the value is kept; ClockHoursPanel writes edits back into that same object through
		// its TimeInputPanel.
		return new ClockHoursPanel(paramVal);
	}
	public TimeValueOrReferencePanel createParameterJPanel(TimeUnit paramVal, ParameterItem paramItem) {
		// The source parameter must be a TimeProtectionParameter. Its timer takes the value and is
		// converted to the hardware's available time units here, so the model changes as soon as
		// the panel is built, not only on store.
		Timer timer = ((TimeProtectionParameter) paramItem.getParameter()).getTimer();
		timer.setParamTime(paramVal);
		Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
		TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
		timer.convertTimerTo(availableTimeUnits);
		
		TimeValueOrReferencePanel fTimeOrReferencePanel = new TimeValueOrReferencePanel(timer);
		fTimeOrReferencePanel.setReferenceList(blocksForReference);
		fTimeOrReferencePanel.setReferenceVisability(paramItem.getParameter().isValueOrReference());
		return fTimeOrReferencePanel;
	}

	public TimeValueOrReferencePanel createParameterJPanel(String title, TimeValueProperties paramVal,
			ParameterItem paramItem) {
		// Picks the model timer that this item edits from its parameter class and identifier,
		// converts it to usable units and wraps it in a titled TimeValueOrReferencePanel with the
		// reference list.
		Timer timer = null;
		BlockParameter param = paramItem.getParameter();
		if (param instanceof WipingRelayPECParameter) {
			// For a wiping relay, TH edits the main timer and every other identifier the break
			// timer.
			if (paramItem.getIdentifier().equals("TH")) {
				timer = ((WipingRelayPECParameter) param).getTimer();
			} else {
				timer = ((WipingRelayPECParameter) param).getBreakTimer();
			}
		} else if (param instanceof StairsSwitchParameter) {
			// A stairs switch identifier other than T!, T!L or T leaves the timer null.
			if (paramItem.getIdentifier().equals("T!")) {
				timer = ((StairsSwitchParameter) param).getTimerToWarning();
			} else if (paramItem.getIdentifier().equals("T!L")) {
				timer = ((StairsSwitchParameter) param).getWarningTimer();
			} else if (paramItem.getIdentifier().equals("T")) {
				timer = ((StairsSwitchParameter) param).getTimer();
			}
		} else if (param instanceof ComfortSwitchParameter) {
			// A comfort switch identifier other than T!, T!L, TL or TH leaves the timer null.
			if (paramItem.getIdentifier().equals("T!")) {
				timer = ((ComfortSwitchParameter) param).getTimerToWarning();
			} else if (paramItem.getIdentifier().equals("T!L")) {
				timer = ((ComfortSwitchParameter) param).getWarningTimer();
			} else if (paramItem.getIdentifier().equals("TL")) {
				timer = ((ComfortSwitchParameter) param).getLTimer();
			} else if (paramItem.getIdentifier().equals("TH")) {
				timer = ((ComfortSwitchParameter) param).getHTimer();
			}
		} else if (param instanceof HoursCounterParameter) {
			// Hours counter: MI_h:m edits the MI timer and OT_h:m the OT start timer; other
			// identifiers leave the timer null.
			if (paramItem.getIdentifier().equals("MI_h:m")) {
				timer = ((HoursCounterParameter) param).getMITimer();
			} else if (paramItem.getIdentifier().equals("OT_h:m")) {
				timer = ((HoursCounterParameter) param).getOTStartTimer();
			}
		} else if (param instanceof FrequencyParameter) {
			// The frequency interval is converted to HighResolutionSeconds only, and the hardware
			// unit list below is skipped for it.
			timer = ((FrequencyParameter) param).getTimeInterval();
			timer.convertTimerTo(new TimeUnit[] { new HighResolutionSeconds() });
		} else if (param instanceof Time2ProtectionParameter) {
			// TH edits the high timer and every other identifier the low timer.
			if (paramItem.getIdentifier().equals("TH")) {
				timer = ((Time2ProtectionParameter) param).getHTimer();
			} else {
				timer = ((Time2ProtectionParameter) param).getLTimer();
			}
		} else if (param instanceof TimeParameterInterface) {
			// TimeParameterInterface is tested last, so it applies only when none of the named
			// classes above matched.
			timer = ((TimeParameterInterface) param).getTimer();
		}

		Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
		// With no timer found, the item gets a panel around a new Timer that is not tied to the
		// parameter, and without reference list, title or size.
		if (timer == null)
			return new TimeValueOrReferencePanel(new Timer());
		// Hours counters keep their own units and frequency timers were converted above; every
		// other timer is converted to the units the block's hardware lists under
		// "availableTimeUnits".
		if (!(param instanceof HoursCounterParameter) && !(param instanceof FrequencyParameter)) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
			timer.convertTimerTo(availableTimeUnits);
		}
		TimeValueOrReferencePanel fTimeOrReferencePanel = null;
		if (param instanceof HoursCounterParameter) {
			// Hours counter panels replace the units offered for a referenced value with the
			// single unit UnlimitedHours(9999).
			fTimeOrReferencePanel = new TimeValueOrReferencePanel(timer) {

				private static final long serialVersionUID = -7358141106162413150L;

				@Override
				protected TimeUnit[] getTimeUnitsForReference() {
					return new TimeUnit[] { new UnlimitedHours(9999) };
				}

			};
		} else {
			fTimeOrReferencePanel = new TimeValueOrReferencePanel(timer);
		}

		fTimeOrReferencePanel.setReferenceList(blocksForReference);
		// Whether a reference may be chosen follows the source parameter's own isValueOrReference.
		fTimeOrReferencePanel.setReferenceVisability(param.isValueOrReference());
		fTimeOrReferencePanel.setLabels(title);
		fTimeOrReferencePanel.setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		fTimeOrReferencePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return fTimeOrReferencePanel;

	}

	public IntegerOrReferencePanel2 createParameterJPanel(String title, IntegerOrBlockReference paramVal,
			ParameterItem paramItem) {
		// The panel keeps the item and later stores the edited value into it directly.
		IntegerOrReferencePanel2 panel = new IntegerOrReferencePanel2(paramItem);
		WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
		// Builds its own reference list with the same call init uses; this local variable hides
		// the field of the same name.
		ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
		panel.setReferenceList(blocksForReference);
		panel.setProperties(paramVal);
		panel.setLabels(title);
		panel.setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		return panel;
	}

	public IntValuePanel createParameterJPanel(String title, IntValueProperties paramVal, ParameterItem paramItem) {
		// The spinner receives the properties at once, so the panel shows the value even before
		// loadFieldContents.
		return new IntValuePanel(title, paramItem, paramVal);
	}
	public AnalogValuePanel createParameterJPanel(String title, AnalogValueProperties paramVal, ParameterItem paramItem) {
		// Unlike IntValuePanel, the spinner gets the properties only in loadFieldContents.
		return new AnalogValuePanel(title, paramItem, paramVal);
	}

	public DoubleValuePanel createParameterJPanel(DoubleValueProperties paramVal, ParameterItem paramItem) {
		return new DoubleValuePanel(paramItem, paramVal);
	}

	public WeekDaysPanel createParameterJPanel(ModeUniversal paramVal, ParameterItem paramItem) {
		// Built with the title-only constructor, so this panel has no cam and the value is not
		// passed in.
		return new WeekDaysPanel(" ");
	}

	public BorderJPanel createParameterJPanel(SoftkeyParameter.SwitchState paramVal, ParameterItem paramItem) {
		// Only a softkey parameter gets the On/Off radio buttons; any other parameter gets an
		// empty BorderJPanel.
		if (paramItem.getParameter() instanceof SoftkeyParameter)
			return new SwitchStatePanel((SoftkeyParameter) paramItem.getParameter());
		return new BorderJPanel();
	}

	public JPanel createParameterJPanel(String title, Integer paramVal, ParameterItem paramItem) {
		BlockParameter param = paramItem.getParameter();
		// Only analog filter items get the sample-number combo box; other integers fall back to a
		// read-only panel showing the value.
		if (param instanceof AnalogFilterParameter) {
			return new IntegerParamPanel(title, paramVal, paramItem);
		} else {
			return getDefaultParamPanel(title, paramVal);
		}
	}

	public JPanel createParameterJPanel(String title, TimeBase paramVal, ParameterItem paramItem) {
		// Only stop watch items get a time base combo box; other time bases are shown read-only.
		if (paramItem.getParameter() instanceof StopWatchParameter) {
			return new TimeBasePanel(title, paramVal, paramItem);
		}
		return getDefaultParamPanel(title, paramVal);
	}

	public JPanel createParameterJPanel(String title, Boolean paramVal, ParameterItem paramItem) {
		// For a MaxMin parameter the flag is edited as a checkbox whose caption comes from the
		// language resource.
		if (paramItem.getParameter() instanceof MaxMinParameter) {
			return new BooleanParamPanel(title, paramItem, paramVal,
					Language.getString("panel.maxMinPanel.resetMaxMin", "When Enable=0,reset Min/Max"));
		}
		return getDefaultParamPanel(title, paramVal);
	}


	public DefaultParamPanel createParameterJPanel(String title,Object paramVal,ParameterItem paramItem) {
		// Catch-all for value types without a dedicated overload; the value is only shown, never
		// edited.
		return getDefaultParamPanel(title, paramVal);
	}
	
	private DefaultParamPanel getDefaultParamPanel(String title,Object paramVal) {
		// The title given to the constructor is replaced by "No such parameter", and the value is
		// shown through toString, so paramVal must not be null.
		DefaultParamPanel subParamJPanel = new DefaultParamPanel(title);
		subParamJPanel.setTitle("No such parameter");
		subParamJPanel.add(new JLabel(paramVal.toString()));
		return subParamJPanel;
	}

	// ---------------------------------------------------------------------------

	public void loadFieldContents() {
		// The superclass loads its own fields first; then each sub panel's loadFieldContents is
		// called by name, since the map holds them only as Component.
		super.loadFieldContents();
		if (subParamJPanels == null)
			return;
		for (Component c : subParamJPanels.values()) {
			CodeBlock codeBlock = new CodeBlock(c, "loadFieldContents");
			try {
				codeBlock.execMethod();
			} catch (Exception e) {
				// A sub panel that lacks the method or throws gets its stack trace printed and
				// NoSuchMethodError thrown, which stops the loop and leaves the remaining panels
				// unloaded.
				e.printStackTrace();
				throw new NoSuchMethodError();
			}
		}
	}
	@Override
	public void storeFieldContents() {
		// Same fan-out as loading: the superclass stores first, then each sub panel writes its
		// edits into the model in the map's iteration order.
		super.storeFieldContents();
		if (subParamJPanels == null)
			return;
		for (Component c : subParamJPanels.values()) {
			CodeBlock codeBlock = new CodeBlock(c, "storeFieldContents");
			try {
				codeBlock.execMethod();
			} catch (Exception e) {
				// As in loading, a failing sub panel stops the loop, so panels after it store
				// nothing.
				e.printStackTrace();
				throw new NoSuchMethodError();
			}
		}
	}
	@Override
	public boolean checkChanged() {
		// A change found by the superclass ends the check without asking any sub panel.
		boolean changed = super.checkChanged();
		if (changed)
			return changed;

		if (subParamJPanels == null)
			return false;
		for (Component c : subParamJPanels.values()) {
			CodeBlock codeBlock = new CodeBlock(c, "checkChanged");
			try {
				// Each sub panel's checkChanged must return a boolean; the first true ends the
				// loop, and false is returned only when every panel reports no change.
				changed = (Boolean)codeBlock.execMethod();
				if (changed)
					return changed;
			} catch (Exception e) {
				e.printStackTrace();
				throw new NoSuchMethodError();
			}
		}
		return changed;
	}
	
	/**
	 * 辅助工具类
	 * 
	 *************************************************************************************************
	 */
	
	

	public static class ClockHoursPanel extends BorderJPanel {

		private static final long serialVersionUID = -9147186402076703354L;

		private transient TimeInputPanel fTimeInputPanel = null;

		/**
		 * Beschreibung des zu bearbeitenden Parameters
		 */
		private ClockHours fClockHours = null;

		public ClockHoursPanel(ClockHours clockHours) {
			// All three methods below hand this same ClockHours object to the TimeInputPanel.
			fClockHours = clockHours;
			fTimeInputPanel = new TimeInputPanel();

			add(fTimeInputPanel);
		}

		public void loadFieldContents() {
			fTimeInputPanel.loadFieldContents(fClockHours);
		}

		public void storeFieldContents() {
			fTimeInputPanel.storeFieldContents(fClockHours);
		}

		public boolean checkChanged() {
			return fTimeInputPanel.checkChanged(fClockHours);
		}

	}

	/**
	 * Edits one cam's on or off time, with an Inaktiv checkbox when the source parameter is a
	 * clock; the inactive flag it stores also depends on the cam's weekday mask.
	 */
	public static class CamTimePanel extends RasterGroupPanel {
		private static final long serialVersionUID = 410425841303511174L;

		private transient TimeInputPanel fTimeInputPanel = null;

		/**
		 * Beschreibung des zu bearbeitenden Parameters
		 */
		private ClockHours fClockHours = null;
		ParameterItem				fParameterItem = null;

		private JCheckBox				cbTimeInactive;
		private Integer								fLogoMode = 0;
		private CamParameter				fCamParameter = null;

		public CamTimePanel(String title, ParameterItem parameterItem, ClockHours clockHours, Integer logoMode) {
			super(title);
			HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
			fClockHours = clockHours;
			fTimeInputPanel = new TimeInputPanel();
			fParameterItem = parameterItem;
			// Resolves the cam from the source item's identifier, so the item must carry an On or
			// Off identifier ending in 0, 1 or 2 for the load and store below to reach a cam.
			fCamParameter = UDFBlockPanel.getCamParameter(fParameterItem);
			// fLogoMode is the weekday mode captured when this panel was built. storeFieldContents
			// rereads it from the cam, after WeekDaysPanel has stored its weekday edits.
			fLogoMode = logoMode;

			horPanel.add(fTimeInputPanel);
			// The checkbox exists only for clock parameters; the load, store and change methods
			// guard their checkbox use with the same test.
			if (parameterItem.getParameter() instanceof ClockParameter) {
				SymItem lSymItem = new SymItem();

				cbTimeInactive = new JCheckBox();
				cbTimeInactive.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				cbTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inaktiv")); //$NON-NLS-1$
				cbTimeInactive.setActionCommand("Inaktiv"); //$NON-NLS-1$
				cbTimeInactive.setBounds(12, 54, 120, 24);
				cbTimeInactive.addItemListener(lSymItem);
				horPanel.add(cbTimeInactive);
			}
			add(horPanel);
			setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		}

		public void loadFieldContents() {
			fTimeInputPanel.loadFieldContents(fClockHours);

			if (fParameterItem.getParameter() instanceof ClockParameter) {
				String identifier = fParameterItem.getIdentifier();
				// On identifiers show the cam's on-time flag and Off identifiers its off-time
				// flag.
				if ("On0".equals(identifier) || "On1".equals(identifier) || "On2".equals(identifier)) {
					cbTimeInactive.setSelected(fCamParameter.getOnTime().isInactive());
				} else if ("Off0".equals(identifier) || "Off1".equals(identifier) || "Off2".equals(identifier)) {
					cbTimeInactive.setSelected(fCamParameter.getOffTime().isInactive());
				}
			}
		}

		public void storeFieldContents() {
			fTimeInputPanel.storeFieldContents(fClockHours);

			if (fParameterItem.getParameter() instanceof ClockParameter) {
				fLogoMode = fCamParameter.getLogoMode();
				String identifier = fParameterItem.getIdentifier();
				if ("On0".equals(identifier) || "On1".equals(identifier) || "On2".equals(identifier)) {
					// A mask of 0 means no weekday is chosen, so the time is stored inactive
					// whatever the checkbox shows; e.g. all days cleared with the checkbox off
					// still stores inactive true.
					fCamParameter.getOnTime().setInactive((cbTimeInactive.isSelected() || fLogoMode==0));
				} else if ("Off0".equals(identifier) || "Off1".equals(identifier) || "Off2".equals(identifier)) {
					fCamParameter.getOffTime().setInactive((cbTimeInactive.isSelected() || fLogoMode==0));
				}
			}
		}

		public boolean checkChanged() {
			if (fParameterItem.getParameter() instanceof ClockParameter) {
				String identifier = fParameterItem.getIdentifier();
				if ("On0".equals(identifier) || "On1".equals(identifier) || "On2".equals(identifier)) {
					// Computes the flag the way storeFieldContents would, but with the mask this
					// panel last saw, and reports a change only if it differs from the cam's flag.
					boolean onTimeInactive = (cbTimeInactive.isSelected() || fLogoMode==0);
					if (fCamParameter.getOnTime().isInactive()!=onTimeInactive)
						return true;
				} else if ("Off0".equals(identifier) || "Off1".equals(identifier) || "Off2".equals(identifier)) {
					boolean offTimeInactive = (cbTimeInactive.isSelected() || fLogoMode==0);
					if (fCamParameter.getOffTime().isInactive()!=offTimeInactive)
						return true;
				}
			}
			// The time value itself is compared last, after the inactive flag.
			return fTimeInputPanel.checkChanged(fClockHours);
		}

		public void setPulseMode(boolean pulseMode)
		{
			// In pulse mode the checkbox, the time input and the whole panel are disabled
			// together.
			cbTimeInactive.setEnabled(!pulseMode);
			fTimeInputPanel.setEnabled(!pulseMode);
			setEnabled(!pulseMode);
		}
		/**
		 * little helper private class
		 */
		class SymItem implements java.awt.event.ItemListener {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent event) {
				Object object = event.getSource();
				if (object == cbTimeInactive)
					cbOnTimeInactive_itemStateChanged();
				else if (object == cbTimeInactive)
					cbOffTimeInactive_itemStateChanged();
			}
		}// class SymItem

		/**
		 * allows user to make Off-time inactive or not
		 */
		void cbOffTimeInactive_itemStateChanged() {
			// The time input is editable only while the inactive checkbox is clear.
			fTimeInputPanel.setEnabled(!cbTimeInactive.isSelected());
		}

		/**
		 * allows user to make On-time inactive or not
		 */
		void cbOnTimeInactive_itemStateChanged() {
			// The time input is editable only while the inactive checkbox is clear.
			fTimeInputPanel.setEnabled(!cbTimeInactive.isSelected());
		}

	}
	/**
	 * Groups the weekday, on time and off time items of one cam into a vertical stack; any of the
	 * three may be absent, and each method below skips the missing ones.
	 */
	public static class CamParameterPanel extends JPanel {
		private static final long serialVersionUID = 2572085770200399356L;
		private UDFParameterItem fWeekdayItem = null;
		private UDFParameterItem fOnTimeItem = null;
		private UDFParameterItem fOffTimeItem = null;
		private CamParameter				fCamParameter = null;
		private WeekDaysPanel				fWeekDaysPanel = null;
		private CamTimePanel				fOnTimePanel = null;
		private CamTimePanel				fOffTimePanel = null;
		private Integer						fLogoMode = new Integer(0);

		public CamParameterPanel(CamParameter parameter,UDFParameterItem weekdayItem,UDFParameterItem onTimeItem,UDFParameterItem offItem) {
			fCamParameter = parameter;
			fWeekdayItem = weekdayItem;
			fOnTimeItem = onTimeItem;
			fOffTimeItem = offItem;
			setLayout(new RasterFlowLayout(new DefaultVerticalRule()));

			// All three sub panels start from this one captured weekday mask.
			fLogoMode = new Integer(fCamParameter.getLogoMode());
			if(fWeekdayItem!=null) {
				fWeekDaysPanel = new WeekDaysPanel(fWeekdayItem.getIdentifier(),fCamParameter,fLogoMode);
				add(fWeekDaysPanel);
			}
			if(fOnTimeItem!=null) {
				fOnTimePanel=new CamTimePanel(
						fOnTimeItem.getIdentifier(),
						fOnTimeItem.getSourceParameterItem(),
						(ClockHours)fOnTimeItem.getValue(),
						fLogoMode);
				add(fOnTimePanel);
			}
			if(fOffTimeItem!=null) {
				fOffTimePanel=new CamTimePanel(
						fOffTimeItem.getIdentifier(),
						fOffTimeItem.getSourceParameterItem(),
						(ClockHours)fOffTimeItem.getValue(),
						fLogoMode);
				add(fOffTimePanel);
				ClockParameter clocParameter=(ClockParameter)fOffTimeItem.getSourceParameterItem().getParameter();
				// Pulse mode is read from the clock that owns the off item and disables the whole
				// off time panel.
				fOffTimePanel.setPulseMode(clocParameter.getPulse());
			}
			
		}
		public void loadFieldContents() {
			// Rereads the mask; each sub panel also rereads what it shows from the cam.
			fLogoMode = fCamParameter.getLogoMode();
			
			if(fWeekdayItem!=null) {
				fWeekDaysPanel.loadFieldContents();
			}
			if(fOnTimeItem!=null) {
				fOnTimePanel.loadFieldContents();
			}
			if(fOffTimeItem!=null) {
				fOffTimePanel.loadFieldContents();
			}
		}
		public void storeFieldContents() {
			if(fWeekdayItem!=null) {
				// Weekdays are stored first, so the time panels' store reads the new mask when
				// deciding whether a time is inactive; in the other order they would use the
				// previous mask.
				fWeekDaysPanel.storeFieldContents();
			}
			if(fOnTimeItem!=null) {
				fOnTimePanel.storeFieldContents();
			}
			if(fOffTimeItem!=null) {
				fOffTimePanel.storeFieldContents();
			}
		}
		public boolean checkChanged() {
			// && binds tighter than ||, so each null test guards only its own panel; the first
			// changed panel ends the check.
			if(fWeekdayItem!=null&&(fWeekDaysPanel.checkChanged())||
					(fOnTimeItem!=null&&(fOnTimePanel.checkChanged()))||
					(fOffTimeItem!=null&&(fOffTimePanel.checkChanged())))
				return true;
			return false;
		}
	}

	public static class DoubleValuePanel extends BorderJPanel {
		private static final long serialVersionUID = 2365511657480612679L;
		DoubleNumericSpinner fDoubleNumericSpinner = null;
		DoubleValueProperties fDoubleValueProperties = null;
		ParameterItem fParameterItem = null;

		public DoubleValuePanel(ParameterItem item, DoubleValueProperties paramVal) {
			fDoubleNumericSpinner = new DoubleNumericSpinner();
			fParameterItem = item;
			fDoubleValueProperties = paramVal;
			fDoubleNumericSpinner.setProperties(paramVal);

			add(fDoubleNumericSpinner);
		}

		public void loadFieldContents() {
			fDoubleNumericSpinner.setProperties(fDoubleValueProperties);
		}

		public void storeFieldContents() {
			// Stores the spinner's properties object in the item rather than updating
			// fDoubleValueProperties.
			fParameterItem.setValue(fDoubleNumericSpinner.getProperties());
		}

		public boolean checkChanged() {
			return fDoubleNumericSpinner.checkChanged();
		}
	}
	public static class IntValuePanel extends RasterGroupPanel {
		private static final long serialVersionUID = -626717129275766389L;
		EditableNumericSpinner fEditableNumericSpinner = null;
		IntValueProperties fIntValueProperties = null;
		ParameterItem fParameterItem = null;

		public IntValuePanel(String title, ParameterItem item, IntValueProperties paramVal) {
			super(title);
			fEditableNumericSpinner = new EditableNumericSpinner();
			fParameterItem = item;
			fIntValueProperties = paramVal;
			fEditableNumericSpinner.setProperties(paramVal);

			add(fEditableNumericSpinner);
			setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		}

		public void loadFieldContents() {
			fEditableNumericSpinner.setProperties(fIntValueProperties);
		}

		public void storeFieldContents() {
			// The spinner's value properties replace the item's value as a whole.
			fParameterItem.setValue(fEditableNumericSpinner.getValueProperties());
		}

		public boolean checkChanged() {
			return fEditableNumericSpinner.checkChanged();
		}
	}
	public static class AnalogValuePanel extends RasterGroupPanel {
		private static final long serialVersionUID = -626717129275766389L;
		EditableNumericSpinner fEditableNumericSpinner = null;
		AnalogValueProperties fAnalogValueProperties = null;
		ParameterItem fParameterItem = null;

		public AnalogValuePanel(String title, ParameterItem item, AnalogValueProperties paramVal) {
			super(title);
			fEditableNumericSpinner = new EditableNumericSpinner();
			fParameterItem = item;
			fAnalogValueProperties = paramVal;

			add(fEditableNumericSpinner);
			setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		}

		public void loadFieldContents() {
			fEditableNumericSpinner.setProperties(fAnalogValueProperties);
		}

		public void storeFieldContents() {
			// Only the current value is copied into the stored properties object, which is then
			// set back on the item; other spinner properties are not carried over.
			fAnalogValueProperties.setCurrentValue(fEditableNumericSpinner.getValueProperties().getCurrentValue());
			fParameterItem.setValue(fAnalogValueProperties);
		}

		public boolean checkChanged() {
			return fEditableNumericSpinner.checkChanged();
		}

	}
	
	/**
	 * Edits a cam's weekday mask with seven checkboxes; bit i of the mask is day i, with Sunday at
	 * bit 0 and Saturday at bit 6.
	 */
	public static class WeekDaysPanel extends RasterGroupPanel {
		private static final long serialVersionUID = -9147186402076703354L;

		private JCheckBox ivjModeFriday = null;
		private JCheckBox ivjModeMonday = null;
		private JCheckBox ivjModeSaturday = null;
		private JCheckBox ivjModeSunday = null;
		private JCheckBox ivjModeThursday = null;
		private JCheckBox ivjModeTuesday = null;
		private JCheckBox ivjModeWednesday = null;
		/**
		 * Working copy of the mask: the checkbox listener changes it and storeFieldContents writes
		 * it to the cam.
		 */
		private Integer fLogoMode = 0;
		private CamParameter fCamParameter = null;
		private transient CheckboxListener fCheckboxListener = new CheckboxListener();
		/**
		 * Indices follow the bit order, Sunday first, so loadFieldContents can use fDays[i] for
		 * bit i. The checkbox fields are declared above, so their null initializers have already
		 * run when these getters create them; declared below, they would be reset to null after
		 * the array is built.
		 */
		private transient JCheckBox[] fDays = { getModeSunday(), getModeMonday(), getModeTuesday(), getModeWednesday(),
				getModeThursday(), getModeFriday(), getModeSaturday() };

		public WeekDaysPanel(String title) {
			super(title);
			// The title-only form adds the checkboxes directly, using each one's name as the
			// layout constraint, and sets no cam.
			for (int i = 0; i < fDays.length; i++) {
				add(fDays[i], fDays[i].getName());
			}
		}

		public WeekDaysPanel(String title, CamParameter camParameter, Integer logoMode) {
			super(title);
			fCamParameter = camParameter;
			fLogoMode = logoMode;
			VerticalRasterPanel contentPane = new VerticalRasterPanel();
			// Monday to Thursday go on the first row, Friday to Sunday on the second.
			HorizontalRasterPanel weekOnePane = new HorizontalRasterPanel();
			weekOnePane.add(getModeMonday());
			weekOnePane.add(getModeTuesday());
			weekOnePane.add(getModeWednesday());
			weekOnePane.add(getModeThursday());
			HorizontalRasterPanel weekTwoPane = new HorizontalRasterPanel();
			weekTwoPane.add(getModeFriday());
			weekTwoPane.add(getModeSaturday());
			weekTwoPane.add(getModeSunday());
			contentPane.add(weekOnePane);
			contentPane.add(weekTwoPane);
			getContentPane().add(contentPane);
			setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			setPreferredSize(new Dimension(parameterRasterWidth, 3 * RasterConstants.RASTER_SIZE + 12));
		}
		/**
		 * The mask is reread from the cam, and the checkboxes are set before the panel's listener
		 * is attached.
		 */
		public void loadFieldContents() {
			fLogoMode = fCamParameter.getLogoMode();
			CheckboxListener checkboxItemListener = fCheckboxListener;
			for (int i = 0; i < 7; i++) {
				// Example: a mask of 34 (binary 100010) selects Monday at bit 1 and Friday at bit
				// 5.
				boolean value = (fLogoMode & (1 << i)) > 0; // lsb=sonntag
				// setSelected fires item events; with the listener attached, each one would XOR
				// its bit again and undo the loaded mask.
				fDays[i].removeItemListener(checkboxItemListener);
				fDays[i].setSelected(value);
				fDays[i].addItemListener(checkboxItemListener);
			}
		}

		public void storeFieldContents() {
			fCamParameter.setLogoMode(fLogoMode);
		}

		public boolean checkChanged() {
			// A change is any difference between the cam's stored mask and the working copy.
			if (fCamParameter.getLogoMode() != fLogoMode.intValue())
				return true;

			return false;
		}

		private JCheckBox getModeFriday() {
			if (ivjModeFriday == null) {
				ivjModeFriday = new JCheckBox();
				ivjModeFriday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeFriday.setName("ModeFriday"); //$NON-NLS-1$
				ivjModeFriday.setText("Friday");
				ivjModeFriday.setBounds(15, 114, 100, 25);
			}
			return ivjModeFriday;
		}

		private JCheckBox getModeMonday() {
			if (ivjModeMonday == null) {
				ivjModeMonday = new JCheckBox();
				ivjModeMonday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeMonday.setName("ModeMonday"); //$NON-NLS-1$
				ivjModeMonday.setText("Monday");
				ivjModeMonday.setBounds(15, 18, 100, 25);
			}
			return ivjModeMonday;
		}

		private JCheckBox getModeSaturday() {
			if (ivjModeSaturday == null) {
				ivjModeSaturday = new JCheckBox();
				ivjModeSaturday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeSaturday.setName("ModeSaturday"); //$NON-NLS-1$
				ivjModeSaturday.setText("Saturday");
				ivjModeSaturday.setBounds(15, 138, 100, 25);
			}
			return ivjModeSaturday;
		}

		private JCheckBox getModeSunday() {
			if (ivjModeSunday == null) {
				ivjModeSunday = new JCheckBox();
				ivjModeSunday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeSunday.setName("ModeSunday"); //$NON-NLS-1$
				ivjModeSunday.setText("Sunday");
				ivjModeSunday.setBounds(15, 162, 100, 25);
			}
			return ivjModeSunday;
		}

		private JCheckBox getModeThursday() {
			if (ivjModeThursday == null) {
				ivjModeThursday = new JCheckBox();
				ivjModeThursday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeThursday.setName("ModeThursday"); //$NON-NLS-1$
				ivjModeThursday.setText("Thursday");
				ivjModeThursday.setBounds(15, 90, 100, 25);
			}
			return ivjModeThursday;
		}

		private JCheckBox getModeTuesday() {
			if (ivjModeTuesday == null) {
				ivjModeTuesday = new JCheckBox();
				ivjModeTuesday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeTuesday.setName("ModeTuesday"); //$NON-NLS-1$
				ivjModeTuesday.setText("Tuesday");
				ivjModeTuesday.setBounds(15, 42, 100, 25);
			}
			return ivjModeTuesday;
		}

		private JCheckBox getModeWednesday() {
			if (ivjModeWednesday == null) {
				ivjModeWednesday = new JCheckBox();
				ivjModeWednesday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
				ivjModeWednesday.setName("ModeWednesday"); //$NON-NLS-1$
				ivjModeWednesday.setText("Wednesday");
				ivjModeWednesday.setBounds(15, 66, 100, 25);
			}
			return ivjModeWednesday;
		}

		/**
		 * little helper private class
		 */
		class CheckboxListener implements java.awt.event.ItemListener {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				Object source = e.getItemSelectable();

				// Each click flips one bit with XOR; e.g. mask 2 (Monday only) and a Friday click
				// give 2 ^ 32 = 34. The listener tracks only toggles, so it depends on the boxes
				// and the mask agreeing, which loadFieldContents sets up.
				if (source == getModeMonday()) {
					fLogoMode = (fLogoMode) ^ (1 << 1);
				} else if (source == getModeTuesday()) {
					fLogoMode = (fLogoMode) ^ (1 << 2);
				} else if (source == getModeWednesday()) {
					fLogoMode = (fLogoMode) ^ (1 << 3);
				} else if (source == getModeThursday()) {
					fLogoMode = (fLogoMode) ^ (1 << 4);
				} else if (source == getModeFriday()) {
					fLogoMode = (fLogoMode) ^ (1 << 5);
				} else if (source == getModeSaturday()) {
					fLogoMode = (fLogoMode) ^ (1 << 6);
				} else if (source == getModeSunday()) {
					fLogoMode = (fLogoMode) ^ (1 << 0);
				}
			}
		}// class CheckBox listener

	}

	/**
	 * Edits an integer-or-reference value held by a ParameterItem; the item's value must be an
	 * IntegerOrBlockReference, as loadFieldContents casts it.
	 */
	public static class IntegerOrReferencePanel2 extends IntegerOrReferenceTitlePanel {
		
		private static final long serialVersionUID = -7050614477409452656L;

		private ParameterItem 		fParameterItem = null;
		
		protected Color backgroundColor = RasterConstants.RASTER_GROUP_BACKGROUND;
		
		
		/**
		 * IntegerOrReferencePanel.
		 */
		public IntegerOrReferencePanel2(ParameterItem item) {
			super(" ", " ", false);		
			fParameterItem = item;
			setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}
		
		public void loadFieldContents()
		{
			setProperties((IntegerOrBlockReference)fParameterItem.getValue());
		}
		
		public void setLabels(String title)
		{
			updateTitle(title);
		}
		
		public void storeFieldContents()
		{
			// For analog items a new AnalogOrBlockReference is built from the edited value,
			// copying the int properties, the integer and, only when a reference is chosen, the
			// reference; other items get the edited value as it is.
			if (fParameterItem.getValue() instanceof AnalogOrBlockReference)
			{
				AnalogOrBlockReference abr=new AnalogOrBlockReference();
				abr.setIntValueProperties(getValue().getIntValueProperties());
				abr.setIntValue(getValue().getValue());
				if (getValue().isReference())
					abr.setReference(getValue().getReference());
				fParameterItem.setValue(abr);
			}
			else
				fParameterItem.setValue(getValue());
		}
		
		public boolean checkChanged() {
			return super.checkChanged();
		}
		
		@Override
		protected void setSouthGap(int gap){
			// The gap is ignored; a zero-height strut fills the SOUTH slot.
			add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
			
		}
		
		@Override
		public void setBackground(Color bg){
			// Any colour passed in is replaced by backgroundColor, and every nested JPanel is
			// recoloured the same way.
			bg = backgroundColor;
			super.setBackground(bg);
			setChildPanelBackground(this, bg);
		}
		private void setChildPanelBackground(JComponent parent,Color bg){
			// Recurses only through JPanel children; other components keep their colour and their
			// children are not visited.
			for(int i = 0; i < parent.getComponentCount(); i++){
				Component child = parent.getComponent(i);
				if(child instanceof JPanel){
					child.setBackground(bg);
					setChildPanelBackground((JComponent)child, bg);
				}
			}
		}
	}
	/**
	 * On/Off radio pair for a softkey's switch state; Off is selected until loadFieldContents
	 * reads the parameter.
	 */
	public static class SwitchStatePanel extends BorderJPanel {
		private static final long serialVersionUID = 1L;
		private ButtonGroup 	ivjStateGroup = null;
		private JRadioButton 	ivjOffButton = null;
		private JRadioButton 	ivjOnButton = null;

		protected SoftkeyParameter fParameterReference;
		
		public SwitchStatePanel(SoftkeyParameter parameter) {
			fParameterReference=parameter;
			add(getOnButton(), getOnButton().getName());
			add(getOffButton(), getOffButton().getName());
		}
		
		private JRadioButton getOffButton() {
			if (ivjOffButton == null) {
				try {
					ivjOffButton = new JRadioButton();
					ivjOffButton.setName("OffButton"); //$NON-NLS-1$
					ivjOffButton.setSelected(true);
					ivjOffButton.setText("Off"); //$NON-NLS-1$
					ivjOffButton.setBounds(6, 42, 300, 22);
					// Both buttons join one ButtonGroup, so selecting one clears the other.
					getStateGroup().add(ivjOffButton);
				} catch (Throwable ivjExc) {
					handleException(ivjExc);
				}
			}
			return ivjOffButton;
		}

		private JRadioButton getOnButton() {
			if (ivjOnButton == null) {
				try {
					ivjOnButton = new JRadioButton();
					ivjOnButton.setName("OnButton"); //$NON-NLS-1$
					ivjOnButton.setText("On"); //$NON-NLS-1$
					ivjOnButton.setBounds(6, 20, 300, 22);
					getStateGroup().add(ivjOnButton);
				} catch (Throwable ivjExc) {
					handleException(ivjExc);
				}
			}
			return ivjOnButton;
		}

		private ButtonGroup getStateGroup() {
			if (ivjStateGroup == null) {
				try {
					ivjStateGroup = new ButtonGroup();
				} catch (Throwable ivjExc) {
					handleException(ivjExc);
				}
			}
			return ivjStateGroup;
		}
		
		public void loadFieldContents() {
			if (fParameterReference.isOn())
				getOnButton().setSelected(true);
			else 
				getOffButton().setSelected(true);
		}
		
		public boolean checkChanged() {
			// A change is reported when the selected button disagrees with the parameter's isOn.
			if (getOnButton().isSelected())
			{
				if (fParameterReference.isOn()==false)
					return true;
			}
			else
			{
				if (fParameterReference.isOn()==true)
					return true;
			}
			return false;
		}
		
		public void storeFieldContents() {
			// Off is stored whenever On is not selected.
			if (getOnButton().isSelected())
				fParameterReference.setSwitchState(Boolean.TRUE);
			else 
				fParameterReference.setSwitchState(Boolean.FALSE);
		}

		private void handleException(Throwable exception) {
		}

	}
	/**
	 * Sample-number combo box for an analog filter parameter; for any other parameter the panel
	 * stays empty.
	 */
	public static class IntegerParamPanel extends RasterGroupPanel {
		private static final long serialVersionUID = 1L;
		private BlockParameter parameterReference = null;
		private Integer currentValue = null;
		Component component = null;

		public IntegerParamPanel(String title, Integer value, ParameterItem paramItem) {
			super(title);
			HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
			horPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			parameterReference=paramItem.getParameter();
			currentValue = value;
			if (parameterReference instanceof AnalogFilterParameter) {
				component = new JComboBox();
				// The choices are AnalogFilterPanel.fMaxTimeItem as boxed Integers, so
				// setSelectedItem and equals below compare by value.
				for (int eachItem : AnalogFilterPanel.fMaxTimeItem) {
					((JComboBox) component).addItem(new Integer(eachItem));
				}
				horPanel.add(component);
			}
			add(horPanel);
		}
		public void loadFieldContents() {
			if (parameterReference instanceof AnalogFilterParameter)
				((JComboBox) component).setSelectedItem(currentValue);
		}
		
		public boolean checkChanged() {
			// Only analog filter parameters create the combo, so every other parameter reports no
			// change here and stores nothing.
			if (component == null) return false;
			if (parameterReference instanceof AnalogFilterParameter) {
				// Compares the selection with the value captured when the panel was built.
				if (!((JComboBox) component).getSelectedItem().equals(currentValue)) {
					return true;
				}
			} else {
				return true;
			}
			return false;
		}

		public void storeFieldContents() {
			if (component == null) return;
			if (parameterReference instanceof AnalogFilterParameter)
				((AnalogFilterParameter) parameterReference).setSampleNumber((Integer) ((JComboBox) component).getSelectedItem());
		}

	}
	
	
	/**
	 * Time base combo box for a stop watch's output time base.
	 */
	public static class TimeBasePanel extends RasterGroupPanel {

		private static final long serialVersionUID = 1L;
		private JComboBox fTimeBaseCombo = null;
		protected BlockParameter fParameterReference;
		public TimeBasePanel(String title, TimeBase value, ParameterItem paramItem) {
			super(title);
			fParameterReference=paramItem.getParameter();
			fTimeBaseCombo = new JComboBox();
			DefaultComboBoxModel comboBoxModel = null;
			// The model is filled only for stop watches.
			if(fParameterReference instanceof StopWatchParameter){
				comboBoxModel = new DefaultComboBoxModel(TimeBase.getDefaultTimeBases());
			}
			fTimeBaseCombo.setModel(comboBoxModel);
			fTimeBaseCombo.setRenderer(new StopWatchPanel.TimeBaseListCellRender());
			fTimeBaseCombo.setPreferredSize(new Dimension(5*RasterConstants.RASTER_SIZE,RasterConstants.JTEXT_COMOBOX_HEIGHT));
			HorizontalRasterPanel contentPane = new HorizontalRasterPanel();
			contentPane.add(fTimeBaseCombo);
			getContentPane().add(contentPane);
			setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		}
		public void loadFieldContents() {
			if(fParameterReference instanceof StopWatchParameter){
				ComboBoxModel comboBoxModel = fTimeBaseCombo.getModel();
				int modelSize = comboBoxModel.getSize();
				for (int i = 0; i < modelSize; i ++) {
					// Matched by time base key rather than by object; if no key matches, the
					// selection is left unchanged.
					if (((TimeBase)comboBoxModel.getElementAt(i)).getTimeBaseKey() == ((StopWatchParameter)fParameterReference).getOutputTimeBase().getTimeBaseKey()) {
						fTimeBaseCombo.setSelectedIndex(i);
						return;
					}
				}
				return ;
			}
		}
		
		public boolean checkChanged() {
			if(fParameterReference instanceof StopWatchParameter && ((StopWatchParameter)fParameterReference).getOutputTimeBase().getTimeBaseKey() !=
				((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey()){
				return true;
			}
			
			return false;
		}

		public void storeFieldContents() {
			if(fParameterReference instanceof StopWatchParameter){
				((StopWatchParameter) fParameterReference).getOutputTimeBase().setTimeBaseKey(((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey());
			}
		}
	}
	
	public static class BooleanParamPanel extends RasterGroupPanel {
		private static final long serialVersionUID = 1L;
		private JCheckBox fCheckBox = null;
		/**
		 * Value captured at construction; loadFieldContents and checkChanged read it, and
		 * storeFieldContents does not update it.
		 */
		private Boolean fCheckValue = false;
		private BlockParameter param = null;
		public BooleanParamPanel(String title,ParameterItem item, Boolean paramVal,String text) {
			super(title);
			HorizontalRasterPanel hrp = new HorizontalRasterPanel();
			fCheckBox = new JCheckBox(text);
			fCheckBox.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			hrp.add(fCheckBox);
			add(hrp);
			fCheckValue = paramVal;
			param = item.getParameter();
			setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
		}

		public void loadFieldContents() {
			
			fCheckBox.setSelected(fCheckValue);
		}

		public boolean checkChanged() {
			// isSelected returns a primitive boolean, so fCheckValue is unboxed and compared by
			// value; a null value would throw here.
			if(fCheckValue!=fCheckBox.isSelected())
				return true;
			return false;
		}

		public void storeFieldContents() {
			// Only MaxMin parameters are written; for any other parameter store does nothing.
			if(param instanceof MaxMinParameter)
				((MaxMinParameter)param).setResetMaxMin(fCheckBox.isSelected());
		}
		
	}
	
	/**
	 * Shows the sensor panel of an analog parameter reduced to the gain and offset rows whose
	 * items the UDF exposes.
	 */
	public static class GainOffsetValuePanel extends JPanel{
		private static final long serialVersionUID = 1L;
		protected MeasurementPanel.SensorPanel fSensorPanel;
		
		public GainOffsetValuePanel(Analog analog,List<UDFParameterItem> items){
			setLayout(new BorderLayout(0, 0));
			setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fSensorPanel=getSensorPanel(analog.getMeasurement().getSensor());
			// The measurement range and message parts of the adjustable-range panel are always
			// hidden here.
			if(fSensorPanel instanceof MeasurementPanel.SensorAdjustableMeasurementRangePanel) {
				((MeasurementPanel.SensorAdjustableMeasurementRangePanel)fSensorPanel).getMeasurementRangePanel().setVisible(false);
				((MeasurementPanel.SensorAdjustableMeasurementRangePanel)fSensorPanel).getMessageLabel().setVisible(false);
			}
			fSensorPanel.setSensor(analog.getMeasurement().getSensor());
			// Both rows start hidden and each is shown only for an A (gain) or B (offset) item,
			// labelled in blue with the UDF identifier and a colon.
			fSensorPanel.getLblGain().setVisible(false);
			fSensorPanel.getLblOffset().setVisible(false);
			fSensorPanel.getGainSpinner().setVisible(false);
			fSensorPanel.getOffsetSpinner().setVisible(false);
			for(UDFParameterItem item:items) {
				// Matches on the direct source item's identifier, whereas init grouped these items
				// by the root source item.
				ParameterItem srcItem = item.getSourceParameterItem();
				if(srcItem.getIdentifier().equals("A")) {
					fSensorPanel.getLblGain().setVisible(true);
					fSensorPanel.getLblGain().setText(item.getIdentifier().concat(":"));
					fSensorPanel.getLblGain().setForeground(Color.BLUE);
					fSensorPanel.getGainSpinner().setVisible(true);
				}else
				if(srcItem.getIdentifier().equals("B")) {
					fSensorPanel.getLblOffset().setVisible(true);
					fSensorPanel.getLblOffset().setText(item.getIdentifier().concat(":"));
					fSensorPanel.getLblOffset().setForeground(Color.BLUE);
					fSensorPanel.getOffsetSpinner().setVisible(true);
				}
			}
			add(fSensorPanel);
		}

		/**
		 * The reflective call in UDFBlockPanel.loadFieldContents catches a thrown ProgramException
		 * and rethrows it as NoSuchMethodError.
		 */
		public void loadFieldContents() throws ProgramException
		{
			fSensorPanel.loadFieldContents();
		}
		
		public boolean checkFieldContents()
		{
			return fSensorPanel.checkFieldContents();
		}
		
		public boolean checkChanged()
		{
			return fSensorPanel.checkChanged();
		}

		public void storeFieldContents() {
			fSensorPanel.storeFieldContents();
		}
		
		private MeasurementPanel.SensorPanel getSensorPanel(Measurement.Sensor sensor)
		{
			MeasurementPanel.SensorPanel sensorPanel = null;
			// Compares exact classes, so a subclass of one of these sensors falls through to the
			// plain SensorPanel; the three current and voltage sensors share the adjustable-range
			// panel, and both PT100 classes share SensorPT100Panel.
			if(sensor.getClass() == Measurement.Sensor0to10V.class)
				sensorPanel = new MeasurementPanel.SensorAdjustableMeasurementRangePanel();
			if(sensor.getClass() == Measurement.Sensor4to20mA.class)
				sensorPanel = new MeasurementPanel.SensorAdjustableMeasurementRangePanel();
			if(sensor.getClass() == Measurement.Sensor0to20mA.class)
				sensorPanel = new MeasurementPanel.SensorAdjustableMeasurementRangePanel();
			if(sensor.getClass() == Measurement.SensorPT100.class)
				sensorPanel = new MeasurementPanel.SensorPT100Panel();
			if(sensor.getClass() == Measurement.SensorPT100Invers.class)
				sensorPanel = new MeasurementPanel.SensorPT100Panel();
			if(sensorPanel == null)
				sensorPanel = new MeasurementPanel.SensorPanel();
			return sensorPanel;
		}
		
		/**
		 * Forces the group background on this panel and all its child panels
		 */
		@Override
		public void setBackground(Color bg){
			bg = RasterConstants.RASTER_GROUP_BACKGROUND;
			super.setBackground(bg);
			setChildPanelBackground(this, bg);
		}
		private void setChildPanelBackground(JComponent parent,Color bg){
			// Recurses only through JPanel children; other components keep their colour and their
			// children are not visited.
			for(int i = 0; i < parent.getComponentCount(); i++){
				Component child = parent.getComponent(i);
				if(child instanceof JPanel){
					child.setBackground(bg);
					setChildPanelBackground((JComponent)child, bg);
				}
			}
		}
	}
	
	/**
	 * Wraps the average value parameter panel and shows only the SN and ST rows that the UDF
	 * exposes.
	 */
	public static class AverageValueUDFPanel extends RasterGroupPanel {
		private static final long serialVersionUID = 1L;
		AverageValuePanel.AverageValueParameterPanel fAverageValueParameterPanel = null;
		public AverageValueUDFPanel(AverageValueParameter avgP,List<UDFParameterItem> items) {
			super("SN/ST");
			fAverageValueParameterPanel=new AverageValuePanel.AverageValueParameterPanel(avgP);
			fAverageValueParameterPanel.getSampleNumPanel().setVisible(false);
			fAverageValueParameterPanel.getSampleTimePanel().setVisible(false);
			for(UDFParameterItem parameterItem:items) {
				ParameterItem srcParamItem = parameterItem.getRootSourceParameterItem();
				// Hidden rows are shown again only for a present item, labelled in blue with the
				// UDF identifier and a colon.
				if ("SN".equals(srcParamItem.getIdentifier())) {
					fAverageValueParameterPanel.getSampleNumPanel().setVisible(true);
					fAverageValueParameterPanel.getSampleNumLabel().setText(parameterItem.getIdentifier().concat(":"));
					fAverageValueParameterPanel.getSampleNumLabel().setForeground(Color.BLUE);
					continue;
				}
				if ("ST".equals(srcParamItem.getIdentifier())) {
					fAverageValueParameterPanel.getSampleTimePanel().setVisible(true);
					fAverageValueParameterPanel.getSampleTimeLabel().setText(parameterItem.getIdentifier().concat(":"));
					fAverageValueParameterPanel.getSampleTimeLabel().setForeground(Color.BLUE);
					continue;
				}
			}
			add(fAverageValueParameterPanel);
		}
		public void loadFieldContents () {
			fAverageValueParameterPanel.loadFieldContents();
		}
		
		public boolean checkChanged() {
			return fAverageValueParameterPanel.checkChanged();
		}
		public boolean checkFieldContents() {
			return fAverageValueParameterPanel.checkFieldContents();
		}
		public void storeFieldContents() {
			fAverageValueParameterPanel.storeFieldContents();
		}
	}

	/**
	 * Edits the timers of a stairs or comfort switch: a main time, an off time and two warning
	 * timers, plus a checkbox that replaces the warning values with defaults. As an inner class it
	 * reads the enclosing panel's reference list and parameter, and it follows unit changes of the
	 * time panels to keep the warning panels in the same unit.
	 */
	public class SwitchPanel extends JPanel implements PropertyChangeListener,java.awt.event.ItemListener
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Main time panel, built for a T or TL item.
		 */
		private TimeValueOrReferencePanel	fTimeOrReferencePanel;
		/**
		 * Built for a TH item.
		 */
		private TimeValueOrReferencePanel	fTimeOffPanel;
		private TimeOrReferenceSycnPanel	fTimeToWarningPanel;
		private TimeOrReferenceSycnPanel	fWarningTimePanel;

		/**
		 * Panel with Border with Warning time to set properties
		 */
		private JPanel						fTimeToWarningBorderPanel;
		
		/**
		 * Panel with Border Warning time to set properties
		 */
		private JPanel						fWarningTimeBorderPanel;
		
		/**
		 * CheckBox to use default properties 
		 */
		private JCheckBox					fUseDefault;
		private BlockParameter				fBlockParameter;
		
		/**
		 * Unit of the main time, set on load and on every unit change; storeFieldContents and the
		 * default values read it, so loadFieldContents or a unit change must come first.
		 */
		private TimeUnit					fTimeUnit;
		
		public SwitchPanel(BlockParameter parameter,List<UDFParameterItem> items) {
			setLayout(new RasterFlowLayout(new DefaultVerticalRule()));
			fBlockParameter=parameter;
			for(int i=0;i<items.size();i++) {
				ParameterItem srcItem = items.get(i).getSourceParameterItem();
				// Only items whose source value is TimeValueProperties get a panel; the role comes
				// from the source identifier and the title from the UDF identifier.
				if (srcItem.getValue() instanceof TimeValueProperties) {
					String identifier=items.get(i).getIdentifier();
					if (srcItem.getIdentifier().equals("T")||
							srcItem.getIdentifier().equals("TL")) {
						// Uses the enclosing factory, so the timer is picked and converted exactly
						// as for one-item time panels; the panel reports unit changes to this
						// SwitchPanel both as a property change and through the reference unit
						// listener.
						fTimeOrReferencePanel =UDFBlockPanel.this.createParameterJPanel(identifier, (TimeValueProperties)srcItem.getValue(), srcItem);
						fTimeOrReferencePanel.setTitle(identifier);
						fTimeOrReferencePanel.addPropertyChangeListener(TimeValueOrReferencePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
						fTimeOrReferencePanel.addReferenceTimeUnitChangedListener(this);
					}else 
						if (srcItem.getIdentifier().equals("TH")) {
						fTimeOffPanel = UDFBlockPanel.this.createParameterJPanel(identifier, (TimeValueProperties)srcItem.getValue(), srcItem);
						fTimeOffPanel.setTitle(identifier);
							fTimeOffPanel.addPropertyChangeListener(TimeValueOrReferencePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
							fTimeOffPanel.addReferenceTimeUnitChangedListener(this);
					}else 
						if(srcItem.getIdentifier().equals("T!")) {
						Hardware hw = fBlockParameter.getBlock().getHardware();
						TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
						Timer timerToWarning = null;
						// init builds SwitchPanel only for stairs and comfort switches, so one of
						// these two branches always sets the timer.
						if (fBlockParameter instanceof StairsSwitchParameter)
							timerToWarning = ((StairsSwitchParameter) fBlockParameter).getTimerToWarning();
						else if (fBlockParameter instanceof ComfortSwitchParameter)
							timerToWarning = ((ComfortSwitchParameter) fBlockParameter).getTimerToWarning();
						timerToWarning.convertTimerTo(availableTimeUnits);
						fTimeToWarningPanel = new TimeOrReferenceSycnPanel(timerToWarning);
						fTimeToWarningPanel.setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
						fTimeToWarningPanel.updateTitle(identifier);
						fTimeToWarningPanel.setName("TimerToWarning");
						fTimeToWarningPanel.setReferenceList(UDFBlockPanel.this.blocksForReference);
						// Reference choice follows the UDF block's own parameter here, not the
						// source parameter as in the factory.
						fTimeToWarningPanel.setReferenceVisability(UDFBlockPanel.this.fParameterReference.isValueOrReference());
						fTimeToWarningBorderPanel = new JPanel(new BorderLayout(0, 0));
						fTimeToWarningBorderPanel.add(fTimeToWarningPanel);
					}else 
						if(srcItem.getIdentifier().equals("T!L")) {
						Hardware hw = fBlockParameter.getBlock().getHardware();
						TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");

						Timer warningTimer = null;
						if (fBlockParameter instanceof StairsSwitchParameter)
							warningTimer = ((StairsSwitchParameter) fBlockParameter).getWarningTimer();
						else if (fBlockParameter instanceof ComfortSwitchParameter)
							warningTimer = ((ComfortSwitchParameter) fBlockParameter).getWarningTimer();
						warningTimer.convertTimerTo(availableTimeUnits);
						Block lBlock = fBlockParameter.getBlock();
						fWarningTimePanel = new TimeOrReferenceSycnPanel(warningTimer);
						fWarningTimePanel.setPreferredSize(new Dimension(parameterRasterWidth, 2 * RasterConstants.RASTER_SIZE + 12));
						fWarningTimePanel.updateTitle(identifier);
						fWarningTimePanel.setName("WarningTimer");
						// Builds its own reference list with the same call init uses instead of
						// reading the shared field.
						fWarningTimePanel.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
						fWarningTimePanel.setReferenceVisability(UDFBlockPanel.this.fParameterReference.isValueOrReference());
						fWarningTimeBorderPanel = new JPanel(new BorderLayout(0, 0));
						fWarningTimeBorderPanel.add(fWarningTimePanel);
					}
				}
			}
			if (fTimeOrReferencePanel != null)
				add(fTimeOrReferencePanel);
			if (fTimeOffPanel != null)
				add(fTimeOffPanel);
			//additional special panel for warning setting
			if (fTimeToWarningBorderPanel != null) {
				// The checkbox row goes above the time-to-warning panel; panels are added in the
				// order main time, off time, checkbox, time to warning, warning time.
				HorizontalRasterPanel panel = new HorizontalRasterPanel();
				panel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
				fUseDefault = new JCheckBox(Language.getString("stairsSwitch.useDefaultWarningproperties", "Use default Warning"));
				fUseDefault.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
				fUseDefault.addActionListener(new UseDefaultButtonListener());
				panel.add(fUseDefault);
				add(panel);
				add(fTimeToWarningBorderPanel);
			}
			if (fWarningTimeBorderPanel != null) {
				// The checkbox is created at most once; with only a T!L item present it goes in a
				// plain left-aligned row instead.
				if (fUseDefault == null) {
					JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					fUseDefault = new JCheckBox(Language.getString("stairsSwitch.useDefaultWarningproperties","Use default Warning"));
					fUseDefault.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
					fUseDefault.addActionListener(new UseDefaultButtonListener());
					panel.add(fUseDefault);
					add(panel);
				}
				add(fWarningTimeBorderPanel);
			}
		}

		public void loadFieldContents() {
			if (fTimeOrReferencePanel != null)
				fTimeOrReferencePanel.loadFieldContents();
			if (fTimeOffPanel != null)
				fTimeOffPanel.loadFieldContents();
			if (fTimeToWarningPanel != null)
				fTimeToWarningPanel.loadFieldContents();
			if (fWarningTimePanel != null)
				fWarningTimePanel.loadFieldContents();
			
			if (fBlockParameter instanceof StairsSwitchParameter) {
				// Stairs switches take the unit from the main timer's current value, comfort
				// switches from the high timer.
				fTimeUnit = ((StairsSwitchParameter) fBlockParameter).getParamTime().getCurrentValue();
			} else if (fBlockParameter instanceof ComfortSwitchParameter) {
				fTimeUnit = ((ComfortSwitchParameter) fBlockParameter).getHTimer().getParamTime();
			}
			
			boolean useDefaultWarningValues = false;
			if (fBlockParameter instanceof StairsSwitchParameter)
				useDefaultWarningValues = ((StairsSwitchParameter) fBlockParameter).getUserDefaultState();
			else if (fBlockParameter instanceof ComfortSwitchParameter)
				useDefaultWarningValues = ((ComfortSwitchParameter) fBlockParameter).getUserDefaultState();
			if (fUseDefault != null)
				fUseDefault.setSelected(useDefaultWarningValues);
			// With defaults chosen, the warning inputs are locked.
			setWarningInputs(!useDefaultWarningValues);
			// Reads the hardware from the wiring diagram of the active drawing view, so an active
			// LogoDrawing view must exist while loading.
			WiringDiagram wd = ((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
			if (wd.getHardware() instanceof Logo8) {
				// On Logo8 hardware, except for a KOP diagram with defaults off, a warning value
				// that is a reference disables the default checkbox and that panel's reference
				// list.
				if (!(wd instanceof WiringDiagramKop) || useDefaultWarningValues) {
					TimeValueProperties value1 = null;
					if (fTimeToWarningPanel != null)
						value1 = fTimeToWarningPanel.getTimer().getParamTimeProperties();
					TimeValueProperties value2 = null;
					if (fWarningTimePanel != null)
						value2 = fWarningTimePanel.getTimer().getParamTimeProperties();
					boolean useDefaultEnableState = true;
					if (value1 != null && value1.isReference())
						useDefaultEnableState = false;
					if (value2 != null && value2.isReference())
						useDefaultEnableState = false;
					if (fUseDefault != null)
						fUseDefault.setEnabled(useDefaultEnableState);
					if (value1 != null && value1.isReference())
						fTimeToWarningPanel.getReferenceList().setEnabled(false);
					if (value2 != null && value2.isReference())
						fWarningTimePanel.getReferenceList().setEnabled(false);
				}
			}
		}

		private void setWarningInputs(boolean enable) {
			if (fTimeToWarningBorderPanel != null) {
				fTimeToWarningBorderPanel.setEnabled(enable);
				fTimeToWarningPanel.setEnabled(enable);
			}

			if (fWarningTimeBorderPanel != null) {
				fWarningTimeBorderPanel.setEnabled(enable);
				fWarningTimePanel.setEnabled(enable);
			}
		}

		
		public boolean checkChanged() {
			// The default checkbox state counts as a change before any timer is compared.
			if (fBlockParameter instanceof StairsSwitchParameter) {
				StairsSwitchParameter param = (StairsSwitchParameter) fBlockParameter;
				boolean oldValue = param.getUserDefaultState();
				if (fUseDefault != null && fUseDefault.isSelected() != oldValue)
					return true;
			}
			if (fBlockParameter instanceof ComfortSwitchParameter) {
				ComfortSwitchParameter param = (ComfortSwitchParameter) fBlockParameter;
				boolean oldValue = param.getUserDefaultState();
				if (fUseDefault != null && fUseDefault.isSelected() != oldValue)
					return true;
			}

			if (fTimeOrReferencePanel != null && fTimeOrReferencePanel.checkChanged())
				return true;
			if (fTimeOffPanel != null && fTimeOffPanel.checkChanged())
				return true;
			if (fTimeToWarningPanel != null && fTimeToWarningPanel.checkChanged())
				return true;
			if (fWarningTimePanel != null && fWarningTimePanel.checkChanged())
				return true;

			return false;
		}
		/**
		 * Returns false at the first panel whose contents fail their own check.
		 */
		public boolean checkFieldContents(){
			if (fTimeOrReferencePanel != null && ! fTimeOrReferencePanel.checkFieldContents())
				return false;
			if (fTimeOffPanel != null && ! fTimeOffPanel.checkFieldContents())
				return false;
			if (fTimeToWarningPanel != null && ! fTimeToWarningPanel.checkFieldContents())
				return false;
			if (fWarningTimePanel != null && ! fWarningTimePanel.checkFieldContents())
				return false;

			return true;
		}

		public void storeFieldContents() {
			// The default flag is stored before any timer.
			if (fBlockParameter instanceof StairsSwitchParameter && fUseDefault != null) {
				((StairsSwitchParameter) fBlockParameter).setUserDefaultState(fUseDefault.isSelected());
			}
			if (fBlockParameter instanceof ComfortSwitchParameter && fUseDefault != null) {
				((ComfortSwitchParameter) fBlockParameter).setUserDefaultState(fUseDefault.isSelected());
			}

			if (fTimeOrReferencePanel != null)
				fTimeOrReferencePanel.storeFieldContents();
			if (fTimeOffPanel != null)
				fTimeOffPanel.storeFieldContents();

			if (fTimeToWarningPanel != null) {
				Timer timerToWarning = null;
				if (fBlockParameter instanceof StairsSwitchParameter)
					timerToWarning = ((StairsSwitchParameter) fBlockParameter).getTimerToWarning();
				else if (fBlockParameter instanceof ComfortSwitchParameter)
					timerToWarning = ((ComfortSwitchParameter) fBlockParameter).getTimerToWarning();
				// The time-to-warning timer is reset to zero in the main time's unit before its
				// panel writes, so the value lands in that unit; this needs fTimeUnit to be set.
				timerToWarning.setParamTime(0,0,fTimeUnit.getUnitKey());
				fTimeToWarningPanel.storeFieldContents();
			}
			if (fWarningTimePanel != null) {
				Timer warningTimer = null;
				if (fBlockParameter instanceof StairsSwitchParameter)
					warningTimer = ((StairsSwitchParameter) fBlockParameter).getWarningTimer();
				else if (fBlockParameter instanceof ComfortSwitchParameter)
					warningTimer = ((ComfortSwitchParameter) fBlockParameter).getWarningTimer();
				// The warning timer takes the main time's unit object before its panel writes.
				warningTimer.setParamTime(fTimeUnit);
				fWarningTimePanel.storeFieldContents();
			}
			if ((fBlockParameter instanceof StairsSwitchParameter || fBlockParameter instanceof ComfortSwitchParameter) && fUseDefault != null) {
				// After all timers are stored, the parameter and the default flag are passed to
				// FigureTool.changeParamInputFigures.
				FigureTool.changeParamInputFigures(fBlockParameter, fUseDefault.isSelected());
			}
		}

		protected void setDefaultWarningValues() {
			// push the default values to the sub panels so they can be "previewed" before they are committed to the parameter.
			if (fTimeToWarningPanel != null) {
				// Default values never carry a reference, so the reference choice is cleared
				// first.
				fTimeToWarningPanel.setReferenceAndButton(false);
				if (fBlockParameter instanceof StairsSwitchParameter) {
					// Stairs defaults come from the parameter for the current unit; comfort
					// defaults are a fresh time object with the same unit key.
					fTimeToWarningPanel.setTimeUnit(((StairsSwitchParameter) fBlockParameter).getDefaultTimeToWarning(fTimeUnit));
				} else if (fBlockParameter instanceof ComfortSwitchParameter) {
					fTimeToWarningPanel.setTimeUnit(TimeUnit.getNewTimeObject(fTimeUnit.getUnitKey()));
				}
			}
			if (fWarningTimePanel != null) {
				fWarningTimePanel.setReferenceAndButton(false);
				if (fBlockParameter instanceof StairsSwitchParameter) {
					fWarningTimePanel.setTimeUnit(((StairsSwitchParameter) fBlockParameter).getDefaultWarningTime(fTimeUnit));
				} else if (fBlockParameter instanceof ComfortSwitchParameter) {
					fWarningTimePanel.setTimeUnit(TimeUnit.getNewTimeObject(fTimeUnit.getUnitKey()));
				}
			}
		}
		/**
		 * Listens to time unit changes of the time panels and updates the warning panels.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The event's new value must be a TimeUnit.
			fTimeUnit = (TimeUnit) evt.getNewValue();
			setTimeUnits();
		}
		/**
		 * listens to the editable panels
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only a selected TimeUnit in a combo box counts; deselect events are ignored so each
			// change is handled once.
			if (!(e.getSource() instanceof JComboBox))
				return;
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;
			if (!(e.getItem() instanceof TimeUnit))
				return;
			fTimeUnit = (TimeUnit) e.getItem();
			setTimeUnits();
		}

		private void setTimeUnits() {
			setWarningLabels(fTimeUnit);
			// Defaults are reapplied only while the checkbox is checked, so hand-entered warning
			// values survive a unit change.
			if (fUseDefault != null && fUseDefault.isSelected())
				setDefaultWarningValues();
		}

		private void setWarningLabels(TimeUnit value) {
			if (fTimeToWarningPanel != null)
				fTimeToWarningPanel.setTimeUnitKey(value);
			if (fWarningTimePanel != null)
				fWarningTimePanel.setTimeUnitKey(value);
		}

		public class UseDefaultButtonListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Checking previews the defaults and locks the inputs; clearing unlocks them but
				// leaves the previewed values in place.
				if (fUseDefault.isSelected()) {
					setDefaultWarningValues();
					setWarningInputs(false);
				} else
					setWarningInputs(true);
			}
		}
	}
	/**
	 * Load and store do nothing and checkChanged is always false, so these read-only panels never
	 * mark the dialog as changed.
	 */
	public static class DefaultParamPanel extends RasterGroupPanel{

		private static final long serialVersionUID = 1L;

		public DefaultParamPanel(String title) {
			super(title);
		}

		public void loadFieldContents() {
			
		}

		public boolean checkChanged() {
			return false;
		}

		public void storeFieldContents() {
			
		}
	}
}
