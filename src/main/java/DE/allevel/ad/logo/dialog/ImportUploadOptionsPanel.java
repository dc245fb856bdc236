/*
 * Options tab with one checkbox that mirrors the split-connections-on-import flag of an
 * OptionsIfc: loadFieldContents copies the flag into the checkbox, storeFieldContents writes it
 * back, and setLabels localizes its text.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Language;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class ImportUploadOptionsPanel extends DataInputPanel
{
    protected JCheckBox fSplitConnections;

    /**
     * Only the one-argument constructor sets this; loadFieldContents and storeFieldContents read
     * it.
     */
    protected OptionsIfc fOptions;

    public ImportUploadOptionsPanel()
    {
        super();
        initComponents();
    }

    public ImportUploadOptionsPanel(OptionsIfc options)
    {
        super();
        fOptions = options;
        initComponents();
    }

    public String getTitle()
    {
        return Language.getString("dialog.options.importUploadTab.label", "Import/Upload");
    }

    private void initComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Fixed text until setLabels replaces it with the localized label.
        fSplitConnections = new JCheckBox("Split connections");
        add(fSplitConnections);
    }

    public void loadFieldContents()
    {
        fSplitConnections.setSelected(fOptions.getSplitConnectionsOnImport());
    }

    public void setLabels()
    {
        fSplitConnections.setText(Language.getString(
            "dialog.options.generalTab.splitConnectionsOnImport",
            "Split connections"));
    }

    public void storeFieldContents()
    {
        fOptions.setSplitConnectionsOnImport(fSplitConnections.isSelected());
    }
}
