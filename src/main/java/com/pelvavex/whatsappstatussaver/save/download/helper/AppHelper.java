/*
 * Static helpers without state that screens call directly. The share and save actions take a
 * status file and report to the user through a chooser or a toast; they return nothing.
 */
package com.pelvavex.whatsappstatussaver.save.download.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers: the terms flag's key, installed-app checks, and sharing and saving of status
 * files.
 */
public final class AppHelper {

    private AppHelper() {
    }

    public static String termsAcceptedKey() {
        return "terms_accepted";
    }

    public static String getDeveloperId() {
        return "Status+App+Studio";
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the false answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the file through a share chooser. The URI comes from the app's FileProvider, and the
     * receiving app is allowed to read it.
     */
    public static void share(File file, Context context) {
        // The authority is the package name plus ".provider" and must match the provider declared
        // in the manifest. The file must lie in a path that provider serves, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Copies the file into the destination folder, making the folder when missing, and tells the
     * user how it went.
     */
    public static void save(String path, String destination, boolean isVideo, Context context) {
        File source = new File(path);
        File folder = new File(destination);
        // The result of mkdirs is not checked; a folder that cannot be made surfaces as the
        // IOException from opening the output.
        folder.mkdirs();
        // The copy keeps the source's name, so saving the same status twice overwrites the earlier
        // copy. Both streams close even when the copy fails.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(folder, source.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Toast.makeText(context, "Saved to " + destination, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Could not save the status", Toast.LENGTH_SHORT).show();
        }
    }
}
