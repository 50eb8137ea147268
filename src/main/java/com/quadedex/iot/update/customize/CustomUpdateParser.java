/*
 * Turns the update server's JSON reply into an XUpdate UpdateEntity, with the reply first mapped
 * onto Response. Only a successful reply whose internal version exceeds the running app's version
 * code yields an entity with hasUpdate true and the download, MD5, version, force and size fields
 * filled. Every other outcome, including a field that fails to parse inside the try, returns an
 * entity with hasUpdate false.
 */
package com.quadedex.iot.update.customize;

import android.util.Base64;

import com.google.gson.Gson;
import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.update.entity.Response;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.math.BigInteger;

/**
 * 自定义升级解析器
 *
 */
public class CustomUpdateParser implements IUpdateParser {

    /**
     * 解析远程传递的json字符串
     * {
     *     "resultCode": 0,
     *     "errorMsg": null,
     *     "data": {
     *         "externalVersion": "1.0.0",
     *         "internalVersion": "30",
     *         "msg": "测试任务",
     *         "fileUrl": "xxxxxx",
     *         "isUpgrade": "1",
     *         "fileSize": "47874049",
     *         "fileMd5": "xxxxx"
     *     }
     * }
     */
    @Override
    public UpdateEntity parseJson(String response) throws Exception {
        MLog.info(getClass(),"CustomUpdateParser receive content:"+response);
        // Gson mapping and the isSuccess check sit outside the try, so their exceptions propagate
        // to the caller through the throws clause.
        Response resp = new Gson().fromJson(response, Response.class);
        UpdateEntity updateEntity = new UpdateEntity();
        if (resp.isSuccess() && resp.getData()!=null){
            try {
                //获取新应用的版本号
                long newVersionCode = Long.parseLong(resp.getData().getInternalVersion());
                //获取当前应用的版本号
                long oldVersionCode = AndroidUtils.getVersionCode(AndroidUtils.getCurrentApplication());
                if (newVersionCode> oldVersionCode){
                    updateEntity.setHasUpdate(true);
                    updateEntity.setDownloadUrl(resp.getData().getFileUrl());

                    byte[] digest = Base64.decode(resp.getData().getFileMd5(),Base64.DEFAULT);
                    BigInteger digestNumber = new BigInteger(1,digest);
                    // The MD5 arrives Base64-encoded and is decoded to bytes, read as an unsigned
                    // number and printed as hex padded to 32 digits. This way a digest whose first
                    // byte is 0x00 keeps its leading zeros.
                    String fileMd5Value=String.format("%032x", digestNumber);
                    updateEntity.setMd5(fileMd5Value);
                    // The version is compared as a long but stored as an int, so a value above
                    // Integer.MAX_VALUE throws here and is caught, reporting no update.
                    updateEntity.setVersionCode(Integer.parseInt(resp.getData().getInternalVersion()));

                    updateEntity.setVersionName(resp.getData().getExternalVersion());
                    // "1" (the format above) or "true" (any case) makes the update forced.
                    updateEntity.setForce("1".equals(resp.getData().getUpgrade()) || Boolean.parseBoolean(resp.getData().getUpgrade()));
                    // Integer division truncates, so 47874049 becomes 46752.
                    updateEntity.setSize(resp.getData().getFileSize()/1024L);
                    updateEntity.setUpdateContent(resp.getData().getMsg());
                    return updateEntity;
                }
            }catch (Exception e){
                MLog.error(getClass(),"CustomUpdateParser occur error:{}",e.getMessage());
            }
        }
        updateEntity.setHasUpdate(false);
        return updateEntity;
    }

    @Override
    public void parseJson(String response, IUpdateParseCallback callback) throws Exception {

    }

    @Override
    public boolean isAsyncParser() {
        // Returning false makes XUpdate use the synchronous parseJson above.
        return false;
    }
}
