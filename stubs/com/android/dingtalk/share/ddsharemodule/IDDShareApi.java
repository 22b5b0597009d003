// Stand-in for DingTalk's share API type, which no registry serves; the app only declares a field of it.
package com.android.dingtalk.share.ddsharemodule;

public interface IDDShareApi {
}
