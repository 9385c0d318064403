/*
 * Hosts four tab fragments in a ViewPager linked to a bottom TabLayout. initGlobalAttributes picks
 * the start tab from saved state first, then the launch intent's "index" extra, else 0. initData
 * builds the fragments and the adapter, gives each tab a custom view and selects that start tab.
 * Selecting the auth or profile tab sends a broadcast so listening receivers can refresh.
 * onNewIntent and setPageIndex switch tabs on a running instance.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.galmetra.qmsd.common.Constant;
import com.galmetra.qmsd.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import top.talnerio.wallet.R;

public class MainActivity extends BaseActivity {
		/**
		 * Requested tab, saved and restored under the "index" key.
		 */
		private int currentIndex = 0;
		private ViewPager mViewPager;
		private TabLayout mBottomBars;
		private AppCompatTextView mTVTitle;
		private MainTabPagerAdapter mAdapter;
		private List<Fragment> fragmentList;
		/**
		 * These values are both positions in fragmentList and the cases in getTabView, so the add
		 * order in initData must match them.
		 */
		public static final int TAB_INDEX_LOAN = 0;
		public static final int TAB_INDEX_AUTH = 1;
		public static final int TAB_INDEX_DISCOVERY = 2;
		public static final int TAB_INDEX_PROFILE = 3;

		@Override
		protected void setContentView() {
				setContentView(R.layout.activity_main);
		}

		@Override
		protected void initUI() {
				mViewPager = findViewById(R.id.mainActivity_viewPager);
				mBottomBars = findViewById(R.id.mainActivity_tabs);
				mBottomBars.setTabGravity(TabLayout.GRAVITY_FILL);
				mBottomBars.setTabMode(TabLayout.MODE_FIXED);
		}

		@Override
		protected void initData() {
				fragmentList = new ArrayList<>();
				// add(index, …) on an empty list works only in increasing order 0, 1, 2, 3; any
				// other order throws IndexOutOfBoundsException.
				fragmentList.add(TAB_INDEX_LOAN, new TabLoanFragment());
				fragmentList.add(TAB_INDEX_AUTH, new TabAuthFragment());
				fragmentList.add(TAB_INDEX_DISCOVERY, new TabDiscoveryFragment());
				fragmentList.add(TAB_INDEX_PROFILE, new TabProfileFragment());

				mAdapter = new MainTabPagerAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				// With four pages, a limit of 4 keeps every fragment alive however far the user
				// swipes.
				mViewPager.setOffscreenPageLimit(4);
				// setupWithViewPager rebuilds the tabs from the adapter, so the custom views must
				// be set after it, as the loop below does.
				mBottomBars.setupWithViewPager(mViewPager);

				for (int i = 0; i < mBottomBars.getTabCount(); i++) {
						TabLayout.Tab tab = mBottomBars.getTabAt(i);
						tab.setCustomView(mAdapter.getTabView(i));
				}

				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
								// Tabs 0 and 2 send no broadcast.
								if (position == TAB_INDEX_AUTH) {
										sendBroadcast(new Intent(Constant.REFRESH_AUTH_STATUS_ACTION));
								} else if (position == TAB_INDEX_PROFILE) {
										sendBroadcast(new Intent(Constant.REFRESH_PROFILE_ACTION));
								}
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
				});
				// ViewPager clamps out-of-range values, e.g. an "index" of 7 shows tab 3.
				mViewPager.setCurrentItem(currentIndex);
		}

		@Override
		protected void saveInstanceState(Bundle outState) {
				// currentIndex changes only in initGlobalAttributes and onNewIntent, not on
				// swipes, so this saves the last requested tab rather than the one on screen.
				outState.putInt("index", currentIndex);
		}

		@Override
		protected void initGlobalAttributes(Bundle savedInstanceState) {
				if (savedInstanceState != null) {
						currentIndex = savedInstanceState.getInt("index", 0);
				} else if (getIntent().getExtras() != null) {
						currentIndex = getIntent().getExtras().getInt("index", 0);
				} else {
						currentIndex = 0;
				}
		}

		@Override
		protected void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				// A new intent without extras resets to tab 0.
				if (intent.getExtras() != null) {
						currentIndex = intent.getExtras().getInt("index", 0);
				} else {
						currentIndex = 0;
				}
				mViewPager.setCurrentItem(currentIndex);
		}

		public void setPageIndex(int position) {
				// Changes the tab without updating currentIndex.
				mViewPager.setCurrentItem(position);
		}

		/**
		 * Reads the outer fragmentList, so initData fills it before calling setAdapter.
		 */
		private class MainTabPagerAdapter extends FragmentStatePagerAdapter {
				public MainTabPagerAdapter(FragmentManager fm) {
						super(fm);
				}

				@Override
				public Fragment getItem(int position) {
						return fragmentList.get(position);
				}

				@Override
				public int getCount() {
						return fragmentList.size();
				}

				public View getTabView(int position) {
						// Inflated with a null parent, so the layout's root layout params are not
						// applied.
						View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);
						AppCompatImageView image = v.findViewById(R.id.tabMain_iv);
						AppCompatTextView text = v.findViewById(R.id.tabMain_text);
						switch (position) {
								case TAB_INDEX_LOAN:
										image.setImageResource(R.drawable.ic_tab_loan_selector);
										text.setText(getString(R.string.tab_loan));
										break;
								case TAB_INDEX_AUTH:
										image.setImageResource(R.drawable.ic_tab_auth_selector);
										text.setText(getString(R.string.tab_auth));
										break;
								case TAB_INDEX_DISCOVERY:
										image.setImageResource(R.drawable.ic_tab_discovery_selector);
										text.setText(getString(R.string.tab_discovery));
										break;
								case TAB_INDEX_PROFILE:
										image.setImageResource(R.drawable.ic_tab_profile_selector);
										text.setText(getString(R.string.tab_profile));
										break;
								// Other positions return the view with no icon or text.
								default:
										break;
						}
						return v;
				}
		}
}
