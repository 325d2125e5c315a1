/*
 * Shows two favorites pages in a ViewPager and keeps a two-button RadioGroup in step with it.
 * Checking a button moves the pager, and selecting a page checks the matching button. The pages
 * are two instances of one fragment class told apart by an int argument. Both are built up front
 * in onCreate and handed to a FragmentPagerAdapter.
 */
package com.ralnevio.everydayessays.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.utils.ELog;

import java.util.ArrayList;
import java.util.List;

public class MyFavActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	private ViewPager mViewPager; 
	private RadioGroup mGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_home);
		initView();
		initFragments();
		
		findViewById(R.id.fav_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyFavActivity.this.finish();
			}
		});
	}
	
	private void initView(){
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mGroup = (RadioGroup) findViewById(R.id.fav_home_top_bar);
		mGroup.setOnCheckedChangeListener(this);
		// Registering both listeners creates a two-way link. A page swipe checks a button, which
		// calls setCurrentItem on the page that is already current. A button tap moves the pager,
		// whose onPageSelected checks the button that is already checked. The loop ends there
		// because each target is already in place.
		mViewPager.setOnPageChangeListener(this);
	}
	
	private void initFragments(){
		
		// Both pages are the same fragment class and differ only in their TYPE argument. Page 0
		// gets FAV_TYPE_CALENDAR, page 1 gets FAV_TYPE_IMG.
		FavCalendarListFragment calendar = new FavCalendarListFragment();
		FavCalendarListFragment images = new FavCalendarListFragment();
		
		Bundle cArg = new Bundle();
		cArg.putInt(FavCalendarListFragment.TYPE, FavCalendarListFragment.FAV_TYPE_CALENDAR);
		Bundle iArg = new Bundle();
		iArg.putInt(FavCalendarListFragment.TYPE, FavCalendarListFragment.FAV_TYPE_IMG);
		
		calendar.setArguments(cArg);
		images.setArguments(iArg);
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(calendar);
		fragments.add(images);
		
		// The adapter serves these two prebuilt instances by position, so page 0 is the calendar
		// list and page 1 is the image list.
		mViewPager.setAdapter(new FavFragmentAdapter(fragments));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the request and result codes, then leaves the usual handling to the superclass.
		ELog.d("on activity "+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to pager positions 0 and 1, matching the order in which initFragments adds
		// the fragments.
		if(checkedId == R.id.fav_r_calendar){
			mViewPager.setCurrentItem(0);
		}else if(checkedId == R.id.fav_r_image){
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		// With only two pages, every position other than 0 is the image page.
		if(pos == 0){
			mGroup.check(R.id.fav_r_calendar);
		}else{
			mGroup.check(R.id.fav_r_image);
		}
	}
	
	private class FavFragmentAdapter extends FragmentPagerAdapter{

		private final List<Fragment> mFragments;
		
		public FavFragmentAdapter(List<Fragment> fragments) {
			// The adapter uses the activity's support fragment manager. getCount is the list size,
			// which is 2 here.
			super(getSupportFragmentManager());
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int pos) {
			return mFragments.get(pos);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
		
	}
}
