/*
 * Three-page introduction shown by a ViewPager, with three dot images marking the current page.
 * The dot drawables are resolved from theme attributes once in onCreate and reused by the page
 * listener. There are two ways to leave. Back closes the page with result 3. toLoginActivity
 * records in shared preferences that the intro has been seen and opens login, whose result of 1 or
 * more is passed back before closing.
 */
package com.ralledor.android56.cust;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.adapter.MyPagerAdapter;
import com.ralledor.android56.base.LoginActivity;

import java.util.ArrayList;

/**
 * 更新说明
 *
 */
public class WhatsNewActivity extends BaseActivity {
	private ViewPager mViewPager;
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	
	/**
	 * Resource ids taken from the current theme, so the dot look follows whatever theme the
	 * activity runs under.
	 */
	private int id_dot_normal;
	private int id_dot_selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lb_activity_whatsnew);
		
		TypedValue typedValue = new TypedValue();
		// One TypedValue serves both lookups; each resourceId is copied out before the next
		// resolve overwrites it.
		getTheme().resolveAttribute(R.attr.whats_new_gallery_dot_normal, typedValue, true);
		id_dot_normal = typedValue.resourceId;
		getTheme().resolveAttribute(R.attr.whats_new_gallery_dot_selected, typedValue, true);
		id_dot_selected = typedValue.resourceId;

		// 注册滑动事件
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		// onPageSelected repaints all three dots on every page change, setting one to selected and
		// the other two to normal.
		mViewPager.setOnPageChangeListener(new WhatsNewOnPageChangeListener());

		// 滑动底部图片
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);

		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.ems_whats_new_gallery_one, null);
		View view2 = mLi.inflate(R.layout.ems_whats_new_gallery_two, null);
		View view3 = mLi.inflate(R.layout.ems_whats_new_gallery_three, null);

		final ArrayList<View> views = new ArrayList<View>();

		views.add(view1);
		views.add(view2);
		views.add(view3);

		// The list order fixes page positions 0, 1 and 2, which match the cases in onPageSelected.
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(views);
		mViewPager.setAdapter(mPagerAdapter);
	}

	public class WhatsNewOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions other than 0 to 2 match no case and leave the dots as they were.
			switch (position) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(
						id_dot_selected));
				mPage1.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				mPage2.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				break;

			case 1:
				mPage0.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				mPage1.setImageDrawable(getResources().getDrawable(
						id_dot_selected));
				mPage2.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				break;

			case 2:
				mPage0.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				mPage1.setImageDrawable(getResources()
						.getDrawable(id_dot_normal));
				mPage2.setImageDrawable(getResources().getDrawable(
						id_dot_selected));
				break;

			}

		}

	}
			
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here: result 3 is set and false is returned instead of running the
		// default handler.
		if(event.getKeyCode() ==  KeyEvent.KEYCODE_BACK){
			setResult(3);
	        finish();
	        return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 下一页（登陆跳转）
	 * @param view
	 */
	public void toLoginActivity(View view){
		// 标记已不是首次进入
        SharedPreferences spf = getSharedPreferences("android56", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before login opens.
        spf.edit().putBoolean("is_first_enter", false).commit();
        
		Intent it = new Intent(WhatsNewActivity.this, LoginActivity.class);
		startActivityForResult(it, 2);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Request code 2 pairs with toLoginActivity; results below 1 leave this page open.
		if(requestCode == 2 && resultCode >= 1){
			setResult(resultCode);
			// 关闭当前页面
			finish();
		}
	}
}
