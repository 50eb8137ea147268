/*
 * Forwards model caching and lookups unchanged to the DeviceModelCache given at construction, so
 * any implementation of that interface, such as DeviceModelLocalCacheImpl, can back it.
 */
package com.quadedex.iot.device.services;

import com.quadedex.iot.device.cache.DeviceModelCache;
import com.quadedex.iot.device.entity.DeviceModel;

import java.util.List;

public class LocalDeviceModelService {

    private DeviceModelCache deviceModelCache;

    /**
     * The cache is not checked here; a null cache fails with NullPointerException on the first
     * call.
     */
    public LocalDeviceModelService(DeviceModelCache deviceModelCache) {
        this.deviceModelCache = deviceModelCache;
    }

    public void cacheModel(DeviceModel deviceModel){
        deviceModelCache.cacheModel(deviceModel);
    }

    public DeviceModel getModelByModelName(String modelName){
        return deviceModelCache.getModelByModelName(modelName);
    }

    public List<DeviceModel> getAllModel(){
        return deviceModelCache.getAllModel();
    }
}
