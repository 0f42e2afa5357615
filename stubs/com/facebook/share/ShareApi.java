// Stand-in for the Facebook SDK's ShareApi: "posting" copies the photo that the content's image Uri
// names (a file:// Uri or a plain path) into the local folder that stands for the account's posts
// (FacebookSdk.getPostsDir(): <filesDir>/facebook_posts). The post id is the stored file's name.
// No network; the callback runs on the main thread.
package com.facebook.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        Runnable answer;
        try {
            final String postId = store(content);
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            };
        } catch (final IOException e) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException("Could not post the photo: " + e.getMessage(), e));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String store(ShareContent content) throws IOException {
        // Only photo content is accepted and only its first photo is stored here, whereas the
        // SDK's ShareApi also posts links and videos and uploads every photo.
        if (!(content instanceof SharePhotoContent) || ((SharePhotoContent) content).getPhotos().isEmpty()) {
            throw new IOException("no photo to post");
        }
        SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
        Uri uri = photo.getImageUrl();
        if (uri == null) {
            throw new IOException("the photo has no image Uri");
        }
        // Any Uri without the file scheme is read as a local path here, whereas the SDK hands web
        // image URLs to the Graph API.
        File source = new File("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        if (!source.isFile() || !source.canRead()) {
            throw new IOException("cannot read " + source);
        }
        File dir = FacebookSdk.getPostsDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = File.createTempFile("post_", dot >= 0 ? name.substring(dot) : ".jpg", dir);
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            target.delete();
            throw e;
        }
        return target.getName();
    }
}
