/*
 * Contract for storing device models by model name and reading one model or all of them back.
 */
package com.quadedex.iot.device.cache;

import com.quadedex.iot.device.entity.DeviceModel;

import java.util.List;

/**
* @描述 设备模型缓存接口
*/
public interface DeviceModelCache {

    void cacheModel(DeviceModel deviceModel);

    DeviceModel getModelByModelName(String modelName);

    List<DeviceModel> getAllModel();
}
