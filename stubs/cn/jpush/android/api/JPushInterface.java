// Stands in for JPush's old alias/tag API (cn.jpush.android.api, not served): a plain stand-in for
// the push server. It keeps the alias and tags it is given and answers gotResult(0, alias, tags)
// on the calling thread.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static String alias;
    public static Set<String> tags;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        callback.gotResult(0, JPushInterface.alias, tags);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = tags;
        callback.gotResult(0, alias, JPushInterface.tags);
    }
}
