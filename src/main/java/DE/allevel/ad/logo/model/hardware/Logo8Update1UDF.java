/*
 * UDF-capable variant of Logo8Update1 that hands out the same UDF compiler and storer as Logo8UDF.
 * Its whole system info comes from Logo8Update2UDF and is registered under "Logo8Update1UDF" at
 * class load.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreUDFToXmlLogo8;
import DE.allevel.ad.udf.UDFBlock;

import java.util.Dictionary;

import org.dom4j.Document;

/**
 * Logo8Update1 hardware with support for UDF blocks. Its blocks, tables and items are those that
 * Logo8Update2UDF builds on Logo8Update1; unlike that hardware it stores UDFs without encryption.
 */
public class Logo8Update1UDF extends Logo8Update1 implements UDFHardware
{
    private static final long serialVersionUID = -4830391637392870561L;

    static
    {
        cSystemInfoDict.put("Logo8Update1UDF", getSystemInfo());
    }

    /**
     * Return the communication ID of the hardware: that of Logo8Update1 with the UDF marker in the
     * top byte.
     */
    public int getID()
    {
        return 0xFF000081;
    }

    public CompileWDToXml getBlocksToXmlCompiler()
    {
        return new CompileWDToXmlUDF();
    }

    public StoreToXml getUDFToXmlStorer()
    {
        return new StoreUDFToXmlLogo8();
    }

    public UDFBlock compileUDFBlockFromXml(Document document)
    {
        return getCompilerFromXml().compileUDFBlock(this, document);
    }

    /**
     * Remembers the given wiring diagram as the downloaded one before computing its checksum.
     */
    public int getChecksum(WiringDiagram wd)
    {
        // As in Logo8UDF, the diagram is recorded in fDownloadedWiringDiagram before the inherited
        // checksum runs, and each call replaces it.
        fDownloadedWiringDiagram = wd;
        return super.getChecksum(wd);
    }

    protected static Dictionary getSystemInfo()
    {
        // Returns exactly what Logo8Update2UDF.getSystemInfo returns, so any change there also
        // changes this hardware's blocks, tables and limits.
        return Logo8Update2UDF.getSystemInfo();
    }
}
