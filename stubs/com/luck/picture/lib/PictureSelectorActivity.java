// Stand-in for PictureSelector's gallery screen (picker library fork, not served in the form called): lists the
// device's images from MediaStore in a grid drawn by the configured ImageEngine; tapping ticks or unticks an image (up
// to maxSelectNum), the top bar's confirm text returns the ticked images, compressed as configured, to the caller.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private static final String TAG = "PictureSelector";

    private final List<LocalMedia> images = new ArrayList<>();
    private final ArrayList<LocalMedia> selected = new ArrayList<>();
    private PictureSelectionModel config;
    private TextView confirmView;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureActivityInitInjector.inject();
        config = PictureSelectionModel.active;
        if (config == null) {
            finish();
            return;
        }
        if (config.requestedOrientation != -1) {
            setRequestedOrientation(config.requestedOrientation);
        }
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirmView = new TextView(this);
        confirmView.setTextColor(config.uiStyle.picture_bottom_completeTextColor);
        confirmView.setPadding(24, 24, 24, 24);
        confirmView.setOnClickListener(v -> confirm());
        root.addView(confirmView);
        gridView = new GridView(this);
        gridView.setNumColumns(config.imageSpanCount);
        gridView.setAdapter(new ImageAdapter());
        // A tap anywhere on a thumbnail only ticks or unticks it here; the real picker has a
        // separate check box and opens a preview on a thumbnail tap when preview is enabled.
        gridView.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private void loadImages() {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        // Images are queried synchronously on the main thread inside onCreate, and all of them go
        // into one flat list; the real PictureSelector loads media on a background thread and
        // groups it into album folders.
        try (Cursor cursor = getContentResolver().query(table, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                if (!config.gif && PictureMimeType.isGif(mimeType)) {
                    continue;
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                LocalMedia media = new LocalMedia();
                // From Android 10 files are reached through their content uri; the file path stays as the real path.
                media.setPath(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContentUris.withAppendedId(table, id).toString() : data);
                media.setRealPath(data);
                images.add(media);
            }
        }
    }

    private void toggle(LocalMedia media) {
        if (selected.contains(media)) {
            selected.remove(media);
        } else if (selected.size() < config.maxSelectNum) {
            selected.add(media);
        }
        updateConfirm();
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirmView.setText("OK (" + selected.size() + "/" + config.maxSelectNum + ")");
    }

    private void confirm() {
        if (selected.isEmpty() && !config.returnEmpty) {
            return;
        }
        if (config.compress) {
            // This stub re-encodes each selected image at its full pixel size on the main thread
            // before finishing; the real library compresses on a background thread with its
            // Luban-based compressor, which also scales images down.
            compressAll();
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, selected));
        finish();
    }

    private void compressAll() {
        for (int i = 0; i < selected.size(); i++) {
            compress(selected.get(i), i);
        }
    }

    /** Writes the image again in the configured format and quality; images under minimumCompressSize KB stay as they are. */
    private void compress(LocalMedia media, int index) {
        String path = media.getPath();
        try (InputStream in = path.startsWith("content://")
                ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            if (bytes.size() < config.minimumCompressSize * 1024L) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config.compressConfig;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options);
            if (bitmap == null) {
                return;
            }
            if (config.compressFormat == Bitmap.CompressFormat.JPEG && bitmap.hasAlpha()) {
                // JPEG has no alpha: transparent pixels get the configured background colour.
                Bitmap flat = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config.compressConfig);
                Canvas canvas = new Canvas(flat);
                canvas.drawColor(config.compressLossAlphaBgColor);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = flat;
            }
            File dir = config.compressSavePath != null ? new File(config.compressSavePath) : getCacheDir();
            dir.mkdirs();
            String ext = config.compressFormat == Bitmap.CompressFormat.PNG ? ".png"
                    : config.compressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            File out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + index + ext);
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(config.compressFormat, config.compressQuality, os);
            }
            media.setCompressed(true);
            media.setCompressPath(out.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "compress " + path + ": " + e);
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PictureSelectorActivity.this);
            int size = parent.getWidth() > 0 ? parent.getWidth() / config.imageSpanCount : 200;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LocalMedia media = images.get(position);
            view.setAlpha(selected.contains(media) ? 0.5f : 1f);
            if (config.imageEngine != null) {
                config.imageEngine.loadGridImage(PictureSelectorActivity.this, media.getPath(), view);
            }
            return view;
        }
    }
}
