/*
 * Shows the model's comment in a word-wrapping, scrolling text area inside a titled box, and moves
 * the text between the model and the area. The model given to the constructor is shared by the
 * load, compare and store methods. loadFieldContents copies the model comment into the area,
 * checkChanged compares the two, and storeFieldContents writes the area text back.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogoCommentsPanel extends DataInputPanel {
	private PropertiesIfc fModel;

	private JTextArea ivjCommentTextArea = null;

	public LogoCommentsPanel(PropertiesIfc model) {
		super();
		fModel = model;
		initComponents();
	}

	private void initComponents() {
		// The horizontal BoxLayout holds the titled box as the panel's only child.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setAlignmentX(0.5F);
		ivjCommentTextArea = new JTextArea();
		ivjCommentTextArea.setBorder(null);
		ivjCommentTextArea.setLineWrap(true);
		ivjCommentTextArea.setWrapStyleWord(true);
		JScrollPane comment = new JScrollPane(ivjCommentTextArea);
		// 120 by 120 is only the starting size; line wrap means lines never scroll sideways.
		comment.setPreferredSize(new Dimension(120, 120));
		comment.setAutoscrolls(true);

		LogoSettingTitlePanel title = new LogoSettingTitlePanel(
				"dialog.properties.generalTab.comment", "Comment", true);
		title.getContentPane().add(comment);
		add(title);
	}

	public void loadFieldContents() throws ProgramException {
		ivjCommentTextArea.setText(fModel.getComment());
	}

	public boolean checkChanged() {
		// The comparison is exact with no trimming, so adding only spaces still counts as a
		// change.
		return !fModel.getComment().equals(ivjCommentTextArea.getText());
	}

	public void storeFieldContents() {
		fModel.setComment(ivjCommentTextArea.getText());
	}

	public String getTitle() {
		// This uses the same language key as the box title, so the tab name and the box heading
		// match.
		return Language.getStringNoTilde(
				"dialog.properties.generalTab.comment", "Comment");
	}

	public String toString() {
		return getTitle();
	}
}
