/*
 * Contract for writers that turn a drawing view into XML under a given element.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import org.dom4j.Element;

public interface StoreToXml
{

    public Element compile(LogoDrawingView wiringDiagram, Element path);

}
