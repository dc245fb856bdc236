/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

public class GridConstrainer implements CH.ifa.draw.framework.PointConstrainer, java.io.Serializable {
}
