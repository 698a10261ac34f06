// Stands in for JPush's old alias/tag API (cn.jpush.android.api, not served): the answer callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
