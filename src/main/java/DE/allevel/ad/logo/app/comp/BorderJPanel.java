package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A special JPanel which contains a titled, etched border.
 *
 * @see javax.swing.JPanel
 */
public class BorderJPanel extends JPanel
{
    /**
     * The JPanel's etched border
     */
    Border etchedBorder;
    /**
     * The complete border, which is the titled version of etchedBorder
     */
    TitledBorder titledBorder;
    boolean inheritBackgroundColor;

    /**
     * Creates a BorderJPanel with a null layout manager
     */
    public BorderJPanel()
    {
        super();
        setLayout(null);

        etchedBorder=BorderFactory.createEtchedBorder();
        titledBorder=BorderFactory.createTitledBorder(etchedBorder);

        // super.setBorder is needed because this class's setBorder only swaps the inner border of
        // titledBorder and would nest titledBorder inside itself.
        super.setBorder(titledBorder);
    }

    public BorderJPanel(LayoutManager layout)
    {
        // this() installs the null layout and the titled border first; the given layout then
        // replaces the null layout.
        this();
        this.setLayout(layout);
    }

    /**
     * getter for the frame's title
     */
    public String getTitle()
    {
        return titledBorder.getTitle();
    }

    /**
     * getter for the COLOR of the title, not the border frame
     */
    public Color getTitleColor()
    {
        return titledBorder.getTitleColor();
    }

    /**
     * getter for the font, which the title is displayed in
     */
    public Font getTitleFont()
    {
        return titledBorder.getTitleFont();
    }

    /**
     * overridden to set the border inside the titled border instead of replacing the titled border
     */
    public void setBorder(Border newBorder)
    {
        // The null check covers calls that arrive before the constructor has created titledBorder,
        // such as from the superclass constructor. The title is kept and only the framed border
        // changes.
        if(titledBorder!=null) titledBorder.setBorder(newBorder);
    }

    /**
     * Overridden to enable/disable all child components
     *
     */
    public void setEnabled(boolean status)
    {
        super.setEnabled(status);

        // Only direct children are switched; components nested deeper follow only if their own
        // container passes the call on.
        Component[] components=this.getComponents();

        for(int i=0;i<components.length;i++)
        {
            components[i].setEnabled(status);
        }
    }

    /**
     * setter method for the title's text
     */
    public void setTitle(String title)
    {
        titledBorder.setTitle(title);
    }

    /**
     * setter method for the title's COLOR, not the border's color
     */
    public void setTitleColor(Color color)
    {
        titledBorder.setTitleColor(color);
    }

    /**
     * setter method for the title's font
     */
    public void setTitleFont(Font font)
    {
        titledBorder.setTitleFont(font);
    }
}
