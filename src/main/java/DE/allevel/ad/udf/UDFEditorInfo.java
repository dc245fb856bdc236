/*
 * Registers the UDF editor: its description, icon, editor class, display names, and the "lma" file
 * type, which is the default both for loading and for storing.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class UDFEditorInfo extends EditorInfo {

	public UDFEditorInfo() {
		setDescription("Editor to manipulate UDFs.");
		setIconName("UDFFile.png");
		// The editor class is given as a qualified name string, so renaming or moving that class
		// means changing this text.
		setEditorClassName("DE.allevel.ad.udf.LogoComfortUDF");
		setName(Language.getString("editor.name.udfEditor", "UDF Editor"));
		setDocumentNameKey("editor.documentName.udfEditor");
		setDocumentNameDefault("UDF diagram");

		FileType macroFileType = 
			FileType.getFileType(
				"lma",
				Language.getString("dialog.fileChooser.makroFiles", "LOGO! UDF files"),
				ImageScaleUtil.getInstance().getScaleIcon("UDFFile.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE)
			);

		addLoadableFileType(macroFileType);
		setDefaultLoadFileType(macroFileType);

		addStorableFileType(macroFileType);
		setDefaultFileType(macroFileType);
	}
}
