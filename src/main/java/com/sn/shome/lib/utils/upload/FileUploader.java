/*
 * Builds a multipart/form-data POST by hand: one part per map entry, then one part per UploadFile,
 * then the closing boundary, all written to the connection's output stream before the response
 * code is read. Every IOException is logged and turned into false, and the connection is
 * disconnected in finally.
 */
package com.sn.shome.lib.utils.upload;

import com.sn.shome.lib.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts form fields and files to a URL as multipart/form-data.
 */
public class FileUploader {

    private static final String TAG = FileUploader.class.getSimpleName();
    /**
     * Parts are split at this line, so it must not appear inside any field value or file content.
     */
    private static final String BOUNDARY = "----vhome-upload-boundary";
    private static final String CRLF = "\r\n";

    /** True when the server answers 2xx. */
    public boolean upload(String url, Map params, UploadFile[] files) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The boundary named here must match the one written between parts; the server uses it
            // to split the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Object key : params.keySet()) {
                    out.writeBytes("--" + BOUNDARY + CRLF);
                    // writeBytes keeps only the low byte of each char, so keys must be ASCII; the
                    // value on the next line is encoded as UTF-8 instead.
                    out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF);
                    // String.valueOf turns a null value into the text "null" rather than skipping
                    // the field.
                    out.write(String.valueOf(params.get(key)).getBytes("UTF-8"));
                    out.writeBytes(CRLF);
                }
            }
            if (files != null) {
                for (UploadFile file : files) {
                    out.writeBytes("--" + BOUNDARY + CRLF);
                    // getFileName supplies the form field name and getName the filename the server
                    // sees.
                    out.writeBytes("Content-Disposition: form-data; name=\"" + file.getFileName()
                            + "\"; filename=\"" + file.getName() + "\"" + CRLF);
                    out.writeBytes("Content-Type: " + file.getContentType() + CRLF + CRLF);
                    // In-memory data wins; the stream is read only when data is null, and a file
                    // with neither is sent as an empty part.
                    if (file.getData() != null) {
                        out.write(file.getData());
                    } else if (file.getInputStream() != null) {
                        InputStream in = file.getInputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    out.writeBytes(CRLF);
                }
            }
            // The closing boundary carries a trailing "--" that marks the end of the body.
            out.writeBytes("--" + BOUNDARY + "--" + CRLF);
            out.flush();
            out.close();
            // getResponseCode waits for the server's status; anything outside 200 to 299 returns
            // false.
            return conn.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            LogUtils.warning(TAG, "upload to " + url + ": " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
