/*
 * A grid of star sign images. Tapping one stores the chosen sign and the date in the "starurl"
 * preferences, closes this screen, and opens TodayFortune with the sign names and date as extras.
 * The back icon closes it and opens HomePage. The date must arrive in the starting intent's
 * extras, because it is passed on unchanged to TodayFortune.
 */
package com.ralnevio.everydayessays.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.R;

public class StarSelect extends Activity implements View.OnClickListener {
	private GridView gv_star;
	private ImageView iv_back;
	private StarGvAdapter mAdapter;
	private SharedPreferences sp;
	/**
	 * Both name arrays are loaded through Article.S_CTX when the fields initialize, before
	 * onCreate. The two arrays are parallel by position, and the same position also indexes the
	 * adapter's images.
	 */
	private String[] starChi = Article.S_CTX.getResources().getStringArray(R.array.starChiArray);
	private String[] starEng = Article.S_CTX.getResources().getStringArray(R.array.starEngArray);
	private String starDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_star_selector);
		gv_star = (GridView) findViewById(R.id.tf_star_gv);
		iv_back = (ImageView) findViewById(R.id.tf_star_back);
		iv_back.setOnClickListener(this);
        
        // A transparent selector hides the grid's default press highlight.
        gv_star.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        mAdapter = new StarGvAdapter(this);
		gv_star.setAdapter(mAdapter);
		// Reads the extras with no null check, so this screen must be started with extras that
		// include "date".
		starDate = getIntent().getExtras().getString("date");
		sp = getSharedPreferences("starurl", Context.MODE_PRIVATE);
		
		gv_star.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// finish only marks the activity to close after this callback, so the following
				// startActivity still runs.
				finish();
				Intent i = new Intent(StarSelect.this,TodayFortune.class);
				Bundle bundle = new Bundle();
				// The extras use the keys "stareng" and "starchi", while the preferences below use
				// "starEng" and "starChi". TodayFortune reads both sets of keys.
				bundle.putString("stareng", starEng[position]);
				bundle.putString("starchi", starChi[position]);
				bundle.putString("date", starDate);
				i.putExtras(bundle);
				SharedPreferences.Editor  editor = sp.edit();
				editor.putString("starEng", starEng[position]);
				editor.putString("starDate", starDate);
				editor.putString("starChi",starChi[position]);
				// commit writes synchronously, so the stored sign is already saved when
				// TodayFortune starts and reads it as a fallback.
				editor.commit();
				StarSelect.this.startActivity(i);
			}
		
		});
	
	}


	@Override
	public void onClick(View v) {
		finish();
		Intent intent = new Intent(this,HomePage.class);
		startActivity(intent);
	}
	
	class StarGvAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater mInflater;
		private Integer[] images = {
				R.drawable.tf_star_iv_bg1, R.drawable.tf_star_iv_bg2,R.drawable.tf_star_iv_bg3, 
				R.drawable.tf_star_iv_bg4, R.drawable.tf_star_iv_bg5,R.drawable.tf_star_iv_bg6, 
				R.drawable.tf_star_iv_bg7, R.drawable.tf_star_iv_bg8,R.drawable.tf_star_iv_bg9, 
				R.drawable.tf_star_iv_bg10,R.drawable.tf_star_iv_bg11,R.drawable.tf_star_iv_bg12};

		public StarGvAdapter(Context context){
			this.context=context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows starEng, but getView indexes the twelve-entry images array, so the
			// name arrays must not have more than twelve items.
			return starEng.length;
		}

		@Override
		public Object getItem(int position) {
			return starEng[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv_starbac;
			// The ImageView is kept as the row's tag, so recycled rows skip the findViewById
			// lookup.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.tf_star_selector_item, null);
				iv_starbac = (ImageView) convertView.findViewById(R.id.tf_star_selector_iv);
				convertView.setTag(iv_starbac);
			}else{
				iv_starbac = (ImageView) convertView.getTag();
			}
			iv_starbac.setBackgroundResource(images[position]);
			return convertView;
		}
		
	}
	
}
