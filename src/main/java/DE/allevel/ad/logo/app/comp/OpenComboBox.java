package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

/**
 * An OpenComboBox is ComboBox which consists of a JList and a JTextField. A
 * title describes the OpenComboBox. In the input field a (partial) text can
 * be entered. The list will scroll to matching entries. The list will be always
 * visible.  
 */
public class OpenComboBox extends JPanel implements ListSelectionListener,
        ActionListener {

    /**
     * This is a default name list cell renderer. 
     * It returns the toString() representation of a value.
     *  
     */
    public static class DefaultNameListCellRenderer extends
            DefaultListCellRenderer {

        /**
         * Returns a clear text representation for the value specified.
         * @param value the value to be displayed
         * @return a clear text representation for the value specified
         * 
         */
        public String getName(Object value) {
            // Gives the same text as the toString() fallback in actionPerformed. This class does
            // not implement NameListCellRenderer, so the combo box never calls this method.
            return value.toString();
        }
    }

    /**
     *  This is a special list cell renderer. It is possible to get back a clear text representation for a
     * list entry object.. 
     *  
     */
    public interface NameListCellRenderer extends ListCellRenderer {
        /**
         * Returns a clear text representation for the value specified.
         * @param value the value to be displayed
         * @return a clear text representation for the value specified
         * 
         */
        public String getName(Object value);
    }

    /** the list */
    protected JList fList;

    /** the input field */
    protected JTextField fTextField;

    /** the title component describing this complex */
    protected JLabel fTitleLabel;

    /** 
     * Constructor for OpenComboBox. Creates the list, the input field and the title.
     */
    public OpenComboBox() {
        super();
        initComponents();
    }

    /**
     * Invoked when an action occurs. Scroll the list to the new position.
     * 
     * @param e
     *            informs that the value in the input field has changed
     */
    public void actionPerformed(ActionEvent e) {
        ListModel model = fList.getModel();
        // Runs when Enter is pressed in the text field. Matching is a case-insensitive prefix
        // test, and the first match in model order wins.
        String key = fTextField.getText().toLowerCase();
        boolean isNameCellRenderer = fList.getCellRenderer() instanceof NameListCellRenderer;
        // Empty text matches the first entry. If nothing matches, the selection stays as it was.
        for (int k = 0; k < model.getSize(); k++) {
            String data;
            // get the name
            if (isNameCellRenderer) {
                data = ((NameListCellRenderer) fList.getCellRenderer())
                        .getName(model.getElementAt(k));
            } else {
                data = model.getElementAt(k).toString();
            }
            // With entries "Alpha", "beta", "Beta2" and input "BE", "beta" is selected.
            if (data.toLowerCase().startsWith(key)) {
                // select the matching entry and scroll it into view
                fList.setSelectedValue(model.getElementAt(k), true);
                // Selecting fires valueChanged, which replaces the typed prefix with the full name
                // of the match.
                break;
            }
        }
    }

    /**
     * Returns the list element of the open combo box. 
     * @return the list element of the open combo box
     */
    public JList getList() {
        return fList;
    }

    /**
     * Returns the text field element of the open combo box.
     * @return the text field element of the open combo box
     */
    public JTextField getTextField() {
        return fTextField;
    }

    /**
     * Gets the title of this complex.
     * @return the title of this complex
     */
    public String getTitle() {
        return fTitleLabel.getText();
    }

    /**
     * Initializes this open combo box. The components (list, input field, title)
     * are created.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        VerticalRasterPanel verticalMainPanel = new VerticalRasterPanel();

        // title
        fTitleLabel = new JLabel("Title");
        LeftHorizontalRasterPanel leftPanel = new LeftHorizontalRasterPanel();
        leftPanel.add(fTitleLabel);
        verticalMainPanel.add(leftPanel);

        // input field
        fTextField = new JTextField();
        verticalMainPanel.add(fTextField);
        fTextField.setPreferredSize(new Dimension(LayoutUtils.RASTER_8,
                LayoutUtils.JTEXT_FIELD_HEIGHT));

        // list
        fList = new JList();
        // Single selection, so getSelectedValue names the one entry copied to the text field.
        fList.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        // use a name list cell renderer
        fList.setCellRenderer(new DefaultNameListCellRenderer());

        JScrollPane jScrollPane = new JScrollPane(fList);
        jScrollPane.setPreferredSize(new Dimension(LayoutUtils.RASTER_8, LayoutUtils.RASTER_8));
        verticalMainPanel.add(jScrollPane);
        add(verticalMainPanel);

        // interconnect list, list selection and title
        fList.addListSelectionListener(this);
        fTextField.addActionListener(this);
    }

    /**
     * Defines a special list cell renderer.
     *  
     * @param listCellRenderer the new list cell renderer
     */
    public void setListCellRenderer(ListCellRenderer listCellRenderer) {
    	// A NameListCellRenderer here controls both the match in actionPerformed and the text
    	// copied into the field. Any other renderer falls back to toString().
    	getList().setCellRenderer(listCellRenderer);
    }

    /**
     * Sets the title of this open combo box.
     * @param newTitle the new title of this open combo box
     */
    public void setTitle(String newTitle) {
        fTitleLabel.setText(newTitle);
    }

    /**
     * Invoked when the list changes. Transfer the selected value to the input field.
     *  
     * @param e the selection event, not being used 
     */
    public void valueChanged(ListSelectionEvent e) {
        Object obj = fList.getSelectedValue();
        // get the name
        boolean isNameListCellRenderer = fList.getCellRenderer() instanceof NameListCellRenderer;

        // A cleared selection leaves the text field as it is.
        if (obj != null) {
            if (isNameListCellRenderer) {
                fTextField.setText(((NameListCellRenderer) fList
                        .getCellRenderer()).getName(obj));
            } else {
                fTextField.setText(obj.toString());
            }
        }
    }
}
