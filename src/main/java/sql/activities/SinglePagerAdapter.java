/*
 * Supplies a pager with a single page, a FileBrowserFragment built by newInstance with the page
 * index, which is 0 because getCount returns 1.
 */
package sql.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SinglePagerAdapter extends FragmentPagerAdapter {

    Context context = null;

    public SinglePagerAdapter(Context ct, FragmentManager fm) {
        super(fm);
        this.context = ct;

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int page_num) {

        return FileBrowserFragment.newInstance(page_num);
    }
}
