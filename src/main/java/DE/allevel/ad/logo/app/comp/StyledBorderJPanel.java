/*
 * Provides a panel whose inherited titled border shows a bold title above the top edge and,
 * through the nested StyledBorder, a horizontal line drawn to the right of the title text. The
 * line's thickness is also the border's top inset, so a thickness of 0 draws nothing and reserves
 * no space. The no-argument constructor uses that, while the layout-only constructor paints a
 * one-pixel gray line.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.border.TitledBorder;

import sun.swing.SwingUtilities2;

/**
 * Panel with a titled border whose line is drawn to the right of the title.
 */
public class StyledBorderJPanel extends BorderJPanel
{
  private StyledBorder fNetStyleBorder;
  
  private boolean isPaintBorder = true;
  
  public static final Font TITLE_FONT = FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize());
  
  private static final int DEF_NETSTYLE_BORDER_THICKNESS = 1;
  
  private static final Color DEF_NETSTYLE_COLOR = Color.GRAY;
  
  private static final Color DEF_TITLE_COLOR = Color.BLACK;
  
  private static final int DEF_DISTANCE_BETWEEN_TITLE_AND_BORDER = 6;
  
  public StyledBorderJPanel(boolean isPaintBorder)
  {
    super();
    // FlowLayout is only the default; the layout constructors call this one first and then replace
    // it with their own layout.
    super.setLayout(new FlowLayout());
    this.isPaintBorder = isPaintBorder;
    // init runs after isPaintBorder is set, because it reads the flag to pick a thickness of 1 or
    // 0.
    init();
  }
  
  public StyledBorderJPanel(LayoutManager layout)
  {
    this(true);
    super.setLayout(layout);
  }
  
  public StyledBorderJPanel(LayoutManager layout, boolean isPaintBorder)
  {
    this(isPaintBorder);
    super.setLayout(layout);
  }
  
  public StyledBorderJPanel()
  {
    this(false);
  }
  
  private void init()
  {
    int borderThickness = isPaintBorder?DEF_NETSTYLE_BORDER_THICKNESS:0; 
    fNetStyleBorder = new StyledBorder(borderThickness, DEF_NETSTYLE_COLOR, titledBorder);
    titledBorder.setBorder(fNetStyleBorder);
    titledBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
    titledBorder.setTitleColor(DEF_TITLE_COLOR);
    titledBorder.setTitleFont(TITLE_FONT);
  }
  
  public void setBorderColor(Color color)
  {
    fNetStyleBorder.setColor(color);
  }
  
  public void setBorderThickness(int thickness)
  {
    fNetStyleBorder.setThickness(thickness);
  }
  
  /**
   * Border that draws a line next to the title of the given titled border.
   */
  public static class StyledBorder extends AbstractBorder
  {
    private int fThickness;
    
    private Color fColor;
    
    private TitledBorder fTitledBorder;
    
    private static final int OFFSET_SIZE = 5;
    
    public StyledBorder(int thickness, Color color, TitledBorder titledBorder)
    {
      this.fThickness = thickness;
      this.fColor = color;
      this.fTitledBorder = titledBorder;
    }
    
    public void setColor(Color color)
    {
      this.fColor = color;
    }
    
    public void setThickness(int thickness)
    {
      this.fThickness = thickness;
    }
    
    public Insets getBorderInsets(Component c)
    {
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    /**
     * Only the top inset is set; the other sides keep what the caller passed in, which is zero
     * from the one-argument overload.
     */
    public Insets getBorderInsets(Component c, Insets insets)
    {
      insets.top = this.fThickness;
      return insets;
    }
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
      String title = this.fTitledBorder.getTitle();
      // A null or empty title draws no line.
      if(title != null && !title.equals(""))
      {
        Color oldColor = g.getColor();
        g.setColor(this.fColor);
        JComponent jc = (c instanceof JComponent)?(JComponent)c:null;
        FontMetrics fontMetrics = SwingUtilities2.getFontMetrics(jc, g);
        int stringWidth = SwingUtilities2.stringWidth(jc, fontMetrics, title);
        Insets insets = getBorderInsets(c);
        // The line starts past the title width plus OFFSET_SIZE plus
        // DEF_DISTANCE_BETWEEN_TITLE_AND_BORDER; for example, x 0 and a 40-pixel title give a
        // start at 51, 5 pixels above y, with the thickness as height and the full border width as
        // length.
        x += stringWidth + OFFSET_SIZE;
        g.fillRect(x + DEF_DISTANCE_BETWEEN_TITLE_AND_BORDER, y - OFFSET_SIZE, width, insets.top);
        g.setColor(oldColor);
      }
    }
  }
}
