/*
 * Shows every character of one charset in a grid so the user can pick a symbol, then hands that
 * choice to the caller through a shared transferable. The constructor stores the target display,
 * charset and transferable, builds the grid (a LogoDisplay subclass over a SymbolModel sized like
 * the target display) and a hex code row, then loads the charset's characters. A click on a
 * character moves focus there and refreshes the hex field, and a double click presses OK. On OK,
 * checkFieldContents requires a character under the focus, and storeFieldContents puts the symbol
 * display's selected cells and their elements into the transferable. setCharset swaps in a new
 * model and reloads, so the grid and the panel name follow the charset.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.model.panel.MessageEditorPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog for symbol dedicated character input. 
 */
public class SymbolInsertPanel extends DataInputPanel {
    /**
     * charset
     */
    private int fCharset;

    /**
     * the display to display all symbol characters
     */
    private LogoDisplay fSymbolDisplay;

    /**
     * the selected display
     */
    private LogoDisplay fLogoDisplay;

    /**
     * Wraps the symbol grid; created once in initialize and sized from the target display's cell
     * metrics.
     */
    private JScrollPane scrollPane;

    /**
     * Owned by the caller; storeFieldContents fills it with the chosen cells and elements, which
     * is how the selection leaves this panel.
     */
    private LogoDisplay.CellsTransferable fCellsTransferable;

    /**
     * Shows the encoded bytes of the focused character in hex and is refreshed by setCodeTextField
     * on each click.
     */
    private JTextField fCodeTextField;

    private JLabel fCodeLabel;

    /**
     * Built lazily by getCodePanel, which also creates the code label and text field.
     */
    private JPanel codePanel;

    /**
     * Constructor.
     * 
     * @param logoDisplay -
     *            the display to insert into
     * @param charset
     *            the charset
     * @param cellsTransferable -
     *            the Transferable
     */
    public SymbolInsertPanel(LogoDisplay logoDisplay, int charset,
            LogoDisplay.CellsTransferable cellsTransferable) {
        fCharset = charset;
        fLogoDisplay = logoDisplay;
        fCellsTransferable = cellsTransferable;
        // initialize must run first: loadSymbol casts the model of fSymbolDisplay, which
        // initialize creates.
        initialize();
        loadSymbol(fCharset);
    }

    private void initialize() {
        // Pixel size of the whole target display is (cell size plus spacing) times the cell count;
        // for example, 10 px cells with 2 px spacing over 16 columns give (10 + 2) * 16 = 192 px.
        // The height is worked out the same way from the rows.
        final int width = (fLogoDisplay.getDefaultCellDimesion().width + fLogoDisplay.fInterCellSpacing.width)
                * fLogoDisplay.fDisplayDimension.width;
        final int height = (fLogoDisplay.getDefaultCellDimesion().height + fLogoDisplay.fInterCellSpacing.height)
                * fLogoDisplay.fDisplayDimension.height;

        setLayout(new GridBagLayout());
        setSize(800, 800);

        // The null checks mean a repeated call reuses the existing grid and scroll pane instead of
        // building new ones.
        if (fSymbolDisplay == null) {
            fSymbolDisplay = new LogoDisplay() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#isCellSelected(java.awt.Point)
                 */
                public boolean isCellSelected(Point location) {
                    // A cell counts as selected only when it is the focus position and holds an
                    // element, so at most one symbol is highlighted at a time.
                    return getFocusPosition().equals(location)
                            && getModel().getElementAt(location) != null;
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see DE.allevel.ad.logo.dialog.comp.display.AbstractLogoDisplay#moveFocus(int,
                 *      int, boolean)
                 */
                public void moveFocus(int dx, int dy, boolean extendSelection) {
                    // Focus steps by whole elements, not single cells: the move starts from the
                    // edge of the focused element's bounds and is clamped into the display. For
                    // example, an element at x 4 with width 2 and dx = 1 moves focus to x 6, or to
                    // the last column if that is smaller.
                    Rectangle cellBounds = fModel
                            .getElementBounds(fFocusPosition);
                    Point oldPosition = new Point(fFocusPosition);
                    if (dy == -1) {
                        fFocusPosition.y = Math.max(cellBounds.y - 1, 0);
                    }
                    if (dy == 1) {
                        fFocusPosition.y = Math.min(cellBounds.y
                                + cellBounds.height, fDisplayDimension.height
                                - 1);
                    }
                    if (dx == 1) {
                        fFocusPosition.x = Math.min(cellBounds.x
                                + cellBounds.width, fDisplayDimension.width - 1);
                    }
                    if (dx == -1) {
                        fFocusPosition.x = Math.max(cellBounds.x - 1, 0);
                    }
                    // Landing on an empty cell restores the old focus and returns without a
                    // repaint, so focus only ever rests on a character.
                    if (fSymbolDisplay.getModel().getElementAt(
                            fFocusPosition) == null) {
                        fFocusPosition = oldPosition;
                        return;
                    }

                    // Snaps focus to the top-left corner of the element found, so a multi-cell
                    // symbol is always focused by its origin.
                    setFocusPosition(fModel.getElementBounds(fFocusPosition)
                            .getLocation());

                    repaint();
                }
            };
            // The model gets the target display's dimension, so the grid has as many columns and
            // rows as the display being inserted into.
            fSymbolDisplay
                    .setModel(new SymbolModel(fLogoDisplay
                            .getDisplayDimension(), fCharset));
            fSymbolDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
            // remove LogoDisplay.MouseHandler
            fSymbolDisplay.removeMouseListener(fSymbolDisplay
                    .getMouseListeners()[0]);
            // This handler replaces the listener removed above. Presses on empty cells are
            // ignored, so the focus and the hex field always refer to a real character.
            fSymbolDisplay.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    Point clickPoint = fSymbolDisplay.convertPointToCell(e
                            .getPoint());
                    DisplayElement element = fSymbolDisplay.getModel()
                            .getElementAt(clickPoint);
                    if (element == null) {
                        return;
                    }
                    fSymbolDisplay.setFocusPosition(clickPoint);
                    setCodeTextField();
                    // The first press of a double click has already set the focus and the code, so
                    // clicking OK commits that character.
                    if (2 == e.getClickCount()) {
                        getOkButton().doClick();
                        return;
                    }
                    repaint();
                }
            });
        }
        if (scrollPane == null) {
            scrollPane = new JScrollPane(fSymbolDisplay);
            // The preferred size is the full target width plus 2 px and twice its height, showing
            // two display heights of symbols before scrolling; the minimum is one display.
            scrollPane.setPreferredSize(new Dimension(width + 2, height * 2
                    + 2));
            scrollPane.setMinimumSize(new Dimension(width, height));
        }

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.gridx = 0;
        constraint.gridy = 0;
        // The grid goes in row 0 and the code panel below it in row 1.
        this.add(scrollPane, constraint);

        constraint.gridx = 0;
        constraint.gridy = 1;
        this.add(getCodePanel(), constraint);
    }

    private JPanel getCodePanel() {
        if (codePanel == null) {
            codePanel = new JPanel(new GridBagLayout());
            fCodeLabel = new JLabel(Language.getString(
                    "dialog.parameter.message.characterCode",
                    "Character Code (hex):") + " "); //$NON-NLS-1$ //$NON-NLS-2$
            fCodeTextField = new JTextField(5);
            // This call needs fSymbolDisplay to exist; that holds because initialize calls
            // getCodePanel only after the symbol display is built.
            setCodeTextField();

            GridBagConstraints constraint = new GridBagConstraints();
            constraint.fill = GridBagConstraints.HORIZONTAL;
            constraint.insets = new Insets(5, 0, 0, 0);
            constraint.gridx = 0;
            constraint.gridy = 0;
            codePanel.add(fCodeLabel, constraint);

            constraint.gridx = 1;
            constraint.gridy = 0;
            codePanel.add(fCodeTextField, constraint);

            constraint.gridx = 2;
            constraint.gridy = 0;
            constraint.weightx = 1;
            // An empty filler with weightx 1 takes up the extra width, so the label and field stay
            // at the left.
            codePanel.add(new JPanel(), constraint);
        }
        return codePanel;
    }

    private void setCodeTextField() {
        DisplayElement element = fSymbolDisplay.getModel().getElementAt(
                fSymbolDisplay.getFocusPosition());
        // When the focus is not on a character, the field keeps its previous text.
        if (element != null) {
            fCodeTextField.setText(getHexCode(element));
        }
    }

    /**
     * @return Returns the charset.
     */
    public int getCharset() {
        return fCharset;
    }

    /**
     * @param charset
     *            The charset to set.
     */
    public void setCharset(int charset) {
        this.fCharset = charset;
        // A fresh model is installed before loadSymbol, so the characters are loaded into a grid
        // built for the new charset.
        fSymbolDisplay.setModel(new SymbolModel(fLogoDisplay
                .getDisplayDimension(), fCharset));
        loadSymbol(charset);
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException {
        // unselect current selections
        super.loadFieldContents();
        // The symbol grid's selection is cleared after the base class has loaded its contents.
        fSymbolDisplay.clearSelection();
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents() {
        DisplayElement element = fSymbolDisplay.getModel().getElementAt(
                fSymbolDisplay.getFocusPosition());
        // With no character under the focus, OK is refused without running the base checks.
        if (element == null) {
            return false;
        }
        return super.checkFieldContents();
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents() {
        // The selected cells are resolved to elements through the symbol model. The transferable
        // also receives the symbol display itself, so a receiver reads those cells in this grid's
        // coordinates.
        List selectedCells = fSymbolDisplay.getSelectedCells();
        List elements = fSymbolDisplay.getModel().getCellsElements(
                selectedCells);

        fCellsTransferable.setLogoDisplay(fSymbolDisplay);
        fCellsTransferable.setCells(selectedCells);
        fCellsTransferable.setElements(elements);
    }

    /**
     * Show <code>manual edit message<code> message show dialog
     * 
     * @param clipboardTransferable -
     *            the transferable
     */
    public void showManualEditPanel(LogoDisplay.CellsTransferable clipboardTransferable) {
        // Asks whether to edit manually; a result of 0 hides the parent container and opens a
        // MessageEditorPanel on the target display's model, preloaded with the given transferable.
        // The cast requires that model to be a MessageParameterDisplayModelRTF.
        LogoError dialog = new LogoError(
                null,
                "dialog.logdisplay.conflictOccure", //$NON-NLS-1$
                "Position conflict with another message text element.\n Edit manually?", //$NON-NLS-1$
                1, 1);
        if (dialog.display() == 0) {
            this.getParent().setVisible(false);
            MessageEditorPanel editorPanel = new MessageEditorPanel(
                    (MessageParameterDisplayModelRTF) fLogoDisplay.getModel());
            editorPanel.setClipboardContent(clipboardTransferable);
            SplittedDlg panel = SplittedDlg
                    .create(Application.getInstance().getApplicationSurface()
                            .getWindow(), editorPanel,
                            3);

            panel.show();
            // The target display is repainted only when the editor dialog ends with result 1.
            if (panel.getControlPanel().getResult() == 1) {
                // edit manually is ok, then repaint fLogoDisplay
                fLogoDisplay.repaint();
            }
        }
    }

    /**
     * Sets the labels; the OK button is labelled as insert.
     */
    public void setLabels() {
        super.setLabels();
        // The OK text is set after super.setLabels so the base labelling does not overwrite it.
        this.getOkButton().setText(
                Language.getString("msg.insert.title", "Insert"));
    }

    /**
     * load one symbol and set SymbolInsertPanel's name
     * 
     * @param charset
     *            -the charset to load
     */
    private void loadSymbol(int charset) {
        ((SymbolModel) fSymbolDisplay.getModel()).loadCharacters(charset);
        // Uses fCharset rather than the parameter; both calls in this class pass fCharset, so the
        // two are equal.
        setName(Language.getString("dialog.parameter.message.symbol", "Symbol") //$NON-NLS-1$ //$NON-NLS-2$
                + ": " + MessageGlobalInfo.getCharSetName(fCharset)); //$NON-NLS-1$  
    }

    /**
     * Get codepage hex code of one character objects
     * 
     * @param element
     *            -charater object
     * @return -char hex code
     */
    private String getHexCode(DisplayElement element) {
        StringBuffer ret = new StringBuffer("0x"); //$NON-NLS-1$
        // Encodes the first character of the element's text in the current charset. Each byte is
        // masked with 0xff so a negative byte prints as its unsigned value; for example, (byte)
        // 0xA4 gives "0xa4" instead of a sign-extended string.
        byte[] code = MessageGlobalInfo.getCharsetEncoding(fCharset, element
                .toString().charAt(0));
        for (int i = 0; i < code.length; i++) {
            ret.append(Integer.toHexString(0xff & code[i]));
        }
        return ret.toString();
    }
}
