package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.ByteArrayOutputStream;

/**
 * Interfacebeschreibung für alle Klassen die einen LogoDrawingView in einen Binär String umrechnen können.
 */
public interface StoreToBin
{
    /**
     * Speichert den übergebenen LogoDrawingView in einen Binärstring
     * 
     * @param view
     *        der LogoDrawingView
     * @param h
     *        die relevante Hardware für das Ziel
     * @param byteArrayOutputStream
     *        der LogoDrawingView wird in diesem Output streamgespeichert
     */
    public void compile(LogoDrawingView view, Hardware h, ByteArrayOutputStream byteArrayOutputStream, boolean byteOnly);
}
