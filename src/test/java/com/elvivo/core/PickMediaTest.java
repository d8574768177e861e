/*
 * Robolectric tests for picking pictures and videos through PhotoPickerActivity and SYNative. A
 * test ContentProvider registered under the "media" authority answers MediaStore queries from an
 * in-memory SQLite table, so rows added by the helpers become the picker's grid. Each test checks
 * the picker's launch intent, then drives the picker by tapping cells and committing. It feeds the
 * result back to the game activity and reads the Lua reply. The compression tests also check the
 * output files written.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;

import com.elvivo.yzg.GameTest;
import com.elvivo.yzg.R;
import com.prironor.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PickMediaTest extends GameTest {
    /** The device's MediaStore: rows of content://media/external/{images,video}/media. */
    public static class Media extends ContentProvider {
        /**
         * Static so the helpers can insert into the database the provider created. Each
         * setupContentProvider call runs onCreate, which gives a fresh, empty table.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_data TEXT, date_added INTEGER, kind TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("files", projection, "kind = ?", new String[] { uri.getPathSegments().get(1) },
                    null, null, order);
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    File dcim, out;

    @Before
    public void setUpMedia() {
        // Each test registers a fresh provider before any picker queries it.
        Robolectric.setupContentProvider(Media.class, "media");
        dcim = new File(activity.getFilesDir(), "dcim");
        out = new File(activity.getFilesDir(), "out");
        dcim.mkdirs();
        out.mkdirs();
    }

    /**
     * Adds a database row only; the caller writes the file itself, if at all.
     */
    File add(String kind, String name, long date) {
        File f = new File(dcim, name);
        Media.db.execSQL("INSERT INTO files VALUES (?, ?, ?)", new Object[] { f.getPath(), date, kind });
        return f;
    }

    File image(String name, int w, int h, Bitmap.CompressFormat format, long date) throws Exception {
        File f = add("images", name, date);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour is enough to give a decodable file of the requested size and format.
        b.eraseColor(0xff3080c0);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(format, 90, o);
        }
        return f;
    }

    static int[] size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        // Returns the width and height without decoding any pixels.
        return new int[] { o.outWidth, o.outHeight };
    }

    IntentForResult started(int requestCode, String mediaType, int max) {
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent i = started.intent;
        assertEquals(PhotoPickerActivity.class.getName(), i.getComponent().getClassName());
        // The default of true means the check passes only if the extra was set to false.
        assertFalse(i.getBooleanExtra("is_show_camera", true));
        // Likewise, the default of 0 makes sure select_mode was set to 1.
        assertEquals(1, i.getIntExtra("select_mode", 0));
        assertEquals(max, i.getIntExtra("max_num", 0));
        assertEquals(mediaType, i.getStringExtra("media_type"));
        return started;
    }

    static PhotoPickerActivity picker(Intent intent) {
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        idle();
        return p;
    }

    static GridView tap(PhotoPickerActivity p, int... positions) {
        GridView grid = p.findViewById(R.id.picker_grid);
        for (int pos : positions) {
            // The child index is taken to equal the adapter position, which holds while the grid
            // shows item 0 as its first child.
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            idle();
        }
        return grid;
    }

    static Intent commit(PhotoPickerActivity p) {
        p.findViewById(R.id.picker_commit).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent();
    }

    void answer(IntentForResult started, int resultCode, Intent data) {
        // Delivers the picker's result to the game activity as the answer to the launch intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void pickPicturesCompressesTheChosenTwo() throws Exception {
        // Dates 300, 200 and 100 sort big.jpg, small.png and old.jpg into positions 0, 1 and 2.
        File big = image("big.jpg", 2600, 1600, Bitmap.CompressFormat.JPEG, 300);
        File png = image("small.png", 300, 200, Bitmap.CompressFormat.PNG, 200);
        image("old.jpg", 100, 100, Bitmap.CompressFormat.JPEG, 100);
        SYNative.setPickPicListener(18);
        SYNative.pickPictures("{\"path\":\"" + out + "/\",\"maxCnt\":2}");
        IntentForResult started = started(SYNative.PICKUPMEDIA_IMG, "所有图片", 2);

        PhotoPickerActivity p = picker(started.intent);
        // Positions 0 and 1 pick the two newest files; old.jpg is left out.
        tap(p, 0, 1);
        Intent data = commit(p);
        assertEquals(Arrays.asList(big.getAbsolutePath(), png.getAbsolutePath()),
                data.getStringArrayListExtra("picker_result"));
        answer(started, Activity.RESULT_OK, data);

        assertEquals("return {type = 1, param = {num = 2 , fileNames = {['0']='0.jpg', ['1']='1.jpg', }}}",
                lua(18));
        // The test doesn't pin which source became 0.jpg and which became 1.jpg, so the pair is
        // split by width. The smaller must fit within 300x200, and the larger within 2600x1600.
        int[] a = size(new File(out, "0.jpg")), b = size(new File(out, "1.jpg"));
        int[] small = a[0] < b[0] ? a : b, large = a[0] < b[0] ? b : a;
        assertTrue(small[0] > 0 && small[0] <= 300 && small[1] <= 200);
        assertTrue(large[0] <= 2600 && large[1] <= 1600);
    }

    @Test
    public void cancelsAndUndecodableImage() throws Exception {
        SYNative.setPickPicListener(18);
        SYNative.setPickVideoListener(19);
        SYNative.pickPictures("{\"path\":\"" + out + "/\",\"maxCnt\":2}");
        answer(started(SYNative.PICKUPMEDIA_IMG, "所有图片", 2), Activity.RESULT_CANCELED, null);
        // A cancelled image pick replies type 13; a cancelled video pick replies type 11.
        assertEquals("return {type = 13}", lua(18));
        SYNative.pickVideo("{\"path\":\"" + out + "/\",\"maxCnt\":1}");
        answer(started(SYNative.PICKUPMEDIA_VIDEO, "所有视频", 1), Activity.RESULT_CANCELED, null);
        assertEquals("return {type = 11}", lua(19));

        // A row whose .jpg file holds plain text. It is the only image row, so it sits at position
        // 0, and its failed decode replies type 11.
        File text = add("images", "text.jpg", 1);
        Files.write(text.toPath(), "not an image".getBytes());
        SYNative.pickPictures("{\"path\":\"" + out + "/\",\"maxCnt\":2}");
        IntentForResult started = started(SYNative.PICKUPMEDIA_IMG, "所有图片", 2);
        PhotoPickerActivity p = picker(started.intent);
        tap(p, 0);
        answer(started, Activity.RESULT_OK, commit(p));
        assertEquals("return {type = 11}", lua(18, 1));
    }

    @Test
    public void pickVideoCompressesTheClip() throws Exception {
        // The clip's row is the only video row, so it sits at position 0 in the video grid.
        File clip = clip(add("video", "clip.mp4", 1), "320x240", 4);
        String output = out + "/clip.mp4";
        // Both the source and the output get 4000 ms, which the reply reports as duration = 4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(output), new ShadowMediaPlayer.MediaInfo(4000, 0));
        SYNative.setPickVideoListener(19);
        SYNative.pickVideo("{\"path\":\"" + out + "/\",\"maxCnt\":1}");
        IntentForResult started = started(SYNative.PICKUPMEDIA_VIDEO, "所有视频", 1);

        PhotoPickerActivity p = picker(started.intent);
        tap(p, 0);
        answer(started, Activity.RESULT_OK, commit(p));

        String result = lua(19);
        // fileSize is the byte length of the output that was written.
        assertEquals(String.format("return {type = 1 , param ={path='%s', fileSize=%d , mediaType ='mp4'  ,duration = 4 } }",
                output, new File(output).length()), result);
        assertTrue(new File(output).length() > 0);
    }

    @Test
    public void pickerSelectsUpToMaxAndBackCancels() throws Exception {
        // a.png is newer, so it sits at position 0 and b.png at 1.
        image("a.png", 40, 40, Bitmap.CompressFormat.PNG, 2);
        File b = image("b.png", 40, 40, Bitmap.CompressFormat.PNG, 1);
        Intent intent = new Intent(activity, PhotoPickerActivity.class).putExtra("max_num", 1)
                .putExtra("media_type", "所有图片");
        PhotoPickerActivity p = picker(intent);
        // With max_num 1, tapping 0 selects a.png, and the tap on 1 is ignored because the limit
        // is reached.
        GridView grid = tap(p, 0, 1);
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.picker_item_check)).isChecked());
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.picker_item_check)).isChecked());
        // Tapping 0 again frees the slot, so 1 then selects b.png, the only path returned.
        tap(p, 0, 1);
        assertEquals(Arrays.asList(b.getAbsolutePath()),
                commit(p).getStringArrayListExtra("picker_result"));

        PhotoPickerActivity back = picker(intent);
        tap(back, 0);
        // Back sets no result, so the code is RESULT_CANCELED even with an item selected.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
