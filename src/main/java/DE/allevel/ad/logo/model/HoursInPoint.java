/*
 * An Hours unit whose unit abbreviation is empty, so time text has no suffix.
 */
package DE.allevel.ad.logo.model;

public class HoursInPoint extends Hours {

  
  public String getUnitAbbreviation(){
    return "";
  }
  
}
