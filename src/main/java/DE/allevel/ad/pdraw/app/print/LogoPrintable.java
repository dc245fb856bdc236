/*
 * Base for printing a LogoDrawing. Subclasses must supply the page count and the Printable print
 * method. This class draws a framed title block along the bottom of the imageable area and offers
 * text-fitting helpers. printFooter reads the drawing's DrawingProperties, lays out three rows of
 * labels and values across six column boundaries, and shortens each value with cutString. wordWrap
 * builds on cutString to split long text into lines. The footer logo is reloaded into
 * fPrintFooterImage on every printFooter call and scaled through createResizedCopy.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import com.sun.jimi.core.Jimi;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.text.DateFormat;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;


public abstract class LogoPrintable implements Printable
{
  protected LogoDrawing fDrawing;

  /**
   * Logo shown in the footer. loadFooterImage sets it, and it stays null when the company path
   * names no existing file. Being transient, it is not serialized with the printable.
   */
  protected transient Image fPrintFooterImage = null;

  /**
   * Upper bound on the number of characters wordWrap looks at; longer input is truncated to this
   * length before wrapping.
   */
  public static int MAX_STRING_LEN = Short.MAX_VALUE;

  /**
   * The page numbering values are only stored and returned by this class, never read by its own
   * drawing code.
   */
  protected int fFirstPageNumber;
  protected int fPageNumberOffset;
  protected int fTotalPages;

  public LogoPrintable(LogoDrawing logoDrawing)
  {
    fDrawing = logoDrawing;
  }

  /**
   * Returns the longest prefix that fits between leftPos and rightPos, cut back to a word boundary
   * where possible. It first halves the string while the first half is still too wide, then trims
   * two characters at a time until the prefix fits. Example: 40 characters where about 15 fit. The
   * 20-character half is too wide, so retString becomes 20. The 10-character half fits. Trimming
   * then gives 18, 16 and 14, and 14 fits.
   */
  public String cutString(String origin, FontMetrics metric,
                          int leftPos, int rightPos)
  {
    String       retString = origin;
    int          length;
    int          lastBlankPosition;
    String       halfString;
    boolean      halfPassed;
    int          diff = rightPos - leftPos;

    if ( metric.stringWidth(origin) <= diff )
      return origin;

    else
    {
      try
      {
        length = origin.length();
        halfPassed = false;

        while (length > 0)
        {
          // Halving phase. retString only shrinks to the half while that half is still too wide,
          // so the first fitting half leaves retString one halving step longer than needed.
          if (halfPassed == false)
          {
            halfString = retString.substring(0, length / 2);

            if (metric.stringWidth(halfString) > diff)
            {
              retString = halfString;
              length = length / 2;
            }

            else
              halfPassed = true;
          }

          else
          {
            // Trimming phase. Each pass drops two characters from the end and re-measures.
            retString = retString.substring(0, length - 2);

            if (metric.stringWidth(retString) <= diff)
            {
              // The blank is kept at the end of the result. Without a blank the fitting prefix is
              // returned as is, possibly splitting a word.
              lastBlankPosition = retString.lastIndexOf(" ");
              if (lastBlankPosition != -1)
                retString = retString.substring(0, lastBlankPosition + 1);

              return retString;
            }

            length = retString.length();
          }
        }

        // Reached only if halving drives length to zero. The catch also yields an empty string,
        // which wordWrap treats as a cue to force one character.
        return "";
      }
      catch(Exception e)
      {
        return "";
      }
    }
  }

  public LogoDrawing getDrawing()
  {
    return fDrawing;
  }

  public int getFirstPageNumber()
  {
    return fFirstPageNumber;
  }
  public void setTotalPage(int allPage) 
  {
    fTotalPages = allPage;
  }
  public int getTotalPage()
  {
    return fTotalPages;
  }

  /**
   * Subclasses compute how many pages the drawing needs for the given format and graphics.
   */
  public abstract int getPageCount(PageFormat pageFormat, Graphics g);

  protected void loadFooterImage(String companyIcon)
  {
    // Any null, empty or missing path clears the image, so a stale logo from an earlier call is
    // not reused.
    if(( companyIcon != null )&&( ! companyIcon.equals("") )&&(new File(companyIcon).exists()))
    {
      fPrintFooterImage  = Jimi.getImage(companyIcon);
      // ImageIcon's constructor waits on a MediaTracker until the image has loaded. This way the
      // width and height read in printFooter are real sizes rather than -1.
      ImageIcon imaIcon  = new ImageIcon(fPrintFooterImage);
      fPrintFooterImage  = imaIcon.getImage();
    }
    else
      fPrintFooterImage = null;
  }


  /**
   * Draws the title block on a copy of g, so font, color and clip changes do not leak to the
   * caller. It returns the size left above the block for the drawing itself. actPage and maxPage
   * feed the Page field.
   */
  protected Dimension printFooter(final Graphics g, final PageFormat pageFormat,
                                  int actPage, int maxPage)
  {
    int           distance = 0;
    Dimension     dim;
    int           height = 9;
    int           descent = 2;
    int           index;
    String        file;
    int           imageWidth;
    int           imageHeight;
    int           maxImageWidth;
    int           maxImageHeight;
    double        zoomx;
    double        zoomy;
    double        zoom;

    Graphics g1 = g.create();
    dim = new Dimension((int)pageFormat.getImageableWidth(),
                        (int)pageFormat.getImageableHeight());

    if ( System.getProperty("os.name").equals("Mac OS X") )
    {
    }

    Font ft = FontScaleUtil.getScaleFont(6);
    g1.setFont(ft);
    g1.setColor(Color.black);

    DrawingProperties properties = fDrawing.getWiringDiagram()
      .getDrawingProperties();

    Dimension trueDim = new Dimension(dim);

    // Column boundaries as fractions of the imageable width. Example: width 500 gives 60, 175,
    // 240, 285, 370 and 415. The logo occupies the span between the second and third boundaries.
    float[] verticalPos = new float[] { 0.12F, 0.35F, 0.48F, 0.57F,
                                        0.74F, 0.83F};
    int[]   vPos = new int[verticalPos.length];

    float flWidth = trueDim.width - 2 * distance;

    for (int i = 0; i < verticalPos.length; i++ )
    {
      float fPos = flWidth * verticalPos[i];
      vPos[i] = (int)fPos + distance;
    }

    FontMetrics   metric = g1.getFontMetrics();

    Rectangle preClip = g1.getClipBounds();

    // The clip is widened by one pixel on each side while the frame is drawn, then restored, so
    // the frame's right and bottom edges are not clipped away.
    if (preClip != null)
    {
      setClip(g1, new Rectangle(preClip.x - 1, preClip.y - 1,
                                preClip.width + 1, preClip.height + 1 ),
              pageFormat, false);
    }

    g1.drawRect(distance, distance,
                trueDim.width - 2 * distance,
                trueDim.height - 2 * distance);

    if ( preClip != null )
    {
      setClip(g1, preClip, pageFormat, false);
    }

    // Moves the bottom edge up by one pixel, so rows and text sit inside the frame. The footer
    // rows are measured upward from here in steps of height.
    trueDim.height -= distance+1;

    // The two lower row separators skip the span from vPos[1] to vPos[2], leaving one open cell of
    // three rows for the logo. The top line spans the full width.
    g1.drawLine(distance,
                trueDim.height - height   ,
                vPos[1],
                trueDim.height - height    );

    g1.drawLine(vPos[2],
                trueDim.height - height    ,
                trueDim.width - distance,
                trueDim.height - height    );

    g1.drawLine(distance,
                trueDim.height - 2* height    ,
                vPos[1],
                trueDim.height - 2*height    );

    g1.drawLine(vPos[2],
                trueDim.height - 2*height    ,
                trueDim.width - distance,
                trueDim.height - 2*height    );

    g1.drawLine(distance,
                trueDim.height - 3*height    ,
                trueDim.width - distance,
                trueDim.height - 3*height    );

    // Vertical separators run from the top of the block down past the bottom edge, so they meet
    // the frame.
    for (int i = 0; i < vPos.length; i++ )
    {
      g1.drawLine(vPos[i],
                  trueDim.height - 3*height ,
                  vPos[i],
                  trueDim.height +1 );
    }


    // Each text baseline sits descent pixels above the bottom of its row. Rows are one, two or
    // three heights above trueDim.height.
    g1.drawString(Language.getString("print.creator", "Creator:"),
                  distance + 2, trueDim.height - 2 * height - descent);

    if (properties.getCreator().length() > 0)
    {
      g1.drawString(cutString(properties.getCreator(), metric,
                              vPos[0], vPos[1]),
                    vPos[0] + 2, trueDim.height - 2 * height - descent);
    }


    g1.drawString(Language.getString("print.checked", "Checked:"),
                  distance + 2, trueDim.height - height - descent);

    if (properties.getChecked().length() > 0)
    {
      g1.drawString(cutString(properties.getChecked(), metric,
                              vPos[0], vPos[1]),
                    vPos[0] + 2 , trueDim.height - height - descent);
    }

    g1.drawString(Language.getString("print.date", "Date:"),
                  distance + 2, trueDim.height - descent);

    DateFormat df= DateFormat.getDateInstance(DateFormat.SHORT,
                                              Language.getLocale());
    DateFormat tf= DateFormat.getTimeInstance(DateFormat.SHORT,
                                              Language.getLocale());

    // Shows the creation and change timestamps as short date and time in the UI locale, separated
    // by a slash, and cut to the value column.
    g1.drawString(cutString(df.format(properties.getCreated()) + " "
                            + tf.format(properties.getCreated())
                            + "/"
                            + df.format(properties.getChanged()) + " "
                            + tf.format(properties.getChanged()), metric,
                            vPos[0], vPos[1]),
                  vPos[0] + 2, trueDim.height - descent);


    g1.drawString(Language.getString("print.projekt", "Project:"),
                  vPos[2] + 2, trueDim.height - 2 * height - descent);

    if (properties.getProjectname().length() > 0)
    {
      g1.drawString(cutString(properties.getProjectname(), metric,
                              vPos[3], vPos[4]), vPos[3] + 2,
                    trueDim.height - 2 * height - descent);
    }

    g1.drawString(Language.getString("print.installation", "Installation:"),
                  vPos[2] + 2 , trueDim.height - height - descent);

    if (properties.getInstallationname().length() > 0)
    {
      g1.drawString(cutString(properties.getInstallationname(), metric,
                              vPos[3], vPos[4]), vPos[3] + 2,
                    trueDim.height - height - descent);
    }

    g1.drawString(Language.getString("print.file", "File:"),
                  vPos[2] + 2, trueDim.height - descent);

    file = fDrawing.getFile().getPath();

    if( file != null )
    {
      // Only the part after the last backslash is shown. A path without a backslash leaves the
      // File value empty.
      index = file.lastIndexOf( '\\' );

      if (index != -1)
      {
        file =  file.substring( index + 1 );
        g1.drawString(cutString(file, metric, vPos[3], vPos[4]),
                      vPos[3] + 2, trueDim.height - descent);
      }
    }

    g1.drawString(Language.getString("print.customer", "Customer:"),
                  vPos[4] + 2, trueDim.height - 2 * height - descent);

    if (properties.getCustomer().length() > 0)
    {
      g1.drawString(cutString(properties.getCustomer(), metric,
                              vPos[5], dim.width), vPos[5] + 2,
                    trueDim.height - 2 * height - descent );
    }

    g1.drawString(Language.getString("print.diagramnr", "Diagramnumber:"),
                  vPos[4] + 2, trueDim.height - height - descent);

    if (properties.getDiagramnr().length() > 0)
    {
      g1.drawString(cutString(properties.getDiagramnr(), metric, vPos[5],
                              dim.width), vPos[5] + 2,
                    trueDim.height - height - descent);
    }


    g1.drawString(Language.getString("print.page", "Page:"),
                  vPos[4] + 2, trueDim.height - descent);

    // Prints act / max when a total is known and just the current page otherwise. A non-positive
    // actPage leaves the value empty.
    if (actPage > 0)
    {
      if (maxPage > 0)
        g1.drawString(cutString((actPage + " / " + maxPage),
                                metric, vPos[5], dim.width),
                      vPos[5] + 2, trueDim.height - descent);

      else
        g1.drawString(cutString(( "" + actPage ), metric, vPos[5],
                                dim.width), vPos[5] + 2,
                      trueDim.height - descent);
    }

    // The company property is treated as an image path first. Only when no image loads is it
    // printed as text below.
    loadFooterImage(properties.getCompany());

    if (fPrintFooterImage != null)
    {
      imageWidth = fPrintFooterImage.getWidth(null);
      imageHeight = fPrintFooterImage.getHeight(null);

      // The logo box is the logo cell minus margins, and 25 pixels high for the default height of
      // 9. The smaller zoom keeps the aspect ratio and fits both limits.
      maxImageWidth = vPos[2] - vPos[1] - 4;
      maxImageHeight = height * 3 - 2;

      zoomx = (double)maxImageWidth / (double)imageWidth;
      zoomy = (double)maxImageHeight / (double)imageHeight;

      zoom = Math.min(zoomx, zoomy);

      int centerOffset = Math.max((maxImageWidth - imageWidth) / 2, 0);


      // createResizedCopy renders at twice the target size, and drawImage scales it back down to
      // the target size here.
      g1.drawImage(createResizedCopy(fPrintFooterImage,(int)(imageWidth * zoom), (int)(imageHeight * zoom),false),
                   vPos[1] + 2 + centerOffset,
                   trueDim.height - height * 3 + 1,
                   (int)(imageWidth * zoom),
                   (int)(imageHeight * zoom),
                   null);

    }

    else
    {
      String company = properties.getCompany();

      if(( company != null )&&( company.length() > 0 ))
      {
        // Falls back to the company text on the middle row of the logo cell, uncut.
        g1.drawString(company, vPos[1] + 2,
                      trueDim.height- height - descent);
      }
    }

    // Example: an imageable area of 500 by 700 gives trueDim.height 699 and a result of 498 by 670
    // (699 - 27 - 2).
    return new Dimension(trueDim.width - 2 * distance - 2,
                         trueDim.height - 2 * distance - 3 * height - 2);
  }

  protected void setClip(Graphics g, Rectangle r, PageFormat pageFormat,
                         boolean firstTime)
  {
    g.setClip(r.x, r.y, r.width, r.height);
  }

  /**
   * true moves the origin to the imageable area's top-left corner, rounded to the nearest pixel,
   * and false moves it back by the same amount. Calls therefore pair up.
   */
  protected void translate(Graphics g, PageFormat pf, boolean direction)
  {
    int flag = direction ? 1 : -1;
    g.translate(
      flag * (int)(pf.getImageableX()+.5),
      flag * (int)(pf.getImageableY()+.5));
  }

    public void setDrawing(LogoDrawing newDrawing) {
        fDrawing = newDrawing;
    }
    public void setFirstPageNumber(int newFirstPageNumber) {
        fFirstPageNumber = newFirstPageNumber;
    }

    /**
     * Text that already fits is returned unchanged. Otherwise each newline-separated line is split
     * into pieces from cutString, joined by newlines, and every line, including the last, ends
     * with a newline.
     */
    public String wordWrap(String origin, FontMetrics metric,int width)
    {
      if (SwingUtilities.computeStringWidth(metric, origin)<=width)
        return origin;

      StringBuffer wordWrappedString = new StringBuffer();
      String originalString;
      String cuttedString;

      boolean firstLoop;

      StringTokenizer st;

      if (origin.length() > MAX_STRING_LEN)
        st = new StringTokenizer(origin.substring(0, MAX_STRING_LEN),"\n");

      else
        st = new StringTokenizer(origin,"\n");

      // StringTokenizer returns no empty tokens, so consecutive newlines collapse and blank lines
      // vanish from wrapped output.
      while (st.hasMoreTokens()) {
        originalString = st.nextToken();
        cuttedString = "";
        firstLoop = true;
        do
        {
          if (!firstLoop)
            wordWrappedString.append("\n");

          // Drops the piece appended on the previous pass. On the first pass cuttedString is
          // empty, so the whole line is kept.
          originalString = originalString.substring(cuttedString.length());
          cuttedString = cutString(originalString,metric,0,width);
          // Forces at least one character when not even a word fits, so each pass consumes input
          // and the loop ends.
          if (cuttedString.length() == 0)
            cuttedString = originalString.substring(0, 1);
          wordWrappedString.append(cuttedString);
          firstLoop = false;
        } while (!cuttedString.equals(originalString));

        wordWrappedString.append("\n");
      }

      return wordWrappedString.toString();
    }
  public int getPageNumberOffset() {
    return fPageNumberOffset;
  }
  public void setPageNumberOffset(int pageNumberOffset) {
    fPageNumberOffset = pageNumberOffset;
  }


  /**
   * Returns a buffered image twice the requested width and height, into which the original is
   * drawn stretched. The caller scales it down when drawing.
   */
  private BufferedImage createResizedCopy(Image originalImage,
                                          int scaledWidth, int scaledHeight,
                                          boolean preserveAlpha)
  {
    int imageType = preserveAlpha ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    BufferedImage scaledBI = new BufferedImage(scaledWidth*2, scaledHeight*2, imageType);
    Graphics2D g = scaledBI.createGraphics();
    if (preserveAlpha) {
      g.setComposite(AlphaComposite.Src);
    }
    g.drawImage(originalImage, 0, 0, scaledWidth*2, scaledHeight*2, null);
    g.dispose();
    return scaledBI;
  }

}
