/*
 * Extends the block-number panel for digital markers with a section that lists the special markers
 * M8 and M25 to M31. setLabels builds that section only for blocks whose prefix is "M" and whose
 * diagram is not a WiringDiagramUDF. Each listed marker that is still free in the diagram becomes
 * a link that writes its name into coboBlockNumber. A second, radio-button variant built by
 * initSpecialMarkerPanel is kept in step with the combo through actionPerformed and numberChanged.
 * Until that method has run, map_marker_radiobtn stays null and numberChanged does nothing.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.LinkedLabel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MarkerPanel extends BlockNumberChangePanel implements ActionListener
{

	/**
	 * One label per special marker, in the fixed order M8, M25, M26 up to M31; the array is
	 * created once, but its eight entries are replaced on each initSpecialMarkerLinkPanel call.
	 */
	private LinkedLabel[] fLblAddtional;
	
	/**
	 * Set only by initSpecialMarkerPanel; the map keys are the radio texts such as "M25", which
	 * numberChanged matches against the combo's selected item.
	 */
	private ButtonGroup btnGrp_specialMarkers;
	private Map<String, JRadioButton> map_marker_radiobtn;
	/**
	 * Reverse lookup from a clicked link label to the marker name it stands for, e.g. the M29
	 * label maps to "M29"; it is cleared and refilled on every panel build.
	 */
	private Map<LinkedLabel,String> map_label_marker;
	
	
	public MarkerPanel()
	{

	}

	/**
	 * constructor
	 * 
	 * @param panels The panels of the marker dialog.
	 * @param parameterReference This is the marker parameter instance.
	 * @param simulationMode The simulation Mode.
	 */
	public MarkerPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);

	}

	/**
	 * This initializes the marker dialog.
	 */
	public void setLabels()
	{

		lBlockNumber.setText(Language.getString("dialog.parameter.marker.markerNumber", "Marker number:"));
		Block block;

		try
		{
			// The cast and the block lookups sit inside the try, so any exception here or while
			// building the section is caught below and the dialog then shows no special-marker
			// section.
			block = ((BlockParameter) fParameterReference).getBlock();
			Hardware hardware = block.getHardware();
			// Only marker blocks get the special-marker section; blocks with other prefixes keep
			// just the number label set above.
			if (!block.getNumberPrefix().equals("M"))
			{
				return;
			}
			fHelpLabel.setText(" ");
			// Blocks inside a WiringDiagramUDF stop here, after the help text was blanked, so they
			// get no special-marker section.
			if (block.getWiringDiagram() instanceof WiringDiagramUDF)
			{
				return;
			}
			// The maximum digital marker count decides which special markers are shown; for
			// example, a count of 27 shows M8, M25, M26 and M27 only.
			int markerCount = block.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
			
			
			((VerticalRasterPanel)fInputPanel).addVerticalRasterGap();
			fInputPanel.add(initSpecialMarkerLinkPanel(hardware,markerCount));
		}
		catch (Exception ex)
		{
			// The failure is only reported on standard output, and the exception itself is
			// dropped.
			System.out.println("Error occur in MarkerPanel.");
		}
	}
	
	public void loadFieldContents()
	{
		super.loadFieldContents();
		// Syncs the special-marker radio buttons with the number that the superclass has just
		// loaded into the combo.
		numberChanged();
	}
	
	public JComponent initSpecialMarkerLinkPanel(Hardware hardware,int markerCount)
	{
		RasterGroupPanel groupPanel = new RasterGroupPanel("dialog.options.color.backgroundSF", "Special Flag Background");
		VerticalRasterPanel panel_SpecialMarker = new VerticalRasterPanel();
		groupPanel.getContentPane().add(panel_SpecialMarker);
		// Eight fixed rows, one per special-marker label, filled below in the same order as
		// fLblAddtional.
		LeftHorizontalRasterPanel lable0 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable1 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable2 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable3 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable4 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable5 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable6 =new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel lable7 =new LeftHorizontalRasterPanel();
		
		panel_SpecialMarker.add(lable0);
		panel_SpecialMarker.add(lable1);
		panel_SpecialMarker.add(lable2);
		panel_SpecialMarker.add(lable3);
		panel_SpecialMarker.add(lable4);
		panel_SpecialMarker.add(lable5);
		panel_SpecialMarker.add(lable6);
		panel_SpecialMarker.add(lable7);
		
		// The map is reused across rebuilds; clearing it drops the labels of an earlier build,
		// which are replaced below.
		if (map_label_marker == null)
		{
			map_label_marker = new HashMap<LinkedLabel, String>();
		}
		map_label_marker.clear();
		
		if(fLblAddtional==null)
		{
			fLblAddtional = new LinkedLabel[8];
		}
		fLblAddtional[0] = new LinkedLabel("M8 = " + Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		map_label_marker.put(fLblAddtional[0], "M8");
		String stringM25 = "M25 = ", stringM26 = "M26 = ";
		// Only M25 and M26 change their wording with the hardware: Logo8 gets the white-backlight
		// texts, and all other hardware gets the generic backlight texts.
		if(hardware instanceof Logo8)
		{
			stringM25 +=Language.getString("block.Marker.OnBoardLCDWhite", "LOGO! Display white backlight");
			stringM26 +=Language.getString("block.Marker.TDLCDWhite", "LOGO! TD white backlight");
		}
		else
		{
			stringM25 +=Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight");
			stringM26 +=Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight");
		}
		groupPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 9 + 12));
		fLblAddtional[1] = new LinkedLabel(stringM25);
		map_label_marker.put(fLblAddtional[1], "M25");
		fLblAddtional[2] = new LinkedLabel(stringM26);
		map_label_marker.put(fLblAddtional[2], "M26");
		fLblAddtional[3] = new LinkedLabel("M27 = "+Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
		map_label_marker.put(fLblAddtional[3], "M27");
		fLblAddtional[4] = new LinkedLabel("M28 = "+Language.getString("block.Marker.OnBoardLCDYellow", "LOGO! Display yellow backlight"));
		map_label_marker.put(fLblAddtional[4], "M28");
		
		fLblAddtional[5] = new LinkedLabel("M29 = "+Language.getString("block.Marker.OnBoardLCDRed", "LOGO! Display red backlight"));
		map_label_marker.put(fLblAddtional[5], "M29");
		fLblAddtional[6] = new LinkedLabel("M30 = "+Language.getString("block.Marker.TDLCDYellow", "LOGO! TD yellow backlight"));
		map_label_marker.put(fLblAddtional[6], "M30");
		fLblAddtional[7] = new LinkedLabel("M31 = "+Language.getString("block.Marker.TDLCDRed", "LOGO! TD red backlight"));
		map_label_marker.put(fLblAddtional[7], "M31");
		
		lable0.add(fLblAddtional[0]);
		lable1.add(fLblAddtional[1]);
		lable2.add(fLblAddtional[2]);
		lable3.add(fLblAddtional[3]);
		lable4.add(fLblAddtional[4]);
		lable5.add(fLblAddtional[5]);
		lable6.add(fLblAddtional[6]);
		lable7.add(fLblAddtional[7]);
		
		// A label is visible only when the hardware's marker count reaches its number; hidden
		// labels still receive their link state in the loop below.
		fLblAddtional[0].setVisible(markerCount >= 8);
		fLblAddtional[1].setVisible(markerCount >= 25);
		fLblAddtional[2].setVisible(markerCount >= 26);
		fLblAddtional[3].setVisible(markerCount >= 27);
		fLblAddtional[4].setVisible(markerCount >= 28);
		fLblAddtional[5].setVisible(markerCount >= 29);
		fLblAddtional[6].setVisible(markerCount >= 30);
		fLblAddtional[7].setVisible(markerCount >= 31);
		  
		// Shared by every linked label: the event source is looked up in map_label_marker, and its
		// name, e.g. "M30", becomes the combo selection.
		Action labelClickAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				LinkedLabel enteredLabel = (LinkedLabel) e.getSource();
				String targetText = map_label_marker.get(enteredLabel);
				coboBlockNumber.setSelectedItem(targetText);
			}
		};
		Block block = ((BlockParameter) fParameterReference).getBlock();
		// Sorted because Arrays.binarySearch below needs ascending order; a negative search result
		// means the marker number is not free.
		int[] freeInputNumbers = block.getWiringDiagram().getFreeNumbers(block.getNumberType());
		Arrays.sort(freeInputNumbers);
		
		// only markers that are still free in the diagram get a clickable link
		for (LinkedLabel label : fLblAddtional) 
		{
			String targetText = map_label_marker.get(label);
	        // Drops the leading "M" (e.g. "M25" gives 25) so the name can be compared with the
	        // free numbers.
	        int num = Integer.parseInt(targetText.substring(1));
	        if(Arrays.binarySearch(freeInputNumbers, num)<0)
	        {
	        	label.setNeedLink(false);
	        }
	        else
	        {
	        	label.setNeedLink(true);
	        	label.addAction(labelClickAction);
			}
		}
		groupPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return groupPanel;
	}

	public JComponent initSpecialMarkerPanel(int maxMarkerCount)
	{
		// Two rows of three cells hold at most the six radio buttons M8 and M25 to M29.
		JPanel panel_SpecialMarker = new JPanel(new GridLayout(2, 3));
		// The button group and the map are created only in this first branch; the later branches
		// rely on them, which holds because any count of 25 or more is also at least 8.
		if(maxMarkerCount >= 8)
		{
			btnGrp_specialMarkers = new ButtonGroup();
			map_marker_radiobtn = new HashMap<String, JRadioButton>();
			JRadioButton radio_m8 = new JRadioButton("M8");
			radio_m8.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m8);
			panel_SpecialMarker.add(radio_m8);
			map_marker_radiobtn.put("M8", radio_m8);
			// A radio is disabled when checkExistsInDiagram reports its number as present, so it
			// is shown but cannot be chosen.
			radio_m8.setEnabled(!checkExistsInDiagram(8));	
		}
		
		if (maxMarkerCount >= 25)
		{
			JRadioButton radio_m25 = new JRadioButton("M25");
			radio_m25.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m25);
			panel_SpecialMarker.add(radio_m25);
			map_marker_radiobtn.put("M25", radio_m25);
			radio_m25.setEnabled(!checkExistsInDiagram(25));
			
		}
		
		if (maxMarkerCount>=26)
		{
			JRadioButton radio_m26 = new JRadioButton("M26");
			radio_m26.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m26);
			panel_SpecialMarker.add(radio_m26);
			map_marker_radiobtn.put("M26", radio_m26);
			radio_m26.setEnabled(!checkExistsInDiagram(26));
			
		}
		
		if (maxMarkerCount >= 27)
		{
			JRadioButton radio_m27 = new JRadioButton("M27");
			radio_m27.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m27);
			panel_SpecialMarker.add(radio_m27);
			map_marker_radiobtn.put("M27", radio_m27);
			radio_m27.setEnabled(!checkExistsInDiagram(27));
			
		}
		
		// A count of 28 or more adds both M28 and M29 in one step, so there is no separate check
		// for 29.
		if (maxMarkerCount >= 28)
		{
			JRadioButton radio_m28 = new JRadioButton("M28");
			radio_m28.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m28);
			panel_SpecialMarker.add(radio_m28);
			map_marker_radiobtn.put("M28", radio_m28);
			radio_m28.setEnabled(!checkExistsInDiagram(28));			
			JRadioButton radio_m29 = new JRadioButton("M29");
			radio_m29.addActionListener(this);
			btnGrp_specialMarkers.add(radio_m29);
			panel_SpecialMarker.add(radio_m29);
			map_marker_radiobtn.put("M29", radio_m29);
			radio_m29.setEnabled(!checkExistsInDiagram(29));
			
		}
		
		return panel_SpecialMarker;
		
	}
	

	/**
	 * This returns the help id string.
	 * 
	 * @return The id String;
	 */
	public String getHelpIdString()
	{
		return "block.Marker";
	}
	
	/**
	 * Only the radio buttons from initSpecialMarkerPanel register this listener, so the source
	 * cast holds; the button text, e.g. "M8", selects the same entry in the combo.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		JRadioButton selectedRadio = (JRadioButton) e.getSource();
		coboBlockNumber.setSelectedItem(selectedRadio.getText());
	}

	/**
	 * Works in the reverse direction of actionPerformed: a combo value with a matching radio
	 * selects that radio, and any other value clears the group so no special marker stays
	 * highlighted.
	 */
	protected void numberChanged() 
	{
		String selectedNumber = coboBlockNumber.getSelectedItem().toString();
		// If initSpecialMarkerPanel has not run, there are no radio buttons to sync.
		if(map_marker_radiobtn==null){
			return;
		}

		if(map_marker_radiobtn.containsKey(selectedNumber))
		{
			map_marker_radiobtn.get(selectedNumber).setSelected(true);
		}
		else
		{
			btnGrp_specialMarkers.clearSelection();
		}
	}
	

}
