package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.OpenComboBox;
import DE.allevel.ad.logo.util.ColorRenderer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.FontAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p/>
 * Panel for editing the font attributes (name, size, style and color).
 * <p/>
 * The panel is implemented as a DataInputPanel.
 */

public class FontAttributesPanel extends DataInputPanel
        implements ListSelectionListener, ActionListener, ItemListener {

    protected OpenComboBox fFonts;
    protected OpenComboBox fSizes;
    protected BorderJPanel fFontBorderPanel;
    protected FontAttributes fFontAttributes;
    protected JLabel fColorLabel;
    protected JComboBox fColorComboBox;
    protected JCheckBox fBold;
    protected JCheckBox fItalic;
    protected BorderJPanel fEffects;
    protected BorderJPanel fPreviewBorderPanel;
    protected JLabel fPreviewLabel;
    protected JCheckBox fUseAsDefaultCheckBox;
    protected JButton fRestoreDefaultsButton;
    protected DefaultComboBoxModel fColorComboBoxModel;
    /**
     * The last selected color other than the sentinel, restored when the chooser is cancelled;
     * null until the first selection event.
     */
    protected Object fLastSelectedColor;
    protected JColorChooser fColorChooser;

    /**
     * Maps font names to Font objects. FontLoader threads fill it while the renderer reads it.
     */
    protected Hashtable fFontRegistry;

    /**
     * Renders the entries of the fonts list. It displays the font names in
     * the font that they are representing. Because the font may not be able
     * to display the font name in its own font (for example Symbol), the
     * font name is then written in the default font next to a preview of
     * characters the font can display. Fonts not yet in the registry are
     * loaded in the background.
     */
    private class FontListCellRenderer
            extends OpenComboBox.DefaultNameListCellRenderer {

        private JLabel fNameLabel;
        private JLabel fSymbolLabel;

        public FontListCellRenderer() {
            fNameLabel = new JLabel();
            fSymbolLabel = new JLabel();
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int row, boolean selected,
                                                      boolean focus) {
            super.getListCellRendererComponent(list, value, row, selected,
                    focus);
            // The registry is keyed by font name. A miss starts a FontLoader and leaves the cell
            // as the superclass rendered it; the loader's repaint redraws the cell once the font
            // is stored.
            Font f = (Font) fFontRegistry.get(value);
            if (f == null) {
                // load font in background if there is not enough time available
                // to load all system fonts
                Thread loaderThread = new Thread(new FontLoader((String) value));
                loaderThread.start();
            } else {
                String name = f.getName();
                setText(name);
                setFont(f);
                // canDisplayUpTo returns -1 when the font can draw every character of its name, so
                // the name is shown in that font. The renderer component is reused for every row,
                // so removeAll drops the labels added while painting an earlier row.
                if (f.canDisplayUpTo(name) == -1) {
                    removeAll();
                } else {
                    fNameLabel.setText(name);
                    fSymbolLabel.setText(getPreviewString(f));
                    fSymbolLabel.setFont(f);
                    setLayout(new BorderLayout());
                    add(fNameLabel, BorderLayout.WEST);
                    add(fSymbolLabel, BorderLayout.CENTER);
                    // A renderer is painted, not laid out by a parent, so it needs an explicit
                    // size from the cell bounds plus doLayout before the two labels are placed.
                    // Clearing the text keeps the superclass text from being drawn under the
                    // labels.
                    setSize(list.getCellBounds(row, row).getSize());
                    doLayout();
                    setText("");
                }
            }
            return this;
        }

    }

    /**
     * Loads a font into the registry.
     */
    private class FontLoader implements Runnable {

        String fontname;

        public FontLoader(String name) {
            this.fontname = name;
        }

        public void run() {
            //create a font object with the given font name
            Font font = new Font(fontname, Font.PLAIN, 12);

            //put the font to the hashtable
            fFontRegistry.put(fontname, font);

            //enqueue a repaint in the event dispatch thread
            fFonts.repaint();
        }

    }



    private Hashtable fPreviewStringsRegistry;

    /**
     * The preview strings depend on the fonts they should be made for. The
     * displayed strings should only contain characters that the font can
     * draw.
     *
     * @return the registry with preview strings.
     */
    private Dictionary getPreviewStringsRepository() {
        if (fPreviewStringsRegistry == null) {
            fPreviewStringsRegistry = new Hashtable();
        }
        return fPreviewStringsRegistry;
    }

    /**
     * A generated preview string contains at most 32 characters.
     */
    private String getPreviewString(Font f) {
        Dictionary previewStrings = getPreviewStringsRepository();
        // Cached per Font, and Font equality includes style and size, so each bold or resized
        // variant gets its own entry.
        if (previewStrings.get(f) == null) {
            // get the string to display from the language file
            String previewText = Language.getString("dialog.format.previewText",
                    "Preview text");
            // check if the string can be displayed in the font, if not we generate the
            // preview string from characters that the font can display
            if (f.canDisplayUpTo(previewText) != -1) {
                previewText = "";
                // Used when the font cannot draw the localized text. The first displayable chars
                // from 0 to 0xFFFF are collected, stopping at 32 of them. A font that can draw
                // fewer gives a shorter string, and one that can draw none caches "".
                for (int i = 0; i < 65536 &&
                        previewText.length() < 32; i++) {
                    if (f.canDisplay((char) i)) {
                        previewText += (char) i;
                    }
                }
            }
            previewStrings.put(f, previewText);
        }
        return (String) previewStrings.get(f);
    }

    /**
     * Standard Constructor
     */

    public FontAttributesPanel(FontAttributes fontAttributes) {
        super();
        fFontAttributes = fontAttributes;
        initComponents();
        // The renderer installed by initComponents reads this table, so it must exist before the
        // font list is first painted.
        fFontRegistry = new Hashtable();
    }

    /**
     * A style checkbox has been toggled
     */
    public void actionPerformed(ActionEvent e) {
        updatePreview();
    }

    /**
     * Check if any value of the fields have changed
     */

    public boolean checkChanged() {
        // check if the selected font is different from the one in the model
        if (!fFonts.getList().getSelectedValue().equals(fFontAttributes.getFontName()))
            return true;
        // check if the selected size is different from the one in the model
        if (((Integer) fSizes.getList().getSelectedValue()).intValue() !=
                fFontAttributes.getFontSize())
            return true;
        // check if the selected style is different from the style in the model
        if (getStyle() != fFontAttributes.getFontStyle())
            return true;
        // check if the selected color is different from the one in the model
        if (!(fColorComboBox.getSelectedItem()).equals(fFontAttributes.getFontColor()))
            return true;
        // if "use as default" is selected return true
        if (fUseAsDefaultCheckBox.isSelected())
            return true;
        // Reached only when name, size, style and color all match the model and use as default is
        // off. The tests above assume each list and the combo box have a selection.
        return false;
    }

    public JColorChooser getColorChooser() {
        if (fColorChooser == null)
            fColorChooser = new JColorChooser();
        return fColorChooser;

    }

    /**
     * Override the getPreferredSize of Swing
     */
    public Dimension getPreferredSize() {
        return new Dimension(380, 430);
    }

    /**
     * Calculates the style that should be used
     */
    protected int getStyle() {
        // Bold and italic together give Font.BOLD | Font.ITALIC. loadFieldContents decodes the
        // model style with the same bits.
        int style = Font.PLAIN;
        style = fBold.isSelected() ? style | Font.BOLD : style;
        style = fItalic.isSelected() ? style | Font.ITALIC : style;
        return style;
    }

    /**
     * Get the title of the panel
     */
    public String getTitle() {
        return Language.getString("dialog.format.title", "Font");
    }

    /**
     * Initializes all components of the panel
     */
    private void initComponents() {
        // initialize the ui components
        setLayout(new GridBagLayout());
        GridBagConstraints gbc;
        // ComboBox for fonts
        fFontBorderPanel = new BorderJPanel();
        fFontBorderPanel.setLayout(new GridLayout(1, 2, 5, 5));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(fFontBorderPanel, gbc);
        // ComboBox for font Names
        fFonts = new OpenComboBox();
        fFontBorderPanel.add(fFonts);
        fFonts.getList().setCellRenderer(new FontListCellRenderer());
        // ComboBox for font sizes
        fSizes = new OpenComboBox();
        fFontBorderPanel.add(fSizes);
        // BorderPanel for Font-Effects
        fEffects = new BorderJPanel();
        fEffects.setTitle("Effects");
        fEffects.setLayout(new GridLayout(1, 2, 5, 5));
        fBold = new JCheckBox("Bold");
        fEffects.add(fBold);
        fItalic = new JCheckBox("Italic");
        fEffects.add(fItalic);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 0, 5, 0);
        add(fEffects, gbc);
        // ComboBox for Font color
        JPanel colorPanel = new JPanel(new BorderLayout());
        fColorLabel = new JLabel("Color: ");
        colorPanel.add(fColorLabel, BorderLayout.WEST);
        fColorComboBox = new JComboBox();
        colorPanel.add(fColorComboBox, BorderLayout.CENTER);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 5, 5, 5);
        add(colorPanel, gbc);
        // Label for Preview
        fPreviewBorderPanel = new BorderJPanel();
        fPreviewBorderPanel.setTitle("Preview");
        // we embed the preview label in a JPanel with a white background color
        // and our own getMinimumSize() method so that the preview is always
        // visible
        JPanel previewBackground = new JPanel(new FlowLayout(FlowLayout.CENTER)) {
            public Dimension getMinimumSize() {
                // The fixed minimum keeps the preview visible when GridBagLayout shrinks the rows.
                return new Dimension(50, 70);
            }
        };
        previewBackground.setBackground(Color.white);
        previewBackground.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        fPreviewBorderPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0);
        fPreviewBorderPanel.add(previewBackground, gbc);
        fPreviewLabel = new JLabel("Text preview");
        previewBackground.add(fPreviewLabel);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 0, 5, 0);
        add(fPreviewBorderPanel, gbc);
        // panel for default checkbox and default button
        JPanel defaultsPanel = new JPanel(new BorderLayout());
        fUseAsDefaultCheckBox = new JCheckBox("Use as default");
        fRestoreDefaultsButton = new JButton("Restore default");
        defaultsPanel.add(fUseAsDefaultCheckBox, BorderLayout.WEST);
        defaultsPanel.add(fRestoreDefaultsButton, BorderLayout.EAST);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(10, 5, 5, 5);
        add(defaultsPanel, gbc);
        // add event listeners
        // we listen to changes of the font, size, color or style
        fFonts.getList().addListSelectionListener(this);
        fSizes.getList().addListSelectionListener(this);
        fColorComboBox.addItemListener(this);
        fBold.addActionListener(this);
        fItalic.addActionListener(this);
        // we listen for the button to be clicked
        fRestoreDefaultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                restoreDefaults();
            }
        });
    }

    /**
     * Called whenever the value of the selection color changes.
     */
    public void itemStateChanged(ItemEvent e) {
        // A selection change first fires DESELECTED for the old item and then SELECTED for the new
        // one. Only the second is handled.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        // "additionalColors" is the entry appended last in loadFieldContents. Picking it opens the
        // chooser instead of selecting a color.
        if (fColorComboBox.getSelectedItem().equals("additionalColors")) {
            // we show a color chooser dialog
            getColorChooser();
            Color color = JColorChooser.showDialog(this, "Farbauswahl", Color.blue);
            // if there is a color selected
            if (color != null) {
                // we get the RGB representation of the color as a string
                String userDefinedColor = "RGB=" + color.getRGB();
                // we insert this color at the first position of the color
                // combo box, make it the selection of the combo box and
                // update the preview
                fColorComboBoxModel.insertElementAt(userDefinedColor, 0);
                // The chosen color is stored as a string, for example opaque red gives getRGB() =
                // -65536 and so "RGB=-65536". Selecting it re-enters this method with a SELECTED
                // event for that string, and the else branch records it as fLastSelectedColor.
                fColorComboBox.setSelectedItem(userDefinedColor);
            } else
                // if "additionalColors" has been chosen but no color was selected
                // we set the selected color as it was before
                fColorComboBox.setSelectedItem(fLastSelectedColor);
        } else
            // if any other color chosen we update the old value
            fLastSelectedColor = e.getItem();
        // The nested setSelectedItem calls re-enter this method, so the preview can be rebuilt
        // twice; both builds read the current selection.
        updatePreview();
    }

    /**
     * Load the data of the Model into the ui components
     */
    public void loadFieldContents() {
        // load all font name and font sizes into the combo boxes
        DefaultListModel fontsModel = new DefaultListModel();
        for (int i = 0; i < fFontAttributes.getFontNames().length; i++)
            fontsModel.addElement(fFontAttributes.getFontNames()[i]);
        fFonts.getList().setModel(fontsModel);
        // now the size
        DefaultListModel sizesModel = new DefaultListModel();
        // Sizes are boxed as Integer because setSelectedValue compares with a new Integer and
        // checkChanged and storeFieldContents cast the selection to Integer.
        for (int i = 0; i < fFontAttributes.getFontSizes().length; i++)
            sizesModel.addElement(new Integer("" + fFontAttributes.getFontSizes()[i]));
        fSizes.getList().setModel(sizesModel);
        // fill combo box for colors
        fColorComboBoxModel = new DefaultComboBoxModel(fFontAttributes.getFontColors());
        // If the user defined color of the model is not a color from the list
        // we add the color at the first position.
        if (ColorMap.isUserdefinedColor(fFontAttributes.getDefaultFontColor()) &&
                !fFontAttributes.getDefaultFontColor().equals(fFontAttributes.getFontColor()))
            fColorComboBoxModel.insertElementAt(fFontAttributes.getDefaultFontColor(), 0);
        // The default color is inserted first and the current color at index 0 afterwards, so the
        // current color ends on top. The default is skipped when it equals the current color, so
        // one user color is not listed twice.
        if (ColorMap.isUserdefinedColor(fFontAttributes.getFontColor())) {
            fColorComboBoxModel.insertElementAt(fFontAttributes.getFontColor(), 0);
        }
        // For the description Text "additionalColors"
        fColorComboBoxModel.addElement("additionalColors");
        fColorComboBox.setModel(fColorComboBoxModel);
        fColorComboBox.setRenderer(new ColorRenderer());
        // select the bold and italic checkbox if needed
        fBold.setSelected((fFontAttributes.getFontStyle() & Font.BOLD) != 0);
        // Style is set before the list and color selections below, whose events rebuild the
        // preview from these checkboxes.
        fItalic.setSelected((fFontAttributes.getFontStyle() & Font.ITALIC) != 0);
        // set the current settings as selected values
        fFonts.getList().setSelectedValue(fFontAttributes.getFontName(), true);
        fSizes.getList().setSelectedValue(
                new Integer(fFontAttributes.getFontSize()), true);
        // This selection fires a SELECTED event, which records fLastSelectedColor and refreshes
        // the preview.
        fColorComboBox.setSelectedItem(fFontAttributes.getFontColor());
        // set the use as default checkbox
        fUseAsDefaultCheckBox.setSelected(fFontAttributes.isUseAsDefault());
    }

    /**
     * Selecting the defaults changes no model values and leaves use as default alone. setSelected
     * on the checkboxes fires no ActionEvent, so the style reaches the preview through the list or
     * color events.
     */
    private void restoreDefaults() {
        fFonts.getList().setSelectedValue(
                fFontAttributes.getDefaultFontName(), true);
        fSizes.getList().setSelectedValue(
                new Integer(fFontAttributes.getDefaultFontSize()), true);
        fBold.setSelected((fFontAttributes.getDefaultFontStyle() & Font.BOLD) != 0);
        fItalic.setSelected((fFontAttributes.getDefaultFontStyle() & Font.ITALIC) != 0);
        fColorComboBox.setSelectedItem(fFontAttributes.getDefaultFontColor());
    }

    /**
     * Set all labels and titles
     */
    public void setLabels() {
        fFontBorderPanel.setTitle(Language.getString("dialog.format.font",
                "Font"));
        fFonts.setTitle(Language.getString("dialog.format.fontName", "Name"));
        fSizes.setTitle(Language.getString("dialog.format.fontSize", "Size"));
        fEffects.setTitle(Language.getString("dialog.format.fontStylePanel.title",
                "Effects"));
        fBold.setText(Language.getString("dialog.format.fontStylePanel.bold",
                "Bold"));
        fItalic.setText(Language.getString("dialog.format.fontStylePanel.italic",
                "Italic"));
        fColorLabel.setText(Language.getString("dialog.format.fontColor", "Color") + "  ");
        fUseAsDefaultCheckBox.setText(Language.getString("dialog.useAsDefault",
                "Use as default"));
        fRestoreDefaultsButton.setText(Language.getString("dialog.format.restoreDefault",
                "Restore default"));
        fPreviewBorderPanel.setTitle(Language.getString("dialog.format.preview",
                "Preview"));
        fPreviewLabel.setText(Language.getString("dialog.format.previewText",
                "Preview text"));
    }

    /**
     * Store the data of the ui components into the Model
     */
    public void storeFieldContents() {
        // Needs a selection in both lists. The values are the String and Integer objects put there
        // by loadFieldContents.
        fFontAttributes.setFontName((String) fFonts.getList().getSelectedValue());
        fFontAttributes.setFontSize((Integer) fSizes.getList().getSelectedValue());
        fFontAttributes.setFontStyle(getStyle());
        // The value is either a palette entry or an "RGB=" string from the color chooser.
        fFontAttributes.setFontColor((String) fColorComboBox.getSelectedItem());
        fFontAttributes.setUseAsDefault(fUseAsDefaultCheckBox.isSelected());
    }

    /**
     * This updates the preview using the current selection
     */
    private void updatePreview() {
        // calculate the style
        int style = Font.PLAIN;
        style = fBold.isSelected() ? style | Font.BOLD : style;
        style = fItalic.isSelected() ? style | Font.ITALIC : style;
        // get current font name and size, fall back to defaults if there's no
        // ui selection
        String selectedFont = (String) fFonts.getList().getSelectedValue();
        // With no selection, the preview falls back to the model's default name and a size of 12.
        if (selectedFont == null)
            selectedFont = fFontAttributes.getDefaultFontName();
        Object selectedSize = fSizes.getList().getSelectedValue();
        if (selectedSize == null)
            selectedSize = new Integer(12);
        // create font
        Font f = new Font(selectedFont, style, ((Integer) selectedSize).intValue());
        // get color object
        Color c = ColorMap.color((String) fColorComboBox.getSelectedItem());
        // set the fonts to the preview
        fPreviewLabel.setText(getPreviewString(f));
        fPreviewLabel.setFont(f);
        fPreviewLabel.setForeground(c);
    }

    /**
     * Called whenever a value in the lists changes
     */
    public void valueChanged(ListSelectionEvent e) {
        updatePreview();
    }

}
