package com.mirivia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app as a phone would (README): the stand-in backend on loopback with a copy of a data
 * folder (-Dbackend.data, the sample by default), the launcher intent, the first import, Home.
 * Prints Home's rows and saves the screen as target/app-start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // -Dbackend.data picks another data folder; a relative path is read from the working
        // directory.
        File from = new File(System.getProperty("backend.data", "stubs/backend/sample"));
        // A fresh temporary folder, since start copies the data without replacing files.
        BackendStandIn backend = BackendStandIn.start(from, Files.createTempDirectory("mirivia-data").toFile());

        HomeActivity home = UserActions.startApp().get();
        // Three seconds of looper time let what Home posted after starting run before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Home (" + from + "):");
        for (String row : UserActions.rows((ListView) home.findViewById(R.id.home_list))) {
            System.out.println("  " + row);
        }

        View screen = home.getWindow().getDecorView();
        // The @Config qualifiers fix the size: 360x640 dp at hdpi (1.5 px per dp) is 540x960
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels.
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or the file cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/app-start-home.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start-home.png");
        backend.stop();
    }
}
