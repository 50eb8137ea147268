/*
 * Keeps device models in memory in a concurrent map keyed by model name, so caching a second model
 * with the same name replaces the first.
 */
package com.quadedex.iot.device.cache;

import com.quadedex.iot.device.entity.DeviceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
* @描述 本地缓存
*/
public class DeviceModelLocalCacheImpl implements DeviceModelCache {

    private final ConcurrentHashMap<String,DeviceModel> deviceModelLocalCache=new ConcurrentHashMap<>();

    @Override
    public void cacheModel(DeviceModel deviceModel) {
        // ConcurrentHashMap rejects null keys, so caching a model whose name is null throws
        // NullPointerException.
        deviceModelLocalCache.put(deviceModel.getModelName(),deviceModel);
    }

    @Override
    public DeviceModel getModelByModelName(String modelName) {
        return deviceModelLocalCache.get(modelName);
    }

    @Override
    public List<DeviceModel> getAllModel() {
        // Builds a new list on each call, in the map's iteration order, which follows no set
        // sequence.
        List<DeviceModel> deviceModels=new ArrayList<>();
        for(String modelName : deviceModelLocalCache.keySet()){
            deviceModels.add(deviceModelLocalCache.get(modelName));
        }
        return deviceModels;
    }
}
