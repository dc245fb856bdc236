/*
 * Lets the user pick one of the application's available MDI manager classes and shows that
 * manager's preview panel. loadFieldContents instantiates each listed class by reflection, fills
 * the combo box and selects the instance whose class matches the running manager. Each selection
 * change rebuilds the preview. checkChanged compares class names, and storeFieldContents hands the
 * selected instance to the application.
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

/**
 * Characteristics: Shows a combo box and shows differently looking windows
 * depending on the selected MDIManager
 *
 */
public class MDIManagerSelectionPanel extends DataInputPanel {
  protected JComboBox fComboBox;
  protected Application fApplication;
  protected JPanel fPreviewPanel;
  protected BorderJPanel fPreviewBorderPanel;

  /**
   * Combo items are MDIManager instances, so this renderer shows their getName text; any other
   * value keeps the default text.
   */
  private class MDIManagerNameListCellRenderer extends
      DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);

      if (value instanceof MDIManager) {
        setText(((MDIManager) value).getName());
      }
      return this;
    }
  }

  public MDIManagerSelectionPanel(Application application) {
    fApplication = application;
    initComponents();
  }

  public boolean checkChanged() {
    // An empty selection is treated as no change.
    if (fComboBox.getSelectedItem() == null) {
      return false;
    }

    // Compares by class name because the combo items are fresh instances created in
    // loadFieldContents, not the running manager object.
    return !(Application.getInstance().getMdiManager().getClass().getName()
        .equals(fComboBox.getSelectedItem().getClass().getName()));
  }

  public String getTitle() {
    return Language.getString("dialog.mdiManagerSelectionPanel.title",
        "MDI style");
  }

  private void initComponents() {
    setLayout(new BorderLayout());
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

    // JComboBox fires an item event for both deselection and selection, so the preview may be
    // rebuilt twice per change; showPreview reads the current selection, so the result is the
    // same.
    fComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        showPreview();
      }
    });
  }

  public void loadFieldContents() {
    // A new model replaces the old one on each load, so the managers are instantiated again every
    // time.
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    Object currentManager = null;
    Iterator managers = fApplication.getAvailableMDIManagers().iterator();
    while (managers.hasNext()) {
      String managerClassName = (String) managers.next();
      try {
        // If the construction of the MDIManager fails, it is simply not
        // added to the model.
      	Object manager;
        // The class needs a public no-argument constructor; any exception skips that entry.
        manager = Class.forName(managerClassName).newInstance();
        // Matches on the exact class; if nothing matches, currentManager stays null and the combo
        // box shows no selection.
        if (manager.getClass().equals(fApplication.getMdiManager().getClass())) {
          currentManager = manager;
        }
        model.addElement(manager);
      } catch (Exception e) {
        System.out.println("Could not create MDIManager: " + managerClassName
            + "; " + e);
      }
    }
    fComboBox.setModel(model);
    fComboBox.setSelectedItem(currentManager);
    // Called explicitly so the preview matches the loaded selection even when no item event fires,
    // e.g. when the selection is null.
    showPreview();
  }
  
  public void setLabels()
  {
	  // Only the preview title is relocalized; the combo entries are the managers' own names.
	  fPreviewBorderPanel.setTitle(Language.getString("dialog.mdiManagerSelectionPanel.preview",
	  "Preview"));
  }


  private void showPreview() {
    MDIManager mdiManager = (MDIManager) fComboBox.getSelectedItem();
    // The old preview is removed first, and revalidate and repaint are needed after changing the
    // children of a visible container.
    fPreviewPanel.removeAll();
    JComponent previewPanel = mdiManager == null ? null : mdiManager.getPreviewPanel();
    if (previewPanel == null) {
      previewPanel = new JLabel("No preview available");
    }
    fPreviewPanel.add(previewPanel);
    fPreviewPanel.revalidate();
    fPreviewPanel.repaint();
  }

  public void storeFieldContents() {
    MDIManager selectedMDIManager = (MDIManager) fComboBox
        .getSelectedItem();
    fApplication.setMdiManager(selectedMDIManager);
  }
}
