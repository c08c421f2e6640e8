/*
 * Before any activity runs, the files of -Dmedia.dir (target/media when unset) are copied into the
 * emulated external storage, and a folder-backed provider is registered under the MediaStore
 * authority. The loop then starts from the package's launch intent. For each intent it loads the
 * named class, sets up the activity, advances the main looper's clock, handles any showing dialog,
 * and saves a screenshot and a view dump. It then follows the next activity that screen started.
 * It ends when a screen starts nothing or when launch.screens screens have been shown.
 */
package photo.view.hd.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does: the manifest's application, then its LAUNCHER activity, with storage
 * granted and the files of the folder given by -Dmedia.dir put on the device's external storage, which
 * serves as the device's media. It follows the app from
 * screen to screen, printing each activity and writing a PNG of it to target/screenshots.
 * Run: mvn -q test -Dtest=LaunchApp -Dmedia.dir=DIR [-Dlaunch.millis=3000] [-Dlaunch.screens=4]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APPLICATION " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        copyTree(new File(System.getProperty("media.dir", "target/media")), storage);
        registerMedia(storage);
        long millis = Long.getLong("launch.millis", 3000);
        // Resolved from the manifest's LAUNCHER entry; null when there is none, and then the loop
        // never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < Integer.getInteger("launch.screens", 4); screen++) {
            // asSubclass throws ClassCastException if the component named in the intent is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // Advancing the clock lets delayed posts, such as a splash screen's timer, run before
            // the screen is inspected.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
            Activity activity = controller.get();
            System.out.println("LAUNCHED " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            // The latest dialog may belong to an earlier screen, so only one still showing is
            // treated as this screen's.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("SCREENSHOT " + screenshot(dialog.getWindow().getDecorView(), cls.getSimpleName() + "-dialog", screen));
                // As a user does, the dialog's positive answer (e.g. "Agree" on the consent) is chosen
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                    ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                // Gives the effects of the answer, such as a started activity or a dismissal, time
                // to run before the screen is captured.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
            }
            System.out.println("SCREENSHOT " + screenshot(activity.getWindow().getDecorView(), cls.getSimpleName(), screen));
            printTree(activity.getWindow().getDecorView(), "");
            // Takes the next recorded start intent from the shadow, or null when this screen
            // started none, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Copies the folder's files, with their dates, to the same paths below the target folder. */
    private static void copyTree(File from, File to) throws IOException {
        // null when the folder is missing or is not a directory; that case is handled as empty, so
        // the target folder is still created.
        File[] files = from.listFiles();
        to.mkdirs();
        for (File file : files == null ? new File[0] : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyTree(file, target);
            } else {
                // COPY_ATTRIBUTES keeps last-modified times, so copied files keep their original
                // dates.
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /** Registers the stand-in MediaStore provider for authority "media" on the given folder. */
    static void registerMedia(File folder) {
        folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        // "media" is MediaStore's authority, so resolver calls on MediaStore URIs reach the folder
        // provider.
        info.authority = "media";
        FolderMediaProvider provider = new FolderMediaProvider(folder);
        // attachInfo also calls the provider's onCreate, so it is ready before it is registered.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", provider);
    }

    private static String screenshot(View root, String name, int index) throws Exception {
        // A view that has not been measured gives a zero-sized bitmap, which createBitmap rejects.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return "(not laid out)";
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 0 of MainActivity gives launch-0-MainActivity.png, and its dialog
        // gives launch-0-MainActivity-dialog.png, so files sort in the order the screens were
        // visited.
        File file = new File("target/screenshots/launch-" + index + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void printTree(View view, String indent) {
        // Both GONE and INVISIBLE views are skipped along with everything below them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
            // views without an id, or with one made at run time
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Bounds are relative to the parent view, not the screen.
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + " [" + view.getLeft() + ","
                + view.getTop() + "," + view.getRight() + "," + view.getBottom() + "]" + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
