package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One shared converter writes a wiring diagram as an .lgo text file. The header comes first, then
 * anchors, program lines and parameter lines.
 */
public class ExportToSoft implements ResourceListener {

    protected WiringDiagram fSourceWD = null;
    String fTargetFileName = "Noname.lgo";
    private static ExportToSoft fExport = null;

    private int[] fLogFile;
    private static LogoDrawing fDrawing = null;
    String fTargetPath = "";

    /** line-index for next saved parameters */
    protected int fParaLine = -1;

    /** Anzahl an Byte eines Programm Blocks */
    public static final int PROG_LINE_ELEMENTS = 6;

    /** Anzahl an Byte eines Parameter Blocks */
    public static final int PARA_LINE_ELEMENTS = 8;

    /** Versionsnummer */
    public static final int VERSION_NUMBER = 0x0BD5;

    /** Hardware */
    public static final int HARDWARE_KENNUNG = 6;

    /** Zeile der letzten Parameter Zeile, nach Byte 168 */
    public static final int LAST_PARA_NUMBER = 168;

    /** Zeile der ersten Parameter Zeile, nach Byte 120 */
    public static final int FIRST_PARA_NUMBER = 121;

    /** Anzahl der Eingänge */
    public static final int ANZAHL_EINGANG = 16;

    /** Anzahl der Ausgänge */
    public static final int ANZAHL_AUSGANG = 16;

    /** Zeile der ersten Programmzeile */
    public static final int PROG_START_NUMBER = 65;

    /** Zeile der letzten Programmzeile */
    private int fProgLine = -1;

    /**
     * creates a new Converter Instance and store a reference to the current Wiringdiagram
     * @param wd                 actual Wiringdiagram
     */
    protected ExportToSoft(WiringDiagram wd) {
        fSourceWD = wd;
        // Both counters start one below their first line number (65 and 121). getFreeProgNumber
        // and getFreeParaNumber increment before returning, so their first calls return 65 and
        // 121.
        fProgLine = 64;
        fParaLine = 120;
    }

    /**
     * Check the wiring diagram if export is possible
     * @param wd the wiring diagram to be checked
     * @throws ProgramException
     */
    protected static void checkWD(WiringDiagram wd) throws ProgramException {
        boolean fehler = false;
        // Fehlermeldung zusammensetzen
        String s = Language.getString("error.export.failed", "Export failed");
        String f = s;
        ProgramException pE = null;

        // check, if all blocks can be connected to any pin
        Dictionary errors = wd.getErrors();
        if (errors.size() != 0) {
            fehler = true;
            pE = new ProgramException();
            // Fehlermeldungen ermitteln
            // getErrors() returns a dictionary with the error
            // as key and a vector of affected blocks as value.
            Enumeration k = errors.keys();
            while (k.hasMoreElements()) {
                String key = (String) k.nextElement();
                pE.set(Language.getString(key, key), "logOutput");
                Vector list = (Vector) errors.get(key);
                int size = list.size();
                if (size > 0) {
                    // Print a list of affected blocks
                    for (int i = 0; i < size; i++) {
                        pE.set(((Block) list.get(i)).getLocalizedName(true), "logOutput");
                    }
                }
            }
            pE.set(f, "logOutput");
        }

        // Entry 0 is taken as the lowest suitable hardware ID. An ID of 0 is treated as 1, and
        // anything above 7 cannot be exported.
        int minHard = wd.getSuitableHardware(new ArrayList())[0].getID();
        // set minHard to LOGO!12/24
        if (minHard == 0) {
            minHard = 1;
        }
        // >LOGO24-7 is no LOGO! hardware because LOGO!Soft is not capable
        if (minHard > 7) {
            fehler = true;
            f = Language.getString("error.export.noSuitableHardware", "Hardware in LOGO!-Soft not available");
        }

        // Diagram errors and the hardware check both end up in one exception. The user text is the
        // hardware message if that check failed, otherwise "Export failed".
        if (fehler == true) {
            if (pE == null) {
                pE = new ProgramException();
            }
            pE.setExpert("Value \t minHard=" + minHard);
            pE.setUser(f);
            throw pE;
        }
    }

    /**
   * Creates an integer array, that contains all "exportable" data of
   * the corresponding LOGO! Wiringdiagram:
   * header, anchors, program lines and parameters.
   */
  protected void createLgoData(){

      ConvertWiringDiagram cWD;
      int position = 0;

      Log.println("msg.loadMessage", "...read Wiringdiagramm");
      cWD = new ConvertWiringDiagram(fSourceWD);

      Log.println("log.convertData","...convert Wiringdiagramm");
      CAnker  anker  = new CAnker(cWD);
      int[] ankerArray = anker.getCAnker();

      CProgramm prog = new CProgramm(cWD);
      int[] progArray = prog.getCProgramm();

      CParameter para = new CParameter(cWD);
      int[] paraArray = para.getCParameter();

      int kopf = 4;
      int marker = 4;
      int zusatz = 2;

      // The length is 4 + 12 + 4 + 2 + program + 384. The 16 anchor slots take ankerArray, and the
      // 2 extra slots hold the two line numbers. A longer ankerArray or paraArray overflows
      // fLogFile, and a shorter one leaves trailing zeros.
      int laenge = kopf + getFirstAsiOutputIndex() + marker + zusatz +
                   progArray.length +
                   getParameterElements();
      fLogFile = new int[laenge];

      // create fix header data
      fLogFile[position++] = VERSION_NUMBER;
      fLogFile[position++] = HARDWARE_KENNUNG;
      fLogFile[position++] = ANZAHL_EINGANG;
      fLogFile[position++] = ANZAHL_AUSGANG;

      //write data to logo Vector
      int i = 0;
      // anchor
      while (i < ankerArray.length) {
          fLogFile[position++] = ankerArray[i++];
      }

      // This is the last program line. For example, a highest program block number of 10 gives 65
      // + 10 - 1 = 74, and no program blocks gives 64.
      fLogFile[position++] = PROG_START_NUMBER+cWD.getLastBlockNumber()-1;

      i = 0;
      // programm
      while (i < progArray.length) {
          fLogFile[position++] = progArray[i++];
      }

      // This is a static constant (168), read the same way even when getReferences() returns null.
      fLogFile[position++] = getReferences().LAST_PARA_NUMBER;

      i = 0;
      // parameter
      while (i < paraArray.length) {
          fLogFile[position++] = paraArray[i++];
      }
  }

  /**
     * creates a new converter instance, only when the converter is needed
     * Creates a temporary reference.
     */
  public static void createNewExport(WiringDiagram wd) throws ProgramException {
      // Only the first call creates and checks a converter. Later calls with another diagram are
      // ignored until delReferences.
      if (fExport == null) {
          // Fehler beim Exportieren feststellen
          checkWD(wd);

          fExport = new ExportToSoft(wd);
      }
  }

    /**
     * creates a new converter instance, only when the converter is needed
     * Creates a temporary reference.
     */
    public static void createNewExport(LogoDrawing drawing) throws ProgramException {
        if (fExport == null) {
            // fDrawing is set only by this overload. It is what enables the comment sections of
            // the file.
            fDrawing = drawing;
            WiringDiagram wd = drawing.getWiringDiagram().getFup();
            // Fehler beim Exportieren feststellen
            checkWD(wd);
            fExport = new ExportToSoft(wd);
        }
    }

  /**
     * deletes all references to converter and converted data
     */
  public static void delReferences(){
      // Only the converter is dropped. fDrawing keeps its last value.
      fExport = null;
  }

  public synchronized int getAnkerElements(){
      return ANZAHL_EINGANG;
  }

  /**
   * The fixed layout puts outputs at 0, markers at 8 and ASi outputs at 12.
   */
  public synchronized int getFirstAsiOutputIndex(){
    return 8+4;
  }

  public synchronized int getFirstMarkerIndex(){
    return 8;
  }

  public synchronized int getFirstOutputIndex(){
    return 0;
  }

  /**
     * returns actual number of Parameter element
     */
  public synchronized int getFreeParaNumber(){
      incParaLine();
      return fParaLine;
  }

  /**
     * returns actual number of Programm elements
     */
  public synchronized int getFreeProgNumber(){
      incProgLine();
      return fProgLine;
  }

    /**
     * returns the comments for the inputs and outputs.
     * @return the input and output comments
     */
    public String[] getIOPortComments() {
        Vector ioComments = new Vector();
        // Without a drawing the result is an empty array. Only non-null names are collected.
        if (fDrawing != null) {
            InputNamesManager iNM = fDrawing.getInputNamesManager();
            String[] keys = iNM.getInputNames();
            for (int i = 0; i < keys.length; i++) {
                String value = iNM.getInputName(keys[i]);
                if (value != null) {
                    ioComments.add(value);
                }
            }
            keys = iNM.getOutputNames();
            for (int i = 0; i < keys.length; i++) {
                String value = iNM.getInputName(keys[i]);
                if (value != null) {
                    ioComments.add(value);
                }
            }
        }
        String[] retValue = new String[ioComments.size()];
        ioComments.copyInto(retValue);
        return retValue;
    }

  public int[] getLgoFile(){
      createLgoData();
      return fLogFile;
  }

 
    /**
     * returns the comments for the marker
     * @return the marker comments
     */
    public String[] getMarkerComments() {
        try {
            int marker = 4;
            if (fDrawing == null) {
                return null;
            }

            // There is one slot per marker. A missing block or comment gives an empty string, so
            // there are always four entries.
            String[] retValue = new String[4];
            WiringDiagram wd = fDrawing.getWiringDiagram().getFup();
            for (int i = 0; i < marker; i++) {
                Block block = wd.getBlock(224 + i, i + 1);
                if (block != null) {
                    BlockFigure figure = fDrawing.getBlockFigure(block);
                    CommentParameter cP = figure.getCommentParameter();
                    if (cP != null) {
                        retValue[i] = getMarkerText(cP.getText());
                    }
                    else {
                        retValue[i] = "";
                    }
                }
                else {
                    retValue[i] = "";
                }
            }
            return retValue;
        }
        catch (Exception e) {
            // Any failure still yields four empty strings, so saving keeps going.
            Log.println("msg.export.noMarkerComments", "no Markercomments");
            String[] ret = new String[4];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = "";
            }
            return ret;
        }
    }

    /**
     * get marker text until the first \n
     * @param text source text
     * @return marker text up to \n
     */
    private String getMarkerText(String text) {
        // Only the first line is kept, because each comment takes exactly one line in the file.
        int pos = text.indexOf("\n");
        if (pos == -1) {
            return text;
        }
        else {
            return text.substring(0, pos);
        }
    }

  public synchronized int getParameterElements(){
       // 8 * (168 - 121 + 1) = 384 elements.
       return PARA_LINE_ELEMENTS * (LAST_PARA_NUMBER - FIRST_PARA_NUMBER + 1);
  }

  public synchronized int getProgLineLength(){
    return PROG_LINE_ELEMENTS;
  }

  public synchronized int getProgrammElements(){
      // This counts the program lines handed out so far. After three getFreeProgNumber calls
      // fProgLine is 67, which gives 3 * 6 = 18.
      return (fProgLine-64) * PROG_LINE_ELEMENTS;
  }

  /**
     * Returns reference to converter object
     */
  public static ExportToSoft getReferences(){
      return fExport;
  }

  /**
     * returns all blocks of the source wiring diagram
     */
  private final Vector getSourceBlocks(){
      return fSourceWD.getBlocks();
  }

  /**
     * increments first para line number
     */
  private void incParaLine(){
      fParaLine++;
  }

  /**
     * increments first programm line number
     */
   private void incProgLine(){
       fProgLine++;
   }

  /**
     * Saves the export data to the given file
     * @param fileName
     */
    public void saveLgoFile(String fileName) throws ProgramException {
        // The data is rebuilt on every save from the current diagram.
        createLgoData();

        BufferedWriter dataOutput = null;
        try {
            dataOutput = new BufferedWriter(new FileWriter(fileName));
            // The file has one decimal number per line, then I/O comments, then marker comments.
            for (int i = 0; i < fLogFile.length; i++) {
                dataOutput.write("" + fLogFile[i]);
                dataOutput.newLine();
            }

            if (fDrawing != null) {
                String[] comments = getIOPortComments();
                for (int i = 0; i < comments.length; i++) {
                    if (comments[i] != null) {
                        dataOutput.write(comments[i]);
                        dataOutput.newLine();
                    }
                }
            }

          // do we have marker comments ??
            if (fDrawing != null) {
                String[] marker = getMarkerComments();
                for (int i=0; i < marker.length; i++) {
                    dataOutput.write(marker[i]);
                    dataOutput.newLine();
                }
            }
            dataOutput.close();
        } catch (IOException e) {
            // ...failed writing the file to the defined place
            ProgramException pE = new ProgramException();
            pE.setUser(Language.getString("error.saveFile", "Error saving file: " + fileName, fileName));
            pE.setOriginalException(e);
            pE.setExpert(e.toString());
            throw pE;
        }
    }

    /**
     * Writes the filename to specified path
     * @param fileName
     * @param path
     * @throws ProgramException
     */
    public void saveLgoFile(String fileName, String path) throws ProgramException {
        createLgoData();

        BufferedWriter dataOutput = null;

        fTargetPath = path;
        fTargetFileName = fileName;
        // Path and name are joined with a backslash.
        String file = path + "\\" + fileName;

        try {
            dataOutput = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < fLogFile.length; i++) {
                dataOutput.write("" + fLogFile[i]);
                dataOutput.newLine();
            }
            //do we have EA comments ??
            if (fDrawing != null) {
                String[] comments = getIOPortComments();
                for (int i = 0; i < comments.length; i++) {
                    dataOutput.write(comments[i]);
                    dataOutput.newLine();
                }
            }
            // do we have marker comments ??
            if (fDrawing != null) {
                String[] marker = getMarkerComments();
                for (int i = 0; i < marker.length; i++) {
                    dataOutput.write(marker[i]);
                    dataOutput.newLine();
                }
            }
            dataOutput.close();
        } catch (IOException e) {
            // ...failed writing the file to the defined place
            String s = Language.getString("error.import.wrongFileName", "FileName not Found");
            ProgramException pE = new ProgramException();
            pE.setOriginalException(e);
            pE.set(s, "u");
            throw pE;

        }
    }

  /**
     * sets 1st. Programm line number
     */
  private void setFirstProgIndex(){
      fProgLine = PROG_START_NUMBER;
  }

}
