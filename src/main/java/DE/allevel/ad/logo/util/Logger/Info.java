/*
 * Holds a localisable message: a key looked up through Language, optional format parameters, the
 * source it came from and a list of extra objects. getMessage passes the key as both the lookup
 * key and the default.
 */
package DE.allevel.ad.logo.util.Logger;

import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;

public class Info {
  
  protected LocalizedInfo fSource;
  protected String fMsgKey;
  private ArrayList fAdditionalInfo;
  private Object[] fMsgParameter;
  
  public Info(LocalizedInfo source, String msgKey) {
    // Delegates with null, so the extra-info list starts out holding one null entry.
    this(source, msgKey, null);
  }
  
  public Info(LocalizedInfo source, String msgKey, Object additionalInfo) {
    fSource = source;
    fMsgKey = msgKey;
    getAdditionalInfo().add(additionalInfo);
  }
  
  public Info(LocalizedInfo source, String msgKey, Object[] msgParameter, Object additionalInfo) {
    fSource = source;
    fMsgKey = msgKey;
    fMsgParameter = msgParameter;
    getAdditionalInfo().add(additionalInfo);
  }
  
  public String getMsgKey() {
    return fMsgKey;
  }
  
  public ArrayList getAdditionalInfo() {
    // Created on first use. Every constructor goes through here, so callers never get null back.
    if ( fAdditionalInfo == null ) {
      fAdditionalInfo = new ArrayList();
    }
    return fAdditionalInfo;
  }

  public ArrayList addAdditionalInfo(Object element) {
    ArrayList list = getAdditionalInfo();
    list.add(element);
    return list;
  }

  public String getMessage() {
    String key = getMsgKey();
    // Without parameters the plain lookup is used; otherwise they are handed to the formatting
    // overload.
    if ( fMsgParameter == null ) {
      return Language.getString(key, key);
    }
    return Language.getString(key, key, fMsgParameter);
  }

  public LocalizedInfo getSource() {
    return fSource;
  }
  
  public void setMsgKey(String msgKey) {
    fMsgKey = msgKey;
  }

  public void setSource(LocalizedInfo source) {
    fSource = source;
  }
  
}
