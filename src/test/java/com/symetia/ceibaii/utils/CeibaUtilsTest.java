/*
 * Checks two CeibaUtils helpers under Robolectric. First, the alarm-type list built for one server
 * version type must equal the list for another version type once a fixed set of types is removed.
 * Second, saving a capture file to the media store must insert a row under a .png name and then
 * clear its pending flag.
 */
package com.symetia.ceibaii.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.MediaStore;

import com.symetia.ceibaii.entity.AlarmEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CeibaUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cb3ServersListTheAlarmTypesLessTheirHiddenOnes() {
        // The version type is state on the shared ServerUtils instance, so it is switched before
        // each types() call and set once more at the end.
        ServerUtils.getInstance().setVersionType(267);
        List<Integer> types = types();
        ServerUtils.getInstance().setVersionType(310);
        List<Integer> cb3 = types();
        ServerUtils.getInstance().setVersionType(241);
        List<Integer> hidden = List.of(43, 70, 73, 77, 320, 400, 501, 1000);
        // removeAll drops every matching entry, so this size check means exactly eight entries are
        // removed; the equality check then compares order as well as content.
        assertEquals(types.size(), cb3.size() + hidden.size());
        types.removeAll(hidden);
        assertEquals(types, cb3);
    }

    @Test
    public void aSavedCaptureGoesToTheMediaStoreAsPng() throws Exception {
        File capture = new File(app.getCacheDir(), "capture.bmp");
        // Only the recorded insert and update statements are checked below, not any stored pixels,
        // so three arbitrary bytes are enough.
        Files.write(capture.toPath(), new byte[]{1, 2, 3});
        CeibaUtils.saveImgToMediaStore(app, capture.getPath());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        assertEquals("capture.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING));
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (AlarmEntity alarm : CeibaUtils.addAllAlarmInfo(app)) types.add(alarm.getAlarmType());
        return types;
    }
}
