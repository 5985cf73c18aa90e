/*
 * Plain stand-in for the JPush push service (not rebuilt): the answer to setAliasAndTags, code 0
 * on success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
