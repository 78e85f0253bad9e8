/*
 * Shares a QR file through the files channel. A file in the cache folder comes back as a provider
 * URI that the content resolver can read, inside a chooser with a read grant. A file elsewhere
 * gets the not_shared error and starts no activity.
 */
package net.cynoto.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.audio.EngineHolder;

import engine.EngineCache;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrShareTest {
    private static final String FILES = "net.cynoto.app/files";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, but each test here gets a new cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        EngineCache.instance = null;
        // Each test gets a fresh engine so that the files channel handler is registered.
        EngineHolder.INSTANCE.getOrCreateEngine(app);
    }

    @Test
    public void shareQrAnswersAReadableUriAndStartsTheChooser() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File qr = new File(app.getCacheDir(), "qr.png");
        // The bytes are only compared after their round trip through the provider.
        Files.write(qr.toPath(), png);

        // The success reply's first element is the URI string.
        Uri uri = Uri.parse((String) ((List<?>) Dart.call(FILES, "shareQr", qr.getPath())).get(0));
        assertEquals("net.cynoto.app.qr", uri.getAuthority());
        // Reading through the content resolver shows that the provider serves the file itself.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png, in.readAllBytes());
        }
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // Only the read-grant bit is compared, since other flags may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aPathOutsideTheCacheFolderAnswersAnError() {
        File outside = new File(app.getFilesDir(), "qr.png");
        assertEquals("not_shared", ((List<?>) Dart.call(FILES, "shareQr", outside.getPath())).get(0));
        // No chooser is started after the error.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
