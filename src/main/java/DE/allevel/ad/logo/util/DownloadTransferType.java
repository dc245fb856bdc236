/*
 * Plain three-value enum with no fields or methods of its own.
 */
package DE.allevel.ad.logo.util;

/**
 * How programs go to devices: one program to one device, one program to several devices, or the
 * programs of a network project each to its own device.
 */
public enum DownloadTransferType {
	SINGLE, SINGLE_TO_MULTI, MULTI_TO_MULTI
}
