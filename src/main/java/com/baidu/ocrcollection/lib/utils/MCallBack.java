/*
 * Groups the small callbacks used by AuthUtil and FileUtil; BooleanCallBack takes a boxed Boolean.
 */
package com.baidu.ocrcollection.lib.utils;

/**
 * Plain callbacks without a result ({@link VoidCallBack}) or with a boolean one ({@link BooleanCallBack}).
 */
public interface MCallBack {

    interface VoidCallBack {
        void onDo();
    }

    interface BooleanCallBack {
        void onDo(Boolean b);
    }
}
