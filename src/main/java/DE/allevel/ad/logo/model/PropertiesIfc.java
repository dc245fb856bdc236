package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.ProgramException;

import java.util.Date;

/**
 * Project-wide document properties: descriptive text fields, page counts, password, start screen
 * setting and analog I/O settings. The analog output fixed value and AQ type are looked up per
 * output by name. The last-value status and the AI position are single values for the whole
 * project. Page counts are written to the document properties through savePages, which reports a
 * failure as ProgramException.
 */
public interface PropertiesIfc {

   /**
    * @return Creator of the project.
    */
   public String getCreator();

   /**
    * @return Project created.
    */
   public Date getCreated();

   /**
    * @return Project changed.
    */
   public Date getChanged();

   /**
    * @return Project checked.
    */
   public String getChecked();

   /**
    * @return Name of project.
    */
   public String getProjectname();

   /**
    * @return Name of the company.
    */
   public String getCompany();

   /**
    * @return Name of customer.
    */
   public String getCustomer();

   /**
    * @return Name of installation.
    */
   public String getInstallationname();

   /**
    * @return The version of the program.
    */
   public String getVersion();

   /**
    * @return additional comment.
    */
   public String getComment();

   /**
    * @return Diagram no. of the document
    */
   public String getDiagramnr();

   /**
    * @return the programname of the saving program (Logo, Logo Soft Comfort,...)
    */
   public String getProgramName();

   /**
    * @param creator the name of the creator
    */
   public void setCreator(String creator);

   /**
    * @param value The name of the project
    */
   public void setProjectname(String value);

   /**
    * @param value The company
    */
   public void setCompany(String value);

   /**
    * @param value The customer
    */
   public void setCustomer(String value);

   /**
    * @param value The name of the installation
    */
   public void setInstallationname(String value);

   /**
    * @param value Comment
    */
   public void setComment(String value);

   /**
    * @param value Diagram no.
    */
   public void setDiagramnr(String value);

   /**
    * @param value The version of the whole project
    */
   public void setVersion(String value);

   /**
    * @param value The state of check
    */
   public void setChecked(String value);

   /**
    * @param value The name of the program
    */
   public void setProgramName(String value);

   /**
    * Writes the current number of vertical and horizontal pages in the document properties.
    * @throws ProgramException if saving fails
    */
   public void savePages() throws ProgramException;

   /**
    * @return true if the dialog with remanent window should be open at next new file
    */
   public boolean getShowDialogAtNewFile();
   
   /**
    * Sets if a dialog with remanent window should be open at next new file
    */
   public void setShowDialogAtNewFile(boolean show);

   /**
    * @return horizontal page number.
    */
   public int getPagesHorizontal();

   /**
    * @return vertical page number.
    */
   public int getPagesVertical();

   /**
    * Sets horizontal page number.
    *
    * @param pages horizontal page number.
    */
   public void setPagesHorizontal(int pages);

   /**
    * Sets vertical page number.
    *
    * @param pages vertical page number.
    */
   public void setPagesVertical(int pages);

   /**
    * @return Project password.
    */
   public String getPassword();

   /**
    * Sets project password.
    *
    * @param pass password string.
    */
   public void setPassword(String pass);

   /**
    * Gets analog output last valid value status.
    *
    * @return analog output last valid value status.
    */
   public boolean getAnalogOutputLastValueStatus();

   /**
    * Gets analog output fixed value.
    *
    * @param analogOutputName analog output name.
    * @return analog output fixed value.
    */
   public double getAnalogOutputFixedValue (String analogOutputName);

   /**
    * Sets analog output last valid value status.
    *
    * @param lastValidStatus last valid value status.
    */
   public void setAnalogOutputLastValueStatus(boolean lastValidStatus);

   /**
    * Sets analog output fixed value.
    *
    * @param analogOutputName analog output name.
    * @param fixedValue fixed value.
    */
   public void setAnalogOutputFixedValue (String analogOutputName, double fixedValue);
   
   /**
    * Sets the setting which screen should be displayed on LOGO! startup.
    *
    * @param startScreenSetting identification of setting.
    */
   public void setStartScreenSetting (int startScreenSetting);
   
   /**
    * Gets the setting which screen should be displayed on LOGO! startup.
    *
    * @return value
    */
   public int getStartScreenSetting();
   
   /**
    * Gets analog output (AQ) type.
    *
    * @param output analog output name.
    * @return analog output type.
    */
   public int getAQType(String output);

   /**
    * Sets analog output (AQ) type.
    *
    * @param output analog output name.
    * @param type analog output type.
    */
  public void setAQType(String output, int type);

   /**
    * Sets analog input (AI) position.
    *
    * @param position position.
    */
  public void setAIPosition(int position);

   /**
    * Gets analog input (AI) position.
    *
    * @return position.
    */
   public int getAIPosition();

}
