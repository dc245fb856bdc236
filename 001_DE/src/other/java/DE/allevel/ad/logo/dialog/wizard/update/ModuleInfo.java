package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.util.Version;

import java.text.ParseException;
import java.util.StringTokenizer;

public class ModuleInfo {

  /**
   * The stored fields come from the constructors; setters can replace any of them later.
   */
  protected String type;
  protected String name;
  protected String description;
  protected String filename;
  protected int size;
  protected Version validFromVersion;
  protected Version validToVersion;
  /**
   * The local source directory is set only through setLocalSourceDirectory, never by either
   * constructor.
   */
  protected String destinationDirectory;
  protected String sourceDirectory;
  public String classpath;
  protected String updateID;
  /**
   * Matched in applicableToVersion against the trimmed, parsed updateID.
   */
  public static final int UPDATE_ID_ALL = -9;

  public ModuleInfo() {}

  /**
   * Expects ten fields in this order:
   * type|name|description|filename|classpath|destinationDirectory|size|validFrom|validTo|updateID.
   * StringTokenizer skips empty tokens, so an empty field shifts every later field left by one,
   * and tokens after the tenth are ignored. A missing token or a non-numeric size becomes a
   * ParseException at offset 0.
   */
  public ModuleInfo(String line) throws Exception {
    StringTokenizer lineTokenizer = new StringTokenizer(line, "|");
    try {
      type = lineTokenizer.nextToken();
      name = lineTokenizer.nextToken();
      description = lineTokenizer.nextToken();
      filename = lineTokenizer.nextToken();
      classpath = lineTokenizer.nextToken();
      destinationDirectory = lineTokenizer.nextToken();
      size = Integer.parseInt(lineTokenizer.nextToken());
      validFromVersion = new Version(lineTokenizer.nextToken());
      validToVersion = new Version(lineTokenizer.nextToken());
      updateID = lineTokenizer.nextToken();
    } catch (Exception e) {
      // one or more elments missing or wrong
      throw new ParseException("Error by parsing catalog.dat.", 0);
    }
  }

  /**
   * Unlike the line constructor, a non-numeric size falls back to 0 here instead of failing.
   */
  public ModuleInfo(String type, String name, String description, String filename, String classpath, String destinationDirectory, String size, String versionFrom, String versionTo, String updateID) {
    this.type = type;
    this.name = name;
    this.description = description;
    this.filename = filename;
    this.classpath = classpath;
    this.destinationDirectory = destinationDirectory;
    try {
      this.size = Integer.parseInt(size);
    } catch (NumberFormatException nfe) {
      this.size = 0;
    }
    this.validFromVersion = new Version(versionFrom);
    this.validToVersion = new Version(versionTo);
    this.updateID = updateID;
  }

  /**
   * Determines whether this module is installable on the specified version.
   * @param version  Version string of which the applicabilty is determined.
   * @return true: module is installable; false: module is not installable.
  */
  public boolean applicableToVersion(Version version) {
    // The version argument is not read; the result depends only on updateID. A value of " -9 "
    // trims and parses to UPDATE_ID_ALL and gives true, "3" gives false, and "abc" gives false. A
    // null updateID throws NullPointerException from trim, which is not caught.
    int id;
    try {
      id = Integer.parseInt(updateID.trim());
    } catch (NumberFormatException e) {
      return false;
    }

    // the UPDATE_ID_ALL is always installable
    if (id == UPDATE_ID_ALL)
      return true;

    // if the module isn't virsionspecified it is always installable
    if (id == -1)
      return true;

    // the module belongs to another update and therefore isn't installable
    return false;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ModuleInfo))
      return false;

    ModuleInfo compareTo = (ModuleInfo) o;

    // Compares nine fields but not updateID or sourceDirectory, and compares the raw description
    // rather than the decoded one; the fields on this side must be non-null.
    if (type.equals(compareTo.getType())
      && name.equals(compareTo.getName())
      && description.equals(compareTo.description)
      && filename.equals(compareTo.getFilename())
      && size == compareTo.getSize()
      && validFromVersion.equals(compareTo.getValidFromVersion())
      && validToVersion.equals(compareTo.getValidToVersion())
      && classpath.equals(compareTo.getClasspath())
      && destinationDirectory.equals(compareTo.getDestinationDirectory())) {
      return true;
    } else {
      return false;
    }

  }

  public int hashCode() {
    // Uses size and six string fields, all of which equals also compares, so equal entries always
    // hash alike; the two versions are left out of the hash.
    int h = size;
    h = 31 * h + hashOf(type);
    h = 31 * h + hashOf(name);
    h = 31 * h + hashOf(description);
    h = 31 * h + hashOf(filename);
    h = 31 * h + hashOf(classpath);
    h = 31 * h + hashOf(destinationDirectory);
    return h;
  }

  private static int hashOf(String s) {
    return s == null ? 0 : s.hashCode();
  }

  public String getClasspath() {
    return classpath;
  }

  public String getDescription() {
    return getTranslatedString(description);
  }
  
  private String getTranslatedString(String orginalString) {
    StringBuffer ret = new StringBuffer(orginalString.length());
    int index = 0;
    while (index < orginalString.length()) {
      if (index + 5 < orginalString.length() && orginalString.charAt(index) == '\\' && (orginalString.charAt(index + 1) == 'u' || orginalString.charAt(index + 1) == 'U')) {
        try {
          char unicodeChar = (char) Integer.valueOf(orginalString.substring(index + 2, index + 6), 16).intValue();
          ret.append(unicodeChar);
          index = index + 6;
        } catch (Exception e) {
          ret.append(orginalString.charAt(index));
          index++;
        }
      } else {
        ret.append(orginalString.charAt(index));
        index++;
      }
    }
    return ret.toString();
  }
  
  public String getDestinationDirectory() {
    return destinationDirectory;
  }
 
  public String getFilename() {
    return filename;
  }

  public String getLocalSourceDirectory() {
    return sourceDirectory;
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  public String getType() {
    return type;
  }

  public String getUpdateID() {
    return updateID;
  }

  public Version getValidFromVersion() {
    return validFromVersion;
  }

  public Version getValidToVersion() {
    return validToVersion;
  }

  public void setClasspath(String newClasspath) {
    classpath = newClasspath;
  }

  public void setDescription(String newDescription) {
    description = newDescription;
  }

  public void setDestinationDirectory(String newDirectory) {
    destinationDirectory = newDirectory;
  }

  public void setFilename(String newFilename) {
    filename = newFilename;
  }

  public void setLocalSourceDirectory(String newSourceDirectory) {
    sourceDirectory = newSourceDirectory;
  }

  public void setName(String newName) {
    name = newName;
  }

  public void setSize(int newSize) {
    size = newSize;
  }

  public void setType(String newType) {
    type = newType;
  }

  public void setUpdateID(String newUpdateID) {
    updateID = newUpdateID;
  }

  public void setValidFromVersion(Version newValidFromVersion) {
    validFromVersion = newValidFromVersion;
  }

  public void setValidFromVersion(String version) {
    validFromVersion = new Version(version);
  }

  public void setValidToVersion(Version newValidToVersion) {
    validToVersion = newValidToVersion;
  }

  public void setValidToVersion(String newValidToVersion) {
    validToVersion = new Version(newValidToVersion);
  }

  public String toString() {
    // Joins type and name with semicolons and shows the validity range as from-to.
    return type + "; " + name + "; " + validFromVersion + "-" + validToVersion;
  }

}
