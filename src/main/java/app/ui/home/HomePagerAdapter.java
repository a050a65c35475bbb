package app.ui.home;

import com.lantarix.pivideoplayer.ui.activity.HomeActivity;

import java.util.ArrayList;

public final class HomePagerAdapter extends androidx.viewpager2.adapter.c_2 {
    public final int pageCount = 2;
    public final ArrayList fragments;

    public HomePagerAdapter(HomeActivity homeActivity, ArrayList fragments) {
        super(homeActivity);
        this.fragments = fragments;
    }

    /**
     * Always reports two pages, whatever the size of fragments.
     */
    @Override
    public final int getItemCount() {
        return this.pageCount;
    }
}
