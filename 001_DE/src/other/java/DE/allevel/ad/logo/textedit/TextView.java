/*
 * Shows a TextModel's text in a scrollable JTextArea and keeps the model in step with edits.
 * setModel pushes the model's text into the area. After that, every insert or removal in the
 * area's document writes the area's whole text back into the current model. saveDocument writes
 * the model's text, so it sees the latest edits.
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

public class TextView implements View {

    private JScrollPane fViewComponent;
    private JTextArea fTextArea;
    private Editor fEditor;
    private Model fModel;

    public TextView(Editor editor) {
        fEditor = editor;
        // An empty model makes getModel non-null before any setModel, which newDocument relies on
        // when it sets the file.
        fModel = new TextModel();
        fTextArea = new JTextArea();
        fViewComponent = new JScrollPane(fTextArea);
        fTextArea.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        ((TextModel)getModel()).setText(fTextArea.getText());
                    }
                    public void removeUpdate(DocumentEvent e) {
                        ((TextModel)getModel()).setText(fTextArea.getText());
                    }
                    // Swing fires changedUpdate only for attribute changes, which do not alter the
                    // text.
                    public void changedUpdate(DocumentEvent e) {}
                });
    }

    /**
     * Text views are not cloned; always returns null.
     */
    @Override
    public Object clone() {
        return null;
    }

    /**
     * @see View#getEditor
     */
    public Editor getEditor() {
        return fEditor;
    }

    /**
     * @see View#getModel
     */
    public Model getModel() {
        return fModel;
    }

    /**
     * @see View#setModel(Model)
     */
    public void setModel(Model model) {
        // The model is replaced before setText because setText fires remove and insert events
        // whose listener writes into getModel; in the reverse order those events would overwrite
        // the old model's text.
        fModel = model;
        fTextArea.setText(((TextModel)model).getText());
    }

    /**
     * @see View#getViewComponent
     */
    public JComponent getViewComponent() {
        return fViewComponent;
    }


}
