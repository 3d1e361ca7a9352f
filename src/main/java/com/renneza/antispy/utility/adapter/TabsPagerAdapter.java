/*
 * Supplies the fragments for a swipeable first-launch pager, along with the fragment classes
 * themselves. The adapter builds four page fragments once and hands them out by position. Each
 * page inflates a layout and starts looping rotation animations on its glow images, either with
 * ObjectAnimator directly or through CommonUtils.startSpinAnimation. A separate policy fragment
 * shows two clickable policy texts that open ActivityTerms, plus two checkboxes whose combined
 * state is reported to an optional listener.
 */
package com.renneza.antispy.utility.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.CommonUtils;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityTerms;

import java.util.ArrayList;
import java.util.Arrays;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The pages are created eagerly, once per adapter, and getItem returns these same instances.
     * The position order is Page1, Page3, Page2, Page4, so index 1 is the red threats page and
     * index 2 is the orange warning page.
     */
    public final ArrayList<Fragment> pages = new ArrayList<>(Arrays.asList(
    	    new FirstLaunchPage1(),
    	    new FirstLaunchPage3(),
    	    new FirstLaunchPage2(),
    	    new FirstLaunchPage4()
    ));
    
    /**
     * The mode is handed straight to FragmentPagerAdapter. There it selects the lifecycle behavior
     * the pager applies to off-screen pages, for example whether only the current fragment is
     * resumed.
     */
    public TabsPagerAdapter(FragmentManager fragmentManager, int mode) {
        super(fragmentManager, mode);
    }
    
    /**
     * An index outside 0..3 makes ArrayList.get throw IndexOutOfBoundsException. Keep this in step
     * with getCount, which reports the list size.
     */
    @Override
    public Fragment getItem(int index) { return pages.get(index); }
    
    @Override
    public int getCount() { return pages.size(); }

    /**
     * Welcome page with two glow images that turn in opposite directions at different speeds.
     */
    public static class FirstLaunchPage1 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.launch_screen_content1, container, false);
            // Glow animations
            ImageView rotatingImageView = rootView.findViewById(R.id.mGlow);
            ImageView innerRotatingImageView = rootView.findViewById(R.id.mGlowInner);
            // The outer glow turns clockwise from 0 to 360 degrees every 5000 ms and repeats
            // forever. LinearInterpolator keeps the speed constant, so there is no slow-down at
            // the seam where each loop restarts.
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(rotatingImageView, View.ROTATION, 0f, 360f);
            rotationAnimator.setDuration(5000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.start();
            // The inner glow runs from 360 to 0 degrees, which is counter-clockwise, with a
            // shorter 3500 ms period. The two rings therefore never line up in a fixed pattern.
            ObjectAnimator innerRotationAnimator = ObjectAnimator.ofFloat(innerRotatingImageView, View.ROTATION, 360f, 0f);
            innerRotationAnimator.setDuration(3500);
            innerRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            innerRotationAnimator.setInterpolator(new LinearInterpolator());
            innerRotationAnimator.start();
            return rootView;
        }
    }

    /**
     * Reuses launch_screen_content2 with the warning icon and an orange line background, both spun
     * by CommonUtils.
     */
    public static class FirstLaunchPage2 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.launch_screen_content2, container, false);
            ImageView image = rootView.findViewById(R.id.image);
            ImageView imageBg = rootView.findViewById(R.id.mGlow);
            image.setImageResource(R.drawable.vector_warning);
            // If loading or setting the orange drawable throws anything, the error is swallowed.
            // The glow keeps its layout default and the spin animation below still starts.
            try {
                imageBg.setImageResource(R.drawable.ic_lines_orange);
            } catch (Throwable ignore) {
            }
            CommonUtils.startSpinAnimation(imageBg);
            return rootView;
        }
    }

    /**
     * Same layout as FirstLaunchPage2, but with the threats icon and red line background.
     */
    public static class FirstLaunchPage3 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.launch_screen_content2, container, false);
            ImageView image = rootView.findViewById(R.id.image);
            ImageView imageBg = rootView.findViewById(R.id.mGlow);
            image.setImageResource(R.drawable.vector_threats);
            // Any Throwable from setting the red drawable is ignored, so the page still renders
            // and spins.
            try {
                imageBg.setImageResource(R.drawable.ic_lines_red);
            } catch (Throwable ignore) {
            }
            CommonUtils.startSpinAnimation(imageBg);
            return rootView;
        }
    }

    /**
     * Same layout again, with a cloud icon. It enlarges the icon instead of replacing the
     * background drawable.
     */
    public static class FirstLaunchPage4 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.launch_screen_content2, container, false);
            ImageView image = rootView.findViewById(R.id.image);
            ImageView imageBg = rootView.findViewById(R.id.mGlow);
            image.setImageResource(R.drawable.ic_cloud);
            // Resize Image
            Context context = getContext();
            // getContext() is null when the fragment is not attached to a host. In that case the
            // resize is skipped and the icon keeps the size set in the layout.
            if (context != null) {
                int size = CommonUtils.dpToPx(getContext(), 100.0);
                // This cast only works while the image's parent in launch_screen_content2 is a
                // RelativeLayout; any other parent type throws ClassCastException here.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.width = size;
                params.height = size;
                image.setLayoutParams(params);
            }
            CommonUtils.startSpinAnimation(imageBg);
            return rootView;
        }
    }

    /**
     * Policy acceptance page. The host registers policyListener and is told whether both
     * checkboxes are ticked each time either one changes.
     */
    public static class FirstLaunchPagePolicy extends Fragment {
        public interface PolicyListener {
            void onPolicyChecked(boolean checked);
        }

        /**
         * Optional. When it is null, the checkbox flags are still updated but nobody is notified,
         * and a listener attached later only hears about the next change.
         */
        public PolicyListener policyListener;
        /**
         * Both flags start false and mirror the checkboxes. The reported value is their logical
         * AND.
         */
        public boolean checkbox1Checked = false;
        public boolean checkbox2Checked = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.launch_screen_policy, container, false);

            // Glow animations
            ImageView rotatingImageView = rootView.findViewById(R.id.mGlow);
            ImageView innerRotatingImageView = rootView.findViewById(R.id.mGlowInner);
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(rotatingImageView, View.ROTATION, 0f, 360f);
            rotationAnimator.setDuration(5000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.start();

            ObjectAnimator innerRotationAnimator = ObjectAnimator.ofFloat(innerRotatingImageView, View.ROTATION, 360f, 0f);
            innerRotationAnimator.setDuration(3500);
            innerRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            innerRotationAnimator.setInterpolator(new LinearInterpolator());
            innerRotationAnimator.start();

            // Set Texts
            TextView privacyText = rootView.findViewById(R.id.text1);
            // On API 24 (N) and above, the flag-taking fromHtml overload is used with compact
            // mode. Older releases only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                privacyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text), Html.FROM_HTML_MODE_COMPACT));
            } else {
                privacyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
            }
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extra "view" is 0 for the privacy text here and 1 for the data policy text
                    // below. This value is what separates the two launches of ActivityTerms.
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 0));
                    // A NullPointerException from getActivity() here is ignored; the activity is already
                    // started, so only the custom transition is lost.
                    try {
                        // Custom open animations replace the default activity transition. This
                        // call must come right after startActivity to take effect.
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignore) {
                    }
                }
            });
            TextView dataPolicyText = rootView.findViewById(R.id.text2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataPolicyText.setText(Html.fromHtml(getString(R.string.data_policy_text), Html.FROM_HTML_MODE_COMPACT));
            } else {
                dataPolicyText.setText(Html.fromHtml(getString(R.string.data_policy_text)));
            }
            dataPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same launch as the privacy text, but with "view" set to 1.
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 1));
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignore) {
                    }
                }
            });

            // Checkbox
            AppCompatCheckBox checkbox1 = rootView.findViewById(R.id.checkbox1);
            // Each checkbox updates its own flag and then reports the combined state. For example,
            // ticking only checkbox1 reports false, then ticking checkbox2 reports true, and
            // unticking checkbox1 again reports false.
            checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkbox1Checked = isChecked;
                    if (policyListener != null)
                        policyListener.onPolicyChecked(checkbox1Checked && checkbox2Checked);
                }
            });
            AppCompatCheckBox checkbox2 = rootView.findViewById(R.id.checkbox2);
            checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkbox2Checked = isChecked;
                    if (policyListener != null)
                        policyListener.onPolicyChecked(checkbox1Checked && checkbox2Checked);
                }
            });

            return rootView;
        }
    }
}
