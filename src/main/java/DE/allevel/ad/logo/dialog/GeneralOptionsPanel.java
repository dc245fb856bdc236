/*
 * Provides an options page with three settings: the default editor, the user-interface language
 * and the text/icon zoom scale. loadFieldContents fills the combo boxes from the application's
 * editor list and from OptionsIfc. checkChanged compares the current selections with those
 * sources. storeFieldContents sets the default editor on the application, writes language and
 * scale into the options, and shows a restart notice when either has changed. The language combo
 * holds display names while the options hold keys, and the two are linked only by index into
 * getLanguages().
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.AbstractNetProjectEditorInfo;
import DE.allevel.ad.udf.UDFEditorInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options page whose combo selections are checked against, and written back to, the Application
 * singleton and the given OptionsIfc.
 */
public class GeneralOptionsPanel extends DataInputPanel {

    /** serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Source of the language list, the current language key and the zoom scale, and the target of
     * storeFieldContents.
     */
    public OptionsIfc fOptions;

    /**
     * Items are display names, not keys. The item at index i stands for
     * fOptions.getLanguages()[i], and storeFieldContents relies on that order.
     */
    protected JComboBox fLanguagesCbx;

    /**
     * Holds EditorInfo objects, shown by EditorInfoListCellRenderer with each editor's name and
     * icon.
     */
    protected JComboBox fDefaultEditorComboBox;
        
    /**
     * Holds scale strings such as "125%", which are compared directly with
     * fOptions.getZoomScale().
     */
    protected JComboBox<String> zoomComboBox;

    /** Actual application instance */
    protected Application fApplication;

    /**
     * Renderer for the elements in the editors list.
     * 
     */
    private class EditorInfoListCellRenderer extends DefaultListCellRenderer {
        
        /** serial version UID */
        private static final long serialVersionUID = 1L;
        
        /**
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
         *      java.lang.Object, int, boolean, boolean)
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call sets the selection colours and default text. EditorInfo values then
            // get their name and icon instead, and any other value keeps the default text.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof EditorInfo) {
                EditorInfo editorInfo = (EditorInfo) value;
                setText(editorInfo.getName());
                setIcon(editorInfo.getIcon());
            }
            return this;
        }

    }

    /**
     * Creates the general options panel.
     */
    public GeneralOptionsPanel(OptionsIfc options) {
        fOptions = options;
        fApplication = Application.getInstance();

        initComponents();
    }

    /**
     * Checks if any settings on the page have changed, since the last save or
     * creation of the page.
     * 
     * @return true if a setting has changed otherwise false
     */
    public boolean checkChanged() {

        // Returns false only if all three match. The language is compared by translating the
        // stored key, exactly as loadLanguage does when it selects it. For example, the same
        // editor class, a stored key translating to the selected display name, and the same scale
        // string give false.
        String currentEditorClassName = fApplication.getDefaultEditor().getEditorInfo().getEditorClassName();
        String selectedEditorClassName = ((EditorInfo) fDefaultEditorComboBox.getSelectedItem()).getEditorClassName();
        Object selectedItem = fLanguagesCbx.getSelectedItem();
        String scale = (String) zoomComboBox.getSelectedItem();
        if (selectedEditorClassName.equals(currentEditorClassName) && Language.getString(fOptions.getLanguage(), "").equals(selectedItem)
                && fOptions.getZoomScale().equals(scale)) {
            return false;
        }
        return true;
    }

    /**
     * Return the name of the local language of the given name
     * 
     * @param key
     *            of the string in the Language.properties
     * @return Language in which the string is translated
     */
    protected String getForeignLanguage(String key) {
        // Expects a key beginning with "language."; for example, "language.fr" loads
        // Language_fr.properties. The key itself is returned if that file is missing or lacks the
        // key. Otherwise the found name is also saved into Language.properties. A failed save only
        // prints a message, and the name is still returned.
        String languageName = key;
        Properties languageProperty = LogoProperties.getProperties("Language_" + key.substring("language.".length()) + ".properties");
        Properties defaultProperty = null;
        if (languageProperty != null) {
            languageName = languageProperty.getProperty(key);
            if (languageName != null) {
                String defaultPropertyFileName = "Language.properties";
                // save language-string to Language.properties
                defaultProperty = LogoProperties.getProperties(defaultPropertyFileName);
                defaultProperty.setProperty(key, languageName);
                try {
                    LogoProperties.saveProperties(defaultProperty, defaultPropertyFileName);
                } catch (IOException ioe) {
                    System.out.println("To store language-translation in your settings the file 'Language.properties' must be writetable");
                }
            } else {
                languageName = key;
            }
        }
        return languageName;
    }
    
    public String getTitle() {
    	return Language.getString("dialog.options.generalTab.pagePanel.general", "General");
    }

    private void initComponents() {
        this.setLayout(new BorderLayout(0, 0));
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // Adds a fixed 12-pixel gap above the three sections.
        this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        
        VerticalRasterPanel contentPane = new VerticalRasterPanel();
        contentPane.add(this.initDefaultEditorSection());
        contentPane.add(this.initLanguageSection());
        contentPane.add(this.initZoomSection());

        this.add(contentPane, BorderLayout.CENTER);
    }

    private JPanel initDefaultEditorSection() {
        fDefaultEditorComboBox = new JComboBox();
        LogoSettingTitlePanel editor = new LogoSettingTitlePanel(
                "raster.titlepanel.defaulteditor", "Default editor");
        fDefaultEditorComboBox.setRenderer(new EditorInfoListCellRenderer());
        
        HorizontalRasterPanel hrp = new HorizontalRasterPanel();
        hrp.addHorizontalRasterGap();
        hrp.add(new JLabel(Language.getString("dialog.options.generalTab.standardeditor", "Standard Editor:")));
        fDefaultEditorComboBox.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 12, 
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        hrp.add(fDefaultEditorComboBox);
        
        editor.add(hrp);
        return editor;
    }

    private JPanel initLanguageSection() {
        fLanguagesCbx = new JComboBox();
        
        LogoSettingTitlePanel general = new LogoSettingTitlePanel(
    			"raster.titlepanel.language", 
    			"Language");
        
        HorizontalRasterPanel hrp = new HorizontalRasterPanel();
        hrp.addHorizontalRasterGap();
        hrp.addHorizontalRasterGap();
        hrp.add(new JLabel(Language.getString("dialog.options.generalTab.language", "Language:")));
        fLanguagesCbx.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 7, 
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        hrp.add(fLanguagesCbx);
        
        general.add(hrp);
        return general;
    }
    
    private JPanel initZoomSection() {
        zoomComboBox = new JComboBox();
        // The only three scale values offered. loadZoomScale can select a stored scale only if it
        // equals one of these strings exactly, because a non-editable JComboBox ignores items that
        // are not in its list.
        String[] scaleValues = new String[] {"100%", "125%", "150%"};
        for(String scaleValue : scaleValues){
            zoomComboBox.addItem(scaleValue);
        }       
        LogoSettingTitlePanel zoomPanel = new LogoSettingTitlePanel(
                "raster.titlepanel.zoom", 
                "Size of text and icons");
        
        HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
        horizontalRasterPanel.addHorizontalRasterGaps(3);
        horizontalRasterPanel.add(new JLabel(Language.getString("dialog.options.generalTab.scale", "Scale:")));
        zoomComboBox.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 7, 
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        horizontalRasterPanel.add(zoomComboBox);
        
        zoomPanel.add(horizontalRasterPanel);
        return zoomPanel;
    }
    
    public void loadFieldContents() {
        loadDefaultEditor();
        loadLanguage();
        loadZoomScale();
    }

    /**
     * Clones the application's vector so that removing UDF and network-project editors does not
     * alter the original. DefaultComboBoxModel preselects the first remaining item. The current
     * default is then searched for by class name in the full, untruncated list. If it matches one
     * of the removed kinds, the combo ignores that selection and keeps its first item.
     */
    private void loadDefaultEditor() {
        Vector editorInfos = fApplication.getEditorInfos();
        Vector truncatedEditorInfos = (Vector) editorInfos.clone();
        
        Iterator it = truncatedEditorInfos.iterator();
        while (it.hasNext()) {
            Object editorInfo = it.next();
            if (editorInfo instanceof UDFEditorInfo || editorInfo instanceof AbstractNetProjectEditorInfo) {
                it.remove();
            }
        }
        
        fDefaultEditorComboBox.setModel(new DefaultComboBoxModel(truncatedEditorInfos));
        
        EditorInfo currentDefaultEditor = fApplication.getDefaultEditor().getEditorInfo();
        Enumeration e = editorInfos.elements();
        EditorInfo editorInfo = null;
        
        while (e.hasMoreElements()) {
            editorInfo = (EditorInfo) e.nextElement();
            // compare the editors by their class names
            if (editorInfo.getEditorClassName().equals(currentDefaultEditor.getEditorClassName())) {
                fDefaultEditorComboBox.setSelectedItem(editorInfo);
                break;
            }
        }    
    }

    /**
     * Language.getString returns its default, here the key itself, when no translation exists, so
     * a result equal to the key means the shared bundle lacks it. The display name is then looked
     * up via getForeignLanguage. Items are appended in array order, which is the order
     * storeFieldContents indexes into.
     */
    private void loadLanguage() {
        String[] languages = fOptions.getLanguages();
        String item;
        for (int i = 0; i < languages.length; i++) {
            item = Language.getString(languages[i], languages[i]);
            // If actual language is not implemented in Language.properties then try the language's own bundle
            if (item.equals(languages[i])) { item = getForeignLanguage(languages[i]); }
            fLanguagesCbx.addItem(item);
        }

        // Selects the translated name of the stored key. If no translation exists, "" is passed
        // and matches no item.
        fLanguagesCbx.setSelectedItem(Language.getString(fOptions.getLanguage(), ""));
    }

    private void loadZoomScale() {
        zoomComboBox.setSelectedItem(fOptions.getZoomScale());
    }

    /**
     * The editor choice is applied directly to the application before the language and scale are
     * stored.
     */
    public void storeFieldContents() {
        fApplication.setDefaultEditor((EditorInfo) fDefaultEditorComboBox.getSelectedItem());
        this.storeFieldContents(true);
    }
    
    /**
     * An index of -1 means nothing is selected, and that setting is then left untouched. The
     * language key is taken by index from getLanguages(), and the "language" property is read
     * before setLanguage is called.
     */
    public void storeFieldContents(boolean showMessage) {
        String selectLangStr = null;
        String oldLanStr = null;
        String scale = null;
        String oldScale = fOptions.getZoomScale();
        
        if (fLanguagesCbx.getSelectedIndex() != -1) {
            String[] languages = fOptions.getLanguages();
            selectLangStr = languages[fLanguagesCbx.getSelectedIndex()];
            oldLanStr = LogoProperties.instance().getProperty("language");
            fOptions.setLanguage(selectLangStr);
        }
        
        if (zoomComboBox.getSelectedIndex() != -1) {
            scale = (String) zoomComboBox.getSelectedItem();
            if (!fOptions.getZoomScale().equals(scale)) {
                fOptions.setZoomScale(scale);
            }
        }
        
        // The notice needs all three values to be non-null. substring(9) drops the 9-character
        // "language." prefix, so "language.de" is compared as "de" with the stored property. For
        // example, old "en", a selected "language.de" and an unchanged scale show the notice. The
        // value 1 is JOptionPane.INFORMATION_MESSAGE.
        if (selectLangStr != null 
                && oldLanStr != null
                && scale != null
                && (!oldLanStr.equals(selectLangStr.substring(9)) || !oldScale.equals(scale))) {
            JOptionPane.showMessageDialog(this, 
                    Language.getString("msg.restartProgram", "In order to change the language or zoom scale, you have to restart the program"),
                    this.getTitle(),
                    1);
        }
    }
    
    public String getHelpIdString() {
        return "extras.options.language"; //$NON-NLS-1$
    }
}
