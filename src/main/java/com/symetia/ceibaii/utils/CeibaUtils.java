/*
 * Static Android helpers with no shared state besides the log tag: screen size, the list of alarm
 * types with names and its newest-first sort, a base path for files, copying an image file into
 * MediaStore and deep-copying a list through serialization.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CeibaUtils {

    private static final String TAG = CeibaUtils.class.getSimpleName();

    /**
     * Getting the Screen's Width
     * @param activity: Activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        // Pixel sizes are read from the default display of the activity's window manager.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Getting the Screen's Height
     * @param activity: Activity
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static Collection<AlarmEntity> addAllAlarmInfo(Context context) {
        Collection<AlarmEntity> list = new ArrayList<>();
        // Alarm types 1 to 1000 are probed in order, and a type is kept only if it has a non-empty
        // name and is not hidden, so the result is sorted by type.
        for (int i = 1; i <= 1000; i++) {
            String name = AlarmTypeUtils.getAlarmNameByType(context, i);
            if (isShowAlarm(i) && !StringUtil.INSTANCE.isEmpty(name)) {
                AlarmEntity element = new AlarmEntity();
                element.setAlarmType(i);
                element.setAlarmName(name);
                list.add(element);
            }
        }
        LogUtils.INSTANCE.d(TAG, list.toString());
        return list;
    }

    // These alarm types are hidden when connected to a CB3 server
    private static boolean isShowAlarm(int i) {
        // When the server is not CB3 every type is shown, and when it is CB3 the listed types are
        // dropped.
        return !ServerUtils.getInstance().isCb3Server() ||
                (i != 43 && i != 70 &&
                        i != 73 && i != 77 &&
                        i != 320 && i != 400 &&
                        i != 501 && i != 1000);
    }

    public static void sortAlarmList(List<AlarmEntity> list) {
        // The list is sorted in place by alarmTime, newest first.
        Collections.sort(list, (o1, o2) -> getCompareValue(o1.getOSIAlarmInfo().alarmTime, o2.getOSIAlarmInfo().alarmTime));
    }

    private static int getCompareValue(long l1, long l2) {
        // The arguments are reversed for descending order, and Long.compare avoids the overflow
        // that subtracting two longs could cause. For example, times 100 and 200 give compare(200,
        // 100) = 1, so 200 sorts first.
        return Long.compare(l2, l1);
    }

    public static String getFileBasePath(Context context) {
        // On Android Q and later without legacy storage, an app-specific cache is used. Otherwise
        // the root of external storage is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            // The internal cache is used only when external storage is both unmounted and
            // removable; in every other case the external cache is used.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable())
                return context.getCacheDir().getPath();
            else
                return context.getExternalCacheDir().getPath();
        } else
            return Environment.getExternalStorageDirectory().getPath();
    }

    private static void printFilesMsgLog(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE
        };

        // Query all files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri queryUri = MediaStore.Files.getContentUri("external");
            String selection = null; // Pass null or any selection you need
            String[] selectionArgs = null; // Pass null or your selection arguments
            String sortOrder = null; // Pass null or your desired sort order
            // Queries every row of the external Files collection with the projected columns.
            cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder);
        }

        while (cursor.moveToNext()) {
            // Get indices for each column and use them to retrieve the column values
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            String fileType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

            // Print file information
            LogUtils.INSTANCE.d(TAG, "_id = " + id);
            LogUtils.INSTANCE.d(TAG, "title = " + title);
            LogUtils.INSTANCE.d(TAG, "filePath = " + filePath);
            LogUtils.INSTANCE.d(TAG, "mime_type = " + fileType);
        }

        LogUtils.INSTANCE.d(TAG, "Finish Cursor Search");
    }

    /**
     * Copies the file at strFile into the primary external Images collection as a PNG entry. It
     * does nothing before Android Q.
     */
    public static void saveImgToMediaStore(Context context, String strFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;

        long time = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        // Every "bmp" in the name becomes "png", so "snap.bmp" becomes "snap.png". The bytes are
        // copied unchanged.
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, new File(strFile).getName().replace("bmp", "png"));
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // Marking the entry pending keeps it hidden from other apps until the copy is finished.
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
        // A null uri means the insert failed, and nothing is written.
        if(uri == null) return;

        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w", null);
             BufferedInputStream bi = new BufferedInputStream(new FileInputStream(strFile))) {
            ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
            BufferedOutputStream bo = new BufferedOutputStream(autoCloseOutputStream);
            byte[] data = new byte[2048];
            // The loop copies in 2048-byte chunks until read returns -1, and flushes after each
            // chunk.
            for (int len; (len = bi.read(data)) >= 0; ) {
                bo.write(data, 0, len);
                bo.flush();
            }
            bi.close();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy removes its pending entry instead of publishing a broken image.
            resolver.delete(uri, null, null);
            return;
        }

        // Pending is cleared once the copy is done, which makes the entry visible.
        contentValues.clear();
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        resolver.update(uri, contentValues, null, null);
        // Logs the time the save took, in milliseconds.
        LogUtils.INSTANCE.d(TAG, "duration : " + (System.currentTimeMillis() - time));
    }

    /**
     * Copies the list by writing it with Java serialization and reading it back, so the list and
     * every element must be Serializable. On any failure, including a NotSerializableException, it
     * returns a new empty list, not null.
     */
    public static <T> List<T> deepCopy(List<T> list) {
        try {
            //save List<T> to Stream
            ByteArrayOutputStream byteOut=new ByteArrayOutputStream();		//以ByteArray为输出
            ObjectOutputStream objOut=new ObjectOutputStream(byteOut);
            objOut.writeObject(list);
            //start to load the list
            ByteArrayInputStream byteIn=new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn=new ObjectInputStream(byteIn);
            @SuppressWarnings("unchecked")
            List<T> copyList=(List<T>) objIn.readObject();
            return copyList;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
