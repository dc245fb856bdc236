/*
 * Model for tests with no file and no listeners. getFile always returns null and isModified always
 * returns false. setFile, setModified and the listener methods store nothing, so setting a value
 * never changes what the getters return.
 */
package DE.allevel.ad.net.test;

import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;

import java.io.File;

public class DummyModel implements Model {

	@Override
	public void addModelFileListener(ModelFileListener mfcl) {		
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public void removeModelFileListener(ModelFileListener mfcl) {	
	}

	@Override
	public void setFile(File file) {
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public void setModified(boolean modified) {		
	}

}
