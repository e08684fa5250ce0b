/*
 * Registers one device plugin per test on a bridge over a fresh WebView inside WebViewActivity,
 * then calls it from BridgePage. The test then plays the device's part: it clicks the plugin's
 * popup or dialog, answers the activity started for result, builds the next activity from the
 * started intent, or serves a content provider or location fix. Plugins may answer from a worker,
 * so awaitAnswer idles the main looper and polls BridgePage.lastScript. argOf then strips
 * "callback(" and ")" and parses the JSON argument. The geocoder installed for the location test
 * is cleared after each test.
 */
package com.brinevik.mbank.app.android.plugin.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevik.common.zxing.CaptureActivity;
import com.brinevik.common.zxing.ShowBarcodeActivity;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.camera.OpenCellPhotoActivity;
import com.brinevik.mbank.app.android.activity.contacts.ContactsActivity;
import com.brinevik.mbank.app.android.h5container.BridgePage;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.common.AddressBookPlugin;
import com.brinevik.mbank.app.android.plugin.common.GetLocationPlugin;
import com.brinevik.mbank.app.android.plugin.common.OpenMobilePhotoPlugin;
import com.brinevik.mbank.app.android.plugin.common.QRCodeCreatePlugin;
import com.brinevik.mbank.app.android.plugin.common.QRCodeScanPlugin;
import com.brinevik.mbank.app.android.plugin.photo.OpenCellPhotoPlugin;
import com.brinevik.mbank.app.android.plugin.photo.OpenVideoAndImagePlugin;
import com.brinevik.mbank.app.android.plugin.share.SharePlugin;
import com.amap.api.location.AMapLocationClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import me.dorvarel.fimageselectorlibrary.ui.PhotoSelectActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device plugins through the JS bridge: camera, photo picker, QR scan/show, contacts, location,
 * share. The devices are Robolectric's: a test answers the started activity (camera, gallery) and
 * serves the content providers (media store, contacts) and the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    /**
     * Hosts the plugins and receives their activity results. Its own layout WebView is not used
     * here; a separate one carries the bridge.
     */
    private WebViewActivity activity;
    private WebViewJavascriptBridgeClient bridge;
    private BridgePage page;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the plugins under test touch: camera, storage, contacts and
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // A WebView outside the layout; only the bridge client and BridgePage need it.
        WebView webView = new WebView(activity);
        bridge = new WebViewJavascriptBridgeClient(webView);
        webView.setWebViewClient(bridge);
        page = new BridgePage(webView);
    }

    @After
    public void tearDown() {
        // The location test puts a geocoder into AMapLocationClient's static slot, and clearing it
        // keeps that geocoder from reaching later tests.
        AMapLocationClient.setGeocoder(null);
    }

    private void register(YTBasePlugin plugin) {
        // The handler name comes from the plugin's own pluginName(), so the page must call it by
        // that name.
        bridge.registerHandler(plugin.pluginName(), plugin);
    }

    /** The JSON argument of the page call "fn(...)". */
    private static JSONObject argOf(String js, String fn) throws Exception {
        // Null means no answer arrived while awaitAnswer was polling.
        assertNotNull("no answer", js);
        assertTrue(js, js.startsWith(fn + "(") && js.endsWith(")"));
        // For fn "onPhoto" (7 characters), the argument starts at index 8, after the parenthesis,
        // and ends before the last character.
        return new JSONObject(js.substring(fn.length() + 1, js.length() - 1));
    }

    private static void writePicture(File file, int color) throws IOException {
        // Draws a solid 64×48 picture. mkdirs is needed because the folder of the camera's output
        // path or the gallery may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static boolean isJpeg(byte[] data) {
        // JPEG data begins with the bytes FF D8; masking with 0xff compares them as unsigned
        // values.
        return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    private static String readQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Feeds the ARGB pixels to ZXing's general reader, whose decode throws when no code is
        // found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    /** Idles the main looper until the page got an answer (the handler may answer from a worker). */
    private String awaitAnswer(String fn) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = page.lastScript();
            if (js != null && js.startsWith(fn + "(")) {
                return js;
            }
            Thread.sleep(20);
        }
        // Returns whatever came last, possibly another script or null, so argOf then fails with a
        // message.
        return page.lastScript();
    }

    @Test
    public void takePhotoAnswersItsNameAndBase64() throws Exception {
        register(new OpenMobilePhotoPlugin(activity, bridge));
        // FILENAME becomes the answer's imageName. The handler first shows a popup to choose
        // between taking and picking a photo.
        page.callHandler("openMobileCameraPlugin", new JSONObject(
                "{\"callback\":\"onPhoto\",\"data\":{\"FILENAME\":\"visit.jpg\",\"IdCard\":\"0\"}}"));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicking the take-photo row starts the system camera for result.
        popup.getContentView().findViewById(R.id.rlayoutHeadPopTakePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its picture where it was told to
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture to the output path the plugin chose, then delivers RESULT_OK with no
        // data intent; the plugin reads the file at that path.
        writePicture(new File(output.getPath()), Color.BLUE);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject answer = argOf(awaitAnswer("onPhoto"), "onPhoto");
        assertEquals("visit.jpg", answer.getString("imageName"));
        // Both image and original must decode as JPEG; their sizes are not checked.
        assertTrue(isJpeg(Base64.decode(answer.getString("image"), Base64.DEFAULT)));
        assertTrue(isJpeg(Base64.decode(answer.getString("original"), Base64.DEFAULT)));
    }

    /** Robolectric's camera with a shot: its picture callback gets a JPEG (the shadow's is empty). */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * Replaces the shadow's takePicture: the JPEG callback gets a freshly encoded blank 64×48
         * picture, while the shutter and raw callbacks are left uncalled.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = ShootingCamera.class)
    public void cellPhotoTakeAnswersThePhotosBase64() throws Exception {
        register(new OpenCellPhotoPlugin(activity, bridge));
        // BACK_FLAG travels in the data object with FILENAME, and the plugin starts
        // OpenCellPhotoActivity for result.
        page.callHandler("openCellPhoto", new JSONObject(
                "{\"callback\":\"onCell\",\"data\":{\"FILENAME\":\"cell.jpg\",\"BACK_FLAG\":1}}"));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The capture screen is built from the plugin's own intent, so it sees the same extras.
        OpenCellPhotoActivity cell = Robolectric.buildActivity(OpenCellPhotoActivity.class, camera.intent).setup().get();
        SurfaceView preview = (SurfaceView) cell.findViewById(R.id.meida_camera_surfaceView);
        // Robolectric does not create the preview surface itself, so the test fires surfaceCreated
        // on each callback the screen registered.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        cell.findViewById(R.id.takepicture).performClick();
        // Idling runs the work posted after the shot, letting the screen set its result and
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.isFinishing());
        // Hands the capture screen's result code and intent back to the container.
        shadowOf(activity).receiveResult(camera.intent, shadowOf(cell).getResultCode(), shadowOf(cell).getResultIntent());

        JSONObject answer = argOf(awaitAnswer("onCell"), "onCell");
        assertEquals("cell.jpg", answer.getString("imageName"));
        assertTrue(isJpeg(Base64.decode(answer.getString("image"), Base64.DEFAULT)));
    }

    /** Serves the media store's pictures (the _data column) from files the test wrote. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every query answers these paths in the given order, whatever the URI, projection or
         * selection.
         */
        private final String[] paths;

        public MediaProvider(String... paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA column, holding each file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                cursor.addRow(new Object[]{p});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickTwoPhotosAnswersBoth() throws Exception {
        File dir = new File(activity.getFilesDir(), "gallery");
        File red = new File(dir, "red.jpg");
        File green = new File(dir, "green.jpg");
        File blue = new File(dir, "blue.jpg");
        writePicture(red, Color.RED);
        writePicture(green, Color.GREEN);
        writePicture(blue, Color.BLUE);
        // Registered at the media store authority, so queries there get the three files: red at
        // row 0, green at 1 and blue at 2.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new MediaProvider(red.getPath(), green.getPath(), blue.getPath()));
        register(new OpenVideoAndImagePlugin(activity, bridge));
        // maxNum 2 caps the selection, and the handler first shows a popup with a select-photo
        // row.
        page.callHandler("openVideoAndImage", new JSONObject().put("callback", "onPics").put("maxNum", 2));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rl_select_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with request code 24; receiveResult later delivers to that same
        // intent.
        assertEquals(24, picker.requestCode);

        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, picker.intent).setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(me.dorvarel.fimageselectorlibrary.R.id.rv_photo);
        // The grid needs a size before its view holders exist; without measure and layout,
        // findViewHolderForAdapterPosition would find nothing.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        // Selects row 0 (red) and row 2 (blue), reaching the limit of two.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // a third one passes the limit of two and is refused
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Submitting sets the picker's result code and result intent, which go back to the
        // container unchanged.
        select.findViewById(me.dorvarel.fimageselectorlibrary.R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        JSONObject answer = argOf(awaitAnswer("onPics"), "onPics");
        // The answer's type is "0" and imagesList holds exactly the two accepted picks; the
        // refused third is absent.
        assertEquals("0", answer.getString("type"));
        JSONArray images = answer.getJSONArray("imagesList");
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            // Only the .jpg ending of each name is checked, since the order of entries is not
            // asserted.
            assertTrue(images.getJSONObject(i).getString("imageName").endsWith(".jpg"));
            assertTrue(isJpeg(Base64.decode(images.getJSONObject(i).getString("original"), Base64.DEFAULT)));
        }
    }

    @Test
    public void scanQrCodeFromAlbumPictureAnswersItsText() throws Exception {
        register(new QRCodeScanPlugin(activity, bridge));
        // The scanner starts CaptureActivity with a plain start, not for result.
        page.callHandler("sweepQRC", new JSONObject().put("callback", "onScan"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The top-right button opens the album with ACTION_PICK for result.
        capture.findViewById(R.id.btnTopRight).performClick();
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // the gallery hands back a picture of a QR code
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/pay?id=42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(capture.getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(png);
        code.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The album returns a file URI to the PNG, and the capture screen decodes it and answers
        // through the plugin.
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertEquals("https://example.com/pay?id=42", argOf(awaitAnswer("onScan"), "onScan").getString("codeInfo"));
        // A successful decode also closes the scanner.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void createdQrCodeReadsBack() throws Exception {
        register(new QRCodeCreatePlugin(activity, bridge));
        // geneQRC is called with an empty JSON object, and the code shown must still carry the
        // exact text asserted below.
        page.callHandler("geneQRC", new JSONObject());
        Intent started = shadowOf(activity).getNextStartedActivity();
        ShowBarcodeActivity show = Robolectric.buildActivity(ShowBarcodeActivity.class, started).setup().get();
        ImageView image = (ImageView) show.findViewById(R.id.show_barcode_image);
        // The bitmap is read back from the ImageView's drawable and decoded with ZXing.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("MOBILE\u001D1\u001D111111111", readQr(bitmap));
    }

    /** The device's address book: phone rows (name, number). */
    public static class ContactsProvider extends MediaProvider {
        /**
         * Ignores the URI and answers two rows in the caller's projection, each holding a name
         * then a number. The projection must therefore have two columns in that order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"王芳", "13800138000"});
            cursor.addRow(new Object[]{"李雷", "021-55501234"});
            return cursor;
        }
    }

    @Test
    public void pickContactAnswersNameAndNumber() throws Exception {
        // Registered at the contacts authority, so the contact list's queries land on this
        // provider.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContactsProvider());
        register(new AddressBookPlugin(activity, bridge));
        page.callHandler("showAddressBook", new JSONObject().put("callback", "onContact"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), started.getComponent().getClassName());

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, started).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_device_contacts);
        // Item 1 is the second row, whose number contains a dash and must come back unchanged.
        shadowOf(list).performItemClick(1);

        JSONObject answer = argOf(awaitAnswer("onContact"), "onContact");
        assertEquals("李雷", answer.getString("name"));
        assertEquals("021-55501234", answer.getString("phoneNumber"));
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void locationAnswersAddressLongitudeAndLatitude() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // Only GPS is enabled, and the fix below is delivered on that provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Geocoder geocoder = new Geocoder(activity, Locale.CHINA);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市浦东新区世纪大道100号");
        // The geocoder answers this one address for any location.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // Installed into AMapLocationClient for this test; tearDown clears it again.
        AMapLocationClient.setGeocoder(geocoder);
        register(new GetLocationPlugin(activity, bridge));

        // getLocation answers later, never within the call itself.
        assertNull(page.callHandler("getLocation", new JSONObject().put("callback", "onLoc")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        // Delivering the fix lets the plugin resolve the address through the geocoder and answer.
        shadowOf(manager).simulateLocation(fix);

        JSONObject answer = argOf(awaitAnswer("onLoc"), "onLoc");
        assertEquals("上海市浦东新区世纪大道100号", answer.getString("address"));
        // Longitude and latitude come back as numbers equal to the fix, within 1e-9.
        assertEquals(121.4998, answer.getDouble("longitude"), 1e-9);
        assertEquals(31.2397, answer.getDouble("latitude"), 1e-9);
    }

    @Test
    public void locationOffAsksToTurnItOnAndAnswersNothing() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // With both providers off, the plugin shows a dialog with the expected prompt instead of
        // waiting for a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        register(new GetLocationPlugin(activity, bridge));

        assertNull(page.callHandler("getLocation", new JSONObject().put("callback", "onLoc")));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请在-设置-中，打开位置服务",
                ((android.widget.TextView) dialog.findViewById(R.id.tvCommentPointContent)).getText().toString());
        // Even after pending work has run, no onLoc answer may have been sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.lastScript() == null || !page.lastScript().startsWith("onLoc("));
    }

    @Test
    public void locationWithoutAFixInTimeAnswersEmpty() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The network provider is on, but no fix is ever delivered.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        register(new GetLocationPlugin(activity, bridge));

        assertNull(page.callHandler("getLocation", new JSONObject().put("callback", "onLoc")));
        // Advancing the main looper's clock by 25 seconds passes the plugin's wait, after which it
        // answers an empty quoted string.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        assertEquals("onLoc(\"\")", page.lastScript());
    }

    @Test
    public void albumPictureWithoutCodeAnswersNothingAndKeepsScanning() throws Exception {
        register(new QRCodeScanPlugin(activity, bridge));
        page.callHandler("sweepQRC", new JSONObject().put("callback", "onScan"));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        capture.findViewById(R.id.btnTopRight).performClick();
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        File plain = new File(capture.getCacheDir(), "plain.jpg");
        // A plain gray picture carries no code, so decoding it finds nothing.
        writePicture(plain, Color.GRAY);
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));

        shadowOf(Looper.getMainLooper()).idle();
        // No onScan answer is sent, and the scanner stays open for another try.
        assertTrue(page.lastScript() == null || !page.lastScript().startsWith("onScan("));
        assertTrue(!capture.isFinishing());
    }

    @Test
    public void shareLinkToWechatAnswersDone() throws Exception {
        // Sets a client account on the Wechat platform before the plugin uses it.
        ShareSDK.getPlatform(Wechat.NAME).setClientAccount("wx-user", "测试", "", "m");
        register(new SharePlugin(activity, bridge));
        // href_url is sent percent-encoded, while the other fields are plain text.
        page.callHandler("SharePlugin", new JSONObject("{\"callback\":\"onShare\",\"data\":{\"sharetype\":\"link\","
                + "\"title\":\"理财早报\",\"content\":\"今日市场\",\"img_url\":\"http://127.0.0.1/i.png\","
                + "\"href_url\":\"http%3A%2F%2F127.0.0.1%2Fnews%3Fid%3D7\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Share targets are offered as an alert dialog list, and item 0 is chosen.
        android.app.AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(panel).clickOnItem(0);

        // A finished share answers the quoted text 1.
        assertEquals("onShare(\"1\")", awaitAnswer("onShare"));
    }
}
