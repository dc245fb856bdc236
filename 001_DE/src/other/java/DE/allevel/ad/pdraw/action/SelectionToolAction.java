package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoSelectionTool;

import javax.swing.Action;

/** This action is selects the selection tool. The tool modes for selection
 * are performed by this tool.
 */
public class SelectionToolAction extends ToolSelectionAction{

    /** ctor
     */
    public SelectionToolAction() {
        super();

        // set properties for the displayed text
        putValue(Action.NAME,
		"Ottos Selektionstool");
        putValue("textKey",
                "pdraw.app.createTools.selection");

        putValue(Action.SMALL_ICON,
		Global.getIcon("Selection.gif"));

        // One tool instance is created here and reused every time the action is selected.
        fLogoSelectionTool = new LogoSelectionTool();
    }
	protected LogoSelectionTool fLogoSelectionTool;

    /**
     * Own tool management is needed.
     */
    @Override
    public boolean doIt(){
        // When selected, the tool is handed to LogoComfort with its localized name and this
        // action. Deselection falls back to the superclass.
        if (isSelected()) {
            ((LogoComfort)getOwner()).setTool (fLogoSelectionTool,
                Language.getString("pdraw.app.createTools.selection","selection tool"),this);
        }
        else {
            super.doIt();
        }
        // Success is reported in both branches.
        return true;
    }

    public LogoSelectionTool getSelectionTool() {
        return fLogoSelectionTool;
    }
}
