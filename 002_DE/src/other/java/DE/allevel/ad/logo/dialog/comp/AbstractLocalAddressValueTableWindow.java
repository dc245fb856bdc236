/*
 * Shows a popup, owned by the window that holds a data transfer table, with a read-only table of
 * local addresses and their mappings and a bottom bar holding a VM-Mapping link, OK, cancel and a
 * resize corner. The constructor stores the parent table, the device, the diagram and the parent
 * cell, then builds the table and the bar. Subclasses fill the table through initAddressTable. OK
 * sends the selected rows and the stored parent cell back to
 * parentTable.updateAddressAndLengthValue and closes the popup. Dragging the corner grows the
 * window and widens the Mapping column by the same horizontal amount.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LinkedLabel;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.action.VMConfigureAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class AbstractLocalAddressValueTableWindow extends PopupWindow
{
	
	protected static final String NEWLINE = ";";
	protected static final String TOP_MARK = "top-";
	protected static final String MIDDLE_MARK = "mid-";
	protected static final String BOTTOM_MARK = "bot-";
	
	/** table of local address and value */
	protected JTable 		addressValueTable;
	protected LogoDevice  	currentDevice;
	protected WiringDiagram currentwd;
	
	/** address of local */
	protected int addressValue 	= 0;  
	/** length of address */
	protected int addressLength     	= 0;
	/**
	 * Row and column of the cell in parentTable that the OK action writes the chosen addresses
	 * back to.
	 */
	protected int addressRow        	= 0;  
	protected int addressColumn     	= 0;
	protected final static int addressColumnWidth  = 50; 
	/**
	 * Reset to 115 each time the table is built, then changed by the horizontal delta of every
	 * resize drag.
	 */
	protected int mappingColumnWidth = 115;
	
	/**
	 * Screen position of the last press or drag on the resize corner, so each drag event applies
	 * only the movement since the previous event.
	 */
	private int mouseX;
	private int mouseY;	
	
	protected AbstractDataTransferTable parentTable;
	
	public AbstractLocalAddressValueTableWindow(
			AbstractDataTransferTable parentTable, LogoDevice currentDevice,
			WiringDiagram currentwd, int currentAddress, int currentLength,	int addressRow,	int addressColumn)
	{
		// The owner is the window containing parentTable; SwingUtilities returns null if
		// parentTable is not inside a window.
		super(SwingUtilities.windowForComponent(parentTable));
		
			this.parentTable     	= parentTable;
			this.currentDevice  	= currentDevice;
			this.currentwd       = currentwd;
			this.addressValue 	= currentAddress;
			this.addressLength      = currentLength;
			this.addressRow         = addressRow;
			this.addressColumn      = addressColumn;
			
			this.setBorder(new EmptyBorder(0, 0, 0, 0));
			
			//init contentpanel
			Container contentPane = getContentPane();
			
			//init vmValue table, and put it into a scrollpanel
			contentPane.add(initAddressValueTablePanel()	);
			contentPane.add(initButtonPanel(), BorderLayout.SOUTH);
			
	}

	/**
	 * inititial address value table pane
	 */
	private JScrollPane initAddressValueTablePanel() 
	{
		initAddressValueTable();
		JScrollPane scrollPane = new JScrollPane(addressValueTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// addressValue is treated as 1-based: an address of 10 scrolls table row 9 into view. This
		// runs after initAddressTable has filled the table, so the cell rectangle refers to real
		// rows.
		addressValueTable.scrollRectToVisible(addressValueTable.getCellRect( addressValue -1, 0, true ) );
		return scrollPane;
	}
	
	/**
	 * initial address table content
	 * overwrite method initAddressTable()
	 */
	private void initAddressValueTable()
	{
		String[] columnNames =	 new String[]{Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.popupAddress", "Address"), 
				               Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.popupMapping", "Mapping")}; 
		//Settings of widths of ColumnWidth and StringLengths is done in the specific Method in the subclasses
		mappingColumnWidth  = 115;
		
		// Every cell reports itself as not editable, so the user can only select rows, never
		// change them.
		addressValueTable = new JTable()
		{
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// Runs after addressValueTable exists and mappingColumnWidth is reset, so the subclass can
		// use both while filling the model.
		initAddressTable(columnNames);
	}
	
	/**
	 * the specific address initial task
	 * after to do this task, you should call the method "addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(addressColumnWidth);"
	 * @param columnNames
	 */
	protected abstract void initAddressTable(String[] columnNames) ;
	
	/**
	 * Reuses one GridBagConstraints, so each setting carries over: OK and cancel keep the
	 * gridheight of 2 set for the link until column 4 resets it to 1. The weightx filler in column
	 * 1 pushes OK and cancel to the right, and the weighty filler in column 4 row 0 pushes the
	 * resize corner to the bottom right.
	 */
	private JPanel initButtonPanel() 
	{
		//link
		LinkedLabel linkLabel = initVMMappingLink();
		// OK label
		JLabel okLabel = initOKLabel();
		//cancle label
		JLabel cancel = initCancleLabel();
		//dummy
		JLabel dummy = initResizeCornerLabel();
		//agrement button panel
	    JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		buttonPanel.setPreferredSize(new Dimension(185, 26));
		buttonPanel.setBackground(new Color(178, 178, 178));
		
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		//link	
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 2;
		c.insets = new Insets(2, 10, 2, 0);
		buttonPanel.add(linkLabel, c);
		
		//filler between link and buttons
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		JPanel dummy1 = new JPanel();
		dummy1.setBackground(new Color(178, 178, 178));
		buttonPanel.add(dummy1, c);
		
		//Ok
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0;
		buttonPanel.add(okLabel, c);
		
		c.gridx = 3;
		c.gridy = 0;
		buttonPanel.add(cancel, c);
		
		c.gridx = 4;
		c.gridy = 0;
		c.weighty = 1;
		c.gridheight = 1;
		JPanel dummy2 = new JPanel();
		dummy2.setBackground(new Color(178, 178, 178));
		buttonPanel.add(dummy2, c);
		
		c.gridx = 4;
		c.gridy = 1;
		c.weighty = 0;
		c.insets = new Insets(0, 10, 0, 0);
		buttonPanel.add(dummy, c);
		return buttonPanel;
	}
	
	/**
	 * initail vm mapping link
	 */
	private LinkedLabel initVMMappingLink()
	{
		//link action
		AbstractAction click = new AbstractAction()
		{
			//@override
			public void actionPerformed(ActionEvent e) 
			{
				// The popup is closed before the VM configuration action starts.
				AbstractLocalAddressValueTableWindow.this.cancelPopupWindow();
				//invoke VMConfigAction
				VMConfigureAction vmAction = null;
				// Uses the device-specific constructor only when a device was given; otherwise the
				// no-argument constructor is used.
				if(AbstractLocalAddressValueTableWindow.this.currentDevice != null)
				{
					vmAction = new VMConfigureAction( AbstractLocalAddressValueTableWindow.this.currentDevice);
				}
				else
				{
					vmAction = new VMConfigureAction();
				}
				vmAction.doIt();					
			}
		};
		
		LinkedLabel linkLabel = new LinkedLabel(Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.vmLink", "VM-Mapping Table"), click);
		linkLabel.setMinimumSize(new Dimension(90, 20));
		return linkLabel;
	}
	
	/**
	 * initial OK label
	 */
	private JLabel initOKLabel()
	{
		JLabel okLabel = new JLabel(Global.getIcon("vmConfirm.png"));
		//add action for ok label
		okLabel.addMouseListener(new MouseListener()
		{
			//@override
			public void mouseReleased(MouseEvent e) 
			{
				// With no selection nothing is written back, but the popup still closes. The row
				// indices are the table's view indices, passed on unchanged.
				if (addressValueTable.getSelectedRowCount() > 0){
					int[]rowArray = addressValueTable.getSelectedRows();

					//set address and length value					
					parentTable.updateAddressAndLengthValue( rowArray , addressRow, addressColumn);

				}
				//close this popup window
				AbstractLocalAddressValueTableWindow.this.cancelPopupWindow();
			}
			
			//@override
			public void mouseClicked(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseEntered(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseExited(MouseEvent e) 
			{
			}
			
			//@override
			public void mousePressed(MouseEvent e) 
			{
			}			
		});
		
		return okLabel;		
	}
	
	/**
	 * initial cancel label
	 */
	private JLabel initCancleLabel()
	{
		JLabel cancel = new JLabel(Global.getIcon("vmCancel.png"));
		cancel.addMouseListener(new MouseListener()
		{

			//@override
			public void mouseReleased(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseClicked(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseEntered(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseExited(MouseEvent e) 
			{
			}
			
			//@override
			public void mousePressed(MouseEvent e) 
			{
				// Cancel reacts on mouse press, while OK reacts on mouse release.
				AbstractLocalAddressValueTableWindow.this.cancelPopupWindow();
			}	
		}
				);	
		return cancel;
	}
	
	/**
	 * Returns the row unchanged and ignores newLineCount.
	 */
	protected int adjustRow(int row, int newLineCount){
		return row;
	}

	
	/**
	 * initial dummy button for resize popup window
	 */
	private JLabel initResizeCornerLabel()
	{
		JLabel dummy = new JLabel(Global.getIcon("vmConner.png"));
		dummy.addMouseListener(new MouseListener()
		{

			//@override
			public void mouseReleased(MouseEvent e) 
			{
			}
			
			//@override
			public void mouseClicked(MouseEvent e) 
			{
				//do nothing
			}			
					
			//@override
			public void mouseEntered(MouseEvent arg0) 
			{
				// do nothing
			}
			
			//@override
			public void mouseExited(MouseEvent arg0)
			{
				// do nothing 
			}
			
			//@override
			public void mousePressed(MouseEvent e)
			{
				//store mouse location
				AbstractLocalAddressValueTableWindow.this.mouseX = e.getXOnScreen();
				AbstractLocalAddressValueTableWindow.this.mouseY = e.getYOnScreen();

			}
		}
				);
		
		dummy.addMouseMotionListener(new MouseMotionListener()
		{
			//@override
			public void mouseDragged(MouseEvent e)
			{
				// Example: a press at x 500 followed by a drag to x 520 gives dx 20. The window
				// grows 20 pixels wider and the Mapping column goes from 115 to 135. The stored x
				// becomes 520, so a next event at 525 gives dx 5.
				int dx  =  e.getXOnScreen() - AbstractLocalAddressValueTableWindow.this.mouseX;
				int dy = e.getYOnScreen() - AbstractLocalAddressValueTableWindow.this.mouseY;				
				
				//get oirigin bounds
				Rectangle newBounds = AbstractLocalAddressValueTableWindow.this.getBounds();
				newBounds.width += dx;
				newBounds.height += dy;
				
				//set column width after new bounds
				AbstractLocalAddressValueTableWindow.this.mappingColumnWidth = AbstractLocalAddressValueTableWindow.this.mappingColumnWidth + (dx);
				// Column 1 is the Mapping column; the Address column keeps its width.
				AbstractLocalAddressValueTableWindow.this.addressValueTable.getColumnModel().getColumn(1).setPreferredWidth( AbstractLocalAddressValueTableWindow.this.mappingColumnWidth);
				
				//update mouse location
				AbstractLocalAddressValueTableWindow.this.mouseX = e.getXOnScreen();
				AbstractLocalAddressValueTableWindow.this.mouseY = e.getYOnScreen();
				//set new bounds
				AbstractLocalAddressValueTableWindow.this.setBounds(newBounds);			
				
			}

			
			//@override
			public void mouseMoved(MouseEvent e)
			{
				
			}	
			
		}
				);
		return dummy;
	}
	
	/**
	 * Returns the constant 19.
	 */
	protected int getTableHight() {
		return 19;
	}	

}
