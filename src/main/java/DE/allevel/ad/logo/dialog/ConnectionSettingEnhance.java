/*
 * Mixin whose default method compares the device's date with the PC's current date. On a mismatch
 * it asks the user, and on a confirmation it writes the PC date and time to the device. It then
 * shows a progress bar while waiting for the device restart.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import javax.swing.JOptionPane;

public interface ConnectionSettingEnhance {

	default void checkBMDate(DataTransfer dt) throws TransmissionFailedException, ExceptionAlreadyHandledException {
		// Index 0 is the day, 1 the 1-based month and 2 the two-digit year. Month and year are
		// shifted to Calendar form, so [15, 3, 24] becomes [15, 2, 2024] for 15 March 2024.
		int[] bmDate = dt.readDate();
		bmDate[1] --;
		bmDate[2] += 2000;
		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// Only day, month and year are compared; a wrong time of day alone raises no warning.
		if(bmDate[2] != calendar.get(Calendar.YEAR) || bmDate[1] != calendar.get(Calendar.MONTH) || bmDate[0] != calendar.get(Calendar.DAY_OF_MONTH)) {
			final LogoError dlg = new LogoError(null, "panel.connectionSetting.date.warning",
					"The current date of LOGO! is wrong,do you want to apply"
							+ " the PC time to LOGO! ? If not,"
							+ " the device may fail to connect to the cloud.",
					JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
		    final int result = dlg.display();
			// Only a dialog result of 2 writes the PC time; any other result leaves the device
			// unchanged.
			if (result == 2) {
			    // The order is day, 1-based month, two-digit year, minute, then hour, then weekday
			    // with Sunday as 0. For Tuesday 5 March 2024 at 14:07 that gives [5, 3, 24, 7, 14,
			    // 2].
			    int[] fValues = new int[6];
			    fValues[0] = calendar.get(Calendar.DAY_OF_MONTH);
			    fValues[1] = calendar.get(Calendar.MONTH) + 1;
			    fValues[2] = calendar.get(Calendar.YEAR) % 100;
			    fValues[3] = calendar.get(Calendar.MINUTE);
			    fValues[4] = calendar.get(Calendar.HOUR_OF_DAY);
			    fValues[5] = calendar.get(Calendar.DAY_OF_WEEK) - 1;	// 0->sun
				// The connection is rebuilt first if transmission is not possible right now.
				if(!dt.isTransmissionPossible(Application.getInstance().getApplicationSurface()))
					dt.rebuildConnection();
				dt.writeDate(fValues);
				final LogoProgressBar progressBar = new LogoProgressBar(
						Application.getInstance().getApplicationSurface().getWindow(),
						true);
				// The task sleeps BM_RESTART_DURATION milliseconds, disposes the progress bar and
				// returns null.
				Callable<Object> callable = new Callable<Object>() {
					@Override
					public DataTransfer call() throws Exception {
						//wait BM restart automatically
						Thread.sleep(BM_RESTART_DURATION);
						progressBar.dispose();
						return null;
					}
				};
				progressBar.display(callable);
			}
		}
	}

	//wait BM restart duration 3s
	int BM_RESTART_DURATION = 3000;
}
