/*
 * Builds intents to launch or install packages, and lists installed applications as AppInfo
 * records read from the PackageManager of BaseApplication's context. Both intent builders return
 * null for an empty argument and add FLAG_ACTIVITY_NEW_TASK only when brought2MainScene is false.
 * The public list and lookup methods are thin filters over getLocalAppList. That method scans the
 * installed applications, drops this app's own package, and fills name, package, size, version and
 * icon for each entry it keeps.
 */
package android.enhance.wzlong.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.enhance.wzlong.app.BaseApplication;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 应用信息管理器
 */
public class AppsManageUtil {
    
    private AppsManageUtil() {
        
    }
    
    /**
     * apk mime type
     */
    public static final String MEDIA_TYPE_APK = "application/vnd.android.package-archive";
    
    /**
     * @描述: 启动应用意图
     */
    public static final Intent getBootAppIntent(String bootApp, boolean brought2MainScene) {
        Intent mIntent = null;
        if (StringUtil.isEmpty(bootApp)) {
            
        } else
        {
            // getLaunchIntentForPackage gives null for a package that is missing or has no
            // launcher activity, so the result is null then as well.
            mIntent = BaseApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(bootApp);
            if (mIntent != null) {
                // If the target activity already runs in the task, the activities above it are
                // closed instead of a new instance being stacked.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!brought2MainScene) mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        
        return mIntent;
    }
    
    /**
     * @描述: 安装应用意图
     */
    public static final Intent getInstallAppIntent(String appFilePath, boolean brought2MainScene) {
        Intent mIntent = null;
        if (StringUtil.isEmpty(appFilePath)) {
            
        } else
        {
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.parse("file://" + appFilePath), MEDIA_TYPE_APK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!brought2MainScene) mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        return mIntent;
    }
    
    /**
     * @描述: 获取本地安装的非系统应用列表
     */
    public static final List<AppInfo> getLocalNotSystemAppList() {
        return getLocalAppList(false, null);
    }
    
    /**
     * @描述: 获取本地安装的所有应用列表
     */
    public static final List<AppInfo> getLocalAllAppList() {
        return getLocalAppList(true, null);
    }
    
    /**
     * @描述: 根据包名获取本地安装的应用信息
     */
    public static final AppInfo getLocalAppInfoByPackage(String packageName) {
        // The installed package whose name equals packageName comes first; otherwise packages
        // match by prefix (the office reader's name ends in a variant), and the first installed
        // package whose name starts with packageName is returned. It returns null when nothing
        // matches.
        List<AppInfo> ret = getLocalAppList(true, packageName);
        // A null or empty packageName turns off the prefix filter and equals no package name, so
        // the first listed application is returned, or null when the list is empty.
        for (AppInfo info : ret) {
            if (info.getPackageName().equals(packageName)) return info;
        }
        return ret.isEmpty() ? null : ret.get(0);
    }
    
    /**
     * @描述: 是否获取包含系统安装的除本应用外的其它应用列表
     */
    @SuppressWarnings("deprecation")
    private static final List<AppInfo> getLocalAppList(boolean getAllAppInfo, String app) {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // GET_UNINSTALLED_PACKAGES also returns applications that were uninstalled but kept their
        // data directory.
        List<ApplicationInfo> condition = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo a : condition) {
            // System apps pass the second clause only when getAllAppInfo is true or the app is an
            // updated system app; non-system apps always pass. The third clause keeps only names
            // that start with app when app is non-empty.
            if (!BaseApplication.getAppContext().getPackageName().equals(a.packageName)
                    && (getAllAppInfo || ((a.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((a.flags & ApplicationInfo.FLAG_SYSTEM) == 0))
                    && (StringUtil.isEmpty(app) || a.packageName.startsWith(app))) {
                AppInfo tmp = new AppInfo();
                tmp.setName(a.loadLabel(pm).toString());
                tmp.setPackageName(a.packageName);
                File apkFile = new File(a.publicSourceDir);
                // The APK length in bytes is cast to int, so files over Integer.MAX_VALUE bytes
                // wrap.
                tmp.setAppIntSize((int) apkFile.length());
                
                // Sizes up to 1024 KB stay in KB and larger ones switch to MB, printed unrounded:
                // 512000 bytes gives 500.0KB and 5242880 bytes gives 5.0MB.
                float sizef = tmp.getAppIntSize() / 1024.0f;
                String sizeUnit = "KB";
                if (sizef > 1024) {
                    sizef = sizef / 1024.0f;
                    sizeUnit = "MB";
                }
                tmp.setAppStrSize(sizef + sizeUnit);
                try {
                    // When the lookup throws, the error is logged and version stays null, but the
                    // entry is still added.
                    tmp.setVersion(pm.getPackageInfo(a.packageName, 0).versionName);
                } catch (Exception e) {
                    LogUtil.e(e, e.getMessage());
                }
                tmp.setIcon(a.loadIcon(pm));
                apps.add(tmp);
            }
        }
        
        return apps;
    }
    
    /**
     * @描述: 本地应用信息
     */
    public static final class AppInfo {
        
        public AppInfo() {
            
        }
        
        /**
         * getLocalAppList never sets this, so listed entries keep 0.
         */
        private int id;
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public AppInfo(String name, String packageName, int appIntSize, String appStrSize, String version, Drawable icon) {
            this.name = name;
            this.packageName = packageName;
            this.appIntSize = appIntSize;
            this.appStrSize = appStrSize;
            this.version = version;
            this.icon = icon;
        }
        
        private String name;
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        public int getAppIntSize() {
            return appIntSize;
        }
        public void setAppIntSize(int appIntSize) {
            this.appIntSize = appIntSize;
        }
        public String getAppStrSize() {
            return appStrSize;
        }
        public void setAppStrSize(String appStrSize) {
            this.appStrSize = appStrSize;
        }
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        public Drawable getIcon() {
            return icon;
        }
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
        
        private String packageName;
        
        private int appIntSize;
        
        private String appStrSize;
        
        private String version;
        
        private Drawable icon;
        
    }
}
