/*
 * Decodes the image file named by the "filePath" extra into a bitmap and shows it. If decoding
 * fails, a failure toast appears and the screen closes.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image in the "filePath" extra.
 */
public class FileOpenImg extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_img);
        ImageView imgView = findViewById(R.id.imgView);

        // Without extras the view simply stays empty.
        if (getIntent().getExtras() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getExtras().getString("filePath"));
            // decodeFile returns null for a missing or unreadable image.
            if (bitmap == null) {
                ToastCustom.failure_message(this, "Error loading the image.");
                finish();
                return;
            }
            imgView.setImageBitmap(bitmap);
        }
    }
}
