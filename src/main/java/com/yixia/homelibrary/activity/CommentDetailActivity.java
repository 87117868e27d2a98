/*
 * Shows one article's comment thread, with the article summary in a title header and a paged list
 * of comments below it. loadData starts the article request and a page request together.
 * commentLoader allows only one page request at a time, and page tracks the next page to fetch.
 * replyDepth and parentId hold the target of the next comment. They are set by the comment button
 * for a top-level comment or by tapping a comment to reply, and the send button reads them.
 * KeyboardHelper watches layout changes to toggle the input bar and background as the soft
 * keyboard appears, and dispatchTouchEvent hides the keyboard on a touch outside the input bar.
 */
package com.yixia.homelibrary.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.bean.CommentBean;
import com.yixia.hflbaselibrary.bean.MemberInfo;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.CommentAdapter;
import com.yixia.homelibrary.bean.CommentListBean;
import com.yixia.homelibrary.model.LikeEvent;
import com.yixia.homelibrary.request.ArticleRequest;
import com.yixia.homelibrary.request.CommentVoteRequest;
import com.yixia.homelibrary.request.CreateCommentRequest;
import com.yixia.homelibrary.request.PostCommentListRequest;
import com.yixia.homelibrary.view.CommentDetailTitleLayout;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.garvoza.base.base.BaseActivity;
import com.yixia.hflbaselibrary.recycler.OnItemClickListener;
import com.yixia.hflbaselibrary.recycler.OnLoadMoreListener;
import tv.garvoza.base.view.HeaderView;

/**
 * 评论详情页
 */
public class CommentDetailActivity extends BaseActivity {

    public HeaderView header;
    public CommentDetailTitleLayout titleLayout;
    public RecyclerView recyclerView;
    public Button commentButton;
    private EditText editText;
    private KeyboardHelper keyboardHelper;
    private RelativeLayout inputLayout;
    private Button sendButton;
    /**
     * Next page number to request. It is 1-based; a failed request leaves it where it was.
     */
    private int page;
    private String articleId;
    private CommentAdapter commentAdapter;
    private View bgView;
    /**
     * replyDepth and parentId describe where the next sent comment goes: 0 and 0 for a top-level
     * comment, or the tapped comment's depth plus one and its id.
     */
    private int replyDepth;
    private int parentId;
    /**
     * Non-null while a page request is outstanding; loadComments returns at once in that case, so
     * a refresh or load-more asked for meanwhile is dropped rather than queued.
     */
    private PostCommentListRequest commentLoader;
    private LinearLayout noDataLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected boolean initOnCreate() {
        this.readIntentExtras();
        return true;
    }

    private void readIntentExtras() {
        articleId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews() {
        header = (HeaderView) findViewById(R.id.hv_header);
        recyclerView = (RecyclerView) findViewById(R.id.rv_tree);
        commentButton = (Button) findViewById(R.id.ib_send_comment);

        editText = (EditText) findViewById(R.id.et_edittex);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_edittext);
        sendButton = (Button) findViewById(R.id.btn_send);
        bgView = findViewById(R.id.view_bg);

        noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);
    }

    @Override
    protected void setupViews() {
        header.setTitle(getString(R.string.CommentDetailA_title));
        header.setLeftButton(R.drawable.btn_back_n, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDetailActivity.this.finish();
            }
        });

        keyboardHelper = new KeyboardHelper(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(this);
        // Load-more stays off until a returned page turns it on.
        commentAdapter.setLoading(false);
        recyclerView.setAdapter(this.commentAdapter);

        titleLayout = new CommentDetailTitleLayout(this);
        commentAdapter.addHeaderView(titleLayout);

        // The first load replaces the list from page 1 and asks loadRecommend to open the input
        // box if the article has no comments.
        loadData(true, true);
    }

    private void loadComments(final boolean refresh) {
        if (commentLoader != null) {
            return;
        }
        // The value from before this call is kept so a failed request can put page back, including
        // a refresh that reset it to 1.
        final int lastPage = page;
        if (refresh) {
            page = 1;
        }

        if (titleLayout != null && refresh) {
            titleLayout.showRefreshing();
        }

        commentLoader = new PostCommentListRequest() {
            @Override
            public void onResult(boolean success, String message, CommentListBean commentListBean) {
                // The refreshing state ends on success and on failure alike.
                if (titleLayout != null && refresh) {
                    titleLayout.stopRefreshing();
                }
                // A null bean or null list is handled like a failed request: page is restored and
                // the message is shown.
                if (success && commentListBean != null && commentListBean.getList() != null) {
                    if (refresh) {
                        commentAdapter.clear();
                    }

                    commentAdapter.addAll(commentListBean.getList());
                    if (commentListBean != null && commentListBean.getList() != null && !commentListBean.getList().isEmpty()) {
                        // A page of 20 or more is taken to mean more may follow: 20 returned keeps
                        // load-more on, 7 turns it off.
                        commentAdapter.setLoading(commentListBean.getList().size() >= 20);
                    } else {
                        commentAdapter.setLoading(false);
                    }
                    commentAdapter.notifyDataSetChanged();
                } else {
                    // The failed page is asked for again by the next load.
                    page = lastPage;
                    ToastUtils.show(CommentDetailActivity.this, message);
                }
                commentLoader = null;
                // Runs after commentLoader is cleared, in both outcomes, so the empty-state view
                // matches the list after every page response.
                updateEmptyView();
            }
        };
        // The current page is sent and then incremented, so a refresh sends "1" and leaves page at
        // 2 (until a failure puts it back).
        commentLoader.loadPostComments(articleId, String.valueOf(page++), String.valueOf(20));
    }

    private void loadRecommend(final boolean scrollToCommentEdit) {
        new ArticleRequest() {
            @Override
            public void onResult(boolean success, String message, RecommendBean recommendBean) {
                // The result is handed to the title layout even when the request failed or
                // returned null.
                titleLayout.setNewsContentBean(recommendBean);

                // Only on the first load, and only when the article reports zero comments, the
                // comment button is clicked for the user 200 ms later on the UI thread, opening
                // the input bar and keyboard.
                if (scrollToCommentEdit && recommendBean != null && recommendBean.getComment_num() == 0) {
                    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(5);
                    scheduledExecutorService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentButton.performClick();
                                }
                            });
                        }
                    }, 200, TimeUnit.MILLISECONDS);
                    // The scheduled click still runs; the pool's thread ends after it.
                    scheduledExecutorService.shutdown();
                }
            }
        }.loadArticle(articleId + "");
    }

    @Override
    protected void initListeners() {
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the reply target so the next send is a top-level comment.
                replyDepth = 0;
                parentId = 0;
                setInputVisible(true);
                showKeyboard();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replyDepth and parentId are read at send time, so whichever of the comment
                // button or a comment tap came last decides the target.
                sendComment(2, replyDepth, articleId, parentId, editText.getText().toString());
            }
        });

        commentAdapter.attachRecyclerView(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommentBean commentBean = commentAdapter.getItem(position);
                // For example, depth "1" and id "42" give replyDepth 2 and parentId 42. If depth
                // parses but id does not, replyDepth is already changed, the error is printed and
                // the input bar is not opened.
                try {
                    replyDepth = Integer.parseInt(commentBean.getDepth());
                    replyDepth++;
                    parentId = Integer.parseInt(commentBean.getId());
                    setInputVisible(true);
                    showKeyboard();
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }
        });

        commentAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });

        commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onUpClick(int position, int ups) {
                // Up acts as a toggle: an existing up vote is undone with -1, an existing down
                // vote makes the click do nothing, and otherwise 1 is sent.
                CommentBean commentBean = commentAdapter.getItem(position);
                if (commentBean.getVote() == 1) {
                    voteComment(commentBean.getId(), -1, commentBean, position, ups);
                } else if (commentBean.getVote() == 2) {
                    ;
                } else {
                    voteComment(commentBean.getId(), 1, commentBean, position, ups);
                }
            }

            @Override
            public void onDownClick(int position, int downs) {
                CommentBean commentBean = commentAdapter.getItem(position);

                // Mirror of the up case: an existing down vote is undone with -2, an existing up
                // vote blocks the click, and otherwise 2 is sent.
                if (commentBean.getVote() == 2) {
                    voteComment(commentBean.getId(), -2, commentBean, position, downs);
                } else if (commentBean.getVote() == 1) {
                    ;
                } else {
                    voteComment(commentBean.getId(), 2, commentBean, position, downs);
                }
            }

            @Override
            public void onReplyClick(int position) {

            }
        });

        titleLayout.setOnCallBack(new CommentDetailTitleLayout.CommentClickListener() {
            @Override
            public void onCommentClick() {
                // Reloads the article and the first comment page without opening the input box.
                loadData(true, false);
            }

            @Override
            public void onContentClick() {
                CommentDetailActivity.this.finish();
            }
        });
    }

    /**
     * The two requests are started independently; neither waits for the other.
     */
    private void loadData(boolean refresh, boolean scrollToCommentEdit) {
        loadRecommend(scrollToCommentEdit);
        loadComments(refresh);
    }


    /**
     * Vote codes are 1 up, 2 down, and -1/-2 to undo them. The count parameter carries the ups or
     * the downs count, whichever was clicked. On success the count is adjusted locally, e.g. ups 5
     * with vote 1 stores "6".
     */
    private void voteComment(String commentId, final int vote, final CommentBean commentBean, final int position, final int count) {
        new CommentVoteRequest() {
            @Override
            public void onResult(boolean success, String message, Object data) {
                ToastUtils.show(CommentDetailActivity.this, message);
                // The local count and vote change only when the server took the vote.
                if (!success) {
                    return;
                }
                // Undo example: vote -1 with ups 5 stores "4" and clears the vote to 0.
                if (vote == -1) {
                    commentBean.setUps(count - 1 + "");
                    commentBean.setVote(0);
                } else if (vote == -2) {
                    commentBean.setDowns(count - 1 + "");
                    commentBean.setVote(0);
                } else if (vote == 1) {
                    commentBean.setUps(count + 1 + "");
                    commentBean.setVote(1);
                } else if (vote == 2) {
                    commentBean.setDowns(count + 1 + "");
                    commentBean.setVote(2);
                }
                if (commentAdapter != null) {
                    commentAdapter.notifyItemChanged(position);
                }
                ;
            }
        }.voteComment(articleId, commentId, vote);
    }

    private void sendComment(int type, final int replyDepth, String articleId, final int parentId, final String content) {
        // Only null or zero-length text is rejected here; text made only of spaces is still sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, getString(R.string.CommentDetailA_comment_empty));
            return;
        }

        new CreateCommentRequest() {
            @Override
            public void onResult(boolean success, String message, Object data) {
                if (success == true) {
                    ToastUtils.show(CommentDetailActivity.this, getString(R.string.CommentDetailA_send_commdent_sucess));
                    hideKeyboard();
                    editText.setText("");
                    // The returned id must print as a number; a value such as 123.0 goes through
                    // Double and becomes 123.
                    int id = new Double(data.toString()).intValue();
                    addLocalComment(replyDepth, parentId, content, id);
                    if (success == true) {
                        // Posted only after the comment has been added to the local list, carrying
                        // this activity's article id.
                        EventBus.getDefault().post(new LikeEvent(CommentDetailActivity.this.articleId, 0, 2, null));
                    }
                } else {
                    ToastUtils.show(CommentDetailActivity.this, message);
                }
            }
        }.createComment(type, replyDepth, articleId, parentId, content);
    }

    /**
     * Builds the new comment locally from the values just sent, so it shows without reloading the
     * list. The creation time is in seconds and the nickname is fixed.
     */
    private void addLocalComment(int replyDepth, int parentId, String content, int id) {
        CommentBean commentBean = new CommentBean();
        commentBean.setDepth("" + replyDepth);
        commentBean.setFid("" + parentId);
        commentBean.setContent(content);
        commentBean.setId("" + id);
        commentBean.setCreatetime("" + System.currentTimeMillis() / 1000);

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setNickname("菠萝友");
        commentBean.setMember_info(memberInfo);

        commentAdapter.addItem(commentBean);
        commentAdapter.notifyDataSetChanged();

        updateEmptyView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches inside the input bar go through untouched, so editing and the send button keep
        // working while the keyboard is up.
        if (isTouchInsideInput(event)) {
            return super.dispatchTouchEvent(event);
        }

        // A touch-down outside the input bar while the keyboard is shown only hides the keyboard
        // and is not passed on to other views.
        if (event.getAction() == MotionEvent.ACTION_DOWN && keyboardHelper.keyboardShown) {
            hideKeyboard();
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setInputVisible(boolean show) {
        inputLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        commentButton.setVisibility(show ? View.GONE : View.VISIBLE);

        // The no-data view appears only when the input bar is hidden and the adapter reports
        // exactly one item; setupViews adds the title layout as a header.
        noDataLayout.setVisibility((!show && commentAdapter.getItemCount() == 1) ? View.VISIBLE : View.GONE);

        if (show) {
            editText.requestFocus();
        }
    }

    public void setBgVisible(boolean show) {
        bgView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        editText.requestFocus();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private boolean isTouchInsideInput(MotionEvent event) {
        int[] insertLocation = new int[2];
        inputLayout.getLocationOnScreen(insertLocation);
        int insertLeft = insertLocation[0];
        int insertTop = insertLocation[1];

        // Edges count as inside: a point exactly on the bar's border returns true.
        if ((event.getX() < insertLeft) ||
                (event.getX() > insertLeft + inputLayout.getWidth()) ||
                (event.getY() < insertTop) ||
                (event.getY() > insertTop + inputLayout.getHeight())) {
            return false;
        }
        return true;
    }

    private void updateEmptyView() {
        // Same one-item rule as setInputVisible, but without regard to whether the input bar is
        // showing.
        noDataLayout.setVisibility((commentAdapter.getItemCount() == 1) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Infers whether the soft keyboard is up by comparing the window's visible frame height with
     * the root view height. It drives the activity's input bar and background from that result.
     * The activity is held weakly, and keyboardShown is read by dispatchTouchEvent.
     */
    public static class KeyboardHelper {
        private int lastVisibleHeight;
        private View contentView;
        private WeakReference<CommentDetailActivity> activityRef;
        private boolean keyboardShown;

        public KeyboardHelper(CommentDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            FrameLayout contentContainer = (FrameLayout) activity.findViewById(android.R.id.content);
            if (contentContainer == null) {
                return;
            }
            // contentView is the first child of the content frame. If there is none when the
            // helper is built, onLayoutChanged never acts.
            if (contentContainer.getChildCount() > 0) {
                contentView = contentContainer.getChildAt(0);
            }
            if (contentContainer.getViewTreeObserver() != null) {
                ViewTreeObserver vto = contentContainer.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                KeyboardHelper.this.onLayoutChanged();
                            }
                        }
                );
            }
        }

        private void onLayoutChanged() {
            if (contentView == null) {
                return;
            }
            int currentVisibleHeight = getVisibleHeight();
            // Layout passes that leave the visible height unchanged are ignored, so the input bar
            // is toggled only on real height changes.
            if (currentVisibleHeight != lastVisibleHeight) {
                int screenHeight = contentView.getRootView().getHeight();
                int heightDiff = screenHeight - currentVisibleHeight;
                // More than a quarter of the screen hidden counts as keyboard shown. With a root
                // height of 2000, a visible height of 1200 gives 800 > 500 (shown), while 1900
                // gives 100 (hidden).
                if (heightDiff > screenHeight / 4) {
                    keyboardShown = true;
                    activityRef.get().setInputVisible(true);
                    activityRef.get().setBgVisible(true);
                } else {
                    keyboardShown = false;
                    activityRef.get().setInputVisible(false);
                    activityRef.get().setBgVisible(false);
                }

                lastVisibleHeight = currentVisibleHeight;
            }
        }

        /**
         * 获取非键盘遮盖的区域高度
         */
        private int getVisibleHeight() {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            return rect.bottom - rect.top;
        }
    }
}
