/*
 * Shows a wizard step where the user compares SHA-256 checksums of the selected update files
 * against published values by hand. initialize builds three stacked components: an intro text, a
 * read-only area for the checksums, and an HTML description whose link opens the system browser.
 * loadFieldContents fills the checksum area on demand. It hashes each selected ModuleInfo file
 * through getSHA256String and appends one entry per file. The checksum area must already exist
 * when loadFieldContents runs, and the constructor guarantees that.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

/**
 * The Panel displayed in the <code>WizardDialog</code> which checks whether the
 * SHA256 checksums of the downloaded update files match the legitimate ones
 * provided in the website. In this Panel, the user can view the SHA256 of the
 * downloaded update files
 * @see DE.allevel.ad.logo.dialog.wizard.WizardDialog
 */
public class IntegrityVerificationPanel extends WizardInputPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the area created lazily by getSelectedFileSHA256JTextArea, and loadFieldContents
	 * rewrites its text.
	 */
	private JTextArea jtaSHA = null;

	/**
	 * @param panelModel
	 */
	public IntegrityVerificationPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	/**
	 * Adds components top to bottom: the intro text, a one-raster gap, the checksum area, another
	 * gap, and the description.
	 */
	private void initialize() {
		this.setName("IntegrityVerificationPanel");
		this.setLayout(new BorderLayout());
		// create the main component panel using the vertical raster layout
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.add(getSHAJTextArea());
		verticalRasterPanel.addVerticalRasterGaps(1);
		verticalRasterPanel.add(getSelectedFileSHA256JTextArea());
		verticalRasterPanel.addVerticalRasterGaps(1);
		verticalRasterPanel.add(getDescriptionJEditorPane());
		this.add(verticalRasterPanel);
	}

	/**
	 * Returns the initialised JTextArea to display all the SHA256 of update
	 * files selected
	 */
	private JTextArea getSelectedFileSHA256JTextArea() {
		// The first call creates the area and later calls return the same instance. Because of
		// this, initialize and loadFieldContents both work on the field that is displayed.
		if (jtaSHA == null) {
			jtaSHA = new JTextArea();
			jtaSHA.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 22,
					RasterConstants.RASTER_SIZE * 5));
			// To enable text wrapping
			jtaSHA.setLineWrap(true);
			jtaSHA.setWrapStyleWord(true);
			jtaSHA.setEditable(false);
			// Copies the panel background so the read-only area reads as a label rather than an
			// input box.
			jtaSHA.setBackground(this.getBackground());
			jtaSHA.setColumns(50);
			jtaSHA.setAlignmentY(Component.TOP_ALIGNMENT);
		}
		return jtaSHA;
	}

	/**
	 * Returns the initilised JTextArea to display the introductory text for
	 * the calculated checksums
	 */
	private JTextArea getSHAJTextArea() {
		// Creates a new area on every call with a two-raster-high preferred size, and the text is
		// set only once from the localized string.
		JTextArea jTextArea = new JTextArea();
		jTextArea
				.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
						* 22, RasterConstants.RASTER_SIZE * 2));

		jTextArea.setLineWrap(true);
		jTextArea.setWrapStyleWord(true);
		jTextArea.setEditable(false);
		jTextArea.setBackground(this.getBackground());
		jTextArea.setColumns(50);

		String text = Language
				.getString("wizard.update.integrityVerificationPanel.sha",
						"The downloaded update-file(s) have the following calculated SHA256 checksums:");

		jTextArea.setText(text);
		return jTextArea;
	}

	/**
	 * Returns the initilised JTextPane to display the description of this panel
	 * as in <code>String</code>
	 */
	private JTextPane getDescriptionJEditorPane() {

		String text = Language
				.getString(
						"wizard.update.integrityVerificationPanel.description",
						"Please visit <a href='https://downloads.vendor.example/logo/demo-software/'>https://downloads.vendor.example/logo/demo-software/</a> to obtain the legitimate SHA256 checksums of the update files for manual verification. If the calculated SHA256 checksums of the downloaded files are identical to the SHA256 checksums obtained from the website, the downloaded files are legitimate and can be installed.");

		// Displays the localized HTML description with a custom kit, which lets text wrap at any
		// position as well as at spaces.
		JTextPane jtp = new JTextPane();
		HTMLEditorKit kit = new HTMLEditorKit() {
			private static final long serialVersionUID = 1L;

			public ViewFactory getViewFactory() {
				return new HTMLFactory() {
					public View create(Element elem) {
						View v = super.create(elem);
						if (v instanceof InlineView) {
							return new InlineView(elem) {
								// Always returns GoodBreakWeight, so layout treats any position in
								// an inline run as an acceptable line break.
								public int getBreakWeight(int axis, float pos,
										float len) {
									return GoodBreakWeight;
								}

								public View breakView(int axis, int p0,
										float pos, float len) {
									// For horizontal breaks, asks the glyph painter for the last
									// offset that fits in len starting at p0. The view returns
									// itself when that covers its whole range, and otherwise
									// returns a fragment from p0 to p1. Vertical breaks are never
									// split.
									if (axis == View.X_AXIS) {
										checkPainter();
										int p1 = getGlyphPainter()
												.getBoundedPosition(this, p0,
														pos, len);
										if (p0 == getStartOffset()
												&& p1 == getEndOffset()) {
											return this;
										}
										return createFragment(p0, p1);
									}
									return this;
								}
							};
						} else if (v instanceof javax.swing.text.ParagraphView) {
							return new ParagraphView(elem) {
								// Builds width requirements from the laid-out content alone, with
								// the maximum left unbounded so the paragraph can shrink to its
								// minimum span.
								protected SizeRequirements calculateMinorAxisRequirements(
										int axis, SizeRequirements r) {
									if (r == null) {
										r = new SizeRequirements();
									}
									float pref = layoutPool.getPreferredSpan(axis);
									float min = layoutPool.getMinimumSpan(axis);
									// Don't include insets, Box.getXXXSpan will
									// include them.
									r.minimum = (int) min;
									r.preferred = Math.max(r.minimum, (int) pref);
									r.maximum = Integer.MAX_VALUE;
									r.alignment = 0.5f;
									return r;
								}
							};
						}
						return v;
					}
				};
			}
		};

		// The kit and content type are set before setText so the string is parsed as HTML and
		// rendered with the custom views.
		jtp.setEditorKit(kit);
		jtp.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
				RasterConstants.RASTER_SIZE * 5));
		jtp.setContentType("text/html");
		jtp.setText(text);
		jtp.setEditable(false);
		jtp.setOpaque(false);
		jtp.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only ACTIVATED events (link clicks) open the browser, so hover enter and exit
				// events are ignored. Any failure to browse is printed to the error stream and is
				// not shown to the user.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					Desktop desktop = Desktop.getDesktop();
					try {
						desktop.browse(hle.getURL().toURI());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		return jtp;
	}

	/**
	 * This method returns the SHA256 of the local update file described by the
	 * <code>ModuleInfo</code> object passed as a parameter.
	 * 
	 * @param moduleInfo
	 * @return SHA256 of the file content as a hex <code>String</code>
	 * @throws Exception
	 */
	private String getSHA256String(ModuleInfo moduleInfo) throws Exception {

		MessageDigest md = MessageDigest.getInstance("SHA-256");

		// Opens the file named by joining the module's local source directory and filename with
		// the platform separator.
		FileInputStream fis = new FileInputStream(moduleInfo
				.getLocalSourceDirectory()
				+ File.separator + moduleInfo.getFilename());
		byte[] dataBytes = new byte[1024];

		try {
			int nread = 0;
			// Feeds the digest in chunks of up to 1024 bytes, and the finally block closes the
			// stream even if a read throws.
			while ((nread = fis.read(dataBytes)) != -1) {
				md.update(dataBytes, 0, nread);
			}
		} finally {
			fis.close();
		}
		byte[] mdbytes = md.digest();

		// convert the byte to hex format
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading "1" to give
			// a zero-padded pair. For byte 0x0A: 10+256=266 gives "10a", which becomes "0a". For
			// byte -1: 255+256=511 gives "1ff", which becomes "ff". A 32-byte digest therefore
			// yields 64 characters.
			stringBuffer.append(Integer
					.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		return stringBuffer.toString();
	}

	public void loadFieldContents() {
		Vector<?> selectedModules = ((UpdateWizardModel) panelModel.getWizardModel())
				.getSelectedModules();
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> i = selectedModules.iterator(); i.hasNext();) {
			// Each entry is the filename, then a line break, then the hex checksum. If hashing
			// throws, the stack trace goes to System.out and that module is left out of the text.
			ModuleInfo moduleInfo = (ModuleInfo) i.next();
			try {
				sb.append(moduleInfo.getFilename() + " :\r\n "
						+ getSHA256String(moduleInfo) + "\r\n");
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}
			// Replaces the whole area text, so an empty selection clears it. jtaSHA is never null
			// here because initialize created it.
			jtaSHA.setText(sb.toString());
	}

	@Override
	public void setLabels() {
		setTitle(Language.getString(
				"wizard.update.integrityVerificationPanel.title",
				"Integrity Verification"));
	}

	@Override
	public Icon getIcon() {
		// Returns null, so this step has no icon.
		return null;
	}
}
