/*
 * Shows a grid of media paths read from MediaStore and lets the user toggle items up to a limit.
 * loadMedia fills mPaths once in onCreate, before the adapter exists. The adapter binds each path
 * to a thumbnail and to a checkbox that reflects mSelected. Item taps edit mSelected and rebind
 * the grid, and the commit button returns mSelected. Leaving with back sets no result, so the
 * caller sees RESULT_CANCELED.
 */
package com.prironor.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvivo.yzg.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images or videos (media_type) newest first and returns the chosen files'
 * absolute paths in "picker_result". Callers always pass is_show_camera false and select_mode 1
 * (several), so there is no camera item and up to max_num files can be chosen.
 */
public class PhotoPickerActivity extends Activity {
    public static final String KEY_RESULT = "picker_result";
    private static final int THUMB_SIZE = 200;

    /**
     * Paths in query order, newest first; grid positions index into this list.
     */
    private final ArrayList<String> mPaths = new ArrayList<String>();
    /**
     * Chosen paths in the order they were tapped; this list is the one put into the result.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxNum;
    private boolean mIsVideo;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_main);
        mMaxNum = getIntent().getIntExtra("max_num", 1);
        // Only this exact string selects videos; any other value, or none, shows images.
        mIsVideo = "所有视频".equals(getIntent().getStringExtra("media_type"));
        loadMedia();

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
                }
                // The thumbnail is decoded on the UI thread each time a cell is bound, including
                // after every notifyDataSetChanged.
                String path = mPaths.get(position);
                ((ImageView) convertView.findViewById(R.id.picker_item_img)).setImageBitmap(thumbnail(path));
                ((CheckBox) convertView.findViewById(R.id.picker_item_check)).setChecked(mSelected.contains(path));
                return convertView;
            }
        };
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                // A second tap deselects an item. Once mMaxNum paths are chosen, taps on unchosen
                // items are ignored until one is removed. With max 1, tapping 0 and then 1 leaves
                // only item 0 chosen.
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() < mMaxNum) {
                    mSelected.add(path);
                }
                // Rebinding refreshes each visible checkbox from mSelected.
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.picker_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_RESULT, mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadMedia() {
        Uri uri = mIsVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only projected column, which holds the file path.
            mPaths.add(new File(cursor.getString(0)).getAbsolutePath());
        }
        cursor.close();
    }

    private Bitmap thumbnail(String path) {
        if (mIsVideo) {
            // Videos use the platform's mini thumbnail instead of the sampling below.
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longer side fits THUMB_SIZE. A 2600x1600 image steps
        // 1, 2, 4, 8, 16 (2600/16 = 162) and decodes to about 162x100. If the bounds can't be
        // read, the sizes are not positive, the loop doesn't run and the full decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
