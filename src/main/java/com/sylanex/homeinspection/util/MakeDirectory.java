package com.sylanex.homeinspection.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files folder (its internal one when there is none).
 * They are shared through the FileProvider of res/xml/file_paths.xml.
 */
public class MakeDirectory {

    public File getDirectory(Context context, String folderName) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, folderName);
        dir.mkdirs();
        return dir;
    }
}
