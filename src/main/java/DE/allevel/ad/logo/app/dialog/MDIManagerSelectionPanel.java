/*
 * Lets the user choose the window manager style from a combo box, with a preview of the chosen
 * one. loadFieldContents builds one instance of each available manager class by reflection, fills
 * the combo box and selects the instance that matches the active manager's class. Each selection
 * change rebuilds the preview from the selected manager. checkChanged compares the selected
 * manager's class with the active one.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MDIManagerSelectionPanel
    extends DataInputPanel {

  protected JComboBox fComboBox;
  protected Application fApplication;
  protected JPanel fPreviewPanel;
  protected BorderJPanel fPreviewBorderPanel;

  private class MDIManagerNameListCellRenderer
      extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {
      // The default rendering is kept for non-manager values, and managers are labelled by their
      // name.
      super.getListCellRendererComponent(list, value, index, isSelected,
                                         cellHasFocus);

      if (value instanceof MDIManager) {
        setText( ( (MDIManager) value).getName());
      }

      return this;
    }

  }

  public MDIManagerSelectionPanel(Application application) {
    super();

    this.fApplication = application;

    initComponents();
  }

  public boolean checkChanged() {
    // An empty selection counts as no change. This happens when no manager could be created or
    // none matched the active one.
    if (fComboBox.getSelectedItem() == null) {
      return false;
    }

    // Compares class names, not instances, because the combo box holds fresh instances made during
    // loading.
    return ! ( (Application.getInstance().getActiveMDIManager().getClass().
                getName().equals(fComboBox.getSelectedItem().getClass().getName())));
  }

  public String getTitle() {
    return Language.getString("dialog.mdiManagerSelectionPanel.title",
                              "MDI style");
  }

  private void initComponents() {
    this.setLayout(new BorderLayout());

    fComboBox = new JComboBox();
    add(fComboBox, BorderLayout.NORTH);

    fComboBox.setRenderer(new MDIManagerNameListCellRenderer());

    fPreviewBorderPanel = new BorderJPanel();
    fPreviewBorderPanel.setTitle("Preview");
    fPreviewBorderPanel.setLayout(new BorderLayout());

    fPreviewPanel = new JPanel(new BorderLayout());
    fPreviewPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    fPreviewPanel.setBackground(Color.gray);

    fPreviewBorderPanel.add(fPreviewPanel);
    add(fPreviewBorderPanel, BorderLayout.CENTER);

    // Any item change, including one made by setSelectedItem, rebuilds the preview.
    fComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        showPreview();
      }
    });

  }

  public void loadFieldContents() {
    DefaultComboBoxModel model = new DefaultComboBoxModel();

    Object currentManager = null;

    Iterator managers = fApplication.getAvailableMDIManagers().iterator();
    while (managers.hasNext()) {
      String managerClassName = (String) managers.next();

      try {
        // Each class name is instantiated through its no-argument constructor. Any exception is
        // logged and that class is left out of the list.
        Object manager = Class.forName(managerClassName).newInstance();

        // The instance whose class equals the active manager's class becomes the initial
        // selection. If none match, the selection stays null.
        if (manager.getClass().equals(fApplication.getActiveMDIManager().
                                      getClass())) {
          currentManager = manager;
        }

        model.addElement(manager);
      }
      catch (Exception e) {
        System.out.println("Could not create MDIManager: " +
                           managerClassName + "; " + e);
      }
    }

    fComboBox.setModel(model);
    fComboBox.setSelectedItem(currentManager);

    // Called after the model is set, so the preview matches the initial selection even if no item
    // event fired.
    showPreview();
  }

  public void setLabels(){
    fPreviewBorderPanel.setTitle(Language.getString("dialog.mdiManagerSelectionPanel.preview", "Preview"));
  }

  private void showPreview() {
    MDIManager mdiManager = (MDIManager) fComboBox.getSelectedItem();

    fPreviewPanel.removeAll();

    // Falls back to a text label when nothing is selected or the manager supplies no preview
    // panel.
    JComponent previewPanel = mdiManager == null ? null : mdiManager.getPreviewPanel();

    if(previewPanel == null) {
      previewPanel = new JLabel("No preview available");
    }

    fPreviewPanel.add(previewPanel);
    fPreviewPanel.revalidate();
    fPreviewPanel.repaint();
  }

  public void storeFieldContents() {
    MDIManager selectedMDIManager = (MDIManager) fComboBox.getSelectedItem();
  }

}
