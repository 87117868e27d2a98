/*
 * Runs as an IntentService, so onHandleIntent handles each start intent in turn on a worker
 * thread. Settings come from the LogReporter singleton, which yields "" for every setting until
 * LogReporter.init has run. While no token is stored, a run only fetches a token through
 * LogUploader.syncConfig and LogResponseParser. Once a token exists, a run flushes the xlog
 * appender, uploads the JSON lines of each .xlog file, and deletes each accepted .xlog with its
 * matching .mmap2. An IOException during uploads ends the run before any file is deleted.
 */
package com.valvivio.statistics;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valvivio.statistics.util.Logger;
import com.valvivio.statistics.util.TokenStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LogReportService extends IntentService {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("LogReportService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("LogReportService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("LogReportService onDestroy");
    }

    public LogReportService() {
        // IntentService takes the name given here for its worker thread.
        super("LogReportService");
        Logger.log("new LogReportService()");
    }

    private static void flushLogs() {
        // Does nothing before LogReporter.init. Otherwise it closes the appender, so buffered
        // entries are on disk before the files are read.
        LogReporter logReporter = LogReporter.getInstance();
        if (logReporter == null) return;
        logReporter.flushLogs();
    }

    @Nullable
    private String getLogDir() {
        LogReporter logReporter = LogReporter.getInstance();
        return logReporter != null ? logReporter.getLogDir() : "";
    }

    @Nullable
    String getReportUrl() {
        LogReporter logReporter = LogReporter.getInstance();
        return logReporter != null ? logReporter.getReportUrl() : "";
    }

    @Nullable
    String getReportJson() {
        LogReporter logReporter = LogReporter.getInstance();
        return logReporter != null ? logReporter.getReportJson() : "";
    }

    @Nullable
    String getSecret() {
        LogReporter logReporter = LogReporter.getInstance();
        return logReporter != null ? logReporter.getSecret() : "";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("-------LogReportService start ");

        // step1：如果需要初始化，则直接返回，避免无意义的上报
        if (initIfNeeded()) {
            return;
        }

        // This check is reached only when initIfNeeded returned false. An init intent then stops
        // here without flushing or uploading.
        if (isInitIntent(intent)) {
            Logger.log("intentForInit");
            return;
        }

        // step2：刷新日志，确保本地日志已经入磁盘，以便下一步操作
        flushLogs();

        // step3：上报日志
        try {
            reportLogs();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.log("-------LogReportService end ");
    }

    private boolean isInitIntent(@Nullable Intent intent) {
        return intent != null
                && intent.hasExtra("intent_init")
                && intent.getBooleanExtra("intent_init", false);
    }

    /**
     * 初始化上报服务
     *
     * @return true 进行了初始化，直接返回
     * false 没有进行初始化
     */
    private boolean initIfNeeded() {
        // A token is fetched only while none is stored and both the report JSON and URL are set.
        // This returns true even if the request throws, so that run uploads nothing and the next
        // intent tries again.
        if (TextUtils.isEmpty(TokenStore.getInstance().getToken(getApplicationContext()))) {
            String reportJson = getReportJson();
            String url = getReportUrl();
            if (!TextUtils.isEmpty(reportJson) && !TextUtils.isEmpty(url)) {
                Logger.log("init config : " + reportJson);
                try {
                    String responseJson = LogUploader.getInstance().syncConfig(reportJson, url);
                    LogResponseParser.getInstance().handleResponse(getApplicationContext(), responseJson);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    private void reportLogs() throws IOException {
        String logDirPath = getLogDir();
        // Returns without reading any file when the directory setting is empty, which includes the
        // case where LogReporter was never initialized.
        if (TextUtils.isEmpty(logDirPath)) return;

        // An .xlog only pairs with .mmap2 names seen earlier, so the .mmap2 files are taken first.
        List<String> mmapFileNames = new ArrayList<>();
        List<String> needDeleteFileNames = new ArrayList<>();
        File dir = new File(logDirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                Arrays.sort(listFiles, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Boolean.compare puts false before true, and the key is "not .mmap2", so
                        // every .mmap2 sorts ahead of all other files. For example, app.xlog and
                        // app.mmap2 become app.mmap2, app.xlog.
                        return Boolean.compare(!a.getName().endsWith(".mmap2"), !b.getName().endsWith(".mmap2"));
                    }
                });
                for (File f : listFiles) {
                    String name = f.getName();
                    if (name.endsWith(".mmap2")) {
                        // 记录所有的mmap文件名
                        mmapFileNames.add(name.substring(0, name.indexOf(".mmap2")));
                    } else if (name.endsWith(".xlog")) {
                        // 逐条发送日志
                        String responseJson = uploadXlogFile(f.getAbsolutePath());
                        // Only a response the parser accepts marks files for deletion. The .xlog
                        // pairs with the first recorded .mmap2 base name it contains: app.xlog
                        // contains "app" from app.mmap2, so both names are queued. An accepted
                        // .xlog with no matching name stays on disk.
                        if (LogResponseParser.getInstance().handleResponse(getApplicationContext(), responseJson)) {
                            for (String fileName : mmapFileNames) {
                                if (name.contains(fileName)) {
                                    needDeleteFileNames.add(fileName + ".mmap2");
                                    needDeleteFileNames.add(name);
                                    // The removal is followed at once by break, so the for-each
                                    // iterator never advances after the list changes. It also
                                    // keeps one .mmap2 from pairing with a second .xlog.
                                    mmapFileNames.remove(fileName);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        mmapFileNames.clear();

        // Deletion happens only after the whole loop, so an IOException thrown by any upload skips
        // it.
        deleteFiles(logDirPath, needDeleteFileNames);

        needDeleteFileNames.clear();
    }

    /**
     * 删除文件列表
     *
     * @param logDirPath 日志文件的父目录
     * @param fileNames  需要被删除的文件名称列表
     */
    private void deleteFiles(@NonNull String logDirPath, @NonNull List<String> fileNames) {
        // Lists the directory again and deletes each file whose name exactly equals a listed
        // entry. Each delete result is only logged, so a file that fails to delete stays for the
        // next run to upload again.
        File dir = new File(logDirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File f : listFiles) {
                    String name = f.getName();
                    for (String fileName : fileNames) {
                        if (fileName.equals(name)) {
                            if (f.exists()) {
                                Logger.log(name + " del " + f.delete());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从xlog文件中提取待上报的内容json串并上报，返回服务器的响应
     *
     * @param filePath xlog文件路径
     */
    @Nullable
    private String uploadXlogFile(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            // readLine returns null at end of file, which TextUtils.isEmpty treats as empty, so
            // reading stops at end of file or at the first blank line. For example, the lines {a},
            // x, blank, {b} yield only "{a}\n".
            while (!TextUtils.isEmpty((line = reader.readLine()))) {
                if (line.startsWith("{") && line.endsWith("}")) {
                    sb.append(line).append("\n");
                }
            }
        } finally {
            reader.close();
        }

        String json = sb.toString();
        String secret = getSecret();
        // A missing secret or no JSON lines gives "", which handleResponse treats as failure, so
        // the file is kept. Otherwise the lines go to the report URL.
        if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(json)) {
            return "";
        }
        // An IOException from the upload propagates to reportLogs.
        return LogUploader.getInstance().syncJsonString(json, getReportUrl());
    }
}
