/*
 * Builds a settings tab whose checkboxes, radio buttons and editable zoom combo box mirror the
 * print flags of a LogoPrinter. The constructor builds the widgets once. loadFieldContents copies
 * the printer's values into them, storeFieldContents writes them back, and setLabels replaces the
 * built-in English texts with localized strings. Whether the Ethernet and VM mapping boxes exist
 * depends on the hardware of the active editor's drawing at build time, and each later method
 * repeats that check before touching them. Clicking the Drawing or Parameter list box enables or
 * disables its sub-options.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;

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

/**
 * Panel to manage all the offered printing forms
 */
public class PrintOptionsPanel extends DataInputPanel implements ActionListener {

	/**
	 * The printer read by loadFieldContents and written by storeFieldContents; it is set once in
	 * the constructor and never replaced.
	 */
	protected LogoPrinter fLogoPrinter;

	protected JCheckBox fPrintConnectorNames;
	protected JCheckBox fPrintParameter;

	protected JCheckBox fPrintParameterList;
	/**
	 * These three buttons share one ButtonGroup, so at most one is selected at a time, and they
	 * are enabled only while fPrintParameterList is checked.
	 */
	protected JRadioButton fPrintAllParameters;
	protected JRadioButton fPrintSelectedParameters;
	protected JRadioButton fPrintClockParameters;
	protected JCheckBox fPrintConnectorNamesList;

	protected JCheckBox fSuppressEmptyPages;

	protected JCheckBox fPrintDrawing;
	protected JCheckBox fPrintCommentPage;
	/**
	 * Created only when fHardware supports "supportNetwork", otherwise left null, which is why
	 * every use sits behind the same hardware check.
	 */
	protected JCheckBox fPrintEthernetPages;
	protected JCheckBox fPrintVMMappingPages;

	protected JComboBox fPrintZoom;
	private JLabel fPrintZoomLabel;
	/**
	 * Hardware of the drawing open in the active editor when the panel was built; it stays null
	 * when there is no active editor.
	 */
	Hardware fHardware;

	public PrintOptionsPanel(LogoPrinter logoPrinter) {
		fLogoPrinter = logoPrinter;
		// The panel's widget set is fixed here from the editor active at this moment; later editor
		// changes do not add or remove the network boxes.
		initComponents();
	}

	/**
	 * Registered only on fPrintDrawing and fPrintParameterList, so clicking either one
	 * re-evaluates which sub-options are enabled.
	 */
	public void actionPerformed(ActionEvent e) {
		enableDisableComponents();
	}

	/**
	 * Sub-options only follow their parent's enabled state; unchecking Drawing greys out Connector
	 * names and Parameter but keeps their ticks, and storeFieldContents still writes those ticks.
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

	/**
	 * The text is localized, with "Printing" used when no translation is found.
	 */
	public String getTitle() {
		return Language.getString("dialog.options.printingTab.label", "Printing");
	}

	/**
	 * Builds two titled groups, "Print contents" and "Print options", stacked vertically, with a
	 * 12 pixel strut above them.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		// panel to hold all the single components
		VerticalRasterPanel upperPanel = new VerticalRasterPanel();

		fPrintCommentPage = new JCheckBox("Comment page");
		upperPanel.add(fPrintCommentPage);

		// the ethernet extra print is not supported by all hardwares, so check
		// if it supports the Ethernet Connections print
		LogoComfort l = (LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor();
		// With no active editor, fHardware stays null and the Ethernet and VM mapping boxes are
		// left out.
		if (l != null) {
			fHardware = l.getView().drawing().getWiringDiagram().getHardware();
		}
		// This condition must stay identical in loadFieldContents, setLabels and
		// storeFieldContents, or those methods would reach null fields.
		if (fHardware != null && fHardware.supports("supportNetwork")) {
			fPrintEthernetPages = new JCheckBox("Ethernet page");
			upperPanel.add(fPrintEthernetPages);

			// VMs parameter mapping
			fPrintVMMappingPages = new JCheckBox("VM Mapping page");
			upperPanel.add(fPrintVMMappingPages);
		}
		// create drawing panel
		fPrintDrawing = new JCheckBox("Drawing");
		fPrintDrawing.setAlignmentY(Component.TOP_ALIGNMENT);
		upperPanel.add(fPrintDrawing);
		// Each sub-option is wrapped in a HorizontalRasterPanel with one raster gap so it sits
		// indented under its parent checkbox.
		VerticalRasterPanel printDrawingOptionsPanel = new VerticalRasterPanel();
		fPrintConnectorNames = new JCheckBox("Connector names");
		HorizontalRasterPanel rr1 = new HorizontalRasterPanel();
		rr1.addHorizontalRasterGaps(1);
		rr1.add(fPrintConnectorNames);
		printDrawingOptionsPanel.add(rr1);
		fPrintParameter = new JCheckBox("Parameter");
		HorizontalRasterPanel rr2 = new HorizontalRasterPanel();
		rr2.addHorizontalRasterGaps(1);
		rr2.add(fPrintParameter);
		printDrawingOptionsPanel.add(rr2);
		upperPanel.add(printDrawingOptionsPanel);

		// create parameter panel
		fPrintParameterList = new JCheckBox("Parameter list");
		upperPanel.add(fPrintParameterList);
		VerticalRasterPanel printParameterOptionsPanel = new VerticalRasterPanel();
		fPrintAllParameters = new JRadioButton("All Parameters");
		HorizontalRasterPanel r1 = new HorizontalRasterPanel();
		r1.addHorizontalRasterGaps(1);
		r1.add(fPrintAllParameters);
		printParameterOptionsPanel.add(r1);
		fPrintSelectedParameters = new JRadioButton("Parameter of selected Blocks");
		HorizontalRasterPanel r2 = new HorizontalRasterPanel();
		r2.addHorizontalRasterGaps(1);
		r2.add(fPrintSelectedParameters);
		printParameterOptionsPanel.add(r2);
		fPrintClockParameters = new JRadioButton("Clock parameters");
		HorizontalRasterPanel r3 = new HorizontalRasterPanel();
		r3.addHorizontalRasterGaps(1);
		r3.add(fPrintClockParameters);
		printParameterOptionsPanel.add(r3);
		upperPanel.add(printParameterOptionsPanel);
		// put into group to be mutually exclusive
		ButtonGroup bg = new ButtonGroup();
		bg.add(fPrintAllParameters);
		bg.add(fPrintSelectedParameters);
		bg.add(fPrintClockParameters);

		fPrintConnectorNamesList = new JCheckBox("Connector Names list");
		upperPanel.add(fPrintConnectorNamesList);

		HorizontalRasterPanel hrp = new HorizontalRasterPanel();
		hrp.addHorizontalRasterGap();
		hrp.add(upperPanel);
		LogoSettingTitlePanel print = new LogoSettingTitlePanel("raster.titlepanel.printcontents", "Print contents");
		if (fHardware != null && fHardware.supports("supportNetwork")) {
		}
		print.add(hrp);

		// Indented by two raster gaps, unlike the one-gap sub-options above.
		fSuppressEmptyPages = new JCheckBox("Suppress empty pages");
		HorizontalRasterPanel suppresshrp = new HorizontalRasterPanel();
		suppresshrp.addHorizontalRasterGaps(2);
		suppresshrp.add(fSuppressEmptyPages);

		HorizontalRasterPanel printZoomPanel = new HorizontalRasterPanel();
		printZoomPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		fPrintZoomLabel = new JLabel();
		printZoomPanel.add(fPrintZoomLabel);
		// Preset percentages; loadFieldContents builds the text as number plus "%", so a stored
		// zoom of 50 selects the "50%" entry.
		Vector values = new Vector();
		values.addElement(new String("25%"));
		values.addElement(new String("50%"));
		values.addElement(new String("75%"));
		values.addElement(new String("100%"));
		values.addElement(new String("125%"));
		values.addElement(new String("150%"));
		fPrintZoom = new JComboBox(values);
		// Editable, so values outside the list can be shown and typed. storeFieldContents expects
		// the text to be an integer, optionally followed by "%".
		fPrintZoom.setEditable(true);
		// A fixed preferred size keeps the editable field narrow inside the raster row.
		fPrintZoom.setPreferredSize(new Dimension(72, 20));
		printZoomPanel.add(fPrintZoom);

		LogoSettingTitlePanel printopt = new LogoSettingTitlePanel("raster.titlepanel.printoptions", "Print options");
		JPanel printoptPanel = new JPanel(new RasterFlowLayout(new DefaultVerticalRule()));
		printoptPanel.add(suppresshrp);
		printoptPanel.add(printZoomPanel);
		HorizontalRasterPanel hrp2 = new HorizontalRasterPanel();
		hrp2.add(printoptPanel);
		printopt.add(hrp2);

		// add panel to this panel
		VerticalRasterPanel contentPane = new VerticalRasterPanel();
		contentPane.add(print);
		contentPane.add(printopt);
		add(contentPane, BorderLayout.CENTER);

		// Attached after every field exists, since enableDisableComponents reads both parent boxes
		// and sets all five sub-options.
		fPrintDrawing.addActionListener(this);
		fPrintParameterList.addActionListener(this);
	}

	/**
	 * Ends with enableDisableComponents because setSelected fires no ActionEvent, so the enabled
	 * states would otherwise not follow the loaded values.
	 */
	public void loadFieldContents() {
		fPrintCommentPage.setSelected(fLogoPrinter.isPrintCommentPage());
		if (fHardware != null && fHardware.supports("supportNetwork")) {
			fPrintEthernetPages.setSelected(fLogoPrinter.isPrintEthernetPage());
			fPrintVMMappingPages.setSelected(fLogoPrinter.isPrintVMMappingPage());
		}
		fPrintDrawing.setSelected(fLogoPrinter.isPrintDrawing());
		fPrintConnectorNames.setSelected(fLogoPrinter.isPrintConnectorNamesInDrawing());
		fPrintParameter.setSelected(fLogoPrinter.isPrintParametersInDrawing());
		fPrintParameterList.setSelected(fLogoPrinter.isPrintParameterList());
		// The three calls run in order; if the printer reports more than one as true, the
		// ButtonGroup keeps only the last one selected. For example, all and clock both true
		// leaves clock selected.
		fPrintAllParameters.setSelected(fLogoPrinter.isPrintAllParameters());
		fPrintSelectedParameters.setSelected(fLogoPrinter.isPrintSelectedParameters());
		fPrintClockParameters.setSelected(fLogoPrinter.isPrintClockParameters());
		fPrintConnectorNamesList.setSelected(fLogoPrinter.isPrintConnectornameList());
		fSuppressEmptyPages.setSelected(fLogoPrinter.isSuppressEmptyPages());
		// A stored zoom of 75 gives "75%" and selects the preset; 80 gives "80%", which the
		// editable combo box still shows although it is not in the list.
		fPrintZoom.setSelectedItem(String.valueOf(fLogoPrinter.getPrintZoom()) + "%");
		enableDisableComponents();
	}

	/**
	 * The zoom label is created empty, so it has no text until this runs; the other defaults are
	 * overwritten with localized strings.
	 */
	public void setLabels() {
		fPrintCommentPage.setText(Language.getString("dialog.printOptions.commentPage", "Comment page"));
		if (fHardware != null && fHardware.supports("supportNetwork")) {
			fPrintEthernetPages.setText(Language.getString("extra.ethernet.connections", "Ethernet Connections"));
			fPrintVMMappingPages.setText(Language.getString("tool.vmConfigure.mapping", "Parameter VM Mapping"));
		}
		fPrintDrawing.setText(Language.getString("dialog.printOptions.drawing", "Drawing"));
		fPrintConnectorNames.setText(Language.getString("dialog.printOptions.drawing.connectorNames", "Connector names"));
		fPrintParameter.setText(Language.getString("dialog.printOptions.drawing.parameter", "Parameter"));
		fPrintParameterList.setText(Language.getString("dialog.printOptions.parameterList", "Parameter list"));
		fPrintAllParameters.setText(Language.getString("dialog.printOptions.parameterList.allParameters", "All parameters"));
		fPrintSelectedParameters.setText(Language.getString("dialog.printOptions.parameterList.selectedParameters",
				"Parameters of selected Blocks"));
		fPrintClockParameters.setText(Language.getString("dialog.printOptions.parameterList.clockParameters", "Clock parameters"));
		fPrintConnectorNamesList.setText(Language.getString("dialog.printOptions.connectorNamesList", "Connector names list"));
		fSuppressEmptyPages.setText(Language.getString("dialog.printOptions.suppressEmptyPages", "Suppress empty pages"));
		fPrintZoomLabel.setText(Language.getString("dialog.printOptions.printZoom", "Zoom"));
	}

	/**
	 * Radio flags are written one by one, so if none of the three is selected, all three become
	 * false on the printer.
	 */
	public void storeFieldContents() {
		fLogoPrinter.setPrintCommentPage(fPrintCommentPage.isSelected());
		if (fHardware != null && fHardware.supports("supportNetwork")) {
			fLogoPrinter.setPrintEthernetPage(fPrintEthernetPages.isSelected());
			fLogoPrinter.setPrintVMMappingPage(fPrintVMMappingPages.isSelected());
		}
		fLogoPrinter.setPrintDrawing(fPrintDrawing.isSelected());
		fLogoPrinter.setPrintConnectorNamesInDrawing(fPrintConnectorNames.isSelected());
		fLogoPrinter.setPrintParametersInDrawing(fPrintParameter.isSelected());
		fLogoPrinter.setPrintParameterList(fPrintParameterList.isSelected());
		fLogoPrinter.setPrintAllParameters(fPrintAllParameters.isSelected());
		fLogoPrinter.setPrintSelectedParameters(fPrintSelectedParameters.isSelected());
		fLogoPrinter.setPrintClockParameters(fPrintClockParameters.isSelected());
		fLogoPrinter.setPrintConnectornameList(fPrintConnectorNamesList.isSelected());
		fLogoPrinter.setSuppressEmptyPages(fSuppressEmptyPages.isSelected());
		// A trailing "%" is dropped before parsing, e.g. "125%" and "125" both give 125. Text that
		// is not an integer keeps the stored zoom.
		String zoomValue = String.valueOf(fPrintZoom.getSelectedItem()).trim();
		if (zoomValue.endsWith("%")) {
			zoomValue = zoomValue.substring(0, zoomValue.length() - 1).trim();
		}
		int newPrintZoom;
		try {
			newPrintZoom = Integer.parseInt(zoomValue);
		} catch (NumberFormatException e) {
			newPrintZoom = fLogoPrinter.getPrintZoom();
		}
		// setPrintZoom is called only when the value differs, so an unchanged or unparseable entry
		// leaves the printer's zoom untouched.
		if (fLogoPrinter.getPrintZoom() != newPrintZoom) {
			fLogoPrinter.setPrintZoom(newPrintZoom);
		}
	}

	/**
	 * The tab icon is looked up by file name through Global.
	 */
	public Icon getIcon() {
		return Global.getIcon("Print.png");
	}
}
