// Stand-in for uCrop's crop screen (bundled in the PictureSelector fork, not served in the form called): shows the
// source image in the sawaucrop photobox layout; the toolbar's "Done" cuts the centred part of the requested aspect
// ratio, scales it down to the maximum result size and writes it in the requested format to the output uri (RESULT_OK);
// an image that can't be read or written answers RESULT_ERROR with the error; back cancels. There are no gestures here,
// so the allowed-gestures option changes nothing.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.luck.picture.lib.databinding.SawaucropActivityPhotoboxBinding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;

    private SawaucropActivityPhotoboxBinding binding;
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SawaucropActivityPhotoboxBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        binding.toolbarTitle.setText(TextUtils.isEmpty(title) ? "Edit Photo" : title);
        if (intent.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, false)) {
            binding.controlsWrapper.setVisibility(View.GONE);
        }
        binding.toolbar.getMenu().add("Done").setOnMenuItemClickListener(item -> {
            crop();
            return true;
        });
        try {
            source = decode(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI),
                    intent.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0));
            binding.ucrop.setImageBitmap(source);
        } catch (IOException e) {
            fail(e);
        }
    }

    /** Decodes the image, halving its size until it fits in maxBitmapSize (0: no limit). */
    private Bitmap decode(Uri uri, int maxBitmapSize) throws IOException {
        if (uri == null) {
            throw new IOException("No input uri");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (maxBitmapSize > 0 && (options.outWidth / options.inSampleSize > maxBitmapSize
                || options.outHeight / options.inSampleSize > maxBitmapSize)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Bitmap could not be decoded from " + uri);
        }
        return bitmap;
    }

    private void crop() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);

        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX / (float) width, maxY / (float) height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (out == null || !cropped.compress(format, quality, out)) {
                throw new IOException("Could not write " + output);
            }
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        // The result intent here holds only the output uri, while uCrop's crop screen also puts
        // the crop's aspect ratio, the result's width and height and its x and y offsets, so code
        // reading those extras after this stub gets their defaults.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
