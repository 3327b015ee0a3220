/*
 * Checks the common utilities under Robolectric: permission checks against the manifest's
 * requested permissions, asset lookup, the network type values derived from the active network,
 * extraction of a zip into a folder and MIME types guessed from URLs. Network states are set on
 * the shadowed ConnectivityManager by setNetwork, and zip files live in a JUnit temporary folder.
 */
package com.talvetro.ad.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

  /**
   * Gives each test its own folder for the zip and its extracted files, removed after the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Installs an active network of the given type; the connected flag sets both the detailed state
   * and the state, so each call describes one consistent connection, with subtype 0 and marked
   * available.
   */
  private void setNetwork(int type, boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    shadowOf(cm).setActiveNetworkInfo(info);
  }

  @Test
  public void manifestPermissionsAndAssetsAreSeen() throws Exception {
    // The requested permissions come from the test manifest, and all of them are granted, so
    // INTERNET passes the check while CAMERA, never requested, does not.
    String[] requested = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    assertTrue(Arrays.asList(requested).contains(Manifest.permission.INTERNET));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
    assertTrue(ContextUtil.checkPermission(context, Manifest.permission.INTERNET));
    assertFalse(ContextUtil.checkPermission(context, Manifest.permission.CAMERA));
    // A packaged asset is found by name, and an unknown name yields null rather than an exception.
    assertNotNull(ResourceUtil.getResource(context, "adx_close.png"));
    assertNull(ResourceUtil.getResource(context, "no_such_asset.png"));
  }

  @Test
  public void networkTypeMapsWifiMobileAndOffline() {
    // A connected Wi-Fi network maps to 1 in both integer forms and to "wifi" as text.
    setNetwork(ConnectivityManager.TYPE_WIFI, true);
    assertEquals(1, ContextUtil.getNetworkTypeInt(context));
    assertEquals("wifi", ContextUtil.getSimpleNetwork(context));
    assertEquals(NetworkUtil.NetworkType.NETWORK_WIFI, NetworkUtil.getNetworkType(context));
    assertEquals(1, SystemUtil.getNetworkType(context));

    // A connected mobile network maps to 0 and "mobile".
    setNetwork(ConnectivityManager.TYPE_MOBILE, true);
    assertEquals(0, ContextUtil.getNetworkTypeInt(context));
    assertEquals("mobile", ContextUtil.getSimpleNetwork(context));
    assertTrue(ContextUtil.isNetworkConnected(context));

    // With no connection getNetworkTypeInt gives -1 while SystemUtil gives 0, and getSimpleNetwork
    // still returns some text.
    setNetwork(ConnectivityManager.TYPE_WIFI, false);
    assertEquals(-1, ContextUtil.getNetworkTypeInt(context));
    assertNotNull(ContextUtil.getSimpleNetwork(context));
    assertFalse(NetworkUtil.isConnected(context));
    assertEquals(0, SystemUtil.getNetworkType(context));
  }

  @Test
  public void zipIsExtractedIntoTheFolder() throws Exception {
    // The archive holds a folder entry and two files, one in a nested img folder, to show that
    // extraction creates subfolders as needed.
    File zip = tmp.newFile("page.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("end/"));
      out.putNextEntry(new ZipEntry("end/index.html"));
      out.write("<html>end</html>".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("end/img/logo.png"));
      out.write(new byte[]{1, 2, 3});
    }
    // The destination ends with a slash and does not exist beforehand.
    String folder = tmp.getRoot().getPath() + "/html/page/";
    ZipUtil.unzipFile(zip, folder);
    assertEquals("<html>end</html>", new String(Files.readAllBytes(new File(folder, "end/index.html").toPath()), StandardCharsets.UTF_8));
    assertEquals(3, new File(folder, "end/img/logo.png").length());
  }

  @Test
  public void mimeTypeByUrlFallsBackToApk() {
    // A URL ending in .apk and one with no extension both map to the APK type, while a .png URL
    // keeps its own image type.
    String apk = "application/vnd.android.package-archive";
    assertEquals(apk, MimeUtil.getMimeTypeByUrl("http://127.0.0.1/dl/game.apk"));
    assertEquals(apk, MimeUtil.getMimeTypeByUrl("http://127.0.0.1/dl/game"));
    assertEquals("image/png", MimeUtil.getMimeTypeByUrl("http://127.0.0.1/img/ad.png"));
  }
}
