/*
 * Swing view for a TextModel: a JTextArea inside a scroll pane, whose document listener copies the
 * whole text into the current model on every insert or removal, so the model mirrors what the user
 * types.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.View;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextView implements View
{
	private JScrollPane fViewComponent;
	private JTextArea fTextArea;
	private Editor fEditor;
	private Model fModel;

	public TextView(Editor editor){
		this.fEditor = editor;
		
		this.fModel = new TextModel();
		
		this.fTextArea = new JTextArea();
		this.fViewComponent = new JScrollPane(this.fTextArea);
		
		fTextArea.getDocument().addDocumentListener(new DocumentListener(){

			// Attribute changes leave plain text as it is, so nothing is copied.
			public void changedUpdate(DocumentEvent e)
			{
			}

			public void insertUpdate(DocumentEvent e)
			{			
				((TextModel)TextView.this.getModel()).setText(TextView.this.fTextArea.getText());
			}

			public void removeUpdate(DocumentEvent e)
			{
				((TextModel)TextView.this.getModel()).setText(TextView.this.fTextArea.getText());
			}});

	}
	
	public Object clone(){
		return null;
	}
	
    public Editor getEditor()
	{
		return this.fEditor;
	}

    public Model getModel()
	{
		return fModel;
	}

    public void setModel(Model model)
	{
		// The model is assigned before the text area is filled, so the document events raised by
		// setText copy the text into this new model, not the old one.
		this.fModel = model;
		
		fTextArea.setText(((TextModel)model).getText());
	}

    public JComponent getViewComponent()
	{
		return fViewComponent;
	}

}
