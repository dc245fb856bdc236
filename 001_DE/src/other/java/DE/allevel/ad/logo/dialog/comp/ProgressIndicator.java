package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.ProgressListener;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
* A frontend for a process indicator (JProgressBar) with percentage.
*/
public class ProgressIndicator extends JPanel implements ProgressListener
{
	JLabel			lMessage;
	JLabel			lPercent;
	JProgressBar	jProgressBar;

	// to avoid of flickering while value redrawing
	private int		fOnePercent = 1;
	
	/*
	* With a parent, the panel is shown inside a JDialog owned by that parent.
	*/
	protected Container	fParent;
	protected JDialog	fDialog;
	protected String	fTitle = "";

	private int		fSubsetLimit;
	private int		fStepWidth;
	private int		fAccumulator;
	
	
	/**
	* Creates a process indicator with default attribs: minimum: Zero, maximum: One Hundred, no note.
	*/
	public ProgressIndicator(Container parent)
	{
		fParent = parent;
		initComponents();
	}
	
	
	/**
	* Creates a process indicator with default attribs: minimum: Zero, maximum: One Hundred and the given title.
	*/
	public ProgressIndicator(Container parent, String title)
	{
		this(parent);
		fTitle = title;
	}
	
	
	/**
	* Creates a process indicator with default attribs: minimum: Zero, maximum: One Hundred.
	*/
	public ProgressIndicator(Container parent, String title, String message)
	{
		this(parent, title);
		lMessage.setText(message);
	}
	
	
	/**
	* Creates a process indicator with attribs: minimum: min, maximum: max.
	*/
	public ProgressIndicator(Container parent, String title, String message, int min, int max)
	{
		this(parent, title, message);
		jProgressBar.setMinimum(min);
		jProgressBar.setMaximum(max);
	}


	/**
	* To build whole panel layout.
	*/
	private void initComponents()
	{
		GridBagLayout	gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setVisible(false);
		setSize(500, 100);
		
		/*
		* The note.
		*/
		lMessage = new JLabel();
		lMessage.setText(" ");
		lMessage.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints	gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 5.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(lMessage, gbc);
		add(lMessage);
		
		/*
		* The indicator.
		*/
		jProgressBar = new JProgressBar();
		jProgressBar.setValue(0); // 0 %
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(jProgressBar, gbc);
		add(jProgressBar);
		
		/*
		* The percentage as a string.
		*/
		lPercent = new JLabel();
		lPercent.setHorizontalAlignment(SwingConstants.CENTER);
		lPercent.setText("0%");
		lPercent.setBounds(0, 103, 500, 34);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 2, 0);
		((GridBagLayout) getLayout()).setConstraints(lPercent, gbc);
		add(lPercent);
	}
	
	
	public String getNote()
	{
		return lMessage.getText();
	}
	
	
	public int getMinimum()
	{
		return jProgressBar.getMinimum();
	}


	public int getValue()
	{
		return jProgressBar.getValue();
	}


	public void setMaximum(int max)
	{
		jProgressBar.setMaximum(max);
		// One percent step is a hundredth of the range, never below 1; for 0..1000 it is 10, and
		// any range under 200 gives 1.
		fOnePercent = Math.max((max - jProgressBar.getMinimum()) / 100, 1);
	}


	public void setNote(String message)
	{
		lMessage.setText(message);
	}

	
	public void setMinimum(int min)
	{
		jProgressBar.setMinimum(min);
		fOnePercent = Math.max((jProgressBar.getMaximum() - min) / 100, 1);
	}
	
	
	/**
	* For setting any other value. Values will be painted in terms of maximum and minimum.
	*/
	public void setValue(int value)
	{
		fAccumulator = value;
		
		// The accumulator holds the value passed and resets after a redraw. The bar and label
		// update once it differs from the bar's current value by at least one percent step, or
		// reaches the maximum.
		if (Math.abs(fAccumulator - jProgressBar.getValue()) >= fOnePercent
			|| fAccumulator >= jProgressBar.getMaximum())	// refresh the indicator after every percent
		{
			if (!jProgressBar.isShowing())			//the indicator is invisible
				jProgressBar.setVisible(true);
				
			jProgressBar.setValue(value);
			// refresh the number as string
			int percent = (int) (100f / (jProgressBar.getMaximum() - jProgressBar.getMinimum()) * value);
			percent = Math.min(percent, 100);
			lPercent.setText(percent + "%");
			
			forcePainting();
			
			fAccumulator = 0;
		}
	}


	/**
	* Computes the given maximum per cents to the given increments.
	*/
	public void setSubset(int maxPercent, int nrOfIncrements)
	{
		// With maximum 100, maxPercent 40 and 8 increments, the limit is 40 and the step is 5.
		// Zero increments throws ArithmeticException.
		fSubsetLimit = jProgressBar.getMaximum() * maxPercent / 100;
		fStepWidth = (fSubsetLimit - jProgressBar.getMinimum()) / nrOfIncrements;
	}


	/**
	* Call setValue(current_value + steps * step width).
	*/
	public void increment(int steps)
	{
		setValue(jProgressBar.getValue() + steps * fStepWidth);
	}


	/**
	* Call setValue(subset limit) if it is not yet reached, otherwise setValue(maximum).
	*/
	public void fillRest()
	{
		// A limit of 0 means setSubset was never called or gave 0, so the bar is filled to
		// maximum.
		if (fSubsetLimit > 0 && jProgressBar.getValue() < fSubsetLimit)
			setValue(fSubsetLimit);
		else
			setValue(jProgressBar.getMaximum());
	}


	/**
	* Paints the panel immediately once a dialog window exists.
	*/
	private void forcePainting()
	{
		if (fDialog != null)
		{
			Graphics	g = getGraphics();
			paint(g);
		}
	}
	
	
	/**
	* Overridden: with a parent, the panel is shown in a dialog window, otherwise the panel
	* itself is shown. If visible is false, only the panel is hidden.
	*/
	public void setVisible(boolean visible)
	{
		// Hiding only hides the panel; an open dialog stays on screen until dispose is called.
		if (visible)
		{
			if (fParent != null)	// use a dialog window
			{
				// The dialog is built on first use and reused afterwards.
				getDialog();
				fDialog.setVisible(true);
				forcePainting();
			}
			else					// use the panel itself
				super.setVisible(true);
		}
		else
			super.setVisible(false);
	}
	
	
	/**
	* To hide and destroy the window which contains the panel.
	*/
	public void dispose()
	{
		if (fDialog != null)
		{
			fDialog.setVisible(false);
			fDialog.dispose();
		}
		else
			setVisible(false);
	}


	/**
	* To build a dialog window which will contain the progress bar.
	*/
	protected JDialog getDialog()
	{
		if (fDialog == null)
		{
			// Both owner types give a non-modal dialog; any other parent gets a dialog without
			// owner.
			if (fParent instanceof JDialog)
				fDialog = new JDialog( (JDialog) fParent, fTitle, false);
			else if (fParent instanceof JFrame)
				fDialog = new JDialog( (JFrame) fParent, fTitle);
			else
			{
				System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
				fDialog = new JDialog();
			}
			
			// The dialog size of 400x100 replaces the panel's own 500x100.
			fDialog.setContentPane(this);
			fDialog.setSize(400, 100);
			
			if (fParent != null)
			{
				// center relative to parent
				Rectangle	bounds = fParent.getBounds();
				Rectangle	abounds = fDialog.getBounds();
				// A parent of 800x600 at 0,0 places the dialog at 200,250.
				fDialog.setLocation(bounds.x + (bounds.width - abounds.width)/2,
								bounds.y + (bounds.height - abounds.height)/2);
			}
		}

		return fDialog;
	}


	public String getTitle()
	{
		return fTitle;
	}
	
	
	public void setTitle(String title)
	{
		// The title is only read when the dialog is first built, so later changes do not retitle
		// an existing window.
		fTitle = title;
	}
}
