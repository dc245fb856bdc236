package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.util.Version;

import java.text.ParseException;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Speichert Informationen zu einem herunterladbaren Module.
 *
 * Ein Module sind Teile von Expanert 07, also auch das gesamte Programm.
 *
 */
public class ModuleInfo {

  // Type, from, to, name, filename, size und description werden von den
  // get-Funktionen benötigt.
  // Type: Softmodul(exe), Drucker, Kabel, config.dtd, pcb
  protected String type;
  protected String name;
  protected String description;
  protected String filename;
  protected int size;
  protected Version validFromVersion;
  protected Version validToVersion;
  protected String destinationDirectory;
  protected String sourceDirectory;
  public String classpath;
  // update ids, where this module is applicable
  protected String updateID;
  protected String processorArchitecture;
  protected String productName;


  // special update id. if a module is used with this update id, the module is applicable for all versions
  public final static int UPDATE_ID_ALL = - 9;

  /**
   * Standart-Konstruktor.
   */
  public ModuleInfo() {
  }


  /**
   * Legt ein neues moduleInfo-Objekt an.
   * Das Dateiformat für die Informationsdatei des Servers hat das Format
   * typ|name|beschreibung|filename|classpath|Zielverzeichnis|size|validFrom|validTo|updateID|processorArchitecture|productName
   *
   * typ: Programm, Treiber, Message, etc.
   * name: Name des Moduls
   * beschreibung: Beschreibung des Moduls
   * filename: Dateiname.
   * Zielverzeichnis: Unterverzeichnis zu expanert, in dem die Dateien gespeichert werden sollen.
   */
  public ModuleInfo(String s) throws Exception {
    // Fields are split on '|' in the fixed order of the format above. StringTokenizer skips empty
    // fields, so "a||b" yields two tokens and every later field moves one place forward. Tokens
    // after the twelfth are ignored.
    StringTokenizer st = new StringTokenizer(s, "|");

    try {
      type = st.nextToken();
      name = st.nextToken();
      description = st.nextToken();
      filename = st.nextToken();
      classpath = st.nextToken();
      destinationDirectory = st.nextToken();
      size = Integer.parseInt(st.nextToken());
      validFromVersion = new Version(st.nextToken());
      validToVersion = new Version(st.nextToken());
      updateID = st.nextToken();
      processorArchitecture = st.nextToken();
      productName = st.nextToken();
    }

    catch (Exception ex) {
      // Any failure becomes a ParseException at offset 0 and the cause is dropped. This includes a
      // missing token, a non-numeric size or a Version that cannot be parsed.
      throw new ParseException("Error by parsing catalog.dat.", 0);
    }
  }


  /**
   * Leaves classpath, processorArchitecture and productName unset.
   */
  public ModuleInfo(String type, String name, String description,
                    String filename, String classpath,
                    String destinationDirectory, String size,
                    String versionFrom, String versionTo,
                    String updateID) {

    this.type = type;
    this.name = name;
    this.description = description;
    this.filename = filename;
    this.destinationDirectory = destinationDirectory;

    // A size that is not an integer is stored as 0 instead of failing the construction.
    try {
      this.size = Integer.parseInt(size);
    }
    catch (NumberFormatException nfe) {
      this.size = 0;
    }

    this.validFromVersion = new Version(versionFrom);
    this.validToVersion = new Version(versionTo);
    this.updateID = updateID;
  }


  public ModuleInfo(String type, String name, String description,
                    String filename, String classpath,
                    String destinationDirectory, String size,
                    String versionFrom, String versionTo,
                    String updateID,
                    String processorArchitecture,
                    String productName) {

    this.type = type;
    this.name = name;
    this.description = description;
    this.filename = filename;
    this.classpath = classpath;
    this.destinationDirectory = destinationDirectory;

    try {
      this.size = Integer.parseInt(size);
    }
    catch (NumberFormatException nfe) {
      this.size = 0;
    }

    this.validFromVersion = new Version(versionFrom);
    this.validToVersion = new Version(versionTo);
    this.updateID = updateID;
    this.processorArchitecture = processorArchitecture;
    this.productName = productName;
  }


  /**
   * checks if this module is applicable to a version
   * @param version
   * @return  true, if this modul is applicable to the version
   */
  public boolean applicableToVersion(Version version) {
    // The result depends only on updateID. Only UPDATE_ID_ALL (-9) and -1 give true. Any other
    // number, or text such as "abc", gives false. A null updateID throws NullPointerException at
    // trim().
    int id;
    try {
      id = Integer.parseInt(updateID.trim());
    }
    catch (NumberFormatException e) {
      return false;
    }

    // if the update id is UPDATE_ID_ALL then applicable to all versions
    if (id == UPDATE_ID_ALL) {
      return true;
    }

    // update id -1 is applicable to every version as well
    if (id == -1) {
      return true;
    }

    return false;
  }


  /**
   * vergleicht zwei Objekte
   * @return true, wenn die Objekte gleich sind.
   */
  public boolean equals(Object o) {
    // Also false for null, because instanceof fails on null.
    if (! (o instanceof ModuleInfo)) {
      return false;
    }

    ModuleInfo compareTo = (ModuleInfo) o;

    // classpath, processorArchitecture and productName may be null; every other compared field
    // of this object must be non-null, or this throws NullPointerException. updateID and
    // sourceDirectory take no part in equality. description is compared raw on both sides.
    if ( (type.equals(compareTo.getType()))
        && (name.equals(compareTo.getName()))
        && (description.equals(compareTo.description))
        && (filename.equals(compareTo.getFilename()))
        && (size == compareTo.getSize())
        && (validFromVersion.equals(compareTo.getValidFromVersion()))
        && (validToVersion.equals(compareTo.getValidToVersion()))
        && Objects.equals(classpath, compareTo.getClasspath())
        && destinationDirectory.equals(compareTo.getDestinationDirectory())
        && Objects.equals(processorArchitecture, compareTo.getProcessorArchitecture())
        && Objects.equals(productName, compareTo.productName)
        ) {
      return true;
    }
    else {
      return false;
    }
  }


  public int hashCode() {
    return Objects.hash(type, name, filename, size);
  }


  // GET-Functions


  /**
   * Gibt zurück, wohin die Module kopiert werden müssen.
   *
   *
   * @return String
   */
  public String getClasspath() {
    return classpath;
  }


  /**
   * Gibt die Längere Beschreibung des Moduls zurück.
   *
   * @return String
   */
  public String getDescription() {

    return getTranslatedString(description);
  }


  // replaces \\uXXXX escape sequences by the corresponding characters
  private String getTranslatedString(String orginalString) {
    StringBuffer ret = new StringBuffer(orginalString.length());

    int index = 0;
    // index + 5 < length guarantees that substring(index + 2, index + 6) lies inside the string.
    while (index < orginalString.length()) {
      if ( (index + 5 < orginalString.length())
          && orginalString.charAt(index) == '\\'
          && (orginalString.charAt(index + 1) == 'u'
              || orginalString.charAt(index + 1) == 'U')){
        try {
          char unicodeChar = (char)Integer
              .valueOf(orginalString.substring(index + 2, index + 6), 16)
              .intValue();
          ret.append(unicodeChar);
          index += 6;
        }
        catch (Exception e) {
          // Non-hex digits copy only the backslash. The scan then resumes at the next character,
          // so the rest of the sequence comes out literally.
          ret.append(orginalString.charAt(index));
          index++;
        }
      }
      else {
        ret.append(orginalString.charAt(index));
        index++;
      }
    }

    return ret.toString();
  }


  /**
   * Gibt das Zielverzeichnis des Moduls zurück.
   *
   * @return String
   */
  public String getDestinationDirectory() {
    return destinationDirectory;
  }


  /**
   * Gibt den Dateinamen des Moduls zurück.
   *
   * @return String
   */
  public String getFilename() {
    return filename;
  }


  /**
   * is set by the Downloader
   * @return String
   */
  public String getLocalSourceDirectory() {
    return sourceDirectory;
  }


  /**
   * Gibt den Namen des Module zurück.
   *
   * @return String
   */
  public String getName() {
    return name;
  }


  /**
   * Gibt die Größe des Moduls zurück.
   *
   * @return int
   */
  public int getSize() {
    return size;
  }


  /**
   * Type ist Programm, Treiber, Message-File, etc.
   *
   * @return String
   */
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


  public String getProcessorArchitecture() {
    return processorArchitecture;
  }


  // Set-Functions


  /**
   * Setzt Klassenpfad für das Module.
   *
   * @param s String
   */
  public void setClasspath(String s) {
    classpath = s;
  }


  /**
   * Setzt die Zusatzinformation des Moduls.
   *
   * @param s String
   */
  public void setDescription(String s) {
    description = s;
  }


  /**
   * Setzt dem Zielverzeichnis des Moduls.
   *
   * @param s String
   */
  public void setDestinationDirectory(String s) {
    destinationDirectory = s;
  }


  /**
   * Setzt den Dateinamen des Moduls.
   *
   * @param s String
   */
  public void setFilename(String s) {
    filename = s;
  }


  /**
   * Setzt das Verzeichnis, aus dem die Module zu installieren sind.
   * Wird auf dem Sourceverzeichnis gesetzt, in das die Files vom Updateserver
   * kopiert wurden (im Downloader).
   *
   * @param s String
   */
  public void setLocalSourceDirectory(String s) {
    sourceDirectory = s;
  }


  /**
   * Setzt den Namen des Moduls.
   *
   * @param s String
   */
  public void setName(String s) {
    name = s;
  }


  /**
   * Setzt die Größe des Moduls.
   *
   * @param i int
   */
  public void setSize(int i) {
    size = i;
  }


  /**
   * Setzt den Typ des Moduls.
   *
   * @param s String
   */
  public void setType(String s) {
    type = s;
  }


  public void setUpdateID(String updateID) {
    this.updateID = updateID;
  }


  public void setValidFromVersion(Version validFromVersion) {
    this.validFromVersion = validFromVersion;
  }


  public void setValidFromVersion(String validFromVersion) {
    this.validFromVersion = new Version(validFromVersion);
  }


  public void setValidToVersion(Version validToVersion) {
    this.validToVersion = validToVersion;
  }


  public void setValidToVersion(String validToVersion) {
    this.validToVersion = new Version(validToVersion);
  }


  public void setProcessorArchitecture(String processorArchitecture) {
    this.processorArchitecture = processorArchitecture;
  }


  public String getProductName() {
    return productName;
  }


  public void setProductName(String productName) {
    this.productName = productName;
  }


  /**
   * return textual representation
   */
  public String toString() {
    // Produces, for example, "type; name; from-to", using Version's own text form.
    return getType() + "; " + getName() + "; " +
        getValidFromVersion() + "-" + getValidToVersion();

  }

}
