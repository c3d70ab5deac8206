package com.aldadex.general.fullScreenImage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;

/**
 * Shows one image over the whole screen. The extra "image_path" names it: a file name in the
 * app's storage or the assets, or a full path starting with "/". Back closes it.
 */
public class FullScreenImage extends Activity {

	public final static String TAG = "FullScreenImage";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.full_screen_image);
		
		Global appState = (Global)getApplicationContext();
		String imagePath = getIntent().getStringExtra("image_path");
		LogHelper.debug(TAG, "image_path: " + imagePath);
		
		Bitmap bm = ImageHelper.loadImage(imagePath, "", appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
		((ImageView)findViewById(R.id.full_screen_image)).setImageBitmap(bm);
	}
}
