package com.brinevik.mbank.app.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import bankserver.BankServer;

/**
 * The stand-in bank server of one test (a rule): started with fresh seed data at the address the
 * code names (Constans.SERVICE_URL, mbank.example resolving to loopback), no session yet; stopped
 * after the test.
 * Logs a seeded user in by SMS code where a test needs a session. MyApplication has set up the
 * service layer (common params, crypto delegates), the databases and the image loader.
 */
public class StandInBank extends ExternalResource {

    /** A condition to wait for. */
    public interface Until {
        boolean done();
    }

    /** Changes the seed data before the server starts. */
    public interface Prepare {
        void data(File dir) throws Exception;
    }

    /**
     * Not a rule of its own: created in before and deleted in after.
     */
    private final TemporaryFolder tmp = new TemporaryFolder();
    private final Prepare prepare;
    public BankServer server;
    public File dataDir;

    public StandInBank() {
        this(null);
    }

    public StandInBank(Prepare prepare) {
        this.prepare = prepare;
    }

    @Override
    protected void before() throws Throwable {
        tmp.create();
        dataDir = tmp.newFolder();
        // Without prepare the folder stays empty and goes to the server as is.
        if (prepare != null) {
            copySeed(dataDir);
            prepare.data(dataDir);
        }
        // Drops cookies so no session carries over from the previous test.
        APPRestClient.clearCookies();
        server = start(dataDir);
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    /** The colour of the first frame the decoder gives of every served video (they are solid colour). */
    public static final int FRAME_COLOR = 0xff2e7d32;

    /**
     * Starts a stand-in server (data in dir) on the port of the address the code names, and tells
     * the host's video decoder (Robolectric's retriever) of each video it serves.
     */
    public static BankServer start(File dir) throws java.io.IOException {
        // getPort() is -1 when the address names no port, so Constans.SERVICE_URL must name one.
        BankServer server = BankServer.start(URI.create(Constans.SERVICE_URL).getPort(), dir);
        // listFiles gives null when web/media is missing; the loop then uses an empty array.
        File[] videos = new File(dir, "web/media").listFiles();
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        for (File video : videos == null ? new File[0] : videos) {
            String url = server.serviceBaseUrl() + "/media/" + video.getName();
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs(video)));
            // getFrameAtTime() asks the retriever for the frame at 1 µs
            ShadowMediaMetadataRetriever.addFrame(url, 1, frame);
        }
        return server;
    }

    /** The length in ms that an MP4's movie header (mvhd, version 0 or 1) gives, as a decoder reads it. */
    private static long durationMs(File mp4) throws java.io.IOException {
        byte[] b = Files.readAllBytes(mp4.toPath());
        ByteBuffer buf = ByteBuffer.wrap(b);
        // Starts at 4, as the box type follows its 4-byte size; i + 36 < length keeps the last
        // read (8 bytes at i + 28) in range.
        for (int i = 4; i + 36 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                // Version byte right after the type; version 1 uses 64-bit times, hence the later
                // offsets.
                boolean v1 = b[i + 4] == 1;
                long timescale = buf.getInt(v1 ? i + 24 : i + 16);
                // The version 0 duration is an unsigned 32-bit value; the mask keeps it positive.
                long duration = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
                // ByteBuffer reads big-endian as MP4 stores it. E.g. timescale 600, duration 3000
                // gives 5000 ms; timescale 0 throws ArithmeticException.
                return duration * 1000 / timescale;
            }
        }
        throw new java.io.IOException("no movie header in " + mp4);
    }

    private static void copySeed(File to) throws java.io.IOException {
        Path from = Paths.get("stubs/bankserver-data").toAbsolutePath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Resolved by string, so the relative path moves onto the target's file system.
                Path target = to.toPath().resolve(from.relativize(p).toString());
                // Files.walk gives a directory before its contents, so folders exist before files
                // are copied in.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy fails on an existing target; the folder is new, so none exists.
                    Files.copy(p, target);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it); 10 s at most. */
    public static void await(String what, Until until) throws InterruptedException {
        // Wall-clock deadline; a condition still false after 10 s fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!until.done()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the server thread time to answer.
            Thread.sleep(5);
        }
        // Runs what was posted after the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts as the app's screens do and waits; returns DATA, or fails the test on an error answer. */
    public static <T> T call(String uri, YTRequestParams params, Class<T> cls) throws InterruptedException {
        // out[0] holds the answer, out[1] the failure text.
        final Object[] out = new Object[2];
        final boolean[] done = {false};
        // One random key per call, given to both the handler and post.
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, new APPResponseHandler<T>(cls, key) {
            @Override
            public void onSuccess(T response) {
                out[0] = response;
                done[0] = true;
            }

            @Override
            public void onFailure(String code, String msg) {
                out[1] = code + " " + msg;
                done[0] = true;
            }
        }, key);
        await(uri, new Until() {
            @Override
            public boolean done() {
                return done[0];
            }
        });
        assertTrue(uri + ": " + out[1], out[1] == null);
        return cls.cast(out[0]);
    }

    /** Logs a seeded phone in by the SMS code the server sent, as LoginFragment does; the session is kept. */
    public UserInfoVo login(String phone) throws InterruptedException {
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("TYPE", "6");
        p.put("PHONE", phone);
        call("common/smsCodeSend.do", p, Object.class);
        p = new YTBaseRequestParams(0);
        p.put("LOGIN_ID", phone);
        // The server's last SMS code for the phone, so the send must come first.
        p.put("SMSCODE", server.lastSmsCode(phone));
        p.put("LOGIN_TYPE", "1");
        UserInfoVo vo = call("login/newUserLogin.do", p, UserInfoVo.class);
        // Stored so screens opened afterwards see the logged-in user.
        UserManager.getInstance().setUserInfo(vo);
        return vo;
    }
}
