package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.LogoProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * FileHistoryActionGroup
 * This ActionGroup represents the actions contained in the file history.
 */
public class FileHistoryActionGroup extends ActionGroup {

	public final static int HISTORY_SIZE = 8;
	/**
	 * FileHistoryActionGroup constructor
	 */
	public FileHistoryActionGroup() {
		this("");
	}
	
	/**
	 * FileHistoryActionGroup constructor
	 */
	public FileHistoryActionGroup(String name) {
		super(name);
		setNumbered(true);
	}

	/**
	 * Appends a member to our history. If necessary the object equal to action 
	 * is removed from the history.
	 * It´s checked if action already exists in our history. If this is true, we 
	 * delete the old entry, append action at first position.
	 * 
	 * @param action
	 */
	public void addAction(LogoAction action) {

		// Only OpenNamedDocumentAction entries are accepted; anything else is ignored without
		// notice.
		if (!(action instanceof OpenNamedDocumentAction))
			return;
		
			
		OpenNamedDocumentAction openNamedDocument = (OpenNamedDocumentAction) action;
		// Iterate a copy, because removeAction changes the live list.
		ArrayList actionsClone = (ArrayList) getActions().clone();
		Iterator i = actionsClone.iterator();

		while (i.hasNext()) {
			OpenNamedDocumentAction currentAction =
				(OpenNamedDocumentAction) i.next();

			if (currentAction.getDocument().equals(openNamedDocument.getDocument())) {
				removeAction(currentAction);
			}
		}

		// When full, the last entry is dropped without an event. With 8 entries index 7 goes, and
		// the new one is inserted at 0.
		if (getActionCount() == HISTORY_SIZE) {
			getActions().remove(getActionCount() - 1); // cut the lowest entry out of the history
		}

		addActionAt(openNamedDocument, 0); // now place action at first position
	}

	
	/**
	 * Loads the History from a properties file (LogoProperties.instance())
	 */
	public void loadHistory() {
		LogoProperties properties = LogoProperties.instance();

		String file;
		
		// Reads keys "file1" to "file8" and stops at the first missing or empty one.
		for (int i=1; i < HISTORY_SIZE+1; i++) {
			file = properties.getProperty("file" + i);

			// stop at the first missing entry
			if (file == null || file.equals(""))
				return;
		 	OpenNamedDocumentAction openNamedDocumentAction =
				new OpenNamedDocumentAction();
			openNamedDocumentAction.setOwner(getOwner());
			openNamedDocumentAction.setDocument(new File(file));
			// Uses addActionAt directly, so neither duplicate removal nor the size limit applies
			// here.
			addActionAt(openNamedDocumentAction, i-1);
		}
	}


	/**
	 * Writes the history to a properties file.
	 */
	public void storeHistory() {
		OpenNamedDocumentAction toStore;
		Iterator i;
		LogoProperties properties = LogoProperties.instance();

		int nr = 1;
		
		i = getActions().iterator();
		while (i.hasNext()) {
			toStore = ((OpenNamedDocumentAction) i.next());
			properties.setProperty("file" + nr , (toStore.getDocument()).getPath());
			nr++;
		}
	}

}
