package photo.view.hd.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A media folder for tests: pictures written on the fly, served by the stand-in MediaStore provider. */
public final class TestMedia {
    private TestMedia() {
    }

    /** Registers a fresh media folder under the app's external storage and returns it. */
    public static File folder() {
        return folder(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "media"));
    }

    /** Registers the given folder (e.g. one under Environment.getExternalStorageDirectory()) as the media. */
    public static File folder(File folder) {
        LaunchApp.registerMedia(folder);
        return folder;
    }

    /** Writes a solid-colour JPEG (or PNG when the name ends in .png) of the given size. */
    public static File picture(File dir, String name, int width, int height, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static File picture(File dir, String name) throws Exception {
        return picture(dir, name, 64, 48, Color.RED);
    }
}
