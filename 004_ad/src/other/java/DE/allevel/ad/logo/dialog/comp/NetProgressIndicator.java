/*
 * Builds a non-modal progress window for network work. The panel lays out a message label, an
 * indeterminate progress bar and a percent label in three grid rows, and serves as the content
 * pane of a JDialog owned by the parent. Each constructor calls getDialog right after the
 * superclass constructor, so fDialog exists before setTitle or setVisible use it. The main method
 * is a demo: a button starts a SwingWorker that shows the indicator, works for four seconds off
 * the event thread, then closes it in done.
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
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class NetProgressIndicator extends ProgressIndicator {

    private static final long serialVersionUID = 5677759201712351722L;

    public NetProgressIndicator(Container parent) {
	super(parent);

	getDialog();
    }

    public NetProgressIndicator(Container parent, String title) {
	super(parent, title);

	getDialog();
    }

    public NetProgressIndicator(Container parent, String title, String message) {
	super(parent, title, message);

	getDialog();
    }

    public NetProgressIndicator(Container parent, String title, String message, int min, int max) {
	super(parent, title, message, min, max);

	getDialog();
    }

    @Override
    protected void initComponents() {

	GridBagLayout gridBagLayout = new GridBagLayout();
	setLayout(gridBagLayout);

	setSize(500, 100);

	lMessage = new JLabel();
	lMessage.setText(" ");
	lMessage.setHorizontalAlignment(SwingConstants.CENTER);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1;
	// The message row has the only vertical weight, so it takes all extra height while the bar and
	// percent rows keep their preferred heights.
	gbc.weighty = 5;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	gridBagLayout.setConstraints(lMessage, gbc);
	add(lMessage);

	jProgressBar = new JProgressBar();
	jProgressBar.setValue(0);
	// In indeterminate mode the bar shows a running animation, so values passed to setValue,
	// setMinimum and setMaximum are stored but not drawn.
	jProgressBar.setIndeterminate(true);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbc.fill = GridBagConstraints.BOTH;
	// The bar keeps a 10 px gap to the left and right edges, while the labels span the full width.
	gbc.insets = new Insets(0, 10, 0, 10);
	gridBagLayout.setConstraints(jProgressBar, gbc);
	add(jProgressBar);

	lPercent = new JLabel();
	lPercent.setHorizontalAlignment(SwingConstants.CENTER);
	lPercent.setText(" ");
	lPercent.setBounds(0, 103, 500, 34);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 1;
	gbc.weighty = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 2, 0);
	gridBagLayout.setConstraints(lPercent, gbc);
	add(lPercent);
    }

    @Override
    protected JDialog getDialog() {
	// The dialog is built once; every later call returns the same instance.
	if (fDialog == null) {
	    if (fParent instanceof JDialog)
		fDialog = new JDialog((JDialog) fParent, fTitle, false);
	    else if (fParent instanceof JFrame)
		fDialog = new JDialog((JFrame) fParent, fTitle);
	    else {
		// A null parent also lands here, because null is never an instance of JDialog or JFrame,
		// so it gets an ownerless dialog.
		System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
		fDialog = new JDialog();
	    }
	    fDialog.setContentPane(this);
	    // The dialog size of 400x100 decides the window size, so the panel is resized to fit it.
	    fDialog.setSize(400, 100);
	    if (fParent != null) {
		Rectangle bounds = fParent.getBounds();
		Rectangle abounds = fDialog.getBounds();
		// This centers the dialog on the parent. With parent x=100 and width=800 and dialog width
		// 400, x = 100 + (800-400)/2 = 300.
		fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y
		    + (bounds.height - abounds.height) / 2);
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
	fDialog.setTitle(title);
    }

    @Override
    public void setVisible(boolean visible) {
	fDialog.setVisible(visible);
	// The window is shown or hidden first; the inherited setVisible runs only when the panel's own
	// visibility differs from the requested state.
	if (visible != isVisible())
	    super.setVisible(visible);
    }

    public static void main(String[] args) {

	final JFrame theFrame = new JFrame("Indeterminate");

	theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	theFrame.setSize(800, 600);
	JPanel btnPanel = new JPanel();
	btnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

	JButton btnCalculate = new JButton("ShowProgressBar");
	btnCalculate.setPreferredSize(new Dimension(200, 30));

	ActionListener actionListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {

		ProgressIndicator progressIndicator = new NetProgressIndicator(theFrame, Language.getString("msg.saveTitle",
		    "Save"));

		progressIndicator.setNote("test");

		ProgressBarWorker worker = new ProgressBarWorker(progressIndicator);
		// execute returns at once, so the handler prints its message while the worker is still
		// running.
		worker.execute();

		System.out.println("button action returned!");
	    }

	};
	btnCalculate.addActionListener(actionListener);
	btnPanel.add(btnCalculate);

	theFrame.add(btnPanel, BorderLayout.NORTH);
	theFrame.setVisible(true);
    }

    private static class ProgressBarWorker extends SwingWorker<String, Object> {
	ProgressIndicator progressBar = null;

	// Constructor
	public ProgressBarWorker(ProgressIndicator progressBar) {
	    this.progressBar = progressBar;
	}

	protected String doInBackground() throws Exception {

	    progressBar.setVisible(true);

	    int i = 0;
	    long start = System.currentTimeMillis();
	    // Busy-waits on wall-clock time until 4000 ms have passed since start.
	    while (System.currentTimeMillis() - start < 4000) {
		// busy loop simulating work for four seconds
		i++;
		System.out.println("i= " + i);
	    }

	    return "Done";
	}

	protected void done() {
	    // SwingWorker calls done on the event dispatch thread after doInBackground finishes or
	    // throws, so the indicator is closed in either case.
	    progressBar.dispose();
	}
    }

}
