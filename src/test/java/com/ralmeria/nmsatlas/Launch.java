/*
 * Starts the app as a launcher would, with Robolectric as its Android host: resolves the launcher
 * activity from the packaged manifest, starts it, prints the text of each TextView and Button on
 * its screen and writes the screen to target/launch.png. Run it with: mvn -q test -Dtest=Launch
 */
package com.ralmeria.nmsatlas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test public void launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent start = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        View screen = a.getWindow().getDecorView();
        for (TextView t : MiningTest.views(screen)) System.out.println(t.getClass().getSimpleName() + ": " + t.getText());
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screen written to target/launch.png");
    }
}
