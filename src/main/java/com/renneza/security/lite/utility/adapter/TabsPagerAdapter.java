/*
 * Supplies the pages of a first-launch ViewPager. Three illustration pages are created with the
 * adapter, and add appends further fragments after them. The adapter hands out those same fragment
 * instances by index and reports the list size as the page count. add does not notify the pager,
 * so a count it has already read does not change by itself. The illustration pages share one
 * layout and differ only in their drawable, while FirstlaunchPageAGB tracks two consent checkboxes
 * and tells its listener whether both are ticked.
 */
package com.renneza.security.lite.utility.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renneza.antispy.activity.ActivityTerms;
import com.renneza.security.lite.R;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Built per adapter instance, so each adapter owns its own page fragments, and positions 0 to
     * 2 are these three pages in this order.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>(Arrays.asList(new FirstlaunchPage1(), new FirstlaunchPage2(), new FirstlaunchPage3()));

    public TabsPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Appends at the end, so existing positions keep their pages.
     */
    public void add(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Illustration page: each time its view is created, it inflates the shared launch_screen
     * layout, sets its drawable and starts the glow animation.
     */
    public static class FirstlaunchPage1 extends Fragment {

        private int resource = R.drawable.vector_fw_1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.launch_screen, container, false);

            ImageView imageView = view.findViewById(R.id.image);
            ImageView imageGlow = view.findViewById(R.id.mGlow);

            imageView.setImageResource(resource);
            // The glow view rotates, driven by CommonUtils.startSpinAnimation.
            CommonUtils.startSpinAnimation(imageGlow);

            return view;
        }
    }

    /**
     * Same as FirstlaunchPage1 but showing the warning drawable.
     */
    public static class FirstlaunchPage2 extends Fragment {

        private int resource = R.drawable.vector_warning;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.launch_screen, container, false);

            ImageView imageView = view.findViewById(R.id.image);
            ImageView imageGlow = view.findViewById(R.id.mGlow);

            imageView.setImageResource(resource);
            CommonUtils.startSpinAnimation(imageGlow);

            return view;
        }
    }

    /**
     * Same as FirstlaunchPage1 but showing the threats drawable.
     */
    public static class FirstlaunchPage3 extends Fragment {

        private int resource = R.drawable.vector_threats;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.launch_screen, container, false);

            ImageView imageView = view.findViewById(R.id.image);
            ImageView imageGlow = view.findViewById(R.id.mGlow);

            imageView.setImageResource(resource);
            CommonUtils.startSpinAnimation(imageGlow);

            return view;
        }
    }

    /**
     * Agreement page with two checkboxes; checked1 and checked2 mirror their states so that a
     * change to either box can report whether both are ticked.
     */
    public static class FirstlaunchPageAGB extends Fragment {

        private AGBListener listener;
        private boolean checked1 = false, checked2 = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.launch_screen_agb, container, false);

            AppCompatCheckBox checkBox1 = view.findViewById(R.id.checkbox1);
            AppCompatCheckBox checkBox2 = view.findViewById(R.id.checkbox2);

            LinearLayout text1 = view.findViewById(R.id.text1);
            LinearLayout text2 = view.findViewById(R.id.text2);

            // Tapping the text row goes through performClick, which toggles the box and so runs
            // its change listener just as a direct tap would.
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox1.performClick();
                }
            });
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox2.performClick();
                }
            });

            // Every change reports checked1 && checked2, so the listener hears false on any change
            // that leaves a box unticked and true only when both are ticked. With no listener set
            // the state is still tracked, but a listener set later hears nothing until the next
            // change.
            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checked1 = isChecked;
                    if (listener != null)
                        listener.checked(checked1 && checked2);
                }
            });
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checked2 = isChecked;
                    if (listener != null)
                        listener.checked(checked1 && checked2);
                }
            });

            view.findViewById(R.id.view1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extra "view" picks which document ActivityTerms shows: 0 for the first link, 1
                    // for the second.
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 0));
                    // Guards against getActivity() returning null; in that case only the
                    // transition is skipped, after the activity has already been started.
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignore) {
                    }
                }
            });
            view.findViewById(R.id.view2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 1));
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignore) {
                    }
                }
            });

            return view;
        }

        /**
         * Works before or after the view exists, because both checkbox listeners read the field at
         * the moment of each change.
         */
        public void setListener(AGBListener listener) {
            this.listener = listener;
        }

        /**
         * Receives true only while both boxes are ticked, and false otherwise.
         */
        public interface AGBListener {
            void checked(boolean checked);
        }
    }
}
