/*
 * Runs the home screen. Two tab fragments share one container and are switched by showing one and
 * hiding the other, while a question overlay with an input field sits above them. A TextWrapper
 * event from EventBus opens the overlay, keeps the event's text as the input's tag and raises the
 * keyboard. Submitting by Enter or the fire button closes the overlay, sends the tag and the typed
 * text in a CreateQuestionRequest, then plays an animation and vibrates. Layout changes of the
 * content view show when the keyboard closes, and that also closes the overlay. The views looked
 * up in initViews must exist before initData and initListeners use them.
 */
package com.yixia.homelibrary.activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.airbnb.lottie.LottieAnimationView;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.LikeEvent;
import com.yixia.homelibrary.model.TextWrapper;
import com.yixia.homelibrary.request.CreateQuestionRequest;
import com.yixia.homelibrary.fragment.FoundFragment;
import com.yixia.homelibrary.fragment.RecommendFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.garvoza.base.base.BaseFragmentActivity;

/**
 * 主页
 */
public class IndexActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * 推荐tab
     */
    private TextView recommendTab;
    /**
     * Lottie icon of the recommend tab; this icon, not the TextView label, receives clicks, and
     * onClick maps them to tab 0.
     */
    private LottieAnimationView recommendAnim;
    /**
     * 发现tab
     */
    private TextView foundTab;
    /**
     * Lottie icon of the found tab; onClick maps its clicks to tab 1.
     */
    private LottieAnimationView foundAnim;
    /**
     * 推荐tab内容
     */
    private RecommendFragment recommendFragment;
    /**
     * 发现tab内容
     */
    private FoundFragment foundFragment;
    /**
     * 提问区域
     */
    private RelativeLayout requestLayout;
    /**
     * 提问输入框
     */
    private EditText requestInput;
    /**
     * 发射按钮
     */
    private TextView fireButton;
    /**
     * 提问动画
     */
    private LottieAnimationView questionAnim;
    /**
     * 内容区域view
     */
    private View contentView;
    /**
     * 屏幕的高度
     */
    private int screenHeight = 0;
    /**
     * 获取键盘高度的临界值
     */
    private int keyboardThreshold = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_index;
    }

    @Override
    protected void initViews() {
        recommendTab = (TextView) findViewById(R.id.tv_recommend);
        foundTab = (TextView) findViewById(R.id.tv_found);
        recommendAnim = (LottieAnimationView) findViewById(R.id.lav_recommend);
        foundAnim = (LottieAnimationView) findViewById(R.id.lav_found);
        questionAnim = (LottieAnimationView) findViewById(R.id.lav_question);
        requestLayout = (RelativeLayout) findViewById(R.id.layout_request);
        requestInput = (EditText) findViewById(R.id.et_request);
        fireButton = (TextView) findViewById(R.id.tv_fire);
        // The activity's content frame; onLayoutChange watches its bottom edge to tell when the
        // soft keyboard opens or closes.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // A bottom edge change larger than a third of the screen counts as the keyboard, so a 1920
        // px screen gives a 640 px threshold.
        keyboardThreshold = screenHeight / 3;
    }

    @Override
    protected void initData() {
        recommendFragment = new RecommendFragment();
        foundFragment = new FoundFragment();
        // Both fragments are added once here and afterwards only shown or hidden, so each keeps
        // its state across tab switches.
        addFragments();
        // Starts with recommend selected, which matches the found fragment that addFragments
        // hides.
        updateTabs(0);
    }

    @Override
    protected void initListeners() {
        // onQuestion receives the item's question button through EventBus.
        EventBus.getDefault().register(this);
        // onClick tells the two icons apart by view id.
        recommendAnim.setOnClickListener(this);
        foundAnim.setOnClickListener(this);
        //回车键：点击发射按钮
        requestInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the EditText still handle the key after submitRequest has
                // run.
                // Only the key press, not its release, so one Enter sends one question.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitRequest();
                }
                return false;
            }
        });
        requestInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the fire colour always follows the current text.
                updateFireColor(editable);
            }
        });
        //点击提问区域的时候，隐藏键盘，取消提问布局
        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reached through performClick from submitRequest and onLayoutChange, so
                // every way of closing the overlay hides the keyboard first.
                hideKeyboard();
                requestLayout.setVisibility(View.GONE);
            }
        });
        //提问动画
        questionAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The question animation is visible only while it plays and is gone once it ends.
                questionAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                questionAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        //发射按钮：点击发射按钮
        fireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the Enter key, so both ways of sending share the empty-text check.
                submitRequest();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lav_recommend) {
            switchTab(0);
        } else if (view.getId() == R.id.lav_found) {
            switchTab(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in initListeners, so the bus no longer delivers onQuestion to
        // this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that onLayoutChange can close the overlay when the keyboard
        // goes down.
        if (contentView != null) {
            contentView.addOnLayoutChangeListener(this);
        }
    }

    /**
     * 更新发射按钮颜色
     */
    private void updateFireColor(Editable editable) {
        // Uses trimmed text, so whitespace alone counts as empty and gets the unselected colour,
        // matching submitRequest, which ignores such input.
        if (TextUtils.isEmpty(editable.toString().trim())) {
            fireButton.setTextColor(getResources().getColor(R.color.home_tab_select_no));
        } else {
            fireButton.setTextColor(getResources().getColor(R.color.home_rocket_fire_red));
        }
    }

    /**
     * 把两个tab内容add到[内容区域]
     */
    private void addFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_content, recommendFragment);
        transaction.add(R.id.layout_content, foundFragment);
        // Found is hidden in the same transaction as the adds, so it is never drawn over
        // recommend; commitAllowingStateLoss does not throw if the activity state has already been
        // saved.
        transaction.hide(foundFragment).commitAllowingStateLoss();
    }

    /**
     * 切换tab
     */
    private void switchTab(int index) {
        // Tapping the tab that is already on screen refreshes it and returns, with no transaction,
        // no player stop and no tab animation.
        if (index == 0 && recommendFragment.isVisible()) {
            recommendFragment.autoRefresh();
            return;
        } else if (index == 1 && foundFragment.isVisible()) {
            foundFragment.autoRefresh();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            // show and hide keep both fragments attached, so switching back does not recreate
            // them.
            transaction.show(recommendFragment).hide(foundFragment).commitAllowingStateLoss();
        } else {
            transaction.show(foundFragment).hide(recommendFragment).commitAllowingStateLoss();
        }
        // After a real switch, the current player is stopped if it is playing.
        ManualPlayer player = VideoPlayerManager.getInstance().getVideoPlayer();
        if (player != null && player.isPlaying()) {
            player.onStop();
        }
        updateTabs(index);
    }

    /**
     * 更新tab
     */
    private void updateTabs(int index) {
        // Index 0 selects recommend and 1 selects found; the same call deselects the other tab.
        updateRecommendTab(index == 0);
        updateFoundTab(1 == index);
    }

    /**
     * 更新推荐tab
     */
    private void updateRecommendTab(boolean isSelect) {
        int color = isSelect ? R.color.home_tab_select_yes : R.color.home_tab_select_no;
        recommendTab.setTextColor(getResources().getColor(color));
        if (isSelect) {
            // A selected tab plays progress 0 to 0.32 and a deselected one plays 0.31 to 1.
            // playAnimation() then plays the chosen range.
            recommendAnim.setMinAndMaxProgress(0, 0.32f);
        } else {
            // The two ranges overlap between 0.31 and 0.32, so the deselect part starts just
            // before the point where the select part ends.
            recommendAnim.setMinAndMaxProgress(0.31f, 1);
        }
        recommendAnim.playAnimation();
    }

    /**
     * 更新发现tab
     */
    private void updateFoundTab(boolean isSelect) {
        int color = isSelect ? R.color.home_tab_select_yes : R.color.home_tab_select_no;
        foundTab.setTextColor(getResources().getColor(color));
        if (isSelect) {
            foundAnim.setMinAndMaxProgress(0, 0.32f);
        } else {
            foundAnim.setMinAndMaxProgress(0.31f, 1);
        }
        foundAnim.playAnimation();
        // Only the found fragment is told whether it is selected.
        foundFragment.postScrollEvent(isSelect);
    }

    /**
     * 点击发射按钮
     */
    private void submitRequest() {
        String request = requestInput.getText().toString().trim();
        // Empty or blank input does nothing: the overlay stays open and no request is sent.
        if (TextUtils.isEmpty(request)) {
            return;
        }
        // Closes the overlay through requestLayout's click listener. The text is not cleared here,
        // so postRequest can still read it; the next onQuestion clears it.
        requestLayout.performClick();
        postRequest();
        startVibration();
    }

    /**
     * 响应提问
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestion(TextWrapper event) {
        // A null event, or one with empty text, leaves the overlay as it is.
        if (event == null) {
            return;
        }
        String question = event.getText();
        if (TextUtils.isEmpty(question)) {
            return;
        }
        requestLayout.setVisibility(View.VISIBLE);
        // Clears any text left from an earlier question, and the tag is replaced by the new
        // event's text.
        requestInput.setText("");
        requestInput.setTag(question);
        //弹出键盘
        showKeyboardDelayed();
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(requestInput.getWindowToken(), 0);
    }

    /***
     * 延迟弹出键盘
     */
    private void showKeyboardDelayed() {
        // Runs 200 ms later on the UI thread, after onQuestion has made the overlay visible, then
        // focuses the input and asks for the soft keyboard.
        requestInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(requestInput, 0);
            }
        }, 200);
    }

    /**
     * 上报服务器
     */
    private void postRequest() {
        if (requestInput == null) {
            return;
        }
        // Both values are read now and captured as finals, so the callback uses what was submitted
        // even if the input changes before the reply.
        final String question = requestInput.getText().toString().trim();
        // The tag is set by onQuestion; if none was set it is null and is passed on as null.
        final String tag = (String) requestInput.getTag();
        CreateQuestionRequest request = new CreateQuestionRequest() {
            @Override
            public void onResult(boolean success, String msg, Object data) {
                if (success) {
                    // On success the tag and the text are broadcast as a LikeEvent; a failed
                    // request posts nothing.
                    EventBus.getDefault().post(new LikeEvent(tag, 0, 3, question));
                }
            }
        };
        request.createQuestion(tag, question);
    }

    /**
     * 震动
     */
    private void startVibration() {
        //动画
        questionAnim.playAnimation();
        //震动
        final Timer timer = new Timer();
        // The vibration starts 900 ms after the question animation and lasts 500 ms. It runs on
        // the Timer's own thread, and each submit creates a new Timer, cancelled by its task so
        // that thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) activity.getSystemService
                        (activity.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                timer.cancel();
            }
        }, 900);
    }

    /**
     * Description：此方法用于监听键盘弹起或收起的变化
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //键盘弹起（oldBottom - bottom > keyboardThreshold）
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            //键盘弹起时不处理
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            //键盘收起时隐藏提问区域
            if (requestLayout.getVisibility() == View.VISIBLE) {
                // Worked example of the keyboard closing: with a 640 px threshold, a bottom edge
                // moving from 1100 to 1800 grows by 700, so a visible overlay is closed the same
                // way as a tap on it. Zero bottoms, as on a first layout, are skipped.
                requestLayout.performClick();
            }
        }
    }
}
