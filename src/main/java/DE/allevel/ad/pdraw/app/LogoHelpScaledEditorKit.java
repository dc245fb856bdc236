package DE.allevel.ad.pdraw.app;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * LogoHelpScaledEditorKit implements the class HTMLEditorKit with a StyledHTMLFactory
 * to support Scale functionallity for HTML pages
 * 
 * LogoHelpScaledEditorKit is an replacement of the given HTMLEditorKit so that
 * all the existing functions of the HTMLEditorKit are supported. In addition, scale
 * functionallity is supported.
 *
 */
public class LogoHelpScaledEditorKit extends HTMLEditorKit {
  
	private static final long serialVersionUID = 1L;
	
  /**
   * A new factory is returned on each call. It routes the root html element to LogoHelpScaledView,
   * so the whole page scales through that one view.
   */
  public ViewFactory getViewFactory() {
      return new StyledHTMLFactory();
  }

  /**
   *
   * The factory for creating the @LogoHelpScaledView.
   * @see HTMLEditorKit.HTMLFactory
   *
   */
  static class StyledHTMLFactory extends HTMLFactory {    
	  public View create(Element element){
	    // underlying types of element are AbstractElement, BranchElement, LeafElement,
	    // and SectionElement

      AttributeSet attributSet = element.getAttributes(); //hash table of all the Attributes
	    Object elementNameAttribute;	
      // "$ename" is the Swing element-name attribute. Elements that carry it skip the tag lookup
      // and become a plain LabelView.
      elementNameAttribute = attributSet.getAttribute("$ename");
      Object attributeNameAttribute = elementNameAttribute != null ? null : 
		                              attributSet.getAttribute(StyleConstants.NameAttribute);

      // Only the HTML tag gets the scaled view. Other tags use the default factory, and elements
      // without a tag become a LabelView.
      if (attributeNameAttribute instanceof HTML.Tag) 
      {
        HTML.Tag kind = (HTML.Tag) attributeNameAttribute;
	      if (kind == HTML.Tag.HTML) 
	      {
          return new LogoHelpScaledView(element, View.Y_AXIS);
	      }      
	      return super.create(element);
	    }
      return new LabelView(element);
    }
  }
}
