/*
 * Server JSON models extend this: decode reads fields, and encode writes them into a new
 * JSONObject.
 */
package com.talvetro.ad.business.parser;

import org.json.JSONObject;

/**
 * 服务器 JSON 与对象之间的转换
 */
public abstract class BaseModel {

    public abstract void decode(JSONObject pJSONObject);

    public abstract JSONObject encode(Object pObject);
}
