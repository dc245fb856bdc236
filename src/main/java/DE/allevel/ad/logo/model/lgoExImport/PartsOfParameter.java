/*
 * Slices the parameter section out of the integer data held by the PartsOfLgo base and views it as
 * a table. When fHardware supports "blockmode", the table has 48 lines of 8 values; otherwise it
 * has 27 lines of 6. getPara copies everything from getParaStartIndex to the end of fLgoInt.
 * getPara2 cuts that copy into rows, and toString prints the rows numbered from 0.
 */
package DE.allevel.ad.logo.model.lgoExImport;

public class PartsOfParameter extends PartsOfLgo
{
  public PartsOfParameter()
  {
    super();
  }

  public PartsOfParameter(String[] lgoData)
  {
    super(lgoData);
  }

  public int getCountOfParaLines()
  {
    if (fHardware.supports("blockmode"))
    {
      return 48;
    }
    return 27;
  }

  public int getLengthOfPara()
  {
    int paraLaenge = 0;
    paraLaenge = getLengthOfParaLine() * getCountOfParaLines();
    return paraLaenge;
  }

  public int getLengthOfParaLine()
  {
    if (fHardware.supports("blockmode"))
    {
      return 8;
    }
    return 6;
  }

  public int[] getPara()
  {
    int end = fLgoInt.length;
    int start = getParaStartIndex();
    int[] para = new int[end - start];
    for (int i = 0; i < fLgoInt.length - start; i++)
    {
      para[i] = fLgoInt[start + i];
    }
    return para; 
  }
  
  public int[][] getPara2()
  {
    int[] parameter = getPara(); 
    int spalten = getLengthOfParaLine();
    // Rows equal the line count: without blockmode this is 6*27/6 = 27. getPara must then supply
    // at least 162 values, or the indexing below throws ArrayIndexOutOfBoundsException.
    int reihen = getLengthOfPara() / spalten;
    int[][] para = new int[reihen][spalten];
    for (int i = 0; i < reihen; i++)
    {
      for (int d = 0; d < spalten; d++)
      {
        para[i][d] = parameter[d+spalten*i];
      }
    }
    return para;
  }
  
  @Override
  public int[][] getParameters(int index)
  {
    return null;
  }
  
  @Override
  public String toString()
  {
    int [][] para = getPara2();
    String ret = "Parameter ";
    for (int i = 0; i < para.length;i++)
    {
      ret = ret + "\n" + i + ": "; 
      
      for (int d = 0; d < para[0].length; d++)
      {
        ret = ret + para[i][d] + "\t";
      }
    }
    return ret;
  }
}
