package com.rs.smart.fullbatteryalarm.RecAppsLoadFromServer;

import org.json.JSONObject;

// interface for async task when it completes
public interface AsyncResult {
    /**
     * Receives the JSON object produced when the async task completes.
     */
    void onResult(JSONObject object);
}
