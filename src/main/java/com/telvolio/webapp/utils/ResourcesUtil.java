/*
 * Looks up resource ids by name and type within the app's own package, with 0 meaning no match,
 * and turns a string id into text.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

/**
 * 按名字查找资源 id, 不存在时为 0
 */
public class ResourcesUtil {

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static String getStringById(Context context, int id) {
        // Id 0 is what getId gives for an unknown name, so a missing string reads as "" instead of
        // throwing.
        return id == 0 ? "" : context.getResources().getString(id);
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
