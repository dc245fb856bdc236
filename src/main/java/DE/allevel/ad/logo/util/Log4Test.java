/*
 * Two debug log files live under the user's home folder: download and upload checksums plus
 * network memory text go to one, and free message text goes to the other. The static block builds
 * both paths and creates the files once, when the class loads. Each write method reopens its file
 * in append mode, writes, and closes it again, reusing the shared fw field. I/O failures only
 * print a stack trace.
 */
package DE.allevel.ad.logo.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log4Test
{
  private static File file;
  private static File file2;
  private static FileWriter fw;
  /**
   * The timestamp prefix has month, day and time but no year, e.g. "03-14 09:05:07".
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
  
  static
  {
    Version v = Version.getCurrentVersion();
    // The path is user.home + "/." + application file name + major + "." + minor + "/testlog.txt";
    // if user.home is unset, the prefix is empty.
    String filename = System.getProperty("user.home", "") + "/." + v.getApplicationFileName() + v.getMajorVersion() + "." +
                    v.getMinorVersion() + "/" + "testlog.txt";
    file = new File(filename);
    try
    {
      if(!file.exists())
        file.createNewFile();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
    
    filename = System.getProperty("user.home", "") + "/." + v.getApplicationFileName() + v.getMajorVersion() + "." +
    v.getMinorVersion() + "/" + "messagedebug.txt";
    file2 = new File(filename);
    try
    {
      if(!file2.exists())
        file2.createNewFile();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
  }
  
  public static void writeDownloadCS(int cs)
  {
    try
    {
      // The second argument true appends to earlier content, and closing right away leaves nothing
      // buffered between calls.
      fw = new FileWriter(file, true);
      fw.append(sdf.format(new Date()) + " -- download cs:" + cs + "\r\n");
      fw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void writeUploadCS(int receivedCs, int checkedCs)
  {
    try
    {
      fw = new FileWriter(file, true);
      fw.append(sdf.format(new Date()) + " -- upload received cs:" + receivedCs + "; Checked cs:" + checkedCs + "\r\n");
      fw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void writeDownloadNetworkInfo(NetworkMemoryV8 memory)
  {
    try
    {
      fw = new FileWriter(file, true);
      // Unlike the other writers, this adds no timestamp or "\r\n" terminator.
      fw.append(memory.toString());
      fw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void writeMessageDebugInfo(String text)
  {
    try
    {
      fw = new FileWriter(file2, true);
      fw.append(sdf.format(new Date()) + "---" + text + "\r\n");
      fw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
