/*
 * Fetches images by URL through a 10 MB DiskLruCache. A lookup hashes the URL to an MD5 key,
 * downloads into a new entry on a miss, then decodes the cached file down toward the requested
 * size. One lock guards the cache and a starting flag. Readers wait on the lock until initialize
 * has tried to open the cache and cleared the flag; clearCache raises the flag again while it
 * deletes and reopens. If too little space is free or opening fails, the cache stays null and
 * lookups return null.
 */
package com.ixvivio.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ixvivio.Utils.Util;
import com.torrobex.snaploader.URLDownloader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpCacheLib {
    private static final String HTTP_CACHE_DIR = "http_large" ; // Directory of the http disk cache
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, used both as the cache limit and as the free space
     * required before the cache is opened.
     */
    private static final int HTTP_CACHE_SIZE = 1024*1024*10; // 10MB of large http disk cache

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    private static final int DISK_CACHE_INDEX = 0;

    private Context context;
    private URLDownloader downloader;
    private File mHttpCacheDir;

    private DiskLruCache mHttpDiskCache;

    private boolean mHttpDiskCacheStarting = true;
    private final Object mHttpCacheLock = new Object();

    public HttpCacheLib(Context _context) {
        context = _context;
        downloader = new URLDownloader();
        mHttpCacheDir = Util.getDiskCacheDir(context, HTTP_CACHE_DIR);
        initialize();
    }

    public void initialize() {
        synchronized (mHttpCacheLock) {
            if (mHttpDiskCache == null || mHttpDiskCache.isClosed()) {
                if (!mHttpCacheDir.exists())
                    mHttpCacheDir.mkdirs();

                // Requires strictly more than 10,485,760 free bytes; at or below that the cache
                // stays null.
                if (getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
                    try {
                        // App version 1 and one value per entry, so DISK_CACHE_INDEX 0 is the only
                        // stream; least recently used entries are evicted beyond the 10 MB limit.
                        mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1,
                                1, HTTP_CACHE_SIZE);
                        Util.logd("DiskCacheInitialized");
                    } catch (Exception e) {
                        Util.loge("Exception Initializing DiskCache"+e);
                    }
                }
            }
            // The flag is cleared even when opening failed, and notifyAll wakes every reader
            // blocked in the wait loop so it can see the null cache.
            mHttpDiskCacheStarting = false;
            mHttpCacheLock.notifyAll();
        }
    }

    /**
     * Makes two passes over the same descriptor: the first reads only the dimensions, the second
     * decodes pixels with the sample size chosen from them.
     */
    private Bitmap decodeSampleBitmapFromFile(FileDescriptor fd,
                                              int reqW, int reqH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int rW, int rH) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles while both divided dimensions still exceed the request, then steps back one
        // power of two. Example: 4000x3000 for 1000x1000 goes 1, 2, 4, stops because 4000/4 is not
        // above 1000, and returns 2. An image already at or below the request returns 0, which
        // BitmapFactory treats like 1.
        while (height/inSampleSize > rH && width/inSampleSize > rW) {
            inSampleSize <<= 1;
        }
        return inSampleSize/2;
    }
    /**
     * Same steps as getBitmap: waits for initialization, fills a missing entry by downloading
     * data, and decodes the cached file sampled toward width and height. Returns null when the
     * cache is absent or the download fails.
     */
    public Bitmap getBitmapRegion(String data, int width, int height) {
        Bitmap bitmap = null;
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;

        final String key = hashKeyForDisk(data);
        synchronized (mHttpCacheLock) {
            // Wait for disk cache to initialize
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpCacheLock.wait();
                } catch (InterruptedException e) {}
            }

            if (mHttpDiskCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
                    if (snapshot == null) {
                        Util.logd("Bitmap not found in Http Cache");
                        final DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                        // edit returns null while another edit on the same key is open; then
                        // nothing is written and the second get decides the outcome.
                        if (editor != null) {
                            // The download runs while the lock is held, so every other cache call
                            // waits for it; a failed download aborts the edit so the key stays
                            // absent.
                            if (downloader.downloadUrlToStream(
                                    data, editor.newOutputStream(DISK_CACHE_INDEX))) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        snapshot = mHttpDiskCache.get(key);
                    }
                    if (snapshot != null) {
                        fileInputStream = (FileInputStream)snapshot.getInputStream(DISK_CACHE_INDEX);
                        // The descriptor is taken inside the lock but decoded after the lock is
                        // released, so decoding large images does not block other lookups.
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (Exception e) {
                    Util.loge("processBitmap "+e);
                } finally {
                    // Close the stream when no descriptor could be obtained from it
                    if (fileDescriptor == null) {
                        try {
                            if (fileInputStream != null)
                                fileInputStream.close();
                        } catch (Exception e) {}
                    }
                }
            }
        }

        if (fileDescriptor != null) {
            bitmap = decodeSampleBitmapFromFile(fileDescriptor, width, height);
        }

        // The stream is closed only after decoding, because the descriptor is usable only while
        // its stream is open.
        try {
            if (fileInputStream != null)
                fileInputStream.close();
        } catch (Exception e) {}
        return bitmap;
    }

    public Bitmap getBitmap(String data, int width, int height) {
        Bitmap bitmap = null;
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;

        final String key = hashKeyForDisk(data);
        synchronized (mHttpCacheLock) {
            // Wait for disk cache to initialize
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpCacheLock.wait();
                } catch (InterruptedException e) {}
            }

            if (mHttpDiskCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
                    if (snapshot == null) {
                        Util.logd("Bitmap not found in Http Cache");
                        final DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                        if (editor != null) {
                            if (downloader.downloadUrlToStream(
                                    data, editor.newOutputStream(DISK_CACHE_INDEX))) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        snapshot = mHttpDiskCache.get(key);
                    }
                    if (snapshot != null) {
                        fileInputStream = (FileInputStream)snapshot.getInputStream(DISK_CACHE_INDEX);
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (Exception e) {
                    Util.loge("processBitmap "+e);
                } finally {
                    // Close the stream when no descriptor could be obtained from it
                    if (fileDescriptor == null) {
                        try {
                            if (fileInputStream != null)
                                fileInputStream.close();
                        } catch (Exception e) {}
                    }
                }
            }
        }

        if (fileDescriptor != null) {
            bitmap = decodeSampleBitmapFromFile(fileDescriptor, width, height);
        }

        try {
            if (fileInputStream != null)
                fileInputStream.close();
        } catch (Exception e) {}
        return bitmap;
    }

    /**
     * Stores a bitmap under its URL key as a JPEG at quality 70, unless an entry already exists;
     * in that case the snapshot's stream is just closed.
     */
    public void addBitmapToCache(String data, BitmapDrawable value) {
        synchronized (mHttpCacheLock) {
            final String key = hashKeyForDisk(data);
            OutputStream out = null;
            DiskLruCache.Editor editor = null;
            try {
                DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
                if (snapshot == null) {
                    editor = mHttpDiskCache.edit(key);
                    if (editor != null) {
                        out = editor.newOutputStream(DISK_CACHE_INDEX);
                        // The compressed bytes go straight into the entry's stream, and commit
                        // makes them visible to later get calls.
                        value.getBitmap().compress(DEFAULT_COMPRESS_FORMAT,
                                DEFAULT_COMPRESS_QUALITY, out);
                        editor.commit();
                        out.close();
                    }
                } else {
                    snapshot.getInputStream(DISK_CACHE_INDEX).close();
                }
            } catch (final IOException io) {
                Util.loge("addBitmapCache: "+io);
            } catch (Exception e) {
                Util.loge("addBitmapCache: "+e);
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (Exception e) {
                    Util.loge("Closing OutputStream: "+e);
                }
                // A failed write releases the key, so the entry can be written later.
                if (editor != null)
                    editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 digest. If MD5 is unavailable it falls back
     * to the decimal String.hashCode, which can collide for different URLs.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, so -1 gives "ff". Values below
            // 16 give one digit and get a leading zero, so 10 gives "0a".
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static long getUsableSpace(File path) {
        final StatFs stats = new StatFs(path.getPath());
        // The long cast happens before multiplying, so large volumes do not overflow int:
        // 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes.
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    public void clearCache(File mHttpCacheDir, int diskCacheSize) {
        synchronized (mHttpCacheLock) {
            // The flag is raised first so lookups arriving during the delete wait. initialize then
            // reopens an empty cache in the same folder, clears the flag and wakes the waiting
            // readers.
            mHttpDiskCacheStarting = true;
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
                try {
                    mHttpDiskCache.delete();
                } catch (IOException e) {
                    Util.loge("DiskmHttpCacheLock: clearCache: "+e);
                }
                mHttpDiskCache = null;
                mHttpDiskCacheStarting = true;
                initialize();
            } else {
                // Nothing to delete: readers must not wait for an initialize that never runs.
                mHttpDiskCacheStarting = false;
            }
        }
    }

    public void flush() {
        synchronized (mHttpCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (IOException e) {
                    Util.loge("DiskmHttpCacheLock: flush: "+e);
                }
            }
        }
    }

    /**
     * After close the field is null, so lookups skip the cache and return null until initialize is
     * called again.
     */
    public void close() {
        synchronized (mHttpCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    if (!mHttpDiskCache.isClosed()) {
                        mHttpDiskCache.close();
                        mHttpDiskCache = null;
                    }
                } catch (IOException e) {
                    Util.loge("DiskmHttpCacheLock: close: "+e);
                }
            }
        }
    }
}
