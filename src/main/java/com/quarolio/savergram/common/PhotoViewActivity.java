package com.quarolio.savergram.common;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;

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
        photo.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("filePath"))));
    }
}
