package DE.allevel.ad.logo.dialog.comp;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JList;

/**
 * Allows zooming large lists (in increments of 10%) by holding the CONTROL
 * button while scrolling the mouse wheel.
 * 
 */
public class JListMouseWheelZoomer implements MouseWheelListener
{
	private int fRowHeight = 16;

	private JList fList;

	public JListMouseWheelZoomer(JList list)
	{
		this(list, 16);
		this.fList = list;
	}

	public JListMouseWheelZoomer(JList list, int defaultHeight)
	{
		this.fList = list;
		this.fRowHeight = defaultHeight;
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if (e.isControlDown())
		{
			// scale increments in 10% steps
			if (e.getWheelRotation() > 0)
			{
				// Truncated and clamped between 15 and 100. For example, 16 / 1.1 = 14.5 becomes
				// 15, and 16 * 1.1 = 17.6 becomes 17.
				fRowHeight = Math.max(15, (int) (fRowHeight / 1.1));
			}
			else if (e.getWheelRotation() < 0)
			{
				fRowHeight = Math.min(100, (int) (fRowHeight * 1.1));
			}
			fList.setFixedCellHeight(fRowHeight);
		}
		else
		{
			// pass event to other components
			fList.getParent().dispatchEvent(e);
		}
	}
}
