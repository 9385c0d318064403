/*
 * Hosts the loan and system message lists as two tabs of a ViewPager. initUI finds the pager and
 * the tab strip. initData then creates both fragments, sets the pager adapter and binds the tab
 * strip to the pager, so each tab takes its label from getPageTitle. fragmentArray and titleArray
 * share indices: index 0 is the loan list under "借款消息" and index 1 is the system list under
 * "系统消息".
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galmetra.qmsd.common.ui.base.BaseActivity;

import top.talnerio.wallet.R;

/**
 * @Description : 消息列表
 */

public class MessageListActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Filled in initData. getItem returns these same instances instead of creating new ones, and
     * the page count is this array's length, so titleArray needs an entry for every slot.
     */
    private Fragment[] fragmentArray = new Fragment[2];
    private String[] titleArray = new String[]{"借款消息", "系统消息"};

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_message_list);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.messageListActivity_toolbar,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mViewPager = findViewById(R.id.messageListActivity_viewPager);
        mTabLayout = findViewById(R.id.messageListActivity_tabLayout);
    }

    @Override
    protected void initData() {
        fragmentArray[0] = new LoanMessageListFragment();
        fragmentArray[1] = new SystemMessageListFragment();
        // Depends on initUI having already set mViewPager and mTabLayout.
        mViewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    private class MessagePagerAdapter extends FragmentStatePagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            return fragmentArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
