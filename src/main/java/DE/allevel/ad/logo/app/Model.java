/*
 * Contract for a model bound to a File, with a modified flag and file listeners.
 */
package DE.allevel.ad.logo.app;

import java.io.File;

/**
 * Interface Model
 * 
 */
public interface Model {

	void addModelFileListener(ModelFileListener l);

	/**
	 * @return File
	 */
	File getFile();

	void removeModelFileListener(ModelFileListener l);

	void setFile(File f);
	boolean isModified();
	void setModified(boolean isModified);
}
