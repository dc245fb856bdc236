/*
 * Model element that accepts a Visitor and returns the result of that visit.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.visitor.build.Visitor;

public interface Visitable
{
  Object acceptVisitor(Visitor visitor);
}
