/*
 * Builds the wizard step where the user either creates a new product or picks one from a
 * read-only, single-column table of existing products. loadFieldContents refills the table from
 * the existing products in the AliRegisterParameters of the wizard's RegisterThingModel.
 * checkFieldContents requires a selected row when the existing option is chosen, and
 * storeFieldContents then writes that Product into the parameters. The create-new flag itself is
 * written by AliSelectProductModel.process, which reads isCreateNewProduct.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.ali.Product;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class AliSelectProductPanel extends WizardInputPanel implements ChangeListener {

	private static final long serialVersionUID = 4131699481462305563L;

	/**
	 * Both buttons share one ButtonGroup, so the change listener on create-new also sees every
	 * switch to the existing-product button.
	 */
	private JRadioButton jrbCreateNewProduct, jrbUsingExsitingProduct;

	/**
	 * Column 0 of each row holds a Product object, which the renderer shows by its name.
	 */
	private JTable rjtProducts;

	public AliSelectProductPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	private void initialize() {
		setName("AliSelectProductPanel");

		setLayout(new BorderLayout());

		VerticalRasterPanel mainPanel = new VerticalRasterPanel();

		// Buttons panel
		HorizontalRasterPanel btnsContentPanel = new HorizontalRasterPanel();
		btnsContentPanel.addHorizontalRasterGap();

		jrbCreateNewProduct = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createNewProduct", "Create a new product"));
		jrbCreateNewProduct.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JRADIO_BUTTON_HIEGHT));
		jrbUsingExsitingProduct = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.usingExistingProduct", "Using an existing product"));
		jrbUsingExsitingProduct.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// Create-new starts selected, which matches the table starting disabled.
		jrbCreateNewProduct.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		// AbstractButton change events also fire on rollover and press, so stateChanged runs
		// often; it depends only on the selection state.
		jrbCreateNewProduct.addChangeListener(this);

		group.add(jrbCreateNewProduct);
		group.add(jrbUsingExsitingProduct);

		VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
		btnsPanel.add(jrbCreateNewProduct);
		btnsPanel.add(jrbUsingExsitingProduct);

		btnsContentPanel.add(btnsPanel);
		mainPanel.add(btnsContentPanel);
		mainPanel.addVerticalRasterGap();

		// A table model with no rows and read-only cells, so the user can only select a row.
		TableModel model = new DefaultTableModel(getTableHeaders(), 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

		};
		rjtProducts = new RasterJTable(model);
		rjtProducts.setEnabled(false);
		rjtProducts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rjtProducts.getColumnModel().getColumn(0).setCellRenderer(new ProductCellRenderer());

		JScrollPane scrollpane = new JScrollPane(rjtProducts);
		scrollpane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 10));

		HorizontalRasterPanel tableContentPanel = new HorizontalRasterPanel();
		tableContentPanel.addHorizontalRasterGap();
		tableContentPanel.add(scrollpane);

		mainPanel.add(tableContentPanel);

		add(mainPanel);

	}

	private static class ProductCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -761075989683186096L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rows are added only as Product objects by loadFieldContents; a null or other value
			// in column 0 would fail here or at getProductName.
			Product product = (Product) value;
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			label.setText(product.getProductName());
			// The tooltip shows the full name when the cell is too narrow to show it all.
			label.setToolTipText(label.getText());
			return label;
		}
	}

	private String[] getTableHeaders() {
		return new String[] { Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.name", "Name") };
	}

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.selectProduct", "Select Product");

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Clearing the selection when create-new is chosen makes a later switch back start with no
		// row picked, so checkFieldContents asks for a new choice.
		if (jrbCreateNewProduct.isSelected()) {
			rjtProducts.setEnabled(false);
			rjtProducts.getSelectionModel().clearSelection();
		} else {
			rjtProducts.setEnabled(true);
		}
	}

	public boolean checkFieldContents() {
		// getSelectedRow returns -1 when no row is selected, which is the empty case reported
		// here.
		if (!jrbCreateNewProduct.isSelected() && -1 == rjtProducts.getSelectedRow()) {
			JOptionPane.showMessageDialog(AliSelectProductPanel.this, Language.getString("wizard.cloud.ali.error.emptyProduct", "The product name cannot be empty"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	private void clearupFieldContents() {
		// Removes the first row until the table is empty.
		while (rjtProducts.getRowCount() > 0) {
			((DefaultTableModel) rjtProducts.getModel()).removeRow(0);
		}
	}

	public void loadFieldContents() {
		// Clearing first keeps rows from doubling when the step is shown again.
		clearupFieldContents();
		RegisterThingModel registerThingModel = (RegisterThingModel) this.panelModel.getWizardModel();
		AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();

		for (Product product : aliRegisterParameters.getExistingProducts()) {
			((DefaultTableModel) rjtProducts.getModel()).addRow(new Object[] { product });
		}
	}

	public void storeFieldContents() {
		// In the create-new case the stored product is left untouched. Otherwise a selected row is
		// required, since getValueAt with row -1 throws; checkFieldContents guards this.
		if (!jrbCreateNewProduct.isSelected()) {
			RegisterThingModel registerThingModel = (RegisterThingModel) this.panelModel.getWizardModel();
			AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();
			Product product = (Product) rjtProducts.getValueAt(rjtProducts.getSelectedRow(), 0);
			aliRegisterParameters.setProduct(product);
		}
	}

	/**
	 * AliSelectProductModel.process reads this to choose the next step and to set the
	 * create-new-product flag.
	 */
	public boolean isCreateNewProduct() {
		return this.jrbCreateNewProduct.isSelected();
	}

}
