package DE.allevel.ad.logo.model;

/**
 * Dieses Interface kann von allen HW Richtungen implementiert werden, die User Defined FBs in Ihrer Hardwarebib definieren, um klassienabhaengig
 * die Hardwaremerkmale auf diese zu definieren.
 */
public interface UDFHardware
{
}
