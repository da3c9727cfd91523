/*
 * Local file helpers for choosing a base directory, creating and recursively deleting files and
 * directories, writing a string as UTF-8, and checking file names. getSdCardMainDirectory returns
 * the external storage root plus a separator when it is mounted, and otherwise falls back to
 * getAppMainDirectory. That path is worked out once, cached in a static field and saved through
 * SystemConfig, so later runs read the stored value. The boolean helpers mostly report failure as
 * false, while writeDataToFile rethrows.
 */
package android.enhance.wzlong.utils;

import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述: 本地文件工具
 */
public class FileUtil {
    
    private FileUtil() {
        
    }
    
    /**
     * Null until the first getAppMainDirectory call; after that the cached value is returned
     * without asking SystemConfig again.
     */
    private static String appMainDirectory = null;
    
    /**
     * @描述: 获取SD卡主目录(此方法增加了对无SD卡状况下的内部存储兼容)
     */
    public static final String getSdCardMainDirectory() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator : getAppMainDirectory();
    }
    
    /**
     * @描述: 获取应用主目录
     */
    public static final String getAppMainDirectory() {
        
        if (appMainDirectory == null) {
            appMainDirectory = SystemConfig.getSystemConfig("APP_MAIN_DIRECTORY", "");
            if (appMainDirectory.equals("")) {
                // With nothing stored, the path becomes /data/data/<package>/app_cache_data/ and
                // is saved; the directory itself is not created here.
                appMainDirectory = new StringBuffer()
                        .append(File.separator)
                        .append("data")
                        .append(File.separator)
                        .append("data")
                        .append(File.separator)
                        .append(BaseApplication.getAppContext().getPackageName())
                        .append(File.separator).append("app_cache_data")
                        .append(File.separator).toString();
                SystemConfig.setSystemConfig("APP_MAIN_DIRECTORY", appMainDirectory);
            }
        }
        
        return appMainDirectory;
        
    }
    
    public static final boolean createDirectory(String dir) {
        File dirFile = new File(dir);
        // Returns false for a directory that already exists, so false does not mean it is missing;
        // mkdirs also creates missing parents.
        return (!dirFile.exists()) && dirFile.mkdirs();
    }
    
    public static final boolean createFile(String filePath) {
        
        // The parent is the text before the last separator; a path with no separator makes
        // substring throw StringIndexOutOfBoundsException. The result of mkdirs is ignored, so
        // failure shows up when createNewFile fails.
        File tmpFile = new File(filePath.substring(0,
                filePath.lastIndexOf(File.separator)));
        if (!tmpFile.exists()) {
            
            tmpFile.mkdirs();
        }
        
        File file = new File(filePath);
        boolean isOk = false;
        if (!file.exists()) {
            try {
                // Returns false when the file already existed or creation threw; the exception is
                // swallowed.
                isOk = file.createNewFile();
            } catch (Exception e) {
            }
        }
        return isOk;
    }
    
    public static final boolean deleteDirectory(String filePath) {
        if (!filePath.endsWith(File.separator)) {
            filePath += File.separator;
        }
        return deleteDirectory(new File(filePath));
    }
    
    public static final boolean deleteDirectory(File file) {
        boolean ret = false;
        if (file.exists() && file.isDirectory()) {
            boolean isOk = true;
            // Children are deleted depth first. The first failure stops the loop and leaves the
            // rest and the directory in place, so false may follow a partial deletion. A missing
            // path or a plain file also gives false.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (isOk = deleteFile(files[i])) {
                    } else {
                        break;
                    }
                } else if (files[i].isDirectory()) {
                    if (isOk = deleteDirectory(files[i])) {
                    } else {
                        break;
                    }
                }
            }
            if (isOk) {
                ret = file.delete();
            }
        }
        return ret;
    }
    
    /**
     * Returns false for directories and missing paths; only existing plain files are removed.
     */
    public static final boolean deleteFile(File file) {
        boolean ret = false;
        if (file.exists() && file.isFile()) {
            ret = file.delete();
        }
        return ret;
    }
    
    public static final boolean deleteFile(String file) {
        return deleteFile(new File(file));
    }
    
    public static final void writeDataToFile(String data, File file) throws Throwable {
        BufferedOutputStream output = null;
        try {
            if (!file.exists()) {
                // createNewFile needs the parent directory to exist. FileOutputStream without
                // append truncates, so old content is replaced.
                file.createNewFile();
            }
            
            output = new BufferedOutputStream(new FileOutputStream(file));
            byte[] temporary = data.getBytes("UTF-8");
            output.write(temporary, 0, temporary.length);
            output.flush();
            
        } catch (Throwable e) {
            throw e;
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }
    
    /**
     * @描述: 合法化文件名
     */
    public static final String getLegalFileName(String sourceFileName, String defaultName) {
        // If any of / : * ? " < > | occurs, the whole name is swapped for defaultName rather than
        // cleaned: a:b.txt gives defaultName, while ab.txt is returned as is.
        Pattern p = Pattern.compile("[/\\:*?\"<>|]");
        Matcher m = p.matcher(sourceFileName);
        return m.find() ? defaultName : sourceFileName;
    }
    
    public static final void writeDataToFile(String data, String file) throws Throwable {
        writeDataToFile(data, new File(file));
    }
    
    /**
     * @描述: 判断文件是否为视频
     */
    public static final boolean isVedioFile(String fileName) {
        // Lower-casing with Locale.ENGLISH makes the suffix test case-insensitive without
        // locale-specific rules, so CLIP.MP4 matches .mp4.
        fileName = fileName.toLowerCase(Locale.ENGLISH);
        String keys = ".asx,.asf,.mpg,.wmv,.3gp,.mp4,.mov,.avi,.flv";
        String[] ks = keys.split(",");
        
        for (String k : ks) {
            if (fileName.endsWith(k)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @描述: 判断文件是否为音频
     */
    public static final boolean isAudioFile(String fileName) {
        fileName = fileName.toLowerCase(Locale.ENGLISH);
        String keys = ".mp3,.wma";
        String[] ks = keys.split(",");
        
        for (String k : ks) {
            if (fileName.endsWith(k)) {
                return true;
            }
        }
        return false;
    }

}
