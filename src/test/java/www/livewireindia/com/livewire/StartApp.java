package www.livewireindia.com.livewire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import www.livewireindia.com.livewire.activities.Login;

/**
 * The README's start command: runs the launcher activity in Robolectric against the backend
 * replacement, prints what the first screen holds and draws it to target/start.png. Not a test
 * (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + TestSupport.start().url());
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.waitFor(() -> true);
        View screen = login.getWindow().getDecorView();
        System.out.println("First screen (" + login.getClass().getSimpleName() + "): " + TestSupport.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }
}
