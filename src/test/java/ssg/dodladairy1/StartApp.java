package ssg.dodladairy1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ssg.dodladairy1.activity.Home;

/**
 * The app's start in its host (run by ./start, not by the test suite): SplashActivity, its version
 * check against the ERP stand-in and its timer, then the screen it reaches, printed and saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Before the application starts: Constants reads the server's address once. */
    @BeforeClass
    public static void server() {
        ErpServer.start();
    }

    @Test
    public void start() throws Exception {
        AppRun.splash();
        Activity reached = AppRun.nextOf(LoginPage.class, Home.class);
        System.out.println("SplashActivity reached " + reached.getClass().getSimpleName());
        View root = reached.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
