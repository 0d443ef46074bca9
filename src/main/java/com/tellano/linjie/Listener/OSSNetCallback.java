/*
 * Callback interface through which network code hands back a resource list, an interaction ID or
 * an interaction URL.
 */
package com.tellano.linjie.Listener;

import java.util.List;

/**
 * OSSNet 获取资源的回调接口
 */

public  interface OSSNetCallback {
    void OSS_OnGetResList(List<String> list);
    void OSS_OnGetInteraction(String id);
    void OSS_OnGetInteractionUrl(String url);
}
