package DE.allevel.ad.logo.model;

/**
 * Interface zum Liefern von Daten fuer Logo-Memory-Text!
 *
 */
public interface MemoryMessageText 
{
   /**
    * 0=display, 2 = display + web, 3 = display + web + email...
    */    
   public int getShowDest();
   /**
    * 0=Komplett 1=Acknowledge 2=Confirm
    */    
   public int getTickerType();

   /**
    * Returns the memory message lines of an instance of MemoryMessageText.
    */
   public MemoryMessageLine[] getMemoryMessageLine();
   
   /**
    * Ist die Nachricht im Webserver sichtbar? 
    */
   public boolean isShowOnWebServer();
}
