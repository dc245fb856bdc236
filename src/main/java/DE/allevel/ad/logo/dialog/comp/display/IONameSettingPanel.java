package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for editing name settings for the I/O status
 * 
 */
public class IONameSettingPanel extends DataInputPanel {

    /**
     * serial version UID, for fitting serialization...
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fenster, in dem Name gesetzt wird
     */
    protected LogoDisplay fLogoDisplay;

    /**
     * Name Display Element, dessen Name geaendert wird
     */
    protected IONameDisplayElement fIODisplayElement;

    /**
     * Wiring Diagram der Selektion
     */
    protected WiringDiagram fWD;

    /**
     * currently selected character set
     */
    protected int fCharSet;

    /**
     * the LogoDisplay to input the onName
     */
    protected LogoDisplay fOnNameDisplay;

    /**
     * the LogoDisplay to input the offName
     */
    protected LogoDisplay fOffNameDisplay;

    /**
     * the lineModel for the onName
     */
    protected IONameLine fOnLine;

    /**
     * the lineModel for the offName
     */
    protected IONameLine fOffLine;

    /**
     * Constructor
     * 
     * @param display
     *            Display-Komponente, die geaendert wird
     * @param disp
     *            IO-Display-Element, dessen Name geaendert wird
     * @param wd
     *            Wiring Diagram der Selektion
     */
    public IONameSettingPanel(LogoDisplay display, IONameDisplayElement disp,
            WiringDiagram wd) {
        fLogoDisplay = display;
        fIODisplayElement = disp;
        fWD = wd;
        // Fixed at construction. Stored name bytes are reused only if the element was saved with
        // this same char set.
        fCharSet = display.getModel().getCharSet();
        initialize();
    }

    /**
     * Combo for IOtype in integer data form
     */
    private JComboBox fcmbType;

    /**
     * Combo for I/O in block number format
     */
    private JComboBox fcmbBlockNumber;

    /**
     * Row 0 holds the type codes and row 1 the matching labels at the same index. Built once on
     * first use.
     */
    private Object[][] fTypeList;

    /**
     * Initialize the panel, add components
     */
    private void initialize() {
        setName(Language.getString("dialog.parameter.message.setIOTitle",
                "IO status name")); //$NON-NLS-1$
        setLayout(new BorderLayout());
        VerticalRasterPanel vP = new VerticalRasterPanel();
        vP.add(this.getIOPanel());
        vP.add(this.getNameInputPanel());
        add(vP, BorderLayout.CENTER);

        // Both name displays are created in getNameInputPanel, so these calls must follow the
        // panel construction above.
        fOnNameDisplay.setDropEnabled(true);
        fOnNameDisplay.setDragEnabled(true);
        fOffNameDisplay.setDropEnabled(true);
        fOffNameDisplay.setDragEnabled(true);
    }

    /**
     * create and return the input tools panel
     * 
     * @return the input tools panel
     */
    private JPanel getIOPanel() {
        // create input fields
        JLabel lblType = new JLabel(Language.getString(
                "dialog.parameter.message.setIOType", "Select I/O type")); //$NON-NLS-1$
        lblType.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
                RasterConstants.LABEL_HEIGHT));
        JLabel lblNumber = new JLabel(Language.getString(
                "dialog.parameter.message.setIO_ID", "Select I/O")); //$NON-NLS-1$
        lblNumber.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));

        this.fcmbType = new JComboBox();
        fcmbType.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 10,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        // if changed, recreate the BlockNumber ComboBox
        fcmbType.addActionListener(new ActionListener() {
            // Changing the type replaces the block-number model, so the previous block selection
            // is lost.
            public void actionPerformed(final ActionEvent e) {
                refreshBlockNumberList();
            }
        });
        this.fcmbBlockNumber = new JComboBox();
        fcmbBlockNumber.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 10,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));

        LogoSettingTitlePanel IOPanel = new LogoSettingTitlePanel(
                Language.getString("dialog.parameter.message.setIO",
                         "I/O Setting"));
        HorizontalRasterPanel typePanel = new HorizontalRasterPanel();
        typePanel.add(lblType);
        typePanel.add(fcmbType);

        HorizontalRasterPanel numberPanel = new HorizontalRasterPanel();
        numberPanel.add(lblNumber);
        numberPanel.add(fcmbBlockNumber);

        VerticalRasterPanel vp = new VerticalRasterPanel();
        vp.add(typePanel);
        vp.add(numberPanel);
        IOPanel.getContentPane().add(vp);

        return IOPanel;
    }

    /**
     * create and return the input panel for name
     * 
     * @return panel for name
     */
    private JPanel getNameInputPanel() {

        JLabel lblFalse = new JLabel(
                Language.getString("dialog.parameter.message.setIOStringFalse",
                        "Input name for status FALSE")); //$NON-NLS-1$
        lblFalse.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 8, RasterConstants.RASTER_SIZE));

        JLabel lblTrue = new JLabel(
                Language.getString("dialog.parameter.message.setIOStringTrue",
                        "Input name for status TRUE")); //$NON-NLS-1$
        lblTrue.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 8, RasterConstants.RASTER_SIZE));

        fOffNameDisplay = new LogoDisplay();

        fOnNameDisplay = new LogoDisplay();

        LogoSettingTitlePanel nameInputPanel = new LogoSettingTitlePanel(
                Language.getString("dialog.parameter.message.setIOString",
                        "Input status name"));
        HorizontalRasterPanel hp1 = new HorizontalRasterPanel();
        hp1.add(lblFalse);
        hp1.add(fOffNameDisplay);

        HorizontalRasterPanel hp2 = new HorizontalRasterPanel();
        hp2.add(lblTrue);
        hp2.add(fOnNameDisplay);

        VerticalRasterPanel root = new VerticalRasterPanel();
        root.add(hp1);
        root.add(hp2);
        nameInputPanel.getContentPane().add(root);

        return nameInputPanel;
    }

    @Override
    public void loadFieldContents() throws ProgramException {

        // DefaultComboBoxModel preselects its first entry. For an element with type -1, the block
        // list is therefore built for the first type.
        this.fcmbType.setModel(new DefaultComboBoxModel(getTypeList()[1]));
        int blockType = fIODisplayElement.getType();
        if (blockType != -1) {
            this.fcmbType.setSelectedIndex(getIndexOfList(blockType));
            this.refreshBlockNumberList();

            // The selected item must equal an entry of getBlockList: localized names for type 0,
            // number strings for all other types.
            if (blockType == 0) {
                this.fcmbBlockNumber.setSelectedItem(fIODisplayElement
                        .getBlock().getLocalizedName(true));
            } else {
                this.fcmbBlockNumber.setSelectedItem(fIODisplayElement
                        .getBlock().getNumberString());
            }

        } else
            this.refreshBlockNumberList();

        // Both lines start from the first message block's parameter. They take the element's
        // stored bytes only when the char sets match, so bytes are never read in a different char
        // set.
        fOffLine = new IONameLine(
                (MessageParameter) fIODisplayElement.fWD
                        .getMessageManager().getMessageBlocks()[0]
                        .getParameter(), fCharSet);
        fOnLine = new IONameLine((MessageParameter) fIODisplayElement.fWD
        				.getMessageManager()
                        .getMessageBlocks()[0].getParameter(), fCharSet);

        if (this.fIODisplayElement.getCharSet() == this.fCharSet) {
			fOffLine.setNameBytes(fIODisplayElement.getNameBytes(0));
			fOnLine.setNameBytes(fIODisplayElement.getNameBytes(1));
		}
        // Models are built after the lines are filled so that the displays show the loaded names.
        fOffNameDisplay
                .setModel(new IONameModel(this.fOffLine, this.fCharSet));
        fOffNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
        fOnNameDisplay.setModel(new IONameModel(fOnLine, this.fCharSet));
        fOnNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
    }

    /**
     * refresh BlockNumber List, for editing
     */
    private void refreshBlockNumberList() {
        Object[] ioList = this.getBlockList(this.getSelectedBlockType());

        this.fcmbBlockNumber.setModel(new DefaultComboBoxModel(ioList));

    }

    /**
     * get the type list
     * 
     * @return the type list
     */
    private Object[][] getTypeList() {
        if (this.fTypeList == null) {
            if (fWD.getHardware() instanceof Logo7) {
                this.fTypeList = new Object[][] {
                // first row [0] for the value of the enumeration
                        { 6, 7, 10, 17, 21, 19, 0 },

                        // second row [1] for I/O description
                        { Language.getString("hardware.DigitalInput", //$NON-NLS-1$
                                "Digital inputs"), Language.getString( //$NON-NLS-1$
                                "hardware.DigitalOutput", "Digital outputs"), //$NON-NLS-1$
                                Language.getString( //$NON-NLS-1$
                                        "hardware.Marker", "Flag"), //$NON-NLS-1$
                                Language.getString("hardware.KeyInput",
                                        "Cursor key"),
                                Language.getString( //$NON-NLS-1$
                                        "block.TDFunctionKeyInput", //$NON-NLS-1$
                                        "TD function key"),
                                Language.getString("block.ShiftRegisterInput",
                                        "Shift register bit"),
                                Language.getString( //$NON-NLS-1$
                                        "block.this.output", //$NON-NLS-1$
                                        "Function block output") } };
            } else {
                this.fTypeList = new Object[][] {
                // first row [0] for the value of the enumeration
                        { 6, 7 },
                        // second row [1] for I/O description
                        { Language.getString("hardware.DigitalInput", //$NON-NLS-1$
                                "Digital inputs"),
                                Language.getString( //$NON-NLS-1$
                                        "hardware.DigitalOutput", //$NON-NLS-1$
                                        "Digital outputs") } };
            }
        }

        return this.fTypeList;
    }

    /**
     * get the index of the given Integer value in the type View
     * 
     * @param iValue
     *            the select Value
     * @return the Index in the TypeList, -1 if not found
     */
    private int getIndexOfList(int iValue) {
        for (int i = 0; i < this.getTypeList()[0].length; i++) {
            if (((Integer) this.getTypeList()[0][i]).intValue() == iValue)
                return i;
        }
        return -1;
    }

    /**
     * get the integer value of the selected type in the view
     * 
     * @return the integer value of the selected type
     */
    private int getSelectedBlockType() {

        // Requires a selected type: an index of -1 would fail on the array access.
        // checkFieldContents guards this before storing.
        return ((Integer) this.getTypeList()[0][this.fcmbType
                .getSelectedIndex()]).intValue();
    }

    @Override
    public boolean checkFieldContents() {
        // Both combos need a selection, which keeps getSelectedBlockType and the parsing in
        // storeFieldContents from failing.
        if (this.fcmbType.getSelectedIndex() == -1
                || this.fcmbBlockNumber.getSelectedIndex() == -1) {
            new LogoError(
                    this,
                    "dialog.parameter.message.setIOError", "Invalid Setting, check I/O type and blockNumber.").display(); //$NON-NLS-1$
            return false;
        }

        return super.checkFieldContents();
    }

    @Override
    public void storeFieldContents() {
        this.fIODisplayElement.setType(getSelectedBlockType());
        this.fIODisplayElement.setCharSet(this.fCharSet);

        /*
         * Take the selected string number and transfer it to an int number
         */
        try {

            int blockNumber;

            // Type 0 takes three digits from the first digit found. Type 17 takes the single
            // character at index 1, e.g. "x3" gives 3. Type 19 computes (char 1 - 1) * 8 + char 3,
            // e.g. "x2.5" gives 8 + 5 = 13. Other types parse everything after the first
            // character, e.g. "x12" gives 12.
            if (this.getSelectedBlockType() == 0) {
                blockNumber = getBlockNumber((String) fcmbBlockNumber
                        .getSelectedItem());
            } else if (this.getSelectedBlockType() == 17) {
                blockNumber = Integer.parseInt(
                        ((String) this.fcmbBlockNumber.getSelectedItem())
                                .substring(1, 2));
            } else if (this.getSelectedBlockType() == 19) {
                blockNumber = Integer.parseInt(
                        ((String) this.fcmbBlockNumber.getSelectedItem())
                                .substring(1, 2));
                blockNumber = (blockNumber - 1) * 8;

                blockNumber += Integer.parseInt(
                        ((String) this.fcmbBlockNumber.getSelectedItem())
                                .substring(3, 4));

            } else {
                blockNumber = Integer
                        .parseInt(((String) this.fcmbBlockNumber
                                .getSelectedItem()).substring(1));
            }

            fIODisplayElement.setNumber(blockNumber);

        } catch (Exception e) {
            // A parse failure stores -1 as the number; the names below are still saved.
            e.printStackTrace();
            fIODisplayElement.setNumber(-1);
        }

        // Save off name line
        IONameModel offModel = (IONameModel) fOffNameDisplay.getModel();
        this.saveModelToLine(offModel, fOffLine);

        // Save on name line
        IONameModel onModel = (IONameModel) fOnNameDisplay.getModel();
        this.saveModelToLine(onModel, fOnLine);

        // Index 0 is the off/FALSE name and index 1 the on/TRUE name, matching loadFieldContents.
        int[] nameBytes0 = fOffLine.getNameBytes();
        fIODisplayElement.setNameByte(0, nameBytes0);

        int[] nameBytes1 = fOnLine.getNameBytes();
        fIODisplayElement.setNameByte(1, nameBytes1);
    }

    /**
     * copy the DisplayElements of the given model into the given line,
     * filling empty positions with blanks
     * 
     * @param model
     *            the model for the get Name
     * @param line
     *            the IONameLine
     */
    private void saveModelToLine(IONameModel model, IONameLine line) {
        // Main loop
        int x = 0;
        // Empty positions become a one-wide blank, and x advances by each element's width so wide
        // elements cover several positions. Every element must be a DefaultDisplayElement of width
        // at least 1, or the cast fails or the loop never ends.
        while (x < line.getLineWidth()) {
            // Get element
            DisplayElement displayElement = model.getElementAt(new Point(x, 0));

            if (displayElement == null) {
                displayElement = new DefaultDisplayElement(" ", 1, 1);
            }

            // Put it into line
            line.setDisplayElement((DefaultDisplayElement) displayElement, x);

            // Advance to next element
            if (displayElement != null) {
                x += displayElement.getWidth();
            }
        }
    }

    /**
     * get the correct Block list
     * 
     * @param blockType
     *            the selected blockType
     * @return the Blocklist
     */
    private Object[] getBlockList(int blockType) {
        Object[] ret = null;
        // A negative type yields an empty list instead of a lookup.
        if (blockType >= 0) {
            ret = this.fWD.getBlockNumberList(blockType, 1);
        } else
            ret = new Object[0];

        return ret;

    }

    /**
     * get the blockNumber by a given blockName
     * 
     * @param name
     *            the Blockname with the Blocknumber
     * @return the Blocknumber
     * @throws Exception
     *             if there isn't any blocknumber in the String
     */
    private int getBlockNumber(String name) throws Exception {
        // Exactly three characters are taken from the first digit, e.g. "x012 ..." gives 12. If no
        // digit exists, parsing starts at index 0. A string too short for three characters throws,
        // and storeFieldContents turns that into number -1.
        int result = -1;

        int numLength = 3;
        int numStartIndex = 0;

        for (int i = 0; i < name.length(); i++) {
            if ('0' <= name.charAt(i) && name.charAt(i) <= '9') {
                numStartIndex = i;
                break;
            }
        }

        result = Integer.valueOf(name.substring(numStartIndex, numStartIndex
                + numLength));

        return result;
    }

}
