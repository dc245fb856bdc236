package DE.allevel.ad.logo.dialog.comp.display;

/**
 * <p>Classes implementing this element represent an arbitrary
 * object that can be displayed on a LogoDisplay.</p>
 *
 * <p> </p>
 */

public interface DisplayElement {
  /**
   * @return  Width occupied by the display element
   *          (in LOGO-Text columns).
   */
  int getWidth();

  /**
   * @return  Height occupied by the display element
   *          (in LOGO-Text lines).
   */
  int getHeight();

  /**
   * @return true, if this element 's value can be modified by the user.
   */
  boolean isEditable();
}
