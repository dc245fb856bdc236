/*
 * Comment page of a properties dialog that edits the comment text of the PropertiesIfc model
 * passed to the constructor. loadFieldContents copies the model's comment into a word-wrapping
 * text area, checkChanged compares the two, and storeFieldContents writes the text back.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogoCommentsPanel extends DataInputPanel {

    private PropertiesIfc fModel;
    private JTextArea ivjCommentTextArea = null;

    public LogoCommentsPanel(PropertiesIfc model) {
        fModel = model;
        initComponents();
    }

    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setAlignmentX(Component.CENTER_ALIGNMENT);
        ivjCommentTextArea = new JTextArea();
        ivjCommentTextArea.setBorder(null);
        // With line wrap and word-wrap style, long comments break at word boundaries rather than
        // scrolling sideways.
        ivjCommentTextArea.setLineWrap(true);
        ivjCommentTextArea.setWrapStyleWord(true);

        JScrollPane comment = new JScrollPane(ivjCommentTextArea);
        // Preferred viewport is five by five raster units; longer text scrolls inside it.
        comment.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.RASTER_SIZE * 5));
        comment.setAutoscrolls(true);

        LogoSettingTitlePanel title = new LogoSettingTitlePanel("dialog.properties.generalTab.comment", "Comment",
                true);

        title.getContentPane().add(comment);

        add(title);
    }

    @Override
    public void loadFieldContents() throws ProgramException {
        ivjCommentTextArea.setText(fModel.getComment());
    }

    @Override
    public boolean checkChanged() {
        // The comparison is exact, so any difference, including whitespace alone, counts as a
        // change.
        return !fModel.getComment().equals(ivjCommentTextArea.getText());
    }

    @Override
    public void storeFieldContents() {
        fModel.setComment(ivjCommentTextArea.getText());
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.properties.generalTab.comment", "Comment");
    }

    @Override
    public String toString() {
        // Returns the localized title, so anything that displays the panel as text shows the page
        // name.
        return getTitle();
    }
}
