/*
 * Copies the body of a URL into a caller-supplied stream, returning true only when the whole copy
 * and the final flush succeed. Any IOException is logged and turns into false. The connection is
 * disconnected and both buffered streams are closed whether or not the copy worked, and closing
 * the output wrapper also closes the caller's stream.
 */
package com.torrobex.snaploader;

import com.ixvivio.Utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLDownloader {

    private final static int IO_BUFFER_SIZE = 8 * 1024;



    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        Util.logd("Downloading Url To Stream: " + urlString);

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            int b;
            // Bytes are copied one at a time, and the buffers on both sides keep each byte from
            // going straight to the network or the caller's stream.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // Flushed here, so a failed write of the remaining buffered bytes gives false.
            out.flush();
            Util.logi("Photo Download Complete");
            return true;
        } catch (final IOException e) {
            Util.loge("Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException ignored) {
            }
        }

        Util.logd("Unable to Download Bitmap");
        return false;
    }

}
