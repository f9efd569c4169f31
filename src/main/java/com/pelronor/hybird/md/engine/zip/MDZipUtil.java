/*
 * Extracts bundled web content archives with DefaultZip. The context-only unzip reads the version
 * in the extracted config.json and compares it with the package version. It extracts the
 * widget.zip asset only when no config exists or the versions differ. The other overload resolves
 * caller-supplied source and destination paths and extracts a file with a password.
 */
package com.pelronor.hybird.md.engine.zip;

import android.content.Context;

import com.pelronor.hybird.md.engine.debug.MyLog;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MDZipUtil {


    /**
     * 解压widget.zip
     */
    public static boolean unzip(Context context) {

        try {

            // Extraction targets the parent of the release widget directory, with a trailing
            // separator appended.
            String OUT_PUT_PATH = MDFileUtil.getRealseWidgetPath(context).getParentFile().toString() + File.separator;

            File config = new File(MDFileUtil.getRealseWidgetPath(context), "config.json");

            if (config.exists()) {

                String configJson = MDConfigLoad.decodeInputStream(new FileInputStream(config));
                ConfigInfo configInfo = MDGsonUtil.getInstance().fromJson(configJson, ConfigInfo.class);
                MyLog.log("", 1, "appInfo.version---" + configInfo.appInfo.version + "-----getPackageVersion----" + MDResourcesUtil.getPackageVersion(), 0);
                // A matching version makes the existing extracted content count as current, so
                // extraction is skipped and true is returned.
                if (configInfo.appInfo.version.equals(MDResourcesUtil.getPackageVersion())) {
                    return true;
                }
            }

            InputStream is = context.getAssets().open("widget.zip");
            if (is == null) {

                MyLog.log("", 1, "widget.zip不存在", 0);

                return false;
            } else {

                return new DefaultZip().unzip(is, OUT_PUT_PATH);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean unzip(Context context, String sourceFile, String desPath, String password) {
        String realDest;
        // An empty destination falls back to the same parent directory that the asset extraction
        // uses.
        if(MDTextUtil.isEmpty(desPath)){
            realDest = MDFileUtil.getRealseWidgetPath(context).getParentFile().toString();
        }else{
            realDest = MDModlueUtil.getRealFilePath(desPath, context);
        }
        String absPath = MDModlueUtil.getRealFilePath(sourceFile, context);
        return new DefaultZip().unzipFile(absPath, realDest, password);
    }

}
