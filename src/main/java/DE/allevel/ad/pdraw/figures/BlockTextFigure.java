/*
 * Adds nothing to CommentTextFigure; it is a class of its own so that other code can treat block
 * number texts differently by their type.
 */
package DE.allevel.ad.pdraw.figures;

/**
 * The number text of a block figure (e.g. "B001"), drawn above the block image. It zooms with
 * the block like the comment texts; the text tool does not edit it.
 */
public class BlockTextFigure extends CommentTextFigure {

    private static final long serialVersionUID = 6320914553436683427L;

    public BlockTextFigure() {
        super();
    }
}
