/*
 * A progress indicator for a save that also carries three flags telling the code that uses it
 * whether to close the project, whether to create a new project, and whether the save is a
 * save-as. Each constructor passes the parent, plus whichever of title, message and min/max range
 * it takes, to the matching NetProgressIndicator constructor, then stores the flags. There are no
 * setters, so the flags are fixed once constructed and can only be read through the three getters.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Container;

/**
 * Save progress indicator
 */
public class SaveNetProgressIndicator extends NetProgressIndicator {

	private static final long serialVersionUID = 4022771558409519201L;
	/** If needs to close project after saving */
	private boolean isCloseProject = false;
	/** If needs to create new project after saving */
	private boolean isNeedNewProject = true;
	/** If this action is a save as action */
	private boolean isSaveAs = false;

	public SaveNetProgressIndicator(boolean isCloseProject,
			boolean isNeedNewProject, boolean isSaveAs, Container parent,
			String title, String message, int min, int max) {
		// The superclass is built first and the flags are assigned afterwards. Any superclass
		// constructor code that reads these getters would therefore see the field defaults, not
		// the passed values.
		super(parent, title, message, min, max);
		this.isCloseProject = isCloseProject;
		this.isNeedNewProject = isNeedNewProject;
		this.isSaveAs = isSaveAs;
	}

	public SaveNetProgressIndicator(boolean isCloseProject,
			boolean isNeedNewProject, boolean isSaveAs, Container parent,
			String title, String message) {
		super(parent, title, message);
		this.isCloseProject = isCloseProject;
		this.isNeedNewProject = isNeedNewProject;
		this.isSaveAs = isSaveAs;
	}

	public SaveNetProgressIndicator(boolean isCloseProject,
			boolean isNeedNewProject, boolean isSaveAs, Container parent,
			String title) {
		super(parent, title);
		this.isCloseProject = isCloseProject;
		this.isNeedNewProject = isNeedNewProject;
		this.isSaveAs = isSaveAs;
	}

	public SaveNetProgressIndicator(boolean isCloseProject,
			boolean isNeedNewProject, boolean isSaveAs, Container parent) {
		super(parent);
		this.isCloseProject = isCloseProject;
		this.isNeedNewProject = isNeedNewProject;
		this.isSaveAs = isSaveAs;
	}

	public boolean isCloseProject() {
		return isCloseProject;
	}

	public boolean isSaveAs() {
		return isSaveAs;
	}
	
	public boolean isNeedNewProject(){
		return isNeedNewProject;
	}

}
