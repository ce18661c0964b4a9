package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for lzyzsd JsBridge (not served): one message between the page's script and native code,
 * as JSON {handlerName, data, callbackId} for a call or {responseId, responseData} for an answer.
 */
public class Message {
    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() { return callbackId; }
    public void setCallbackId(String callbackId) { this.callbackId = callbackId; }
    public String getResponseId() { return responseId; }
    public void setResponseId(String responseId) { this.responseId = responseId; }
    public String getResponseData() { return responseData; }
    public void setResponseData(String responseData) { this.responseData = responseData; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getHandlerName() { return handlerName; }
    public void setHandlerName(String handlerName) { this.handlerName = handlerName; }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("callbackId", callbackId);
            o.put("data", data);
            o.put("handlerName", handlerName);
            o.put("responseData", responseData);
            o.put("responseId", responseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    static Message fromJson(JSONObject o) {
        Message m = new Message();
        m.handlerName = text(o, "handlerName");
        m.callbackId = text(o, "callbackId");
        m.responseId = text(o, "responseId");
        m.responseData = text(o, "responseData");
        m.data = text(o, "data");
        return m;
    }

    /** Objects and arrays sent as data reach the handler as their JSON text. */
    private static String text(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? String.valueOf(o.opt(key)) : null;
    }

    public static List<Message> toArrayList(String json) {
        List<Message> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
