/*
 * Feeds a ViewPager from a caller-supplied list of fragments: getItem returns the list element at
 * the position and getCount the list size. The list is kept by reference, so adding or removing
 * items changes what the pager sees, and the pager must be told through notifyDataSetChanged.
 */
package com.sc.arguide.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentViewPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> myList;

    public FragmentViewPageAdapter(FragmentManager fragmentManager,List<Fragment> myList) {
        super(fragmentManager);
        this.myList=myList;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie in 0 to size minus 1, or List.get throws
        // IndexOutOfBoundsException.
        return myList.get(position);
    }

    @Override
    public int getCount() {
        return myList.size();
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to the superclass, so destruction keeps FragmentStatePagerAdapter's own
        // behaviour.
        super.destroyItem(container,position,object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }


}
