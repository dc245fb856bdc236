/*
 * A handle on a comment text figure that lets the user drag a temporary elbow connection from the
 * comment to another figure. invokeStart puts the connection into the view. invokeStep moves its
 * end, picks a CommentsContainer under the pointer as the target and highlights it. invokeEnd
 * removes the connection and links the comment to the last target, if there is one. fTarget is
 * shared across these steps and reset at each start. The owner must be a CommentTextFigure, since
 * the steps cast it.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.standard.LocatorHandle;

import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class LinkCommentsHandle extends LocatorHandle
{
    /**
     * Rubber-band line that is only in the view while the handle is being dragged.
     */
    protected FixedElbowConnection fConnection;
    /**
     * Comments container under the pointer at the last step, or null.
     */
    protected Figure fTarget;

    public LinkCommentsHandle(Figure owner, Locator l)
    {
        super(owner, l);
        fConnection = new FixedElbowConnection();
        fTarget = null;
    }

    public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view)
    {
        Rectangle r = displayBox();
        // Starts at the centre of the handle box; a box at (10, 20) of size 6 by 6 starts the line
        // at (13, 23).
        fConnection.startPoint(r.x+r.width/2, r.y+r.height/2);
        fConnection.endPoint(x, y);
        // Both lookups leave out the temporary connection so it can never become the target; the
        // figure from findFigureInsideWithout is tried first.
        Figure target1 = view.drawing().findFigureInsideWithout(x, y, fConnection);
        Figure target2 = view.drawing().findFigureWithout(x, y, fConnection);

        // The previous target is invalidated so that its highlight is redrawn away before a new
        // one is chosen.
        if (fTarget != null)
            fTarget.invalidate();

        if (target1 instanceof CommentsContainer)
        {
            fTarget = target1;
            ((CommentsContainer) fTarget).showLinked();
        }
        else
            if (target2 instanceof CommentsContainer)
            {
                fTarget = target2;
                ((CommentsContainer) fTarget).showLinked();
            }
            else
                fTarget = null;

        showReferenceInfo();
    }

    public void invokeStart(int x, int y, DrawingView view)
    {
        super.invokeStart(x, y, view);
        fConnection.startPoint(x, y);
        fConnection.endPoint(x, y);
        // Added so the line is drawn during the drag; invokeEnd removes it again.
        view.add(fConnection);
        fTarget = null;
        showReferenceInfo();
    }

    public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view)
    {
        view.remove(fConnection);
        // Links only if a target was found; the figure the comment observes is invalidated
        // afterwards in either case.
        if (fTarget != null)
        {
            ((CommentTextFigure) owner()).connect(fTarget);
            fTarget.invalidate();
            view.checkDamage();
        }

        if (((CommentTextFigure) owner()).getObservedFigure() != null)
            ((CommentTextFigure) owner()).getObservedFigure().invalidate();
    }

    public void draw(Graphics g)
    {
        // Drawn as a yellow box with a black border.
        Rectangle r = displayBox();
        g.setColor(Color.YELLOW);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.BLACK);
        g.drawRect(r.x, r.y, r.width, r.height);
    }

    private void showReferenceInfo()
    {
        // While a new target is under the pointer, the comment's current observed figure is just
        // repainted; with no target, that figure is highlighted again, which requires it to be a
        // CommentsContainer.
        if (((CommentTextFigure) owner()).getObservedFigure() != null)
        {
            if (fTarget != null)
                ((CommentTextFigure) owner()).getObservedFigure().invalidate();
            else
                ((CommentsContainer) ((CommentTextFigure) owner()).getObservedFigure()).showLinked();
        }
    }

}
