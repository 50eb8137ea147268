/*
 * Installs an APK by uploading it to a local HTTP update service and then restarting the app.
 * install only builds a Thread, so the caller must start it. The thread takes an access token from
 * preferences, or from getDeviceToken, caches it as JSON, and sends it as the Authorization
 * header. Once a token is available, the thread calls restartApp whether the upload succeeds,
 * fails or throws. restartApp schedules a relaunch and exits the process.
 */
package com.branoro.meeting.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.branoro.plugin_util.PreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class QbicInstall {

    public static Thread install(Context context, File apkFile){

        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceTokenJson = PreferencesUtils.getString(context, "deviceToken");
                    DeviceTokenVo deviceToken ;

                    // Only a missing cached token triggers a fetch. If the fetch fails, the thread
                    // logs and ends without uploading or restarting.
                    if (null == deviceTokenJson) {
                        deviceToken = getDeviceToken();
                        if (deviceToken != null) {
                            PreferencesUtils.putString(context, "deviceToken", JSON.toJSONString(deviceToken));
                        }else {
                            XLog.i("获取设备token 返回空");
                            return;
                        }
                    } else {
                        deviceToken = JSON.parseObject(deviceTokenJson,DeviceTokenVo.class);
                    }

                    XLog.i("开始升级");
                    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    // The header is the token type, a space and the access token: type Bearer and
                    // token abc give Bearer abc.
                    String authorization = deviceToken.getToken_type() + " " + deviceToken.getAccess_token();

                    // The 20-second call timeout covers the whole upload. A slow upload therefore
                    // fails into the catch, which still restarts the app.
                    OkHttpClient client =new OkHttpClient().newBuilder().callTimeout(20, TimeUnit.SECONDS).build();
                    // The APK is sent as a single form part named file and keeps its own file
                    // name.
                    RequestBody requestBody =
                            new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("file", apkFile.getName(),
                                            RequestBody.create(
                                                    MediaType.parse("multipart/form-data"),
                                                    apkFile)


                                    ).build();

                    Request request = new Request.Builder().url("http://127.0.0.1:8080/v1/task/update_app_dont_kill").method("post", requestBody).addHeader("Authorization", authorization).post(requestBody).build();
                    Response response = client.newCall(request).execute();
                    response.close();
                    // A 401 clears the cached token so the next install fetches a fresh one; other
                    // failures keep the cached token.
                    if (response.code() == 401) {
                        // token 已失效：清除缓存，下次升级重新获取
                        PreferencesUtils.putString(context, "deviceToken", null);
                    }
                    XLog.i((response.isSuccessful() ? "升级成功：" : "升级失败：")+response.toString());
                    XLog.i("重启");
                    restartApp(context);
                }catch (Exception e){
                    XLog.i("升级失败："+e);
                    restartApp(context);
                }
            }
        });
    }

    /**
     * Schedules the launcher intent, tagged with the REBOOT extra, to fire 100 ms later through
     * AlarmManager, then exits the process so the alarm relaunches the app. FLAG_ONE_SHOT lets the
     * pending intent be used only once.
     */
    public static void restartApp(Context context) {
        XLog.i("restartApp start");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("REBOOT", "reboot");
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, restartIntent); // 100毫秒后重启应用
        System.exit(0);
        XLog.i("restartApp end 1");
    }


    /**
     * Posts a password-grant JSON body to the local token endpoint. Only an HTTP 200 response is
     * parsed into DeviceTokenVo. Any other status or an exception returns null, which install
     * treats as having no token.
     */
    public static DeviceTokenVo getDeviceToken() {
        try {
            Map<String, String> params = new HashMap<>(3);

            params.put("grant_type", "password");
            params.put("username", "admin");
            params.put("password", "PASSWORD_PLACEHOLDER");

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody bodyJson = RequestBody.create(mediaType, JSON.toJSONString(params));
            Request request = new Request.Builder().url("http://127.0.0.1:8080/v1/oauth2/token").post(bodyJson).build();
            Response responseJson = client.newCall(request).execute();
            if (responseJson.code() == 200) {
                return JSON.parseObject(new String(responseJson.body().bytes(), "utf-8"), DeviceTokenVo.class);
            }
            responseJson.close();
        } catch (Exception e) {
            XLog.e("请求设备token 异常 ：" + e.getMessage(), e);
        }

        return null;
    }
}
