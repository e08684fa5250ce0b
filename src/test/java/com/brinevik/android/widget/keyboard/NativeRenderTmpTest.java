package com.brinevik.android.widget.keyboard;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeRenderTmpTest {
    static void dump(View v, String ind) {
        int[] l = new int[2]; v.getLocationOnScreen(l);
        System.out.println(ind + v.getClass().getSimpleName() + " " + l[0] + "," + l[1] + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup && ind.length() < 14) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < Math.min(g.getChildCount(), 4); i++) dump(g.getChildAt(i), ind + "  "); }
    }
    @Test
    public void render() throws Exception {
        YTKeyboardConfiguration.Builder b = new YTKeyboardConfiguration.Builder(org.robolectric.RuntimeEnvironment.getApplication());
        b.showTitle(true); b.titleName(R.string.keyboard_title_name);
        YTSafeKeyboard.init(b.build());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (KeyboardType t : KeyboardType.values()) {
            YTSafeKeyboard k = new YTSafeKeyboard(a, t, false, false, false, true, 1, 18, null);
            k.show();
            shadowOf(Looper.getMainLooper()).idle();
            View d = k.getWindow().getDecorView();
            Bitmap bm = Bitmap.createBitmap(Math.max(1,d.getWidth()), Math.max(1,d.getHeight()), Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(bm));
            FileOutputStream o = new FileOutputStream("/tmp/kb_" + t + ".png");
            bm.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();

            k.hideKeyboard();
        }
    }
}
