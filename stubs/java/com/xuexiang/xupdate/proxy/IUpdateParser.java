// Stands in for XUpdate's com.xuexiang.xupdate.proxy.IUpdateParser (outside library, no registry
// serves it).
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

/**
 * Turns the update-check response into an UpdateEntity.
 */
public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    /**
     * @return true when the callback form of parseJson is the one to use
     */
    boolean isAsyncParser();
}
