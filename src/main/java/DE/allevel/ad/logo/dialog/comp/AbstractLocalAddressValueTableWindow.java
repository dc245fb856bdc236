/*
 * Shows a popup window, owned by the window holding a data-transfer table, with a read-only
 * two-column address/mapping table above a button bar. Each constructor stores the parent cell
 * coordinates and context, then builds the scrolled table and the bar. The subclass supplies the
 * table model through initAddressTable, which runs inside this constructor, before the subclass's
 * own field initializers. OK passes the selected rows back to the parent table and closes, Cancel
 * closes, the VM link closes and opens VM configuration, and dragging the corner label resizes the
 * window and the mapping column together.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LinkedLabel;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class AbstractLocalAddressValueTableWindow extends PopupWindow {

	protected static final String NEWLINE = ";";

	protected static final String TOP_MARK = "top-";
	protected static final String MIDDLE_MARK = "mid-";
	protected static final String BOTTOM_MARK = "bot-";


	/**
	 * Receives the chosen rows when OK is released; its window also becomes the owner of this
	 * popup.
	 */
	protected AbstractDataTransferTable parentTable;

	/**
	 * Together with addressColumn, names the parent-table cell this popup was opened for; both go
	 * back unchanged to updateAddressAndLengthValue.
	 */
	protected int addressRow;

	protected int addressColumn;

	protected JTable addressValueTable;

	/**
	 * Set only by the device constructor; it stays null for the range constructor, which picks the
	 * device-less VM action.
	 */
	protected LogoDevice currentDevice;

	protected WiringDiagram currentwd;

	/**
	 * Treated as 1-based when scrolling: address 5 brings row index 4 into view.
	 */
	protected int addressValue = 0;

	protected int addressLength = 0;

    /**
     * Range and maxResourceCount are set only by the first constructor; the device constructor
     * leaves them null and 0.
     */
    protected String range;

    protected int maxResourceCount;

	protected static final int addressColumnWidth = RasterConstants.RASTER_SIZE * 3;

	/**
	 * The raster-based start value is replaced by 115 in initAddressValueTable before the subclass
	 * runs; afterwards each corner drag adds its horizontal delta.
	 */
	protected int mappingColumnWidth = RasterConstants.RASTER_SIZE * 4;

	/**
	 * mouse x position when it is pressed on screen
	 */
	private int mouseX;

	/**
	 * mouse y position when it is pressed on screen
	 */
	private int mouseY;

	/**
	 * constructor, for VM address start and duration value
	 */
	public AbstractLocalAddressValueTableWindow(final AbstractDataTransferTable parentTable, final String range, final int currentAddress,final int maxResourceCount,
			final int addressRow, final int addressColumn) {
		super(SwingUtilities.windowForComponent(parentTable));
		this.parentTable = parentTable;
		this.addressValue = currentAddress;
		this.maxResourceCount = maxResourceCount;
		this.range = range;
		this.addressRow = addressRow;
		this.addressColumn = addressColumn;
		setBorder(new EmptyBorder(0, 0, 0, 0));

		Container contentPane = getContentPane();

		// The table is built first, so the subclass model exists before the button bar is added at
		// the south edge.
		contentPane.add(initAddressValueTablePanel());
		contentPane.add(initButtonPanel(), BorderLayout.SOUTH);
	}

	public AbstractLocalAddressValueTableWindow(final AbstractDataTransferTable parentTable, final LogoDevice device,
			final WiringDiagram currentwd, final int currentAddress, final int currentLength, final int addressRow,
			final int addressColumn) {
		super(SwingUtilities.windowForComponent(parentTable));
		this.parentTable = parentTable;
		this.currentDevice = device;
		this.currentwd = currentwd;
        this.addressValue = currentAddress;
        this.addressLength = currentLength;
		this.addressRow = addressRow;
		this.addressColumn = addressColumn;
		setBorder(new EmptyBorder(0, 0, 0, 0));

		Container contentPane = getContentPane();

		contentPane.add(initAddressValueTablePanel());
		contentPane.add(initButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * @return the address value table panel
	 */
	private JScrollPane initAddressValueTablePanel() {
		// initialize address value table
		initAddressValueTable();
		JScrollPane scrollPane = new JScrollPane(addressValueTable);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// scroll to the current address row
		addressValueTable.scrollRectToVisible(addressValueTable.getCellRect(addressValue - 1, 0, true));
		return scrollPane;
	}

	private void initAddressValueTable() {
		String[] columnNames = new String[] {
				Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.popupAddress", "Address"),
				Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.popupMapping", "Mapping") };
		mappingColumnWidth = 115;
		// Cells never enter edit mode, so clicks only change the row selection that OK reads.
		addressValueTable = new JTable() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// table model and layout are set up by the subclass
		initAddressTable(columnNames);

	}

	protected abstract void initAddressTable(String[] columnNames);

	/**
	 * @return the button panel
	 */
	private JPanel initButtonPanel() {
		LinkedLabel vmMappingLink = initVMMappingLink();
		JLabel okLabel = initOKLabel();
		JLabel cancelLabel = initCancleLabel();
		JLabel resizeCornerLabel = initResizeCornerLabel();

		// Get button panel
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// The bar height is one raster unit plus 2 pixels; the link and corner share the two grid
		// rows inside it.
		buttonPanel.setPreferredSize(new Dimension(185, RasterConstants.RASTER_SIZE + 2));
		buttonPanel.setBackground(new Color(178, 178, 178));
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		// VM Configure Link layout
		// add link
		c.gridx = 0;
		c.gridy = 0;
		// The link spans both grid rows, leaving room for the resize corner in the second row of
		// the last column. The shared constraints object carries these insets on to every later
		// cell until they are reset for the corner.
		c.gridheight = 2;
		c.insets = new Insets(2, 10, 2, 0);
		buttonPanel.add(vmMappingLink, c);
		// add the empty panel
		c.gridx = 1;
		c.gridy = 0;
		// Only this filler has horizontal weight, so it takes all spare width and keeps OK, Cancel
		// and the corner at the right edge.
		c.weightx = 1;
		JPanel emptyPanel = new JPanel();
		emptyPanel.setBackground(new Color(178, 178, 178));
		buttonPanel.add(emptyPanel, c);
		// add OK label button
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0;
		buttonPanel.add(okLabel, c);
		// add Cancel label button
		c.gridx = 3;
		c.gridy = 0;
		buttonPanel.add(cancelLabel, c);
		// add the empty panel
		c.gridx = 4;
		c.gridy = 0;
		// Vertical weight on the upper filler pushes the resize corner label down into the bottom
		// row.
		c.weighty = 1;
		c.gridheight = 1;
		JPanel emptyPanel2 = new JPanel();
		emptyPanel2.setBackground(new Color(178, 178, 178));
		buttonPanel.add(emptyPanel2, c);
		// add the resizing label
		c.gridx = 4;
		c.gridy = 1;
		c.weighty = 0;
		c.insets = new Insets(0, 10, 0, 0);
		buttonPanel.add(resizeCornerLabel, c);
		return buttonPanel;
	}

	/**
	 * initiate the VM mapping link
	 *
	 * @return the VM mapping link
	 */
	protected LinkedLabel initVMMappingLink() {
		Action linkClickAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Closes the popup first so the VM configuration opens without it.
				cancelPopupWindow();
				VMConfigureAction vmAction = null;
				if (currentDevice != null) {
					vmAction = new VMConfigureAction(currentDevice);
				} else {
					vmAction = new VMConfigureAction();
				}
				vmAction.doIt();
			}

		};
		LinkedLabel vmMappingLink = new LinkedLabel(Language.getString(
				"ethernet.ethernetConfigurePanel.dataTransfer.vmLink", "VM-Mapping Table"), linkClickAction);
		vmMappingLink.setMinimumSize(new Dimension(5 * RasterConstants.RASTER_SIZE, RasterConstants.LABEL_HEIGHT));
		return vmMappingLink;
	}

	/**
	 * initiate the OK button to save current information and close the window
	 *
	 * @return OK button
	 */
	private JLabel initOKLabel() {
		// add the OK label
		JLabel okLabel = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("vmConfirm.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE));
		// save the information
		okLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Get selected row
				if (addressValueTable.getSelectedRowCount() > 0) {
					int[] rowArray = addressValueTable.getSelectedRows();

					// Sends every selected row index, not only the first, along with the
					// originating cell coordinates.
					parentTable.updateAddressAndLengthValue(rowArray,addressRow, addressColumn);
				}
				cancelPopupWindow();
			}
		});
		return okLabel;
	}

	/**
	 * initiate the cancel button to just exit
	 *
	 * @return cancel button
	 */
	private JLabel initCancleLabel() {
		JLabel cancelLabel = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("vmCancel.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE));
		cancelLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// close the window
				cancelPopupWindow();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		return cancelLabel;
	}

	/**
	 * @return resize corner label
	 */
	private JLabel initResizeCornerLabel() {
		JLabel resizeCornerLabel = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("vmConner.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE));
		// mouse click listener of resize corner label
		resizeCornerLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// record current mouse position
				mouseX = e.getXOnScreen();
				mouseY = e.getYOnScreen();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		// mouse motion listener of resize corner label
		resizeCornerLabel.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent e) {
				// get x and y deviation
				int dx = e.getXOnScreen() - mouseX;
				int dy = e.getYOnScreen() - mouseY;
				// get previous bounds of popup window
				Rectangle newBounds = getBounds();
				newBounds.width += dx;
				newBounds.height += dy;
				// widen the mapping column by the same amount
				mappingColumnWidth += dx;
				addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(mappingColumnWidth);
				// set mouse position
				mouseX = e.getXOnScreen();
				mouseY = e.getYOnScreen();
				// set new bounds
				setBounds(newBounds);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
			}
		});
		return resizeCornerLabel;
	}

	/**
	 * Default hook keeps the row index as given and ignores the column; subclasses may map it
	 * differently.
	 */
	protected int adjustRow(int row, int column) {
		return row;
	}

	/**
	 * Default hook returns the raster table height; subclasses may override it.
	 */
	protected int getTableHight() {
		return RasterConstants.TABLE_HEIGHT;
	}
}
