/*
 * Declares three operations for implementers: a boolean-returning check, plus load and store of
 * field contents.
 */
package DE.allevel.ad.logo.dialog;

public interface PasswordPanel{

	public boolean checkFieldContents();

	public void loadFieldContents();

	public void storeFieldContents();

}
