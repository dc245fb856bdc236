/*
 * Keeps a map from dialog keys to saved bounds and stores it in a file per zoom level in the user
 * application home. The singleton constructor loads that file only when the remember-bounds
 * property is on, and at 100% zoom it first moves a legacy file into place. Callers then read and
 * store bounds with get and put and write them back with saveValues. scaleRectangle fits stored
 * bounds to a zoom factor, and removeIniFile deletes the zoom-specific files.
 */
package DE.allevel.ad.logo.app.comp.splitteddialog;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ScreenUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明： 保存对话框的大小和位置
 */
public class SplittedDialogProperties {

    private static SplittedDialogProperties instance = null;
    /**
     * Keys are dialog identifiers, either strings or class names converted in put; the map is
     * never null once the instance is constructed.
     */
    private HashMap<String, Rectangle> cBoundsDict = null;
    /**
     * Set on the first call to getIniFileName, so the zoom property is read once; if the zoom
     * changes later, this instance keeps the path it chose first.
     */
    private String dialogPropertiesFilePath = null;

    private String dialogDefaultPropertiesFilePath = null;
    private static final String PROPERTIES_FILE_MAIN_NAME = "DialogValue";
    private static final String PROPERTIES_FILE_TYPE = ".dat";
    private static final String PROPERTIES_OLD_FILE_NAME = "DialogValue.dat";
    private static final String APP_REMEMBERDIALOGBOUNDS = "app.rememberDialogBounds";

    private static final float MAX_SCALE = 0.9f;
    private static final String PERCENT_SYMBOL = "%";

    /**
     * Singleton constructor. Loads the stored dialog bounds.
     */
    private SplittedDialogProperties() {
       cBoundsDict = new HashMap<>();
       // 迁移旧的界面配置文件
        LogoProperties logoProperties = LogoProperties.instance();
        // When remembering bounds is off, the map stays empty, and saveValues writes nothing
        // either.
        if(logoProperties.getBooleanProperty(APP_REMEMBERDIALOGBOUNDS, true)) {
            if(new File(getIniFileName()).exists()){
                // 读取新的界面配置文件
                loadValues();
            }else {
                // No file exists yet for the current zoom, so the legacy file is copied to it
                // first (only at 100%) and then loaded.
                compatibleOldProperties();
                loadValues();
            }
        }
    }

    /**
     * Gets singelton instance of SplittedDialogProperties.
     *
     */
    public static SplittedDialogProperties getInstance() {
        if (instance == null) {
            synchronized (SplittedDialogProperties.class) {
                if (instance == null) {
                    instance = new SplittedDialogProperties();
                }
            }
        }
        return instance;
    }

    /**
     * 返回当前缩放比例对应的DialogValue配置文件路径
     */
    private String getIniFileName() {
        if (dialogPropertiesFilePath == null) {
            String scale = LogoProperties.instance().getProperty("zoomScale", "100%");
            // The percent sign is stripped from the zoom value, so a setting of 150% selects
            // DialogValue150.dat.
            dialogPropertiesFilePath = getDialogPropertiesFilePath(scale.replace(PERCENT_SYMBOL, ""));
        }
        return dialogPropertiesFilePath;
    }

    /**
     *  兼容旧的DialogValue配置文件，仅当文件存在时自动复制。
     */
    private void compatibleOldProperties(){
        // 兼容旧的100%界面配置文件
        String scale = LogoProperties.instance().getProperty("zoomScale", "100%");
        // The legacy file holds 100% bounds, so it is migrated only when the current zoom is
        // exactly that string.
        if("100%".equals(scale)){
            // 仅当文件存在时自动复制。
            String oldFilePath = getDialogOldPropertiesFilePath();
            File oldFile = new File(oldFilePath);
            if(oldFile.exists()){
                try {
                    // 复制文件流
                    long length = Files.copy(oldFile.toPath(), new FileOutputStream(getIniFileName()));
                    // The legacy file is deleted only when some bytes were copied; an empty legacy
                    // file stays in place.
                    if(length > 0) {
                        // 复制成功，删除旧的文件
                        oldFile.delete();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getDialogPropertiesFilePath(String scale) {
        return LogoProperties.getUserAppHome() + File.separator + PROPERTIES_FILE_MAIN_NAME + scale + PROPERTIES_FILE_TYPE;
    }

    /**
     * 返回旧的100%下的数据文件
     */
    private String getDialogOldPropertiesFilePath() {
        if (dialogDefaultPropertiesFilePath == null) {
            // 默认文件直接返回旧的文件地址
            dialogDefaultPropertiesFilePath = LogoProperties.getUserAppHome() + File.separator + PROPERTIES_OLD_FILE_NAME;
        }
        return dialogDefaultPropertiesFilePath;
    }

    /* *
     * 根据缩放比计算出容错位置的缩放位置
     *
     * */
    public Rectangle scaleRectangle(float scale, Rectangle rectangle) {
        //校验rectangle是否为空
        if (rectangle == null) {
            return null;
        }

        // 根据缩放比，计算出尺寸
        int width = (int)(rectangle.width * scale);
        int height = (int)(rectangle.height * scale);

        //获取当前屏幕大小
        Rectangle screenBounds = ScreenUtil.getCurrentScreenBounds(new Point(rectangle.x,rectangle.y));
        // If no screen contains the top-left point, the rectangle is returned unscaled.
        if (screenBounds == null) {
            return rectangle;
        }

        // 比较该尺寸是否超出屏幕范围
        int maxWidth = (int)(screenBounds.getWidth() * MAX_SCALE);
        int maxHeight = (int) (screenBounds.getHeight() * MAX_SCALE);

        if(width > maxWidth) {
            width = maxWidth;
        }

        if(height > maxHeight) {
            height = maxHeight;
        }

        // 以前位置为做中心点，重新计算位置
        int x = rectangle.x - (width - rectangle.width) / 2;
        int y = rectangle.y - (height - rectangle.height) / 2;
        // The passed rectangle is changed in place, then handed to ScreenUtil.getDisplayRectangle,
        // whose result is returned.
        rectangle.x = x;
        rectangle.y = y;
        rectangle.width = width;
        rectangle.height = height;

        return ScreenUtil.getDisplayRectangle(rectangle);
    }

    /**
     * Saves the current dialog bounds.
     */
    public void saveValues() {
        if(!LogoProperties.instance().getBooleanProperty(APP_REMEMBERDIALOGBOUNDS, true)){
            return;
        }
        saveValues(getIniFileName(), this.cBoundsDict);
    }

    /**
     * Saves property values file.
     */
    public void saveValues(String filePath, HashMap<String, Rectangle> cBoundsDict) {
        if (filePath == null || cBoundsDict == null) {
            return;
        }
        try {
            FileOutputStream outStream = new FileOutputStream(filePath);
            StorableOutput storable = new StorableOutput(outStream);
            // File layout: the entry count, then for each entry the key string and x, y, width and
            // height as doubles; loadValues reads them back in the same order.
            storable.writeInt(cBoundsDict.size());
            for (Map.Entry<String, Rectangle> entry : cBoundsDict.entrySet()) {
                storable.writeString(entry.getKey());
                storable.writeDouble(entry.getValue().getX());
                storable.writeDouble(entry.getValue().getY());
                storable.writeDouble(entry.getValue().getWidth());
                storable.writeDouble(entry.getValue().getHeight());
            }
            // Exceptions are caught and ignored, so a failed save gives no message.
            storable.close();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the dialog bounds of the current property file.
     */
    public void loadValues() {
        if(cBoundsDict != null){
            // putAll merges the file entries over the current map, so keys held in memory but
            // missing from the file are kept.
            cBoundsDict.putAll(loadValues(getIniFileName()));
        }
    }

    /**
     * Loads a single property values file.
     */
    public HashMap<String, Rectangle> loadValues(String filePath) {
        HashMap<String, Rectangle> cBoundsDict = new HashMap<>();
        File file = new File(filePath);
        if(! file.exists()){
            return cBoundsDict;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            StorableInput storable = new StorableInput(in);
            int size = storable.readInt();
            // Reads exactly the stored count of entries, and each coordinate is truncated to int.
            while(size-- > 0){
                String key  = storable.readString();
                Rectangle rect = new Rectangle((int)storable.readDouble(),(int)storable.readDouble(),
                                               (int)storable.readDouble(),(int)storable.readDouble());
                cBoundsDict.put(key, rect);
            }
            in.close();
        }catch (Exception e) {
        }
        // For a missing file the result is empty; after a read error it holds only the entries
        // read before the failure.
        return cBoundsDict;
    }

    public void put(Object key, Rectangle value) {
        if(cBoundsDict == null || key == null) {
            return;
        }
        // Any key that is not a String is cast to Class and stored under the class name; a key of
        // another type throws ClassCastException.
        if(key instanceof String) {
            cBoundsDict.put((String)key, value);
        }else {
            cBoundsDict.put(((Class)key).getName(), value);
        }
    }

    public Rectangle get(Object key) {
        if(cBoundsDict != null){
            return cBoundsDict.get(key);
        }
        return null;
    }

    /**
     * 获取以DialogValue的缩放比例文件
     */
    private List<File> getAllDialogValueFile() {
        List<File> dialogValuefiles = new ArrayList<>();
        // 获取用户应用目录
        String userHomePath = LogoProperties.getUserAppHome();
        if (userHomePath == null) {
            return dialogValuefiles;
        }
        // 获取dialog配置文件
        File userHomeDir = new File(userHomePath);
        if (userHomeDir.isDirectory() && userHomeDir.exists()) {
            // Matches any name containing DialogValue, so the legacy DialogValue.dat is listed as
            // well.
            for (File f : userHomeDir.listFiles()) {
                // 获取文件名
                String fileName = f.getName();
                if(fileName.contains(PROPERTIES_FILE_MAIN_NAME)) {
                    dialogValuefiles.add(f);
                }
            }
            return dialogValuefiles;
        }
        return dialogValuefiles;
    }

    /**
     * 清除保存的配置文件
     */
    private void deleteDialogValueFile(List<File> dialogValuefiles) {
        if(dialogValuefiles == null) {
            return ;
        }
        // 删除文件
        for(File f : dialogValuefiles) {
            String fileName = f.getName();
            // The legacy 100% file, directories and entries that no longer exist are skipped;
            // every other listed file is deleted.
            if(fileName.equals(PROPERTIES_OLD_FILE_NAME) || f.isDirectory() || !f.exists() ) {
               continue;
            }
            f.delete();
        }
    }

    /**
     * Deletes the zoom-specific bounds files from disk; the in-memory map and the legacy file are
     * left as they are.
     */
    public void removeIniFile() {
        List<File> dialogValuefiles = getAllDialogValueFile();
        // 删除配置文件
        deleteDialogValueFile(dialogValuefiles);
    }

}
