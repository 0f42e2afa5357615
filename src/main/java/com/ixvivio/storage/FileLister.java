/*
 * Lists the BraroVan/BraroVan folder on external storage as absolute paths. It returns null
 * instead of an empty list when the folder is missing, is not a readable directory, or cannot be
 * listed.
 */
package com.ixvivio.storage;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileLister {
    private final static String DIRECTORY_PATH = "BraroVan/BraroVan";

    public static ArrayList<String> getFilesList() {
        ArrayList<String> list = new ArrayList<>();
        String folderPath = Environment.getExternalStorageDirectory().toString()
                + "/"+DIRECTORY_PATH;
        File f = new File(folderPath);
        if (!f.exists())
            return null;

        if (f.isDirectory() && f.canRead()) {
            String[] filelist = f.list();
            if (filelist == null)
                return null;

            int num = filelist.length;
            for (int i = 0; i < num; i++) {
                // Each name is joined to the folder path, so entries come back as absolute paths.
                list.add(folderPath + "/" + filelist[i]);
            }
        } else {
            return null;
        }

        return list;
    }
}
