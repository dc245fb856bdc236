/*
 * Static helpers that read the local graphics devices. They add up display widths, find the device
 * whose bounds contain a point (falling back to the first device), and take that device's bounds
 * less its screen insets. They also move and shrink a rectangle of a given size so it fits inside
 * that area. The getDisplayRectangle overloads all lead into the Point form, which, like
 * getPopupDisplayRectangle, gets its area from getCurrentScreenNoInsertBounds, which in turn uses
 * getCurrentScreen. Each call queries the environment afresh and nothing is cached.
 */
package DE.allevel.ad.logo.util;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Adds each device's current display-mode width however the screens are arranged, so two
     * 1920-pixel monitors stacked vertically still give 3840.
     */
    public static int getMultipleScreenWidth() {
        int width = 0;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (GraphicsDevice curGs : gs) {
            DisplayMode mode = curGs.getDisplayMode();
            width += mode.getWidth();
        }
        return width;
    }

    /**
     * Returns the bounds of the first device whose bounds contain the point; a point lying on no
     * screen falls back to the first device in the array.
     */
    public static Rectangle getCurrentScreenBounds(Point point) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (GraphicsDevice curGs : gs) {
            Rectangle rectangle = curGs.getDefaultConfiguration().getBounds();
            if (rectangle.contains(point)) {
                return rectangle;
            }
        }
        return gs[0].getDefaultConfiguration().getBounds();
    }

    /**
     * Runs the same search as getCurrentScreenBounds but returns the device itself, so callers can
     * read its configuration and insets.
     */
    public static GraphicsDevice getCurrentScreen(Point point) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (GraphicsDevice curGs : gs) {
            Rectangle rectangle = curGs.getDefaultConfiguration().getBounds();
            if (rectangle.contains(point)) {
                return curGs;
            }
        }
        return gs[0];
    }

    /**
     * Width and height are reduced by the insets (for example a taskbar) of the screen containing
     * the point, while x and y stay the device's own origin.
     */
    public static Rectangle getCurrentScreenNoInsertBounds(Point point) {
        GraphicsDevice currentScreen = getCurrentScreen(point);
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(currentScreen.getDefaultConfiguration());
        Rectangle rectangle = currentScreen.getDefaultConfiguration().getBounds();
        rectangle.width = rectangle.width - (insets.left + insets.right);
        rectangle.height = rectangle.height - (insets.top + insets.bottom);
        return rectangle;
    }

    /**
     * The loop returns on its first pass, so the result is the bounds of the first device in the
     * array order.
     */
    public static Rectangle getDefaultScreenBounds() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (GraphicsDevice curGs : gs) {
            return curGs.getDefaultConfiguration().getBounds();
        }
        return gs[0].getDefaultConfiguration().getBounds();
    }

    public static Rectangle getDisplayRectangle(Rectangle rectangle) {
        return getDisplayRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public static Rectangle getDisplayRectangle(int x, int y, int width, int height) {
        return getDisplayRectangle(new Point(x, y), width, height);
    }

    /**
     * With no point, the requested size is placed at the origin with no clamping.
     */
    public static Rectangle getDisplayRectangle(Point point, int width, int height) {
        if (point == null)
            return new Rectangle(0, 0, width, height);

        Rectangle currentScreenBounds = getCurrentScreenNoInsertBounds(point);

        int x = point.x;
        int y = point.y;
        // The size is capped to the usable area first, so pulling the origin back for a right or
        // bottom overflow can't push it past the left or top edge; the left/top checks run last
        // and win. Example: area 0,0 1920x1040, point (1800,100) and width 300 give 1800+300 >
        // 1920, so x becomes 1620.
        if (width > currentScreenBounds.width)
            width = currentScreenBounds.width;
        if (height > currentScreenBounds.height)
            height = currentScreenBounds.height;

        if (point.x + width > currentScreenBounds.width + currentScreenBounds.x) {
            x = currentScreenBounds.width + currentScreenBounds.x - width;
        }
        if (point.x < currentScreenBounds.x) {
            x = currentScreenBounds.x;
        }

        if (point.y + height > currentScreenBounds.height + currentScreenBounds.y) {
            y = currentScreenBounds.height + currentScreenBounds.y - height;
        }
        if (point.y < currentScreenBounds.y) {
            y = currentScreenBounds.y;
        }

        return new Rectangle(x, y, width, height);
    }

    public static Rectangle getPopupDisplayRectangle(int openDirection, int x, int y,
            int width, int height) {
        // The usable area is chosen from the unshifted anchor point, so the popup is clamped into
        // the anchor's screen.
        Rectangle currentScreenBounds = getCurrentScreenNoInsertBounds(new Point(x, y));

        if (width > currentScreenBounds.width)
            width = currentScreenBounds.width;
        if (height > currentScreenBounds.height)
            height = currentScreenBounds.height;
        int newX = x;
        int newY = y;
        // any direction other than 4 opens up and to the left of the anchor point
        if (openDirection != 4) {
            // Anchor (500,400) with size 200x100 gives origin (300,300) before clamping.
            newX -= width;
            newY -= height;
        }

        // Uses the same clamping order as getDisplayRectangle: a right or bottom overflow pulls
        // the origin back, then a left or top underflow pushes it forward.
        if (newX + width > currentScreenBounds.width + currentScreenBounds.x) {
            newX = currentScreenBounds.width + currentScreenBounds.x - width;
        }
        if (newX < currentScreenBounds.x) {
            newX = currentScreenBounds.x;
        }

        if (newY + height > currentScreenBounds.height + currentScreenBounds.y) {
            newY = currentScreenBounds.height + currentScreenBounds.y - height;
        }
        if (newY < currentScreenBounds.y) {
            newY = currentScreenBounds.y;
        }
        return new Rectangle(newX, newY, width, height);
    }
}
