/*
 * Adds nothing to CommentTextFigure; having its own class is what lets the drawing pick out the
 * UDF comment by its type.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.pdraw.figures.CommentTextFigure;

/**
 * The comment of the UDF block, shown beside the edit area of the UDF editor. It is a comment
 * figure of its own type, so that the drawing keeps it out of the block bounds, stores it as the
 * UDF comment and gives it its own popup menu.
 */
public class UDFCommentTextFigure extends CommentTextFigure {

    private static final long serialVersionUID = -6004373514330916218L;

    public UDFCommentTextFigure() {
        super();
    }
}
