/*
 * Lets the user pick the application's default editor from a combo box listing the application's
 * editor infos, each shown by name and icon. loadFieldContents fills the combo box and preselects
 * the entry whose editor class name equals that of the current default editor. checkChanged
 * compares the selected entry with the current default by class name, and storeFieldContents
 * passes the selection back to the application. Both read the combo box selection, so they rely on
 * loadFieldContents having run first.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class SelectDefaultEditorPanel extends DataInputPanel {
    // Attributes ///////////////////////////////////////////////////////////
    // UI Components
    protected JLabel fDefaultEditorLabel;
    /**
     * Holds EditorInfo objects; its model is replaced on every loadFieldContents call.
     */
    protected JComboBox fDefaultEditorComboBox;
    
    // Non-UI attributes
    protected Application fApplication;

    // Classes ////////////////////////////////////////////////////////////
  
    /**
     * A renderer to represent <code>EditorInfo</code> inside the
     * <code>JComboBox</code>. The renderer shows the name of the
     * whole editor.
     */
    private class EditorInfoListCellRenderer extends DefaultListCellRenderer {
        // Constructors /////////////////////////////////////////////////////

        /**
         * Creates an instance of this class.
         *
         */
        public EditorInfoListCellRenderer() {
            super();
        }

        // Methods //////////////////////////////////////////////////////////
    
        /**
         * Shows the icon and name of an <code>EditorInfo</code> object.
         *
         * @see DefaultListCellRenderer#getListCellRendererComponent(JList,
         *		Object, int, boolean, boolean) 
         */
        public Component getListCellRendererComponent(JList list, Object value, 
            int index, boolean isSelected, boolean cellHasFocus) {
            // Called first so the selection and focus colors of a normal list cell are set; for
            // EditorInfo values only the text and icon are then replaced, any other value keeps
            // what the superclass set.
            super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
      
            if (value instanceof EditorInfo) {
                EditorInfo editorInfo = (EditorInfo) value;
                setText(editorInfo.getName());
                setIcon(editorInfo.getIcon());
            }
            return this;
        }	    
    } // class EditorInfoListCellRenderer

    // Constructors ///////////////////////////////////////////////////
    
    public SelectDefaultEditorPanel() {
        // Kept once and used for every read of the editor infos and the default editor, and for
        // the final store.
        fApplication = Application.getInstance();
        initComponents(); 
    }

    // Methods //////////////////////////////////////////////////////////////
  
    public boolean checkChanged() {
        String currentEditorClassName = fApplication.getDefaultEditor()
            .getEditorInfo().getEditorClassName();
        String selectedEditorClassName = ((EditorInfo)
            fDefaultEditorComboBox.getSelectedItem()).getEditorClassName();
            
        // Equal class names count as no change, even when the selected EditorInfo is a different
        // object from the current default's.
        if (selectedEditorClassName.equals(currentEditorClassName)) {
            return false;
        } else {
            return true;
        }
    }

	public String getTitle() {
		return Language.getString("dialog.selectEditor.editor", "Editor");
	}
    
    private void initComponents() {
        // label and combo box stacked in one column, filler panel below
        setLayout(new GridBagLayout());
        
        // Placeholder text only; setLabels replaces it with the localized string.
        fDefaultEditorLabel = new JLabel("StandardEditor");
        fDefaultEditorComboBox = new JComboBox();
        GridBagConstraints gbc = null;
        
        // Rows 0 and 1 have weighty 0, so the label and combo box keep their preferred heights and
        // stretch only sideways.
        gbc = new GridBagConstraints(); 
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add(fDefaultEditorLabel, gbc);
        
        gbc = new GridBagConstraints(); 
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add(fDefaultEditorComboBox, gbc);
        fDefaultEditorComboBox.setRenderer(new EditorInfoListCellRenderer());
        
        gbc = new GridBagConstraints(); 
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // The empty panel in row 2 takes all extra vertical space, which pushes the label and
        // combo box to the top.
        gbc.weighty = 1;
        add(new JPanel(), gbc);
    }
    
    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     * @see #setLabels()
     */
    public void loadFieldContents() {
        Vector editorInfos = fApplication.getEditorInfos();
        
        // A new model is built on each call, so repeated loads show the current list; for a
        // non-empty vector this model starts with its first element selected, which stays selected
        // if no class name matches below.
        DefaultComboBoxModel dcbm =
            new DefaultComboBoxModel(editorInfos);
        fDefaultEditorComboBox.setModel(dcbm);
        
        EditorInfo currentDefaultEditor =
            fApplication.getDefaultEditor().getEditorInfo();
            
        Enumeration e = editorInfos.elements();
        EditorInfo editorInfo = null;
        
        while (e.hasMoreElements()) {
            editorInfo = (EditorInfo) e.nextElement();
            
            // Matching by class name finds the entry even when the default editor holds another
            // EditorInfo instance; the loop stops at the first match, so with duplicate class
            // names the earliest entry wins.
            if (editorInfo.getEditorClassName().
                equals(currentDefaultEditor.getEditorClassName()))
            {
                fDefaultEditorComboBox.setSelectedItem(editorInfo);
                break;
            }
        }	    
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
     * @see #loadFieldContents()
     */
    public void setLabels() {
        // Same key as getTitle, but with a different fallback text.
        fDefaultEditorLabel.setText(Language.getString(
            "dialog.selectEditor.editor", "Default editor"));
    }
    
    public void storeFieldContents() {
        // OptionsPanel calls this only for loaded panels whose checkChanged returned true.
        fApplication.setDefaultEditor(
            (EditorInfo) fDefaultEditorComboBox.getSelectedItem());
    }
}
