/*
 * Shows a member-message screen whose only action is its close button. Tapping the button finishes
 * the activity and swaps the default exit transition for the module's message animations.
 */
package com.yixia.homelibrary.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.yixia.homelibrary.R;

import tv.garvoza.base.base.AppBaseActivity;

public class MemberMessageActivity extends AppBaseActivity {
    private TextView closeButton;
    private DrawerLayout drawerLayout;

    @Override
    protected void initListeners() {
        closeButton.setOnClickListener(this);
    }

    @Override
    protected boolean initOnCreate() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_message;
    }

    @Override
    protected void initViews() {
        closeButton = (TextView) findViewById(R.id.miss_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.miss_view) {
            // overridePendingTransition is called right after finish, so the given enter and exit
            // animations replace the default ones for this close.
            finish();
            overridePendingTransition(R.anim.anim_message_in_trans, R.anim.anim_message_out_trans);
        }
    }
}
