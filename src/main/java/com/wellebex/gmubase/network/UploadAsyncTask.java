/*
 * Uploads one local file to a URL as an HTTP multipart/form-data POST. The setters supply the
 * callback, the connect timeout, the request headers and the text fields. call() checks the
 * network, URL, boundary key and file, writes the field parts, then streams the file in 1 KB
 * chunks while reporting throttled progress. It then reads the response headers and body. Results
 * reach IUploadCallback through onProgressUpdate, onHeaderReceived and onFinish, and call()
 * returns the same status code. cancel() and call() share the volatile mAbortTask flag, so a
 * cancel from another thread stops the stream and yields CANCEL.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class UploadAsyncTask implements Callable<Integer>{

    /**
     * Status codes returned by call() and passed to onFinish; getErrMsg turns them into text.
     */
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR_NETWORK_DISCONNECT = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_FAILED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_FILE_BAD_TYPE = 6;
    public static final int ERROR_BAD_URL = 7;
    public static final int ERROR_BAD_BOUNDARY = 8;
    public static final int ERROR_TASK_SIZE_LIMIT = 9;
    private IUploadCallback callback = null;
    /**
     * The connection and streams are kept in fields rather than locals so that cancel() on another
     * thread can close them and break a blocking write or read inside call().
     */
    private HttpURLConnection connection = null;
	private DataOutputStream out = null;
	private FileInputStream source = null;
	// headers
	private JSONObject mHeader = null;
	// formdata
	private JSONObject mFormData = null;
	/**
	 * Connect timeout in milliseconds; while null, setConnectTimeout is never called and the
	 * connection keeps its default.
	 */
	protected Integer mTimeout = null;
	protected String mUrl = null;
	protected String mFilePath = null;
	/**
	 * Used both as the multipart boundary and as the key that identifies this upload in every
	 * callback and in getKey().
	 */
	protected String mBoundaryKey = null;
	protected String mFormdataName = null;
	protected Future future = null;
	/**
	 * Set by cancel() and read by call() between steps and in the copy loop; volatile so the
	 * worker thread sees a cancel made on another thread.
	 */
	private volatile boolean mAbortTask = false;
    /**
     * Starts at -1 so the first chunk always reports progress.
     */
    private long mLastProgressUpdateTime = -1;
	private long mUpSize = 0;
	private long mTotalSize = 0;
    public UploadAsyncTask() {
    }

    public UploadAsyncTask(IUploadCallback callback) {
        setCallback(callback);
    }

    public void setCallback(IUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Non-positive values are ignored, leaving any earlier timeout in place.
     */
    public void setTimout(int timeout) {
        if (timeout > 0) {
            mTimeout = timeout;
        }
    }

    public void setHeader(JSONObject header) {
        mHeader = header;
    }

    public void setFormData(JSONObject formdata) {
        mFormData = formdata;
    }

    /**
     * Both status checks report false until future is assigned.
     */
    public boolean isDone() {
        if (future != null) {
            return future.isDone();
        }
        return false;
    }

    public boolean isCanceled() {
        if (future != null) {
            return future.isCancelled();
        }
        return false;
    }

    /**
     * The flag is set first, so call() reports CANCEL instead of the failure caused when these
     * streams are closed. Closing the streams and disconnecting makes a write or read in progress
     * inside call() throw. onFinish with CANCEL is sent here, which is why call() skips its own
     * onFinish while the flag is set.
     */
    public void cancel(boolean interrupt) {
        mAbortTask = true;
        // abort
        try {
            if (source != null) {
                source.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        if (future != null) {
            future.cancel(interrupt);
        }
        // finish
        if (callback != null) {
            callback.onFinish(mBoundaryKey, CANCEL, getErrMsg(CANCEL));
        }
    }

    public String getKey() {
        return mBoundaryKey;
    }

    @Override
    public Integer call() throws Exception {
        // A cancel before the task starts returns CANCEL at once; the callback already got
        // onFinish from cancel().
        if (mAbortTask) {
            mAbortTask = false;
            return CANCEL;
        }
        // Each precondition failure below reports onFinish and returns its code without opening a
        // connection.
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_NETWORK_DISCONNECT, getErrMsg(ERROR_NETWORK_DISCONNECT));
            }
            return ERROR_NETWORK_DISCONNECT;
        }
        // check url
        URL uploadurl = null;
        try {
        	// A null or unparseable mUrl throws MalformedURLException and ends as ERROR_BAD_URL.
        	uploadurl = new URL(mUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_BAD_URL,
                        getErrMsg(ERROR_BAD_URL));
            }
			return ERROR_BAD_URL;
		}
        // check key
        if(TextUtils.isEmpty(mBoundaryKey)){
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_BAD_BOUNDARY,
                        getErrMsg(ERROR_BAD_BOUNDARY));
            }
        	return ERROR_BAD_BOUNDARY;
        }
        // check path
        if (TextUtils.isEmpty(mFilePath)) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND,
                        getErrMsg(ERROR_FILE_NOT_FOUND));
            }
        	return ERROR_FILE_NOT_FOUND;
        }
        // check file exist
        String filepath = mFilePath;
        if (mFilePath.startsWith("LightResource://")) {
        	filepath = GmuUtils.getCommonFilePath(mFilePath); 
        }
    	File file = new File(filepath);
        if (file == null || !file.exists()) {
        	// file not found
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND,
                        getErrMsg(ERROR_FILE_NOT_FOUND));
            }
        	return ERROR_FILE_NOT_FOUND;
        }
    	// check file bad type (directory)
    	if (file.isDirectory()) {
        	// file bad type
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_BAD_TYPE,
                        getErrMsg(ERROR_FILE_BAD_TYPE));
            }
            return ERROR_FILE_BAD_TYPE;
    	}

        int serverResponseCode = DONE;
        String resultmsg = "";

        try {
            // ------------------ CLIENT REQUEST
            // get connection
            connection = (HttpURLConnection) uploadurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // set timeout
            if (mTimeout != null) {
                // Only the connect timeout is set; reads keep the connection's default.
                connection.setConnectTimeout(mTimeout);
            }
            // set request headers
            if (mHeader != null) {
                // Each value is taken with optString, so non-string JSON values are sent in their
                // string form.
                Iterator<?> iterator = mHeader.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next().toString();
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }
            // Checked between steps so nothing is sent if cancel() ran while the headers were
            // being set.
            if (mAbortTask) {
                mAbortTask = false;
                return CANCEL;
            }

            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + mBoundaryKey);
            StringBuffer sb = new StringBuffer();

            // add form data
            if (mFormData != null) {
                // Each field becomes one part: the delimiter, a Content-Disposition line naming
                // the key, an empty line, the URL-encoded value and CRLF. For example, boundary B
                // and field a = "x y" give --B, the line with name="a", an empty line, then x+y.
                Iterator<?> iterator = mFormData.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next().toString();
                    String value = mFormData.optString(key);
                    sb = sb.append("--");
                    sb = sb.append(mBoundaryKey + "\r\n");
                    sb = sb.append("Content-Disposition: form-data; name=\""
                            + key + "\"\r\n\r\n");
                    sb = sb.append(URLEncoder.encode(value));
                    sb = sb.append("\r\n");
                }
            }
            // The file part opens with the same delimiter; its headers follow, and the raw file
            // bytes come after the empty line written below.
            sb = sb.append("--");
            sb = sb.append(mBoundaryKey + "\r\n");
            // get file meta
            String filename = file.getName();
            String exten = "";
            // Splits at the last dot: photo.tar.gz gives the name photo.tar and the extension gz.
            // A name with no dot keeps the whole name and an empty extension.
            int index = filename.lastIndexOf(".");
            if (index != -1) {
            	exten = filename.substring(index + 1);
            	filename = filename.substring(0, index);
            }
            // An empty extension, or one of the words image, file, video or audio, is replaced by
            // GmuUtils.getFileExtension(file). So clip.video is sent as clip, a dot, then that
            // result.
            if (exten.equals("") || exten.equals("image")
            		 || exten.equals("file") || exten.equals("video")
            		 || exten.equals("audio")) {
            	exten = GmuUtils.getFileExtension(file);
            }
            sb = sb.append("Content-Disposition: form-data; name=\""
                    + mFormdataName + "\"; filename=\"" + filename + "."
                    + exten + "\"\r\n");
            //file type
            sb = sb.append("Content-Type: application/octet-stream\r\n\r\n");
            // The part headers are encoded to UTF-8 once, before connecting, so non-ASCII field
            // names and file names keep their bytes.
            byte[] formdata = sb.toString().getBytes("utf-8");
            // add end
            byte[] formenddata = ("\r\n--" + mBoundaryKey + "--\r\n")
                    .getBytes("utf-8");

            if (mAbortTask) {
                mAbortTask = false;
                return CANCEL;
            }
            // Progress is measured against the file length read at this point.
            mTotalSize = file.length();
            mUpSize = 0;
            // start upload
            connection.connect(); // connect
            out = new DataOutputStream(connection.getOutputStream());
            out.write(formdata); // write header
            // insert form data, then add upload file data
            source = new FileInputStream(file);
            // 1 KB read buffer
            byte[] buffer = new byte[1024];
            int length;
            // The loop also stops when mAbortTask becomes true, though a cancel usually surfaces
            // first as an IOException from the closed streams.
            while ((length = source.read(buffer)) != -1 && !mAbortTask) {
                out.write(buffer, 0, length);
                mUpSize += length;
                // update progress
                long curtime = System.currentTimeMillis();
                // Reports at most about once per 100 ms, except that the chunk reaching the full
                // size always reports. Example: a 2500-byte file is read as 1024, 1024 and 452
                // bytes. The first chunk reports because the last time is -1, and the last reports
                // because 2500 equals mTotalSize.
                if (curtime - mLastProgressUpdateTime > 100
                		|| mUpSize == mTotalSize) {
                    if (callback != null) {
                        callback.onProgressUpdate(mBoundaryKey, mUpSize,
                                mTotalSize);
                    }
                	mLastProgressUpdateTime = curtime;
                }
            }
            out.write(formenddata); // write end data
            out.flush();
            // After a cancel the response is not read; the status becomes CANCEL after the finally
            // block.
            if (!mAbortTask) {
                // upload success
                Map<String, List<String>> headers = connection.getHeaderFields();
                JSONObject responseHeader = new JSONObject();
                int size = 0;
                // Values of a repeated header are joined with no separator, so a and b give ab.
                // The status line comes back under a null key and is skipped.
                for (Map.Entry<String, List<String>> item : headers.entrySet()) {
                    List<String> list = item.getValue();
                    String value = "";
                    size = list.size();
                    for (int i = 0; i < size; i++) {
                        value += list.get(i);
                    }
                    String key = item.getKey();
                    if (!TextUtils.isEmpty(key) && !"null".equalsIgnoreCase(key)) {
                        responseHeader.put(key, value);
                    }
                }
                if (callback != null) {
                    callback.onHeaderReceived(mBoundaryKey, responseHeader);
                }
                // get response result
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                sb = new StringBuffer();
                String liner = null;
                // Lines are concatenated without their line breaks.
                while ((liner = reader.readLine()) != null) {
                    sb.append(liner);
                }
                resultmsg = sb.toString();
                inputStream.close();
            }
        } catch (SocketTimeoutException e) {
        	// timeout
            e.printStackTrace();
            // This catch comes before the IOException catch because SocketTimeoutException is a
            // subclass of it; otherwise timeouts would map to ERROR_FAILED.
            serverResponseCode = ERROR_TIMEOUT;
        } catch (IOException e) {
        	// can't upload for any reason
            e.printStackTrace();
            serverResponseCode = ERROR_FAILED;
        } catch (Exception e) {
        	// can't upload for any reason
            e.printStackTrace();
            serverResponseCode = ERROR_FAILED;
        } finally {
            // close stream
            try {
            	// Streams and the connection are released on every path, including the early
            	// CANCEL returns inside the try.
            	if (source != null) {
            		source.close();
            	}
            	if (out != null) {
            		out.close();
            	}
			} catch (IOException e) {
				e.printStackTrace();
			}
            // The connection may be null here if openConnection failed or did not return an
            // HTTP connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // check cancel status
        if (mAbortTask) {
            serverResponseCode = CANCEL;
            resultmsg = "cancel!";
        }
        // finish and release data
        if (callback != null && !mAbortTask) {
        	callback.onFinish(mBoundaryKey, serverResponseCode,
                    getErrMsg(serverResponseCode) + "," + resultmsg);
        }
        // Clearing the flag lets a later call() on this object run normally.
        mAbortTask = false;
        return serverResponseCode;
    }

    /**
     * Codes without a case here, such as ERROR_FAILED, ERROR_BAD_URL and ERROR_TASK_SIZE_LIMIT,
     * get the default text.
     */
    private String getErrMsg(int code) {
        String err_msg = "";
        switch (code) {
        case DONE:
            err_msg = "success";
            break;
        case CANCEL:
            err_msg = "cancel by user";
            break;
        case ERROR_NETWORK_DISCONNECT:
            err_msg = "network disconnect";
            break;
        case ERROR_TIMEOUT:
            err_msg = "timeout";
            break;
        case ERROR_FILE_NOT_FOUND:
        	err_msg = "upload file not found";
        	break;
        case ERROR_FILE_BAD_TYPE:
        	err_msg = "don't support upload directory";
        	break;
        case ERROR_BAD_BOUNDARY:
        	err_msg = "bad boundary";
        	break;
        default:
            err_msg = "unknow error";
            break;
        }
        return err_msg;
    }
}
