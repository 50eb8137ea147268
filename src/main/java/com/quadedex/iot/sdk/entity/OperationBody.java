/*
 * Envelope for SDK messages whose payload is held as a Gson JsonElement, so it can be filled from
 * JSON text or from any object and read back either as text or as a typed object. toString
 * serializes the whole envelope, payload included, with one shared Gson instance.
 */
package com.quadedex.iot.sdk.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 消息体: op 指令, seqNo 序列号, traceId 追踪id, payload 指令数据(JSON)
 */
public class OperationBody {

    /**
     * Gson instances are thread-safe, so one static instance serves every body.
     */
    private static final Gson GSON = new Gson();

    private String op;

    private int seqNo;

    private String traceId;

    private JsonElement payload;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * 字符串参数视为 JSON 文本, 其它对象按字段转为 JSON
     */
    public void setPayloadOriginData(Object payloadOriginData) {
        if (payloadOriginData instanceof String) {
            // JsonParser.parseString throws JsonSyntaxException for malformed text, so an invalid
            // string fails here instead of at serialization.
            this.payload = JsonParser.parseString((String) payloadOriginData);
        } else {
            this.payload = GSON.toJsonTree(payloadOriginData);
        }
    }

    /**
     * String.class 取得 payload 的 JSON 文本, 其它类型按 JSON 转换; 没有 payload 时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getPayloadOriginData(Class<T> clazz) {
        if (clazz == String.class) {
            return payload == null ? null : (T) payload.toString();
        }
        // With no payload, Gson.fromJson receives a null JsonElement and returns null.
        return GSON.fromJson(payload, clazz);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
