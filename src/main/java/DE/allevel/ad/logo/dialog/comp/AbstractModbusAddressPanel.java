package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterComboBoxUI;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.Hardware;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Shows an address-type combo box on the west side. Subclasses supply the combo box through
 * initAddressTypeComboBox, and may do so with or without a Hardware argument.
 */
public abstract class AbstractModbusAddressPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * the combobox to select address type
   */
  protected JComboBox addreeTypeComboBox = null;

  /**
   * the label in addressPanel
   */
  protected JLabel addressLabel = null;

  /**
   * this panel contains the address type combobox, a border and a layout manager
   * is added to this panel
   */
  protected JPanel addressTypePanel = null;

  /**
   * this panel contains the address label
   */
  protected JPanel addressPanel = null;

  /**
   * clickCountToStart property of the combo box
   */
  protected int clickCountToStart = 1;

  /**
   * Constructor
   */
  public AbstractModbusAddressPanel() {

    setOpaque(true);
    setLayout(new BorderLayout(0, 0));

    // This abstract call runs from the superclass constructor, before subclass field initializers
    // run, so implementations must not rely on subclass instance fields.
    addreeTypeComboBox = initAddressTypeComboBox();

    JPanel addressTypePanel = new JPanel(new BorderLayout(0, 0));
    addressTypePanel.add(addreeTypeComboBox, BorderLayout.WEST);
    add(addressTypePanel, BorderLayout.WEST);

    addressPanel = new JPanel(new BorderLayout(0, 0));
    addressLabel = new JLabel();
    addressLabel.setForeground(Color.BLACK);
    addressPanel.setBackground(DE.allevel.ad.logo.app.plaf.LogoTableUI.TABLE_BACKGROUND);
    addressPanel.add(addressLabel, BorderLayout.WEST);

  }

  /**
   * Constructor
   */
  public AbstractModbusAddressPanel(Hardware hw) {

    setOpaque(true);
    setLayout(new BorderLayout(0, 0));

    // This is the same layout as the no-argument constructor. The only difference is that the
    // Hardware is passed on to the subclass factory.
    addreeTypeComboBox = initAddressTypeComboBox(hw);


    JPanel addressTypePanel = new JPanel(new BorderLayout(0, 0));
    addressTypePanel.add(addreeTypeComboBox, BorderLayout.WEST);
    add(addressTypePanel, BorderLayout.WEST);

    addressPanel = new JPanel(new BorderLayout(0, 0));
    addressLabel = new JLabel();
    addressLabel.setForeground(Color.BLACK);
    addressPanel.setBackground(DE.allevel.ad.logo.app.plaf.LogoTableUI.TABLE_BACKGROUND);
    addressPanel.add(addressLabel, BorderLayout.WEST);

  }

  /**
   * This method initializes use addressTypeComboBox
   * 
   * @return JComboBox
   */
  protected abstract JComboBox initAddressTypeComboBox(Hardware hw);

  /**
   * This method initializes use addressTypeComboBox
   * 
   * @return JComboBox
   */
  protected abstract JComboBox initAddressTypeComboBox();

  /**
   * values must contain at least one entry, because setSelectedIndex(0) throws
   * IllegalArgumentException on an empty model.
   */
  protected JComboBox initComboBox(String[] values) {
    JComboBox comboBox = new JComboBox<>(values);
    comboBox.setUI(new RasterComboBoxUI());
    comboBox.setBackground(LogoTableUI.TABLE_BACKGROUND);
    comboBox.setBorder(new EmptyBorder(0, 2, 0, 0));
    // The first value is selected by default, so the box never starts with no selection.
    comboBox.setSelectedIndex(0);
    return comboBox;
  }

}
