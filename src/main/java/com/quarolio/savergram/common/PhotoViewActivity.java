/*
 * Shows one saved image file full screen through Picasso, using the path that the launching intent
 * carries.
 */
package com.quarolio.savergram.common;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;
import com.quarolio.savergram.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the saved image named by the "filePath" extra full screen.
 */
public class PhotoViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ImageView photo = findViewById(R.id.photo_view);
        // A target height of 0 makes Picasso keep the aspect ratio, so an 800x600 file on a
        // 1080-pixel-wide screen is drawn at 1080x810.
        Picasso.get().load(new File(getIntent().getStringExtra("filePath")))
                .resize(Utils.getScreenWidth(this), 0)
                .into(photo);
    }
}
