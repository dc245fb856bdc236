package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.RunningTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/** The Class DataTableWindow. */
public class DataTableWindow extends JDialog {

  /** The f table panel. The index join panel of data table. */
  private IndexedJTablePanel fTablePanel;

  /** The f table. The JTable of data table. */
  private JTable fTable;

  /** The f value type. The JComboBox of value type in data table. */
  private JComboBox fValueType;

  /** The f full type model. The list of full type of data type. */
  private DefaultComboBoxModel fFullTypeModel;

  /** The f bit type model. The bit type of data type. */
  private DefaultComboBoxModel fBitTypeModel;

  /** The f interpreter. The interpreter which run the simulation or online test. */
  private Interpreter fInterpreter;

  private static final String BIT =
      Language.getString("dialog.dataTable.bit", "Bit"); //$NON-NLS-1$

  private static final String SIGNED =
      Language.getString("dialog.dataTable.signed", "Signed"); //$NON-NLS-1$

  private static final String UNSIGNED =
      Language.getString("dialog.dataTable.unSigned", "Unsigned"); //$NON-NLS-1$

  private static final String HEX =
      Language.getString("dialog.dataTable.hex", "Hex"); //$NON-NLS-1$

  private static final String BINARY =
      Language.getString("dialog.dataTable.binary", "Binary"); //$NON-NLS-1$

  private static final String ASCII =
      Language.getString("dialog.dataTable.ascii", "ASCII"); //$NON-NLS-1$

private static final String ERROR_ILLEGAL_DATA="illegalData";
  
private static final String ERROR_OUT_OF_RANGE="outOfRange";

	/** The f tool. The Tool which the data table window is contained in. */
	private Tool fTool;

	/** The f data transfer. The class which realizes communication. */
	private DataTransfer fDataTransfer;

	/**
	 * Indicate whether the data table could be opened.
	 */
	private boolean fIsTableEnabled;

  /**
   * Instantiates a new data table window.
   *
   * @param parent – the parent JFrame of this dialog
   */
protected  DataTableWindow(JFrame parent) {
	  
    super(parent);
   
    init();
  }

  /**
   * Instantiates a new data table window.
   *
   * @param parent – the parent JDialog of this dialog
   */
  protected DataTableWindow(JDialog parent) {

    super(parent);

    init();

  }

  /**
   * Creates a new data table window with a specific JDialog  or JFrame.
   *
   * @param editor – the editor whose window is the parent of this dialog
   * @return DataTableWindow – Dialog for the data table
   * @exception IllegalArgumentException
   */
  public static DataTableWindow createDataTableWindow(Editor editor) {

    DataTableWindow dataTableWindow;

    Window parentWindow = editor.getApplicationSurface().getWindow();

    if (parentWindow instanceof JDialog) {

      dataTableWindow = new DataTableWindow((JDialog) parentWindow);

    } else if (parentWindow instanceof JFrame) {

      dataTableWindow = new DataTableWindow((JFrame) parentWindow);

    }

    else {

      // Only a JDialog or a JFrame can own this dialog, which matches the two constructors.
      throw new IllegalArgumentException(
          "Parent of a PIControllerWindow must be a JDialog or JFrame."); //$NON-NLS-1$
    }

    // The editor must be a LogoComfort. A simulation tool sets only the interpreter, so
    // fDataTransfer stays null; every path that uses fDataTransfer checks for OnlineTestTool
    // first.
    Tool tool = ((LogoComfort) editor).tool();
    dataTableWindow.setTool(tool);
    if (tool instanceof SimulationTool){
    	dataTableWindow.setInterpreter(((SimulationTool)tool).getInterpreter());}
    if (tool instanceof OnlineTestTool) {
    		dataTableWindow.setInterpreter(((OnlineTestTool)tool).getInterpreter());
			dataTableWindow.setDataTransfer(((OnlineTestTool)tool).getDataTransfer());
	}
    return dataTableWindow;

  }
    

	public void setDataTransfer(DataTransfer dt) {
		fDataTransfer = dt;
	}

	private void setInterpreter(Interpreter interpreter) {
		fInterpreter = interpreter;
	}

	public void setTool(Tool tool) {
		fTool = tool;
	}

	/** Initialize the frame and components. */
	private void init() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(100, 150, 525, 322);
		setTitle(Language.getString("tool.dataTable", //$NON-NLS-1$
				"Data Table")); //$NON-NLS-1$
		// Init ValueType ComboxBoxModel.
		String[] fullTypeItems = { SIGNED, UNSIGNED, HEX, BINARY, ASCII };
		fFullTypeModel = new DefaultComboBoxModel(fullTypeItems);
		String[] bitTypeItems = { BIT };
		fBitTypeModel = new DefaultComboBoxModel(bitTypeItems);
		// Init jtable.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(initJTable(), BorderLayout.CENTER);
	}

  /**
   * Initializes the data table.
   *
   * @return the panel containing the data table
   */
  private IndexedJTablePanel initJTable() {

    // The table is built only once; later calls return the same panel.
    if (fTablePanel == null) {

      String[] fColumnName = new String[] {
                                           Language.getString(
                                               "tool.vmConfigure.address", //$NON-NLS-1$
                                               "Address"), //$NON-NLS-1$
                                           Language.getString("dialog.switch.type", //$NON-NLS-1$
                                                              "Type"), //$NON-NLS-1$
                                           Language.getString(
                                               "dialog.switch.currentValue", //$NON-NLS-1$
                                               "Current Value"), //$NON-NLS-1$
                                           Language.getString(
                                               "dialog.dataTable.newValue", //$NON-NLS-1$
                                               "New Value") }; //$NON-NLS-1$

      DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
      // special JTable
      RasterJTable jtable = new RasterJTable(model);
      // panel JTable
      fTablePanel = new IndexedJTablePanel(jtable, getMaxLength());
      // get normal JTable from panel JTable.
      fTable = fTablePanel.getTable();

      fTable.addMouseListener(new MouseAdapter()
      {

        /*
         * @param e
         * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {

          if (fTable.columnAtPoint(e.getPoint()) != getValueTypeIndex())
          {

            super.mouseClicked(e);

            return;
          }

          String address = (String) fTable
              .getValueAt(fTable.rowAtPoint(e.getPoint()), getAddressIndex());

          // The type editor starts on a double click, so the first click chooses the item list:
          // only Bit for a valid bit address, otherwise the five full types.
          if (address == null || !checkAddress(address) || address.indexOf(".") == -1) { //$NON-NLS-1$

            fValueType.setModel(fFullTypeModel);

          } else {

            fValueType.setModel(fBitTypeModel);
          }

          fValueType.repaint();

        }

      });

      // CV column could not be edited.
      DefaultCellEditor cvEditor = new DefaultCellEditor(new JTextField())
      {

        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
          return false;
        }

      };

      // The current-value column is never editable by the user and is filled only from the VM.
      fTable.getColumnModel().getColumn(getCVIndex()).setCellEditor(cvEditor);
      // Address column could be only Capital.
      TableColumn addressColumn = fTable.getColumnModel().getColumn(
          getAddressIndex());

      

      // address column, if the address is not correct, the color will be red.
      addressColumn.setCellRenderer(new DefaultTableCellRenderer() {

				/*
				 * @param table
				 * 
				 * @param value
				 * 
				 * @param isSelected
				 * 
				 * @param hasFocus
				 * 
				 * @param row
				 * 
				 * @param column
				 * 
				 * @see javax.swing.table.DefaultTableCellRenderer#
				 * getTableCellRendererComponent(javax.swing.JTable,
				 * java.lang.Object, boolean, boolean, int, int)
				 */
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {

					if (value != null && !checkAddress(value.toString())) {
						setForeground(Color.RED);
					} else {
						setForeground(Color.BLACK);
					}

					return super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
				}

			});
      addressColumn.setCellEditor(new DefaultCellEditor(new JTextField())
      {

			/*
			 * @return
			 * 
			 * @see javax.swing.DefaultCellEditor#stopCellEditing()
			 */
			public boolean stopCellEditing() {

				int row = fTable.getEditingRow();

				Object object = getCellEditorValue();
				String inputStr = object.toString();

				if (checkAddress(inputStr)) {

					// Normalizes the address, so "vw007" becomes "VW7" and "v007.5" becomes
					// "V7.5".
					String removeLeading0 = removeLeading0(inputStr);
					// filter leading 0 and capitalize the letter
					((JTextField) getComponent()).setText(removeLeading0
							.toUpperCase());
					fTable.setValueAt(removeLeading0.toUpperCase(), row,
							getAddressIndex());

					// A newly entered address gets a default value type: Bit for bit addresses and
					// Signed for all others.
					if (removeLeading0.indexOf(".") != -1) {
						fTable.setValueAt(BIT, row, getValueTypeIndex());
					} else {
						fTable.setValueAt(SIGNED, row, getValueTypeIndex());
					}

				} else {

          // An invalid address clears its type and current value, so offLineDataFiller and the
          // request builders skip the row.
          fTable.setValueAt(null, row, getValueTypeIndex());
          fTable.setValueAt(null, row, getCVIndex());

        }

				// If Online Test dialog opens, read request should be sent.
				if (fTool instanceof OnlineTestTool) {

					int[] readRequestData = getReadRequestData();
					// sum number+vm+addr+checksum byte.
					if (readRequestData.length > 3) {
						((OnlineTestInterpreter) fInterpreter)
								.setReadRequestedData(readRequestData);
						fDataTransfer.sendDataTableRequest(false,
								readRequestData);
					}
				}

				return super.stopCellEditing();
			}

        private String removeLeading0(String sourceStr) {

        	String lowerAddress = sourceStr.toLowerCase();

        	if (lowerAddress.startsWith("v")  && lowerAddress.indexOf(".") != -1) {

        		// The byte number and bit number of a bit address are parsed together as a decimal
        		// number, so the leading zeros of the byte number drop out while ".bit" is kept.
        		Double dAddr = Double
        				.valueOf(lowerAddress
        						.substring(1, lowerAddress.length()));

        		return lowerAddress.substring(0, 1) + String.valueOf(dAddr);
        	}
        	
          int addr = Integer.valueOf(lowerAddress.substring(2,
              lowerAddress.length()));

          return lowerAddress.substring(0, 2) + String.valueOf(addr);
        }

      });

      // NV, it can be edit when the corresponding address is correct.

      TableColumn nvColumn = fTable.getColumnModel().getColumn(getNVIndex());
      
      DefaultCellEditor nvEditor = new DefaultCellEditor(new JTextField()) {

				/*
				 * @return
				 * 
				 * @see javax.swing.DefaultCellEditor#stopCellEditing()
				 */
				public boolean stopCellEditing() {

					int row = fTable.getEditingRow();

					Object address = fTable.getValueAt(row, getAddressIndex());

					// Only a valid address gets the new value written.
					if (address != null && checkAddress(address.toString())
							&& ( getHardware() instanceof Logo8
									|| !(getHardware() instanceof Logo8) &&
								  !address.toString().toLowerCase().startsWith("i")
							    && !address.toString().toLowerCase().startsWith("q")
								  && !address.toString().toLowerCase().startsWith("m"))) {

						String valueType = fTable.getValueAt(row,
								getValueTypeIndex()).toString();

						String nvValue = getCellEditorValue().toString();

						if (valueType != null && nvValue != null
								&& nvValue.length() > 0) {

							String lowerAddr = address.toString().toLowerCase();

							// if the address is a bit, an input of "true" or
							// "false" is changed to "1" or "0".
							if (lowerAddr.startsWith("v")  && lowerAddr.indexOf(".") != -1) {

								if (nvValue.toLowerCase().equals("true")) {

									nvValue = String.valueOf(1);

								} else if (nvValue.toLowerCase().equals("false")) {

									nvValue = String.valueOf(0);

								}

							}

							try {

								// An IllegalVMValueException skips the write and the clearing of
								// the editor text, and shows an error message instead.
								long value = nvToLongValue(nvValue, address
										.toString());

								// filter the data correct or not

								if (fTool instanceof SimulationTool) {

									// Doubleword values up to 4294967295 do not fit in an int; the
									// cast keeps the same 32 bits, so 4294967295 is passed as -1.
									setVMValue((int) value, address.toString());

								} else if (fTool instanceof OnlineTestTool)

								{
									int[] writeRequestData = getWriteRequestData(
											(int) value, address.toString());
									fDataTransfer.sendDataTableRequest(true,
											writeRequestData);
								}

								((JTextField) getComponent()).setText(""); //$NON-NLS-1$

							} catch (IllegalVMValueException e) {

								if (e.getMessage().equals(ERROR_ILLEGAL_DATA)) {

									new LogoError(
											null,
											"dialog.dataTable.error.wrongDataFormater", "The data format is incorrect.").display(); //$NON-NLS-1$
								} else if (e.getMessage().equals(ERROR_OUT_OF_RANGE)) {

									new LogoError(
											null,
											"dialog.dataTable.error.outofRange", "The data value is out of range.").display(); //$NON-NLS-1$
								}
							}

						}

					}

					// Editing ends even after a rejected value, so the cell keeps what was typed
					// and the renderer colours it red.
					return super.stopCellEditing();
				}

			/*
			 * @return
			 * 
			 * @param anEvent
			 * 
			 * @see javax.swing.DefaultCellEditor#isCellEditable(java.util.EventObject)
			 */
			public boolean isCellEditable(EventObject anEvent) {

				int row;
				// A mouse event edits the row under the pointer, and any other event edits the
				// selected row.
				if (anEvent instanceof MouseEvent) {
					row = fTable.rowAtPoint(((MouseEvent) anEvent).getPoint());
				} else {
					row = fTable.getSelectedRow();
				}
				Object address = fTable.getValueAt(row, getAddressIndex());

				// A row without an address keeps the editor enabled, so a value can be typed
				// before the address exists.
				if (address == null) {
					getComponent().setEnabled(true);
					return super.isCellEditable(anEvent);
				}
				
				String add = address.toString().toLowerCase();

				if ( getHardware() instanceof Logo8 )
				{
					getComponent().setEnabled(checkAddress(add));
				}
				else {
					// On hardware other than Logo8 the editor is disabled only for valid i, q and
					// m addresses; invalid addresses stay editable.
					getComponent().setEnabled(
							!checkAddress(add)
							|| (!add.startsWith("q") && 
							    !add.startsWith("m") && 
							    !add.startsWith("i")));
				}
				return super.isCellEditable(anEvent);
			}

		  };
      
      nvColumn.setCellEditor(nvEditor);

			// If the new value doesn't match the value type, it should be
			// highlighted.
			nvColumn.setCellRenderer(new DefaultTableCellRenderer() {

				/*
				 * @param table
				 * 
				 * @param value
				 * 
				 * @param isSelected
				 * 
				 * @param hasFocus
				 * 
				 * @param row
				 * 
				 * @param column
				 * 
				 * @see javax.swing.table.DefaultTableCellRenderer#
				 * getTableCellRendererComponent(javax.swing.JTable,
				 * java.lang.Object, boolean, boolean, int, int)
				 */
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {

					Object address = fTable.getValueAt(row, getAddressIndex());

					if (value != null && address != null) {

						try {

							nvToLongValue(value.toString(), address.toString());

							setForeground(Color.BLACK);

						} catch (IllegalVMValueException e) {
							setForeground(Color.RED);
						}

					} else {

						setForeground(Color.RED);
					}

					return super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
				}

			});

      // combox for value type
      fValueType = new JComboBox();

      DefaultCellEditor typeEditor = new DefaultCellEditor(fValueType);

      // The combo box editor needs two clicks to start, so the first click can switch the combo
      // model in mouseClicked.
      typeEditor.setClickCountToStart(2);

      fTable.getColumnModel().getColumn(getValueTypeIndex()).setCellEditor(
          typeEditor);

      // The model starts empty, so one blank row is added whenever the hardware allows at least
      // one row.
      if (fTable.getRowCount() < getMaxLength()) {

        fTablePanel.addRowIntoJTable(-1, null);
      }

    }
    
    return fTablePanel;
  }
  
  private int getAddressIndex() {

    return 0;
  }

  private int getValueTypeIndex() {

    return 1;
  }

  private int getCVIndex() {

    return 2;
  }

  private int getNVIndex() {

    return 3;
  }

  /**
   * Gets the interpreter which run the simulation or online test.
   *
   * @return Interpreter – the interpreter which run the simulation or online
   *         test
   */
  public Interpreter getInterpreter() {

    return fInterpreter;
  }

  /**
   * Gets the data transfer.
   *
   * @return DataTransfer – the data transfer
   */
  public DataTransfer getDataTransfer() {

    return fDataTransfer;
  }

  /**
   * Gets the read request data. this is used to get the data.
   * It checks the address and value type to get the data.
   *
   * @return the read request data
   * @see DataTransfer.sendDataTableRequest(boolean isWrite, int[] data) 
   */
  public int[] getReadRequestData() {
    int counter = 0, checksum = 0;
    // get the length of read data   
    for (int i = 0; i < fTable.getRowCount(); i++) {
      String address = (String) fTable.getValueAt(i, getAddressIndex());
      String type = (String) fTable.getValueAt(i, getValueTypeIndex());
      if (address != null
          && type != null
          && checkAddress(address))
      {
        counter++;
      }    
    }    
    // read length = 1+3n+2,
    // n = number of addr + 8-bit VM,+ 16-bit Length + 10-bit VM Start Add
    int readDataLength = 1 + 3 * counter + 2;
    int[] readData = new int[readDataLength];
    readData[0] = counter;
    int index = 1;
    // This pass uses the same filter as the counting loop above, so it fills exactly the 3 *
    // counter slots reserved in the array.
    for (int i = 0; i < fTable.getRowCount(); i++)
    {
      String address = (String) fTable.getValueAt(i, getAddressIndex());
      String type = (String) fTable.getValueAt(i, getValueTypeIndex());
      if (address != null
          && type != null
          && checkAddress(address))
      {
        int VMAddr = getDataAddr(address); 
        int VMLength = getDataLength(address); 
        readData[index++] = VMAddr & 0xff; //8 bit
        readData[index++] = (VMAddr >> 8) & 0xff; //16 bit
        readData[index++] = VMLength; //8 bit        
        // Each valid row adds to a running sum, and only the low 16 bits of that sum are sent in
        // the two trailing checksum bytes.
        checksum += (VMLength << 10) + VMAddr;
      }         
    }
    // two bytes for checksum.
    readData[index++] = checksum & 0xff;
    readData[index++] = (checksum >> 8) & 0xff;

    return readData;
  }

	/**
	 * Gets the write request data which will be used in online Test.
	 * 
	 * @param value
	 *            the value to write
	 * @param address
	 *            the address to write
	 * 
	 * @return the write request data. The first two bytes are for length. The
	 *         third one is fixed to 1, which means it is write request for data
	 *         table. The fourth and fifth bytes represent the VM address to
	 *         write. The sixth byte represents the length of data. The rest
	 *         bytes, according to the length of data are the data to write.
	 */
	protected int[] getWriteRequestData(int value, String address) {

		int length = getDataLength(address);
		int addr = getDataAddr(address);

		int telegramLength = 2 + 4 + length;
		int[] writeData = new int[telegramLength];
		// The length field counts only the bytes after itself, so the two length bytes are
		// excluded; for VW10 it is 4 + 2 = 6.
		telegramLength = telegramLength - 2;
		// length
		writeData[0] = telegramLength & 0xff;
		writeData[1] = telegramLength >> 8;
		// write 1
		writeData[2] = 1;
		// address of VM
		writeData[3] = addr & 0xff;
		writeData[4] = addr >> 8;
		// data length
		writeData[5] = length;

		int index = 6;

		if (length == 1) {
			String lowerValue = address.toLowerCase();
			if (lowerValue.startsWith("v") && lowerValue.indexOf(".") != -1) {

				int bit = Integer.valueOf(lowerValue.substring(lowerValue
						.indexOf(".") + 1));

				// A single bit cannot be written alone, so the whole byte is read from the
				// interpreter's VM and only the addressed bit is changed; the other seven bits are
				// sent back unchanged.
				int byteValue = fInterpreter.readVM(length, addr);

				if (value == 0) {

					// For example, byte 16#0F with value 0 at bit 2 gives 16#0B, and with value 1
					// at bit 4 it gives 16#1F.
					value = byteValue & (~(1 << bit));

				} else if (value == 1) {

					value = byteValue | (1 << bit);
				}
				
				writeData[index++] = value;
			}
			else if (lowerValue.startsWith("vb") ||
					lowerValue.startsWith("mb") ||
					lowerValue.startsWith("qb") ||
					lowerValue.startsWith("ib")) {
				
				writeData[index++] = value;
			}
			
		} else if (length == 2) { 
				// Words and doublewords are sent high byte first, so VW10 = 16#1234 gives the
				// telegram 6, 0, 1, 10, 0, 2, 16#12, 16#34.
				writeData[index++] = (value >> 8) & 0xff; // high part of word
				writeData[index++] = value & 0xff; // low part of word
		} else if (length == 4) { 
				writeData[index++] = (value >> 24) & 0xff; // high MB of DWORD
				writeData[index++] = (value >> 16) & 0xff; // middle high DB of DWORD
				writeData[index++] = (value >> 8) & 0xff; // middle low DB of DWORD
				writeData[index++] = value & 0xff; // low LB of DWORD
		}
		return writeData;

	}

  /**
   * Fills the current value column with the values read from the VM
   * for every row with a valid address and a value type.
   */
  public void offLineDataFiller() {

    for (int i = 0; i < fTable.getRowCount(); i++) {

      String address = (String) fTable.getValueAt(i,
          getAddressIndex());

      String type = (String) fTable.getValueAt(i, getValueTypeIndex());

      if (address != null && type != null && checkAddress(address)) {

        fTable.setValueAt(getVMValue(address,
                                     (String) fTable.getValueAt(i,
                                                                getValueTypeIndex())),
                          i, getCVIndex());
      }

    }

  }

  /**
   * Sets the data into VM.
   *
   * @param value – the new VM value
   * @param address – the address whose memory is to be set
   */
  private void setVMValue(int value, String address) {

    String lowerValue = address.toLowerCase();

    int length, vmAddress;

    if (lowerValue.startsWith("vb")) {

      length = 1;

      vmAddress = Integer.valueOf(lowerValue.substring(2,
          lowerValue.length()));

    } else if (lowerValue.startsWith("vw")) {

      length = 2;

      vmAddress = Integer.valueOf(lowerValue.substring(2,
          lowerValue.length()));

    } else if (lowerValue.startsWith("vd")) {

      length = 4;

      vmAddress = Integer.valueOf(lowerValue.substring(2,
          lowerValue.length()));

    } else if (lowerValue.startsWith("v")  && lowerValue.indexOf(".") != -1) {

      length = 1;

      vmAddress = Integer.valueOf(lowerValue.substring(1,
          lowerValue.indexOf(".")));

      int bit = Integer.valueOf(lowerValue.substring(lowerValue.indexOf(".")
          + 1));

      // Same read-modify-write as the online test path: the current byte is read so that setting
      // one bit leaves its neighbours intact.
      int byteValue = fInterpreter.readVM(length, vmAddress);

      if (value == 0) {

        value = byteValue & (~(1 << bit));

      } else if (value == 1) {

        value = byteValue | (1 << bit);
      }

    } else if (lowerValue.startsWith("ib") || lowerValue.startsWith("qb") || lowerValue.startsWith("mb")) {

      length = 1;

      vmAddress = getDataAddr(address);

    } else {

      // Other addresses return here without touching the VM.
      return;
    }

    fInterpreter.writeVM(length, vmAddress, value);
  }

  /**
   * Gets the VM value.
   *
   * @param address – the address
   * @param type – the type
   *
   * @return String - the VM value
   *
   *return in LOGO format
   */
  private String getVMValue(String address, String type) {

    String lowerAddress = address.toLowerCase();

    long unsignedValue = 0;

    int length = 0;

    if (lowerAddress.startsWith("vb")) {

      unsignedValue = fInterpreter.readVM(1,
                                             Integer.valueOf(lowerAddress.substring(2,
                                                                                    lowerAddress.length())));

      length = 8;

    } else if (lowerAddress.startsWith("vw")) {

      unsignedValue = fInterpreter.readVM(2,
                                             Integer.valueOf(lowerAddress.substring(2,
                                                                                    lowerAddress.length())));

      length = 16;

    } else if (lowerAddress.startsWith("vd")) {

      long value = fInterpreter.readVM(4,
                                          Integer.valueOf(lowerAddress.substring(2,
                                                                                 lowerAddress.length())));

      // readVM returns a signed value for a doubleword, so a negative result is shifted up and
      // back down unsigned to keep only the low 32 bits; for example -1 becomes 4294967295
      // (16#FFFFFFFF).
      unsignedValue = value < 0 ? (value << 32) >>> 32 : value;

      length = 32;

    } else if (lowerAddress.startsWith("v")  && lowerAddress.indexOf(".") != -1) {

      unsignedValue = fInterpreter.readVM(1,
                                             Integer.valueOf(lowerAddress.substring(1,
                                                                                    lowerAddress.indexOf("."))));

      int bit = Integer.valueOf(lowerAddress.substring(lowerAddress
          .indexOf(".") + 1));

      // Extracts one bit from the byte: for byte 160 (1010_0000) and bit 5, (160 >> 5) & 1 = 1.
      unsignedValue = (unsignedValue >> bit) & 1;

    } else if (lowerAddress.startsWith("ib")) {

			// area type 6: inputs
			unsignedValue = fInterpreter.readVM(
					1,
					getVMAddressOfIQM(6, Integer.valueOf(lowerAddress
							.substring(2, lowerAddress.length()))));

			length = 8;

		} else if (lowerAddress.startsWith("qb")) {

			// area type 7: outputs
			unsignedValue = fInterpreter.readVM(
					1,
					getVMAddressOfIQM(7, Integer.valueOf(lowerAddress
							.substring(2, lowerAddress.length()))));

			length = 8;

		} else if (lowerAddress.startsWith("mb")) {

			// area type 10: flags
			unsignedValue = fInterpreter.readVM(
					1,
					getVMAddressOfIQM(10, Integer.valueOf(lowerAddress
							.substring(2, lowerAddress.length()))));

			length = 8;
		}

    String ret;

    if (type.equals(BIT)) {

      ret = "2#" + unsignedValue ;//$NON-NLS-1$

    } else if (type.equals(SIGNED)) {

      int value = DE.allevel.ad.logo.util.Util.toSignedValue(unsignedValue,
                                                             length);

      // Positive signed values get an explicit "+" sign, while zero is shown as "0" without a
      // sign.
      if (value > 0) {

        ret = "+" + value; //$NON-NLS-1$

      } else {

        ret = String.valueOf(value);
      }

    } else if (type.equals(UNSIGNED)) {

      ret = String.valueOf(unsignedValue);

    } else if (type.equals(HEX)) {

      ret = "16#" + Long.toHexString(unsignedValue).toUpperCase(); //$NON-NLS-1$

    } else if (type.equals(ASCII)) {

      // For a bit address length stays 0, so getAsciiChar returns an empty string and no quotes
      // are added below.
      ret = getAsciiChar((int) unsignedValue, length);

      if (ret.length() > 0) {

        ret = "'" + ret + "'"; //$NON-NLS-1$$

      }

    } else if (type.equals(BINARY)) {

      ret = Long.toBinaryString(unsignedValue);

      String initialString = getInitialStringForBinary(address);

      // Pads the binary digits with leading zeros up to the address width: 8 for bytes and bit
      // addresses, 16 for words and 32 for doublewords.
      ret = initialString.substring(0, initialString.length() - ret.length())
          + ret;

      String temp = "";

      // Splits each byte into two nibbles joined by "_", so VW value 5 is shown as
      // 2#0000_0000_0000_0101.
      for (int i = 0; i < ret.length() / 8; i++) {

        String byteStr = ret.substring(i * 8, i * 8 + 8); //$NON-NLS-1$

        temp = temp + byteStr.substring(0, 4) + "_" + byteStr.substring(4, 8); //$NON-NLS-1$

        if (i != ret.length() / 8 - 1) {

          temp = temp + "_"; //$NON-NLS-1$
        }

      }

      ret = "2#" + temp; //$NON-NLS-1$

    } else {

      ret = ""; //$NON-NLS-1$
    }

    return ret;
  }

  /**
   * Gets the initial string for binary.
   *
   * @param address – the address
   *
   * @return String - the inital String which is degit of 4*2
   *         and is corresponding to the address
   */
  private String getInitialStringForBinary(String address) {

    String lowerAddress = address.toLowerCase();

    String ret = null;

    if (lowerAddress.startsWith("vw")) {

      ret = "0000000000000000"; //$NON-NLS-1$

    } else if (lowerAddress.startsWith("vd")) {

      ret = "00000000000000000000000000000000"; //$NON-NLS-1$

    } else {

      ret = "00000000"; //$NON-NLS-1$
    }

    return ret;
  }

  /**
   * Gets the ascii character of the value by transforming the value to
   * ascii character according to the length.
   *
   * @param value – the value to get.
   * @param length – the length of the value
   *
   * @return String - the ascii represents
   */
  private String getAsciiChar(int value, int length) {

    StringBuffer sb = new StringBuffer();

    // Characters are taken least significant byte first, so VW value 16#4241 reads as "AB";
    // nvToLongValue packs quoted text in the same order, so the two round-trip.
    if (length == 32) {
      // LSB...MSB

      sb.append((char) (value & 0xFF)).append((char) ((value >> 8) & 0xFF)).append((char) ((value >> 16) & 0xFF)).append((char) (value >> 24));

    } else if (length == 16) {

      // LSB MSB

      sb.append((char) (value & 0xFF)).append((char) (value >> 8));

    } else if (length == 8) {

      sb.append((char) value);
    }

    return sb.toString();
  }

  /**
   * Gets the data length according to address.
   *
   * @param address – the address
   *
   * @return int - the data length according to address
   */
  private int getDataLength(String address) {

    String lowerAddress = address.toLowerCase();

    int length = 0;

    if (lowerAddress.startsWith("vb") ||
    		lowerAddress.startsWith("mb") ||
    		lowerAddress.startsWith("qb") ||
    		lowerAddress.startsWith("ib") ||
        (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1)) {

      length = 1;

    } else if (lowerAddress.startsWith("vw")) {

      length = 2;

    } else if (lowerAddress.startsWith("vd")) {

      length = 4;

    }

    // Any address not matched above gives a length of 0.
    return length;
  }

  /**
   * Gets the data address according to address.
   *
   * @param address – the address
   *
   * @return int - the data address according to address
   */
  private int getDataAddr(String address) {

    String lowerAddress = address.toLowerCase();

    int addr = 0;

    if (lowerAddress.startsWith("vb") ||
        lowerAddress.startsWith("vw") ||
        lowerAddress.startsWith("vd")) {


      addr = Integer.valueOf(lowerAddress.substring(2,
          lowerAddress.length()));

    } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {

      addr = Integer.valueOf(lowerAddress.substring(1,
          lowerAddress.indexOf(".")));
      
    } else if (lowerAddress.startsWith("ib")) {

			// Area codes 6, 7 and 10 select the input, output and flag areas, and the offset is
			// added to that area's VM start address.
			addr = getVMAddressOfIQM(
					6,
					Integer.valueOf(lowerAddress.substring(2, lowerAddress
							.length())));

		} else if (lowerAddress.startsWith("qb")) {

			addr = getVMAddressOfIQM(
					7,
					Integer.valueOf(lowerAddress.substring(2, lowerAddress
							.length())));

		} else if (lowerAddress.startsWith("mb")) {

			addr = getVMAddressOfIQM(
					10,
					Integer.valueOf(lowerAddress.substring(2, lowerAddress
							.length())));
		}

    return addr;
  }

  /**
   * Check address.
   *
   * @param address – the address
   *
   * @return true, if successful, it means the address input by user is
   *         a effective address for LOGO.
   */
  private boolean checkAddress(String address) {

    // matches() must cover the whole string, and bit numbers are limited to 0..7.
    String rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)"; //$NON-NLS-1$

    // compile Pattern
    Pattern pattern = Pattern.compile(rex);
    // create Matcher
    Matcher matcher = pattern.matcher(address);
    //Return boolean
    boolean matched = matcher.matches();

    if (matched) {

      String lowerAddress = address.toLowerCase();

      int add = 0;

      int maximunAdd = 0;

      if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {

        add = Integer.valueOf(lowerAddress.substring(1,
            lowerAddress.indexOf("."))); //$NON-NLS-1$

        // Bit and byte addresses may reach the last VM byte, a word must fit two bytes and a
        // doubleword four; with a VM size of 100 the highest valid addresses are VB99, VW98 and
        // VD96.
        maximunAdd = getVMSize() - 1;

      } else {

        add = Integer.valueOf(lowerAddress.substring(2,
            lowerAddress.length()));

        if (lowerAddress.startsWith("vb")) { //$NON-NLS-1$

          maximunAdd = getVMSize() - 1;

        } else if (lowerAddress.startsWith("vw")) {  //$NON-NLS-1$

          maximunAdd = getVMSize() - 2;

        } else if (lowerAddress.startsWith("vd")) {  //$NON-NLS-1$

          maximunAdd = getVMSize() - 4;
          
        } else if (lowerAddress.startsWith("ib")) {  //$NON-NLS-1$

          // The input and output areas allow byte offsets 0..2, and the flag area allows offsets
          // 0..7.
          maximunAdd = 2;
          
        } else if (lowerAddress.startsWith("qb")) {  //$NON-NLS-1$

          maximunAdd = 2;
          
        } else if (lowerAddress.startsWith("mb")) {  //$NON-NLS-1$

          maximunAdd = 7;
        }

      }

      if (add <= maximunAdd) {

        return true;

      }

    }

    return false;
  }

  /**
   * Transfers nv string to long number according to the address.
   *
   * @param value – the value to transfer
   * @param address – the address of the vm whose value is to change
   *
   * @return long - the long number transferred by the nv string
   *         according to the address.
   *
   * @throws IllegalVMValueException
   *           Throws the exception defined by the
   *            class to indicate that the value entered by the user is incorrect. 
   */
  private long nvToLongValue(String value, String address)
      throws IllegalVMValueException {

    // long number is 64 bits at most.
    long ret = 0;

    // An empty value counts as 0 and skips the range check.
    if (value.equals("")) {

      return ret;
    }

    if (value.startsWith("2#")) //$NON-NLS-1$
    {
      try {

        ret = Long.parseLong(value.substring(2).replace("_", ""), 2); //$NON-NLS-1$
      }

      catch (Exception e) {

        throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
      }

    } else if (value.startsWith("16#")) { //$NON-NLS-1$
      try {

        ret = Long.parseLong(value.substring(3), 16);
      }

      catch (Exception e) {

        throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
      }

    } else if (value.startsWith("'")) { //$NON-NLS-1$
      if (!value.endsWith("'")) { //$NON-NLS-1$
        throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
      }

      // Text between the quotes is packed one character per byte, lowest byte first: 'AB' gives
      // 16#41 | 16#42 << 8 = 16#4241.
      for (int i = 1; i < value.length() - 1; i++) {

        // Only characters below 0x7f are accepted, so each one fits in seven bits.
        if (value.charAt(i) >= 0x7f) {

          throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
        }

        // (i-1)*8 [LSB...MSB]
        ret = ret | (value.charAt(i) << (i - 1) * 8);
      }

    } else if (value.startsWith("+")) { //$NON-NLS-1$
      try {

        // All "+" signs are removed before parsing, not only the leading one.
        ret = Long.parseLong(value.replace("+", "")); //$NON-NLS-1$

      }

      catch (Exception e) {

        throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
      }

    } else {

      try {

        ret = Long.parseLong(value);
      }

      catch (Exception e) {

        throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
      }

    }

    // filter the input value.

    boolean isOutOfRange = false;

    String lowerAddress = address.toLowerCase();

    if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {

      // Bit addresses accept only 0 or 1; "true" and "false" have already been turned into 1 and 0
      // by the new-value editor.
      if (ret != 0 && ret != 1) {

        isOutOfRange = true;

      }

    } else if (lowerAddress.startsWith("vb") ||
    		lowerAddress.startsWith("mb") ||
    		lowerAddress.startsWith("qb")) {

      // The range admits both the signed and the unsigned reading of the width: -128..255 for a
      // byte, -32768..65535 for a word and -2147483648..4294967295 for a doubleword.
      if (ret > 255 || ret < -128) {

        isOutOfRange = true;

      }

    } else if (lowerAddress.startsWith("vw")) {

      if (ret > 65535 || ret < -32768) {

        isOutOfRange = true;

      }

    } else if (lowerAddress.startsWith("vd")) {

      if (ret > 4294967295L || ret < -2147483648) {

        isOutOfRange = true;

      }

    }

    if (isOutOfRange) {
      throw new IllegalVMValueException(ERROR_OUT_OF_RANGE);
    }

    return ret;
  }

	/**
	 * The data table is visible only while the editor is activated and the
	 * data table is enabled.
	 * 
	 * @param activated
	 * 
	 */
	public void setEditorActivated(boolean activated) {
		// The window is shown only while the editor is active and the table is enabled.
		setVisible(activated && isIsTableEnabled());
	}

	/**
	 * When start simulation, the visible of data table should be true.
	 * 
	 */
	public void startSimulation() {
		setVisible(true);
	}
	
	/**
	 * When stop simulation, the visible of data table should be false.
	 * 
	 */
	public void stopSimulation() {
		setVisible(false);
	}

	/**
	 * To check whether the data table is enabled.
	 * 
	 * @return true means the data table is enabled, or else is disabled.
	 */
	public boolean isIsTableEnabled() {
		return fIsTableEnabled;
	}

	/**
	 * Set whether the data table could be opened.
	 * 
	 * @param isEnabled
	 */
	public void setIsTableEnabled(boolean isEnabled) {
		this.fIsTableEnabled = isEnabled;
	}

	/**
	 * When the Interpreter finishes a cycle and a running tool is active, the
	 * table will be filled with the state of VM.
	 */
	public void interpreterCycleFinished() {
		// The current values are refreshed only while a RunningTool is active.
		if (fTool instanceof RunningTool) {
			offLineDataFiller();
		}
	}

  class IllegalVMValueException
      extends Exception
  {
    public IllegalVMValueException(String message)
    {

      super(message);

    }

  }

    
  /**
   * returns the actual hardware
   *
   * @return Hardware
   */
  private Hardware getHardware() {
    return ((LogoDrawingView)
	    Application.getInstance().getActiveApplicationSurface().getEditor().getView()).drawing().getWiringDiagram().getHardware();
  }
  
  /**
   * returns the actual VM Size.
   * Because the VM Size is hardware dependent it is provided by the actual hardware
   * @return the VM Size
   */
  private int getVMSize() {
    // Address range checks use this hardware property as the VM size.
    return getHardware().getIntProperty("nStartAddress");
  }
  
  private int getMaxLength(){
    // Limits the number of table rows for the active hardware.
    return getHardware().getIntProperty("dataTableMaximumLength");
  }
  
  /**
   * Returns the VM address of IQM area.
   * Is needed for Logo7 to implement Reading and Writing into the IQM area.
   * @param IQMType the area type (6 = I, 7 = Q, 10 = M)
   * @param iqmOffset
   * @return VM address of IQM area.
   */
  protected int getVMAddressOfIQM(int IQMType, int iqmOffset) {
    // The cast requires the active hardware to be a Logo7 or a subclass of it; any other hardware
    // throws ClassCastException.
    return ((Logo7)getHardware()).getVMStartAddress( IQMType ) + iqmOffset;
  }
}
