/*
 * Supplies the preview and colour settings for UDF block connections in the options dialog, on top
 * of ConnectionPanel. getPreviewPanel builds a cached panel that holds a connection label, an icon
 * label and a blank label, then paints input lines left of centre and output lines right of
 * centre. The high and low colours come from the constructor or the setters and are read on every
 * paint. setConnectionColor needs the icon label and the connection label to exist, which
 * getPreviewPanel ensures by adding them first.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionUDFPanel extends ConnectionPanel {

  public static final String CONNECTION_UDF = "Connection_UDF";
  protected static final String UDF_ICON = "UDFDefaultIcon.gif";
  protected Color fHighColor = Global.SIMULATION_COLOR_HIGH;
  protected Color fLowColor = Global.SIMULATION_COLOR_LOW;

  /**
   * These values replace the Global simulation colours set by the field initializers.
   */
  public ConnectionUDFPanel(Color highColor, Color lowColor) {
    fHighColor = highColor;
    fLowColor = lowColor;
  }

  /**
   * Liefert fuer jeden Verbindungspanelsubtyp eine andere Standardfarbe.
   */
  @Override
  public Color getDefaultColor() {
    return new Color(128, 0, 128);
  }

  @Override
  public String getKey() {
    String _text = CONNECTION_UDF;
    return _text;
  }

  @Override
  public String getPreviewName() {
    return Language.getString("dialog.options.color.simulation.udf", "Simulation UDF block outline");
  }

  /**
   * Built once and cached. The labels are added before setConnectionColor runs, because that
   * method dereferences fInputLabel and fConnectionLabel.
   */
  @SuppressWarnings("serial")
  @Override
  protected JPanel getPreviewPanel() {
    if (fPreviewPanel == null) {
      fPreviewPanel = new JPanel() {

        // Lines are drawn after super.paint so they appear over the background and the child
        // labels.
        public void paint(Graphics g) {
          super.paint(g);
          Dimension d = getSize();
          int xc = d.width / 2;
          int xlMin = xc - 12;
          int xrMin = xc + 12;
          int y = 9;
          g.setColor(fHighColor);
          // Four input lines run from xc-62 to xc-12 at y 9, 17, 25 and 33, the first two in the
          // high colour; with width 200, xc is 100, so each spans x 38 to 88.
          g.drawLine(xlMin - 40 - 10, y, xlMin, y);
          y += 8;
          g.setColor(fHighColor);
          g.drawLine(xlMin - 40 - 10, y, xlMin, y);
          y += 8;
          g.setColor(fLowColor);
          g.drawLine(xlMin - 40 - 10, y, xlMin, y);
          y += 8;
          g.setColor(fLowColor);
          g.drawLine(xlMin - 40 - 10, y, xlMin, y);
          // Ausgangsleitungen rechts vom Block
          y = 13;
          g.setColor(fHighColor);
          // Three output lines run from xc+12 to xc+62 at y 13, 22 and 31, only the first in the
          // high colour.
          g.drawLine(xrMin, y, xrMin + 40 + 10, y);
          y += 9;
          g.setColor(fLowColor);
          g.drawLine(xrMin, y, xrMin + 40 + 10, y);
          y += 9;
          g.setColor(fLowColor);
          g.drawLine(xrMin, y, xrMin + 40 + 10, y);
        }
      };
      fPreviewPanel.setLayout(new FlowLayout());
      fPreviewPanel.setBackground(fBackgroundColor);
      fPreviewPanel.add(getConnectionLabel());
      fPreviewPanel.add(getInputLabel());
      fPreviewPanel.add(getOutputLabel());
      // setConnectionColor calls getPreviewPanel again, but fPreviewPanel is already assigned, so
      // the null check returns it instead of recursing.
      setConnectionColor(getColor());
    }
    return fPreviewPanel;
  }

  @SuppressWarnings("serial")
  @Override
  protected JLabel getInputLabel() {
    if (fInputLabel == null) {
      fInputLabel = new JLabel(getFBImageIcon(UDF_ICON, fFBBgColor)) {

        public void paint(Graphics g) {
          super.paint(g);
          Dimension d = getSize();
          // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the border inside
          // the label.
          g.drawRect(0, 0, d.width - 1, d.height - 1);
        }
      };
    }
    return fInputLabel;
  }
  
  @Override  
  protected JLabel getOutputLabel() {
        if (fOutputLabel == null) {
                // The text is only spaces, so the label reserves width in the FlowLayout without
                // showing anything.
                fOutputLabel = new JLabel("           ");
        }
        return fOutputLabel;
  }


  @Override   
  protected JLabel getConnectionLabel() {
        // A new label is created on every call and replaces the previous fConnectionLabel.
        fConnectionLabel = new JLabel("           ");
        return fConnectionLabel;
  }

  @Override  
  protected void setConnectionColor(Color color) {
        fInputLabel.setForeground(color);
        fConnectionLabel.setForeground(color);
        getPreviewPanel().setForeground(color);
  }

  public void setHighColor(Color color) {
    // Only the field changes; no repaint is requested, so the preview shows the new colour on its
    // next paint.
    fHighColor = color;
  }

  public void setLowColor(Color color) {
    fLowColor = color;
  }
}
