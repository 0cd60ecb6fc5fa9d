// Stand-in for OkGo 2.x (com.lzy.okgo), not served: the cache modes the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** 不缓存，直接请求 */
    NO_CACHE,
    /** 有缓存就用缓存，没有就请求 */
    IF_NONE_CACHE_REQUEST
}
