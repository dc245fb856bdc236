package DE.allevel.ad.pdraw.util;

/**
   This event class carries the changed comment of a diagram
 */

public class ChangedCommentEvent {

	protected String fComment = null;

	/**
	 * The comment is kept as given; null is accepted.
	 */
	public ChangedCommentEvent(String comment) {
		fComment = comment;
	}

	public String getComment() {
		return fComment;
	}

}
