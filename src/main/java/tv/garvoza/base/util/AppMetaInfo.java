package tv.garvoza.base.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 从包信息和 manifest 的 meta-data 读取的应用信息
 */
public class AppMetaInfo {
    private Application application;

    public AppMetaInfo(Application application) {
        this.application = application;
    }

    /**
     * The int meta-data "SDK_ID", or 0 when the manifest has none.
     */
    public int getSdkId() {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? 0 : metaData.getInt("SDK_ID", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The versionName of the package, e.g. "1.0.2"; null when the package gives none.
     */
    public String getShowVersion() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
