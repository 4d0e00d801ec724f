/*
 * Feeds a ViewPager2 from a list of PhotoFragment instances that the adapter holds and hands out
 * unchanged, with each fragment's buildPhotoId as its item id. updateFragments merges a fresh list
 * into the held one by action. Known fragments are updated in place, unknown ones are appended,
 * and ones missing from the fresh list are dropped, so the kept instances and their ids last
 * across a refresh.
 */
package it.cybenex.app.and.ui.widget;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.ui.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class ControlActionFragmentAdapter extends FragmentStateAdapter {
    protected List<PhotoFragment> fragments = new ArrayList<>();

    public ControlActionFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public boolean containsItem(long itemId) {
        for (PhotoFragment photoFragment : fragments) {
            if (photoFragment.buildPhotoId() == itemId) {
                return true;
            }
        }
        // FragmentStateAdapter's default accepts ids from 0 to getItemCount()-1, so a positional
        // id also passes when no photo id matches.
        return super.containsItem(itemId);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).buildPhotoId();
    }

    public int indexOfAction(ControlAction action) {
        int position = 0;
        for (PhotoFragment photoFragment : fragments) {
            if (photoFragment.isCurrentAction(action)) {
                return position;
            }
            position ++;
        }
        return -1;
    }

    public List<PhotoFragment> getFragments() {
        return fragments;
    }

    public PhotoFragment getFragment(int position) {
        return fragments.get(position);
    }

    public void updateFragments(List<PhotoFragment> newFragments) {
        // With nothing held yet, the new fragments are taken as given, without any matching.
        if (fragments.isEmpty()) {
            fragments.addAll(newFragments);
        }
        else {
            for (PhotoFragment source: newFragments) {
                // Example: held [A(action 1), B(action 2)] and fresh [A'(1), C(3)]. A takes A''s
                // action and open state, C is appended, then B finds no match and is removed,
                // leaving [A, C].
                int idxTarget = indexOfAction(source.getAction());
                if (idxTarget == -1) {
                    fragments.add(source);
                }
                else {
                    PhotoFragment target = fragments.get(idxTarget);
                    target.setAction(source.getAction());
                    target.setOpenState(source.isOpen(), source.getAction().getAddress());
                }
            }

            // Removing
            List<PhotoFragment> removing = new ArrayList<>();
            for (PhotoFragment photo : fragments) {
                boolean found = false;
                for (PhotoFragment source : newFragments) {
                    // Here a match needs the same concrete class as well as the same action,
                    // whereas the merge above matched by action alone.
                    if (    source.getClass().equals(photo.getClass()) &&
                            source.isCurrentAction(photo.getAction())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removing.add(photo);
                }
            }

            // Removal waits until the scan is done, because removing inside the for-each over
            // fragments would throw ConcurrentModificationException.
            for (PhotoFragment photo : removing) {
                fragments.remove(photo);
            }
        }
    }
}
