package CH.ifa.draw.figures;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;

import java.awt.Graphics;
import java.io.IOException;

/**
 * This class represents a forcing decorator, i.e. a drawing of a 'pin' in the 
 * drawing to display that the shape requires some other shape to draw itself
 * on it (e.g. an AND-block requires inputs to connect) and display this.
 *
 */

public class ForcingDecorator implements LineDecoration {

  /**
   * Create new forcing decorator. 
   */
  public ForcingDecorator() {
  }

  /**
   * Draw the pin which is visible when there is no input (so it forces you
   * to connect to something). The coordinates are where the pin has to appear. 
   */
  public void draw(Graphics g, int x1, int y1, int x2, int y2) {
    // Only the end point is used and x1, y1 are ignored. The pin's top edge sits 10 pixels above
    // the end point. With a null observer, an image that has not loaded yet is not redrawn when it
    // arrives.
    g.drawImage(Global.getImage("Pin.gif"), x2, y2 - 10, null);
  }

  /**
   * Nothing to read, ForcingDecorator isn't connector and thus doesn't have 
   * any attributes.
   */
  public void read(StorableInput dr) throws IOException {
  }

  /**
   * Nothing to write, ForcingDecoration isn't a connector and thus doesn't 
   * have any attributes.
   */
  public void write(StorableOutput dw) {
  }
 
}
