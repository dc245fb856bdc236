package DE.allevel.ad.pdraw.util;

/**
 * LogoCommentIfc defines an interface for updating information
 * in comment figure
 */
public interface LogoCommentIfc {

    /**
     * Called with the new text for the comment figure.
     */
    public void updateComment(String comment);

}
