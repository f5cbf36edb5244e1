/*
 * Shows one stored image with a back-only top banner, and turns a long-press menu choice into a
 * result code for the activity that started it, then closes. The intent extra "image_path" is a
 * path under the public external storage directory, decoded by ImageManager with 1024 as its size
 * argument. Both onCreate and onDestroy stop early when the inherited mIsKilledApp flag is set.
 */
package com.pelterel.aon.ui.chat.attach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.ImageManager;
import com.priretec.vakalibrary.LogManager;

import java.io.File;

public class ViewImageActivity extends CommonActivity {

	private ImageManager mImageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips setContentView, so onDestroy's matching check keeps it from looking
		// up a view that was never inflated.
		if (mIsKilledApp)
			return;
		mImageManager = new ImageManager();
		setContentView(R.layout.activity_view_image);
		// The banner fragment is declared in the layout, so it can be found only after
		// setContentView.
		TopBannerFragment tFrag = (TopBannerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.top_banner_fragment);
		tFrag.setBannerMode(TopBannerFragment.BannerMode.LeftBtn);
		tFrag.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
		tFrag.setRightBtnMode(TopBannerFragment.RightButton.Empty);
		Intent tIntent = getIntent();
		String tRelativePath = tIntent.getStringExtra("image_path");
		LogManager.i("ViewImageActivity", "path:" + tRelativePath);
		File tFullPath = FileManager
				.getExternalStoragePublicDirectoryFile(tRelativePath);
		LogManager.i("ViewImageActivity",
				"path2:" + tFullPath.getAbsolutePath());
		Bitmap tTempBitmap = mImageManager.decodeFileWithWidthHeight(tFullPath, 1024);
		ImageView tImageView = (ImageView) findViewById(R.id.view_image_image);
		tImageView.setImageBitmap(tTempBitmap);
		registerForContextMenu(tImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsKilledApp)
			return;
		ImageView tImageView = (ImageView) findViewById(R.id.view_image_image);
		unregisterForContextMenu(tImageView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		// The menu follows the app language.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
			inflater.inflate(R.menu.menu_chat_mms_text_eng, menu);
		}
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {

			inflater.inflate(R.menu.menu_chat_mms_text_chi, menu);
		}
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
			inflater.inflate(R.menu.menu_chat_mms_text_cn, menu);
		}
		// Languages other than these three inflate no menu resource here.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Delete, forward, save and copy set result codes 981 to 984 in that order.
		switch (item.getItemId()) {

		case R.id.menu_chat_text_delete:
			setResult(981);
			break;
		case R.id.menu_chat_text_forward:
			setResult(982);
			break;
		case R.id.menu_chat_text_save:
			setResult(983);
			break;
		case R.id.menu_chat_text_copy:
			setResult(984);
			break;
		}
		// Every selection closes the screen; an unmatched id leaves the result unset, which
		// arrives as RESULT_CANCELED.
		finish();
		return true;
	}

	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		finish();
	}

}
