/*
 * Tracks the current wizard step as an index into an array of step models. next() moves forward,
 * fills the new slot from the previous step's successor and lets it prepareData; previous() just
 * steps back. canNext checks for a successor, and canPrevious checks for an index above zero.
 * finish() stores the data of the steps before the current one.
 */
package DE.allevel.ad.logo.dialog.wizard;

public abstract class WizardModel {
	protected int currentPanelModel;

	protected WizardPanelModel[] panelModels;

	protected String title = "wizard";

	public boolean canCancel() {
		return true;
	}

	public abstract boolean canFinish();

	public boolean canNext() {
		return (this.getCurrentPanelModel().getNextPanelModel() != null);
	}

	public boolean canPrevious() {
		return (currentPanelModel > 0);
	}

	public Object finish() {
		// can be overridden
		for (int i = 0; i < this.getCurrentPanelModelIndex(); i++)
			panelModels[i].storeData();
		return Boolean.TRUE;
	}

	public WizardPanelModel getCurrentPanelModel() {
		return panelModels[currentPanelModel];
	}

	public int getCurrentPanelModelIndex() {
		return currentPanelModel;
	}

	public String getTitle() {
		return title;
	}

	public WizardPanelModel next() {
		WizardPanelModel panelModel = getCurrentPanelModel();
		currentPanelModel++;
		if (panelModel.getNextPanelModel() != null) {
			panelModels[currentPanelModel] = panelModel.getNextPanelModel();
		}
		getCurrentPanelModel().prepareData();
		return getCurrentPanelModel();
	}

	public WizardPanelModel previous() {
		currentPanelModel--;
		return panelModels[currentPanelModel];
	}

	public void setTitle(String newTitle) {
		title = newTitle;
	}
}
