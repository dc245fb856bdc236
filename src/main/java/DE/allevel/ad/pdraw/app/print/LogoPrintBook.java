package DE.allevel.ad.pdraw.app.print;

import java.awt.print.Book;
import java.awt.print.PageFormat;

/**
 * A class to print several drawings as a book.
 *  
 */
public class LogoPrintBook extends Book {
  
  protected String fName;
  
  /**
   * Appends the printable and tells it the number of its first page in this book.
   * @see java.awt.print.Book#append(java.awt.print.Printable, java.awt.print.PageFormat, int)
   */
    public void append(LogoPrintable logoPrintable, PageFormat page, int numPages) {
      int numberOfPages = getNumberOfPages ();
      logoPrintable.setFirstPageNumber (numberOfPages);
      super.append (logoPrintable, page, numPages);
    }

    /**
     * @return Returns the fName.
     */
    public String getName() {
        return fName;
    }
    /**
     * @param newName The fName to set.
     */
    public void setName(String newName) {
        fName = newName;
    }
}
