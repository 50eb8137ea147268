/*
 * Appends trace lines to text files, one per module and per hour, under the app's files directory,
 * and keeps the size of that directory under a cap. trace() wraps each write in a task for a
 * single-thread executor, so lines are written in call order off the caller's thread. A Handler on
 * its own HandlerThread does the housekeeping. Twenty seconds after init it deletes files older
 * than ten days and trims the oldest files until the total fits MAX_MEMORY_THRESHOLD, then repeats
 * the size check every five hours through message 100. While a size check runs, the checking flag
 * makes trace drop lines.
 */
package com.syletro.logmodule;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MdTraceUtils {
    /**
     * Makes init run only once; later calls, even with another context, are ignored.
     */
    private boolean inited;
    private static Context appContext;
    private static final String TAG = "TraceUtils";
    private static String logPath;
    /**
     * Volatile because the handler thread writes it and threads that call trace read it.
     */
    private static volatile boolean checking;//用来搜索删除文件
    private static ExecutorService executorService;
    /**
     * Both formats are used only inside write tasks on the single executor thread, so they are
     * never called at the same time.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
    private final static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * 86,400,000 ms; deleteTimeOutFile uses ten of these, 864,000,000 ms.
     */
    private static final long COVER_MS = 1 * 24 * 60 * 60 * 1000L;//一天的毫秒数
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes; init(context, maxMemory) replaces it with any
     * positive value.
     */
    private static long MAX_MEMORY_THRESHOLD = 500 * 1024 * 1024;//文件最大容量--500M
    /**
     * Filled by getFileSizes and used by checkFile, both on the handler thread.
     */
    private final ArrayList<File> fileList = new ArrayList<>();
    private InitListener listener;

    private MdTraceUtils() {
        // The single worker thread is named "MdTraceUtils-1" by NameThreadFactory.
        executorService = Executors.newFixedThreadPool(1, new NameThreadFactory("MdTraceUtils"));
        //让handler在子线程中运行
        HandlerThread initThread = new HandlerThread(TAG);
        initThread.start();
        // Message 100 schedules its successor before checking, so the five-hour (18,000,000 ms)
        // cycle goes on after each check.
        handler = new Handler(initThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //检查文件的大小
                if (100 == msg.what) {
                    handler.sendEmptyMessageDelayed(100, 5 * 60 * 60 * 1000);
                    checkFile();
                }
            }
        };

    }

    public void setListener(InitListener listener) {
        this.listener = listener;
    }

    public String getLogPath() {
        return logPath;
    }

    private final Handler handler;


    /**
     * The holder class creates the instance on the first call, and the JVM's class initialization
     * keeps that to one instance.
     */
    public static MdTraceUtils getInstance() {
        return MdTraceUtilsHolder.instance;
    }

    private static class MdTraceUtilsHolder {
        private static final MdTraceUtils instance = new MdTraceUtils();
    }


    public void init(Context context, long maxMemory) {
        // The threshold is set before the inited check, so this call changes it even after init
        // has run.
        if (maxMemory > 0) {
            MAX_MEMORY_THRESHOLD = maxMemory;
        }
        init(context);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        if (inited) {
            return;
        }
        inited = true;
        appContext = context.getApplicationContext();
        try {
            // The listener is told of a failure only if it was set before init.
            logPath = getFilePath() + "/logs";
        } catch (Exception e) {
            e.printStackTrace();
            logPath = null;
            if (listener != null) {
                listener.onFailListener();
            }
        }


        // The first cleanup runs after 20,000 ms; it then starts the repeating size check with
        // message 100.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteTimeOut();
                checkFile();
                handler.sendEmptyMessageDelayed(100, 5 * 60 * 60 * 1000);
            }
        }, 20000);


    }

    /**
     * 获取文件夹路径
     */
    private String getFilePath() {
        File filePath;
        // Uses the external app directory when storage is mounted or not removable, otherwise
        // internal storage; a null directory throws at getPath, which init and trace catch and
        // treat as having no log path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            filePath = appContext.getExternalFilesDir(null);//sdcard中
        } else {
            filePath = appContext.getFilesDir();//data/data中
        }
        return filePath.getPath();
    }

    /**
     * log日志记录到文件中去
     *
     * @param module 模块 人脸识别 、 考勤 、 播放 ....
     * @param tag    打印标签
     * @param msg    打印信息
     */
    public synchronized void trace( String module, String tag, String msg) {
        // Before init, appContext is null, so getFilePath throws and the line is not written.
        if (logPath == null) {
            try {
                logPath = getFilePath() + "/logs";
            } catch (Exception e) {
                e.printStackTrace();
                logPath = null;
            }
            if (logPath == null) {
                Log.e(TAG, "logPath == null ，未初始化LogToFile");
                return;
            }
        }

        // Lines that arrive during a size check are discarded, not queued.
        if (checking) {
            Log.e(TAG, "正在删除文件");
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                BufferedWriter bufferedWriter = null;
                try {
                    //设置输出路径和日志格式等
                    String dir = logPath + "/" + module;
                    // The name is the current hour under the module directory, so each module gets
                    // one file per hour; each line starts with a timestamp accurate to the second.
                    String filename = dir + "/" + dateFormat.format(new Date()) + ".txt";
                    String mstr = logDateFormat.format(new Date()) + " " + tag + " " + msg + "\n";

                    //创建日志目录
                    File fileDir = new File(dir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    // Opened in append mode, so each task adds one line to the hour's file.
                    FileOutputStream fos = new FileOutputStream(filename, true);
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
                    bufferedWriter.write(mstr);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing flushes the buffered line and closes the underlying stream.
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        executorService.execute(task);
    }

    /**
     * 删除超过10天的文件
     */
    private void deleteTimeOut() {
        if (logPath == null) {
            Log.e(TAG, "logPath is null");
            return;
        }
        File file = new File(logPath);
        if (!file.exists()) {
            Log.d(TAG, "TimeOut 删除文件失败:" + logPath + " not exist！");
            return;
        }
        if (file.isFile()) {
            deleteTimeOutFile(file);
        } else {
            deleteTimeOutDirectory(file);
        }
    }

    /**
     * 递归删除 目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     */
    private void deleteTimeOutDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            Log.d(TAG, "TimeOut 删除目录失败：" + dir.getName() + "不存在！");
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                deleteTimeOutFile(file);
            } else if (file.isDirectory()) {
                deleteTimeOutDirectory(file);
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param file 将要删除的文件名
     */
    private void deleteTimeOutFile(File file) {
        String fileName = file.getName();
        // Names ending in "log" are skipped; other files are deleted when their last change is
        // more than ten days old.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith("log")) {
            long lastModifyTime = file.lastModified();
            Log.d(TAG, "TimeOut last modify time:" + lastModifyTime);
            if (System.currentTimeMillis() - lastModifyTime > 10 * COVER_MS) {
                if (file.exists() && file.isFile()) {
                    if (file.delete()) {
                        Log.d(TAG, "TimeOut 删除单个文件：" + fileName + "成功！");
                    } else {
                        Log.d(TAG, "TimeOut 删除单个文件：" + fileName + "失败！");
                    }
                } else {
                    Log.d(TAG, "TimeOut 删除单个文件失败：" + fileName + "不存在！");
                }
            }
        }
    }

    /**
     * 通过递归算法得到所有文件大小总和 和 按照时间排列的文件列表
     * 如果文件大于500M则删除最早的文件直到大小小于500M
     */
    private void checkFile() {
        // Sorts all files oldest first by modification time and deletes them until the bytes freed
        // exceed the overshoot. For example, 520 MiB against a 500 MiB cap gives a 20 MiB
        // overshoot; deleting files of 8, 8 and 6 MiB leaves -2, so the loop stops.
        if (TextUtils.isEmpty(logPath)) {
            Log.d(TAG, "checkFile logPath is null");
            return;
        }
        File file = new File(logPath);
        if (!file.exists()) {
            Log.d(TAG, "checkFile file 不存在：" + logPath);
            return;
        }
        checking = true;
        fileList.clear();
        long size = getFileSizes(file);
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (f1.lastModified() < f2.lastModified()) return -1;
                else if (f1.lastModified() == f2.lastModified()) return 0;
                else return 1;
            }
        });
        Log.d(TAG, "checkFile 文件大小：" + size);
        if (size > MAX_MEMORY_THRESHOLD) {
            Log.d(TAG, "checkFile 文件大小超过：" + MAX_MEMORY_THRESHOLD);
            long diff = size - MAX_MEMORY_THRESHOLD;
            Iterator<File> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                diff -= deleteFile(iterator.next());
                // Stops only once diff is below zero, so reaching exactly zero deletes one more
                // file.
                if (diff < 0) {
                    break;
                }
            }
        } else {
            Log.d(TAG, "checkFile 文件大小小于：" + MAX_MEMORY_THRESHOLD);
        }
        checking = false;
    }

    /**
     * 删除单个文件
     *
     * @param file 将要删除的文件
     */
    private long deleteFile(File file) {
        // Returns the bytes freed, or 0 when the file is missing, skipped for its "log" suffix or
        // could not be deleted, so such files do not count toward the overshoot.
        if (!file.exists()) {
            return 0;
        }
        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith("log")) {
            long lastModify = file.lastModified();
            Log.d(TAG, "checkFile last modify time:" + lastModify);
            if (file.exists() && file.isFile()) {
                // The length is read before deleting, since a deleted file reports a length of 0.
                long length = file.length();
                if (file.delete()) {
                    Log.d(TAG, "checkFile 删除单个文件：" + fileName + "成功！");
                    return length;
                } else {
                    Log.d(TAG, "checkFile 删除单个文件：" + fileName + "不存在！");
                }
            } else {
                Log.d(TAG, "checkFile 删除单个文件失败：" + fileName + "不存在！");
            }
        }
        return 0;
    }

    /**
     * 递归算法
     *
     * @param dirFile 文件路径
     * @return 文件大小
     */
    private long getFileSizes(File dirFile) {
        // Adds up file sizes recursively and adds every regular file to fileList, including the
        // "log"-suffixed ones that deleteFile later skips; a null listing counts as 0.
        File[] files = dirFile.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size = size + getFileSizes(file);
            } else {
                size = size + file.length();
                fileList.add(file);
            }
        }
        return size;
    }

    public interface InitListener {
        void onFailListener();
    }
}
