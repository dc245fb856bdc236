/*
 * Contract for a program file's descriptive properties. It covers text fields such as installation
 * name, diagram number, customer, creator, comment and password, plus horizontal and vertical page
 * counts. It also covers project and program names with a version string, read-only creation and
 * change dates, analog output settings, and several IO configuration values. Implementations hold
 * the values behind these getter and setter pairs. savePages is the only member declaring
 * ProgramException, so callers of it must handle that failure.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.ProgramException;

import java.util.Date;

public interface PropertiesIfc {
    public String getInstallationname();

    public void setInstallationname(String aInstname);

    public String getDiagramnr();

    public void setDiagramnr(String aDiagramnr);

    public String getCustomer();

    public void setCustomer(String aCustomer);

    public String getCompany();

    public void setCompany(String aCompany);

    public String getCreator();

    public void setCreator(String aCreator);

    public String getChecked();

    public void setChecked(String aChecked);

    public String getComment();

    public void setComment(String aComment);

    public String getPassword();

    public void setPassword(String aPassword);

    public boolean getShowDialogAtNewFile();

    public void setShowDialogAtNewFile(boolean show);

    public int getPagesHorizontal();

    public void setPagesHorizontal(int pages);

    public int getPagesVertical();

    public void setPagesVertical(int pages);

    public String getProjectname();

    public void setProjectname(String projectName);

    public String getProgramName();

    public void setProgramName(String programName);

    public String getVersion();

    public void setVersion(String version);

    public void savePages() throws ProgramException;

    /**
     * Only getters exist for these two dates, so an implementation must set them itself.
     */
    public Date getCreated();
    public Date getChanged();
    
    /**
     * Analog output properties 
     */
    public boolean getAnalogOutputLastValueStatus();
    
    /**
     * The fixed values are doubles, while the AQ types and the AI position are ints.
     */
    public double getAnalogOutputFixedValue1();
    public double getAnalogOutputFixedValue2();
    
    public void setAnalogOutputLastValueStatus(boolean status);
    
    public void setAnalogOutputFixedValue1(double val);
    public void setAnalogOutputFixedValue2(double val);

	public void setStartScreenIO(boolean startScreenIO);

	public boolean isStartScreenIO();

	public int getAQType1();

	public int getAQType2();

	public void setAQType1(int aQType1);

	public void setAQType2(int aQType2);

	public void setAIPosition(int aIPosition);

	public int getAIPosition();
 
}
