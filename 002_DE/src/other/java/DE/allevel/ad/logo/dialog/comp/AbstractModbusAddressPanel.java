/*
 * Builds a panel with an address-type combo box on its left, which each subclass supplies through
 * initAddressTypeComboBox and can create with initComboBox. It also prepares a separate label
 * panel in the table background colour.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterComboBoxUI;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class AbstractModbusAddressPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected JComboBox   addreeTypeComboBox    = null;

    protected JLabel      addressLabel          = null;

    protected JPanel      addressTypePanel      = null;

    protected JPanel      addressPanel          = null;

    protected int         clickCountToStart     = 1;

    public AbstractModbusAddressPanel(){
        super();
        
        this.setOpaque(true);
        this.setLayout(new BorderLayout(0, 0));

        // This abstract call runs inside the superclass constructor, so the subclass override runs
        // before the subclass's own field initializers and constructor body and must not rely on
        // them.
        addreeTypeComboBox = initAddressTypeComboBox();
        // local panel; the addressTypePanel field is left untouched
        JPanel addressTypePanel = new JPanel(new BorderLayout(0, 0));
        addressTypePanel.add(addreeTypeComboBox, BorderLayout.WEST);
        this.add(addressTypePanel, BorderLayout.WEST);

        // addressPanel holds addressLabel on its left, but this constructor does not add it to
        // this panel.
        addressPanel = new JPanel(new BorderLayout(0, 0));
        addressLabel = new JLabel();
        addressLabel.setForeground(Color.BLACK);
        addressPanel.setBackground(LogoTableUI.TABLE_BACKGROUND);
        addressPanel.add(addressLabel, BorderLayout.WEST);
    }

    protected abstract JComboBox initAddressTypeComboBox();

    /**
     * Creates a combo box over the given strings, styled like the table cells, with the first
     * entry selected. An empty array makes setSelectedIndex(0) throw IllegalArgumentException.
     */
    protected JComboBox initComboBox(String[] values){
        JComboBox comboBox = new JComboBox(values);
        comboBox.setUI(new RasterComboBoxUI());
        comboBox.setBackground(LogoTableUI.TABLE_BACKGROUND);
        comboBox.setBorder(new EmptyBorder(0, 2, 0, 0));
        comboBox.setSelectedIndex(0);
        return comboBox;
    }
}
