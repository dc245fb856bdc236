/*
 * Base for a preview that shows block icons and a connection line inside a titled border. A
 * subclass supplies the settings key, default color, title and change handling. getBorderPreview
 * rebuilds the inner JPanel through getNewPreview with the stored background colors. The label
 * getters build icons whose background is recolored by getFBImageIcon. The selected color is
 * loaded lazily from Util.getColor by key and falls back to getDefaultColor.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class LogoPreviewPanel implements ChangeListener, Cloneable {
    protected JPanel fPreviewPanel = null;
    private BorderJPanel ivjBorderJPanel2 = null;
    protected JLabel fOutputLabel = null;
    protected JLabel fInputLabel = null;
    protected JLabel fConnectionLabel = null;
    protected JLabel fMarkerLabel = null;
    protected Color fSelectedColor = null;
    protected Color fBackgroundColor = Color.WHITE;
    protected Color fFBBgColor = Color.WHITE;
    protected Color fSFBgColor = Color.WHITE;

    protected static final String INPUT_ICON = "InputIconPreview.gif";
    protected static final String OUTPUT_ICON = "OutputIconPreview.gif";
    protected static final String MARKER_ICON = "MarkerIconPreview.gif";
    
public LogoPreviewPanel() {
    super();
}
/**
 * Return the BorderJPanel2 property value.
 * @return DE.allevel.ad.logo.app.comp.BorderJPanel
 */
protected BorderJPanel getBorderJPanel2() {
    // Built once and reused; getBorderPreview changes its title and contents on every call.
    if (ivjBorderJPanel2 == null) {
        try {
            ivjBorderJPanel2 = new BorderJPanel();
            ivjBorderJPanel2.setName("BorderJPanel2");
            ivjBorderJPanel2.setLayout(new BorderLayout());
            ivjBorderJPanel2.setTitle("Preview");
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
    return ivjBorderJPanel2;
}
/**
 * getBorderPreview method.
 * @return DE.allevel.ad.logo.app.comp.BorderJPanel
 */
public BorderJPanel getBorderPreview() {
    BorderJPanel borderPanel = getBorderJPanel2();
    borderPanel.setTitle(getPreviewName());
    borderPanel.setLayout(new BorderLayout());
    // Clearing first leaves only the freshly built preview panel. getNewPreview drops the old
    // panel, so without removeAll the stale one would stay next to it.
    borderPanel.removeAll();
    borderPanel.add(getNewPreview(fBackgroundColor, fFBBgColor, fSFBgColor));

    return borderPanel;
}
/**
 * getColor method.
 * @return java.awt.Color color
 */
final public Color getColor() {
    // A null selection triggers a lookup by getKey, so setColor(null) makes the next call look up
    // the stored or default color again.
    if (fSelectedColor == null) {
        Color tmp = Util.getColor(getKey(), null);
        if (tmp == null)
            fSelectedColor = getDefaultColor();
        else
            fSelectedColor = tmp;
    }
    return fSelectedColor;
}
/**
 * Return the connectionLabel property value.
 * @return javax.swing.JLabel
 */
protected JLabel getConnectionLabel() {
    // Each call makes a new label and overwrites the field; the spaces give the label width
    // without visible content.
    fConnectionLabel = new JLabel("                    ");
    return fConnectionLabel;
}
/**
 * getDefaultColor method.
 * @return java.awt.Color color
 */
public abstract Color getDefaultColor();
/**
 * Return the InputLabel property value.
 * @return javax.swing.JLabel
 */
protected JLabel getInputLabel() {
    fInputLabel = new JLabel(getFBImageIcon(INPUT_ICON, fFBBgColor)) {
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Dimension size = getSize();
            // Width and height minus one keep the one-pixel frame inside the label, since drawRect
            // covers width + 1 pixels.
            g.drawRect(0,0, size.width - 1, size.height - 1);
        }
    };
    return fInputLabel;
}
/**
 * Return the MarkerIconLabel property value.
 * @return javax.swing.JLabel
 */
protected JLabel getMarkerLabel() {
    fMarkerLabel = new JLabel(getFBImageIcon(MARKER_ICON, fSFBgColor)) {
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Dimension size = getSize();
            g.drawRect(0,0, size.width - 1, size.height - 1);
        }
    };
    return fMarkerLabel;
}
/**
 * Gives the image for given path, with its background recolored to the given color.
 * @param pathName java.lang.String
 * @param fbBgColor java.awt.Color
 * @return javax.swing.ImageIcon
 */
protected ImageIcon getFBImageIcon(String pathName, Color fbBgColor) {
    Image img = ImageScaleUtil.getInstance().getScaleImage(pathName, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
    try{
        // Copying into an ARGB buffer makes the pixels readable and writable. The loop repeats
        // until drawImage reports the image fully drawn.
        BufferedImage tmp = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        while(!tmp.getGraphics().drawImage(img, 0, 0, null));
        // The pixel at (1, 1) is taken as the background color, and every pixel equal to it
        // becomes fbBgColor. On any exception the scaled image is returned unchanged.
        replaceBufferedImageColor(tmp.getRGB(1, 1), fbBgColor.getRGB(), tmp);
        img = tmp;
    } catch (Exception e) {
        System.err.println("Failed to apply FB background color.");
    }
    
    return new ImageIcon(img);
}
/**
 * Replaces every pixel of the given color with the new color.
 */
private void replaceBufferedImageColor(int orgRGB, int newRGB, BufferedImage img) {
    for (int i = 0; i < img.getWidth(); i++) {
        for (int j = 0; j < img.getHeight(); j++) {
            // The comparison uses the full ARGB int, so a pixel that differs only in alpha, e.g.
            // 0x00FFFFFF against 0xFFFFFFFF, is not replaced.
            if (img.getRGB(i, j) == orgRGB) {
                img.setRGB(i, j, newRGB);
            }
        }
    }
}
/**
 * getKey method.
 * @return java.lang.String
 */
public abstract String getKey();
/**
 * Return the OutputLabel property value.
 * @return javax.swing.JLabel
 */
protected JLabel getOutputLabel() {
    fOutputLabel = new JLabel(getFBImageIcon(OUTPUT_ICON, fFBBgColor)) {
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Dimension size = getSize();
            g.drawRect(0,0, size.width - 1, size.height - 1);
        }
    };
    return fOutputLabel;
}
protected JPanel getPreviewPanel() {
    if (fPreviewPanel == null) {
        fPreviewPanel = new JPanel() {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                Dimension size = getSize();
                // Draws a 70-pixel horizontal line through the center, from width/2 - 35 to
                // width/2 + 35, in the foreground color that setConnectionColor sets. For a 200 by
                // 100 panel it runs from (65, 50) to (135, 50).
                g.drawLine(size.width / 2 - 35, size.height / 2, size.width / 2 + 35, size.height / 2);
            }
        };
        fPreviewPanel.setLayout(new FlowLayout());
        fPreviewPanel.setBackground(fBackgroundColor);
    }
    return fPreviewPanel;
}
/**
 * Shows the connection of the preview in the given color.
 * @param color java.awt.Color
 */
protected void setConnectionColor(Color color) {
    getPreviewPanel().setForeground(color);
}
/**
 * getCurPreview method.
 * @return javax.swing.JPanel
 */
final public JPanel getCurPreview() {
    // This only warns when no panel exists yet; getPreviewPanel then builds one with the current
    // fBackgroundColor.
    if (fPreviewPanel == null){
        System.err.println("Found preview panel not inited.");
    }
    return getPreviewPanel();
}
/**
 * getNewPreview method.
 * @return javax.swing.JPanel
 */
final public JPanel getNewPreview(Color backGroundColor, Color fbBackgroundColor, Color sfBackgroundColor) {
    // Nulling the panel forces getPreviewPanel to build a new one with the new background color.
    // The stored FB and SF colors are what the label getters use for their icons.
    fPreviewPanel = null;
    fInputLabel = null;
    fOutputLabel = null;
    fBackgroundColor = backGroundColor;
    fFBBgColor = fbBackgroundColor;
    fSFBgColor = sfBackgroundColor;
    return getPreviewPanel();
}
/**
 * getPreviewName method.
 * @return java.lang.String
 */
public abstract String getPreviewName();
/**
 * Called whenever the part throws an exception.
 * @param exception java.lang.Throwable
 */
private void handleException(Throwable exception) {
}
/**
 * setColor method.
 * @param color java.awt.Color
 */
public void setColor(Color color) {
    fSelectedColor = color;
}
/**
 * stateChanged method.
 * @param e javax.swing.event.ChangeEvent
 */
@Override
public abstract void stateChanged(ChangeEvent e);
}
