/*
 * Contract for clipboard content that carries a payload, its CopyDataType and extra attributes
 * stored by key.
 */
package CH.ifa.draw.util;

public interface CopyDataTransfer {

	public Object getContent();
	public CopyDataType getDataType();
	public void setDataType(CopyDataType dataType);
	public void setContent(Object content);

	public void addAttribute(String key, Object attribute);
	public Object getAttribute(String key);
}
