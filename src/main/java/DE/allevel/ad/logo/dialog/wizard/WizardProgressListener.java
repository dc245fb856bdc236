/*
 * Callback that receives progress updates from a ProgressInfo during a wizard step.
 */
package DE.allevel.ad.logo.dialog.wizard;

import java.util.EventListener;

public interface WizardProgressListener extends EventListener {
	void setProgress(Object source, ProgressInfo progressInfo);
}
