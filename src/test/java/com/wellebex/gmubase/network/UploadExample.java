/*
 * Runs one UploadAsyncTask end to end: it writes a cache file, starts a local UploadServer,
 * submits the task to a single-thread executor and blocks on its future. The callback writes
 * progress, headers and finish to the given stream, one line each, starting with the event and the
 * task's boundary key, which is the format UploadAsyncTaskTest matches.
 */
package com.wellebex.gmubase.network;

import android.content.Context;

import com.wellebex.gmubase.Interface.IUploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import standin.UploadServer;

/**
 * UploadAsyncTask 的用法示例：在应用缓存目录写一个文件，设置上传地址、文件、boundary 与表单字段名，
 * 交给线程池向本机的上传服务(stubs 中的 standin.UploadServer)上传，并打印各回调。
 * 需要已启动的框架(NetworkManager)，在 Robolectric 中运行：mvn -B test -Dtest=UploadAsyncTaskTest
 */
public class UploadExample {

    /**
     * @return UploadAsyncTask 的结果码
     */
    public static int run(Context context, final PrintStream out) throws Exception {
        File file = new File(context.getCacheDir(), "example.txt");
        FileOutputStream content = new FileOutputStream(file);
        // Each "line %04d\n" is 10 bytes (5 + 4 digits + newline), so 300 lines make the 3000
        // bytes the test expects.
        for (int i = 0; i < 300; i++) {
            content.write(String.format("line %04d\n", i).getBytes("UTF-8"));
        }
        content.close();

        UploadServer server = new UploadServer();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            UploadAsyncTask task = new UploadAsyncTask(new IUploadCallback() {
                @Override
                public void onProgressUpdate(String key, long up, long total) {
                    out.println("progress " + key + " " + up + "/" + total);
                }

                @Override
                public void onHeaderReceived(String key, JSONObject headers) {
                    out.println("headers " + key + " " + headers);
                }

                @Override
                public void onFinish(String key, int code, String msg) {
                    out.println("finish " + key + " " + code + " " + msg);
                }
            });
            task.mUrl = server.start() + "/upload";
            task.mFilePath = file.getPath();
            // The timestamp makes the boundary differ on each run, and the callbacks report it as
            // their key.
            task.mBoundaryKey = "example" + System.currentTimeMillis();
            task.mFormdataName = "file";
            task.setFormData(new JSONObject().put("note", "demo"));
            // submit runs call() on the executor thread; get waits for the result code and
            // rethrows a failure as ExecutionException.
            task.future = executor.submit(task);
            return (Integer) task.future.get();
        } finally {
            // Shuts down the executor and stops the server even when the upload or get throws.
            executor.shutdown();
            server.stop();
        }
    }
}
