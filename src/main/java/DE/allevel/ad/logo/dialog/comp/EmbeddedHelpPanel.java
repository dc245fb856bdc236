package DE.allevel.ad.logo.dialog.comp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.help.JHelpNavigator;
import javax.swing.JPanel;

/**
 * Creates a Help Panel which may be embedded in any GUI and supports navigator.
 * This class is a good base for a basic Help function inside an application.
 *
 */
public class EmbeddedHelpPanel extends JPanel
{

	JHelpNavigator nav;
	JHelpContentViewer viewer;
		
	private EmbeddedHelpPanel()
	{
		super(new BorderLayout());
	}
		
	private EmbeddedHelpPanel(LayoutManager layout)	{}
		
	/**
	 * The default constructor for embedding a standard help system in a JPanel,
	 * displaying navigation
	 */
	public EmbeddedHelpPanel(HelpSet hs, String startHelpID)
	{
		this(hs, startHelpID, true);
	}

	/**
	 * The constructor for embedding a standard help system in a JPanel,
	 * optionally displaying navigation
	 */
	public EmbeddedHelpPanel(HelpSet hs, String startHelpID, boolean showNavigator)
	{
		// Installs the BorderLayout that the CENTER and WEST positions below rely on.
		this();

		viewer = new JHelpContentViewer(hs);
		viewer.setPreferredSize(new Dimension(200, 150));
		viewer.setCurrentID(startHelpID);
		add(viewer, BorderLayout.CENTER);
		if (showNavigator)
		{
			// The help set must define a navigator view named "TOC". The navigator shares the
			// viewer's model, so choosing an entry changes the displayed page.
			nav = (JHelpNavigator)hs.getNavigatorView("TOC").createNavigator(viewer.getModel());
			add(nav, BorderLayout.WEST);
		}
	}
}
