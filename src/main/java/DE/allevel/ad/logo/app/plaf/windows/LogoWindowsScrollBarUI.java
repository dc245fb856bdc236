/*
 * A Swing scroll bar delegate for the Windows look and feel that draws a flat thumb with a
 * centered grip and replaces the stock arrow buttons with an inner class that paints a notched
 * arrow. createUI first fixes the bar's thickness from a zoom-scaled width and then returns a new
 * delegate, whose inherited installation calls the two button factory methods. The buttons read
 * the outer delegate's scrollbar field to size themselves square to the bar's thickness and share
 * its thumbColor as their fill.
 */
package DE.allevel.ad.logo.app.plaf.windows;

import DE.allevel.ad.logo.util.ZoomScaleUtil;

import com.sun.java.swing.plaf.windows.WindowsScrollBarUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

public class LogoWindowsScrollBarUI extends WindowsScrollBarUI
{
    /**
     * Colour of the grip lines drawn across the middle of a thumb longer than 15 pixels.
     */
    private Color thumbLineColor = new Color(195, 195, 195);

    @SuppressWarnings("unused" )
    public static ComponentUI createUI(JComponent jComponent)
    {
        // Runs on the component before the delegate exists, so the thickness is fixed even when
        // installation does not go on to set sizes itself.
        setJScrollBarSize(jComponent);

        return new LogoWindowsScrollBarUI();
    }

    /**
     * Sets only the cross-axis size from the scaled scroll bar width; the length is taken from the
     * bar's current width or height at that moment.
     */
    private static void setJScrollBarSize(JComponent jComponent)
    {
        if (!(jComponent instanceof JScrollBar))
            return;

        // A preferred size already set by the caller is kept, so explicit sizing always takes
        // priority over the scaled width.
        if (jComponent.isPreferredSizeSet())
            return;

        switch (((JScrollBar) jComponent).getOrientation())
        {
        case JScrollBar.HORIZONTAL:
            ((JScrollBar) jComponent).setPreferredSize(new Dimension(((JScrollBar) jComponent).getWidth(),
                    ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH)));
            break;
        case JScrollBar.VERTICAL:
            ((JScrollBar) jComponent).setPreferredSize(new Dimension(ZoomScaleUtil
                    .getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH), ((JScrollBar) jComponent)
                    .getHeight()));
            break;
        }
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle r)
    {
        super.paintTrack(g, c, r);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle r)
    {
        // An empty thumb rectangle or a disabled bar paints no thumb at all, leaving only the
        // track.
        if (r.isEmpty() || !scrollbar.isEnabled())
        {
            return;
        }

        int w = r.width;
        int h = r.height;

        // Drawing is done relative to the thumb's origin; the matching translate at the end must
        // run, because the Graphics object is reused for the rest of the bar.
        g.translate(r.x, r.y);

        g.setColor(thumbColor);
        // Fills one pixel short in each direction, so the last row and column keep the track
        // colour.
        g.fillRect(0, 0, w - 1, h - 1);

        // Inner highlight along the left and top edges; the next pair of lines draws the bottom
        // and right edges in the same colour.
        g.setColor(thumbHighlightColor);
        g.drawLine(1, 1, 1, h - 1);
        g.drawLine(2, 1, w - 3, 1);

        g.setColor(thumbHighlightColor);
        g.drawLine(2, h - 1, w - 2, h - 1);
        g.drawLine(w - 2, 1, w - 2, h - 2);

        // The grip appears only when the thumb is taller than 15 pixels; for a horizontal bar its
        // width must also exceed 15.
        if (r.height > 15)
        {
            final int middle_h = r.height / 2;
            final int middle_w = r.width / 2;
            g.setColor(thumbLineColor);

            if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
            {
                g.drawLine(middle_w - 3, middle_h - 4, middle_w + 3, middle_h - 4);
                g.drawLine(middle_w - 3, middle_h - 2, middle_w + 3, middle_h - 2);
                g.drawLine(middle_w - 3, middle_h + 0, middle_w + 3, middle_h + 0);
                g.drawLine(middle_w - 3, middle_h + 2, middle_w + 3, middle_h + 2);
            }
            else
            {
                if (r.width > 15)
                {
                    // Horizontal thumbs get the same pattern rotated: four vertical 7-pixel lines
                    // at x middle_w-4 to middle_w+2.
                    g.drawLine(middle_w - 4, middle_h - 3, middle_w - 4, middle_h + 3);
                    g.drawLine(middle_w - 2, middle_h - 3, middle_w - 2, middle_h + 3);
                    g.drawLine(middle_w + 0, middle_h - 3, middle_w + 0, middle_h + 3);
                    g.drawLine(middle_w + 2, middle_h - 3, middle_w + 2, middle_h + 3);
                }
            }
        }

        g.translate(-r.x, -r.y);
    }

    @Override
    protected JButton createDecreaseButton(int orientation)
    {
        // Both arrows use the thumb colour for background, shadow and highlight and black as dark
        // shadow, so an enabled arrow is painted black and a disabled one in the thumb colour.
        return new LogoArrowButton(orientation, thumbColor, thumbColor, Color.black, thumbColor);
    }

    @Override
    protected JButton createIncreaseButton(int orientation)
    {
        return new LogoArrowButton(orientation, thumbColor, thumbColor, Color.black, thumbColor);
    }

    /**
     * Non-static so it can read the outer delegate's scrollbar field when computing its size.
     */
    private class LogoArrowButton extends BasicArrowButton
    {
        private static final long serialVersionUID = 2967778692211380765L;
        private Color backgruond;
        private Color shadow;
        private Color darkShadow;
        private Color highlight;
        /**
         * Grey frame drawn around every button face.
         */
        private final Color borderColor = new Color(155, 155, 155);

        public LogoArrowButton(int direction, Color background, Color shadow, Color darkShadow, Color highlight)
        {
            super(direction, background, shadow, darkShadow, highlight);
            this.backgruond = background;
            this.shadow = shadow;
            this.darkShadow = darkShadow;
            this.highlight = highlight;
        }

        @Override
        public void paint(Graphics g)
        {
            int w = getSize().width;
            int h = getSize().height;

            Color origColor = g.getColor();
            boolean isPressed = getModel().isPressed();
            boolean isEnabled = isEnabled();

            // Fills with the component's background rather than a stored field, then frames the
            // whole button in borderColor.
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            g.setColor(borderColor);
            g.drawRect(0, 0, w - 1, h - 1);

            g.setColor(origColor);

            // Only a border the application set itself is painted; borders supplied by the look
            // and feel are skipped in favour of the grey frame.
            if (getBorder() != null && !(getBorder() instanceof UIResource))
            {
                paintBorder(g);
            }

            // Below 5 pixels in either direction only the background and frame are drawn.
            if (h < 5 || w < 5)
            {
                g.setColor(origColor);
                return;
            }

            // A pressed button shifts the arrow one pixel down and right; the shift is undone
            // after painting so later drawing is unaffected.
            if (isPressed)
            {
                g.translate(1, 1);
            }
            int size = Math.min((h - 4) / 3, (w - 4) / 3);
            size = Math.max(size, 2);
            g.setColor(Color.black);
            // Five arguments select the overload that sizes the arrow from the button's width and
            // height.
            paintTriangle(g, w, h, direction, isEnabled);

            if (isPressed)
            {
                g.translate(-1, -1);
            }

            g.setColor(origColor);
        }

        @Override
        @Deprecated
        public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled)
        {
            // Draws a fixed six-point polygon for the direction, offset to x and y, in darkShadow
            // when enabled and shadow when disabled.
            Color oldColor = g.getColor();
            int mid, j;

            j = 0;
            size = Math.max(size, 2);
            mid = size / 2 - 1;

            g.translate(x, y);
            if (isEnabled)
                g.setColor(darkShadow);
            else
                g.setColor(shadow);

            switch (direction)
            {
            case NORTH:
                int[] nXPoints =
                { 0, -2, 3, 7, 6, 3 };
                int[] nYPoints =
                { 4, 3, -2, 2, 4, 1 };
                g.fillPolygon(nXPoints, nYPoints, 6);
                break;

            case EAST:
                int[] eXPoints =
                { 0, 1, 5, 1, -1, 2 };
                int[] eYPoints =
                { 0, -2, 2, 6, 5, 2 };
                g.fillPolygon(eXPoints, eYPoints, 6);
                break;

            case SOUTH:
                int[] sXPoints =
                { -1, 2, 4, 6, 2, -2 };
                int[] sYPoints =
                { -1, 2, 0, 1, 5, 1 };
                g.fillPolygon(sXPoints, sYPoints, 6);
                break;

            case WEST:
                int[] wXPoints =
                { 4, 2, 4, 3, -1, 2 };
                int[] wYPoints =
                { 0, 2, 4, 6, 2, -1 };
                g.fillPolygon(wXPoints, wYPoints, 6);
                break;
            }
            g.translate(-x, -y);
            g.setColor(oldColor);
        }

        /**
         * Builds a notched chevron around the button centre. For a 16x16 NORTH button midX and
         * midY are 8 and arrowWidth is 2, giving the points (5,9), (3,9), (8,4), (13,9), (11,9),
         * (8,6): tip at y 4, base from x 3 to 13, notch at y 6. A direction outside the four cases
         * draws nothing.
         */
        public void paintTriangle(Graphics g, int w, int h, int direction, boolean isEnabled)
        {
            Color oldColor = g.getColor();
            int midX, midY;
            midX = (int) Math.ceil(w / 2f);
            midY = (int) Math.ceil(h / 2f);
            // The larger of the two quarter-sizes is used, so a wide horizontal button still gets
            // an arrow scaled to its longer side.
            int arrowWidth = Math.max(w / 4 - 2, h / 4 - 2);
            if (isEnabled)
                g.setColor(darkShadow);
            else
                g.setColor(shadow);
            switch (direction)
            {
            case NORTH:
                midY += arrowWidth - 2;
                int[] nXPoints =
                { midX - arrowWidth - 1, midX - arrowWidth * 2 - 1, midX, midX + arrowWidth * 2 + 1,
                        midX + arrowWidth + 1, midX };
                int[] nYPoints =
                { midY + 1, midY + 1, midY - arrowWidth * 2, midY + 1, midY + 1, midY - arrowWidth };
                g.fillPolygon(nXPoints, nYPoints, 6);
                break;
            case EAST:
                midX -= arrowWidth;
                int[] eXPoints =
                { midX, midX, midX + arrowWidth * 2, midX, midX, midX + arrowWidth };
                int[] eYPoints =
                { midY - arrowWidth, midY - arrowWidth * 2, midY, midY + arrowWidth * 2, midY + arrowWidth, midY };
                g.fillPolygon(eXPoints, eYPoints, 6);
                break;
            case SOUTH:
                midY -= arrowWidth;
                int[] sXPoints =
                { midX - arrowWidth * 2, midX - arrowWidth, midX, midX + arrowWidth, midX + arrowWidth * 2, midX };
                int[] sYPoints =
                { midY, midY, midY + arrowWidth, midY, midY, midY + arrowWidth * 2 };
                g.fillPolygon(sXPoints, sYPoints, 6);
                break;
            case WEST:
                midX += arrowWidth - 1;
                int[] wXPoints =
                { midX, midX, midX - arrowWidth * 2, midX, midX, midX - arrowWidth };
                int[] wYPoints =
                { midY - arrowWidth, midY - arrowWidth * 2, midY, midY + arrowWidth * 2, midY + arrowWidth, midY };
                g.fillPolygon(wXPoints, wYPoints, 6);
                break;
            }
            g.setColor(oldColor);
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Square size: 16 while the outer scrollbar is null, otherwise the bar's thickness
            // minus one with a floor of 5, e.g. a vertical bar 17 wide gives 16x16 and a bar not
            // yet laid out gives 5x5.
            int size = 16;
            if (scrollbar != null)
            {
                switch (scrollbar.getOrientation())
                {
                case JScrollBar.HORIZONTAL:
                    size = scrollbar.getHeight();
                    break;
                case JScrollBar.VERTICAL:
                    size = scrollbar.getWidth();
                    break;
                }
                size = Math.max(size - 1, 5);
            }
            return new Dimension(size, size);
        }
    }
}
