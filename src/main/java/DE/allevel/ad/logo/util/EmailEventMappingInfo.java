/*
 * Serializable list of e-mail entries, filled in call order by addEmailEventMapping and emptied by
 * clear. getMappingInfo hands out the live Vector, so callers see the same list and can change it.
 */
package DE.allevel.ad.logo.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * The e-mails a program sends: for each trigger, the subject, the content and the receiver
 * groups, in the order they are written to the device.
 */
public class EmailEventMappingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<EmailEventInfo> mappingInfo = new Vector<EmailEventInfo>();

	public static class EmailEventInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int triggerId;
		public String emailSubject;
		public String emailContent;
		/** One flag (0 or 1) per receiver group, the highest group first. */
		private Vector<Integer> receiverGroup = new Vector<Integer>();

		/**
		 * Returns the stored Vector itself, so changes made through it alter this entry.
		 */
		public Vector<Integer> getReceiverGroup() {
			return receiverGroup;
		}

		public void setReceiverGroup(Vector<Integer> receiverGroup) {
			this.receiverGroup = receiverGroup;
		}
	}

	public Vector<EmailEventInfo> getMappingInfo() {
		return mappingInfo;
	}

	public void clear() {
		mappingInfo.clear();
	}

	public void addEmailEventMapping(int triggerId, String emailSubject, String emailContent,
			Vector<Integer> receiverGroup) {
		EmailEventInfo info = new EmailEventInfo();
		info.triggerId = triggerId;
		info.emailSubject = emailSubject;
		info.emailContent = emailContent;
		// The caller's Vector is stored as is, not copied, so later changes to it show in this
		// entry; null is stored too.
		info.setReceiverGroup(receiverGroup);
		mappingInfo.add(info);
	}
}
