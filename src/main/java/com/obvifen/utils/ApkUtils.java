/*
 * Answers two questions: whether a package with a given name is installed, by a linear scan of the
 * package manager's list, and how two dotted version strings order. compareVersions strips
 * letters, splits on dots and compares segment by segment through parseSegment, which reads only
 * each segment's leading digits.
 */
package com.obvifen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ApkUtils {
    public static final String TAG = "ApkUtils";

    /**
     * Returns true at the first entry whose package name equals packageName. Flag 0 asks for no
     * extra package details.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                if (packageName.equals(packageInfo.packageName)) {
                    Log.i(TAG, "找到包名" + packageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断版本的大小
     *
     * @param version1
     * @param version2
     * @return version1 大于 version2    返回 1
     * version1 等于 version2    返回 0
     * version1 小于 version2    返回 -1
     * 任一版本为空              返回 -2
     */

    public static int compareVersions(String version1, String version2) {
        // Empty or null input returns -2 before any parsing, so callers must tell it apart from
        // -1.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            Log.e(TAG, "version1 is null?" + TextUtils.isEmpty(version1) + ",version2 is null?" + TextUtils.isEmpty(version2));
            return -2;
        }
        // Identical strings return 0 at once. Strings that differ only in letters, e.g. "v1.2" and
        // "1.2", still reach 0 through the segment loop.
        if (version1.equals(version2)) {
            return 0;
        }

        Log.i(TAG, "去除版本号中的字母前version1=" + version1 + ",version2=" + version2);

        // Letters are removed before parsing, e.g. "v1.2b" becomes "1.2"; only the leading digits
        // of each segment count, and a segment without them counts as 0.
        version1 = version1.replaceAll("[a-zA-Z]", "");
        version2 = version2.replaceAll("[a-zA-Z]", "");

        Log.i(TAG, "去除版本号中的字母前version1=" + version1 + ",version2=" + version2);

        // split drops trailing empty strings, so "1.2." gives ["1","2"].
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");

        int idx = 0, minLength = Math.min(arr1.length, arr2.length);
        int diff = 0;

        // Advances while the shared segments are numerically equal, and diff keeps the first
        // non-zero difference. E.g. "1.10" vs "1.9": 1 and 1 match, then 10 - 9 = 1, so the result
        // is 1.
        while (idx < minLength
                && (diff = parseSegment(arr1[idx]) - parseSegment(arr2[idx])) == 0
        ) {
            idx++;
        }

        // All shared segments matched. A longer version wins only if one of its extra segments is
        // non-zero, so "1.2" and "1.2.0" compare equal while "1.2.1" beats "1.2".
        if (diff == 0) {
            //如果位数不一致，比较多余位数
            for (int i = idx; i < arr1.length; i++) {
                if (parseSegment(arr1[i]) > 0) {
                    return 1;
                }
            }

            for (int i = idx; i < arr2.length; i++) {
                if (parseSegment(arr2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }

    }

    /**
     * Reads the run of leading digits, e.g. "3-rc" gives 3 and "-rc" gives 0. A run too long for
     * int makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseSegment(String segment) {
        int end = 0;
        while (end < segment.length() && Character.isDigit(segment.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(segment.substring(0, end));
    }


}
