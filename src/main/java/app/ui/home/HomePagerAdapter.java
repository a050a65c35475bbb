package app.ui.home;

import androidx.fragment.app.Fragment;
import app.videolist.DirectoryListFragment;
import app.videolist.VideoListFragment;
import com.lantarix.pivideoplayer.R;
import com.lantarix.pivideoplayer.ui.activity.HomeActivity;

import java.util.ArrayList;

public final class HomePagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public final int pageCount = 2;
    public final ArrayList fragments;
    private final HomeActivity homeActivity;

    public HomePagerAdapter(HomeActivity homeActivity, ArrayList fragments) {
        super(homeActivity);
        this.homeActivity = homeActivity;
        this.fragments = fragments;
    }

    /**
     * fragments holds the tab titles in display order: the Recent videos tab is the videos list,
     * the other one the folders.
     */
    @Override
    public Fragment createFragment(int position) {
        if (homeActivity.getString(R.string.R_tbl_recent_vds).equals(fragments.get(position))) {
            return new VideoListFragment();
        }
        return new DirectoryListFragment();
    }

    /**
     * Each page's id is its kind (1 Recent videos, 0 folders), so after a recreate with another tab
     * order each restored fragment comes back on its own page.
     */
    @Override
    public long getItemId(int position) {
        return homeActivity.getString(R.string.R_tbl_recent_vds).equals(fragments.get(position)) ? 1 : 0;
    }

    /**
     * Always reports two pages, whatever the size of fragments.
     */
    @Override
    public final int getItemCount() {
        return this.pageCount;
    }
}
