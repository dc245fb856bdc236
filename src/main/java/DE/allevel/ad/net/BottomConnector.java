/*
 * Connector that anchors both ends of a connection at the bottom centre of its owner's display
 * box. It draws a blue outline two pixels wide around the owner, but only when the owner is an
 * EthernetPortFigure.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class BottomConnector extends AbstractConnector
{
    private static final long serialVersionUID = 3415133946929624950L;

    public BottomConnector()
    {
    }
    
    public BottomConnector(Figure owner)
    {
        super(owner);
    }
    
    /**
     * Finds the start point of a connection.
     */
    public Point findStart(ConnectionFigure connection)
    {
        Figure figure = owner();
        Rectangle r = figure.displayBox();
        // Integer division rounds the centre down; for example, a box at x=10, y=20 with width 31
        // and height 8 gives (25, 28).
        return new Point(r.x + r.width / 2, r.y + r.height);
    }
    
    /**
     * Finds the end point of a connection.
     */
    public Point findEnd(ConnectionFigure connection)
    {
        // The end point is the same bottom-centre anchor as the start.
        return findStart(connection);
    }
    
    public void draw(Graphics g) {
          Figure f=owner();
          if(f instanceof EthernetPortFigure){
        	   Rectangle rect=f.displayBox();
               // Drawing on a copy of the Graphics keeps the stroke and colour changes from
               // reaching the caller, and the copy is disposed afterwards.
               Graphics2D g2d = (Graphics2D)g.create();
               g2d.setStroke(new BasicStroke(2.0f));
               g2d.setColor(Color.blue);
               g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
               g2d.dispose();
          }
          
    }
    
}
