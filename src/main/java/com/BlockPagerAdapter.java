/*
 * Supplies the two pages of the block screen: the blocked-number list and the block log. Each page
 * is its fragment's shared instance, and the titles come from string resources.
 */
package com;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mobile.number.info.mj.ajater.R;

public final class BlockPagerAdapter extends FragmentPagerAdapter {

    private int[] titleResIds;
    private Context context;

    public BlockPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titleResIds = new int[]{
                R.string.common_title_block_number,
                R.string.common_title_block_log,
        };
        this.context = context;
    }

    @Override
    public final int getCount() {
        // The page count follows the title array, which has two entries.
        return titleResIds.length;
    }

    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            return BlockNumberFragment.getInstance();
        }
        else if (position == 1) {
            return BlockLogFragment.getInstance();
        }
        // Any position other than 0 or 1 falls back to the number list.
        return BlockNumberFragment.getInstance();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // A position outside the title array throws.
        return this.context.getString(titleResIds[position]);
    }
}
