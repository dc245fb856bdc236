/*
 * Shows a fixed-size 300 by 100 busy indicator, with a message label at the top and an image drawn
 * below it. When a parent is given, setVisible(true) places the panel inside a lazily built,
 * non-modal dialog centred on that parent; without a parent, it only shows the panel itself.
 * dispose hides and releases the dialog if one was built.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Global;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * <code>UncertainProgressBar</code> is used to showing the progress which will be ongoing for
 * uncertain time.
 * 
 */
public class UncertainProgressBar extends JPanel
{
	protected JLabel lMessage;
	protected JProgressBar jProgressBar;
	protected JDialog fDialog;
	protected Container fParent;

	Image image = Global.getImage("unCertainProgress.gif");

	public UncertainProgressBar(Container parent)
	{
		fParent = parent;
		initComponents();
	}

	/**
	 * initialize the GUI
	 */
	protected void initComponents()
	{
		setLayout(new GridBagLayout());
		setSize(new Dimension(300, 100));
		// The constructor assigns fParent before calling this method, so when a parent is given
		// this call already builds and shows the dialog, before the label is added.
		setVisible(true);

    lMessage = new JLabel();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		// The 40-pixel bottom inset keeps the label clear of the image, which paintComponent draws
		// at y 40.
		gbc.insets = new Insets(0, 0, 40, 0);
		add(lMessage, gbc);
	}

	/**
	 * set note text for this progress bar
	 * 
	 * @param message
	 */
	public void setNote(String message)
	{
		lMessage.setText(message);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Centres the image in the fixed 300-pixel width; for an image 100 pixels wide, x is (300
		// - 100) / 2 = 100.
		g.drawImage(image, (300 - image.getWidth(null)) / 2, 40, image.getWidth(null), image.getHeight(null), this);
	}

	/**
	 * The dialog is built once and then reused. Centring example: a parent at x 100 with width 800
	 * gives x = 100 + (800 - 300) / 2 = 350.
	 */
	protected JDialog getDialog()
	{
		if (fDialog == null)
		{
			if (fParent instanceof JDialog)
			{
				fDialog = new JDialog((JDialog) fParent, "", false);
			}
			else if (fParent instanceof JFrame)
			{
				fDialog = new JDialog((JFrame) fParent, "");
			}
			else
			{
				System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
				fDialog = new JDialog();
			}
			fDialog.setContentPane(this);
			fDialog.setResizable(false);
			fDialog.setSize(300, 100);
			if (fParent != null)
			{
				Rectangle bounds = fParent.getBounds();
				Rectangle abounds = fDialog.getBounds();
				fDialog.setLocation(bounds.x + ((bounds.width - abounds.width) / 2), bounds.y
						+ ((bounds.height - abounds.height) / 2));
			}
		}

		return fDialog;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			if (fParent != null)
			{
				getDialog();
				fDialog.setVisible(true);
				// Paints the panel directly right after showing the dialog, instead of waiting for
				// a repaint.
				Graphics g = this.getGraphics();
				paint(g);

			}
			else
			{
				super.setVisible(true);
			}
		}
		else if (fDialog != null)
		{
			fDialog.setVisible(false);
		}
		else
		{
			super.setVisible(false);
		}
	}

	public void dispose()
	{
		if (fDialog != null)
		{
			fDialog.setVisible(false);
			fDialog.dispose();
		}
		else
		{
			setVisible(false);
		}
	}
}
