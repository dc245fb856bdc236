package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel controls the I/O name. 
 */
public class IONameSettingPanel extends DataInputPanel{
    
    private static final long serialVersionUID = 1L;
    protected LogoDisplay fLogoDisplay;
    protected IONameDisplayElement fIODisplayElement;
    protected WiringDiagram fWD;
    protected int fCharSet;
    protected LogoDisplay fOnNameDisplay;
    protected LogoDisplay fOffNameDisplay;
    protected IONameLine fOnLine;
    protected IONameLine fOffLine;
    private JComboBox fcmbType;	/*!< The type of digital I/O			*/
    private JComboBox fcmbBlockNumber;		/*!< The name of block			*/
    
    // ***** Constructor **********************************************
    
    /**
     *  Constructor
     * @param display           The specified LogoDisplay
     * @param disp              The specified IONameDisplayElement
     * @param wd                The specified WiringDiagram
     */            
    public IONameSettingPanel(LogoDisplay display, IONameDisplayElement disp, WiringDiagram wd) {
	fLogoDisplay = display;
	this.fIODisplayElement = disp;
	fWD = wd;
	// The cast fails with a ClassCastException if the display's model is not a
	// MutiCharSetDisplayModel. The charset is read once here and used for both name lines and for
	// storing.
	fCharSet = ((MutiCharSetDisplayModel)display.getModel()).getCharSet();
	initialize();
    }
    
    // ***** Helper Methods *******************************************
    
    /**
     * Create the components
     */                
    private void initialize() {
	setName("IO status name");
	setLayout(new BorderLayout());
	// The I/O selection sits above the two name fields.
	add(getIOPanel(), BorderLayout.NORTH);
	add(getNameInputPanel(), BorderLayout.CENTER);
    }
       
    /**
     * returns the I/O Setting Panel
     * @return	The IO panel
     */                   
    private JPanel getIOPanel() {
	BorderJPanel ret = new BorderJPanel();
	ret.setTitle(Language.getString("dialog.parameter.message.setIO", "I/O Setting"));
	ret.setLayout(new GridBagLayout());
	JLabel lblType = new JLabel(Language.getString("dialog.parameter.message.setIOType", "Select I/O type"));
	JLabel lblNumber = new JLabel(Language.getString("dialog.parameter.message.setIO_ID", "Select I/O"));
	fcmbType = new JComboBox();
	// Every change of the type selection rebuilds the block list, which drops the block selection.
	// So the block must be selected after the type.
	fcmbType.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		refreshBlockNumberList();
	    }
	});
	fcmbBlockNumber = new JComboBox();
	
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	ret.add(lblType, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5,5,5,5);
	ret.add(fcmbType, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	ret.add(lblNumber, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5,5,5,5);
	ret.add(fcmbBlockNumber, gbc);	
	return ret;
    }
    
        /**
     * returns the input name as well as the dialog with the two inputable fields
     * @return	The panel
     */            
    private JPanel getNameInputPanel() {
	BorderJPanel ret = new BorderJPanel();
	ret.setTitle(Language.getString("dialog.parameter.message.setIOString", "Input status name"));
	ret.setLayout(new GridBagLayout());
	JLabel lblFalse = new JLabel(Language.getString("dialog.parameter.message.setIOStringFalse", "Input name for status FALSE"));
	JLabel lblTrue = new JLabel(Language.getString("dialog.parameter.message.setIOStringTrue", "Input name for status TRUE"));
	fOffNameDisplay = new LogoDisplay();
	fOnNameDisplay = new LogoDisplay();
	
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	ret.add(lblFalse, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5,5,5,5);
	ret.add(fOffNameDisplay, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	ret.add(lblTrue, gbc);
	
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5,5,5,5);
	ret.add(fOnNameDisplay, gbc);	
	return ret;
    }
    
    /**
     * Loading the contents in the fields. 
     * @throws  ProgramException 
     */                
    public void loadFieldContents() throws ProgramException {
	// The list order fixes the index mapping: 0 = inputs (type 6), 1 = outputs (type 7).
	// getBlockType must use the same mapping.
	final String[] typeList = new String[] { Language.getString("hardware.DigitalInput", "Digital inputs"), Language.getString("hardware.DigitalOutput", "Digital outputs") };
	int blockType = fIODisplayElement.getType();
	String blockName = null;
	fcmbType.setModel(new DefaultComboBoxModel(typeList));
	// 6: digital input, 7: digital output
	if (blockType == 6) {
	    fcmbType.setSelectedIndex(0);
	    blockName = "I";
	} else if (blockType == 7) {
	    fcmbType.setSelectedIndex(1);
	    blockName = "Q";
	} else {
	    // For any other type code nothing is selected, so the block list below comes out empty.
	    fcmbType.setSelectedIndex(-1);
	}
	// This is called explicitly so the block list matches the type just selected before a block is
	// chosen from it.
	refreshBlockNumberList();
	// For type 6 and number 3 this gives "I3". The result must equal an entry of the block list or
	// the selection does not take.
	blockName += fIODisplayElement.getNumber();
	fcmbBlockNumber.setSelectedItem(blockName);
	// Fresh lines are built on each load, so edits not yet stored are discarded.
	fOffLine = new IONameLine(fCharSet);
	fOnLine = new IONameLine(fCharSet);
	// Stored names are taken over only when they were saved with this panel's charset. Otherwise
	// both lines keep their initial content.
	if (fIODisplayElement.getCharSet() == fCharSet) {
	    // Index 0 is the FALSE (off) name and 1 the TRUE (on) name, the same as in
	    // storeFieldContents.
	    fOffLine.setNameBytes(fIODisplayElement.getNameBytes(0, fCharSet));
	    fOnLine.setNameBytes(fIODisplayElement.getNameBytes(1, fCharSet));
	}
	fOffNameDisplay.setModel(new IONameModel(fOffLine, fCharSet));
	// Each cell of the name field is edited as a single character.
	fOffNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
	fOnNameDisplay.setModel(new IONameModel(fOnLine, fCharSet));
	fOnNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
    }
    
    
        /**
     * Refresh the list 
     */                
    private void refreshBlockNumberList() {
	// With no type selected the block list is empty, so checkFieldContents rejects the setting.
	Object[] ioList = getBlockList(getBlockType());
	fcmbBlockNumber.setModel(new DefaultComboBoxModel(ioList));
    }
    
        /**
     * @return the block type
     */                   
    private int getBlockType() {
	int blockType;
	// This mirrors the order of typeList and the codes used in loadFieldContents. Index -1 (no
	// selection) maps to -1.
	if (fcmbType.getSelectedIndex()==0) {
	    blockType = 6;
	} else if (fcmbType.getSelectedIndex()==1) {
	    blockType = 7;
	} else {
	    blockType = -1;
	}
	return blockType;
    }
    
    /**
     * Check the contents in the fields. 
     * <p>
     * Fails if no I/O type or no block number is selected.
     * 
     * @return 		boolean		true if content is ok, false otherwise
     */            
    public boolean checkFieldContents() {
	// Both combos must have a selection before the superclass checks run.
	if ((fcmbType.getSelectedIndex()== -1) || (fcmbBlockNumber.getSelectedIndex()== -1)) {
	    new LogoError(this, "dialog.parameter.message.setIOError", "Invalid Setting, check I/O type and blockNumber.").display();
	    return false;
	} else {
	    return super.checkFieldContents();
	}
    }
    
    /**
     * Store the contents of the fields.
     * <p>
     * This method is called after checkFieldContents returned true
     */            
    public void storeFieldContents() {
	// Because checkFieldContents ran first, the type here is 6 or 7.
	fIODisplayElement.setType(getBlockType());
	fIODisplayElement.setCharSet(fCharSet);
	try {
	    // The one-letter prefix is stripped and the rest parsed: "Q12" gives 12. A null item, a
	    // non-String item or a non-numeric rest all end in -1.
	    int blockNumber = Integer.parseInt(((String) fcmbBlockNumber.getSelectedItem()).substring(1));
	    fIODisplayElement.setNumber(blockNumber);
	} catch (final Exception e) {
	    fIODisplayElement.setNumber(-1);
	}
	// Edits live only in the display models. They must be copied into the lines before the bytes
	// are read, or they are lost.
	IONameModel offModel = (IONameModel) fOffNameDisplay.getModel();
	saveModelToLine(offModel, fOffLine);
	IONameModel onModel = (IONameModel) fOnNameDisplay.getModel();
	saveModelToLine(onModel, fOnLine);
	int[] nameBytes0 = fOffLine.getNameBytes();
	fIODisplayElement.setNameByte(0, nameBytes0);
	int[] nameBytes1 = fOnLine.getNameBytes();
	fIODisplayElement.setNameByte(1, nameBytes1);
    }
    
    /**
     * This method transfers the contents of a name input field model
     * to an IONameLine.
     * 
     * @param model IONameModel
     * @param line IONameLine
     */
    private void saveModelToLine(IONameModel model, IONameLine line) {
	// The loop steps by each element's width, so a two-cell character at x=0 moves on to x=2. An
	// empty cell advances by one. Element widths must be at least 1 for the loop to advance.
	for (int x = 0; x < line.getLineWidth();) {
	    final DisplayElement displayElement = model.getElementAt(new Point(x, 0));
	    line.setDisplayElement((DefaultDisplayElement) displayElement, x);
	    if (displayElement != null) {
		x += displayElement.getWidth();
	    } else {
		x++;
	    }
	}
    }
    
    /**
     * Return the block number list of specified type
     * 
     * 
     * @param   blockType    The specified block type
     * @return  array containing the list-objects, an empty array if blockType is not positive
     */            
    private Object[] getBlockList(int blockType) {
	Object[] ret = null;
	if (blockType > 0){
	    ret = fWD.getBlockNumberList(blockType);
	} else {
	    ret = new Object[0];
	}
	return ret;
    }
    
    // ***** Inner Classes ********************************************
    
    /**
     * Contains the current Display Model which is used here to control the I/O name.
     */                
    protected static class IONameModel extends MultiLinesDisplayModel implements MutiCharSetDisplayModel {
	
	protected int fCharSet;
	protected IONameLine fIONameLine;
	
        /**
         * Constructor
         * @param line 		IONameLine
         * @param charSet 	int
         */                
	public IONameModel(IONameLine line, int charSet) {
	    // It starts at 0x0. setElements then resizes to the line width by one row.
	    super(new Dimension(0, 0));
	    fCharSet = charSet;
	    fIONameLine = line;
	    setElements();
	}
	/**
	 * Sets the dimension and fills the elements from the line
	 */            
	private void setElements() {
	    setDisplayDimension();
	    updateDisplayElement();
	}
	/**
	 * Sets the dimension to the line width and one row
	 */            
	private void setDisplayDimension() {
	    setDisplayDimension(new Dimension(fIONameLine.getLineWidth(), 1));
	}
	/**
	 * Rebuilds the display elements from the line
	 */                
	public void updateDisplayElement() {
	    // The element array is rebuilt from scratch, discarding the previous elements.
	    fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
	    DisplayElement displayElement = null;
	    // getDisplayElement never returns null (it falls back to a one-cell blank), so the step
	    // width is always defined. A two-cell element at 0 makes the next read start at 2.
	    for (int i = 0; i < fDisplayDimension.width; i += displayElement.getWidth()) {
		displayElement = fIONameLine.getDisplayElement(i);
		setElementAt(displayElement, new Point(i, 0));
	    }
	}
	/**
	 * @return the current charset
	 */            
	public int getCharSet() {
	    return fCharSet;
	}
	/**
	 * Not supported operation
	 */            
	public void setCharSet(final int charSet) {
	    // The charset is fixed at construction and must match the IONameLine it shows.
	    throw new UnsupportedOperationException();
	}
	/**
	 * @return true if the current charset is 
	 * a bi-width charset
	 */            
	public boolean isBiWidthCharacterset() {
	    return MessageGlobalInfo.isBiWidthCharSet(getCharSet());
	}
	/**
	 * @param		location	Point
	 * @return              true
	 */            
	public boolean isCellEditable(final Point location) {
	    // Every cell of a name field accepts input.
	    return true;
	}
    }
    
    /**
     * Presents one line to input the name
     */            
    protected static class IONameLine {
	
	MessageLineRTF fMessageLineRTF;
	
        /**
         * Constructor
         * @param charSet 	int
         */            
	public IONameLine(int charSet) {
	    // The anonymous subclass forces the underlying line to 8 cells, whatever the charset.
	    fMessageLineRTF = new MessageLineRTF(null, 0, charSet) {
		
		private static final long serialVersionUID = 1L;
                /**
                * just return 8, this is just for 	
                * <p>
                * IO Dialog purpose  
                */
                protected int getLineWidth() {
		    return 8;
		}
	    };
	}
	
	/**
	 * just return 8, this is just for 	<p>
	 * IO Dialog purpose  
	 */
	public int getLineWidth() {
	    // This must agree with the 8 in the anonymous subclass above and the limit in
	    // setNameBytes.
	    return 8;
	}
	
	public void setDisplayElement(DefaultDisplayElement displayElement,
		int position) {
	    fMessageLineRTF.setDisplayElement(displayElement, position);
	}
	
	public DefaultDisplayElement getDisplayElement(int position) {
	    DisplayElement ret = fMessageLineRTF.getDisplayElement(position);
	    if (ret instanceof DefaultDisplayElement) {
		return (DefaultDisplayElement) ret;
	    } else {
		// Null or non-default elements read back as a blank one-cell element.
		return new DefaultDisplayElement(" ", 1, 1);
	    }
	}
	
	public int[] getNameBytes() {
	    int[] contentBytes = new int[getLineWidth()];
	    // Only the first 8 entries are copied out, into a new array. The content array must hold
	    // at least 8 entries.
	    System.arraycopy(fMessageLineRTF.getContentsBytes(), 0, contentBytes, 0, contentBytes.length);
	    return contentBytes;
	}
	
	public void setNameBytes(int[] nameBytes) {
	    // At most 8 entries are written. A 5-entry input overwrites indices 0 to 4 and leaves the
	    // rest unchanged.
	    System.arraycopy(nameBytes, 0, fMessageLineRTF.getContentsBytes(), 0, Math.min(nameBytes.length, 8));
	}
    }
}
