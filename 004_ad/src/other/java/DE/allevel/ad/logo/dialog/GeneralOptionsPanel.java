/*
 * Lets the user pick a default editor and a user-interface language in an options dialog. The
 * constructor only builds two empty combo boxes. loadFieldContents fills them: editors come from
 * the application's list minus UDF and network project editors, and languages come from the option
 * keys, translated through Language or, failing that, a per-language properties file. checkChanged
 * compares both selections with the application's current editor and the options' language.
 * storeFieldContents writes them back, so loadFieldContents must run before either of these reads
 * the selections.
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
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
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

public class GeneralOptionsPanel extends DataInputPanel {
   private static final long serialVersionUID = 1L;
   public OptionsIfc fOptions;

   protected JComboBox fLanguagesCbx;
   protected JComboBox fDefaultEditorComboBox;

   protected Application fApplication;

   // items for default editor selectoin
   private class EditorInfoListCellRenderer extends DefaultListCellRenderer {
      private static final long serialVersionUID = 1L;

      /**
       * The default renderer runs first so selection colours and focus borders still apply; only
       * EditorInfo values then get their name and icon, and any other value keeps the default
       * text.
       */
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
         super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (value instanceof EditorInfo) {
            EditorInfo editorInfo = (EditorInfo) value;
            setText(editorInfo.getName());
            setIcon(editorInfo.getIcon());
         }
         return this;
      }
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * constructor method
    */
   public GeneralOptionsPanel(OptionsIfc options) {
      fOptions = options;
      fApplication = Application.getInstance();
      initComponents();
   }

   // ////////////////////////////////////////////////////////////////////
   // public methods
   // /////////////////////////////////////////////////////////////////////
   @Override
   public boolean checkChanged() {
      // Editors are compared by class name, so a different EditorInfo instance for the same editor
      // class counts as unchanged.
      String currentEditorClassName = fApplication.getDefaultEditor().getEditorInfo()
            .getEditorClassName();
      String selectedEditorClassName = ((EditorInfo) fDefaultEditorComboBox.getSelectedItem())
            .getEditorClassName();
      Object selectedItem = fLanguagesCbx.getSelectedItem();
      // Language is compared by display string: the current key's translation against the selected
      // combo text. If the current key has no translation, the empty default never equals an
      // entry, so a change is reported.
      if (selectedEditorClassName.equals(currentEditorClassName)
            && Language.getString(fOptions.getLanguage(), "").equals(selectedItem)) {
         return false;
      }
      return true;
   }

   /**
    * Expects a key starting with the nine-character prefix "language.", which substring strips
    * without checking; "language.fr" loads "Language_fr.properties". The key itself is returned
    * when that file cannot be loaded or lacks the key.
    */
   protected String getForeignLanguage(String key) {
      // Translates languges strings at runtime
      String languageName = key;

      // parse the language specific property file for the relevant key
      Properties languageProperty = LogoProperties.getProperties("Language_"
            + key.substring("language.".length()) + ".properties");

      Properties defaultProperty = null;
      if (languageProperty != null) {
         languageName = languageProperty.getProperty(key);
         if (languageName != null) {
            // found key in the language file, now store it in Language.properties for future use
            String defaultPropertyFileName = "Language.properties";
            defaultProperty = LogoProperties.getProperties(defaultPropertyFileName);
            defaultProperty.setProperty(key, languageName);

            try {
               // A failed save is only reported on standard output; the translated name found
               // above is still returned and shown.
               LogoProperties.saveProperties(defaultProperty, defaultPropertyFileName);
            } catch (IOException ioe) {
               // some one else holds the file as writer or it is read-only
               System.out.println("To store language-translation in your settings "
                     + "the file 'Language.properties' must be writetable");
            }
         } else {
            // key was not found in the language file
            languageName = key;
         }
      }
      return languageName;
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * Returns the page title
    * 
    * @return page title
    */
   @Override
   public String getTitle() {
      String title = Language.getString("dialog.options.generalTab.pagePanel.general", "General");
      return title;
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * initialized the GraphicalComponent
    */
   private void initComponents() {
      // A 12-pixel strut above the content separates the sections from the dialog's top edge.
      setLayout(new BorderLayout(0, 0));
      setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
      add(Box.createVerticalStrut(12), BorderLayout.NORTH);
      VerticalRasterPanel contentPane = new VerticalRasterPanel();
      // Adding order fixes the visual order: the editor section sits above the language section.
      contentPane.add(initDefaultEditorSection());
      contentPane.add(initLanguageSection());
      add(contentPane, BorderLayout.CENTER);
   }

   private JPanel initDefaultEditorSection() {
      fDefaultEditorComboBox = new JComboBox<EditorInfo>();
      LogoSettingTitlePanel editor = new LogoSettingTitlePanel("raster.titlepanel.defaulteditor",
            "Default editor");

      fDefaultEditorComboBox.setRenderer(new EditorInfoListCellRenderer());

      // defs editor combo box
      HorizontalRasterPanel hrp = new HorizontalRasterPanel();
      hrp.addHorizontalRasterGap();
      hrp.add(new JLabel(Language.getString("dialog.options.generalTab.standardeditor",
            "Standard Editor:")));

      // Both combo boxes use the same 168 by 20 preferred size.
      fDefaultEditorComboBox.setPreferredSize(new Dimension(168, 20));
      hrp.add(fDefaultEditorComboBox);

      editor.add(hrp);

      return editor;
   }

   private JPanel initLanguageSection() {
      fLanguagesCbx = new JComboBox<String>();
      LogoSettingTitlePanel general = new LogoSettingTitlePanel("raster.titlepanel.language",
            "Language");
      // language combo box
      HorizontalRasterPanel hrp = new HorizontalRasterPanel();
      // The language row is indented by two raster gaps, the editor row by one.
      hrp.addHorizontalRasterGap();
      hrp.addHorizontalRasterGap();

      hrp.add(new JLabel(Language.getString("dialog.options.generalTab.language", "Language:")));

      fLanguagesCbx.setPreferredSize(new Dimension(168, 20));
      hrp.add(fLanguagesCbx);
      general.add(hrp);
      return general;
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * inserts the values from options to the components
    */
   @Override
   public void loadFieldContents() {
      // Editors are loaded before languages; the two loads share no state.
      loadDefaultEditor();
      loadLanguage();
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * inserts the values from options to the combo box
    */

   private void loadDefaultEditor() {
      // UDF and network project editors cannot be the default editor
      Vector editorInfos = fApplication.getEditorInfos();
      // Filtering works on a cloned Vector, so removing entries leaves the application's own
      // editor list intact.
      Vector truncatedEditorInfos = (Vector) editorInfos.clone();
      Iterator it = truncatedEditorInfos.iterator();
      while (it.hasNext()) {
         Object editorInfo = it.next();
         // Entries that are neither UDF nor network project editors are skipped by continue; the
         // rest are removed through the iterator, which is required to avoid a
         // concurrent-modification failure.
         if (!(editorInfo instanceof UDFEditorInfo || editorInfo instanceof NetworkProjectEditorInfo)) {
            continue;
         }
         it.remove();
      }

      // setzen der Editoren
      DefaultComboBoxModel dcbm = new DefaultComboBoxModel<EditorInfo>(truncatedEditorInfos);
      fDefaultEditorComboBox.setModel(dcbm);
      EditorInfo currentDefaultEditor = fApplication.getDefaultEditor().getEditorInfo();
      // The search runs over the unfiltered list and matches by class name; the first match is
      // selected. Without a match, the model's initial selection stays, which for a non-empty
      // Vector is its first element.
      Enumeration e = editorInfos.elements();
      EditorInfo editorInfo = null;
      while (e.hasMoreElements()) {
         editorInfo = (EditorInfo) e.nextElement();
         if (editorInfo.getEditorClassName().equals(currentDefaultEditor.getEditorClassName())) {
            fDefaultEditorComboBox.setSelectedItem(editorInfo);
            break;
         }
      }
   }

   private void loadLanguage() {
      String[] languages = fOptions.getLanguages();
      for (int i = 0; i < languages.length; i++) {
         // Passing the key as the default makes an unchanged result mean "no translation"; a
         // translation identical to its key is therefore also sent to getForeignLanguage.
         String item = Language.getString(languages[i], languages[i]);
         if (item.equals(languages[i])) {
            // language not found in Language.properties
            item = getForeignLanguage(languages[i]);
         }
         // Items are added in the same order as the key array, so a combo index maps straight back
         // to its language key in storeFieldContents.
         fLanguagesCbx.addItem(item);
      }
      // Selection is by translated text, using the same lookup with an empty default as
      // checkChanged.
      fLanguagesCbx.setSelectedItem(Language.getString(fOptions.getLanguage(), ""));
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * stores the values from the components to options
    */
   @Override
   public void storeFieldContents() {
      // The default editor is applied to the application immediately; only the language goes
      // through the options object.
      fApplication.setDefaultEditor((EditorInfo) fDefaultEditorComboBox.getSelectedItem());
      storeFieldContents(true);
   }

   public void storeFieldContents(boolean showMessage) {
      // Index -1 means nothing is selected; the stored language is then left untouched.
      if (fLanguagesCbx.getSelectedIndex() != -1) {
         String[] languages = fOptions.getLanguages();
         String selectLangStr = languages[fLanguagesCbx.getSelectedIndex()];
         String currentLanStr = LogoProperties.instance().getProperty("language");
         // The "language" property holds the bare code while the keys carry the prefix, so
         // "language.de" is compared as "de". The notice appears only when they differ, but
         // setLanguage runs in both cases.
         if (!currentLanStr.equals(selectLangStr.substring(9))) // 9 - language.
                                                                // is taken
                                                                // off
            JOptionPane.showMessageDialog(this, Language.getString("msg.restartProgram",
                  "In order to change the language, you have to restart the program"), getTitle(),
                  JOptionPane.INFORMATION_MESSAGE);

         fOptions.setLanguage(selectLangStr);
      }
   }

   @Override
   public String getHelpIdString() {
      return "extras.options.language";
   }
}
