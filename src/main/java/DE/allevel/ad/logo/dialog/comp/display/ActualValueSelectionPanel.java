/*
 * Offers a two-step choice of a numeric parameter item from a wiring diagram: first a block, then
 * one of that block's qualifying items. The block list is fixed at construction and holds only
 * blocks with at least one qualifying item. Each change of block rebuilds the item list. Callers
 * preset the choice with setParameterItem, read it with getParameterItem, and can ask isAvailable
 * whether any block qualifies.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ActualValueSelectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel fLblBlocks;
	private JComboBox fCmbBlocks;
	private JLabel fLblParamItems;
	private JComboBox fCmbParamItems;

	private WiringDiagram fWD;

	public ActualValueSelectionPanel(WiringDiagram wd) {
		super(new GridBagLayout());
		this.fWD = wd;

		init();
	}

	public void setParameterItem(ParameterItem paramItem)
			throws ProgramException {
		if (null == paramItem) {
			// When a block was selected, clearing it fires the block listener, which empties the
			// item list, so getParameterItem then returns null.
			fCmbBlocks.setSelectedIndex(-1);
		} else {
			// Order matters: selecting the block first rebuilds the item list, and the item is
			// then selected from that list. The item must equal an entry of the rebuilt list, or
			// the uneditable combo box keeps its current selection.
			fCmbBlocks.setSelectedItem(paramItem.getParameter().getBlock());
			fCmbParamItems.setSelectedItem(paramItem);
		}
	}

	public ParameterItem getParameterItem() {
		// Returns null when the list is empty or nothing is selected.
		return (ParameterItem) this.fCmbParamItems.getSelectedItem();
	}

	private void init() {

		fLblBlocks = new JLabel(Language.getString(
				"dialog.parameter.message.setBarBlock1", "Block"));
		fLblBlocks.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
				* 4, RasterConstants.LABEL_HEIGHT));

		// A JComboBox built from a non-empty Vector starts with its first block selected.
		fCmbBlocks = new JComboBox(getBlockListForBarGraph());
		fCmbBlocks.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
				* 8, RasterConstants.JTEXT_COMOBOX_HEIGHT));

		BlockListCellRenderer renderer = new BlockListCellRenderer(true);
		renderer.setScale(0.7f);
		fCmbBlocks.setRenderer(renderer);

		HorizontalRasterPanel blockPanel = new HorizontalRasterPanel();
		blockPanel.add(fLblBlocks);
		blockPanel.add(fCmbBlocks);

		fLblParamItems = new JLabel(Language.getString(
				"dialog.parameter.message.setBarBlock", "Actual value:"));
		fLblParamItems.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));

		fCmbParamItems = new JComboBox();
		fCmbParamItems.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 8,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));

		BarGraphParamListCellRenderer paramRenderer = new BarGraphParamListCellRenderer();
		fCmbParamItems.setRenderer(paramRenderer);

		HorizontalRasterPanel valuePanel = new HorizontalRasterPanel();
		valuePanel.add(fLblParamItems);
		valuePanel.add(fCmbParamItems);

		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		contentPanel.add(blockPanel);
		contentPanel.add(valuePanel);

		setLayout(new BorderLayout());
		add(contentPanel);

		fCmbBlocks.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {

				// Runs on both deselection and selection events. Each run reads the current
				// selection, so the list ends up matching the chosen block.
				fillParameterList();
			}
		});
		// Fills the item list for the initial block, because the combo box was built before the
		// listener existed and so no event fired.
		fillParameterList();
	}

	private Vector getBlockListForBarGraph() {
		Vector blocks = new Vector();
		// Scans every block of the diagram once, in the order its block collection enumerates
		// them.
		Enumeration blockEnum = this.fWD.getBlocks().elements();
		while (blockEnum.hasMoreElements()) {

			Block block = (Block) blockEnum.nextElement();

			if (isContainsActualValueForBarGraph(block)) {
				blocks.addElement(block);
			}
		}

		return blocks;
	}

	public boolean isAvailable() {

		return fCmbBlocks.getItemCount() > 0;
	}

	private boolean isContainsActualValueForBarGraph(Block block) {

		return getBarGraphParamItems(block).size() > 0;
	}

	private void fillParameterList() {

		Block block = (Block) this.fCmbBlocks.getSelectedItem();
		fCmbParamItems
				.setModel(new DefaultComboBoxModel(getBarGraphParamItems(block)));
	}

	private Vector getBarGraphParamItems(Block block) {

		Vector ret = new Vector();
		// A null block (an empty selection) or a block without parameters yields an empty list.
		if (null == block || null == block.getParameter()) {

			return ret;
		}

		BlockParameter blockParameter = block.getParameter();
		Iterator parameterItems = blockParameter.getParameterItems()
				.getPublicParameterItemList().iterator();

		while (parameterItems.hasNext()) {
			ParameterItem parameterItem = (ParameterItem) parameterItems.next();
			// Each public item is turned into the instance bound to this block's own parameter,
			// and that instance is what gets checked and listed.
			ParameterItem inst = parameterItem.getInstanceForParameter(block
					.getParameter());

			if (isSupportParamItemType(inst)) {

				ret.add(inst);
			}
		}

		return ret;
	}

	private boolean isSupportParamItemType(ParameterItem paramItem) {

		// Only items whose value type code is 1 qualify, and of those only values of the four
		// integer-like types below. A Double value, for example, is rejected.
		if (1 != paramItem.getParameterValueType()) {

			return false;
		}
		Object value = paramItem.getValue();

		return value instanceof IntValueProperties
				|| value instanceof IntegerOrBlockReference
				|| value instanceof Integer || value instanceof Long;
	}

	public static class BarGraphParamListCellRenderer
			extends
				DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			if (value instanceof ParameterItem) {
				ParameterItem parameterItem = (ParameterItem) value;
				// Shows the localised item name instead of toString and clears any icon; values
				// that are not ParameterItems keep the default text.
				setText(parameterItem.getLocalisedName());

				Icon icon = null;
				setIcon(icon);
			}
			return this;
		}

	}
}
