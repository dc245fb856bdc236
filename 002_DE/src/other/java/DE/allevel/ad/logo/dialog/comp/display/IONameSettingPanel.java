/*
 * Edits which I/O block an IO name element follows and the two eight-character names it shows for
 * that block's FALSE and TRUE states. The type combo drives a block-number combo filled from the
 * wiring diagram, and two LogoDisplay editors each sit on an IONameModel over its own IONameLine.
 * loadFieldContents must run before storeFieldContents, because it creates the lines and models
 * that storing reads back. Storing writes the type, charset and parsed number into the element,
 * then copies the editor cells into the lines and the line bytes into the element.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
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

public class IONameSettingPanel extends DataInputPanel{
	private static final long serialVersionUID = 1L;

	protected LogoDisplay fLogoDisplay;
	protected IONameDisplayElement fIODisplayElement;
	protected WiringDiagram fWD;
	protected int fCharSet;

	/**
	 * Editor for the TRUE name, stored at index 1, and below it the editor for the FALSE name at
	 * index 0; getNameInputPanel creates both.
	 */
	protected LogoDisplay fOnNameDisplay;
	protected LogoDisplay fOffNameDisplay;

	protected IONameLine fOnLine;
	protected IONameLine fOffLine;

	private JComboBox fcmbType;
	private JComboBox fcmbBlockNumber;

	/**
	 * Lazily built two-row table: row 0 holds the block type codes and row 1 the combo labels at
	 * the same indexes.
	 */
	private Object[][] fTypeList;


	public IONameSettingPanel(LogoDisplay logoDisplay, IONameDisplayElement disp, WiringDiagram wd) {
		fLogoDisplay = logoDisplay;
		fIODisplayElement = disp;
		fWD = wd;

		fCharSet = logoDisplay.getModel().getCharSet();
		initialize();

	}


	private void initialize() {
		setName(Language.getString("dialog.parameter.message.setIOTitle", "IO status name"));

		setLayout(new BorderLayout());

		add(getIOPanel(), BorderLayout.NORTH);
		add(getNameInputPanel(), BorderLayout.SOUTH);

		// The editors exist only after getNameInputPanel has run above, so these calls must stay
		// after it.
		fOnNameDisplay.setDropEnabled(true);
		fOnNameDisplay.setDragEnabled(true);

		fOffNameDisplay.setDropEnabled(true);
		fOffNameDisplay.setDragEnabled(true);
	}

	private JPanel getIOPanel() {
		BorderJPanel ret = new BorderJPanel();
		ret.setTitle(Language.getString("dialog.parameter.message.setIO", "I/O Setting"));

		ret.setLayout(new GridBagLayout());

		JLabel lblType = new JLabel(Language.getString("dialog.parameter.message.setIOType", "Select I/O type")); //Select I/O type
		JLabel lblNumber = new JLabel(Language.getString("dialog.parameter.message.setIO_ID", "Select I/O")); //Type I/O ID

		fcmbType = new JComboBox();
		fcmbType.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refreshBlockNumberList();
			}
		});

		fcmbBlockNumber = new JComboBox();

		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		ret.add(lblType, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		ret.add(fcmbType, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		ret.add(lblNumber, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		ret.add(fcmbBlockNumber, gbc);

		return ret;
	}

	private JPanel getNameInputPanel() {
		BorderJPanel ret = new BorderJPanel();
		ret.setTitle(Language.getString("dialog.parameter.message.setIOString","Input status name")); //Input status name

		ret.setLayout(new GridBagLayout());

		JLabel lblFalse = new JLabel(Language.getString("dialog.parameter.message.setIOStringFalse", "Input name for status FALSE"));
		JLabel lblTrue = new JLabel(Language.getString("dialog.parameter.message.setIOStringTrue", "Input name for status TRUE"));

		fOffNameDisplay = new LogoDisplay();
		fOnNameDisplay = new LogoDisplay();

		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		ret.add(lblFalse, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		ret.add(fOffNameDisplay, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		ret.add(lblTrue, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		ret.add(fOnNameDisplay, gbc);

		return ret;
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		fcmbType.setModel(new DefaultComboBoxModel(getTypeList()[1]));

		int blockType = fIODisplayElement.getType();

		if (blockType != -1) {
			// The number list is refilled for this type before the current block is looked up in
			// it.
			fcmbType.setSelectedIndex(getIndexOfList(blockType));
			refreshBlockNumberList();
			// For type 0 the item is matched by the block's localized name, and for other types by
			// its number string.
			if(blockType == 0) {
				fcmbBlockNumber.setSelectedItem(fIODisplayElement.getBlock().getLocalizedName(true));
			}else {
				fcmbBlockNumber.setSelectedItem(fIODisplayElement.getBlock().getNumberString());
			}

		} else {
			// With no stored type, the combo keeps its model's default selection, the first entry,
			// and that type's block numbers are listed.
			refreshBlockNumberList();
		}

		// Both lines are built on the parameter of the diagram's first message block, so at least
		// one message block must exist.
		fOffLine = new IONameLine((MessageParameter)fIODisplayElement.fWD.getMessageManager().getMessageBlocks()[0].getParameter(), fCharSet);
		fOnLine = new IONameLine((MessageParameter)fIODisplayElement.fWD.getMessageManager().getMessageBlocks()[0].getParameter(), fCharSet);


		// Stored bytes are loaded only if they were saved under the same charset; otherwise the
		// lines keep the contents they start with.
		if(fIODisplayElement.getCharSet() == fCharSet) {

			fOffLine.setNameBytes(fIODisplayElement.getNameBytes(0));
			fOnLine.setNameBytes(fIODisplayElement.getNameBytes(1));

		}

		fOffNameDisplay.setModel(new IONameModel(fOffLine, fCharSet));
		fOffNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());

		fOnNameDisplay.setModel(new IONameModel(fOnLine, fCharSet));
		fOnNameDisplay.setDefaultCellEditor(new OneCharacterCellEditor());


	}

	private void refreshBlockNumberList() {
		Object[] ioList = getBlockList(getSelectedBlockType());
		fcmbBlockNumber.setModel(new DefaultComboBoxModel(ioList));
	}

	/**
	 * Logo7 hardware offers seven types, and other hardware only digital inputs (6) and outputs
	 * (7); the table is built once per panel.
	 */
	private Object[][] getTypeList() {
		if (fTypeList == null)
			if (fWD.getHardware() instanceof Logo7) {
				fTypeList = new Object[][] {
						{6, 7, 10, 17, 21, 19, 0},
						{Language.getString("hardware.DigitalInput", "Digital inputs"), //$NON-NLS-1$
						Language.getString("hardware.DigitalOutput", "Digital outputs"), //$NON-NLS-1$
						Language.getString("hardware.Marker", "Flag"), //$NON-NLS-1$
						Language.getString("hardware.KeyInput", "Cursor key"), //$NON-NLS-1$
						Language.getString("block.TDFunctionKeyInput", "TD function key"),
						Language.getString("block.ShiftRegisterInput", "Shift register bit"),
						Language.getString("block.this.output", "Function block output")}};//$NON-NLS-1$
			} else {
				fTypeList = new Object[][] { { 6, 7 },
						{ Language.getString("hardware.DigitalInput", "Digital inputs"), //$NON-NLS-1$
								Language.getString("hardware.DigitalOutput", "Digital outputs") } };//$NON-NLS-1$
			}
		return fTypeList;
	}

	private int getIndexOfList(int type) {
		for (int i = 0; i < getTypeList()[0].length; i++) {
			if (((Integer) getTypeList()[0][i]).intValue() == type)
				return i;
		}
		return -1;

	}

	/**
	 * Maps the type combo's selected index to its type code, so it requires a selection.
	 */
	private int getSelectedBlockType() {
		return ((Integer) getTypeList()[0][fcmbType.getSelectedIndex()]).intValue();
	}

	/**
	 * Both combos need a selection; otherwise an error is shown and the check fails before the
	 * inherited checks run.
	 */
	public boolean checkFieldContents() {
		if (fcmbType.getSelectedIndex() == -1 || fcmbBlockNumber.getSelectedIndex() == -1) {
			new LogoError(this, "dialog.parameter.message.setIOError" ,"Invalid Setting, check I/O type and blockNumber.").display();//Invalid Setting
			return false;
		}

		return super.checkFieldContents();

	}

	public void storeFieldContents() {


		fIODisplayElement.setType(getSelectedBlockType());
		fIODisplayElement.setCharSet(fCharSet);
		try {
			int blockNumber;
			// For type 0 the number is read as three characters starting at the first digit, so a
			// run 012 gives 12.
			if(getSelectedBlockType() == 0) {
				blockNumber = getBlockNumber((String) fcmbBlockNumber.getSelectedItem());
			}else if(getSelectedBlockType() == 17) {
				blockNumber = Integer.parseInt(((String) fcmbBlockNumber.getSelectedItem()).substring(1,2));
			}else if(getSelectedBlockType() == 19) {
				blockNumber = (Integer.parseInt(((String) fcmbBlockNumber.getSelectedItem()).substring(1,2)) -1) * 8;
				blockNumber += Integer.parseInt(((String) fcmbBlockNumber.getSelectedItem()).substring(3,4));
			}else {

				// Other types drop the first character and parse the rest, so one leading letter
				// followed by 12 gives 12.
				blockNumber = Integer.parseInt(((String) fcmbBlockNumber.getSelectedItem()).substring(1));
			}

			fIODisplayElement.setNumber(blockNumber);
		} catch (Exception e) {
			e.printStackTrace();
			fIODisplayElement.setNumber(-1);
		}

		IONameModel offModel = ((IONameModel) fOffNameDisplay.getModel());
		saveModelToLine(offModel, fOffLine);

		IONameModel onModel = ((IONameModel) fOnNameDisplay.getModel());
		saveModelToLine(onModel, fOnLine);

		int [] nameBytes = fOffLine.getNameBytes();
		fIODisplayElement.setNameByte(0, nameBytes);

		nameBytes = fOnLine.getNameBytes();
		fIODisplayElement.setNameByte(1, nameBytes);

	}

	/**
	 * Copies the editor row into the line, stepping by each element's width so that a two-wide
	 * character takes two columns; empty cells become one-wide spaces, and every element must be a
	 * DefaultDisplayElement.
	 */
	private void saveModelToLine(IONameModel model, IONameLine line) {

		int i=0;
		while (i < line.getLineWidth()) {
			DisplayElement displayElement = model.getElementAt(new Point(i,0));
			if(displayElement == null)
				displayElement = new DefaultDisplayElement(" ", 1, 1);
			line.setDisplayElement((DefaultDisplayElement) displayElement, i);

			if (displayElement != null)
				i += displayElement.getWidth();

		}

	}

	/**
	 * A negative type yields an empty list, which leaves the number combo empty.
	 */
	private Object[] getBlockList(int type) {
		Object[] ret = null;
		if (type >= 0)
			ret = fWD.getBlockNumberList(type, 1);
		else
			ret = new Object[0];
		return ret;
	}

	/**
	 * Parses exactly three characters from the first digit, or from the start if there is no
	 * digit; fewer characters or a non-digit throws, and storeFieldContents catches that.
	 */
	private int getBlockNumber(String text) throws Exception
    {
          int result = -1;
          int numLength = 3;
          int numStartIndex = 0;
          for (int i = 0; i < text.length(); i++)
          {
                 if ((text.charAt(i) >= '0') && (text.charAt(i) <= '9'))
                 {
                        numStartIndex = i;
                        break;
                 }
          }
          result =  Integer.valueOf(text.substring(numStartIndex, numStartIndex + numLength));

          return result;
    }

}
