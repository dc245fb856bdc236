package DE.allevel.ad.logo.util;

/**
 * Speicherobjekt für einen Link und seine Klasse
 */
public class Link {
	private Object fLink = null;
	/**
	 * Stored and returned as Object, not as Class.
	 */
	private Object fLinkClass = null;
	
	public Link(Object link, Class linkClass) {
	  fLink = link;
	  fLinkClass = linkClass;
	}
	
	public Object getLink() {
	  return fLink;
	}
	
	public Object getLinkClass() {
	  return fLinkClass;
	}
}
