/*
 * Checks two separate areas on the Robolectric runtime. CronExpressionConverter turns the cloud's
 * six-field Quartz triggers into five-field ScheduleInfo entries that each carry an on/off flag.
 * The second test covers configuration: the app's TopicUtils must give the same topics as the
 * SDK's TopicUtils for one gateway, and UpdateConfigure must be read from resources and then
 * overlaid field by field through cover(). Both configure classes are read from the application
 * before get() is used, and the later assertions depend on that order.
 */
package com.branoro.meeting.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.sdk.entity.ControlPayload;
import com.quadedex.iot.update.configurations.UpdateConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The schedule converter, the topics of both topic helpers and the update settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCenterTest {

    @Test
    public void quartzCronOfEachCommonTriggerBecomesFiveFieldsWithOpen() {
        // The payload is parsed from JSON shaped like the cloud's message. Each common trigger has
        // a Quartz cron (seconds first, '?' for day of month) and a list of point/value pairs.
        ControlPayload.ScheduleData schedule = new Gson().fromJson("{\"trigger\":{\"common\":["
                + "{\"cron\":\"0 30 8 ? * MON-FRI\",\"jobParam\":{\"list\":[{\"point\":\"onOff\",\"value\":\"1\"}]}},"
                + "{\"cron\":\"0 0 18 ? * *\",\"jobParam\":{\"list\":[{\"point\":\"mode\",\"value\":\"1\"},{\"point\":\"onOff\",\"value\":\"0\"}]}},"
                + "{\"cron\":\"0 15 12 ? * SAT\",\"jobParam\":{\"list\":[{\"point\":\"mode\",\"value\":\"0\"}]}}]}}", ControlPayload.ScheduleData.class);
        List<String> converted = new ArrayList<>();
        for (ScheduleInfo info : CronExpressionConverter.convert(schedule)) {
            // Joining the cron text and the flag into one string lets a single list assertion
            // check order, conversion and flag together.
            converted.add(info.getCorn() + "|" + info.getOpen());
        }
        // Trace of the conversion: "0 30 8 ? * MON-FRI" drops its leading seconds field and its
        // '?' becomes '*', giving "30 8 * * MON-FRI". The expected flags are true for onOff 1,
        // false for onOff 0 even when mode 1 is listed first, and true for a trigger with only
        // mode 0.
        assertEquals(List.of("30 8 * * MON-FRI|true", "0 18 * * *|false", "15 12 * * SAT|true"), converted);
        // A null schedule and an empty common list both give an empty list, not null.
        assertTrue(CronExpressionConverter.convert(null).isEmpty());
        assertTrue(CronExpressionConverter.convert(new Gson().fromJson("{\"trigger\":{\"common\":[]}}", ControlPayload.ScheduleData.class)).isEmpty());
    }

    @Test
    public void topicHelpersAgreeAndUpdateSettingsComeFromResourcesUntilCovered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // read must come before get(). The setters below change the instance that get() returns.
        MibpIotConnectConfigure.read(app);
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        configure.setGatewayType("T");
        configure.setGatewaySn("S");
        // Topics are built from the gateway type and serial, so type T, serial S and id "42" give
        // ".../T/S/42".
        TopicUtils.setMibpIotConnectConfigure(configure);
        assertEquals("hbt/iot/mbms/set/response/T/S/42", TopicUtils.getIotSetResponseTopic("42"));
        assertEquals("$share/S/", TopicUtils.getSharedPrefix());
        // Every public method of the SDK's TopicUtils is invoked statically next to the same-named
        // method of the app's TopicUtils. One-parameter methods get "42"; the others get no
        // arguments. If the app's class lacks a method, getMethod throws and the test fails.
        for (Method method : com.quadedex.iot.sdk.utils.TopicUtils.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                Object[] args = method.getParameterCount() == 1 ? new Object[]{"42"} : new Object[0];
                assertEquals(method.getName(), method.invoke(null, args),
                        TopicUtils.class.getMethod(method.getName(), method.getParameterTypes()).invoke(null, args));
            }
        }

        // The expected values below are those in the app's resources.
        UpdateConfigure.read(app);
        UpdateConfigure read = UpdateConfigure.get();
        assertEquals("http://127.0.0.1:18080/api/ota/check", read.getCheckUpdateUrl());
        assertEquals("/sdcard/Android/data/com.branoro.meeting_terminal/cache/xupdate", read.getApkCacheDir());
        assertEquals("meeting-terminal", read.getAppId());
        assertEquals(0.7f, read.getWidthRatio(), 0.001f);
        assertEquals(0.6f, read.getHeightRatio(), 0.001f);
        assertTrue(read.isDefaultAutoMode() && read.isSupportBackgroundUpdate());
        assertEquals(List.of("D3"), read.getCustomSilentDeviceType());
        // ratios and flags are always copied; strings only when set, the device list only when not empty
        UpdateConfigure cover = new UpdateConfigure();
        // An empty list counts as unset, so the "D3" list from resources survives this cover.
        cover.setCustomSilentDeviceType(Collections.emptyList());
        UpdateConfigure.cover(cover);
        // The fresh UpdateConfigure's width ratio is -1 and its flags are false. These overwrite
        // the resource values even though nothing was set on the cover.
        assertEquals(-1f, read.getWidthRatio(), 0f);
        assertFalse(read.isDefaultAutoMode() || read.isSupportBackgroundUpdate());
        assertEquals("http://127.0.0.1:18080/api/ota/check", read.getCheckUpdateUrl());
        assertEquals(List.of("D3"), read.getCustomSilentDeviceType());
        cover.setCheckUpdateUrl("http://127.0.0.1:1/check");
        cover.setCustomSilentDeviceType(List.of("X9"));
        UpdateConfigure.cover(cover);
        // cover updates the instance already held rather than replacing it, so the earlier 'read'
        // reference sees every change.
        assertSame(read, UpdateConfigure.get());
        assertEquals("http://127.0.0.1:1/check", read.getCheckUpdateUrl());
        // appId was never set on the cover, so the resource value stays.
        assertEquals("meeting-terminal", read.getAppId());
        assertEquals(List.of("X9"), read.getCustomSilentDeviceType());
    }
}
