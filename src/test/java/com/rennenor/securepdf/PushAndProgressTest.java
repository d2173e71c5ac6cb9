package com.rennenor.securepdf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.view.*;

import com.rennenor.securepdf.Services.NotificationExtenderExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndProgressTest extends TestSupport {

    static List<ShadowLog.LogItem> log() {
        return ShadowLog.getLogsForTag("OneSignalExample");
    }

    static void start(Intent intent) {
        Robolectric.buildService(NotificationExtenderExample.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** Pushes that data: the notification of the logged id is red. */
    static Notification push(String data) {
        Context app = RuntimeEnvironment.getApplication();
        start(new Intent(app, NotificationExtenderExample.class)
                .putExtra("title", "Hi").putExtra("body", "There").putExtra("data", data));
        String id = log().get(log().size() - 1).msg.replace("Notification displayed with id: ", "");
        var shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(id));
        assertEquals(0xFFFF0000, shown.color);
        return shown;
    }

    @Test
    public void pushIsShownRedWithItsIdLogged() {
        push("{}");
        assertEquals(1, log().size());
    }

    @Test
    public void openingAPushLogsItsCustomKeyWhenPresent() {
        var with = push("{\"customkey\":\"X1\"}");
        start(shadowOf(push("{\"other\":1}").contentIntent).getSavedIntent());
        assertEquals(2, log().size());
        start(shadowOf(with.contentIntent).getSavedIntent());
        assertEquals("customkey set with value: X1", log().get(2).msg);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressRingDrawsTheArcAndPercentage() {
        View ring = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.converter_item, null)
                .findViewById(R.id.upload_progress);
        ring.layout(0, 0, 200, 200);
        ((com.rennenor.securepdf.customview.CircularProgressBar) ring).setProgress(25);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888); // a window larger than the ring
        var texts = new ArrayList<String>();
        ring.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + " at " + (int) x);
            }
        });
        assertEquals("[25% at 100]", texts.toString());
        // The stroke centres on radius 90 around (100, 100); 25% runs from 12 to 3 o'clock.
        for (double a = 0.2; a < 1.5; a += 0.2) {
            int dx = (int) (90 * Math.sin(a)), dy = (int) (90 * Math.cos(a));
            assertEquals(Color.BLACK, bitmap.getPixel(100 + dx, 100 - dy));
            assertEquals(0, bitmap.getPixel(100 - dx, 100 + dy));
        }
    }
}
