/*
 * Stacks a title label, a text field and a single-selection list into one panel that acts as a
 * searchable picker. Pressing Enter in the field selects the first list element whose name starts
 * with the typed text, ignoring case. Selecting a list element writes its name back into the
 * field. Names come from getName when the list's renderer implements NameListCellRenderer, and
 * from toString otherwise.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OpenComboBox
  extends JPanel
  implements ListSelectionListener, ActionListener
{
  /**
   * Exposed through getList so callers can install their own model; the search reads whatever
   * model is current.
   */
  protected JList fList;
  protected JTextField fTextField;
  protected JLabel fTitleLabel;


  /**
   * A renderer implementing this interface controls the text used both for prefix matching and for
   * filling the text field.
   */
  public static interface NameListCellRenderer
    extends ListCellRenderer
  {

    /***
     * Returns the name used to match typed text against the given
     * list object.
     */
    public String getName(Object object);
  }


  /**
   * Installed by default; it does not implement NameListCellRenderer, so the instanceof checks
   * pass it over and toString is used.
   */
  public static class DefaultNameListCellRenderer
    extends DefaultListCellRenderer
  {
    /**
     * Returns the string value that this object represents for indexing.
     * This method just returns the string value of the Object in this
     * implementation.
     */
    public String getName(Object value)
    {
      return value.toString();
    }

  }


  public OpenComboBox()
  {
    initComponents();
  }

  /**
   * Called when the enter key is pressed in the TextField - select
   * a list element based on the name.
   * @see NameListCellRenderer
   */
  public void actionPerformed(ActionEvent e)
  {
    ListModel model = fList.getModel();
    String data;
    // Both sides are lower-cased, so "AB" matches "abc".
    String key = fTextField.getText().toLowerCase();
    boolean isNameCellRenderer = fList.getCellRenderer() instanceof
      NameListCellRenderer;

    for (int k = 0; k < model.getSize(); k++)
    {
      if (isNameCellRenderer)
        data =
        ((NameListCellRenderer) fList.getCellRenderer()).
        getName(model.getElementAt(k));
      else
        data = model.getElementAt(k).toString();

      // An empty field matches every element, so Enter then selects the first one; when nothing
      // matches, the selection is left unchanged.
      if (data.toLowerCase().startsWith(key))
      {
        // Passing true scrolls the match into view, and the new selection calls valueChanged,
        // which replaces the typed prefix with the full name (typing "ab" leaves "Abc").
        fList.setSelectedValue(model.getElementAt(k), true);
        break;
      }

    }
  }

  public JList getList()
  {
    return fList;
  }

  public JTextField getTextField()
  {
    return fTextField;
  }

  public String getTitle()
  {
    return fTitleLabel.getText();
  }

  private void initComponents()
  {
    setLayout(new GridBagLayout());

    fTitleLabel = new JLabel("Title");
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1;
    gbc.weighty = 0;

    add(fTitleLabel, gbc);

    fTextField = new JTextField();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.weighty = 0;

    add(fTextField, gbc);

    fList = new JList();
    // Single selection means getSelectedValue in valueChanged always refers to exactly one
    // element.
    fList.getSelectionModel().setSelectionMode(
      ListSelectionModel.SINGLE_SELECTION);
    fList.setCellRenderer(new DefaultNameListCellRenderer());
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(5, 5, 0, 0);
    add(new JScrollPane(fList), gbc);

    // Each component notifies the panel itself, so list and field update each other through
    // actionPerformed and valueChanged.
    fList.addListSelectionListener(this);
    fTextField.addActionListener(this);
  }

  public void setListCellRenderer(ListCellRenderer listCellRenderer)
  {
    getList().setCellRenderer(listCellRenderer);
  }


  public void setTitle(String newTitle)
  {
    fTitleLabel.setText(newTitle);
  }


  /**
   * A cleared selection gives null, and in that case the field keeps its current text.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    Object obj = fList.getSelectedValue();
    boolean isNameListCellRenderer = fList.getCellRenderer() instanceof
      NameListCellRenderer;

    if (obj != null)
    {
      if (isNameListCellRenderer)
        fTextField.setText(((NameListCellRenderer) fList.getCellRenderer()).
          getName(obj));
      else
        fTextField.setText(obj.toString());
    }

  }


}
