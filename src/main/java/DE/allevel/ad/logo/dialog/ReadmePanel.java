/*
 * Shows a ladder diagram readme, read from the classpath, in a read-only, line-wrapped text area,
 * with a check box below it. loadFieldContents fills the text line by line and shows the exception
 * text if reading fails. storeFieldContents sets the LogoProperties entry
 * dialog.dontShowLadderDiagramReadme to true only when the box is checked.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that represents the kop readme file.
 */

public class ReadmePanel extends DataInputPanel
{
    protected JCheckBox dontShowMessageAgain;
    
    // The readme is shown in a JTextArea.
    protected JTextArea messageTextArea = new JTextArea();
    
    /**
     * Resource name, looked up at the classpath root by prefixing "/".
     */
    private static String KOP_README_NAME = "Readme LadderDiagram.txt";

    public ReadmePanel()
    {
        super();
        
        messageTextArea.setEditable(false);
        messageTextArea.setLineWrap(true);
        
        dontShowMessageAgain = new JCheckBox();
        
        setLayout(new BorderLayout());
        add(dontShowMessageAgain, BorderLayout.SOUTH);
        add(new JScrollPane(messageTextArea), BorderLayout.CENTER);
    }
    
    public String getTitle()
    {
        return Language.getString("dialog.readme.ladderDiagramReadme.title", "Readme ladder diagram");
    }
    
    public void loadFieldContents()
    {
        try
        {
            // A missing resource ends in an exception, whose text
            // is then shown instead of the readme.
            InputStream readme = this.getClass().getResourceAsStream("/" + KOP_README_NAME);
            // try-with-resources closes the reader, and with it the stream, even when reading
            // fails.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(readme)))
            {
                String line = null;
                while((line = reader.readLine()) != null)
                {
                    // append adds to the existing text, so each call to loadFieldContents adds the
                    // readme again instead of replacing it.
                    messageTextArea.append(line + "\n");
                }
            }
        }
        catch(Exception e)
        {
            // Replaces any partly appended text with the exception's class and message.
            messageTextArea.setText(e.toString());
        }
    }
    
    public void setLabels()
    {
        super.setLabels();
        dontShowMessageAgain.setText(Language.getString("dialog.readme.dontShowMessageAgain", "Do not show this message again."));
    }
    
    public void storeFieldContents()
    {
        // An unchecked box writes nothing, so an earlier stored true is not reset here.
        if(dontShowMessageAgain.isSelected())
        {
            LogoProperties.instance().setProperty("dialog.dontShowLadderDiagramReadme", Boolean.TRUE.toString());
        }
    }
}
