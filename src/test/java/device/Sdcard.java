package device;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The device's part: one mounted external storage for the whole run, as the SDK keeps its folders
 * in statics.
 */
public final class Sdcard {

    private static Path sPath;

    private Sdcard() {
    }

    public static synchronized void mount() throws IOException {
        if (sPath == null) {
            sPath = Files.createTempDirectory("sdcard");
        }
        ShadowEnvironment.setExternalStorageDirectory(sPath);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
