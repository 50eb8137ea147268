// Stand-in for the uni-app host's (DCloud) io.dcloud.application.DCloudApplication: the host's
// Application class, which the app's BaseApplication extends. At start it reads the app's plug-in
// registrations (asset dcloud_uniplugins.json), keeps each plug-in's class by its registered name
// and calls onCreate of each hook class.
package io.dcloud.application;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class DCloudApplication extends Application {
    private final Map<String, String> plugins = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getAssets().open("dcloud_uniplugins.json")) {
            JSONArray entries = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nativePlugins");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONArray list = entry.optJSONArray("plugins");
                for (int j = 0; list != null && j < list.length(); j++) {
                    JSONObject plugin = list.getJSONObject(j);
                    plugins.put(plugin.getString("type") + " " + plugin.getString("name"), plugin.getString("class"));
                }
                if (entry.has("hooksClass")) {
                    ((UniAppHookProxy) Class.forName(entry.getString("hooksClass")).getConstructor().newInstance()).onCreate(this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("dcloud_uniplugins.json", e);
        }
    }

    /** The class registered as a plug-in of that type ("module" or "component") and name, or null. */
    public String getPluginClass(String type, String name) {
        return plugins.get(type + " " + name);
    }
}
