package DE.allevel.ad.logo.dialog.comp.display;

/**
 * <p>Interface that has to be implemented to provide Tool Tips
 * for DisplayElements.</p>
 *
 * <p> </p>
 */

public interface DisplayToolTipProvider {
  /**
   * @param   logoDisplay     LOGO display to which the given element belongs.
   * @param   element         Element for which Tool Tip text will be generated.
   * @return                  Tool Tip text.
   */
  String getToolTipText(LogoDisplay logoDisplay, DisplayElement element);
}
