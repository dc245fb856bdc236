/*
 * Abstract base for Printable objects that print a LogoDrawing; subclasses supply the page count
 * and the page drawing. It holds the drawing, a first page number and a page-number offset.
 * printFooter draws a three-row title block along the bottom of the imageable area and returns the
 * space left above it. The title block shows labels from Language and values from the drawing's
 * DrawingProperties, with each value trimmed to its cell by cutString. wordWrap builds multi-line
 * text on the same cutString logic.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import com.sun.jimi.core.Jimi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.text.DateFormat;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Base class for all printer objects, to print LogoDrawing objects, e.g.
 * drawings, special drawings or lists. 
 */
public abstract class LogoPrintable implements Printable {

  protected LogoDrawing fDrawing;
  /**
   * Reloaded from the company property on every printFooter call; null when that property names no
   * existing file.
   */
  protected transient Image fPrintFooterImage = null;
  protected int fFirstPageNumber;
  
  /**
   * This offset is added for page numbering.
   */
  protected int fPageNumberOffset;
  
  public LogoPrintable (LogoDrawing drawing) {
    fDrawing = drawing;
  }

  /**
   * cuts the string to a length specified by the left position and right position
   * of the display box
   */
  public String cutString(String origin, FontMetrics metric, int leftPos, int rightPos) {
    String retString = origin;
    int diff = rightPos - leftPos;

    if (metric.stringWidth (origin) <= diff) {
      return origin;
    }

    try {
      // length keeps the value from before the last cut, so after the loop breaks it is still
      // positive.
      int length = origin.length ();
      while (length > 0) {
        retString = retString.substring (0, length - 2);
        if (metric.stringWidth (retString) <= diff) {
          break;
        }
        length = retString.length ();
      }
      int lastBlankPosition = retString.lastIndexOf (" ");
      // lastBlankPosition == -1 means no blanks found
      if (lastBlankPosition != -1) {
        retString = retString.substring (0, lastBlankPosition+1);
      }

      if (length <= 0) {
        return "";
      }

    } catch (Exception nix) {
      return "";
    }
    return retString;
  }
  
  public LogoDrawing getDrawing() {
      return fDrawing;
  }
  /**
   * @return Returns the fFirstPageNumber.
   */
  public int getFirstPageNumber() {
      return fFirstPageNumber;
  }
  /**
   * Implementations must return the page count for this printer.
   */
  public abstract int getPageCount(PageFormat pageFormat, Graphics graphics);
  
  
  // loads the company image shown in the footer
  protected void loadFooterImage(String companyIcon) {

    if ((companyIcon == null) || companyIcon.equals("") || !(new File(companyIcon).exists())) {
      fPrintFooterImage = null;
      return;
  }
    fPrintFooterImage = Jimi.getImage(companyIcon);
    // Wrapping the Jimi image in an ImageIcon waits for it to load, so printFooter can read its
    // width and height right away.
    fPrintFooterImage = new ImageIcon(fPrintFooterImage).getImage();
  }
  
  protected Dimension printFooter(Graphics g, PageFormat pageFormat,
          int actPage, int maxPage) {
    // Works on a copy, so the font, colour and clip set here do not reach the caller's Graphics.
    g = g.create();
    Dimension dim = new Dimension((int) pageFormat.getImageableWidth(),
        (int) pageFormat.getImageableHeight());
    if (System.getProperty("os.name").equals("Mac OS X")) {
    }
    Font ft = new Font("Dialog", Font.PLAIN, 6);
    g.setFont(ft);
    g.setColor(Color.black);
    LogoDrawing drawing = fDrawing;
    DrawingProperties drawingProps = (DrawingProperties) drawing.getWiringDiagram().getDrawingProperties();
    // Widens the clip so the footer is drawn whatever clip the caller had set.
    g.setClip(0, 0, 32767, 32767);
    Dimension dimension = new Dimension(dim);
    // Column edges as fractions of the width. For a width of 500 they are 60, 175, 240, 285, 370
    // and 415. vPos[1] to vPos[2] is the logo cell, and the other pairs are label and value
    // columns.
    float[] verticalPos = { 0.12f, 0.35f, 0.48f, 0.57f, 0.74f, 0.83f};
    int vPos[] = new int[verticalPos.length];
    int distance = 0;
    float flWidth = dimension.width - 2 * distance;
    for (int i = 0; i < verticalPos.length; i++) {
        float fPos = flWidth * verticalPos[i];
        vPos[i] = ((int) fPos) + distance;
    }

    Font font = g.getFont();
    FontMetrics metric = g.getFontMetrics();
    // Each of the three rows is 9 high, and text baselines sit 2 above a row's bottom line.
    int height = 9;
    int descent = 2;
    
    // outer border
    g.drawRect(distance, distance, dim.width - 2 * distance, 
        dim.height - 2 * distance);

    // Moves the bottom up one pixel so the lowest row stays inside the outer border.
    dim.height -= distance + 1;

    // inner border
    g.drawLine(distance, dim.height - height, vPos[1], dim.height - height);
    g.drawLine(vPos[2], dim.height - height, dim.width - distance, dim.height - height);
    g.drawLine(distance, dim.height - 2 * height, vPos[1], dim.height - 2 * height);
    g.drawLine(vPos[2], dim.height - 2 * height, dim.width - distance, 
        dim.height - 2 * height);
    g.drawLine(distance, dim.height - 3 * height, dim.width - distance, 
        dim.height - 3 * height);

    // vertical lines
    for (int i = 0; i < vPos.length; i++) {
        g.drawLine(vPos[i], dim.height - 3 * height, vPos[i], dim.height + 1);
    }

    //write text
    g.drawString(Language.getString("print.creator", "Creator:"), distance + 2, 
        dim.height - 2 * height - descent);
    if (drawingProps.getCreator().length() > 0) {
        g.drawString(cutString(drawingProps.getCreator(), metric, vPos[0], vPos[1]), 
            vPos[0] + 2, dim.height - 2 * height - descent);
    }

    g.drawString(Language.getString("print.checked", "Checked:"), distance + 2, 
        dim.height - height - descent);
    if (drawingProps.getChecked().length() > 0) {
        g.drawString(cutString(drawingProps.getChecked(), metric, vPos[0], vPos[1]), 
            vPos[0] + 2, dim.height - height - descent);
    }

    g.drawString(Language.getString("print.date", "Date:"), distance + 2, 
        dim.height - descent);
    
    DateFormat df = DateFormat.getDateInstance (DateFormat.SHORT, Language.getLocale());
    DateFormat tf = DateFormat.getTimeInstance (DateFormat.SHORT, Language.getLocale());
    
    // Prints the created date and time, then "/", then the changed date and time, all in the
    // Language locale's short format.
    g.drawString(cutString (df.format (drawingProps.getCreated ()) + " " + 
                            tf.format (drawingProps.getCreated ()) + "/" + 
                            df.format (drawingProps.getChanged ()) + " " + 
                            tf.format (drawingProps.getChanged ()), 
            metric, vPos[0], vPos[1]), vPos[0] + 2, dim.height - descent);

    g.drawString(Language.getString("print.projekt", "Project:"), vPos[2] + 2, 
        dim.height - 2 * height - descent);
    if (drawingProps.getProjectname().length() > 0) {
        g.drawString(cutString(drawingProps.getProjectname(), metric, vPos[3], 
            vPos[4]), vPos[3] + 2, dim.height - 2 * height - descent);
    }

    g.drawString(Language.getString("print.installation", "Installation:"), vPos[2] + 2, 
        dim.height - height - descent);
    if (drawingProps.getInstallationname().length() > 0) {

        g.drawString(cutString(drawingProps.getInstallationname(), metric, vPos[3], 
            vPos[4]), vPos[3] + 2, dim.height - height - descent);
    }

    g.drawString(Language.getString("print.file", "File:"), vPos[2] + 2, 
        dim.height - descent);

    String file = drawing.getFile().getPath();
    if (file != null) {
        // Only a backslash counts as a path separator here. A path without one is printed whole.
        int index = file.lastIndexOf('\\');
        if (index != -1) {
            file = file.substring(index + 1);
        }
        g.drawString(cutString(file, metric, vPos[3], vPos[4]), vPos[3] + 2, 
            dim.height - descent);
    }

    g.drawString(Language.getString("print.customer", "Customer:"), vPos[4] + 2, 
        dim.height - 2 * height - descent);
    if (drawingProps.getCustomer().length() > 0) {
        g.drawString(cutString(drawingProps.getCustomer(), metric, vPos[5], 
                    dim.width), vPos[5] + 2, dim.height - 2 * height - descent);
    }
    g.drawString(Language.getString("print.diagramnr", "Diagramnumber:"), 
                vPos[4] + 2, dim.height - height - descent);

    if (drawingProps.getDiagramnr().length() > 0) {
        g.drawString(cutString(drawingProps.getDiagramnr(), metric, vPos[5], dim.width), 
            vPos[5] + 2, dim.height - height - descent);
    }

    g.drawString(Language.getString("print.page", "Page:"), vPos[4] + 2, 
        dim.height - descent);
    // Prints "3 / 7" when maxPage is positive, only "3" otherwise, and nothing when actPage is not
    // positive.
    if (actPage > 0) {
        if (maxPage > 0) {
            g.drawString(cutString(actPage + " / " + maxPage, metric, vPos[5], dim.width), 
                vPos[5] + 2, dim.height - descent);
        } else {
            g.drawString(cutString("" + actPage, metric, vPos[5], dim.width), vPos[5] + 2, 
                dim.height - descent);
        }
    }

    loadFooterImage(drawingProps.getCompany());

    if (fPrintFooterImage != null) {
        int imageWidth = fPrintFooterImage.getWidth(null);
        int imageHeight = fPrintFooterImage.getHeight(null);

        // The image is fitted into the logo cell on its limiting axis. Take a width of 500 and a
        // 200x50 image: the cell is 61 by 25, zoom is min(0.305, 0.5) = 0.305, and the image is
        // drawn 61 by 15.
        int maxImageWidth = vPos[2] - vPos[1] - 4;
        int maxImageHeight = 3 * height - 2;

        double zoomx = ((double) maxImageWidth / imageWidth);
        double zoomy = ((double) maxImageHeight / imageHeight);
        double zoom = Math.min(zoomx, zoomy);

        // Taken from the unscaled image width, so it is 0 whenever the image is at least as wide
        // as the cell.
        int centerOffset = Math.max((maxImageWidth - imageWidth) / 2, 0);

        // Requests a scaled copy at ten times the target size, and drawImage then fits it into the
        // target box.
        g.drawImage(fPrintFooterImage.getScaledInstance((int) (imageWidth * zoom*10), 
            (int) (imageHeight * zoom*10), Image.SCALE_DEFAULT), 
            vPos[1] + 2 + centerOffset, dim.height - 3 * height + 1, 
            (int) (imageWidth * zoom), (int) (imageHeight * zoom), null);
    } else {
        // With no loadable image, the company value is printed as plain text in the logo cell.
        String company = drawingProps.getCompany();
        if (company != null && company.length() > 0) {
            g.drawString(company, vPos[1] + 2, dim.height - height - descent);
        }
    }

    // Area left above the footer. An imageable area of 500x700 gives 498 by 699 - 27 - 2 = 670.
    return new Dimension(dim.width - 2 * distance - 2, dim.height - 2 * distance - 3 * height - 2);
  }
  
  protected void setClip (Graphics g, Rectangle r, PageFormat pageFormat, 
                          boolean firstTime) {      
    // Clips only to r. pageFormat and firstTime are not used here.
    g.setClip (r.x, r.y, r.width, r.height);
  }
  
  public void setDrawing(LogoDrawing drawing) {
      this.fDrawing = drawing;
  }
  /**
   * @param newFirstPageNumber The fFirstPageNumber to set.
   */
  public void setFirstPageNumber(int newFirstPageNumber) {
      fFirstPageNumber = newFirstPageNumber;
  }
  
  /**
   * Wraps the text into lines that fit into the given width.
   * 
   */
  public String wordWrap(String origin, FontMetrics metric, int width) {
          
    // Text that already fits is returned unchanged, without a trailing newline.
    if (SwingUtilities.computeStringWidth (metric, origin) <= width) {
      return origin;
    }
    
    StringBuffer wordWrappedString = new StringBuffer ();
    
    // StringTokenizer skips empty tokens, so blank lines in origin do not appear in the result.
    StringTokenizer st = new StringTokenizer (origin, "\n");
    while (st.hasMoreTokens ()) {
      String originalString = st.nextToken ();
      String cuttedString = "";
      boolean firstLoop = true;
      do {
        if (!firstLoop) {
          wordWrappedString.append ("\n");
        }
        // Drops the piece emitted in the previous pass, so each pass starts where the last one
        // ended.
        originalString = originalString.substring (cuttedString.length ());
        cuttedString = cutString (originalString, metric, 0, width);
        if (cuttedString.length () == 0) {
          // When even the first word does not fit, one character is emitted instead, so the loop
          // always makes progress.
          cuttedString = originalString.substring (0, 1);
        }
        wordWrappedString.append (cuttedString);
        firstLoop = false;
      } while (!cuttedString.equals (originalString));
      wordWrappedString.append ("\n");
    }
    return wordWrappedString.toString ();
  }
  /**
   * @return Returns the fPageNumberOffset.
   */
  public int getPageNumberOffset() {
      return fPageNumberOffset;
  }
  /**
   * @param pageNumberOffset The fPageNumberOffset to set.
   */
  public void setPageNumberOffset(int pageNumberOffset) {
      fPageNumberOffset = pageNumberOffset;
  }
}
