/*
 * Shows the drawer layout and puts a DrawerMenuFragment into its drawer_content container.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.os.Bundle;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.fragment.DrawerMenuFragment;

/**
 * 侧滑菜单界面, 承载DrawerMenuFragment
 */
public class DrawerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_drawer);
		// Only on a fresh start; after recreation the fragment manager restores the fragment, and
		// adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.drawer_content, new DrawerMenuFragment()).commit();
		}
	}
}
