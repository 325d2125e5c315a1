/*
 * A settings screen with entries for favorites and about, and a control that shows and clears the
 * image cache. When the screen is created, an AsyncTask measures the cache directory off the main
 * thread and writes the result into a label. Clearing goes through a confirm dialog that is built
 * on first use and reused afterwards. On confirm, the label reads "0KB" at once and a plain thread
 * deletes the directory.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.utils.FileUtil;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView mSizeText;
	private MyAlertDialog mClearCacheDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		mSizeText = (TextView) findViewById(R.id.cache_size);
		findViewById(R.id.setting_my_favourite).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_clear_cache).setOnClickListener(this);
		// The size is measured in the background because walking the cache directory can be slow.
		// The label stays empty until onPostExecute runs.
		new GetCacheSize().execute();
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.setting_about){
			startActivity(new Intent(this,AboutActivity.class));
		}else if(v.getId() == R.id.setting_my_favourite){
			startActivity(new Intent(this,MyFavActivity.class));
		}else if(v.getId() == R.id.setting_clear_cache){
			// The dialog is created once and kept, so later taps show the same instance with the
			// same title, text and listener.
			if(mClearCacheDialog == null){
				mClearCacheDialog = new MyAlertDialog(this);
				mClearCacheDialog.setTitle(R.string.setting_clear_cahce);
				mClearCacheDialog.setContent("确定清除缓存文件吗?");
				mClearCacheDialog.setOnConfirmClickListener(new ClearCacheListener());
			}
			mClearCacheDialog.show();
		}
	}
	
	private String getSize(){
		// The cache location comes from ImageLoaderCreateor, the same source that
		// ClearCacheListener deletes from.
		File cacheDir = new File(ImageLoaderCreateor.getCacheDir(this).getAbsolutePath());
		return FileUtil.getFileSizeString(cacheDir);
	}
	
	private class GetCacheSize extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; the string it returns goes to onPostExecute on the main
			// thread.
			return getSize();
		}

		@Override
		protected void onPostExecute(String result) {
			mSizeText.setText(result);
		}
		
	}
	
	private class ClearCacheListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The label is updated before deletion finishes. The real size is only measured again
			// when this screen is next created.
			mSizeText.setText("0KB");
			new Thread(){
				public void run() {
					File cacheDir = new File(ImageLoaderCreateor.getCacheDir(SettingActivity.this).getAbsolutePath());
					FileUtil.deleteDirectory(cacheDir);
				}
			}.start();
		}
	}
	
}
