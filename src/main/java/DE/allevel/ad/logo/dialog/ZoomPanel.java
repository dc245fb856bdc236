/*
 * Lets the user pick a zoom percentage from six preset radio buttons or a manual spinner limited
 * to 25–400, and moves that value to and from a ZoomIfc. loadFieldContents copies app.getZoom()
 * into the spinner and then syncs the buttons, and storeFieldContents writes the spinner value
 * back. The spinner holds the working value: each preset button only writes its number into it,
 * and a change the spinner reports runs checkPercent to select the matching button or manual. No
 * ButtonGroup is used, so checkPercent and manual_ItemStateChanged clear the other buttons
 * themselves.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.ZoomIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ZoomPanel extends DataInputPanel {

	/**
	 * Zoom model read by loadFieldContents and written by storeFieldContents.
	 */
	ZoomIfc app;
	boolean fComponentsAdjusted = false;
	BorderJPanel zoomPanel;
	JRadioButton rb400percent;
	JRadioButton rb200percent;
	JRadioButton rb100percent;
	JRadioButton rb75percent;
	JRadioButton rb50percent;
	JRadioButton rb25percent;
	JRadioButton manual;
	JLabel lPercent;
	/**
	 * Holds the zoom value that is stored; its range 25–400 is set at the end of the constructor.
	 */
	EditableNumericSpinner nsPercent;

	/**
	 * Passes change events from nsPercent on to nsPercent_spinnerChanged and ignores events from
	 * any other source.
	 */
	class SymNumericSpinner implements NumericSpinnerListener {
		public void spinnerChanged(SpinnerChangedEvent event) {
			Object object = event.getSource();
			if (object == nsPercent)
				nsPercent_spinnerChanged(event);
		}
	}

	/**
	 * A single instance serves all seven buttons and dispatches by comparing the event source with
	 * each button field.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == rb25percent)
				rb25percent_ItemStateChanged(event);
			else if (object == rb50percent)
				rb50percent_ItemStateChanged(event);
			else if (object == rb75percent)
				rb75percent_ItemStateChanged(event);
			else if (object == rb100percent)
				rb100percent_ItemStateChanged(event);
			else if (object == rb200percent)
				rb200percent_ItemStateChanged(event);
			else if (object == rb400percent)
				rb400percent_ItemStateChanged(event);
			else if (object == manual)
				manual_ItemStateChanged(event);
		}
	}

	/**
	 * Builds the layout first, then sets the spinner range, and registers the listeners last.
	 */
	public ZoomPanel(ZoomIfc obtainZoom) {

		app = obtainZoom;
		setLayout(new BorderLayout());

		DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.zoom.zoomPanel.label","Zoom");
		JPanel contentPane = titlePanel.getContentPane();
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();

		// Each preset button is three raster units wide, so all seven buttons line up in one
		// column.
		rb400percent = new JRadioButton();
		rb400percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb400percent.setText("400 %");
		rb200percent = new JRadioButton();
		rb200percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb200percent.setText("200 %");
		rb100percent = new JRadioButton();
		rb100percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb100percent.setText("100 %");
		rb75percent = new JRadioButton();
		rb75percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb75percent.setText("75 %");
		rb50percent = new JRadioButton();
		rb50percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb50percent.setText("50 %");
		rb25percent = new JRadioButton();
		rb25percent.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		rb25percent.setText("25 %");
		manual = new JRadioButton();
		// Only the manual label is localized; the preset labels are literal percent strings.
		manual.setText(Language.getString("dialog.zoom.zoomPanel.manual", "Manual"));
		manual.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.JRADIO_BUTTON_HIEGHT));
		verticalRasterPanel.add(rb400percent);
		verticalRasterPanel.add(rb200percent);
		verticalRasterPanel.add(rb100percent);
		verticalRasterPanel.add(rb75percent);
		verticalRasterPanel.add(rb50percent);
		verticalRasterPanel.add(rb25percent);

		// The manual button and the spinner share the last row side by side, below the six
		// presets.
		HorizontalRasterPanel lastRowPanel = new HorizontalRasterPanel();
		VerticalRasterPanel panel1 = new VerticalRasterPanel();
		panel1.add(manual);

		VerticalRasterPanel panel2 = new VerticalRasterPanel();
		nsPercent = new EditableNumericSpinner();
		nsPercent.setColumns(4);
		nsPercent.setSpinnerWidth(2);
		panel2.add(nsPercent);

		lastRowPanel.add(panel1);
		lastRowPanel.add(panel2);
		verticalRasterPanel.add(lastRowPanel);
		contentPane.add(verticalRasterPanel);

		// The wrapper puts a 12-pixel vertical strut above the title panel inside the
		// BorderLayout.
		JPanel motherContentPane = new JPanel();
		motherContentPane.setLayout(new BorderLayout(0, 0));
		motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		motherContentPane.add(titlePanel, BorderLayout.CENTER);
		add(motherContentPane);

		// The bounds equal the smallest and largest presets, so every preset value lies inside the
		// range.
		nsPercent.setMin(25);
		nsPercent.setMax(400);

		SymNumericSpinner lSymNumericSpinner = new SymNumericSpinner();
		nsPercent.addNumericSpinnerListener(lSymNumericSpinner);
		SymAction lSymAction = new SymAction();
		rb25percent.addActionListener(lSymAction);
		rb50percent.addActionListener(lSymAction);
		rb75percent.addActionListener(lSymAction);
		rb100percent.addActionListener(lSymAction);
		rb200percent.addActionListener(lSymAction);
		rb400percent.addActionListener(lSymAction);
		manual.addActionListener(lSymAction);
	}

	/*
	 * Selects the radio button matching the spinner value; if the value is not
	 * one of 25, 50, 75, 100, 200, 400 the manual button is selected.
	 */
	void checkPercent() {
		int value = nsPercent.getValue();

		// All seven buttons are cleared first, so exactly one ends up selected after the switch.
		rb400percent.setSelected(false);
		rb200percent.setSelected(false);
		rb100percent.setSelected(false);
		rb75percent.setSelected(false);
		rb50percent.setSelected(false);
		rb25percent.setSelected(false);
		manual.setSelected(false);

		switch (value) {
		case 25:
			rb25percent.setSelected(true);
			break;
		case 50:
			rb50percent.setSelected(true);
			break;
		case 75:
			rb75percent.setSelected(true);
			break;
		case 100:
			rb100percent.setSelected(true);
			break;
		case 200:
			rb200percent.setSelected(true);
			break;
		case 400:
			rb400percent.setSelected(true);
			break;
		// Any value that is not a preset lands here; for example, 150 selects manual.
		default:
			rb400percent.setSelected(false);
			rb200percent.setSelected(false);
			rb100percent.setSelected(false);
			rb75percent.setSelected(false);
			rb50percent.setSelected(false);
			rb25percent.setSelected(false);
			manual.setSelected(true);
		}
	}

	public String getTitle() {
		return Language.getString("dialog.zoom.title", "Zoom");
	}

	public void loadFieldContents() {
		// The value is set before checkPercent runs, so the button selection reflects the loaded
		// zoom.
		nsPercent.setValue(app.getZoom());
		checkPercent();
	}

	void nsPercent_spinnerChanged(SpinnerChangedEvent event) {
		checkPercent();
	}

	/**
	 * Preset handlers write only the spinner; which button is selected is decided by checkPercent.
	 */
	void rb100percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(100);
	}

	void rb75percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(75);
	}

	void rb200percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(200);
	}

	void rb25percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(25);
	}

	void rb400percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(400);
	}

	void rb50percent_ItemStateChanged(ActionEvent event) {
		nsPercent.setValue(50);
	}

	/**
	 * Deselects the presets but keeps the current spinner value, so the user keeps editing from
	 * the last zoom.
	 */
	public void manual_ItemStateChanged(ActionEvent event) {
		rb400percent.setSelected(false);
		rb200percent.setSelected(false);
		rb100percent.setSelected(false);
		rb75percent.setSelected(false);
		rb50percent.setSelected(false);
		rb25percent.setSelected(false);
	}

	public void storeFieldContents() {
		// Writes whatever the spinner holds; no range check happens here.
		app.setZoom(nsPercent.getValue());
	}
}
