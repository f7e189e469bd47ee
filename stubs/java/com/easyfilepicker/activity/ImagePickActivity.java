// Stand-in for easyfilepicker's ImagePickActivity (com.easyfilepicker.activity): lists the device's
// images (MediaStore, else the Pictures and DCIM folders) and returns the tapped one as RESULT_OK
// with an ArrayList<ImageFile> under "ResultPickImage". The app asks for one image ("MaxNumber" 1),
// so a tap ends the pick; "DARKMODE" picks dark colours.
package com.easyfilepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easyfilepicker.filter.entity.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePickActivity extends Activity {

    private static final String RESULT_PICK_IMAGE = "ResultPickImage";

    private boolean dark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dark = getIntent().getBooleanExtra("DARKMODE", false);
        final List<String> paths = findImages();
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images found");
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(dark ? Color.WHITE : Color.BLACK);
            empty.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
            setContentView(empty);
            return;
        }
        ListView list = new ListView(this);
        list.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(paths.get(position), convertView);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<ImageFile> picked = new ArrayList<>();
            picked.add(new ImageFile(paths.get(position)));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PICK_IMAGE, picked));
            finish();
        });
        setContentView(list);
    }

    private View row(String path, View convertView) {
        LinearLayout row;
        ImageView thumb;
        TextView name;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            thumb = (ImageView) row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
        } else {
            int size = Math.round(72 * getResources().getDisplayMetrics().density);
            row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            name = new TextView(this);
            name.setPadding(size / 4, 0, size / 4, 0);
            name.setTextColor(dark ? Color.WHITE : Color.BLACK);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        name.setText(new File(path).getName());
        Glide.with(this).load(new File(path)).into(thumb);
        return row;
    }

    /** Image paths from MediaStore, newest first; if it gives none, the files under Pictures and DCIM. */
    private List<String> findImages() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: fall back to the folders below
        }
        if (paths.isEmpty()) {
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        }
        return paths;
    }

    private static void scan(File dir, List<String> paths) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, paths);
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".webp")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }
}
