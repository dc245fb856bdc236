package DE.allevel.ad.logo.dialog.comp;

/**
 * DataTransferListener declare an interface, which enables related panel of
 * DataTransferPanel and data table can communicate.
 * 
 */
public interface DataTransferListener {
	/**
	 * Invoked when something related to the data transfer has been changed.
	 */
	public void changeToBeDoneInLogo();
}
