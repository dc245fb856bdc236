/*
 * Provides a fixed-size toggle button that stands for one drawing tool in a palette. The
 * constructor loads the icon image imageName.gif and the cursor image imageNameCursor.gif, waits
 * for both to load, then sets the icon and the tooltip and gives the tool a custom cursor. A click
 * calls action(), which hands this button to the listener. select() and reset() only switch the
 * selected state, so a caller can mark which tool is active.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.HJDError;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.util.Iconkit;

import DE.allevel.ad.logo.app.comp.RolloverToggleButton;
import DE.allevel.ad.logo.util.Global;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * A ToolButton managing a palette tool. The active tool highlights its button.
 */
public class ToolJButton extends RolloverToggleButton {

	private String fName;
	private Tool fTool;
	protected ToolButtonListener fListener;

   /**
    * Throws HJDError when no Iconkit instance has been set, before any image is loaded.
    */
   public ToolJButton(ToolButtonListener listener, String imageName, String name, Tool tool) {
	Iconkit kit = Iconkit.instance();
		if (kit == null) {
			throw new HJDError("Iconkit instance isn't set");
		}
	Image iconImage, cursorImage;

		iconImage = Global.getImage(imageName + ".gif");
		// Konvention für Cursor: Bildname + "Cursor.gif"
		cursorImage = Global.getImage(imageName + "Cursor" + ".gif");
		// Preload all images before they are used
	MediaTracker tracker = new MediaTracker(this);
		// Blocks until both images have loaded, so the icon and cursor are complete when used; any
		// exception here is swallowed and construction goes on.
		try {
			tracker.addImage(iconImage, 0);
			tracker.addImage(cursorImage, 1);
			tracker.waitForAll();
		}
		catch (Exception e) {
		}

		setIcon(new ImageIcon(iconImage));
		setToolTipText(name);
		fTool = tool;
		fName = name;
		fListener = listener;

	// Every click is routed to action().
	addActionListener(
        new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				action();
            }
        }
	);
		
	// The tool's cursor is replaced only when a cursor image was obtained, with its hotspot at
	// (1,1) of that image.
	if (cursorImage!=null){
	Cursor cursor = null;
	      		cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage,new Point (1,1),"ToolCursor");
	  			if (cursor !=null)
	     				fTool.setCursor(cursor);
				 }
   }
	/**
	 * Performs the tool operation.
	 */
   protected void action() {
			fListener.userSelectedButton(this);
	}
	
   public Object attributeValue()
   {	return tool();
   }
   /**
    * Maximum, minimum and preferred size all return 26x26, so layouts cannot stretch or shrink the
    * button.
    */
   public Dimension getMaximumSize()
   {	return new Dimension(26,26);
   }
   public Dimension getMinimumSize()
   {	return new Dimension(26,26);
   }
	public Dimension getPreferredSize()
	{	return new Dimension(26,26);
	}

   public String name()
   {	return fName;
   }
	/**
	 * Resets the button.
	 */

	public void reset()
	{
		setSelected(false);
	}
	/**
	 * Selects the button.
	 */
   public void select()
   {	setSelected(true);
   }
	
	/**
	 * Gets the associated tool.
	 */
   public Tool tool()
   {	return fTool;
   }
}
