/*
 * Exercises the photo-folder plugins against real files. picture() encodes a solid-colour 40×30
 * JPEG, writes it under FileUtils.getFilePath and returns the exact bytes, so answers can be
 * compared byte for byte. The thumbnail and delete handlers answer within PluginPage.call. The zip
 * handler answers later from a worker thread, so its test polls PluginPage.scripts. That method
 * idles the main looper and leaves out the bridge's own fetch-queue script.
 */
package com.brinevik.mbank.app.android.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.brinevik.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Plugins on the pictures kept in the app's photo folder: thumbnails and originals for the page,
 * one zip of several (the originals then removed), and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginPhotoFilesTest {

    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new activity and bridge, with the handlers registered from config.xml.
        h5 = new PluginPage();
    }

    @Test
    public void thumbAnswersEachPictureWithItsOriginal() throws Exception {
        byte[] a = picture("a.jpg", Color.RED);
        byte[] b = picture("b.jpg", Color.BLUE);

        // fileArr holds names relative to the photo folder. The answer is one JSON array with one
        // entry per name, in request order.
        String js = h5.call("getPhotoImageThumb", new JSONObject()
                .put("fileArr", new JSONArray().put("a.jpg").put("b.jpg")).put("callback", "onThumbs"));
        // The array is passed unquoted, so the callback's argument is the array literal itself,
        // not a string.
        assertTrue(js, js.startsWith("onThumbs([") && js.endsWith("])"));
        // "onThumbs(" is 9 characters; cutting it and the final parenthesis leaves the array text.
        JSONArray list = new JSONArray(js.substring("onThumbs(".length(), js.length() - 1));
        assertEquals(2, list.length());
        assertEquals("a.jpg", list.getJSONObject(0).getString("fileName"));
        // original must equal the file's bytes unchanged. thumb is only required to decode as some
        // bitmap.
        assertArrayEquals(a, Base64.decode(list.getJSONObject(0).getString("original"), Base64.DEFAULT));
        assertArrayEquals(b, Base64.decode(list.getJSONObject(1).getString("original"), Base64.DEFAULT));
        byte[] thumb = Base64.decode(list.getJSONObject(1).getString("thumb"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));

        // a name leading out of the photo folder: no answer at all
        assertEquals(null, h5.call("getPhotoImageThumb", new JSONObject()
                .put("fileArr", new JSONArray().put("../a.jpg")).put("callback", "onThumbs")));
    }

    @Test
    public void zipPacksThePicturesAndRemovesThem() throws Exception {
        byte[] a = picture("a.jpg", Color.RED);
        byte[] b = picture("b.jpg", Color.GREEN);

        // imgName is sent along with the list. The return value of call is ignored because the
        // answer is posted after a worker builds the zip.
        h5.call("uploadPhotoImageZipPlugin", new JSONObject()
                .put("fileArr", new JSONArray().put("a.jpg").put("b.jpg")).put("callback", "onZip")
                .put("imgName", "a.jpg"));
        List<String> scripts = waitForScript();
        String js = scripts.get(0);
        assertTrue(js, js.startsWith("onZip(\"") && js.endsWith("\")"));
        // "onZip(" plus the opening quote is 7 characters, and the closing quote and parenthesis
        // are 2. So substring(7, length - 2) leaves the bare Base64 of the zip.
        byte[] zip = Base64.decode(js.substring(7, js.length() - 2), Base64.DEFAULT);

        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // getNextEntry moves past the current entry, so each entry's bytes are drained into the
        // buffer before the loop asks for the next one.
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Each entry must hold the original JPEG bytes of the file with the same name.
            assertArrayEquals(e.getName(), "a.jpg".equals(e.getName()) ? a : b, out.toByteArray());
        }
        // Entries come in fileArr order and are named after the files alone, without a folder
        // path.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names);
        // After answering, the plugin has removed both originals and the intermediate zip.zip from
        // the photo folder.
        assertFalse(FileUtils.getFilePath("a.jpg").exists());
        assertFalse(FileUtils.getFilePath("b.jpg").exists());
        assertFalse(FileUtils.getFilePath("zip.zip").exists());
    }

    @Test
    public void deleteRemovesTheNamedPictures() throws Exception {
        picture("a.jpg", Color.RED);
        picture("b.jpg", Color.BLUE);
        // Only the names listed in fileArr are deleted, so b.jpg must still exist.
        h5.call("deleteMobilePhotoImagePlugin", new JSONObject().put("fileArr", new JSONArray().put("a.jpg")));
        assertFalse(FileUtils.getFilePath("a.jpg").exists());
        assertTrue(FileUtils.getFilePath("b.jpg").exists());
    }

    /**
     * Encodes ARGB_8888 at quality 90. The exact bytes depend on the encoder, so tests compare
     * against the returned array rather than fixed data.
     */
    private static byte[] picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = FileUtils.getFilePath(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg.toByteArray());
        out.close();
        return jpeg.toByteArray();
    }

    /** The zip is made on a worker thread and answered through the main looper. */
    private List<String> waitForScript() throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 10 ms between looks. Each scripts() call idles the
        // main looper, so an answer posted from the worker gets run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<String> scripts = h5.scripts();
            if (!scripts.isEmpty()) {
                return scripts;
            }
            Thread.sleep(10);
        }
        // Fails the test instead of hanging when the worker never answers.
        throw new AssertionError("no answer from uploadPhotoImageZipPlugin");
    }
}
