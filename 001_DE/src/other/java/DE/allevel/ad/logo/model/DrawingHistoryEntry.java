package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Version;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Class holds values related to some version changes: date, user, software version.
 */
public class DrawingHistoryEntry implements Serializable, Cloneable {

  /** For serialisation */
  static final long serialVersionUID = 7910102556584883276L;

  /** The current serialised data version */
  private int serializedDataVersion = 1;

  /**
   * Date of the last changes.
   */
  protected Date fChangeDate;

  /**
   * User who made latest changes.
   */
  protected String fUser;

  /**
   * Version for lifecycle data.
   */
  protected Version fSoftwareVersion;

  /** User text to describe what changes is done */
  protected String fChangeComment;

  /**
   * Flag allow to know whether drawing item is saved or not.
   */
  protected boolean fSaved = false;

  /** Flag allow to know whether or not item is deleted. */
  private boolean fDeleted;

  /** Default constructor. */
  public DrawingHistoryEntry() {
    // Each new entry records the time of creation, the account name from the JVM and the running
    // software version.
    setChangeDate(new Date());
    setUser(System.getProperty("user.name")); // $NON-NLS-1$
    setSoftwareVersion(Version.getCurrentVersion());
  }

  /**
   * Get the date of the last changes.
   *
   * @return
   */
  public Date getChangeDate() {
    return fChangeDate;
  }

  /**
   * Get user who made latest changes.
   *
   * @return
   */
  public String getUser() {
    return fUser;
  }

  /**
   * Get software version.
   *
   * @return
   */
  public Version getSoftwareVersion() {
    return fSoftwareVersion;
  }

  /**
   * Set date of changes.
   *
   * @param changeDate
   */
  public void setChangeDate(Date changeDate) {
    fChangeDate = changeDate;
  }

  /**
   * Set user name.
   *
   * @param user
   */
  public void setUser(String user) {
    fUser = user;
  }

  /**
   * Set software version and configuration.
   *
   * @param version
   */
  public void setSoftwareVersion(Version version) {
    fSoftwareVersion = version;
  }

  /** Get string representation. */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getChangeDate().toString());
    buffer.append("; "); // $NON-NLS-1$
    buffer.append(getUser());
    buffer.append("; "); // $NON-NLS-1$
    // Company and version are appended with no separator between them.
    buffer.append(getSoftwareVersion().getConfiguration().getCompany());
    buffer.append(getSoftwareVersion().toString());
    buffer.append(getSoftwareVersion().getVersionAddon().toString());

    return buffer.toString();
  }

  /**
   * Return the user comment string to describe changes.
   *
   * @return
   */
  public String getChangeComment() {
    return fChangeComment;
  }

  /**
   * Set drawing header change comment.
   *
   * @param comment
   */
  public void setChangeComment(String comment) {
    fChangeComment = comment;
  }

  /**
   * Use overriding of writeObject during serialization to manage fSaved flag, which has to be set
   * to flag whether or not drawing history item was saved or not. Implementation would take a try
   * to write down values into file stream one time and if exception would be thrown- set flag
   * fSaved to false otherwise set it to true.
   *
   * @param s serialisation stream
   * @exception IOException
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    // If serialization would throw an exception then this history entry is not saved
    fSaved = true;
    // fSaved is set to true before writing, so the serialized copy itself always carries true. If
    // the write fails the flag is reset to false on this object and the exception is passed on
    // unchanged.
    try {
      s.defaultWriteObject();
    } catch (IOException exception) {
      fSaved = false;
      throw exception;
    }
  }

  /**
   * Is this entry is saved to file or not?
   *
   * @return
   */
  public boolean isSaved() {
    return fSaved;
  }

  /**
   * Save entry or not?
   *
   * @param saved
   */
  public void setSaved(boolean saved) {
    fSaved = saved;
  }

  /**
   * Answer clone instance with base purpose to be used during GUI interaction.
   *
   * @return
   */
  @Override
  public Object clone() {
    Object clone = null;
    try {
      // Object.clone is shallow, so the clone shares the same mutable Date and Version objects.
      // The catch cannot run because the class implements Cloneable.
      clone = super.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
    }
    return clone;
  }

  /** Set deleted flag. */
  public void setDeleted(boolean deleted) {
    fDeleted = deleted;
  }

  /** Answer with deleted flag. */
  public boolean isDeleted() {
    return fDeleted;
  }
}
