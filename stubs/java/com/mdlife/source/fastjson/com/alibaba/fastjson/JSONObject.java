// Stands in for the relocated copy of fastjson's JSONObject (com.mdlife.source.fastjson...) that
// the engine's SDK bundles; it hands all work on to com.alibaba:fastjson.
package com.mdlife.source.fastjson.com.alibaba.fastjson;

import java.util.Map;

public class JSONObject extends com.alibaba.fastjson.JSONObject {

    private JSONObject(Map<String, Object> map) {
        super(map);
    }

    /** The object the text gives, or null for null/empty text. */
    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSON.parseObject(text);
        return jo == null ? null : new JSONObject(jo.getInnerMap());
    }

    @Override
    public JSONObject getJSONObject(String key) {
        com.alibaba.fastjson.JSONObject jo = super.getJSONObject(key);
        return jo == null ? null : new JSONObject(jo.getInnerMap());
    }
}
