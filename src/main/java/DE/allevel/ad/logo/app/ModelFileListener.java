/*
 * Callbacks for a model's file change, old and new, and its saved-state change.
 */
package DE.allevel.ad.logo.app;

import java.io.File;

/**
 * Interface ModelFileListener
 */
public interface ModelFileListener {

	void modelFileChanged(Model model, File oldFile, File newFile);

	void modelFileSavedStatusChanged(Model m, boolean oldState, boolean isSaved);
}
