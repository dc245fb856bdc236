/*
 * Base tool for the editor's drawing tools. It adds double-click editing of blocks and UDF
 * figures, an empty right-mouse hook, empty drag-and-drop callbacks and an overridable hit test.
 * acceptDragAndDrop returns false, so subclasses override it to take drops. Double-click handling
 * uses getValidFigure, so a subclass that narrows the hit test also changes which figure is
 * edited.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractTool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.pdraw.action.EditBlockPropertiesAction;
import DE.allevel.ad.pdraw.action.SetUDFParameterAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.EditUDFFigure;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;

public class  LogoAbstractTool extends AbstractTool {
    void doit(String text)
    {
    }

    /**
     * Reports true for any click count of two or more but opens an editor only at exactly two, so
     * a triple click counts as handled without opening anything.
     */
    public boolean handleDoubleClicked(MouseEvent e, DrawingView view)
    {
        boolean retValue=false;
        if( e.getClickCount()>=2){
            retValue=true;
        }
        if ((e.getClickCount() == 2)) {

            Figure figure = getValidFigure(e.getX(), e
                    .getY(), view);
            // A double-click with Ctrl held opens nothing.
            if(!e.isControlDown()){
                if (figure instanceof EditUDFFigure) {
                    // The figure becomes the only selection before the action is invoked; the UDF
                    // action is looked up by its fully qualified class name, the block action by a
                    // short name.
                    view.clearSelection();
                    view.addToSelection(figure);
                    ActionManager am= ((Editor) view.editor()).getActionManager();
                    SetUDFParameterAction editAction = (SetUDFParameterAction) am.getActionFactory().getAction("DE.allevel.ad.pdraw.action.SetUDFParameterAction");
                    am.invokeAction(editAction);
                } else if (figure instanceof BlockFigure) {
                    view.clearSelection();
                    view.addToSelection(figure);
                    ActionManager am= ((Editor) view.editor()).getActionManager();
                    EditBlockPropertiesAction editAction = (EditBlockPropertiesAction) am.getActionFactory().getAction("EditBlockPropertiesAction");
                    am.invokeAction(editAction);
                }
            }
        }
        return retValue;
    }

    public void handleRightMouse(MouseEvent e, DrawingView view) { }

    public void drop(DropTargetDropEvent dropTargetDropEvent, LogoDrawingView view) { }

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView view) { }

    public boolean acceptDragAndDrop(DropTargetDragEvent e) { return false; }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView view) { }

    public void dragExit(DropTargetEvent dropTargetEvent, LogoDrawingView view) { }

    public Figure getValidFigure(int x, int y, DrawingView view)
    {
        return view.drawing().findFigure(x, y);
    }


}
