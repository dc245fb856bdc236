/*
 * Lets the user type or browse for the path of the program used to open the help file, and keeps
 * it in the application properties under logo.helpApplication. The panel uses absolute
 * positioning. Lazy getters create a bordered panel holding a text field and a browse button, plus
 * a read-only info text area. The browse button opens an AWT file dialog whose chosen directory
 * and file fill the text field. loadFieldContents reads the stored path, defaulting to
 * AcroRd32.exe, and storeFieldContents writes it back.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GetFileNamePanel extends DataInputPanel implements ActionListener
{
    private BorderJPanel borderPanel = null;
    private JButton btnOpenFileDialog = null;
    private JTextField fileNameTextField = null;
    private JTextArea infoTextField = null;
    /**
     * This is the owner of the file dialog. Only the Frame constructor sets it, after initialize,
     * so with the no-argument constructor it stays null.
     */
    Frame fFrame = null; 
    
    public GetFileNamePanel()	
    {
        super();
        initialize();
    }
        
    public GetFileNamePanel(Frame frame)	
    {
        super();
        initialize();
        fFrame = frame;
    }
        
    public void actionPerformed(ActionEvent e)
    {
        // initConnections wires only the browse button to this listener.
        if (e.getSource() == getBtnOpenFileDialog())
        {
            openFileDialogAction(e);
        }
    }
    
    public void btnOpenFileDialog_ActionPerformed()
    {
        FileDialog dialog = new FileDialog(fFrame, "Open File...", FileDialog.LOAD);
        dialog.show();
        // getFile returns null when the dialog is cancelled, which leaves the text field
        // unchanged. Otherwise the field gets the directory and file name joined as-is.
        String filename = dialog.getFile();
        if (filename != null)
        {
            String directory = dialog.getDirectory();
            fileNameTextField.setText(directory + filename);
        }
    }
    
    private void openFileDialogAction(ActionEvent event)
    {
        try
        {
            btnOpenFileDialog_ActionPerformed();
        }
        catch (Throwable exception)
        {
            this.handleException(exception);
        }
    }
    
    /**
     * Created on first call. It adds the text field and button into itself, so the first call also
     * creates those two through their getters.
     */
    private BorderJPanel getBorderPanel()
    {
        if (borderPanel == null)
        {
            try
            {
                borderPanel = new BorderJPanel();
                borderPanel.setName("BorderPanel");
                // The bounds are absolute because the panel uses a null layout. The text field's
                // and button's coordinates are relative to this border panel.
                borderPanel.setBounds(16, 152, 418, 74);
                borderPanel.setTitle("Path and Filename to start AcrobatReader");
                this.getBorderPanel().add(this.getFileNameTextField(), this.getFileNameTextField().getName());
            	this.getBorderPanel().add(this.getBtnOpenFileDialog(), this.getBtnOpenFileDialog().getName());
            }
            catch (Throwable exception)
            {
                this.handleException(exception);
            }
        }
        return borderPanel;
    }
    
    /**
     * Like the other getters, it creates its component once and returns the same instance on every
     * later call.
     */
    private JButton getBtnOpenFileDialog()
    {
        if (btnOpenFileDialog == null)
        {
            try
            {
                btnOpenFileDialog = new JButton();
                btnOpenFileDialog.setName("BtnOpenFileDialog");
                btnOpenFileDialog.setText("...");
                btnOpenFileDialog.setBounds(375, 25, 23, 25);
            }
            catch (Throwable exception)
            {
                this.handleException(exception);
            }
        }
        return btnOpenFileDialog;
    }
    
    private JTextField getFileNameTextField()
    {
        if (fileNameTextField == null)
        {
            try
            {
                fileNameTextField = new JTextField();
                fileNameTextField.setName("FileNameTextField");
                fileNameTextField.setBounds(12, 25, 350, 25);
            }
            catch (Throwable exception)
            {
                this.handleException(exception);
            }
        }
        return fileNameTextField;
    }
    
    private JTextArea getInfoTextField()
    {
        if (infoTextField == null)
        {
            try
            {
                infoTextField = new JTextArea();
                infoTextField.setName("InfoTextField");
                infoTextField.setLineWrap(true);
                // This is placeholder text; setLabels replaces it with the translated info text at
                // the end of initialize.
                infoTextField.setText("gfhf\njhkhdjfg");
                infoTextField.setBounds(16, 19, 418, 123);
                infoTextField.setEditable(false);
            }
            catch (Throwable exception)
            {
                this.handleException(exception);
            }
        }
        return infoTextField;
    }
    
    public Dimension getPreferredSize()
    {
        return new Dimension(450,250);
    }
    
    /**
     * Gets the title for this DataInputPanel.
     * 
     * @return The title.
     */
    public String getTitle()
    {
        return Language.getString("dialog.getFileName.title", "GetFileName");
    }
    
    private void handleException(Throwable exception)
    {
    }
    
    private void initConnections() throws Exception
    {
        this.getBtnOpenFileDialog().addActionListener(this);
    }
    
    private void initialize()
    {
        try
        {
            this.setName("GetFileName");
            // With a null layout, every child is placed only by its own setBounds.
            this.setLayout(null);
            this.setSize(450, 245);
            // Calling the getters here creates the whole component tree before initConnections
            // attaches the listener and setLabels sets the texts.
            this.add(this.getBorderPanel(), this.getBorderPanel().getName());
            this.add(this.getInfoTextField(), this.getInfoTextField().getName());
            initConnections();
        }
        catch (Throwable exception)
        {
            this.handleException(exception);
        }
        // set labels of components to specific language.
        this.setLabels();
    }
    
    /**
     * Loads the path of the help application.
     *
     */
    public void loadFieldContents()
    {
        // Shows the stored path, or AcroRd32.exe when no path is stored.
        this.getFileNameTextField().setText(LogoProperties.instance().getProperty("logo.helpApplication", "AcroRd32.exe"));
    }
     
    /**
     * Opens the panel in a standalone window without an owner frame. The window takes the 450 by
     * 245 size set in initialize.
     */
    public static void main(String[] args)
    {   
        try
        {
            JFrame frame = new JFrame();
            GetFileNamePanel aGetFileName;
            
            aGetFileName = new GetFileNamePanel();
            frame.getContentPane().add("Center", aGetFileName);
            frame.setSize(aGetFileName.getSize());
            frame.setVisible(true);
        }
        catch (Throwable exception)
        {
            System.err.println("Exception occurred in main() of javax.swing.JPanel");
            exception.printStackTrace(System.out);
        }
    }
    
    /**
     * Sets the labels.
     *
     */
    public void setLabels()
    {      
        // Uses the fields directly rather than the getters, so it relies on initialize having
        // created the border panel and info area first.
        this.borderPanel.setTitle(Language.getString("dialog.getFileName.panelText", "Path and Filename to start AcrobatReader"));
        this.infoTextField.setText(Language.getString("dialog.getFileName.infoText", "To open Helpfile I need an AcrobatReader.\n Please tell me the Path and Filename of your AcrobatReader.\n(Normaly the name is: AcroRd32.exe)"));
    }
    
    /**
     * Stores the field contents.
     *
     */ 
    public void storeFieldContents()
    {
        String fileName = this.getFileNameTextField().getText();
        // An empty field leaves the stored path unchanged, and the properties are saved only when
        // a value was set.
        if (fileName.length() > 0)
        {
            LogoProperties.instance().setProperty("logo.helpApplication", fileName);
            LogoProperties.instance().saveProperties();
        }
    }
}
