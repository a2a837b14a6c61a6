/*
 * Hosts two fragment pages in a MyViewPager, with a back button that finishes the activity.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.fragment.TiaoshiOneFragment;
import com.galvevo.chdhd.ckdhd.fragment.TiaoshiTwoFragment;
import com.galvevo.chdhd.common.view.MyViewPager;

/**
 * 调试界面: 预设地址(TiaoshiOneFragment)与自定义IP端口(TiaoshiTwoFragment)
 */
public class TiaoshiActivity extends BaseActivity {

	/**
	 * Both fragments are built once per activity instance; pager position 0 or 1 indexes this
	 * array directly, so the page count always matches its length.
	 */
	private final Fragment[] fragments = { new TiaoshiOneFragment(), new TiaoshiTwoFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiaoshi);
		findViewById(R.id.back_ll).setOnClickListener(this);
		MyViewPager viewpager = (MyViewPager) findViewById(R.id.viewpager);
		// FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so
		// these instances are used on first display of each page.
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_ll) {
			finish();
		}
	}
}
