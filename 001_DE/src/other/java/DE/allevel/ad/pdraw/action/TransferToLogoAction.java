/*
 * Downloads the current program to the device behind a progress dialog. doIt builds a
 * ProgressIndicator over the owner's window, asks the owner to download with it and disposes it
 * afterwards. setEnabled keeps the action off in the demo version.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Action for downloading the actual programm from PC to device.
 *
 * @see DE.allevel.ad.logo.dialog.comp.ProgressIndicator
 */
public class TransferToLogoAction extends LogoAction {

    public TransferToLogoAction() {
        putValue(Action.NAME, "toLogo");
        putValue("textKey", "extra.transfer.toLogo");
        putValue(Action.SMALL_ICON, Global.getIcon("Download.gif"));
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    public boolean doIt() {
        ProgressIndicator progressFrame =
            new ProgressIndicator(
                ((LogoComfort) getOwner()).getApplicationSurface().getWindow());
        // Title and note come from language keys, with the given English text as fallback.
        progressFrame.setTitle(
            Language.getString(
                "msg.com.downloadTo",
                "PC --> Device",
                Language.getString("hardware.family.name", "Device")));
        progressFrame.setNote(Language.getString("msg.datatransfer","Tranfering data..."));
        
        try {
            ((LogoComfort) getOwner()).download(progressFrame);
            if (Global.fun) {
                SoundProxy.getInstance().getClip("TransferOk.au").play();
            }
        } finally {
            // Disposing in finally closes the progress dialog even if the download throws; the
            // exception still propagates, and the sound plays only after the download returns
            // normally.
            progressFrame.dispose();
        }
        
        return true;
    }

    public boolean needsWaitCursor() {
        return true;
    }

    public synchronized void setEnabled(boolean newValue) {
        // In the demo version the requested value is ignored and the action stays disabled.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }
    
}
