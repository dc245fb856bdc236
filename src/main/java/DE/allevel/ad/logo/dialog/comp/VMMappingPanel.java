/*
 * Builds a dialog panel whose table maps block parameters to VM addresses, one row per mapping,
 * with columns for block, parameter, VM type and address. The constructor reads the drawing and
 * hardware from the device before building the table, because the lazily built panel uses both.
 * Block and parameter cells open combo box editors on a double-click. The type column renders but
 * refuses editing. The address column edits through a numeric spinner whose upper bound is reset
 * on each click from the clicked row's VM type, so a value cannot start past the end of VM.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: VMMappingPanel</p>
 * <p>Description: handles mapping between parameters and VM</p>
 *
 *
 **/
public class VMMappingPanel extends VMConfigurePanel{

    /*VM Mapping panel*/

    /**
     * constructor
     * @param device LogoDevice
     */
    public VMMappingPanel(LogoDevice device){
            super(device.getDrawing());

            fLogoDrawing = device.getDrawing();
            // Must be set before getBlockMappingPanel runs, because that method reads the row
            // count property from this hardware.
            fHardware = fLogoDrawing.getWiringDiagram().getHardware();
            setLayout(new BorderLayout());
            setPreferredSize(new Dimension(480, 185));
            add(getBlockMappingPanel(), BorderLayout.CENTER);
    }

    /*for block mapping*/
    @Override
    protected JPanel getBlockMappingPanel(){
        // Built once; later calls return the same panel, so the listeners and editors below are
        // attached only one time.
        if(fBlockMappingPanel == null){
            fBlockMappingPanel = new JPanel(new GridBagLayout());
            // A one-by-one grid makes the single table panel fill the whole area.
            fBlockMappingPanel.setLayout(new GridLayout(1, 1));

            String[] fColumnName = {Language.getString("dialog.parameter.message.blockBorder", "Block"),
                                    Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"),
                                    Language.getString("tool.vmConfigure.vmType", "VM Type"),
                                    Language.getString("tool.vmConfigure.address", "Address")};
            DefaultTableModel model = new DefaultTableModel(fColumnName,0);
            VMConfigurePanel.ComboBoxSwitchTable comboBoxTable =
                    new VMConfigurePanel.ComboBoxSwitchTable(model);
            // The hardware property blockVMMappingNumber is handed to the table panel together
            // with the empty four-column model.
            fTablePanel = new IndexedJTablePanel(comboBoxTable, fHardware.getIntProperty("blockVMMappingNumber"));
            fTablePanel.setRowHeight(27);

            fTable = fTablePanel.getTable();
            fTable.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Runs on every click, and the address editor needs two clicks, so the first
                    // click has already set the bound for the row about to be edited. Example: a
                    // VM size of 100 and a type length of 2 give a highest start address of 98, so
                    // bytes 98 and 99 still fit.
                    if(fTable.columnAtPoint(e.getPoint()) == getAddressColumnIndex())
                    {
                        Object vmType = fTable.getValueAt(fTable.rowAtPoint(e.getPoint()), getVMParameterTypeColumnIndex());
                        if(vmType != null) {
                            fLengthSpinner.setMax(getVMSize() - getDataTypeLength(vmType.toString()));
                        }
                        else {
                            // Rows with no type yet fall back to the last VM address, the same
                            // bound the spinner gets when it is created.
                            fLengthSpinner.setMax(getVMSize() - 1); // set default
                        }
                    }
                    super.mouseClicked(e);
                }
            });
            TableColumnModel columnModel = fTable.getColumnModel();

            columnModel.getColumn(getBlockColumnIndex()).setPreferredWidth(270);
            columnModel.getColumn(getParameterColumnIndex()).setPreferredWidth(250);

            DefaultCellEditor parameterCellEditor = new DefaultCellEditor(getParameterComboBox());
            parameterCellEditor.setClickCountToStart(2);
            columnModel.getColumn(getParameterColumnIndex()).setCellEditor(parameterCellEditor);

            //for selected parameter string & icon
            ParameterItemTableCellRenderer fParameterRenderer = new ParameterItemTableCellRenderer(fLogoDrawing.getWiringDiagram());
            fParameterRenderer.setHorizontalTextPosition(SwingConstants.LEADING);//for string
            columnModel.getColumn(getParameterColumnIndex()).setCellRenderer(fParameterRenderer);

            //block name JComboBox
            DefaultCellEditor blockCellEditor = new DefaultCellEditor(getBlockComboBox());
            blockCellEditor.setClickCountToStart(2);

            //block name JLabel
            BlockTableCellRenderer fBlockRenderer = new BlockTableCellRenderer(true);
            fBlockRenderer.setScale(0.75F);

            columnModel.getColumn(getBlockColumnIndex()).setCellEditor(blockCellEditor);
            columnModel.getColumn(getBlockColumnIndex()).setCellRenderer(fBlockRenderer);

            String[] data = {"Word", "DWord"};
            // Returning false for every event keeps the type combo from ever opening, so this
            // column is shown but cannot be changed from the table.
            final DefaultCellEditor typeEditor = new DefaultCellEditor(new JComboBox(data)) {
                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    return false;
                }
            };
            columnModel.getColumn(getVMParameterTypeColumnIndex()).setCellEditor(typeEditor);

            fLengthSpinner = new EditableNumericCellSpinner();
            fLengthSpinner.setMax(getVMSize() - 1);       // last VM address
            fLengthSpinner.setMin(0);
            fLengthSpinner.setIncrement(1);

            SpinnerCellEditor addressCellEditor = new SpinnerCellEditor(fLengthSpinner);
            addressCellEditor.setClickCountToStart(2);

            fTablePanel.setCellEditor(getAddressColumnIndex(), addressCellEditor);

            fBlockMappingPanel.add(fTablePanel);
        }
        return fBlockMappingPanel;
    }
}
