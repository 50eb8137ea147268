// Stands in for XUpdate's com.xuexiang.xupdate.entity.DownloadEntity (outside library, no registry
// serves it).
package com.xuexiang.xupdate.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A downloaded apk's expected MD5.
 */
public class DownloadEntity {
    /**
     * MD5 of the apk as hex text
     */
    private String md5;

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * @return true when the file's MD5 equals md5, ignoring case; false for an unreadable file or
     * no md5
     */
    public boolean isApkFileValid(File apkFile) {
        try (InputStream in = new FileInputStream(apkFile)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
