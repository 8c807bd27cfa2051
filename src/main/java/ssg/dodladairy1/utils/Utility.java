package ssg.dodladairy1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The attachment folder (farmer photos) and the images kept there.
 */
public class Utility {

    private static final int MAX_IMAGE_SIZE = 512;

    /**
     * The folder "<external storage>/" + Constants.BASE_PATH, made when missing.
     */
    public static File Create_MY_ATTACHMENT_DIR() {
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.BASE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Decodes the image scaled down by a power of two to at most about MAX_IMAGE_SIZE pixels a
     * side; null when the file is no image.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= MAX_IMAGE_SIZE && bounds.outHeight / (scale * 2) >= MAX_IMAGE_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Writes a downloaded file into the attachment folder under the name of the reply's
     * Content-Disposition header. False when the reply names no file.
     */
    public boolean saveAttachment(InputStreamVolleyRequest request, byte[] data) throws IOException {
        String disposition = request.responseHeaders == null ? null : request.responseHeaders.get("Content-Disposition");
        if (disposition == null || !disposition.contains("filename=")) {
            return false;
        }
        String fileName = disposition.substring(disposition.indexOf("filename=") + "filename=".length());
        if (fileName.contains(";")) {
            fileName = fileName.substring(0, fileName.indexOf(';'));
        }
        fileName = new File(fileName.replace("\"", "").trim()).getName();
        if (fileName.isEmpty()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(Create_MY_ATTACHMENT_DIR(), fileName))) {
            out.write(data);
        }
        return true;
    }
}
