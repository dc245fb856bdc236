/*
 * Lists the look-and-feels installed in UIManager and switches the application to the chosen one.
 * loadFieldContents fills the name list and a parallel array of class names and remembers the
 * index of the current look-and-feel, which checkChanged compares with the selection.
 * storeFieldContents instantiates the chosen class, installs it, refreshes the main window and
 * this dialog, and saves the class name under the app.laf property.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Allows to choose an other Look&Feel.
 */
public class LookAndFeelPanel extends DataInputPanel {

  protected JList fList = null;

  protected JLabel fHintLabel = null;

  /**
   * Parallel to the list: entry i of the list has class name fUIClassNames[i].
   */
  protected String[] fUIClassNames;

  /**
   * Stays -1 until a match is found; JList also reports -1 for no selection, so with no match and
   * no selection checkChanged returns false.
   */
  protected int fActualLookAndFeel = -1;

  public LookAndFeelPanel() {
    super();
    initComponents();
  }

  public String getTitle() {
    return Language.getString("uiChooserPanel.title", "Choose UI");
  }

  protected void initComponents() {
    setLayout(new BorderLayout());
    fList = new JList();
    add(fList, BorderLayout.CENTER);
    fHintLabel = new JLabel(Language.getString("dialog.lookAndFeel.hint",
        "Complete LookAndFeel after restart of Application"));
    fHintLabel.setPreferredSize(new Dimension(200, 50));
    add(fHintLabel, BorderLayout.SOUTH);
  }

  public boolean checkChanged() {
    return (fList.getSelectedIndex() != fActualLookAndFeel);
  }

  public void loadFieldContents() throws ProgramException {
    UIManager.LookAndFeelInfo[] lookAndFeelInfo = UIManager
        .getInstalledLookAndFeels();
    String[] names = new String[lookAndFeelInfo.length];
    fUIClassNames = new String[lookAndFeelInfo.length];
    LookAndFeel actulalLookAndFeelObject = UIManager.getLookAndFeel();

    for (int i = 0; i < lookAndFeelInfo.length; ++i) {
      names[i] = lookAndFeelInfo[i].getName();
      fUIClassNames[i] = lookAndFeelInfo[i].getClassName();
      // Matched by display name, not class name; Objects.equals copes with null names, and when
      // several entries share a name the last one wins.
      if (actulalLookAndFeelObject != null
          && Objects.equals(names[i], actulalLookAndFeelObject.getName())) {
        fActualLookAndFeel = i;
      }
    }
    fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fList.setListData(names);
    // An index of -1 leaves the list without a selection.
    fList.setSelectedIndex(fActualLookAndFeel);
  }

  public void storeFieldContents() {
    try {
      // Updated before the class is instantiated, so checkChanged reports no change afterwards
      // even if installing fails.
      fActualLookAndFeel = fList.getSelectedIndex();
      String lafClassName = fUIClassNames[fActualLookAndFeel];
      LookAndFeel lookAndFeel = (LookAndFeel) Class.forName(lafClassName)
          .newInstance();
      UIManager.setLookAndFeel(lookAndFeel);

      // The main window is refreshed first, then this panel's root pane, so the open dialog also
      // picks up the new look.
      SwingUtilities.updateComponentTreeUI(Application.getInstance()
          .getWindow());

      JRootPane rootPane = SwingUtilities.getRootPane(this);
      if (rootPane != null) {
        SwingUtilities.updateComponentTreeUI(rootPane);
      }
      // Save the new LAF to the properties
      LogoProperties.instance().setProperty("app.laf", lafClassName);
    } catch (Exception ex) {
    	// Any failure is printed and swallowed; the property is not saved in that case, because
    	// setProperty comes after the steps that can throw.
    	ex.printStackTrace();
    	System.err.println(ex.toString());
    }
  }
}
