/*
 * Redirects a JFrame's window operations to a separate non-modal JDialog, because a JDialog owned
 * by a Frame or Dialog can hold toolbars. Components go into the dialog. getContentPane returns a
 * BorderLayout panel installed as the dialog's content pane. The overridden size, location,
 * visibility and title methods act on the dialog, not on the inherited frame. When fAutoResized is
 * set, setSize and the dialog's resize events repack the dialog to its preferred size.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A frame like dialog.
 * Replacement for JFrames which cannot be parents of toolbars.
 * Unfornunately this class is not complete and doesn't overwrite
 * all methods of <code>JFrame</code>.
 */
 
class FrameDialog extends JFrame
{
	public Rectangle getBounds()
	{
		return dialog.getBounds();
	}
	public Point getLocation()
	{
		return dialog.getLocation();
	}

	public Dimension getSize()
	{
		return dialog.getSize();
	}

	public void hide()
	{
		dialog.setVisible(false);
	}


	public void pack()
	{
		dialog.pack();
	}


	public void setBounds(int x, int y, int width, int height)
	{
		dialog.setBounds(x,y,width,height);
	}



	// Does nothing.
	public void setResizable()
	{
	}

	public void setSize(int width, int height)
	{
		// With auto-resize on, the pack that follows replaces the requested width and height with
		// the preferred size. For example, setSize(800, 50) ends at whatever size the content
		// prefers.
		dialog.setSize(width, height);
                if (isAutoResized())
                    dialog.pack();
	}



	public void validate()
	{
		dialog.validate();
	}



	public Container getContentPane()
	{
		return newContentPane;
	}



	public boolean isVisible()
	{
		return dialog.isVisible();
	}



	public FrameDialog(Window owner)
	{
		// The field initializer has already built an ownerless JDialog, and this replaces it. Any
		// owner that is neither a Frame nor a Dialog raises IllegalArgumentException before the
		// content pane is set up.
		if (owner instanceof Frame)
		{
			dialog = new JDialog((Frame)owner);
		}
                else if (owner instanceof Dialog)
		{
			dialog = new JDialog((Dialog) owner);
		}
                else
                {
                    throw new IllegalArgumentException("Argument 'owner' must be an instance of either Dialog or Frame.");
                }
		
		dialog.setModal(false); // so that it's non modal

		newContentPane = new JPanel();
		newContentPane.setLayout(new BorderLayout());
		dialog.setContentPane(newContentPane);
		
		ComponentListener adapter =
			new ComponentAdapter()
			{
				public void componentResized(ComponentEvent ce)
				{
					// An empty content pane skips the repack. If the first child is not a
					// JComponent, the cast throws ClassCastException.
					if(getContentPane().getComponentCount() == 0) return;
					JComponent comp = (JComponent)getContentPane().getComponent(0);
					dialog.removeComponentListener(this);
					if (fAutoResized)
						FrameDialog.this.pack();
					dialog.addComponentListener(this);           
				}
			};
		dialog.addComponentListener(adapter);
	}
	
	public Component add(Component comp)
	{
		dialog.add(comp);
		if (comp instanceof JToolBar)
		{
			JToolBar tb = (JToolBar)comp;
			// Any toolbar added here loses its own layout and takes a FlowLayout, so its items
			// flow in rows.
			tb.setLayout(new FlowLayout());
		};
		return comp;
	}
	public void addWindowListener(WindowListener l)
	{
		dialog.addWindowListener(l);
	}


	public FrameDialog(Frame owner, String title)
	{
		this(owner);
		dialog.setTitle(title);
	}



	public boolean isAutoResized()
	{
		return fAutoResized;
	}



	public void setAutoResized(boolean newAutoResized)
	{
		this.fAutoResized = newAutoResized;
	}
	protected JPanel newContentPane;

	public void setResizable(boolean res)
	{
		dialog.setResizable(res);
	}


    public void setSize(Dimension d)
    {
        dialog.setSize(d);
    }


    public void setLayout(LayoutManager mgr)
	{
		super.setLayout(mgr);
	}
	public void show()
	{
		dialog.show();
		// Packing after showing overrides any earlier setSize or setBounds with the preferred
		// size. setVisible(true) does the same.
		dialog.pack();
	}//end of FrameDialog.show
	
	
	public void setVisible(boolean b)
	{
		dialog.setVisible(b);
		if (b)
			dialog.pack();
	}



	public synchronized void setTitle(String title)
	{
		dialog.setTitle(title);
	}
    //-- the JDialog that does what we want
    protected JDialog dialog = new JDialog();



	public void setLocation(int x, int y)
	{
		// An overridden method called from the JFrame superclass constructor runs before field
		// initializers, when dialog is still null.
		if (dialog == null)
			return;
		dialog.setLocation(x,y);
	}
	/**
	 * Defaults to false, so no repacking happens until setAutoResized(true) is called.
	 */
	protected boolean fAutoResized;
}
