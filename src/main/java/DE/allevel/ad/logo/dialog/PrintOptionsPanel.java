/*
 * Edits the print settings: which content to print (comment, Ethernet and VM mapping pages, the
 * drawing with connector names and parameters, a parameter list in one of three modes, a connector
 * name list), whether to suppress empty pages, and the print zoom. loadFieldContents copies a
 * PrintOption into the widgets and storeFieldContents copies them back, while setLabels replaces
 * the built-in English captions with localized ones. The zoom is the one value with two homes:
 * with isSetDefault it lives in the PrintOption as a whole percent, otherwise in the drawing as a
 * factor. The panel listens to its two parent check boxes and enables their sub-options only while
 * the parent is ticked.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.print.PrintOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PrintOptionsPanel extends DataInputPanel implements ActionListener {

	/**
	 * Source and target of every flag; created by the constructor, read by loadFieldContents and
	 * written by storeFieldContents.
	 */
	protected PrintOption fPrintOption;
	protected JCheckBox fPrintConnectorNames;
	protected JCheckBox fPrintParameter;
	protected JCheckBox fPrintParameterList;
	protected JRadioButton fPrintAllParameters;
	protected JRadioButton fPrintSelectedParameters;
	protected JRadioButton fPrintClockParameters;
	protected JCheckBox fPrintConnectorNamesList;
	protected JCheckBox fSuppressEmptyPages;
	protected JCheckBox fPrintDrawing;
	protected JCheckBox fPrintCommentPage;
	protected JCheckBox fPrintEthernetPages;
	protected JCheckBox fPrintVMMappingPages;
	/**
	 * Editable zoom box holding text such as "100%", either a preset or whatever the user typed.
	 */
	protected JComboBox fPrintZoom;
	private JLabel fPrintZoomLabel;
	/**
	 * Target of the zoom only when isSetDefault is false; the flags never go to the drawing.
	 */
	private AbstractLogoDrawing drawing;

	/**
	 * Chooses where the zoom is read and written: true uses fPrintOption's percent value, false
	 * the drawing's zoom factor.
	 */
	private boolean isSetDefault = false;

	public PrintOptionsPanel(AbstractLogoDrawing drawing, boolean isSetDefault) {
		fPrintOption = new PrintOption();
		this.drawing = drawing;
		this.isSetDefault = isSetDefault;

		initComponents();
	}

	/**
	 * Fires only for fPrintDrawing and fPrintParameterList, the two boxes registered at the end of
	 * initComponents.
	 */
	public void actionPerformed(ActionEvent e) {
		enableDisableComponents();
	}

	/**
	 * Sub-options follow their parent box: unticking Drawing disables Connector names and
	 * Parameter, and unticking Parameter list disables the three radio buttons. Their selected
	 * state is left as it is, so storeFieldContents still writes it.
	 */
	private void enableDisableComponents() {
		boolean printDrawing = fPrintDrawing.isSelected();
		fPrintConnectorNames.setEnabled(printDrawing);
		fPrintParameter.setEnabled(printDrawing);
		boolean printParameterList = fPrintParameterList.isSelected();
		fPrintAllParameters.setEnabled(printParameterList);
		fPrintSelectedParameters.setEnabled(printParameterList);
		fPrintClockParameters.setEnabled(printParameterList);
	}

	public String getTitle() {
		return Language.getString("dialog.options.printingTab.label",
				"Printing");
	}

	/**
	 * Builds two titled groups stacked vertically, print contents above print options. The
	 * captions passed to the constructors here are replaced by setLabels.
	 */
	private void initComponents() {

		setLayout(new BorderLayout(0, 0));

		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		// Begin UpperPanel

		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		VerticalRasterPanel upperPanel = new VerticalRasterPanel();

		fPrintCommentPage = new JCheckBox("Comment page");
		fPrintCommentPage.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		upperPanel.add(fPrintCommentPage);

		// 'Ethernet page' Option
		fPrintEthernetPages = new JCheckBox("Ethernet page");
		fPrintEthernetPages.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		upperPanel.add(fPrintEthernetPages);

		// 'VM Mapping page' Option
		fPrintVMMappingPages = new JCheckBox("VM Mapping page");
		fPrintVMMappingPages.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		upperPanel.add(fPrintVMMappingPages);

		// 'Drawing' Main Option

		fPrintDrawing = new JCheckBox("Drawing");
		fPrintDrawing.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		fPrintDrawing.setAlignmentY(Component.TOP_ALIGNMENT);
		upperPanel.add(fPrintDrawing);

		// Subordinate Options to drawing
		VerticalRasterPanel printDrawingOptionsPanel = new VerticalRasterPanel();

		fPrintConnectorNames = new JCheckBox("Connector names");
		fPrintConnectorNames.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		// Each sub-option is wrapped in its own horizontal raster panel after one raster gap,
		// which sets it off from its parent box.
		HorizontalRasterPanel rr1 = new HorizontalRasterPanel();
		rr1.addHorizontalRasterGaps(1);
		rr1.add(fPrintConnectorNames);
		printDrawingOptionsPanel.add(rr1);

		fPrintParameter = new JCheckBox("Parameter");
		fPrintParameter.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));

		HorizontalRasterPanel rr2 = new HorizontalRasterPanel();
		rr2.addHorizontalRasterGaps(1);
		rr2.add(fPrintParameter);
		printDrawingOptionsPanel.add(rr2);

		// Each parent box is followed in upperPanel by its own column of sub-options, giving the
		// order comment, Ethernet, VM mapping, drawing, its sub-options, parameter list, its
		// modes, connector names list.
		upperPanel.add(printDrawingOptionsPanel);

		// end Subordinate Options to drawing

		// 'Parameter list' Option

		fPrintParameterList = new JCheckBox("Parameter list");
		fPrintParameterList.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		upperPanel.add(fPrintParameterList);

		// Subordinate Options to parameter list
		VerticalRasterPanel printParameterOptionsPanel = new VerticalRasterPanel();

		fPrintAllParameters = new JRadioButton("All Parameters");
		fPrintAllParameters.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JRADIO_BUTTON_HIEGHT));
		HorizontalRasterPanel r1 = new HorizontalRasterPanel();
		r1.addHorizontalRasterGaps(1);
		r1.add(fPrintAllParameters);
		printParameterOptionsPanel.add(r1);

		fPrintSelectedParameters = new JRadioButton(
				"Parameter of selected Blocks");
		fPrintSelectedParameters.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JRADIO_BUTTON_HIEGHT));
		HorizontalRasterPanel r2 = new HorizontalRasterPanel();
		r2.addHorizontalRasterGaps(1);
		r2.add(fPrintSelectedParameters);
		printParameterOptionsPanel.add(r2);

		fPrintClockParameters = new JRadioButton("Clock parameters");
		fPrintClockParameters.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JRADIO_BUTTON_HIEGHT));
		HorizontalRasterPanel r3 = new HorizontalRasterPanel();
		r3.addHorizontalRasterGaps(1);
		r3.add(fPrintClockParameters);
		printParameterOptionsPanel.add(r3);
		upperPanel.add(printParameterOptionsPanel);

		// Adding radio buttons to button group
		ButtonGroup bg = new ButtonGroup();
		// Grouping the three modes means selecting one deselects the other two, so at most one
		// parameter list mode is selected at a time.
		bg.add(fPrintAllParameters);
		bg.add(fPrintSelectedParameters);
		bg.add(fPrintClockParameters);

		// fPrintConnectorNamesList Option
		fPrintConnectorNamesList = new JCheckBox("Connector Names list");
		fPrintConnectorNamesList.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 10,
				RasterConstants.JCHECK_BOX_HEIGHT));
		upperPanel.add(fPrintConnectorNamesList);

		HorizontalRasterPanel hrp = new HorizontalRasterPanel();
		hrp.addHorizontalRasterGap();
		hrp.add(upperPanel);

		LogoSettingTitlePanel print = new LogoSettingTitlePanel(
				"raster.titlepanel.printcontents", "Print contents");
		print.add(hrp);

		// END upper panel

		// START middlePanel

		// Suppress empty pages
		fSuppressEmptyPages = new JCheckBox("Suppress empty pages");
		fSuppressEmptyPages.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 8,
				RasterConstants.JCHECK_BOX_HEIGHT));

		HorizontalRasterPanel suppresshrp = new HorizontalRasterPanel();
		suppresshrp.addHorizontalRasterGaps(2);
		suppresshrp.add(fSuppressEmptyPages);

		// Print Zoom
		HorizontalRasterPanel printZoomPanel = new HorizontalRasterPanel();
		printZoomPanel
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		fPrintZoomLabel = new JLabel();
		printZoomPanel.add(fPrintZoomLabel);

		// Presets run from 25% to 150%; because the box is editable, other values can be typed,
		// and storeFieldContents parses whatever text ends up there.
		Vector values = new Vector();
		values.addElement(new String("25%"));
		values.addElement(new String("50%"));
		values.addElement(new String("75%"));
		values.addElement(new String("100%"));
		values.addElement(new String("125%"));
		values.addElement(new String("150%"));

		fPrintZoom = new JComboBox(values);
		fPrintZoom.setEditable(true);
		fPrintZoom.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 3,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));

		printZoomPanel.add(fPrintZoom);

		LogoSettingTitlePanel printopt = new LogoSettingTitlePanel(
				"raster.titlepanel.printoptions", "Print options");

		JPanel printoptPanel = new JPanel(new RasterFlowLayout(
				new DefaultVerticalRule()));
		printoptPanel.add(suppresshrp);
		printoptPanel.add(printZoomPanel);

		HorizontalRasterPanel hrp2 = new HorizontalRasterPanel();
		hrp2.add(printoptPanel);

		printopt.add(hrp2);

		// END middle panel

		VerticalRasterPanel contentPane = new VerticalRasterPanel();
		contentPane.add(print);
		contentPane.add(printopt);
		add(contentPane, BorderLayout.CENTER);

		// setting up listening for checkbox changed

		fPrintDrawing.addActionListener(this);
		// Only these two parents are listened to because only they control other widgets.
		fPrintParameterList.addActionListener(this);
	}

	/**
	 * Each check box and radio button mirrors one PrintOption flag; because the three radio
	 * buttons share a ButtonGroup, setting one of them to true clears the others.
	 */
	public void loadFieldContents() {
		fPrintCommentPage.setSelected(fPrintOption.isPrintCommentPage());
		fPrintEthernetPages.setSelected(fPrintOption.isPrintEthernetPage());
		fPrintVMMappingPages
				.setSelected(fPrintOption.isPrintVMMappingPage());
		fPrintDrawing.setSelected(fPrintOption.isPrintDrawing());
		fPrintConnectorNames.setSelected(fPrintOption
				.isPrintConnectorNamesInDrawing());
		fPrintParameter.setSelected(fPrintOption.isPrintParametersInDrawing());
		fPrintParameterList.setSelected(fPrintOption.isPrintParameterList());
		fPrintAllParameters.setSelected(fPrintOption.isPrintAllParameters());
		fPrintSelectedParameters.setSelected(fPrintOption
				.isPrintSelectedParameters());
		fPrintClockParameters.setSelected(fPrintOption.isPrintClockParameters());
		fPrintConnectorNamesList.setSelected(fPrintOption
				.isPrintConnectornameList());
		fSuppressEmptyPages.setSelected(fPrintOption.isSuppressEmptyPages());

		// A stored 100 shows as "100%", and a drawing factor of 1.25 shows as "125%". A drawing
		// factor is rounded to a whole percent, so a factor of 0.333 shows as "33%".
		if (isSetDefault) {
			// intValue drops any fraction of the stored percent, and a value that is not a preset
			// is still shown, as text in the editable box.
			fPrintZoom.setSelectedItem(String.valueOf(
					new Double(fPrintOption.getPrintZoom()).intValue()) + "%");
		} else {
			// the drawing keeps the print zoom as a factor
			fPrintZoom.setSelectedItem(String.valueOf(Math.round(drawing
					.getPrintZoom() * 100))
					+ "%");
		}
		// Called after the values are loaded because setSelected does not fire action events, so
		// the listener would not have updated the enabled state.
		enableDisableComponents();
	}

	/**
	 * Overwrites the constructor captions with localized text looked up by the given keys.
	 */
	public void setLabels() {
		fPrintCommentPage.setText(Language.getString(
				"dialog.printOptions.commentPage", "Comment page"));
		fPrintEthernetPages.setText(Language.getString(
				"extra.ethernet.connections", "Ethernet Connections"));
		fPrintVMMappingPages.setText(Language.getString(
				"tool.vmConfigure.mapping", "Parameter VM Mapping"));
		fPrintDrawing
				.setText(Language.getString("dialog.printOptions.drawing",
						"Drawing"));
		fPrintConnectorNames.setText(Language.getString(
				"dialog.printOptions.drawing.connectorNames",
				"Connector names"));
		fPrintParameter.setText(Language.getString(
				"dialog.printOptions.drawing.parameter", "Parameter"));
		fPrintParameterList.setText(Language.getString(
				"dialog.printOptions.parameterList", "Parameter list"));
		fPrintAllParameters.setText(Language.getString(
				"dialog.printOptions.parameterList.allParameters",
				"All parameters"));
		fPrintSelectedParameters.setText(Language.getString(
				"dialog.printOptions.parameterList.selectedParameters",
				"Parameters of selected Blocks"));
		fPrintClockParameters.setText(Language.getString(
				"dialog.printOptions.parameterList.clockParameters",
				"Clock parameters"));
		fPrintConnectorNamesList.setText(Language.getString(
				"dialog.printOptions.connectorNamesList",
				"Connector names list"));
		fSuppressEmptyPages.setText(Language.getString(
				"dialog.printOptions.suppressEmptyPages",
				"Suppress empty pages"));
		fPrintZoomLabel.setText(Language.getString(
				"dialog.printOptions.printZoom", "Zoom"));
	}

	/**
	 * Writes every box to the PrintOption first and the zoom last; the zoom step can return early,
	 * but by then the flags are already stored.
	 */
	public void storeFieldContents() {
		fPrintOption.setPrintCommentPage(fPrintCommentPage.isSelected());
		fPrintOption.setPrintEthernetPage(fPrintEthernetPages.isSelected());
		fPrintOption.setPrintVMMappingPage(fPrintVMMappingPages
				.isSelected());
		fPrintOption.setPrintDrawing(fPrintDrawing.isSelected());
		fPrintOption
				.setPrintConnectorNamesInDrawing(fPrintConnectorNames
						.isSelected());
		fPrintOption.setPrintParametersInDrawing(fPrintParameter.isSelected());
		fPrintOption.setPrintParameterList(fPrintParameterList.isSelected());
		fPrintOption.setPrintAllParameters(fPrintAllParameters.isSelected());
		fPrintOption.setPrintSelectedParameters(fPrintSelectedParameters
				.isSelected());
		fPrintOption.setPrintClockParameters(fPrintClockParameters.isSelected());
		fPrintOption.setPrintConnectornameList(fPrintConnectorNamesList
				.isSelected());
		fPrintOption.setSuppressEmptyPages(fSuppressEmptyPages.isSelected());

		// For an editable box getSelectedItem returns the typed text, so the cast holds for typed
		// values as well as for presets.
		String zoomValue = (String) fPrintZoom.getSelectedItem();

		// the combo box is editable, so the '%' suffix may be missing
		String zoomNumber = zoomValue.endsWith("%") ? zoomValue.substring(0,
				zoomValue.length() - 1) : zoomValue;

		// Fractions are truncated, so "12.7%" becomes 12. Text that is not a number keeps the old
		// zoom.
		int newPrintZoom;
		try {
			// Double parsing also accepts surrounding spaces and exponent forms, so " 80 %" gives
			// 80 and "1e2" gives 100.
			newPrintZoom = new Double(zoomNumber).intValue();
		} catch (NumberFormatException e) {
			return;
		}

		// With isSetDefault the whole percent is kept, for example "125%" becomes 125, and the
		// setter runs only when the value differs.
		if (isSetDefault) {
			if (fPrintOption.getPrintZoom() != newPrintZoom) {
				fPrintOption.setPrintZoom(newPrintZoom);
			}
		} else {
			// compare zooms, we dont change if zooms are equals
			if (drawing.getPrintZoom() != newPrintZoom / (double) 100) {
				// Dividing by 100.0 rather than 100 keeps the fraction that integer division would
				// drop, so 125 becomes 1.25 and 75 becomes 0.75, not 0.
				drawing.setPrintZoom(newPrintZoom / (double) 100);
			}
		}
	}

	/**
	 * Returns Print.png scaled with the zoom type used for JTree images, for this page's entry in
	 * the options tree.
	 */
	public Icon getIcon() {
		return ImageScaleUtil
				.getInstance()
				.getScaleIcon(
						"Print.png",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	}
}
