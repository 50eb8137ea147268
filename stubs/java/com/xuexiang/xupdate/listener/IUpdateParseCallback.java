// Stands in for XUpdate's com.xuexiang.xupdate.listener.IUpdateParseCallback (outside library, no
// registry serves it).
package com.xuexiang.xupdate.listener;

/**
 * Callback of the asynchronous IUpdateParser.parseJson. The project's parser is synchronous and
 * nothing calls back through it, so it declares no method here.
 */
public interface IUpdateParseCallback {
}
