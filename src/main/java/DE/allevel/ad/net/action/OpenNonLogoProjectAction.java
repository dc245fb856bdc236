/*
 * Opens the diagram file of the selected non-Logo device with the desktop's associated
 * application. If the device has no diagram path, it shows the device's settings dialog instead.
 * setSelectedDevice must be called first; with no device, doIt does nothing and still returns
 * true. The file is opened on a new thread. If Desktop.open throws IOException, Windows falls back
 * to the system "Open with" chooser, and other platforms show an error.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.NonLogoDeviceSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.NonLogoDevice;

import com.sun.jna.Platform;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class OpenNonLogoProjectAction extends LogoAction {
	
	private NonLogoDevice fSelectedDevice = null;

	public OpenNonLogoProjectAction() {
	}

	@Override
	public boolean doIt() {
		if(fSelectedDevice != null){
			if(!Util.isEmptyString(fSelectedDevice.getDiagramPath())){
			// Opening runs off the calling thread, so doIt returns true before the file is
			// actually open.
			Thread processTread = new Thread() {
				public void run() {
					try {
						processNonLogoAction();
					} catch (IOException e1) {
						// No opener for the file type
						try {
							// Only an IOException leads to this fallback. A RuntimeException from
							// Desktop itself is just printed below.
							processNativeOpenProject();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (java.lang.UnsupportedOperationException e) {
							// no associate application
							new LogoError(null, "EditDevicePropertiesAction.noappAssociate", "no app open").display();
							// Thrown by processNativeOpenProject on any platform other than
							// Windows, which ends up here as an error message.
							return;
						}
					} catch (RuntimeException e) {
						// Not Supported OS
						e.printStackTrace();
					}
				}
			};
			processTread.start();
			}else{
				// display dialog for user to select Diagram

				DataInputPanel panel = new NonLogoDeviceSettingPanel(fSelectedDevice);
				// Opens an OK/Cancel/Help dialog around the device's settings panel, titled with
				// the device name in brackets.
				SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
				dlg.setTitle(Language.getString("EditDevicePropertiesAction.deviceProperties", "Device properties") 
						+ "[" + fSelectedDevice.getName() + "]");
				dlg.setConsiderPreferedSize(true);
				dlg.show();
				}
		}
		return true;
	}

	private void processNonLogoAction() throws IOException {
		String filePath = fSelectedDevice.getDiagramPath();
		Desktop.getDesktop().open(new File(filePath));
	}

	private void processNativeOpenProject() throws InterruptedException, IOException {
		String filePath = fSelectedDevice.getDiagramPath();
		
		if (Platform.isWindows())
		{
			// The shell32 OpenAs_RunDLL entry shows the "Open with" chooser for the file. The
			// drawing is redrawn, and then this worker thread waits for the chooser process to
			// exit.
			String[] cmds = {"rundll32", "shell32.dll,OpenAs_RunDLL", filePath};
			Process p = Runtime.getRuntime().exec(cmds);
				getDrawingView().drawing().forceUpdate();
			p.waitFor();
		}else{
			throw new UnsupportedOperationException();
		}
	}

	public void setSelectedDevice(NonLogoDevice selDevice) {
		fSelectedDevice = selDevice;
		
	}
	
}
