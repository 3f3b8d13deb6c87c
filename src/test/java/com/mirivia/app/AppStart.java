package com.mirivia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.library.LauncherActivityTest;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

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
        Path from = new File(System.getProperty("backend.data", "stubs/backend/sample")).toPath();
        Path data = Files.createTempDirectory("mirivia-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(data.resolve(from.relativize(file)).getParent());
                    Files.copy(file, data.resolve(from.relativize(file)));
                }
            }
        }
        StubBackend backend = new StubBackend(data.toFile());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.start(0)));

        HomeActivity home = LauncherActivityTest.startApp().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Home (" + from + "):");
        for (String row : LauncherActivityTest.rows((ListView) home.findViewById(R.id.home_list))) {
            System.out.println("  " + row);
        }

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start-home.png");
        backend.stop();
    }
}
