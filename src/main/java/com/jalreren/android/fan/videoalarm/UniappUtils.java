package com.jalreren.android.fan.videoalarm;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UniappUtils {

    /**
     * uniapp 路径“_doc/xxx.mp4”样，转换为native路径
     * @param context 上下文
     * @param uniappPath uniapp 路径“_doc/xxx.mp4”样
     */
    public static String toNativePath(Context context, String uniappPath) {
        // Only "_doc/" paths are mapped, and the leading underscore is dropped. For example,
        // "_doc/a.mp4" becomes doc/a.mp4 under the app directory below the parent of the external
        // cache dir. Other strings are returned unchanged. A null path throws.
        if(uniappPath.startsWith("_doc/")){
            File nativeFile = new File(context.getExternalCacheDir().getParent(), "apps/__UNI__8A57EF0/"+uniappPath.substring(1));
            return nativeFile.getAbsolutePath();
        } else {
            return uniappPath;
        }
    }

    /**
     * uniappPath 路径“_doc/xxx.mp4”样，转换为Uri
     * @param context 上下文
     * @param uniappPath uniapp 路径“_doc/xxx.mp4”样
     * @return uniappPath 路径“_doc/xxx.mp4”转换为Uri
     */
    public static Uri getUri(Context context, String uniappPath) {
        if(uniappPath.startsWith("_doc/")){
            String nativePath = toNativePath(context, uniappPath);
            // The result is a plain file path with no scheme.
            return Uri.parse(nativePath);
        } else {
            return Uri.parse(uniappPath);
        }
    }
}
