/*
 * Home menu shown as a carousel. initViews builds the list of WidgetItems, keeping only the ids
 * WGSDK.isEnable accepts, and binds it to a ViewPager whose transformer fades and shrinks the side
 * pages. The id of the centred item is tracked in selectedId. The submit button passes that id to
 * performAction, which checks login, guest status and other conditions before replacing the
 * fragment or calling a WGSDK action. The items list is the single source for the adapter, the
 * page listener and the initial selection.
 */
package com.obmevio.android.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.account.AccountFragment;
import com.obmevio.android.home.activity.ActivityFragment;
import com.obmevio.android.home.bind.BindChoiceFragment;
import com.obmevio.android.home.bonus.BonusFragment;
import com.obmevio.android.home.gift.GiftFragment;
import com.obmevio.android.home.model.WidgetItem;
import com.obmevio.android.home.pay.PayDetailFragment;
import com.obmevio.android.home.question.QuestionFragment;
import com.obmevio.android.home.tasks.TasksFragment;
import com.obmevio.android.record.RecordFragment;
import com.obmevio.android.utility.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetListFragment extends BaseFragment {
    /**
     * Rebuilt on each initViews. The adapter and the page listener index into it by position, so
     * it must not change after setAdapter without notifying the adapter.
     */
    private List<WidgetItem> items;
    /**
     * Holds the id of the item under the pager, not its position. Filtered-out items make the two
     * differ: with id 3 hidden, the item at position 3 has id 4.
     */
    private int selectedId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list_home;
    }

    @Override
    protected void initViews(View view) {
        items = new ArrayList<>();
        // the last argument is the widget id checked by WGSDK.isEnable and handled in performAction
        addItem(R.drawable.ic_account, R.string.wgstring_account_info, 0);
        addItem(R.drawable.ic_list_detail, R.string.wgstring_pay_details, 1);
        addItem(R.drawable.ic_question, R.string.wgstring_request_question_item_title, 2);
        // The share item needs both a non-empty share URL and isEnable(3) to pass.
        if (!TextUtils.isEmpty(WGSDK.get().getFacebookShareUrl())) {
            addItem(R.drawable.ic_firendshare, R.string.wgstring_share_facebook, 3);
        }
        addItem(R.drawable.ic_camera, R.string.wgstring_screen_record, 4);
        addItem(R.drawable.ic_gift, R.string.wgstring_gift_exchange, 5);
        addItem(R.drawable.ic_activity, R.string.wgstring_activity, 6);
        addItem(R.drawable.ic_question, R.string.wgstring_cafe, 7);
        addItem(R.drawable.ic_bonus, R.string.wgstring_bonus, 8);
        addItem(R.drawable.ic_task, R.string.wgstring_task, 9);

        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetListFragment.this.onBack();
            }
        });
        // Home closes the SDK screens and hands over to the host's home listener.
        view.findViewById(R.id.button_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGSDK.get().clickHome();
            }
        });
        
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new WidgetPagerAdapter());

        // Offscreen limit 4 keeps up to four pages on each side of the current one alive, so the
        // neighbours the transformer shrinks stay laid out.
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.list_page_margin));
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage (View page, float position) {
                // Pages half a width or more from centre sit at a fixed 0.2 alpha and 0.6 scale,
                // and closer pages interpolate. For example, position 0.25 gives alpha 1 - 0.4 =
                // 0.6 and scale 1 - 0.2 = 0.8; at exactly 0.5 the formula would reach the same 0.2
                // and 0.6.
                if(Math.abs(position) >= 0.5) {
                    page.setAlpha(0.2F);
                    page.setScaleX(0.6F);
                    page.setScaleY(0.6F);
                } else {
                    page.setAlpha(1.0f - Math.abs(position) * 1.6f);
                    page.setScaleX(1.0f - Math.abs(position) * 0.8f);
                    page.setScaleY(1.0f - Math.abs(position) * 0.8f);
                }
            }
        });
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        viewPager.setCurrentItem(0);

        // Selecting page 0 while it is already current fires no onPageSelected, so selectedId is
        // seeded from the first item here. With an empty list it stays 0, which performAction
        // treats as account info.
        if (!this.items.isEmpty()) {
            this.selectedId = items.get(0).getId();
        }

        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetListFragment.this.performAction(WidgetListFragment.this.selectedId);
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOff, int positionPixelsOff) {

        }

        @Override
        public void onPageSelected(int position) {
            // position indexes items directly, so the pager must show exactly this list.
            final WidgetItem item = items.get(position);
            selectedId = item.getId();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void addItem(int iconRes, int titleRes, int id) {
        // Ids rejected by isEnable are left out entirely, which shifts the positions of every
        // later item.
        if(WGSDK.get().isEnable(id)) {
            this.items.add(new WidgetItem(iconRes, titleRes, id));
        }
    }
    
    /**
     * Pay details, question, gift, bonus and tasks require a logged-in non-guest user: without
     * login a message is shown, and guests get the bind dialog. Account info needs only login,
     * while share, recording, activity and cafe run without checks. Unknown ids do nothing.
     */
    private void performAction(int id) {
        switch (id) {
            case 0: // account info
                
                if (this.userContext.isLoggedIn()) {
                    replaceFragment(AccountFragment.class);
                } else {
                    this.showMessage(getString(R.string.wgstring_not_login));
                }

                break;
            case 1: // pay details

                if (!this.userContext.isLoggedIn()) {
                    this.showMessage(getString(R.string.wgstring_not_login));
                    return;
                }

                if (this.userContext.isGuest()) {
                    this.showGuestDialog();
                    return;
                }

                replaceFragment(PayDetailFragment.class);
                
                break;
            case 2: // question

                if (!this.userContext.isLoggedIn()) {
                    this.showMessage(getString(R.string.wgstring_not_login));
                    return;
                }

                if (this.userContext.isGuest()) {
                    this.showGuestDialog();
                    return;
                }

                long currentTime = System.currentTimeMillis();
                // The unfreeze time is compared in seconds times 1000 against milliseconds. The
                // long literal keeps the product in long: 1700000000 becomes 1700000000000, which
                // would overflow an int.
                if (currentTime > this.userContext.getUnfreezeTime() * 1000l) {
                    replaceFragment(QuestionFragment.class);
                } else {
                    this.showMessage(getString(R.string.wgstring_freeze_question_action));
                }

                break;
            case 3: // facebook share
                WGSDK.get().shareOfWidget();
                break;
            case 4: // screen recording
                replaceFragment(RecordFragment.class);
                break;
            case 5: // gift exchange

                if (!this.userContext.isLoggedIn()) {
                    this.showMessage(getString(R.string.wgstring_not_login));
                    return;
                }

                if (this.userContext.isGuest()) {
                    this.showGuestDialog();
                    return;
                }

                // Only a null role name blocks gift exchange; an empty name passes.
                if (WGSDK.get().getRoleName() == null) {
                    this.showMessage(R.string.wgstring_empty_role_name);
                    return;
                }

                replaceFragment(GiftFragment.class);

                break;
            case 6: // activity
                replaceFragment(ActivityFragment.class);
                break;
            case 7: // cafe
                WGSDK.get().clickCafe();
                break;
            case 8: // bonus
                if (!this.userContext.isLoggedIn()) {
                    this.showMessage(getString(R.string.wgstring_not_login));
                    return;
                }

                if (this.userContext.isGuest()) {
                    this.showGuestDialog();
                    return;
                }

                replaceFragment(BonusFragment.class);

                break;
            case 9: // tasks

                if (!this.userContext.isLoggedIn()) {
                    this.showMessage(getString(R.string.wgstring_not_login));
                    return;
                }

                if (this.userContext.isGuest()) {
                    this.showGuestDialog();
                    return;
                }

                replaceFragment(TasksFragment.class);

                break;
            default:
                
                break;
        }
    }

    /**
     * The dialog has only a positive button; dismissing it does nothing else.
     */
    private void showGuestDialog() {
        DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wgstring_guest_permission_not_allow)
                .setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends two replace broadcasts in order, account screen first and then
                        // bind choice; how they stack depends on the receiver.
                        WidgetListFragment.this.replaceFragment(AccountFragment.class);
                        WidgetListFragment.this.replaceFragment(BindChoiceFragment.class);
                    }
                }));
    }

    private class WidgetPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with a null parent and added to the container below. The view
            // itself is the page key, which isViewFromObject compares by identity.
            final View contentView = getActivity().getLayoutInflater().inflate(R.layout.item_content, null);
            
            final WidgetItem item = items.get(position);
            
            ImageView imageView = contentView.findViewById(R.id.imageview_icon);
            imageView.setImageResource(item.getIconRes());
            imageView.setTag(position);

            TextView textView = contentView.findViewById(R.id.textview_title);
            textView.setText(getString(item.getTitleRes()));

            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View)object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
