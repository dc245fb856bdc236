/*
 * Builds on DefaultTreeCellEditor but replaces its inner editor with a text field whose document
 * refuses insertions beyond fMaxLength. Each time editing starts, getTreeCellEditorComponent
 * resets that limit, then fills in the text, the limit and the icon from the node's
 * PaletteTreeNodeInfo. isCellEditable vetoes nodes whose info is not editable before the
 * superclass rules apply.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Renames nodes of a palette tree in place. Only nodes whose PaletteTreeNodeInfo is editable can
 * be edited; the editor starts with the node's text and its editor icon, and takes at most the
 * node's maximum edit length.
 */
public class PaletteTreeCellEditor extends DefaultTreeCellEditor {

    /** Maximum length of the text being edited. */
    private int fMaxLength = Integer.MAX_VALUE;

    /** The text field of the editor; set while the superclass is constructed. */
    private JTextField fTextField;

    public PaletteTreeCellEditor(JTree tree, PaletteTreeCellRender renderer) {
        super(tree, renderer);
    }

    protected TreeCellEditor createTreeCellEditor() {
        // fTextField has no initializer, so this assignment, made while the superclass constructor
        // runs, is kept. fMaxLength's initializer runs only after that constructor returns.
        fTextField = new JTextField();
        fTextField.setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // The whole insertion is refused, not shortened: with a limit of 8 and 6
                // characters present, pasting "abc" beeps and inserts nothing.
                if (str != null && getLength() + str.length() > fMaxLength) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                super.insertString(offs, str, a);
            }
        });
        DefaultCellEditor editor = new DefaultCellEditor(fTextField);
        // A single click starts editing, instead of the two clicks DefaultCellEditor uses for a
        // text field.
        editor.setClickCountToStart(1);
        return editor;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {
        // The node itself is passed on, since the palette renderer only renders palette nodes.
        Component component = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        // Reset before setText, because setText inserts through the limited document and would
        // otherwise be refused under the previous node's smaller limit. Nodes of other types get
        // no limit.
        fMaxLength = Integer.MAX_VALUE;
        if (value instanceof PaletteTreeNode) {
            PaletteTreeNodeInfo info = ((PaletteTreeNode) value).getPaletteTreeNodeInfo();
            fTextField.setText(info.getText());
            // Set after setText, so the initial text may already exceed the limit. In that case
            // nothing more can be typed until enough characters are deleted.
            fMaxLength = info.getMaxEditLength();
            // When the info has no editor icon, the superclass's editingIcon stays as it is.
            if (info.getEditorIcon() != null)
                editingIcon = info.getEditorIcon();
        }
        return component;
    }

    /**
     * Nodes whose info is not editable are never edited.
     */
    public boolean isCellEditable(EventObject event) {
        // A mouse event checks the node under the pointer, which may differ from the selection.
        // Other events check the selected path.
        TreePath path = null;
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;
            path = tree.getPathForLocation(me.getX(), me.getY());
        } else if (tree != null) {
            path = tree.getSelectionPath();
        }
        if (path != null && path.getLastPathComponent() instanceof PaletteTreeNode) {
            PaletteTreeNodeInfo info = ((PaletteTreeNode) path.getLastPathComponent()).getPaletteTreeNodeInfo();
            if (!info.isEditable())
                return false;
        }
        // This method only adds a veto. Editable nodes still depend on the superclass rules for
        // clicks and timing.
        return super.isCellEditable(event);
    }
}
