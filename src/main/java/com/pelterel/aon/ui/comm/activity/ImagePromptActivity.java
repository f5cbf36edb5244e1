/*
 * Shows one image downloaded from the URL in the launching intent's "url" extra, with a close
 * button that finishes the activity. onCreate starts an inner AsyncTask that opens and decodes the
 * image on a worker thread and scales it to fit 70% of the screen. Back on the UI thread, it sets
 * the image into the view and reveals the close button. A missing or empty URL finishes the
 * activity straight away.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.pelterel.aon.R;
import com.priretec.vakalibrary.ImageManager;

import java.io.InputStream;
import java.net.URL;

public class ImagePromptActivity extends CommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_image);
		ImageView target = (ImageView)findViewById(R.id.prompt_image);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if(url != null && !url.equals("")){
			// THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
			// queuing behind them on the default serial executor.
			new DownloadImageTask(target).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
		}else{
			finish();
		}
		findViewById(R.id.prompt_image_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden until onPostExecute shows it, so the close button appears only after the download
		// attempt ends, whether or not it succeeded.
		findViewById(R.id.prompt_image_close).setVisibility(View.INVISIBLE);
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute(); 
	    	onPreCallApi();
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	            ImageManager mImgMgr = new ImageManager();
		        Display display = getWindowManager().getDefaultDisplay();
		        Point size = new Point();
		        display.getSize(size);
		        // The bounds are 70% of each screen dimension, truncated to int. On a 1080x1920
		        // display they are 756 and 1344.
		        mIcon11 = mImgMgr.scaleBitmap(mIcon11, (int)(size.x * 0.7), (int)(size.y * 0.7), ImageManager.ScaleOption.KEEP_ASPECT);
	        } catch (Exception e) {
	            // If opening or decoding throws, the result stays null and the view is cleared. If
	            // only scaling throws, the unscaled bitmap is returned.
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	onPostCallApi();
	        bmImage.setImageBitmap(result);
	    	findViewById(R.id.prompt_image_close).setVisibility(View.VISIBLE);
	    }
	}
}
