package DE.allevel.ad.logo.util;

import java.util.EventListener;

/**
 * Callers set the range first, then move it with setValue or increment. setSubset takes
 * percentages of that range, e.g. range 0..200 with setSubset(25, 50) covers values 50..100.
 */
public interface ProgressListener extends EventListener {

    /**
     * Definiert den Maximalwert
     * Schaltet automatisch auf Standardmodus zurück
     */
    public void setMaximum( int intMaxWert );

    /**
     * Definiert den Minimalwert
     * Schaltet automatisch auf Standardmodus zurück
     */
    public void setMinimum( int intMinWert );

    /**
     * Setzen des aktuellen Wertes
     */
    public void setValue( int intWert );
        
    /**
     * Die Progressbar füllt sich nur zu einem gewissen Teil
     * Füllt sich dann nur bis zum dem gewählten Teil des Werteumfangs
     * Ggf. auch nur zu einem Viertel, zur Hälfte oder Dreivierteln
     * Durch Verwenden einer Subset-Fuellung können die vorgegebenen Werte flexibler genutzt werden
     * z.B. Stufen von 1 bis 5  für die Progressbar  
     * Stufe 1 setSubset( 0, 25 )
     * Stufe 2 setSubset( 25, 50 )
     * dann rufe man nur fillRest auf wenn die einzelnen Stufen beendet sind
     */
    public void setSubset( int intClompStartPercent, int intCompEndPercent );
    
    /**
     * Wurde ein Subset gesetzt, kann damit dessen Füllung abgeschlossen werden
     * Ansonsten wird die gesamte Progressbar gefuellt
     */
    public void fillRest();
    
    /** 
     * Wert, um den die Progressbar wachsen soll
     */
    public void increment( int intInc );
    
    public void setNote( String Note );

    public void setVisible( boolean visible );
}
