/*
 * Connector for a bus line that highlights a 10-by-10 square around a requested point, placed at
 * that point's x and at the vertical middle of the owner's display box.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class BusConnector extends AbstractConnector {

	private static final long serialVersionUID = -912334528704838885L;
    /**
     * Set only by the two-argument constructor; draw reads it, so the other constructors leave
     * draw without a point to use.
     */
    private Point fRequestionPoint;
	
	public void draw(Graphics g) {
		
		 Rectangle ownerDisplayBox = owner().displayBox();
	     // A Rectangle built from a point has zero size, and grow(5, 5) widens it by 5 on each
	     // side. For example, x=100 with an owner at y=40 and height 20 gives a box at (95, 45)
	     // that is 10 by 10.
	     Rectangle rect = new Rectangle(new Point(fRequestionPoint.x,ownerDisplayBox.y+ownerDisplayBox.height/2));
	     rect.grow(5, 5);
	     g.setColor(Color.blue);
	     g.drawRect(rect.x, rect.y, rect.width, rect.height);
	     g.setColor(Color.black);
	}

	public BusConnector() {
	}

	/**
	 * Constructs a connector with the given owner.
	 */
	public BusConnector(Figure owner) {
		super(owner);
	}

	public BusConnector(Figure owner,Point requestionPoint){
		super(owner);
		fRequestionPoint=requestionPoint;
	}
}
