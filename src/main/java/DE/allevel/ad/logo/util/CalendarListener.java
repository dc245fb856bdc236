package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.DateChooserPanel;

/** Liefert Daten bei Änderung des Datums zurück
 */

public interface CalendarListener
{
  /**
   * origin identifies the panel, so one listener can serve several panels.
   */
  public void invalidDate (DateChooserPanel origin);

  public void validDate (DateChooserPanel origin);
}
