/*
 * Describes the text editor to the application: its name, description, icon, the editor class to
 * instantiate, and the single plain-text file type it opens and saves.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

/**
 * <p>Gibt Informationen zum Editor zur&uuml;ck</p>
 *
 *
 */
public class TextEditorInfo extends EditorInfo
{

  /**
   * Erzeugt ein neue TextEditorInfo-Objekt
   *
   */
  public TextEditorInfo()
  {
    super();
    ImageScaleUtil.getInstance().getScaleIcon("Cut.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
    setDescription("Editor for manipulating text files");
    setEditorClassName("DE.allevel.ad.logo.textedit.TextEditor");
    setIconName("Cut.png");
    setName("Texteditor");
    setDocumentNameKey("Textdatei");

    // One FileType object fills all four roles below: loadable, default for loading, storable and
    // default for saving. So the editor reads and writes only "txt" files.
    FileType textFileType = FileType.getFileType("txt", "Textdatei", ImageScaleUtil.getInstance().getScaleIcon("Cut.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
    addLoadableFileType(textFileType);
    setDefaultLoadFileType(textFileType);
    addStorableFileType(textFileType);
    setDefaultFileType(textFileType);
  }

}
