// Stand-in for the JPush SDK (push): result of setAlias, code 0 = ok.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
