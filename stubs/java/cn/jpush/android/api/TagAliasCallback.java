/*
 * Stands in for the push SDK's cn.jpush.android.api.TagAliasCallback, whose library cannot be had here.
 * A plain stand-in: only the member the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags: code 0 is success.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
