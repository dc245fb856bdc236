/*
 * Holds the ordered steps of a wizard and the index of the current one, and answers the dialog's
 * questions about which buttons may be used. next takes the following step from the current panel
 * model, stores it in the next array slot and prepares its data; previous only moves the index
 * back. finish stores the data of every step from the first up to the current one. Subclasses fill
 * panelModels and decide canFinish.
 */
package DE.allevel.ad.logo.dialog.wizard;

public abstract class WizardModel {

    /**
     * Array with instances of the panel models.
     */
    protected WizardPanelModel[] panelModels;

    /**
     * Index of current panel model
     */
    protected int currentPanelModel;

    /**
     * Holds the string title for the wizard dialog.
     */
    protected String title = "wizard";

    public boolean canCancel() {
        return true;
    }

    public abstract boolean canFinish();

    public boolean canNext() {
        // Next is possible exactly when the current panel model names a following model.
        return getCurrentPanelModel().getNextPanelModel() != null;
    }

    public boolean canPrevious() {
        return currentPanelModel > 0;
    }

    public Object finish() {
        // The bound is inclusive, so at index 2 the steps 0, 1 and 2 store their data.
        for (int i = 0; i <= this.getCurrentPanelModelIndex(); i++) {
            panelModels[i].storeData();
        }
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
        WizardPanelModel model = getCurrentPanelModel();
        if (model.getNextPanelModel() != null) {
            currentPanelModel++;
            // The following model is written into the new slot, so the array records the steps
            // actually taken and previous returns to them; the array must have room for that slot.
            panelModels[currentPanelModel] = model.getNextPanelModel();
            getCurrentPanelModel().prepareData();
            return getCurrentPanelModel();
        } else {
            return null;
        }
    }

    public WizardPanelModel previous() {
        // No bound check is made; callers must ensure canPrevious is true, otherwise index -1 is
        // read.
        currentPanelModel--;
        return panelModels[currentPanelModel];
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }
}
