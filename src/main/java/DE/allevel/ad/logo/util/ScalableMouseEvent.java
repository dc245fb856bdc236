package DE.allevel.ad.logo.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * ScalableMouseEvents werden verwendet um MouseEvents zu skalieren.
 * Sie cachen die skalierten und unskalierten Koordinaten.
 *
 * @see MouseEvent
 */
public class ScalableMouseEvent extends MouseEvent
{
	private int fX, fY, fUnscaledX, fUnscaledY;

	/**
	 * Erzeugt eine ScalableMouseEvent.
	 *
	 * @param me The <code>MouseEvent</code> whose data is copied.
	 */
	public ScalableMouseEvent(MouseEvent me)
	{
		// The superclass keeps the unscaled coordinates; the scaled ones live only in fX and fY.
		super(
			(Component)me.getSource(),
			me.getID(),
			me.getWhen(),
			me.getModifiers(),
			me.getX(),
			me.getY(),
			me.getClickCount(),
			me.isPopupTrigger());
			
		// Until scale is called, scaled and unscaled coordinates are equal.
		fX = fUnscaledX = me.getX();
		fY = fUnscaledY = me.getY();
	}

	/**
	 * Erzeugt eine ScalableMouseEvent. Ihre Koordinaten werden gleich skaliert.
	 *
	 * @param me The <code>MouseEvent</code> whose data is copied.
	 * @param zoom The zoom in percent for scale the Event's coordinates.
	 */
	public ScalableMouseEvent(MouseEvent me, int zoom)
	{
		this(me);
		scale(zoom);
	}
	
	/**
	 * Gibt die skalierten Koordinaten als Point zurueck.
	 */
	 public Point getPoint()
	{
		return new Point(fX, fY);
	}

	/**
	 * Gibt die unskalierten Koordinaten als Point zurueck.
	 */
	public Point getUnscaledPoint()
	{
		return new Point(fUnscaledX, fUnscaledY);
	}

	/**
	 * Gibt die unskalierte x Koordinate zurueck.
	 */
	public int getUnscaledX()
	{
		return fUnscaledX;
	}

	/**
	 * Gibt die unskalierte y Koordinate zurueck.
	 */
	public int getUnscaledY()
	{
		return fUnscaledY;
	}

	/**
	 * Gibt die skalierte x Koordinate zurueck.
	 */
	public int getX()
	{
		// Overrides MouseEvent.getX, so code reading the event sees the scaled value; getUnscaledX
		// gives the original.
		return fX;
	}

	/**
	 * Gibt die skalierte y Koordinate zurueck.
	 */
	public int getY()
	{
		return fY;
	}

	/**
	 * Speichert die skalierten Koordinaten im Cache.
	 * Die Skalierung wird dabei mittels eines double-Wertes erledigt.
	 */
	public void scale(double scale)
	{
		// Divides rather than multiplies, and works on the current scaled values, so calls
		// compound: scale(2.0) twice turns 400 into 100. The int cast truncates toward zero.
		fX = (int) (fX * (1 / scale));
		fY = (int) (fY * (1 / scale));
	}

	/**
	 * Speichert die skalierten Koordinaten im Cache.
	 * Die Skalierung wird dabei mittels eines int-Wertes durchgefuehrt.
	 * @param zoom An integer (zoom in percent) for scaling the events
	 * coordinates.
	 */
	public void scale(int zoom)
	{
		// zoom is a percentage: 200 gives 2.0, so x 300 becomes 150.
		double scale = (double)zoom / (double)100;
		fX = (int) (fX * (1 / scale));
		fY = (int) (fY * (1 / scale));
	}


}
