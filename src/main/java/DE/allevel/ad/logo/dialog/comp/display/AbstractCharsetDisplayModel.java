/*
 * Display model that adds a stored character set number and reports whether MessageGlobalInfo
 * treats that set as bi-width.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Dimension;

/**
 * Abstract charset display model. Extends AbstractDisplayModel.
 */
public abstract class AbstractCharsetDisplayModel extends
		AbstractDisplayModel {

	protected int fCharSet;

	public AbstractCharsetDisplayModel(Dimension displayDimension) {
		super(displayDimension);
	}

	/**
	 * charset
	 */
	public int getCharSet() {
		return fCharSet;
	}

	public void setCharSet(int charset) {
		fCharSet = charset;
	}

	public boolean isBiWidthCharacterset() {
		return MessageGlobalInfo.isBiWidthCharSet(fCharSet);
	}
}
