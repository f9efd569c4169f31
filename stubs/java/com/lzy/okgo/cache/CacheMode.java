// Stand-in for OkGo's com.lzy.okgo.cache.CacheMode: only the mode this app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
