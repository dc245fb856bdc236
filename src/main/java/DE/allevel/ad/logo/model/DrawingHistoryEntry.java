package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Version;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * DrawingHistoryEntry class is a singel entry from the DrawingHistory
 * list. Each entry describe when, who and with that software version the
 * WiringDiagram is saved.
 */

public class DrawingHistoryEntry implements Serializable, Cloneable {
  // for serialization
  static final long serialVersionUID = 7910102556584883276L;

  /**
   * This field is serialized with the object.
   */
  private int serializedDataVersion = 1;

  // Date is change
  protected Date fChangeDate;

  // user is change
  protected String fUser;

  // software version, with that the user was changed the WiringDiagram

  protected Version fSoftwareVersion;

  protected String fChangeComment;

  protected boolean fSaved = false;
  private boolean fDeleted;

  /**
   * Constructor<br>
   * Set the changeDate to the actual date.
   * Set the user to system property user.name.
   * Set the softwareVersion.
   */
  public DrawingHistoryEntry () {
    setChangeDate(new Date());
    // If the user.name property is unset, the user is null.
    setUser(System.getProperty("user.name"));
    setSoftwareVersion(Version.getCurrentVersion());
  }

  /**
   * returns the changeDate.
   * @return Date
   */
  public Date getChangeDate() {
    return fChangeDate;
  }

  /**
   * Returns who has changed the WiringDiagram.
   * @return String
   */
  public String getUser() {
    return fUser;
  }

  /**
   * returns the softwareversion of Logo! Soft Designer under that
   * the WiringDiagram is changed.
   * @return Version
   */
  public Version getSoftwareVersion() {
    return fSoftwareVersion;
  }

  /**
   * Set the change date.
   * @param date Date
   * @see getChangeDate()
   */
  public void setChangeDate (Date date) {
    fChangeDate = date;
  }

  /**
   * Set the user.
   * @param user String
   * @see getUser()
   */
  public void setUser (String user) {
    fUser = user;
  }

  /**
   * Set the software version.
   * @param software Version
   * @see getSoftwareVersion()
   */
  public void setSoftwareVersion (Version software) {
    fSoftwareVersion = software;
  }

  /**
   * @return String
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();

    // Throws NullPointerException if the date or the software version is null.
    buff.append(getChangeDate().toString());
    buff.append("; ");
    buff.append(getUser());
    buff.append("; ");
    buff.append(getSoftwareVersion().getConfiguration().getCompany());
    buff.append(getSoftwareVersion().toString());
    buff.append(getSoftwareVersion().getVersionAddon().toString());

    return buff.toString();
  }

  public String getChangeComment() {
    return fChangeComment;
  }

  public void setChangeComment( String changeComment ) {
    fChangeComment = changeComment;
  }

   private void writeObject (ObjectOutputStream s) throws IOException {
      // Set before writing so the stream records the entry as saved. Reset if the write fails.
      fSaved = true;
      try {
         s.defaultWriteObject();
      } catch (IOException ioex) {
         fSaved = false;
         throw ioex;
      }
   }

   public boolean isSaved(){
      return fSaved;
   }
   
   public void setSaved(boolean pSaved){
      fSaved = pSaved;
  }

   public Object clone() {
     Object clone = null;
     try {
         // Shallow copy, so the Date and Version objects are shared with the original. The class
         // is Cloneable, so the catch is not reached.
         clone = super.clone();
     } catch (CloneNotSupportedException x) {
         //nie Object
     }

     return clone;
 }

  public void setDeleted(boolean pDeleted) {
    fDeleted = pDeleted;
  }

  public boolean isDeleted() {
    return fDeleted;
  }
}
