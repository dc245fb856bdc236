/*
 * A checkbox built from two parts, a plain JCheckBox beside a borderless JButton that holds the
 * text and icon, laid out left to right in a transparent panel. Each action on the button flips
 * the checkbox, so the label also works as a click target, while the checkbox is kept out of focus
 * traversal. Selection, text, icon, tooltip and opacity calls are passed on to the children;
 * isSelected reads only the checkbox.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IconCheckBox extends JPanel implements ActionListener {
  protected JCheckBox fCheckBox;

  protected JButton fButton;

  public IconCheckBox() {
    initializeComponents();
  }

  public IconCheckBox(String text) {
    initializeComponents();
    getButton().setText(text);
  }

  public IconCheckBox(String text, Icon icon) {
    initializeComponents();
    getButton().setText(text);
    getButton().setIcon(icon);
  }

  /**
   * The children are made lazily by their getters, so this works from every constructor. The
   * setOpaque call here goes through the override, so both children also turn transparent.
   */
  protected void initializeComponents() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));
    add(getCheckBox());
    getButton().setBorderPainted(false);
    add(getButton());
    setOpaque(false);
    setBackground(Color.blue);
    getButton().addActionListener(this);
  }

  public boolean isSelected() {
    return getCheckBox().isSelected();
  }

  /**
   * The button's flag is set too here, but actionPerformed flips only the checkbox.
   */
  public void setSelected(boolean selected) {
    getCheckBox().setSelected(selected);
    getButton().setSelected(selected);
  }

  public void setText(String text) {
    getButton().setText(text);
  }

  public void setOpaque(boolean opaque) {
    super.setOpaque(opaque);
    getCheckBox().setOpaque(opaque);
    getButton().setOpaque(opaque);
  }

  public String getText() {
    return getButton().getText();
  }

  public void setIcon(Icon icon) {
    getButton().setIcon(icon);
  }

  /**
   * The background is painted only while the panel has focus. Calling super.setOpaque on each
   * paint skips the override, so the children keep their own opacity.
   */
  public void paintComponent(Graphics g) {
    super.setOpaque(hasFocus());
    if (hasFocus()) {
      setBackground(Color.blue);
    }
    super.paintComponent(g);
  }

  public Icon getIcon() {
    return getButton().getIcon();
  }

  protected JButton getButton() {
    if (fButton == null) {
      fButton = new JButton();
      fButton.setMargin(new Insets(2, 3, 2, 2));
      fButton.setBorder(null);
      fButton.setFocusPainted(false);
    }
    return fButton;
  }

  protected JCheckBox getCheckBox() {
    if (fCheckBox == null) {
      fCheckBox = new JCheckBox() {
        public boolean isFocusTraversable() {
          return false;
        }
      };
      fCheckBox.setFocusPainted(false);
      fCheckBox.setMargin(new Insets(0, 0, 0, 0));
    }
    return fCheckBox;
  }

  public void actionPerformed(ActionEvent e) {
    getCheckBox().setSelected(!getCheckBox().isSelected());
  }

  public void setToolTipText(String text) {
    super.setToolTipText(text);
    getCheckBox().setToolTipText(text);
    getButton().setToolTipText(text);
  }

  /**
   * Capping at the preferred size stops layouts such as BoxLayout from stretching the panel.
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
}
