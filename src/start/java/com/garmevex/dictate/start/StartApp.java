package com.garmevex.dictate.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevex.dictate.rules.domain.request.URLKtKt;
import com.garmevex.dictate.server.AppServerStandIn;
import com.garmevex.dictate.ui.activity.HomeActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -Pstart test): starts the app as Android would, under Robolectric, against
 * the server stand-in on 127.0.0.1. Robolectric creates the Application named in the manifest, then
 * HomeActivity is launched (create, start, resume, visible). The texts on the screen are printed
 * and the window is drawn to target/start/screen.png.
 * Lives in src/start/java, which only the `start` profile compiles, so `mvn test` never runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartApp {

    // Runs when the class is loaded, before Robolectric creates the Application, so every request
    // the app makes from its first moment goes to the stand-in.
    private static final AppServerStandIn SERVER = new AppServerStandIn().start();

    static {
        System.setProperty(URLKtKt.SERVER_ADDRESS_PROPERTY, SERVER.getBaseUrl());
        System.setProperty(URLKtKt.USER_MANUAL_ADDRESS_PROPERTY, SERVER.getBaseUrl() + "/user-manual/");
    }

    @AfterClass
    public static void stopServer() {
        SERVER.shutdown();
    }

    @Test
    public void start() throws Exception {
        System.out.println("[start] server stand-in at " + SERVER.getBaseUrl());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Let the work posted to the main looper (presenter answers, fragment transactions) finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("[start] " + activity.getClass().getSimpleName() + " is showing:");
        printTexts(decor, "  ");

        int width = decor.getWidth();
        int height = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screen " + width + "x" + height + " written to " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
