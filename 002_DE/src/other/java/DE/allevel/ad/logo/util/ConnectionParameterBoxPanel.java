/*
 * Builds the color-preview panel for parameter box connections. Two lazily created labels show the
 * same reference-line image on either side of a transparent spacer. The panel's paint override
 * then draws a stepped line over them in the currently selected color. getPreviewPanel creates the
 * panel once and then sends the initial color through setConnectionColor, which stores it and
 * repaints.
 */
package DE.allevel.ad.logo.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Connection settings Panel for Parameter Box Connections.
 */
public class ConnectionParameterBoxPanel extends ConnectionPanel {

    /**
     * The NAME of the connection parameter box color.
     */
    public static final String CONNECTION_PARAMETERBOX = "Connection_ParameterBox"; //$NON-NLS-1$

    /**
     * Loaded once per instance and shared by the icons of both the input and the output label.
     */
    private Image img = Global.getImage("ReferenceLine.png"); //$NON-NLS-1$

    /**
     * Transparent spacer between the input and the output label.
     */
    private JPanel linePanel;

    @Override
    public Color getDefaultColor() {
        return Color.LIGHT_GRAY;
    }

    @Override
    public String getKey() {
        return CONNECTION_PARAMETERBOX;
    }

    @Override
    public String getPreviewName() {
        return Language.getString("dialog.options.color.connection.parameterbox", "Parameter Box Line Color"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected JLabel getInputLabel() {
        if (fInputLabel == null) {
            fInputLabel = new JLabel(new ImageIcon(this.img));
        }
        return fInputLabel;
    }

    @Override
    protected JLabel getOutputLabel() {
        if (fOutputLabel == null) {
            fOutputLabel = new JLabel(new ImageIcon(this.img));
        }
        return fOutputLabel;
    }

    @Override
    protected JPanel getPreviewPanel() {
        if (fPreviewPanel == null) {

            fPreviewPanel = new JPanel() {
                @Override
                public void paint(Graphics g) {
                    super.paint(g);
                    Dimension size = getSize();

                    Graphics2D g2 = (Graphics2D) g;
                    g2.setStroke(new BasicStroke(2));
                    g.setColor(fSelectedColor);
                    // The line runs from 44 pixels left of center to the center, drops from
                    // offset1 to offset2 below the vertical middle, then runs 45 pixels right. At
                    // the preferred 322 by 98 size that is x 117 to 161 at y 62, down to y 76,
                    // then on to x 206.
                    int x1 = (size.width / 2) - 44;
                    int x2 = size.width / 2;
                    int offset1 = 13;
                    int offset2 = 27;
                    // Panels wider than 400 pixels get both drop points moved 6 pixels lower, for
                    // example y 68 and 82 instead of 62 and 76 at height 98.
                    if(size.getWidth()>400){
                        offset1=19;
                        offset2=33;
                    }

                    g.drawLine(x1, (size.height / 2) + offset1, x2, (size.height / 2) + offset1);
                    g.drawLine(x2, (size.height / 2) + offset1, x2, (size.height / 2) + offset2);
                    g.drawLine(x2, (size.height / 2) + offset2, (size.width / 2) + 45, (size.height / 2)
                            + offset2);
                }
            };

            fPreviewPanel.setPreferredSize(new Dimension(322, 98));
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.fill = GridBagConstraints.NONE;
            fPreviewPanel.add(getInputLabel(), c);

            // now we add the panel where the preview of the selected
            // color is drawn
            linePanel = new JPanel();
            linePanel.setOpaque(false);
            // Only takes up room between the two labels; the colored line is painted by the outer
            // panel, not by this one.
            linePanel.setPreferredSize(new Dimension(80, 40));
            c.gridx = 1;
            c.gridy = 0;
            c.anchor = GridBagConstraints.PAGE_END;
            fPreviewPanel.add(linePanel, c);

            c.gridx = 2;
            c.gridy = 0;
            fPreviewPanel.add(getOutputLabel(), c);

            fPreviewPanel.setBackground(this.fBackgroundColor);

            // Must come after fPreviewPanel is assigned, because setConnectionColor repaints it.
            setConnectionColor(getColor());
        }

        return fPreviewPanel;

    }

    @Override
    protected void setConnectionColor(Color color) {
        // Stores the color that the preview's paint method reads; the repaint needs
        // getPreviewPanel to have created the panel already.
        this.fSelectedColor = color;
        this.fPreviewPanel.repaint();
    }
}
