/*
 * Tests UploadAsyncTask two ways: through UploadExample, which uploads a 3000-byte file to a local
 * server and prints each callback, and by calling a task directly on a path that does not exist.
 * The first test matches the whole printed transcript in order. The second records every callback
 * in a list to show that only onFinish runs, and only once.
 */
package com.wellebex.gmubase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.Interface.IUploadCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The upload example (README), and a task whose file is missing. */
@RunWith(RobolectricTestRunner.class)
public class UploadAsyncTaskTest {

    @Test
    public void exampleSendsAFileAndGetsProgressHeadersAndTheServersAnswer() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        int code = UploadExample.run(RuntimeEnvironment.getApplication(), new PrintStream(printed, true, "UTF-8"));
        String out = printed.toString("UTF-8");
        // Echoes the transcript to the test output.
        System.out.print(out);
        assertEquals(UploadAsyncTask.DONE, code);
        // The first progress line is 1024 of 3000 bytes and the last is 3000/3000, and the
        // backreference makes every line carry the same boundary key. Finish has code 0,
        // "success," and the server's JSON with the note field and the file part's name, filename
        // and size.
        assertTrue(out, out.matches("(?s)progress (example\\d+) 1024/3000\n.*progress \\1 3000/3000\n"
                + "headers \\1 \\{.*\"Content-length\":\"\\d+\".*\\}\n"
                + "finish \\1 0 success,\\{\"fields\":\\{\"note\":\"demo\"\\},"
                + "\"files\":\\[\\{\"name\":\"file\",\"filename\":\"example.txt\",\"size\":3000\\}\\]\\}\n"));
    }

    @Test
    public void missingFileFinishesOnceWithFileNotFound() throws Exception {
        final List<String> finished = new ArrayList<String>();
        UploadAsyncTask task = new UploadAsyncTask(new IUploadCallback() {
            @Override
            public void onFinish(String key, int code, String msg) {
                finished.add(key + " " + code + " " + msg);
            }

            @Override
            public void onProgressUpdate(String key, long up, long total) {
                finished.add("progress");
            }

            @Override
            public void onHeaderReceived(String key, JSONObject headers) {
                finished.add("headers");
            }
        });
        task.mUrl = "http://127.0.0.1:1/upload";
        task.mFilePath = RuntimeEnvironment.getApplication().getCacheDir() + "/nosuch.txt";
        task.mBoundaryKey = "b1";
        task.mFormdataName = "file";
        // call() runs on the test thread and returns the result code directly.
        assertEquals(UploadAsyncTask.ERROR_FILE_NOT_FOUND, (int) task.call());
        // Exactly one entry: no progress or headers, key b1, code 5 and the message.
        assertEquals("[b1 5 upload file not found]", finished.toString());
    }
}
