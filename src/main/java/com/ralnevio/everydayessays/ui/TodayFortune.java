/*
 * Shows one star sign's fortune for one date. onCreate turns the sign and date into a request URL
 * and asks ArticleApi for a cached copy first. The cache reply starts one network request through
 * a second listener, and each reply that carries data goes through fillData, which sets mDetail.
 * mDetail being null means nothing is on screen yet, and this decides when the EmptyView switches
 * to its failed state. Share turns the page into a bitmap, builds a QR image on a worker thread
 * and opens a share dialog. The list button goes back to StarSelect with the same date.
 */
package com.ralnevio.everydayessays.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.api.ArticleApi;
import com.ralnevio.everydayessays.api.BaseApi;
import com.ralnevio.everydayessays.data.Detail;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.data.StarDetails;
import com.ralnevio.everydayessays.ui.view.EmptyView;
import com.ralnevio.everydayessays.utils.Creat2DCode;
import com.ralnevio.everydayessays.utils.DeviceUtil;
import com.ralnevio.everydayessays.utils.SharedDialog;
import com.ralnevio.everydayessays.utils.Utils;

import java.io.File;

@SuppressLint("DefaultLocale")
public class TodayFortune extends Activity implements View.OnClickListener,EmptyView.OnReloadListener {
	
	/**
	 * Built once by getUrl; the network refresh and onReload both reuse it.
	 */
	private String url;
	/**
	 * The page root, found in initViews. fillData also stores it as the share button's tag, for
	 * the snapshot.
	 */
	private View v;
	private String dateUrl;
	private String starEng;
	private String starChi;
	private ImageView iv_back,iv_list,iv_share;
	private TextView tv_time,tv_quickstar,tv_starnm,tv_desc,tv_fnum,tv_fcolor;
	private ImageView iv_starbg,iv_gs,iv_love,iv_cause,iv_riche;
	private TextView tv_today_fn,tv_today_lf,tv_today_cs,tv_today_weal;
	private SharedPreferences tSp;
	private EmptyView mEmptyView;
	/**
	 * Stays null until the first successful fillData. The error paths read it to decide whether to
	 * show the failed view.
	 */
	private Detail mDetail;
	private ArticleApi mApi = new ArticleApi();
	private String mStarTime;
	/**
	 * Holds this activity so the runnables in the share flow can use it as a Context.
	 */
	private Activity c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activty_today_luck);
		tSp = getSharedPreferences("starurl", Context.MODE_PRIVATE);
		mEmptyView = (EmptyView) findViewById(R.id.mempty_view);
		mEmptyView.setOnReloadListener(this);
		initViews();

		c = this;
		// getUrl needs tSp, so the preferences must be fetched before this call.
		url = getUrl();
		mApi.getStarDetailFromCache(url, new getStarCacheResult(true));
	}
	
	/**
	 * If the intent has no English name, the last stored sign is used, defaulting to Virgo. The
	 * sign in use is always written back. Every '-' is removed from the required "date" extra
	 * before it becomes the last path segment, so a null date would fail at replace.
	 */
	private String getUrl(){
		Bundle bundle = getIntent().getExtras();
		starChi = bundle.getString("starchi");
		starEng = bundle.getString("stareng");
		if (TextUtils.isEmpty(starEng)) {
			starEng = tSp.getString("starEng", "Virgo");
			starChi = tSp.getString("starChi", "处女座");
		}
		tSp.edit().putString("starEng", starEng).putString("starChi", starChi).commit();
		mStarTime = bundle.getString("date");
		dateUrl = mStarTime.replace("-", "");
		return String.format("http://api.fortune-app.example/star/%s/%s",starEng,dateUrl);
	}
	
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	private void fillData(Detail d){
		mDetail = d;
		tv_time.setText(mStarTime);
		String zodiacName = d.zodiac != null ? d.zodiac.toLowerCase() : null;
		if(zodiacName != null){
	        // The lowercased zodiac name is looked up as a drawable. When no drawable matches,
	        // getIdentifier returns 0 and setBackgroundResource(0) clears the background.
	        int id = getResources().getIdentifier(zodiacName, "drawable",  "com.ralnevio.everydayessays");  
	        iv_starbg.setBackgroundResource(id) ;
		}
		tv_starnm.setText(starChi);
		tv_desc.setText(d.desc);
		tv_quickstar.setText(d.dating);
		
		// Each rating level becomes a spark drawable through getIvGs.
		iv_gs.setBackgroundResource(getIvGs(d.general));
		iv_love.setBackgroundResource(getIvGs(d.love));
		iv_cause.setBackgroundResource(getIvGs(d.work));
		iv_riche.setBackgroundResource(getIvGs(d.wealth));
		tv_fnum.setText(d.num);
		tv_fcolor.setText(d.color);
		tv_today_fn.setText(d.generals);
		tv_today_lf.setText(d.loves);
		tv_today_cs.setText(d.works);
		tv_today_weal.setText(d.wealths);
		
		// Hides the loading and failed overlay once data is on screen.
		mEmptyView.switchView(EmptyView.EMPTY_NON);
		// The buttons get their listeners only here, so they do nothing until the first successful
		// response.
		iv_back.setOnClickListener(this);
		iv_list.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_share.setTag(v);
	}
	
	/**
	 * Levels 1 to 5 each pick a spark drawable; any other level draws none.
	 */
	private int getIvGs(int level){
		// A result of 0 makes setBackgroundResource clear the background instead of drawing
		// sparks.
		int res = 0;
		switch (level) {
		case 1:
			res = R.drawable.today_ft_spark1;
			break;
		case 2:
			res = R.drawable.today_ft_spark2;
			break;
		case 3:
			res = R.drawable.today_ft_spark3;
			break;
		case 4:
			res = R.drawable.today_ft_spark4;
			break;
		case 5:
			res = R.drawable.today_ft_spark5;
			break;
		default:
			break;
		}
		return res;
	}
	
	private void initViews() {
		v = findViewById(R.id.today_for);
		iv_back = (ImageView) v.findViewById(R.id.tf_back);
		iv_list = (ImageView) v.findViewById(R.id.tf_star_list);
		iv_share = (ImageView) v.findViewById(R.id.tf_share);		
		tv_time = (TextView) v.findViewById(R.id.today_ft_time);
		iv_starbg = (ImageView) v.findViewById(R.id.today_ft_starbg);
		tv_starnm = (TextView) v.findViewById(R.id.today_ft_starname);
		tv_desc = (TextView) v.findViewById(R.id.today_ft_stargerenal);
		tv_quickstar = (TextView) v.findViewById(R.id.today_ft_qickstar);
		iv_gs = (ImageView) v.findViewById(R.id.today_general_star);
		iv_love = (ImageView) v.findViewById(R.id.today_love_star);
		iv_cause = (ImageView) v.findViewById(R.id.today_cause_fortune);
		iv_riche = (ImageView) v.findViewById(R.id.today_rich_star);
		tv_fnum = (TextView) v.findViewById(R.id.today_fortunel_number);
		tv_fcolor = (TextView) v.findViewById(R.id.today_fortunel_color);
		tv_today_fn = (TextView) v.findViewById(R.id.today_fortune_analysis);
		tv_today_lf = (TextView) v.findViewById(R.id.today_love_luck);
		tv_today_cs = (TextView) v.findViewById(R.id.today_study_cause);
		tv_today_weal = (TextView) v.findViewById(R.id.today_wealth_luck);
	}
	
	
	@SuppressLint("ShowToast")
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tf_back:
			finish();
			break;
		case R.id.tf_share:
			// The list icon is hidden while the drawing cache is built, so it is left out of the
			// captured bitmap. It is shown again once the capture is done.
			iv_list.setVisibility(View.INVISIBLE);
			// the share button carries the page's root view as its tag
			final View root = (View) v.getTag();
			root.buildDrawingCache();
			// The capture can be null, for example for a view that has no size yet. In that case
			// nothing is shared.
			final Bitmap bit = root.getDrawingCache();
			if(bit!=null){
				// The QR image is square, one sixth of the device width on each side, so a
				// 1080-pixel width gives 180 pixels.
				final int w = DeviceUtil.getIntWidth()/6;
				final String filePath = getFileRoot(this) + File.separator
						+ "qr_share.jpg";
				final String codeUrl = String.format("http://api.fortune-app.example/share?publish=%s",mStarTime);
				new Thread(new Runnable() {
					public void run() {
						// Runs on a worker thread and writes the image to filePath. Both outcomes
						// are posted back with runOnUiThread, because dialogs and toasts must be
						// shown on the main thread.
						boolean success = Creat2DCode.createQRImage(codeUrl, w, w, bit, filePath);
						if (success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Decodes the file the worker just wrote and shows it in the
									// share dialog.
									new SharedDialog(c, BitmapFactory.decodeFile(filePath), null).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(c, "生成二维码失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
			iv_list.setVisibility(View.VISIBLE);
			break;
		case R.id.tf_star_list:
			// Closes this screen and reopens StarSelect with the same date, so picking a sign
			// there comes back here for that date.
			finish();
			Intent listintent = new Intent(TodayFortune.this,StarSelect.class);
			Bundle bundle = new Bundle();
			bundle.putString("date", mStarTime);
			listintent.putExtras(bundle);
			startActivity(listintent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onReload() {
		// Reload skips the cache and goes straight to the network, and only when a connection is
		// reported as available.
		if(Utils.isNetworkAvailable()){
			mEmptyView.switchView(EmptyView.EMPTY_LOADING);
			mApi.getStarDetailFromNet(url, new getStarCacheResult(false));
		}else{
			mEmptyView.switchView(EmptyView.EMPTY_FAILED);
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Uses the app's external files directory when storage is mounted and the directory exists;
	 * otherwise it uses the internal files directory.
	 */
	private String getFileRoot(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}
	
	public class getStarCacheResult implements BaseApi.ResponseListener<StarDetails>{
		
		/**
		 * Marks a listener created for the cache lookup; it decides whether a network refresh
		 * follows.
		 */
		private boolean isFromCache;
		
		public getStarCacheResult(boolean fromCache){
			this.isFromCache = fromCache;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Cached content is kept; the failed view shows only when nothing is shown.
			if(mDetail == null){
				mEmptyView.switchView(EmptyView.EMPTY_FAILED);
			}
		}

		@Override
		public void onResponse(Result<StarDetails> response) {
			// fillData runs only when the response, its data and the nested detail are all
			// present. Otherwise the screen keeps whatever it already shows.
			if(response != null && response.data != null && response.data.data != null){
				fillData(response.data.data);
			}
			// Every cache reply, with or without data, starts exactly one network fetch. That
			// fetch's listener has isFromCache false, so the chain stops after it.
			if(isFromCache){
				mApi.getStarDetailFromNet(url,new getStarCacheResult(false));
			}
			
			// After a network reply, the failed view appears only if nothing has been shown yet.
			// The toast text depends on whether a connection is available.
			if(!isFromCache && mDetail == null){
				if(!Utils.isNetworkAvailable()){
					Toast.makeText(TodayFortune.this, "网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "获取数据失败" , Toast.LENGTH_SHORT).show();
				}
				mEmptyView.switchView(EmptyView.EMPTY_FAILED);
			}
		}
	}
	
}
