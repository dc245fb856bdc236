/*
 * Edits the free text of a comment box in a scrolling text area that fills the panel, reading and
 * writing the CommentParameter's text.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Parameterpanel for comment boxes. */
public class CommentPanel extends ParameterPanel {

	JScrollPane jScrollPane1;
	JTextArea tComment;

	public CommentPanel(Vector panels, Parameter parameterReference){
		super(panels, parameterReference);

		setPanelName(Language.getString("dialog.parameter.comment", "Comment"));
		setLayout(new BorderLayout());

		jScrollPane1 = new JScrollPane();
		tComment = new JTextArea();
		jScrollPane1.getViewport().add(tComment);
		add(jScrollPane1);

		// The constructor sets labels and loads the text itself, so the area shows the stored
		// comment as soon as the panel is built.
		setLabels();
		loadFieldContents();
	}

	public CommentPanel(Vector panels, Parameter parameterReference, boolean SimulationMode){
		// The simulation flag is ignored; this form only delegates to the two-argument
		// constructor.
		this(panels, parameterReference);
	}

	public boolean checkChanged() {
		String oldComment = ((CommentParameter) fParameterReference).getText();
		
		// A null stored comment is compared as an empty string, so an empty text area over a null
		// comment is not a change.
		if (oldComment == null) {
			oldComment = "";
		}
		
		if (!tComment.getText().equals(oldComment)) {
			return true;
		}
		
		return false;
	}

	public boolean checkFieldContents() {
		// here is no possibilty to failure
		return true;
	}

	public void focusToTextArea() {
		tComment.requestFocus();
	}

	public String getHelpIdString() {
		return "block.Comment";
	}

	public void loadFieldContents() {
		tComment.setText(((CommentParameter) fParameterReference).getText());
	}

	/** nothing to set */
	public void setLabels() {	
	}

	public void storeFieldContents() {
		((CommentParameter) fParameterReference).setText(tComment.getText());
	}
	
	/**
	 * Fixed preferred size of 200 by 100 pixels, whatever the length of the text.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(200,100);
	}
}
