/*
 * Edits the print settings held by a LogoPrinter. loadFieldContents copies each printer flag and
 * the zoom into check boxes, radio buttons and an editable combo box, and storeFieldContents
 * writes them back through the matching setters. Between those two calls, actionPerformed runs
 * enableDisableComponents whenever the Drawing or Parameter list box is clicked, so that their
 * sub-options follow them. setLabels replaces the initial English texts with localized strings.
 * The panel keeps no copy of the settings: it reads from the printer and writes to it directly.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Panel to make printing settings.
 */

public class PrintOptionsPanel extends DataInputPanel implements ActionListener
{
    /**
     * Printer whose getters feed loadFieldContents and whose setters receive storeFieldContents;
     * initComponents does not use it.
     */
    protected LogoPrinter fLogoPrinter;
    
    /**
     * Sub-option of fPrintDrawing, like fPrintParameter below; each box and radio button mirrors
     * one boolean getter/setter pair of the printer.
     */
    protected JCheckBox fPrintConnectorNames;
    protected JCheckBox fPrintParameter;
    protected JCheckBox fPrintParameterList;
    /**
     * The three radio buttons share one ButtonGroup. loadFieldContents sets them in the order all,
     * selected, clock, so if the printer reports more than one as true, the later true one stays
     * selected.
     */
    protected JRadioButton fPrintAllParameters;
    protected JRadioButton fPrintSelectedParameters;
    protected JRadioButton fPrintClockParameters;
    protected JCheckBox fPrintConnectorNamesList;
    protected JCheckBox fSuppressEmptyPages;
    protected JCheckBox fPrintDrawing;
    protected JCheckBox fPrintCommentPage;
    /**
     * Editable, so its selected item is either one of the Integer presets or the text the user
     * typed, which storeFieldContents parses.
     */
    protected JComboBox fPrintZoom;
    /**
     * Its text is set only in setLabels, so it stays empty until then.
     */
    private JLabel fPrintZoomLabel;
    
    public PrintOptionsPanel(LogoPrinter logoPrinter)
    {
        fLogoPrinter = logoPrinter;
        initComponents();
    }
    
    /**
     * Fired only by fPrintDrawing and fPrintParameterList, which register this panel at the end of
     * initComponents.
     */
    public void actionPerformed(ActionEvent e)
    {
        enableDisableComponents();      
    }
    
    private void enableDisableComponents()
    {
        // Sub-options are disabled, not cleared, so their selection survives and is still written
        // by storeFieldContents.
        boolean printDrawing = fPrintDrawing.isSelected();
        fPrintConnectorNames.setEnabled(printDrawing);
        fPrintParameter.setEnabled(printDrawing);
                
        // For example, with Parameter list unchecked all three radio buttons are greyed out.
        boolean printParameterList = fPrintParameterList.isSelected();
        fPrintAllParameters.setEnabled(printParameterList);
        fPrintSelectedParameters.setEnabled(printParameterList);
        fPrintClockParameters.setEnabled(printParameterList);
    }
       
    public String getTitle()
    {
        return Language.getString("dialog.options.printingTab.label", "Printing");
    }
    
    private void initComponents()
    {
        setLayout(new BorderLayout());
        
        
        // UpperPanel = (fPrintDrawing + options + fPrintParameterList + options)
        JPanel upperPanel = new JPanel();
        // A vertical box stacks the options top to bottom; the nested option panels get a 20-pixel
        // left EmptyBorder so they appear indented under their parent box.
        BoxLayout layout  = new BoxLayout(upperPanel, BoxLayout.Y_AXIS);
        upperPanel.setLayout(layout);
        upperPanel.setAlignmentY(TOP_ALIGNMENT);
        // Added without a constraint, so BorderLayout places it in CENTER, above the zoom panel in
        // SOUTH.
        add(upperPanel);
        
        // These English texts are replaced by setLabels.
        fPrintCommentPage = new JCheckBox("Comment page");
        fPrintCommentPage.setAlignmentY(TOP_ALIGNMENT);
        upperPanel.add(fPrintCommentPage);
        upperPanel.add(Box.createVerticalStrut(5));
        
        fPrintDrawing = new JCheckBox("Drawing");
        fPrintDrawing.setAlignmentY(TOP_ALIGNMENT);
        upperPanel.add(fPrintDrawing);
        
        JPanel printDrawingOptionsPanel = new JPanel();
        printDrawingOptionsPanel.setAlignmentY(TOP_ALIGNMENT);
        printDrawingOptionsPanel.setLayout(new BoxLayout(printDrawingOptionsPanel, BoxLayout.Y_AXIS));
        printDrawingOptionsPanel.setBorder(new EmptyBorder(0,20,0,0));
        
        fPrintConnectorNames = new JCheckBox("Connector names");
        printDrawingOptionsPanel.add(fPrintConnectorNames);
        
        fPrintParameter = new JCheckBox("Parameter");
        printDrawingOptionsPanel.add(fPrintParameter);
        
        upperPanel.add(printDrawingOptionsPanel);
        upperPanel.add(Box.createVerticalStrut(5));
        
        fPrintParameterList = new JCheckBox("Parameter list");
        upperPanel.add(fPrintParameterList);
        
        JPanel printParameterOptionsPanel = new JPanel();
        printParameterOptionsPanel.setLayout(new BoxLayout(printParameterOptionsPanel, BoxLayout.Y_AXIS));
        printParameterOptionsPanel.setBorder(new EmptyBorder(0,20,0,0));
        
        fPrintAllParameters = new JRadioButton("All Parameters");
        printParameterOptionsPanel.add(fPrintAllParameters);
        
        fPrintSelectedParameters = new JRadioButton("Parameter of selected Blocks");
        printParameterOptionsPanel.add(fPrintSelectedParameters);
        
        fPrintClockParameters = new JRadioButton("Clock parameters");
        printParameterOptionsPanel.add(fPrintClockParameters);
        
        upperPanel.add(printParameterOptionsPanel);
        
        // No button starts selected; loadFieldContents picks one from the printer.
        ButtonGroup bg = new ButtonGroup();
        bg.add(fPrintAllParameters);
        bg.add(fPrintSelectedParameters);
        bg.add(fPrintClockParameters);
        
        upperPanel.add(Box.createVerticalStrut(5));
        
        fPrintConnectorNamesList = new JCheckBox("Connector Names list");
        upperPanel.add(fPrintConnectorNamesList);
        
        // The larger 16-pixel gap separates the page option from the content options above it.
        upperPanel.add(Box.createVerticalStrut(16));
        
        fSuppressEmptyPages = new JCheckBox("Suppress empty pages");
        upperPanel.add(fSuppressEmptyPages);
        
        // Zoom selection for printing (editable, preset values in percent)
        JPanel printZoomPanel = new JPanel();
        printZoomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(printZoomPanel, BorderLayout.SOUTH);        
        fPrintZoomLabel = new JLabel();
        printZoomPanel.add(fPrintZoomLabel);                
        Vector values = new Vector();
        // The presets are Integers, so setSelectedItem(new Integer(zoom)) in loadFieldContents
        // matches them by equals. A zoom outside this list, such as 80, is still accepted and
        // shown because the combo box is editable.
        values.addElement(new Integer(25));
        values.addElement(new Integer(50));
        values.addElement(new Integer(75));
        values.addElement(new Integer(100));
        values.addElement(new Integer(125));
        values.addElement(new Integer(150));
        fPrintZoom = new JComboBox(values);
        fPrintZoom.setEditable(true); 
        printZoomPanel.add(fPrintZoom);
        printZoomPanel.add(new JLabel("%"));
        
        // Registered last, once every component that enableDisableComponents touches exists.
        fPrintDrawing.addActionListener(this);
        fPrintParameterList.addActionListener(this);        
    }
    
    public void loadFieldContents()
    {
        fPrintCommentPage.setSelected(fLogoPrinter.isPrintCommentPage());
        fPrintDrawing.setSelected(fLogoPrinter.isPrintDrawing());
        fPrintConnectorNames.setSelected(fLogoPrinter.isPrintConnectorNamesInDrawing());
        fPrintParameter.setSelected(fLogoPrinter.isPrintParametersInDrawing());
        fPrintParameterList.setSelected(fLogoPrinter.isPrintParameterList());
        fPrintAllParameters.setSelected(fLogoPrinter.isPrintAllParameters());
        fPrintSelectedParameters.setSelected(fLogoPrinter.isPrintSelectedParameters());
        fPrintClockParameters.setSelected(fLogoPrinter.isPrintClockParameters());
        fPrintConnectorNamesList.setSelected(fLogoPrinter.isPrintConnectornameList());
        fSuppressEmptyPages.setSelected(fLogoPrinter.isSuppressEmptyPages());
        fPrintZoom.setSelectedItem(new Integer(fLogoPrinter.getPrintZoom()));
        // Runs after the boxes are set so that the enabled state matches the loaded flags;
        // setSelected fires no ActionEvent, so actionPerformed would not do this.
        enableDisableComponents();
    }
    
    public void setLabels() 
    {
        fPrintCommentPage.setText(Language.getString("dialog.printOptions.commentPage", "Comment page"));
        fPrintDrawing.setText(Language.getString("dialog.printOptions.drawing", "Drawing"));
        fPrintConnectorNames.setText(Language.getString("dialog.printOptions.drawing.connectorNames", "Connector names"));
        fPrintParameter.setText(Language.getString("dialog.printOptions.drawing.parameter", "Parameter"));
        fPrintParameterList.setText(Language.getString("dialog.printOptions.parameterList", "Parameter list"));
        fPrintAllParameters.setText(Language.getString("dialog.printOptions.parameterList.allParameters", "All parameters"));
        fPrintSelectedParameters.setText(Language.getString("dialog.printOptions.parameterList.selectedParameters", 
                                                            "Parameters of selected Blocks"));
        fPrintClockParameters.setText(Language.getString("dialog.printOptions.parameterList.clockParameters",
                                                         "Clock parameters"));
        fPrintConnectorNamesList.setText(Language.getString("dialog.printOptions.connectorNamesList",
                                                            "Connector names list"));
        fSuppressEmptyPages.setText(Language.getString("dialog.printOptions.suppressEmptyPages", "Suppress empty pages"));
        fPrintZoomLabel.setText(Language.getString("dialog.printOptions.printZoom", "Zoom"));   
    } 
    
    public void storeFieldContents() 
    {
        // Every boolean setting is written, including those of disabled sub-options.
        fLogoPrinter.setPrintCommentPage(fPrintCommentPage.isSelected());
        fLogoPrinter.setPrintDrawing(fPrintDrawing.isSelected());
        fLogoPrinter.setPrintConnectorNamesInDrawing(fPrintConnectorNames.isSelected());
        fLogoPrinter.setPrintParametersInDrawing(fPrintParameter.isSelected());
        fLogoPrinter.setPrintParameterList(fPrintParameterList.isSelected());
        fLogoPrinter.setPrintAllParameters(fPrintAllParameters.isSelected());
        fLogoPrinter.setPrintSelectedParameters(fPrintSelectedParameters.isSelected());
        fLogoPrinter.setPrintClockParameters(fPrintClockParameters.isSelected());
        fLogoPrinter.setPrintConnectornameList(fPrintConnectorNamesList.isSelected());
        fLogoPrinter.setSuppressEmptyPages(fSuppressEmptyPages.isSelected());
        
        // The setter is only called when the zoom actually differs from the printer's current
        // value. Text that is not a whole number keeps the old zoom.
        int newPrintZoom;
        try {
            // String.valueOf handles both an Integer preset and typed text. For example, " 80 "
            // trims to 80, while "80%" or an empty field throws. The early return leaves the
            // boolean settings above already stored.
            newPrintZoom = Integer.parseInt(String.valueOf(fPrintZoom.getSelectedItem()).trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (fLogoPrinter.getPrintZoom() != newPrintZoom)
            fLogoPrinter.setPrintZoom(newPrintZoom);
    }
    
    /**
     * Supplies the icon named Print.gif through Global.getIcon.
     */
    public Icon getIcon() 
    {
        return Global.getIcon("Print.gif");
    }
}
