/*
 * Checks LocalDeviceModelService over DeviceModelLocalCacheImpl. Models are keyed by model name, a
 * later model with the same name replaces the earlier one, and an unknown name gives null. The
 * full list holds one model per name.
 */
package com.quadedex.iot.device.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.quadedex.iot.device.cache.DeviceModelLocalCacheImpl;
import com.quadedex.iot.device.entity.DeviceModel;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class LocalDeviceModelServiceTest {

    @Test
    public void cachesModelsByNameFindsAndListsThem() {
        LocalDeviceModelService service = new LocalDeviceModelService(new DeviceModelLocalCacheImpl());
        DeviceModel lamp = model("lamp"), door = model("door"), lamp2 = model("lamp");
        service.cacheModel(lamp);
        service.cacheModel(door);
        assertSame(lamp, service.getModelByModelName("lamp"));
        service.cacheModel(lamp2);
        assertSame(lamp2, service.getModelByModelName("lamp"));
        assertNull(service.getModelByModelName("fan"));
        // Compared as sets, so list order is not checked. The first "lamp" is gone because lamp2
        // replaced it.
        assertEquals(new HashSet<>(List.of(lamp2, door)), new HashSet<>(service.getAllModel()));
    }

    private static DeviceModel model(String name) {
        // The model is built from JSON with only modelName set.
        return new Gson().fromJson("{\"modelName\":\"" + name + "\"}", DeviceModel.class);
    }
}
