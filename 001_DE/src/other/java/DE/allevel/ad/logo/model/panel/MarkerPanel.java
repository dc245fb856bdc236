/*
 * Specializes the block-number panel for markers by relabeling its number field. For blocks whose
 * number prefix is "M", it lists the special markers under the help label, showing each one only
 * if the hardware's marker count reaches that marker's number.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MarkerPanel extends BlockNumberChangePanel {

	public MarkerPanel() {
		super();
	}

	public MarkerPanel(Vector panels, Parameter parameterReference,
			boolean simMode) {
		super(panels, parameterReference, simMode);
	}

	public void setLabels() {
		lBlockNumber.setText(Language.getString(
				"dialog.parameter.marker.markerNumber", "Marker number:"));

		// Any exception in this lookup, such as a parameter that is not a BlockParameter, is
		// caught and only printed, so the labels above still stand.
		try {
			Block block = ((BlockParameter) fParameterReference).getBlock();
			// Blocks with any other prefix get no special-marker list.
			if (!block.getNumberPrefix().equals("M"))
				return;

			initLabels();
			fHelpLabel.setText(" ");
			fLblAddtional[0].setText("M8 = "
					+ Language.getString("block.Marker.startupFlag",
							"Initialization Flag"));
			fLblAddtional[1].setText("M25 = "
					+ Language.getString("block.Marker.OnBoardLCD",
							"On board LCD backlight"));
			fLblAddtional[2].setText("M26 = "
					+ Language.getString("block.Marker.TDLCD",
							"Logo!TD LCD backlight"));
			fLblAddtional[3].setText("M27 = "
					+ Language.getString("block.Marker.MsgLanguage",
							"Message Language Flag"));

			// resource type 10: number of markers supported by the hardware
			int nMaxHt = block.getHardware()
					.getMaxResource(10);
			// Example: a hardware limit of 25 shows the M8 and M25 lines and hides M26 and M27.
			fLblAddtional[0].setVisible(nMaxHt >= 8 ? true : false);
			fLblAddtional[1].setVisible(nMaxHt >= 25 ? true : false);
			fLblAddtional[2].setVisible(nMaxHt >= 26 ? true : false);
			fLblAddtional[3].setVisible(nMaxHt >= 27 ? true : false);
		} catch (Exception e) {
			System.out.println("Error occur in MarkerPanel.");
		}
	}

	private JLabel[] fLblAddtional;

	/**
	 * Creates the four extra labels once, in a vertical box added to the south area of the help
	 * label's parent panel. Later calls return at once, so repeated setLabels calls do not add
	 * duplicate boxes.
	 */
	private void initLabels() {
		if (fLblAddtional != null)
			return;
		fLblAddtional = new JLabel[4];
		JPanel panel = (JPanel) fHelpLabel.getParent();
		JPanel panelNew = new JPanel();
		panelNew.setLayout(new BoxLayout(panelNew, BoxLayout.Y_AXIS));
		panel.add(panelNew, BorderLayout.SOUTH);

		for (int i = 0; i < fLblAddtional.length; i++) {
			fLblAddtional[i] = new JLabel();
			panelNew.add(fLblAddtional[i]);
		}
	}

	/**
	 * get a String that is the ID in help file.
	 */
	public String getHelpIdString() {
		return "block.Marker";
	}

}
