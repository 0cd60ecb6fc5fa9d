// Stand-in for OkGo 2.x (com.lzy.okgo), not served: the cache modes the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** 不缓存，直接请求 */
    NO_CACHE,
    /** 有缓存就用缓存（onCacheSuccess）不请求，没有就请求并缓存成功的结果 */
    IF_NONE_CACHE_REQUEST
}
