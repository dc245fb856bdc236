package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.PasteAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Disallow pasting connections from FBS to LD but allow deleting the connections on the fly
 */
public class KopPasteAction extends PasteAction {

    /**
     * Set by prepareAction and read by getClipboardFigures during the same paste. It is reset to
     * false at the start of every prepareAction.
     */
    private boolean fRemoveConnections = false;

    /**
     * do it
     * @return if the action was executed
     */
    public boolean doIt() {
        return super.doIt();
    }

    /**
     * @return if the action shall be executed
     */
    public boolean prepareAction() {

        // check if connections from FB to LD are pasted
        // suppress pasting of connections an inform user

        // extract logo drawing view
        DrawingView fView = ((LogoComfort)getOwner()).view();

        // get language of wiring diagram source
        WiringDiagram wd = ((LogoDrawing)fView.drawing()).getWiringDiagram();

        FigureSelection figureSelection = (FigureSelection)Clipboard.getClipboard().getContents();

        fRemoveConnections = false;

        // An empty clipboard skips the check. Connections are questioned only when the clipboard
        // type differs from the target diagram's programming language, so same-language pastes
        // keep them.
        if (figureSelection != null) {

            // check if it is not FB -> FB or LD -> LD
            if (!figureSelection.getType().equals(wd.getProgrammingLanguage().getName())) {

                // is a connection from FB to LD to be inserted?
                if (clipboardContainsConnections(figureSelection)) {
                    String message = Language.getString("msg.paste.pasteConnections", "Connections cannot be transferred from FBS to LD. Insert without connections?");
                    int rw = JOptionPane.showConfirmDialog(getOwner().getWindow(),
                                                           message,
                                                           Language.getStringNoTilde("edit.paste","Paste"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.QUESTION_MESSAGE);
                    // Only an explicit No cancels the paste. Closing the dialogue returns
                    // CLOSED_OPTION, which proceeds as Yes and drops the connections.
                    if (rw == JOptionPane.NO_OPTION) return false;
                    fRemoveConnections = true;
                }
            }
        }
        return super.prepareAction();
    }

    /**
     * returns the figures of the clipboard, without connections if they are to be removed,
     * with contact block figures placed at the end
     * @return the figures to paste in a vector
     */

    public Vector getClipboardFigures(FigureSelection figureSelection) {

        // Non-contact figures are inserted at index 0, which reverses their order, while contact
        // blocks keep theirs and come last. For example, [A, C1, B, C2] becomes [B, A, C1, C2].
        Vector allFigures = super.getClipboardFigures(figureSelection);
        Vector figuresWithoutConnections = new Vector(allFigures.size());

        Iterator figureIterator = allFigures.iterator();
        Figure figure = null;

        while (figureIterator.hasNext()) {
            figure = (Figure) figureIterator.next();

            // skip connections
            if (fRemoveConnections && (figure.getConstraint() instanceof ConnectionConstraint)) continue;

            // contact blocks are inserted always at the end!
            if (figure instanceof BlockFigure && ((BlockFigure)figure).getBlock() instanceof ContactBlock) {
                figuresWithoutConnections.add(figure);
            }
            else figuresWithoutConnections.add(0, figure);

        }
        return figuresWithoutConnections;
    }

    /**
     * checks if the clipboard contains any connection figure
     * @return true if a connection is found
     */
    public boolean clipboardContainsConnections(FigureSelection figureSelection) {
        // Uses the inherited list, so the answer depends neither on fRemoveConnections nor on the
        // contact-block reordering.
        Vector allFigures = super.getClipboardFigures(figureSelection);

        Iterator figureIterator = allFigures.iterator();
        Figure figure = null;

        while (figureIterator.hasNext()) {
            figure = (Figure) figureIterator.next();
            if (figure.getConstraint() instanceof ConnectionConstraint) return true;

        }
        return false;
    }
}
