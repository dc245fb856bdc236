/*
 * Runs the extraction step of the update wizard. process first tests every selected module zip for
 * writable destinations, then unpacks each zip below Global.PATHBASE and, for modules that name a
 * class path, puts that path first in the lax file's class path line. Each zip may contain an
 * UpdateScript class, loaded from the zip itself, which can veto the update before and after its
 * files are written. getProgressInfo has to run before process, because extractZipFile advances
 * the ProgressInfo it creates. The next step is language selection when a selected module has type
 * language, otherwise the finish page.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * WizardPanel component.
 * The model contains all application logic and behaves as an MVC model.
 */

public class ExtractingFilesModel extends WizardPanelModel
{
	protected ExtractingFilesPanel extractingFilesPanel;
	/**
	 * Created by getProgressInfo. extractZipFile calls inc once per zip entry to match the maximum
	 * set there.
	 */
	protected ProgressInfo progressInfo;

	// In this var the whole uncompressed size of the zip file is saved.
	// This value might be usefull for a kind of download size-progressbar.
	protected int uncompressedSize;


	// veto messages for the update script
    public static final String PRE_UPDATE_VETO="preUpdateVeto";
    /**
     * These are the messages of the IOException thrown on a veto; process returns that exception
     * as its result.
     */
    public static final String POST_UPDATE_VETO="postUpdateVeto";

    public static final String CLASSPATH_PROPERTY_NAME =  "classpath";
    /**
     * modifyClasspath compares this key with the start of the lower-cased line.
     */
    public static final String LAX_CLASSPATH_PROPERTY_NAME =  "lax.class.path";
    public static final String UPDATE_CLASSPATH_ERROR = "Error while updating classpath in the startup ini-file";
    // message is used if the file which must be modified to change the classpath, cant be found.
    public static final String FILE_TO_MODIFY_NOT_FOUND =  "file to modify not found";

    /**
     * Loaded from the root of each module zip. Entries ending in this name plus ".class", ignoring
     * case, are not extracted.
     */
    public static final String UPDATE_SCRIPT_CLASS =  "UpdateScript";

    /**
     * Created lazily in getNextPanelModel and then reused.
     */
    public UpdateFinishedModel fUpdateFinishedModel;
    protected SelectLanguageModel fSelectLanguageModel;

    protected static final String LANGUAGE = "language";


    /**
    *
    * @param wizardModel the wizard model.
    */

    public ExtractingFilesModel(WizardModel wizardModel)
    {
	super(wizardModel);
	extractingFilesPanel = new ExtractingFilesPanel(this);
	nextPanelModel = new UpdateFinishedModel(wizardModel);
    }



    /**
     * Extracts a zip file into the directories.<br>
     * In this case <code>destinationPath</code> = e.g. "Start".<br>
     * Each entry is extracted to PATHBASE/destinationPath/entryname.
     * @param zipFileName String  name of the zip file to extract.
     * @param destinationPath String  name of a subdirectory of the root directory. e.g. "Start".
     */
  
    
    public void extractZipFile(String zipFileName, String destinationPath) throws IOException
    {
	ZipFile zipFile = new ZipFile(zipFileName);
	Enumeration e = zipFile.entries();

	// create the update script
	AbstractUpdateScript updateScript = getUpdateScript(zipFileName);

	// A veto becomes an IOException with message PRE_UPDATE_VETO, which process catches and
	// returns.
	if (updateScript != null)
	    if (!updateScript.preUpdate())
		throw new IOException(PRE_UPDATE_VETO);


	// iterate the entries
	while(e.hasMoreElements()){
	    ZipEntry zipEntry = (ZipEntry) (e.nextElement());


	    // Counted for every entry, including skipped ones, so the total matches the zip size used
	    // as the maximum in getProgressInfo.
	    progressInfo.inc();
	    progressInfo.setNote(Language.getString("wizard.update.extractingFilesPanel.extracting", "Extracting") + " " +
				 zipEntry.getName());

	    // Resolved before the skip check, so even a skipped entry that points outside the
	    // destination aborts with an IOException.
	    File destinationFile = getEntryDestination(destinationPath, zipEntry.getName());

   
	    // A case-insensitive suffix match, so e.g. "lib/UPDATESCRIPT.CLASS" is skipped as well.
	    if (zipEntry.getName().toLowerCase().endsWith("moduleinfo.dat") ||  // don't extract moduleinfo
	        zipEntry.getName().toLowerCase().endsWith(UPDATE_SCRIPT_CLASS.toLowerCase() + ".class") // don't extract update script
	    ){
	    }
	    else{
		if (zipEntry.isDirectory()){
		    destinationFile.mkdirs();
		}
		else {
		    // An existing file is not overwritten: the entry goes to "update_" plus its name in
		    // the same directory, e.g. Start/app.jar is written as Start/update_app.jar.
		    if (destinationFile.exists()){
			System.out.println("ExtractingFilesModel: file "+destinationFile.getPath() + " already exists...");
			destinationFile = new File(destinationFile.getParentFile(),
			                              "update_" +destinationFile.getName());
			System.out.println("                      ...extracting to "+destinationFile + " instead. File will be reanamed before exit.");
		    }

		    // the zip file is now treated as a buffered input stream
		    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
		    // this is an output-stream to a file to write to.
		    FileOutputStream fos = new FileOutputStream(destinationFile);
		    byte[] buffer = new byte[8192];
		    int readBytes;
		    // Do the extracting. Read everything from the input stream until EOF and write it to the FileOutputStream.
		    while ((readBytes = bis.read(buffer)) != -1)
			fos.write(buffer, 0, readBytes);

		    fos.close();
		    bis.close();
		    // Gives the written file the entry's timestamp from the zip.
		    destinationFile.setLastModified(zipEntry.getTime());

		    ((UpdateWizardModel)getWizardModel()).addInstalledFile(destinationFile);

		    // TODO: after writing a file I should test if this file exists and is the same size as in the zip file.
		    //       if not the user has probably killed the process.
		}
	    }
	}
	// postUpdate runs only after all entries are written and the zip is closed, so a veto leaves
	// the written files in place.
	zipFile.close();

	if (updateScript!=null)
	    if (!updateScript.postUpdate())
		throw new IOException(POST_UPDATE_VETO);

    }
    public WizardPanelModel getNextPanelModel()
    {
	// Decided again on every call from the current selection. The page models are cached, so
	// moving back and forth reuses the same page.
	if (updatesContainLanguages()) // wenn die updates sprachmodule beinhalten
	{
	    // der nächste wizard besteht aus auswahl- und der beenden-seite
	    if (fSelectLanguageModel == null)
		fSelectLanguageModel = new DE.allevel.ad.logo.dialog.wizard.update.SelectLanguageModel(getWizardModel());
	    return fSelectLanguageModel;
	}
	else // ansonsten wird der wizard nur für die beenden-seite verwendet
	{
	    if (fUpdateFinishedModel == null)
		fUpdateFinishedModel = new UpdateFinishedModel(getWizardModel());
	    return fUpdateFinishedModel;
	}
    }


    /**
     * Ermittelt über die anzahl der dateien der gewählten module den fortschrittswert
     * am anfang der bearbeitung
     */
    public ProgressInfo getProgressInfo(){
	// Each call creates a new ProgressInfo, and extractZipFile advances only the one from the
	// latest call.
	progressInfo = new ProgressInfo();
	java.util.Enumeration e = ((UpdateWizardModel)wizardModel).getSelectedModules().elements();

	
	uncompressedSize = 0;
	int fileCount=0;
	
	while (e.hasMoreElements()){
	    ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();

	    // The path is built the same way as in process and testExtraction: the local source
	    // directory, "/", then the file name.
	    try(ZipFile zipFile = new ZipFile(moduleInfo.getLocalSourceDirectory() + "/" + moduleInfo.getFilename())){
		// The entry count includes directories and skipped entries, matching one inc per entry.
		fileCount += zipFile.size();

		Enumeration entries = zipFile.entries();
		while(entries.hasMoreElements()){
		    // ZipEntry.getSize returns -1 for an unknown size, and that value is added as is.
		    uncompressedSize += ((ZipEntry)entries.nextElement()).getSize();
		}
	    }
	    catch(Exception ex){
		// A module whose zip cannot be read adds nothing to the count; the failure comes up again
		// in testExtraction.
		System.out.println("ExtractingFilesModel.getProgressInfo(): " + ex);
	    }
	}
	progressInfo.setMin(0);
	// The maximum is the total entry count, e.g. two modules with 10 and 5 entries give 15 steps.
	progressInfo.setMax(fileCount);
	progressInfo.setTitle(Language.getString("wizard.update.extractingFilesPanel.extractingFiles", "Extracting Files"));
	
	return progressInfo;
    }


    /**
    * searches for a class in the currently installed update
    * with the given name UPDATE_SCRIPT_CLASS
    * and creates an instance.
    * @param updateFile name of the installed update
    * @return returns a new instance of an UpdateScript
    */

    public AbstractUpdateScript getUpdateScript(String updateFile){
	AbstractUpdateScript script=null;
	URLClassLoader ucl = null;
	try{
	    // The zip file itself becomes the loader's class path, so only a root-level class named
	    // UpdateScript is found there. With the default parent delegation, a class of that name on
	    // the application's own class path would be loaded first.
	    ucl = new URLClassLoader(new URL[]{new File(updateFile).toURL()});
	}
	catch( MalformedURLException mul){
	    System.out.println("ExtractingFilesModel.getUpdateScript(): no script found.");
	    System.out.println(mul);
	    return null;
	}

	try{
	    Class c = ucl.loadClass(UPDATE_SCRIPT_CLASS);
	    // Needs an accessible no-argument constructor. Any failure, including a class that is not
	    // an AbstractUpdateScript, is caught below and means there is no script.
	    script = (AbstractUpdateScript) c.newInstance();
	    // The script receives this step's panel as its component.
	    script.setComponent(getWizardInputPanel());
	    return script;
	}
	catch(Exception e){
	    System.out.println("ExtractingFilesModel.getUpdateScript(): no script found.");
	    System.out.println(e);
	    return null;
	}
    }


    public WizardInputPanel getWizardInputPanel()
    {
	return extractingFilesPanel;
    }


    /**
     * ändert den classpath wert in der entsprechenden ini-datei
     */
    public void modifyClasspath(String filename, String classPathPropertyName, ModuleInfo moduleInfo)  throws Exception {
	// The name is resolved against Global.PATHBASE, wherever process found the file.
	File f = new File(Global.PATHBASE + "/" + filename);

	if ( !f.exists() ){
	    throw new LogoIOException(FILE_TO_MODIFY_NOT_FOUND,
			       "File " + f.getPath() + " not found.");
	}

	// Written next to the original as name plus ".upd" and swapped in only after all lines have
	// been copied.
	File updated = new File(Global.PATHBASE + "/" +filename +".upd");

	// Datei zeilenweise einlesen, wenn die zeile mit classPathPropertyName = beginnt, wird der neue
	// pfad vorangestellt
	BufferedReader br=null;
	BufferedWriter bw=null;
	String s;

	try{
	    br = new BufferedReader(new FileReader(f));
	    bw = new BufferedWriter(new FileWriter(updated));

	    while ( (s=br.readLine()) != null ){
		// Only the line is lower-cased, not the key, so the key must be passed in lower case. A
		// module class path of "-" copies every line unchanged.
		if (s.toLowerCase().startsWith(classPathPropertyName+"=") &&
		    !moduleInfo.getClasspath().equals("-") ){
		    // Example on Windows: "lax.class.path=a.jar" with module class path "lib/x.jar"
		    // becomes "lax.class.path=lib\x.jar;a.jar".
		    bw.write(s.substring(0,classPathPropertyName.length()+1) +
			replacePathSeparators(moduleInfo.getClasspath()) + File.pathSeparator +
			s.substring(classPathPropertyName.length()+1));
		}
		else {
		    bw.write(s);
		}
		// Every line, including the last, ends with the platform line separator in the rewritten
		// file.
		bw.newLine();
	    }

	    br.close();
	    bw.close();

	    // original-datei u. updatedatei austauschen
	    f.delete();
	    // The original is removed first so that the .upd file can take its name.
	    updated.renameTo(f);
	}
	catch( Exception e){
	    // Every failure surfaces only as an IOException with UPDATE_CLASSPATH_ERROR; the original
	    // cause is not passed on.
	    throw new IOException(UPDATE_CLASSPATH_ERROR);
	}
	finally{
	    // Closeable.close has no effect on a stream that is already closed, so after a normal run
	    // these calls do nothing.
	    if (br != null) br.close();
	    if (bw != null) bw.close();
	}
    }


    /** extacts all selected files to the destination directories.
     * For every module a pre-update script contained in the module is
     * started, if present. The pre-update script is allowed to veto
     * against the update process.
     * When the pre-update was ok, all files are written to the
     * destination directories.
     * @see ExtractingFilesPanel#handleProcessException(java.lang.Exception)
     * @see ExtractingFilesModel#extractZipFile(java.lang.String, java.lang.String)
     * @return Boolean.TRUE if successful, otherwise the exception that occurred
     * @exception Exception (s.o.)
     */

    public Object process()
	throws Exception
    {
	// wenn die modules sprachen enthalten, werden neue optionsproperties erzeugt
	if (updatesContainLanguages())
	    new OptionProperties();

	// wizardModel must be an UpdateWizardModel, because the selection is read from it.
	Vector selectedModules = ((UpdateWizardModel)wizardModel).getSelectedModules();

	// test wheter all selected modules can be extracted without problem
	testExtraction(selectedModules);

	int extractedFiles = 0;

	java.util.Enumeration e = selectedModules.elements();
	while (e.hasMoreElements()){
	    String zipFile="";
	    ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();
	    zipFile = moduleInfo.getLocalSourceDirectory() + "/" +moduleInfo.getFilename();

	    try{

		// The first module that fails ends the loop. Modules extracted before it stay installed,
		// and the exception is returned as the result rather than thrown.
		extractZipFile(zipFile,  moduleInfo.getDestinationDirectory());

		// A null, empty or "-" class path means the module adds nothing to the lax file.
		if ( moduleInfo.getClasspath() != null &&
		    !moduleInfo.getClasspath().equals("") &&
		    !moduleInfo.getClasspath().equals("-") ){

		    // Search order: Start.lax in the working directory, then Global.LAX_FILE, then the
		    // first *.lax in user.dir. If none exists, the name from Global.LAX_FILE is passed on.
		    File laxFile = new File("Start.lax");
		    if (!laxFile.exists()){
		        laxFile = new File(Global.LAX_FILE);
		        
			// wenn auch diese Datei nicht existiert,
			// wird im aktuellen verzeichnis ein *.lax gesucht.
			if (!laxFile.exists()){
			    String laxName = findLaxFile();
			    if (laxName != null)
				laxFile = new File(laxName);
			}
		    }



		    // Only the name is passed, and modifyClasspath looks for it under Global.PATHBASE.
		    modifyClasspath(laxFile.getName(), LAX_CLASSPATH_PROPERTY_NAME, moduleInfo);
		}
	    }
	    catch(Exception ex){
		ex.printStackTrace();
		return ex;
	    }
	}

	// wenn die updates keine sprachmodule enthalten, kann der wizard
	// sofort beendet werden. sonst folgt noch die sprachauswahl.
	if (!updatesContainLanguages())
	    ((UpdateWizardModel)wizardModel).setFinishable(true);

	return Boolean.TRUE;
    }

    /**
     * Returns the first name ending in ".lax", ignoring case, in File.list order, which is not
     * sorted.
     */
    private String findLaxFile(){
	File installationDirectory = new File(System.getProperty("user.dir"));
	String[] fileNames = installationDirectory.list();
	for (int i = 0; i < fileNames.length; i++) {
	    if (fileNames[i].toLowerCase().endsWith(".lax"))
		return fileNames[i];
	}
	return null;
    }

    private String replacePathSeparators(String path){
	String toReplace="";

	// Converts the other platform's list separator, e.g. "a.jar:b.jar" becomes "a.jar;b.jar" on
	// Windows.
	if (File.pathSeparator.equals(";")) toReplace = ":";
	if (File.pathSeparator.equals(":")) toReplace = ";";

	path = replaceString(path, toReplace, File.pathSeparator);

	// Converts file separators the same way, e.g. "lib/x.jar" becomes "lib\x.jar" on Windows, and
	// "lib\x.jar" becomes "lib/x.jar" on Unix.
	if (File.separator.equals("/")) toReplace = "\\";
	if (File.separator.equals("\\")) toReplace = "/";

	path = replaceString(path, toReplace, File.separator);

	return path;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an entry such as "../other/x" that lands
     * outside PATHBASE/destinationPath throws instead of returning a file.
     */
    private File getEntryDestination(String destinationPath, String entryName) throws IOException {
	File baseDir = new File(Global.PATHBASE + "/" + destinationPath);
	File destinationFile = new File(Global.PATHBASE + "/" + destinationPath + "/" + entryName);
	String basePath = baseDir.getCanonicalPath();
	String destPath = destinationFile.getCanonicalPath();
	// The trailing separator stops a sibling such as Start2 from passing the prefix test for
	// Start.
	String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	if (!destPath.equals(basePath) && !destPath.startsWith(basePrefix))
	    throw new IOException("Zip entry is outside of the destination directory: " + entryName);
	return destinationFile;
    }

	private String replaceString( String source, String toReplace, String replaceWith ){
		int index = -1;
		StringBuffer sb;
		// Replaces every occurrence, building a new string for each one.
		while ( (index=source.indexOf(toReplace) ) != -1 ){
			sb = new StringBuffer(source);
					sb.replace(index, index +toReplace.length(), replaceWith);
			source=sb.toString();
		}
		return source;
	}



    /**
     * Checks that all entries of the given modules can be written to their
     * destination directories before anything is extracted.
     */
public boolean testExtraction(Vector modules) throws Exception {
	Enumeration moduleEnumeration = modules.elements();
	ModuleInfo moduleInfo=null;

	while (moduleEnumeration.hasMoreElements()){
	    moduleInfo = (ModuleInfo)moduleEnumeration.nextElement();


	    String zipFileName = moduleInfo.getLocalSourceDirectory() + "/" + moduleInfo.getFilename();
	    File zippedFile = new File( zipFileName );
	    ZipFile zipFile = new ZipFile(zippedFile);
	    Enumeration entries = zipFile.entries();
	    ZipEntry entry=null;
	    while (entries.hasMoreElements()){
		entry= (ZipEntry) entries.nextElement();
		// Entries outside the destination throw here, before process extracts anything.
		File destinationFile = getEntryDestination(moduleInfo.getDestinationDirectory(), entry.getName());

		
		if (entry.getName().toLowerCase().endsWith("moduleinfo.dat") ||  // don't extract moduleinfo
		    entry.getName().toLowerCase().endsWith(UPDATE_SCRIPT_CLASS.toLowerCase() + ".class") // don't extract update script
		){
		}
		else{
		    // Create missing directories.
		    if (entry.isDirectory() && !destinationFile.exists() && !destinationFile.mkdirs())
		        throw new LogoIOException("cant create directory",
				      "An directory to extract the update files to couldn't be created.",
				      destinationFile);
				      
	            // Test if the existing destination file is writeable.
		    if (destinationFile.exists() && !destinationFile.canWrite())
				throw new LogoIOException("cantWrite",
								  "You don't have write permissions to one of the update directories.",
								  destinationFile);
	                    
	            // Create missing directories of the destination file.
		    if (!destinationFile.getParentFile().exists())
			    destinationFile.getParentFile().mkdirs();
			
		    
		    // Test if the new destination file is writeable.
	            if (!destinationFile.exists()){
	    		// A new file is probed by creating and then deleting it. Parent directories
	    		// created above remain in place.
	    		System.out.print("ExtractingFilesModel.test: Trying to creat file "+destinationFile + "...");
	    		boolean success = destinationFile.createNewFile();
    			System.out.println(success);
	    		if (success){
    			    System.out.print("                           Deleting file "+destinationFile + "...");
    			    success = destinationFile.delete();
		    	    System.out.println(success);
			}
			else{	
			    // If createNewFile returns false for a file that did not exist a moment before,
			    // this is reported as missing write permission.
			    throw new LogoIOException("cantWrite",
							  "You don't have write permissions to one of the update directories.",
							  destinationFile);
			}
		    }
		    

		}
	    }
	    zipFile.close();
	}
	// Problems are reported only by exceptions; true is the only value returned.
	return true;
    }



    /**
     * checks if one of the selected update modules contains new languages.
     * @return boolean false, if there is no language in the update file.
     */

    public boolean updatesContainLanguages(){
	Enumeration installedUpdates = ((UpdateWizardModel)getWizardModel()).getSelectedModules().elements();

	while (installedUpdates.hasMoreElements()){
	    // The type is lower-cased before comparing, so "Language" matches as well.
	    if ( ((ModuleInfo)installedUpdates.nextElement()).getType().toLowerCase().equals(LANGUAGE))
		return true;
	}
	return false;
    }


}
