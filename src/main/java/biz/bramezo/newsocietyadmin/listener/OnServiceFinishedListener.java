/*
 * Callback that receives a service's JSON array result with task, row and column identifiers, and
 * may throw any checked Exception.
 */
package biz.bramezo.newsocietyadmin.listener;

import org.json.JSONArray;

public interface OnServiceFinishedListener {

    void onServiceExecutionFinished(JSONArray result, int asyncTaskId, int rowId, String columnId) throws Exception;

}
