package DE.allevel.ad.logo.model;

/**
  *  Ausgangsparameter für analoge Ausgänge.
  */
public class AnalogOutputParameter extends OutputParameter {

  
  /**
   * Erzeugt ein neues AnalogOutputParameter Objekt.
   *
   * @param aBlock  Baustein, dem der Parameter zugeordnet wird.
   */
  public AnalogOutputParameter( Block aBlock){
    // All behaviour comes from OutputParameter; this type only marks analog outputs.
    super( aBlock);
  }

}
