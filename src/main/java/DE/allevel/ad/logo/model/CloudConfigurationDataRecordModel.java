/*
 * Plain holder. The record list starts empty, and setRecord replaces it with the caller's list
 * itself.
 */
package DE.allevel.ad.logo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud data records read from a version 8.4 device with their format style.
 */
public class CloudConfigurationDataRecordModel {

	private int formatStyle;

	private int itemCount;

	/**
	 * getRecord returns this list itself, so adding to it changes the model.
	 */
	private List<CloudConfigurationDataRecord84> record = new ArrayList<CloudConfigurationDataRecord84>();

	public int getFormatStyle() {
		return formatStyle;
	}

	public void setFormatStyle(int formatStyle) {
		this.formatStyle = formatStyle;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public List<CloudConfigurationDataRecord84> getRecord() {
		return record;
	}

	public void setRecord(List<CloudConfigurationDataRecord84> record) {
		this.record = record;
	}
}
