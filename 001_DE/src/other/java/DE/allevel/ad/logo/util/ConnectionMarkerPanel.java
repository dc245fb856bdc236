package DE.allevel.ad.logo.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * provides a preview panel for the marker colors the preview shows a illustration of a program marker line
 */
public class ConnectionMarkerPanel extends ConnectionPanel
{

  /** fLineNr: provides the positon of the marker line */
  private int fLineNr;

  /**
   * Offset: used for painting the line
   */
  protected int fOffset;

  /**
   * Konstruktor
   * 
   * @param lineNr
   *          number of the line
   */
  public ConnectionMarkerPanel(int lineNr)
  {

    fLineNr = lineNr;
    switch (lineNr)
    {
    case 0:
      // Offsets 9, 17, 25 and 33 match the y positions of the four left stubs drawn in paint (9,
      // then +8 each).
      fOffset = 9;
      break;
    case 1:
      fOffset = 17;
      break;
    case 2:
      fOffset = 25;
      break;
    case 3:
      fOffset = 33;
      break;
    case 4:
      fOffset = 21;
      break;
    default:
      fOffset = 0;
    }

    fConnentionPreview = true;
  }

  /**
   * @return the defaultColor of the given panel
   */
  public Color getDefaultColor()
  {
    // the array is indexed by the line number

    Color[] colors = new Color[] {
      Util.getColor(getKey(), Color.GREEN), Util.getColor(getKey(), Color.ORANGE), Util.getColor(getKey(), Color.PINK), Util.getColor(getKey(), Color.MAGENTA),
      Util.getColor(getKey(), Color.RED), Util.getColor(getKey(), Color.CYAN)
    };

    // Only the entry at fLineNr is used; all six lookups still run. The array has six entries, so
    // fLineNr above 5 throws here.
    return colors[fLineNr];
  }

  /**
   * gets the key to the local configuration
   * 
   * @return the key String
   */
  public String getKey()
  {
    String key = "marker.line.color." + fLineNr;
    return key;
  }

  /**
   * 
   * @return the previewName of the given panel
   */
  public String getPreviewName()
  {
    // The number shown is fLineNr + 1, so line 0 is presented as 1.
    return Language.getString("dialog.options.color.marker.line", "Marker Line %", fLineNr + 1);
  }

  /**
   * Sets new color in the preview
   * 
   * @param color
   */
  public void setConnectionColor(Color color)
  {
    super.setConnectionColor(color);
  }

  /**
   * Return the fInputLabel property value.
   * 
   * @return JLabel
   */
  protected JLabel getInputLabel()
  {
    if (fInputLabel == null)
    {
      // The label is cached, so adding it to a new panel removes it from the previous one.
      fInputLabel = new JLabel("           ");
    }
    return fInputLabel;
  }

  /**
   * Return the fOutputLabel property value.
   * 
   * @return JLabel
   */
  protected JLabel getOutputLabel()
  {
    if (fOutputLabel == null)
    {
      fOutputLabel = new JLabel("           ");
    }
    return fOutputLabel;
  }

  /**
   * Return a new connection label.
   * 
   * @return JLabel
   */
  protected JLabel getConnectionLabel()
  {
    return new JLabel(Global.getIcon("AndIcon.gif"));
  }

  /**
   * Return the fPanel property value.
   * 
   * @return JPanel
   */
  protected JPanel getfPanel()
  {
    // Each call builds a new panel and replaces fPanel.
    fPanel = new JPanel()
    {
      public void paint(Graphics g)
      {
        super.paint(g);
        Dimension size = getSize();
        int yCenter = size.height / 2;
        int xCenter = size.width / 2;

        int figureLeftX = xCenter - 12;
        int figureRightX = xCenter + 12;

        int yOffset = yCenter + fOffset;

        // Line 4 (offset 21) is drawn to the right of the figure at y 21. The other lines are
        // drawn to the left at y equal to their offset.
        if (fOffset == 21)
        {
          g.drawLine(figureRightX, 21, figureRightX + 50, 21);
        }
        else
        {
          g.drawLine(xCenter - 58, fOffset, figureLeftX, fOffset);
        }
        g.setColor(Color.BLACK);
        g.drawRect(figureLeftX, 5, 24, 32);

        int offset = 9;
        g.drawLine(figureLeftX - 5, offset, figureLeftX, offset);
        offset += 8;
        g.drawLine(figureLeftX - 5, offset, figureLeftX, offset);
        offset += 8;
        g.drawLine(figureLeftX - 5, offset, figureLeftX, offset);
        offset += 8;
        g.drawLine(figureLeftX - 5, offset, figureLeftX, offset);
        g.drawLine(figureRightX, yCenter, figureRightX + 5, yCenter);
      }
    };

    fPanel.setLayout(new FlowLayout());

    return fPanel;
  }

  /**
   * @return the preview JPanel
   */
  public JPanel getPreview()
  {
    return super.getPreview();
  }
}
