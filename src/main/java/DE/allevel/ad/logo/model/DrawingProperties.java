/*
 * Holds the descriptive and device settings of one drawing: text fields such as customer and
 * project, page counts, analog-output settings per output name, network access flags and an edit
 * history of DrawingHistoryEntry objects. Creation and change dates come from the first and last
 * history entries when the history is not empty. setChanged opens a new entry only once the
 * previous one is saved. Page counts and the show-on-new flag are backed by the LogoProperties ini
 * file, read lazily and written back on change. Page-count changes are announced to
 * PropertyChangeListeners, and readObject upgrades older serialized forms to data version 3.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawingProperties implements PropertiesIfc, Serializable {
   /**
     *  This class represents several informations about a drawing.
     */
   static final long serialVersionUID = 2094473870177617071L;
   /**
    * Written with the object. During deserialization field initializers do not run, so a stream
    * without this field leaves it at 0 and readObject treats the data as the oldest form.
    */
   private int drawingPropertiesSerializedDataVersion = 3;
   protected List fDrawingHistory;        //List of DrawingHistoryEntry.
   /**
    * Created lazily by getDeletedHistory; this class only stores and returns it.
    */
   protected List fDeletedHistory;
   /** The name of the property pagesHorizontal */
   public static final String PROP_PAGE_HOR = "pageHor";
   /** The name of the property pagesVertical */
   public static final String PROP_PAGE_VER = "pageVer";
   Date fCreationDate = new Date();
   Date fChangedDate = new Date();
   String fComment = "";
   String fCompany = "";
   String fCreator = "";
   String fCustomer = "";
   String fDiagramNumber = "";
   String fProjectName = "";
   String fChecked = "";
   String fInstallationName = "";
   String fVersionNumber = "1.0.0";
   boolean fShowAtNewFile = true;
   String fCompanyLogo = "";
   private String fPassword = null;
   
   /**
    * -1 marks both page counts as unset, so the getters fetch them from the ini file on first use
    * and cache the result here.
    */
   private int fPagesHorizontal = -1;
   private int fPagesVertical = -1;
   /**
    * Transient, so it is null after deserialization, and getPropertyChangeListeners recreates it
    * on demand.
    */
   private transient HashSet fChangeListener;
   protected String fProgramName = "";
   private boolean fLastAnalogOutputValue;
   /**
    * Keyed by analog-output name; a missing key reads as 0 through getAnalogOutputFixedValue.
    */
   private Map<String,Double> fAnalogOutputFixedValuesMap;
   private int fStartScreenSetting;
   /**
    * Keyed by analog-output name; setAQType stores only 0 or 1 here.
    */
   private Map<String,Integer> fAnalogOutputTypesMap;
   private int fAnalogInput2_or_4 = 0;
   private String DNSIPAddress = "";
   private boolean DNSEnable = false;
   private byte DNSCheckSum;
   
   private boolean s7Access = false;
   private boolean modbusAccess = false;
   /** Name the device is given on download; null or empty leaves the device's name. */
   private String fDeviceName;

   /**
    * The contructor reads the showDialog value from the ini-file.
    */
   public DrawingProperties() {
      // Any exception from the ini lookup falls back to showing the dialog.
      try {
         fShowAtNewFile = LogoProperties.instance().getBooleanProperty("showPropertyOnNew", true);
      }
      catch (Exception nfe) {
         fShowAtNewFile = true;
      }

      // Defaults the creator to the login name from the user.name system property, or to empty
      // when that property is absent.
      fCreator = System.getProperty("user.name", "");
      
      //initialize the last value of analog output status
      fLastAnalogOutputValue = true;
      fAnalogOutputFixedValuesMap = new HashMap<String,Double>();
      fAnalogOutputTypesMap = new HashMap<String,Integer>();

   }

   public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
      getPropertyChangeListeners().add(listener);
   }
   protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
      HashSet set;

      synchronized (this) {
         // The set is cloned under the same lock that addPropertyChangeListener uses. Listeners
         // are then called on the clone outside the lock, so a listener may add or remove
         // listeners during notification without disturbing this loop.
         set = (HashSet)getPropertyChangeListeners().clone();
      }

      // Notification order follows HashSet iteration and is not defined.
      for (Iterator e = set.iterator(); e.hasNext(); ) {
         ((PropertyChangeListener)e.next()).propertyChange(event);
      }

   }

   public Date getChanged() {
      List list = getDrawingHistory();

      Date result;
      // A non-empty history wins, and the last entry's date is the change date; fChangedDate is
      // used only while no entry exists.
      if (list.size() > 0) {
        result = ( (DrawingHistoryEntry) list.get(list.size() - 1)).getChangeDate();
      }
      else {
        result = fChangedDate;
      }
      return result;
   }
   public String getChecked() {
      return fChecked;
   }
   public String getComment() {
      return fComment;
   }
   public String getCompany() {
      return fCompany;
   }
   public Date getCreated() {
      List list = getDrawingHistory();

      Date result;
      // As in getChanged, but the first history entry supplies the creation date.
      if (list.size() > 0) {
        result = ( (DrawingHistoryEntry) list.get(0)).getChangeDate();
      }
      else {
        result = fCreationDate;
      }
      return result;

   }
   
   public int getAQType(String strAQ) {
       int defaultType = 0;
       // Output names not in the map report type 0.
       if (fAnalogOutputTypesMap.containsKey(strAQ)) {
           defaultType = fAnalogOutputTypesMap.get(strAQ);
       } 
       return defaultType;
   }

   public void setAQType(String strAQ, int type) {
       // Only 0 and 1 are accepted; for example, setAQType("AQ1", 5) stores 0.
       if (!isAvailableValue(type)) {
           type = 0;
       }
       
       if (fAnalogOutputTypesMap.containsKey(strAQ)) {
           fAnalogOutputTypesMap.remove(strAQ);
       }
       fAnalogOutputTypesMap.put(strAQ, type);
   }
   
   private boolean isAvailableValue(int AQType) {
       if (AQType == 0 || AQType == 1) {
           return true;
       }
       return false;
   }
   
   public DrawingProperties getCopy() {
      // The new instance reads its defaults from the ini file in the constructor, and the setters
      // below then overwrite them.
      DrawingProperties copy = new DrawingProperties();
      // The copy gets a fresh history holding one new entry. The source's history, deleted history
      // and dates are not carried over.
      copy.setChanged();
      copy.setChecked(getChecked());
      copy.setComment(getComment());
      copy.setCompany(getCompany());
      copy.setCreator(getCreator());
      copy.setCustomer(getCustomer());
      copy.setDiagramnr(getDiagramnr());
      copy.setInstallationname(getInstallationname());
      // These setters may fire page events, but the new copy has no listeners yet.
      copy.setPagesHorizontal(getPagesHorizontal());
      copy.setPagesVertical(getPagesVertical());
      copy.setPassword(getPassword());
      copy.setProgramName(getProgramName());
      copy.setProjectname(getProjectname());
      // If the value differs from the ini default just loaded, this writes and saves the ini file.
      copy.setShowDialogAtNewFile(getShowDialogAtNewFile());
      copy.setVersion(getVersion());
      copy.setStartScreenSetting(getStartScreenSetting());
      // Both maps are shared rather than duplicated, so setAQType or setAnalogOutputFixedValue on
      // either object changes both.
      copy.setAnalogOutputTypesMap(getAnalogOutputTypesMap());
      copy.setAnalogOutputFixedValuesMap(getAnalogOutputFixedValuesMap());
      copy.setAIPosition(getAIPosition());
      copy.setAnalogOutputLastValueStatus(getAnalogOutputLastValueStatus());
	  
      copy.setS7Access(isS7Access());
      copy.setModbusAccess(isModbusAccess());

      copy.setDNSEnable(isDNSEnable());
      copy.setDNSIPAddress(getDNSIPAddress());
      copy.setDNSCheckSum(getDNSCheckSum());
      copy.setDeviceName(getDeviceName());
      return copy;
   }

   public String getDeviceName() {
      return fDeviceName;
   }

   public void setDeviceName(String deviceName) {
      fDeviceName = deviceName;
   }
   public void removeAllListeners() {
      // Replaces the set instead of clearing it, so a clone already taken by a running
      // firePropertyChangeEvent still notifies the old listeners.
      fChangeListener = new HashSet();
   }

   public String getCreator() {
      return fCreator;
   }
   public String getCustomer() {
      return fCustomer;
   }
   public String getDiagramnr() {
      return fDiagramNumber;
   }
   public String getInstallationname() {
      return fInstallationName;
   }
   public int getPagesHorizontal() {
      // A negative value means unset. The ini entry pagesHor, with default 1, is then read once
      // and cached. Setting a negative count therefore makes the next read return the ini value
      // again.
      if (fPagesHorizontal < 0) {
         fPagesHorizontal = LogoProperties.instance().getIntProperty("pagesHor", 1);
      }
      return fPagesHorizontal;
   }
   public int getPagesVertical() {
      // Same lazy ini lookup as getPagesHorizontal, using pagesVer.
      if (fPagesVertical < 0) {
         fPagesVertical = LogoProperties.instance().getIntProperty("pagesVer", 1);
      }
      return fPagesVertical;
   }

   public String getPassword() {
      // A null password is reported as an empty string, so this getter never returns null.
      if (fPassword == null) {
         return "";
      }
      else {
         return fPassword;
      }
   }
   public String getProgramName() {
      return fProgramName;
   }
   public String getProjectname() {
      return fProjectName;
   }

   /**
    * Initializes the hash set.
    */
   protected HashSet getPropertyChangeListeners() {
      // Created lazily with a small initial capacity; this also covers the null left by
      // deserialization.
      if (fChangeListener == null) {
         fChangeListener = new HashSet(5);
      }
      return fChangeListener;
   }
   public boolean getShowDialogAtNewFile() {
      return fShowAtNewFile;
   }
   public String getVersion() {
      return fVersionNumber;
   }

   private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
      // Fills all non-transient fields from the stream. Fields absent from an older stream keep
      // Java defaults (0, false, null), which the checks below rely on.
      s.defaultReadObject();

      // Below data version 2, the program name is derived from the project name and passes through
      // setProgramName's 16-byte filter.
      if (drawingPropertiesSerializedDataVersion < 2) {
          if (fProjectName != null) {
              setProgramName(fProjectName);
          }
      }
      
      // Below version 3 no history was stored, so two entries are built: one for creation by the
      // creator and one for the last change at fChangedDate. getCreated falls back to
      // fCreationDate while the list is still empty.
      if (drawingPropertiesSerializedDataVersion < 3) {
          DrawingHistoryEntry drawingHistoryEntry = new DrawingHistoryEntry();
          drawingHistoryEntry.setUser(getCreator());
          drawingHistoryEntry.setSoftwareVersion(null);
          drawingHistoryEntry.setChangeDate(getCreated());
          addHistoryEntry(drawingHistoryEntry);

          drawingHistoryEntry = new DrawingHistoryEntry();
          drawingHistoryEntry.setUser("unknown");
          drawingHistoryEntry.setSoftwareVersion(null);
          drawingHistoryEntry.setChangeDate(fChangedDate);
          drawingHistoryEntry.setUser("");
          addHistoryEntry(drawingHistoryEntry);
      }
      
      // Marks the data as current, so a later save writes version 3 and the upgrade is not
      // repeated.
      drawingPropertiesSerializedDataVersion = 3;
      
      // Streams written before these maps existed leave them null. Recreating them keeps the
      // analog-output lookups from meeting null.
      if (fAnalogOutputFixedValuesMap == null) {
          fAnalogOutputFixedValuesMap = new HashMap<String,Double>();
      }
      if (fAnalogOutputTypesMap == null) {
          fAnalogOutputTypesMap = new HashMap<String,Integer>();
      }
      
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      getPropertyChangeListeners().remove(listener);

   }

   /**
    * Saves the pages horizontal and pages vertical value.
    * @throws ProgramException.
    */
   public void savePages() throws ProgramException {
      // The getters below may first read unset counts from the ini file. Both counts are then
      // written and saved in one saveProperties call.
      LogoProperties ini = LogoProperties.instance();

      ini.setIntProperty("pagesHor", getPagesHorizontal());
      ini.setIntProperty("pagesVer", getPagesVertical());

      ini.saveProperties();
   }
   public void setChanged() {
      // The change date always moves to now. A history entry is added only when the history is
      // empty or its last entry is saved, so edits between two saves share one entry.
      fChangedDate = new Date();
      DrawingHistoryEntry drawingHistoryEntry = null;
      List drawingHistory = getDrawingHistory();
      if (drawingHistory.size() > 0) {
         drawingHistoryEntry = (DrawingHistoryEntry) drawingHistory.get(drawingHistory.size()-1);
      }
      if (drawingHistoryEntry == null || drawingHistoryEntry.isSaved()) {
         addHistoryEntry(new DrawingHistoryEntry());
      }
   }
   public void setChecked(String checked) {
      fChecked = checked;
   }
   public void setComment(String comment) {
      fComment = comment;
   }
   public void setCompany(String company) {
      fCompany = company;
   }

   public void setCreator(String creator) {
      fCreator = creator;
   }

   public void setCustomer(String customer) {
      fCustomer = customer;
   }
   public void setDiagramnr(String diagramnr) {
      fDiagramNumber = diagramnr;
   }
   public void setInstallationname(String installationname) {
      fInstallationName = installationname;
   }
   public void setPagesHorizontal(int newPagesHorizontal) {
      // Reading through the getter resolves an unset count from the ini first, so the event
      // reports the resolved count. No event fires when the count is unchanged.
      int oldValue = getPagesHorizontal();
      if (oldValue == newPagesHorizontal) {
         return;
      }

      fPagesHorizontal = newPagesHorizontal;
      firePropertyChangeEvent(PROP_PAGE_HOR,
                              new Integer(oldValue),
                              new Integer(newPagesHorizontal));
   }

   public void setPagesVertical(int newPagesVertical) {
      // Same rule as setPagesHorizontal: resolve, compare, then fire pageVer only on a real
      // change.
      int oldValue = getPagesVertical();

      if (oldValue == newPagesVertical) {
         return;
      }

      fPagesVertical = newPagesVertical;
      firePropertyChangeEvent(PROP_PAGE_VER,
                              new Integer(oldValue),
                              new Integer(newPagesVertical));
   }

   public void setPassword(String newPassword) {
      fPassword = newPassword;
   }
   public void setProgramName(String newProgramName) {
      StringBuffer buffer = new StringBuffer();
      // getBytes uses the platform default charset, and a null name throws NullPointerException.
      // Only the first 16 bytes are examined, and bytes below 32 are dropped. Bytes of non-ASCII
      // characters are negative in Java, so they are dropped too. Example: "Pumpe Süd" in UTF-8
      // becomes "Pumpe Sd", and a 20-character ASCII name keeps its first 16 characters.
      byte[] b = newProgramName.getBytes();
      for (int i = 0; i < b.length && i < 16; i++) {
         // keep only ASCII characters from space (32) upward
         if (b[i] >= 32 && b[i] <= 127) {
            buffer.append((char) b[i]);
         }
      }
      fProgramName = buffer.toString();
   }
   public void setProjectname(String projectname) {
      fProjectName = projectname;
   }
   /**
    * Set the value to the ini-file and to the member variables.
    * Save the properties to the drive.
    * @param showDialogAtNewFile true, if the property dialog shall open,
    *        if a new file is created.
    */
   public void setShowDialogAtNewFile(boolean showDialogAtNewFile) {
      // The ini file is written and saved only when the value actually changes.
      if (fShowAtNewFile != showDialogAtNewFile) {
         fShowAtNewFile = showDialogAtNewFile;
         LogoProperties.instance().setProperty("showPropertyOnNew", String.valueOf(fShowAtNewFile));
         LogoProperties.instance().saveProperties();
      }
   }
   public void setVersion(String version) {
      fVersionNumber = version;
   }
   public List getDrawingHistory() {
      // Created lazily so callers never get null, including after setDrawingHistory(null) or after
      // deserializing an object without a history.
      if (fDrawingHistory == null) {
         fDrawingHistory = new ArrayList(5);
      }
      return fDrawingHistory;
   }
   public void addHistoryEntry(DrawingHistoryEntry drawingHistoryEntry) {
      getDrawingHistory().add(drawingHistoryEntry);
   }
   public void setDrawingHistory( List list) {
      fDrawingHistory = list;
   }
   public List getDeletedHistory() {
      // Lazily created like the drawing history, so this getter never returns null.
      if (fDeletedHistory == null) {
         fDeletedHistory = new ArrayList();
      }
      return fDeletedHistory;
   }
   public void setDeletedHistory(List deletedHistory) {
      fDeletedHistory = deletedHistory;
   }

   public boolean getAnalogOutputLastValueStatus() {
       return fLastAnalogOutputValue;
   }
   
   public void setAnalogOutputLastValueStatus(boolean value) {
       fLastAnalogOutputValue = value;
   }
   
   public double getAnalogOutputFixedValue(String strAQ) {
       double defaultVal = 0;
       // Unknown output names read as 0.
       if (fAnalogOutputFixedValuesMap.containsKey(strAQ)) {
          defaultVal = fAnalogOutputFixedValuesMap.get(strAQ);   
       }
       return defaultVal;
   }
   
   public void setAnalogOutputFixedValue(String strAQ, double value) {
      if (fAnalogOutputFixedValuesMap.containsKey(strAQ)) {
          fAnalogOutputFixedValuesMap.remove(strAQ);
      }
      fAnalogOutputFixedValuesMap.put(strAQ, value);
   }
   
   public void setStartScreenSetting(int value) {
       fStartScreenSetting = value;
   }
   
   public int getStartScreenSetting() {
       return fStartScreenSetting;
   }
   
   public int getAIPosition() {
       return fAnalogInput2_or_4;
   }
   
   public void setAIPosition(int AIPos) {
       this.fAnalogInput2_or_4 = AIPos;
   }

    /**
     * @return the fAnalogOutputFixedValuesMap
     */
    public Map<String,Double> getAnalogOutputFixedValuesMap() {
        return fAnalogOutputFixedValuesMap;
    }

    /**
     * @param fAnalogOutputFixedValuesMap the fAnalogOutputFixedValuesMap to set
     */
    public void setAnalogOutputFixedValuesMap(Map<String, Double> fAnalogOutputFixedValuesMap) {
        this.fAnalogOutputFixedValuesMap = fAnalogOutputFixedValuesMap;
    }

    /**
     * @return the fAnalogOutputTypesMap
     */
    public Map<String,Integer> getAnalogOutputTypesMap() {
        return fAnalogOutputTypesMap;
    }

    /**
     * @param fAnalogOutputTypesMap the fAnalogOutputTypesMap to set
     */
    public void setAnalogOutputTypesMap(Map<String,Integer> fAnalogOutputTypesMap) {
        this.fAnalogOutputTypesMap = fAnalogOutputTypesMap;
    }
    
    /**
     * @return the DNSIPAddress
     */
    public String getDNSIPAddress() {
        return DNSIPAddress;
    }

    /**
     * @param dNSIPAddress the DNSIPAddress to set
     */
    public void setDNSIPAddress(String dNSIPAddress) {
        DNSIPAddress = dNSIPAddress;
    }

    /**
     * @return the DNSEnable
     */
    public boolean isDNSEnable() {
        return DNSEnable;
    }

    /**
     * @param dNSEnable the DNSEnable to set
     */
    public void setDNSEnable(boolean dNSEnable) {
        DNSEnable = dNSEnable;
    }

    /**
     * @return the DNSCheckSum
     */
    public byte getDNSCheckSum() {
        return DNSCheckSum;
    }

    /**
     * @param dNSCheckSum the DNSCheckSum to set
     */
    public void setDNSCheckSum(byte dNSCheckSum) {
        DNSCheckSum = dNSCheckSum;
    }

    public boolean isS7Access() {
        return s7Access;
    }

    public void setS7Access(boolean s7Access) {
        this.s7Access = s7Access;
    }

    public boolean isModbusAccess() {
        return modbusAccess;
    }

    public void setModbusAccess(boolean modbusAccess) {
        this.modbusAccess = modbusAccess;
    }
    
    
}
