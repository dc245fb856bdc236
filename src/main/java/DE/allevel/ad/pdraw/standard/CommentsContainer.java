/*
 * Interface with a single no-argument operation, showLinked, that implementers provide.
 */
package DE.allevel.ad.pdraw.standard;

public interface CommentsContainer {
 
	public void showLinked();

}
