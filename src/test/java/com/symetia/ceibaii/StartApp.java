package com.symetia.ceibaii;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.symetia.ceibaii.network.HttpApi;
import com.symetia.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the platform stand-in on a free port and prints its address,
 * then boots the app the way Android does, the Application from the manifest and then the launcher
 * activity from its MAIN/LAUNCHER intent filter, and saves a PNG of the first screen as
 * target/first-screen.png. Not part of the test suite (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer platform = PlatformServer.start(0);
        System.out.println("START: platform stand-in at " + platform.baseUrl() + ", log in to server 127.0.0.1:" + platform.getPort());
        // the reverse geocoders (public services by default) answer from the stand-in's places
        HttpApi.Companion.setBdMapUrl(platform.baseUrl() + "/");
        HttpApi.Companion.setGoogleMapUrl(platform.baseUrl() + "/");
        HttpApi.Companion.setOpenStreetUrl(platform.baseUrl() + "/");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("START: application " + app.getClass().getName() + " created");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("START: the manifest names no launcher activity");
            return;
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: " + activity.getClass().getName() + " shown, saved " + png.getAbsolutePath());
    }
}
