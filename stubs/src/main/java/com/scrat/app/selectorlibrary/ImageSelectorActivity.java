/*
 * Stand-in for the image-selector library's picker screen. Its "gallery" is the folder gallery/ in the
 * app's files dir: it picks the images there (by name, at most the asked number) and returns their paths;
 * an empty gallery is a cancel.
 */
package com.scrat.app.selectorlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = new File(getFilesDir(), "gallery").listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            int max = getIntent().getIntExtra(ImageSelector.EXTRA_MAX, 9);
            for (int i = 0; i < files.length && paths.size() < max; i++) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_PATHS, paths));
        }
        finish();
    }
}
