// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.UniSDKInstance: the page
// instance modules and components run in. Each global event sent to script is printed and kept,
// in order, so the host can read them.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniSDKInstance {
    private final Context context;
    private final List<Map.Entry<String, Map<String, Object>>> globalEvents = new CopyOnWriteArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println("[uni-app] global event " + eventName + " " + params);
        globalEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, params));
    }

    public List<Map.Entry<String, Map<String, Object>>> getGlobalEvents() {
        return globalEvents;
    }
}
