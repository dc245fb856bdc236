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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DrawingProperties implements PropertiesIfc, Serializable
{
	static final long serialVersionUID = 2094473870177617071L;
	private int drawingPropertiesSerializedDataVersion = 3;

	protected List fDrawingHistory;
	protected List fDeletedHistory;

    public static final String PROP_PAGE_HOR = "pageHor";
    public static final String PROP_PAGE_VER = "pageVer";
    
	Date fCreationDate = new Date();

	Date fChangedDate = new Date();
	String fComment = "";

	String fCompany = "";
	String fCreator = "";
	String fCustomer = "";
	String fDiagramNumber = "";
	String fProjectName = "";

	// "geprueft"
	String fChecked = "";
	String fInstallationName = "";
	String fVersionNumber = "1.0.0";

	boolean fShowAtNewFile = true;
	
	// firmenlogo
	String fCompanyLogo = "";
    
    private String fPassword = null;
    
    private int fPagesHorizontal = -1;
    private int fPagesVertical = -1;
    
	private transient HashSet fChangeListener;

	// Max. sizelength is 16 Charecters (ASCII)
	protected String fProgramName = "";
	
	private boolean fLastAnalogOutputValue;
	private double fAnalogOutputFixedValue1;
	private double fAnalogOutputFixedValue2;
	private boolean fIOStartScreen;
	private int fAnalogOutputType1 = 0;
	private int fAnalogOutputType2 = 0;
	private int fAnalogInput2_or_4 = 0;


public DrawingProperties() {
	super();
	// A missing or unreadable setting falls back to showing the dialog.
	try {
		fShowAtNewFile = LogoProperties.instance().getBooleanProperty("showPropertyOnNew", true);
	} catch (Exception nfe) {
		fShowAtNewFile = true;
	}

	// The creator defaults to the login name, or "" when the system property is absent.
	fCreator = System.getProperty("user.name", "");

	fLastAnalogOutputValue = true;
}

/**
 * Adds a PropertyChangeListener to the listener list.
 * The listener is registered for all properties.
 * @param l The PropertyChangeListener to be added
 */
public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
	getPropertyChangeListeners().add(l);
}
/**
 * Support for firing PropertyChangeEvents.
 * @param propertyName The name of the property that was changed.
 * @param oldValue The old value of the property.
 * @param newValue The new value of the property.
 */
protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
	PropertyChangeEvent event =
		new PropertyChangeEvent(this, propertyName, oldValue, newValue);
	HashSet set;
	synchronized (this) {
		// Copies the set under the lock and calls listeners outside it, so a listener may add or
		// remove listeners during dispatch without breaking the iteration.
		set = (HashSet) getPropertyChangeListeners().clone();
	}
	for (Iterator e = set.iterator(); e.hasNext();)
		((PropertyChangeListener) e.next()).propertyChange(event);

}
/**
 * Accessor for changed.
 */
public Date getChanged() {
	// The date of the last history entry; fChangedDate is only a fallback while the history is
	// empty.
	List list = getDrawingHistory();
	Date result;
	if (list.size() > 0)
		result = ((DrawingHistoryEntry) list.get(list.size() - 1)).getChangeDate();
	else
		result = fChangedDate;
	return result;
}
/**
 * Accessor for checked.
 */
public String getChecked() {
	return fChecked;
}
/**
 * Accessor for comment.
 */
public String getComment() {
	return fComment;
}
/**
 * Accessor for company.
 */
public String getCompany() {
	return fCompany;
}
/**
 * Accessor for created.
 */
public Date getCreated() {
	// The date of the first history entry; fCreationDate is only a fallback while the history is
	// empty.
	List list = getDrawingHistory();
	Date result;
	if (list.size() > 0)
		result = ((DrawingHistoryEntry) list.get(0)).getChangeDate();
	else
		result = fCreationDate;
	return result;
}

/**
 * Get the type of analog output 1 (0 or 1).
 * @return <b>int</b>
 */
public int getAQType1() {

	return fAnalogOutputType1;
}

/**
 * Set the type of analog output 1; values other than 0 and 1 become 0.
 */
public void setAQType1(int AQType) { 

	if (isAvailableValue(AQType))
		fAnalogOutputType1 = AQType;
	else
		fAnalogOutputType1 = 0;
}

/**
 * Get the type of analog output 2 (0 or 1).
 * @return <b>int</b>
 */
public int getAQType2() {

	return fAnalogOutputType2;
}

/**
 * Set the type of analog output 2; values other than 0 and 1 become 0.
 */
public void setAQType2(int AQType) { 

	if (isAvailableValue(AQType))
		fAnalogOutputType2 = AQType;
	else
		fAnalogOutputType2 = 0;
}

/**
 * Only 0 and 1 are valid analog output types.
 */
private boolean isAvailableValue(int AQType) {

	if (AQType == 0 || AQType == 1)
		return true;
	else
		return false;
}

/**
 * return a copy of this object
 */
public DrawingProperties getCopy() {

	// The copy gets a fresh history holding one new entry from setChanged. Listeners and the
	// deleted history are not carried over.
	DrawingProperties copy =new DrawingProperties ();
	
	copy.setChanged();
	copy.setChecked(getChecked());
	copy.setComment(getComment());
	copy.setCompany(getCompany());
	copy.setCreator(getCreator());
	copy.setCustomer(getCustomer());
	copy.setDiagramnr(getDiagramnr());
	copy.setInstallationname(getInstallationname());
	copy.setPagesHorizontal(getPagesHorizontal());
	copy.setPagesVertical(getPagesVertical());
	copy.setPassword(getPassword());
	copy.setProgramName(getProgramName());
	copy.setProjectname(getProjectname());
	// This setter writes the program settings to disk only when the value differs.
	copy.setShowDialogAtNewFile(getShowDialogAtNewFile());
	copy.setVersion(getVersion());

	copy.setStartScreenIO(isStartScreenIO());

	copy.setAQType1(getAQType1());
	copy.setAQType2(getAQType2());
	copy.setAnalogOutputFixedValue1(getAnalogOutputFixedValue1());
	copy.setAnalogOutputFixedValue2(getAnalogOutputFixedValue2());
	copy.setAIPosition(getAIPosition());
	copy.setAnalogOutputLastValueStatus(getAnalogOutputLastValueStatus());

	return copy;
}

/**
 * Remove all registered listeners
 */
public void removeAllListeners() {
	// Replaces the set rather than clearing it, so a copy taken by a running dispatch stays
	// untouched.
	fChangeListener = new HashSet <>() ;
}

/**
 * Accessor for creator.
 */
public String getCreator() {
	return fCreator;
}
/**
 * Accessor for customer.
 */
public String getCustomer() {
	return fCustomer;
}
/**
 * Accessor for diagramnr.
 */
public String getDiagramnr() {
	return fDiagramNumber;
}
/**
 * Accessor for installationname.
 */
public String getInstallationname() {
	return fInstallationName;
}

/**
 * Negative means not yet set; the first read loads "pagesHor" from the program settings (default
 * 1) and keeps it from then on.
 */
public int getPagesHorizontal() {
  if (this.fPagesHorizontal < 0) {
    this.fPagesHorizontal = LogoProperties.instance().getIntProperty("pagesHor", 1);
  }
  
  return this.fPagesHorizontal;
}

public int getPagesVertical() {
  if (this.fPagesVertical < 0) {
    this.fPagesVertical = LogoProperties.instance().getIntProperty("pagesVer", 1);
  }

  return this.fPagesVertical;
}

/**
 * Null is reported as "", so callers such as getCopy never pass null on.
 */
public String getPassword() {
    if (this.fPassword == null)
        return "";
   	return this.fPassword;
}
/**
 * Accessor for programName.
 */

public String getProgramName() {
	return fProgramName;
}
/**
 * Accessor for project.
 * @return String
 */
public String getProjectname() {
	return fProjectName;
}
/**
 * Accessor for propertyChangeListeners.
 */
protected HashSet getPropertyChangeListeners() {
	// The set is transient and is null after deserialization, so it is always created here on
	// demand.
	if (fChangeListener == null)
		fChangeListener = new HashSet <>(5);
	return fChangeListener;
}
/**
 * Accessor for showAtNewFile.
 */
public boolean getShowDialogAtNewFile() {
	return fShowAtNewFile;
}
/**
 * Accessor for version.
 */
public String getVersion() {
	return fVersionNumber;
}

/**
 * A stream written before the version field existed has no value for it and leaves it at 0, so the
 * field initializer's 3 does not apply here. The fields read with defaultReadObject are the only
 * input for the version checks below.
 */
private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
	s.defaultReadObject();
	// Streams older than version 2 take the program name from the project name, limited to 16
	// printable ASCII characters.
	if (drawingPropertiesSerializedDataVersion < 2 && fProjectName != null) {
		setProgramName(fProjectName);
	}

	// Streams older than version 3 carry no history, so entries are built from the creator and the
	// stored dates.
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
	
	// set actual version
	drawingPropertiesSerializedDataVersion = 3;
}
/**
 * Removes a PropertyChangeListener from the listener list.
 * @param l The PropertyChangeListener to be removed
 */
public void removePropertyChangeListener(PropertyChangeListener l) {
	getPropertyChangeListeners().remove(l);
}

/**
 * Resolving the getters first makes sure unset page counts are saved as their loaded defaults, not
 * as -1.
 */
public void savePages() throws ProgramException {

	LogoProperties ini = LogoProperties.instance();
	ini.setIntProperty("pagesHor", this.getPagesHorizontal());
	ini.setIntProperty("pagesVer", this.getPagesVertical());
	ini.saveProperties();        
}

/**
 * Marks the properties as changed; starts a new history entry
 * if there is none or the last one is already saved.
 */
public void setChanged() {
	fChangedDate = new Date();

	DrawingHistoryEntry drawingHistoryEntry = null;
	List drawingHistory = getDrawingHistory();
	if (drawingHistory.size() > 0)
		drawingHistoryEntry = (DrawingHistoryEntry) drawingHistory.get(drawingHistory.size() - 1);

	if (drawingHistoryEntry == null || drawingHistoryEntry.isSaved()) {
		this.addHistoryEntry(new DrawingHistoryEntry());
	}
}
/**
 * Accessor for checked.
 */
public void setChecked(String v) {

	fChecked = v;
}
/**
 * Accessor for comment.
 */
public void setComment(String v) {
	fComment = v;
}
/**
 * Accessor for company.
 */
public void setCompany(String v) {
	fCompany = v;
}
/**
 * Accessor for creator.
 */
public void setCreator(String v) {
	fCreator = v;
}
/**
 * Accessor for customer.
 */
public void setCustomer(String v) {
	fCustomer = v;
}
/**
 * Accessor for diagramnr.
 */
public void setDiagramnr(String v) {
	fDiagramNumber = v;
}
/**
 * Accessor for installationname.
 */
public void setInstallationname(String v) {

	fInstallationName = v;
}

/**
 * The getter is used for the old value, so a first call on an unset field loads the stored default
 * before comparing. An event fires only when the value really changes.
 */
public void setPagesHorizontal(int newPagesHorizontal) {
	int oldValue = this.getPagesHorizontal();
	if (oldValue != newPagesHorizontal) {
	  this.fPagesHorizontal = newPagesHorizontal;
	  this.firePropertyChangeEvent(PROP_PAGE_HOR, new Integer(oldValue), new Integer(newPagesHorizontal));
	}
}

public void setPagesVertical(int newPagesVertical) {
	int oldValue = this.getPagesVertical();
	if (oldValue != newPagesVertical) {
	  this.fPagesVertical = newPagesVertical;
	  this.firePropertyChangeEvent(PROP_PAGE_VER, new Integer(oldValue), new Integer(newPagesVertical));
	}
}

public void setPassword(String newPassword) {
	this.fPassword = newPassword;
}

/**
 * Accessor for programName.
 * This only the first 16 ASCII-chars are stored
 */
public void setProgramName(String newProgramName) {
	// Works on the bytes of the platform default charset: only the first 16 bytes count, and only
	// those from 32 to 127 are kept. Non-ASCII bytes are negative and are dropped. A 20-character
	// ASCII name keeps its first 16 characters. A null name throws NullPointerException.
	StringBuffer buffer = new StringBuffer();
	byte[] b = newProgramName.getBytes();
	for (int i = 0; i < b.length && i < 16; i++) {
		if (b[i] >= 32 && b[i] <= 127)
			buffer.append((char) b[i]);
	}
  this.fProgramName = buffer.toString();
}
/**
 * Accessor for project.
 * @param v String
 */
public void setProjectname(String v) {
	fProjectName = v;
}
/**
 * Accessor for showAtNewFile.
 */
public void setShowDialogAtNewFile(boolean v) {
	if (fShowAtNewFile != v) {
		fShowAtNewFile = v;
		LogoProperties.instance().setProperty("showPropertyOnNew", String.valueOf(fShowAtNewFile));
		LogoProperties.instance().saveProperties();
	}
}
/**
 * Accessor for version.
 */
public void setVersion(String v) {
	fVersionNumber = v;
}


/**
 * Returns the drawingHistory.
 * @return List
 */
public List getDrawingHistory() {
	if (fDrawingHistory == null) {
		fDrawingHistory = new ArrayList<>(5);
	}
	return fDrawingHistory;
}

/**
 * Adds a drawingHistory
 */
public void addHistoryEntry(DrawingHistoryEntry entry) {
	getDrawingHistory().add(entry);
}

/**
 * Sets the drawingHistory.
 * @param drawingHistory The drawingHistory to set
 */
public void setDrawingHistory(List drawingHistory) {
	this.fDrawingHistory = drawingHistory;
}

/**
 * Returns the deletedHistory.
 * @return List
 */
public List getDeletedHistory() {
	if (fDeletedHistory == null) {
		fDeletedHistory = new ArrayList<>();
	}
	return fDeletedHistory;
}

/**
 * Sets the deletedHistory.
 * @param deletedHistory The deletedHistory to set
 */
public void setDeletedHistory(List deletedHistory) {
	this.fDeletedHistory = deletedHistory;
}


public boolean getAnalogOutputLastValueStatus() {
    return fLastAnalogOutputValue;
}

public void setAnalogOutputLastValueStatus(boolean value) {
    fLastAnalogOutputValue = value;
}

public double getAnalogOutputFixedValue1() {
    return fAnalogOutputFixedValue1;
}

public double getAnalogOutputFixedValue2() {
    return fAnalogOutputFixedValue2;
}

public void setAnalogOutputFixedValue1(double value) {
    fAnalogOutputFixedValue1 = value;
}

public void setAnalogOutputFixedValue2(double value) {
    fAnalogOutputFixedValue2 = value;
}

public void setStartScreenIO(boolean s) {
    fIOStartScreen = s;
}

public boolean isStartScreenIO() {
    return fIOStartScreen;
}

public int getAIPosition() {
    return fAnalogInput2_or_4;
}

public void setAIPosition(int AIPos) {
    fAnalogInput2_or_4 = AIPos;
}

}
