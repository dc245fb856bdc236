/*
 * Registers itself with a file chooser and reacts only to changes of the selected file. Each new
 * selection is loaded into the thumbnail field, and a repaint then draws that icon centred in the
 * component. The thumbnail field is the only state that loading and painting share; null there
 * means nothing is drawn.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a preview of the selected image file, scaled down to fit and
 * centred. A file that is no readable image shows nothing.
 */
public class ImageFilePreviewer extends JComponent implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private static final int PREVIEW_SIZE = 150;

    private ImageIcon fThumbnail;

    public ImageFilePreviewer(JFileChooser fileChooser) {
        // Ten pixels beyond the preview size leave a margin around the largest possible thumbnail.
        setPreferredSize(new Dimension(PREVIEW_SIZE + 10, PREVIEW_SIZE + 10));
        fileChooser.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            loadImage((File) e.getNewValue());
            repaint();
        }
    }

    private void loadImage(File file) {
        // Cleared first, so a missing, non-regular or unreadable file blanks the earlier preview
        // instead of leaving it on screen.
        fThumbnail = null;
        if (file == null || !file.isFile())
            return;
        ImageIcon icon = new ImageIcon(file.getPath());
        // ImageIcon reports a non-positive size when the file could not be decoded as an image.
        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
            return;
        // Only images larger than the preview are scaled, keeping their aspect ratio.
        if (icon.getIconWidth() > PREVIEW_SIZE || icon.getIconHeight() > PREVIEW_SIZE) {
            // Passing -1 for one side makes the scaling keep the aspect ratio. For example, a
            // 600x300 image is scaled to width 150, giving 150x75, and a 300x600 image is scaled
            // to height 150.
            Image image = icon.getIconWidth() >= icon.getIconHeight()
                    ? icon.getImage().getScaledInstance(PREVIEW_SIZE, -1, Image.SCALE_SMOOTH)
                    : icon.getImage().getScaledInstance(-1, PREVIEW_SIZE, Image.SCALE_SMOOTH);
            icon = new ImageIcon(image);
        }
        fThumbnail = icon;
    }

    protected void paintComponent(Graphics g) {
        if (fThumbnail != null) {
            // Centred in the component; Math.max keeps the origin at 0 when the component is
            // smaller than the icon.
            int x = Math.max(0, (getWidth() - fThumbnail.getIconWidth()) / 2);
            int y = Math.max(0, (getHeight() - fThumbnail.getIconHeight()) / 2);
            fThumbnail.paintIcon(this, g, x, y);
        }
    }
}
