package app.details.adapter;

import b.k.b.b0;
import b.k.b.g0;
import b.k.b.l;

import java.util.ArrayList;

/*
 * Pager adapter holding the tab titles and their fragments.
 */
public class TabPagerAdapter extends g0 {

    /**
     * Titles and fragments are matched by index, so add them in pairs. d uses the same position as
     * f, while c counts only the fragments.
     */
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<l> fragments = new ArrayList<>();

    public TabPagerAdapter(b0 fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        return titles.get(position);
    }

    @Override
    public l f(int position) {
        return fragments.get(position);
    }
}
