/*
 * Shows a modeless progress dialog whose content is this panel: a message label, an indeterminate
 * progress bar and a second label for a percentage text, stacked in one grid column. Every
 * constructor hands its arguments to the superclass and then calls getDialog. getDialog creates
 * the dialog once, owned by the parent when that is a JDialog or JFrame, and centres it over the
 * parent. setTitle and setVisible act on that dialog, so they depend on getDialog having run,
 * while the range and value setters only forward to the bar. A main method and a SwingWorker
 * subclass show the dialog during a four-second loop and dispose it when the loop ends.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class NetProgressIndicator extends ProgressIndicator {
    
    private static final long serialVersionUID = 5677759201712351722L;
    
    public NetProgressIndicator(Container parent) {
        super(parent);
        getDialog();
    }
    
    public NetProgressIndicator(Container parent,
                                String title) {
        super(parent,
                title);
        getDialog();
    }
    
    public NetProgressIndicator(Container parent,
                                String title,
                                String message) {
        super(parent,
                title,
                message);
        getDialog();
    }
    
    public NetProgressIndicator(Container parent,
                                String title,
                                String message,
                                int min,
                                int max) {
        super(parent,
                title,
                message,
                min,
                max);
        getDialog();
    }
    
    @Override
    protected void initComponents() {
        
        // The message row takes weighty 5 while the other rows take 0, so all extra height goes to
        // the message label and the bar and percent label keep their preferred heights.
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);
        setSize(500,
                100);
        
        lMessage = new JLabel();
        // A single space rather than an empty text keeps the label's preferred height at one text
        // line.
        lMessage.setText(" ");
        lMessage.setHorizontalAlignment(JLabel.CENTER);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 5D;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,
                0,
                0,
                0);
        gridBagLayout.setConstraints(lMessage,
                gbc);
        add(lMessage);
        
        jProgressBar = new JProgressBar();
        jProgressBar.setValue(0);
        // Indeterminate mode animates the bar without a known end, so values passed to setValue do
        // not show while this mode stays on.
        jProgressBar.setIndeterminate(true);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;
        // Insets of 10 and 15 pixels keep the bar off the left and right edges, while both labels
        // span the full width.
        gbc.insets = new Insets(0,
                10,
                0,
                15);
        gridBagLayout.setConstraints(jProgressBar,
                gbc);
        add(jProgressBar);
        
        lPercent = new JLabel();
        lPercent.setHorizontalAlignment(JLabel.CENTER);
        lPercent.setText(" ");
        // These bounds are replaced when GridBagLayout lays out the panel, so the grid constraints
        // below decide the label's place.
        lPercent.setBounds(0,
                103,
                500,
                34);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0D;
        gbc.weighty = 0D;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,
                0,
                2,
                0);
        gridBagLayout.setConstraints(lPercent,
                gbc);
        add(lPercent);        
    }
    
    @Override
    protected JDialog getDialog() {
        
        // The dialog is built only on the first call; because the constructors make that call,
        // later calls return the same instance.
        if (fDialog == null) {
            // A JDialog parent gets a non-modal child and a JFrame parent uses the two-argument
            // constructor, which is also non-modal. Any other parent, including null, gives a
            // dialog without owner.
            if (fParent instanceof JDialog) {
                fDialog = new JDialog((JDialog)fParent,
                        fTitle,
                        false);
            } else if (fParent instanceof JFrame) {
                fDialog = new JDialog((JFrame)fParent,
                        fTitle);
            } else {
                System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
                fDialog = new JDialog();
                
            }
            fDialog.setContentPane(this);
            // The dialog is sized before centring because the offset below uses the dialog's own
            // bounds.
            fDialog.setSize(400,
                    100);
            // center dialog relative to father component
            if (fParent != null) {
                Rectangle bounds = fParent.getBounds();
                Rectangle abounds = fDialog.getBounds();
                // Example: a parent at (100, 50) sized 800 by 600 and a dialog of 400 by 100 give
                // a location of (100 + 200, 50 + 250) = (300, 300).
                fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2,
                        bounds.y + (bounds.height - abounds.height) / 2);
            }
        }
        return fDialog;
    }
    
    @Override
    public void setMaximum(int max) {
        jProgressBar.setMaximum(max);
    }
    
    @Override
    public void setMinimum(int min) {
        jProgressBar.setMinimum(min);
    }
    
    @Override
    public void setValue(int value) {
        jProgressBar.setValue(value);
    }
    
    @Override
    public void setTitle(String title) {
        fTitle = title;
        // Relies on fDialog already existing, which the constructors ensure.
        fDialog.setTitle(title);
    }
    
    @Override
    public void setVisible(boolean visible) {
        fDialog.setVisible(visible);
        // The dialog is shown or hidden first; the panel's own visibility is passed to the
        // superclass only when it differs from the requested state.
        if (visible != isVisible()) {
            super.setVisible(visible);
        }
    }

    /**
     * Demo entry point: each button press opens a new indicator over the frame and runs a
     * background worker. The action returns at once, as the printed line shows.
     */
    public static void main(String[] args) {
        final JFrame theFrame = new JFrame("Indeterminate");
        theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        theFrame.setSize(800, 600);
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton btnCalculate = new JButton("ShowProgressBar");
        btnCalculate.setPreferredSize(new Dimension(200, 30));
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	ProgressIndicator progressIndicator = new NetProgressIndicator(theFrame,Language.getString("msg.saveTitle",
        				"Save"));
                progressIndicator.setNote("test");
                ProgressBarWorker worker = new ProgressBarWorker(progressIndicator);
                worker.execute();
    
                System.out.println("button action returned!");
            }
        };
        btnCalculate.addActionListener(actionListener);
        btnPanel.add(btnCalculate);
        theFrame.add(btnPanel, BorderLayout.NORTH);
        theFrame.setVisible(true);
    }
    /**
     * Shows the indicator when the background task begins and disposes it in done, which
     * SwingWorker runs on the event dispatch thread after doInBackground returns.
     */
    private static class ProgressBarWorker extends SwingWorker<String, Object> {
        ProgressIndicator progressBar;
        public ProgressBarWorker(ProgressIndicator progressBar){
            this.progressBar = progressBar;
        }
        @Override
        protected String doInBackground() throws Exception {
            progressBar.setVisible(true);
            int i = 0;
            long start = System.currentTimeMillis();
            // Busy-loops for 4000 ms, printing a counter on each pass.
            while(System.currentTimeMillis() - start < 4*1000) {
                i++;
                System.out.println("i= " + i);
            }
            return "Done";
        }

        @Override
        protected void done() {
            progressBar.dispose();
        }
    }
}
