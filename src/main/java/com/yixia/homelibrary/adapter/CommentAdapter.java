/*
 * Shows threaded comments as one flat list, each row drawn with tree lines that show its depth and
 * its place among its siblings. Every add goes through flattenComments and then linkParents.
 * flattenComments puts the new beans into the list from getData() and rewrites that list in
 * depth-first order. linkParents then sets each bean's parent and its is_last_node flag, which
 * drawTreeLines reads while binding. The line bitmaps are built in a posted Runnable, once the row
 * has measured heights. Taps on the user area and the vote counts go to the optional
 * CommentActionListener.
 */
package com.yixia.homelibrary.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.hflbaselibrary.bean.CommentBean;
import com.yixia.hflbaselibrary.bean.MemberInfo;
import com.yixia.homelibrary.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.yixia.hflbaselibrary.recycler.HeaderLoadMoreAdapter;
import tv.garvoza.base.util.NumberFormatUtil;
import tv.garvoza.base.util.TimeFormatUtil;

public class CommentAdapter extends HeaderLoadMoreAdapter<CommentBean, CommentAdapter.CommentViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
        // The inflater is fetched once here and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CommentViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_comment_view, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void addItem(CommentBean item) {
        // A single comment is put through the same flatten-and-link pass as a batch, so it lands
        // under its parent and not at the end of the list.
        List<CommentBean> data = new ArrayList<>();
        data.add(item);
        flattenComments(data);
        // Linking has to run after flattening, because is_last_node depends on the final order of
        // siblings.
        linkParents(getData());
    }

    @Override
    public void addAll(Collection<? extends CommentBean> dataList) {
        flattenComments(dataList);
        linkParents(getData());
    }


    @Override
    public void onBindItemViewHolder(final CommentViewHolder holder, final int position) {
        final CommentBean comment = getItem(position);
        if (comment == null) {
            return;
        }
        // A comment without member info is bound like one with neither avatar nor name, so a
        // recycled row keeps nothing of the comment it showed before.
        if (comment.getMember_info() == null) {
            comment.setMember_info(new MemberInfo());
        }
        //设置评论人的头像
        if (!TextUtils.isEmpty(comment.getMember_info().getAvatar())) {
            holder.userIcon.setImageURI(Uri.parse(comment.getMember_info().getAvatar()));
        } else {
            holder.userIcon.setImageURI((Uri) null);
        }
        //设置评论人的名字
        if (!TextUtils.isEmpty(comment.getMember_info().getNickname())) {
            holder.nameText.setText(comment.getMember_info().getNickname());
        } else {
            holder.nameText.setText("");
        }
        //设置评论的时间
        long createTime = 0;
        try {
            // If createtime is missing or not numeric, 0 is passed to the time formatter.
            createTime = Long.parseLong(comment.getCreatetime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.timeText.setText(TimeFormatUtil.format(createTime));
        //设置热门的显示
        boolean isHot = "1".equals(String.valueOf(comment.getIs_sup()));
        holder.labelImage.setVisibility(isHot ? View.VISIBLE : View.GONE);

        //点赞，踩的数字和UI变化
        int ups = 0;
        try {
            ups = Integer.parseInt(comment.getUps());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int downs = 0;
        try {
            downs = Integer.parseInt(comment.getDowns());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A vote of 1 shows the pressed up icon and a vote of 2 the pressed down icon; any other
        // value leaves both unpressed.
        boolean vote1 = comment.getVote() == 1;
        boolean vote2 = comment.getVote() == 2;
        if (vote1) {
            Drawable drawable_vote1 = context.getResources().getDrawable(R.drawable.comment_detail_up_press);
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set to its minimum size.
            drawable_vote1.setBounds(0, 0, drawable_vote1.getMinimumWidth(), drawable_vote1.getMinimumHeight());
            holder.upText.setCompoundDrawables(drawable_vote1, null, null, null);
        } else {
            Drawable drawable_vote1 = context.getResources().getDrawable(R.drawable.comment_detail_up);
            drawable_vote1.setBounds(0, 0, drawable_vote1.getMinimumWidth(), drawable_vote1.getMinimumHeight());
            holder.upText.setCompoundDrawables(drawable_vote1, null, null, null);
        }
        if (vote2) {
            Drawable drawable_vote2 = context.getResources().getDrawable(R.drawable.comment_detail_down_press);
            drawable_vote2.setBounds(0, 0, drawable_vote2.getMinimumWidth(), drawable_vote2.getMinimumHeight());
            holder.downText.setCompoundDrawables(drawable_vote2, null, null, null);
        } else {
            Drawable drawable_vote2 = context.getResources().getDrawable(R.drawable.comment_detail_down);
            drawable_vote2.setBounds(0, 0, drawable_vote2.getMinimumWidth(), drawable_vote2.getMinimumHeight());
            holder.downText.setCompoundDrawables(drawable_vote2, null, null, null);
        }

        //数字通过NumberFormat转换一下
        holder.upText.setText(NumberFormatUtil.format(ups));
        holder.downText.setText(NumberFormatUtil.format(downs));
        holder.commentText.setText(comment.getContent());

        //分割线的计算
        bindPadding(holder, position);
        bindDepthLines(holder, position, comment);

        //点击事件
        bindActions(holder, position);
    }


    /**
     * 设置padding
     */
    private void bindPadding(CommentViewHolder holder, int position) {
        //如果是第二条显示16dp
        if (position == 1) {
            holder.contentLayout.setPadding(DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 16),
                    DensityUtil.dp2px(context, 16), DensityUtil.dp2px(context, 0));
        } else {
            holder.contentLayout.setPadding(DensityUtil.dp2px(context, 0), 0, DensityUtil.dp2px(context, 16),
                    DensityUtil.dp2px(context, 0));
        }
    }

    private void bindDepthLines(final CommentViewHolder holder, final int position, final CommentBean comment) {
        //分割线的树状图计算
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.leftLayout.getLayoutParams();
        //当前评论的深度
        int depth = 0;
        try {
            // If depth cannot be parsed it falls back to 0, which gives a zero-width left column
            // and no tree bitmap.
            depth = Integer.parseInt(comment.getDepth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置左边的间距，25dp=一个树状图的正方形
        final float depthWidth = depth * DensityUtil.dp2px(context, 25);
        params.width = (int) (depthWidth);
        holder.leftLayout.setLayoutParams(params);

        // depth is reassigned inside the try, so a final copy is needed before the anonymous
        // Runnable can capture it.
        final int depthCopy = depth;
        // Posting delays the drawing until after layout, so the measured heights of root and
        // bottomLayout are known; at bind time they can still be 0.
        holder.root.post(new Runnable() {
            @Override
            public void run() {
                Bitmap treeLines = drawTreeLines(depthCopy, depthWidth, holder.root.getMeasuredHeight(), position);
                if (treeLines != null) {
                    holder.leftLayout.setBackgroundDrawable(new BitmapDrawable(treeLines));
                } else {
                    // A transparent background replaces the bitmap a recycled row may still hold
                    // from its last comment.
                    holder.leftLayout.setBackgroundResource(R.color.transparent);
                }

                Bitmap verticalLine = drawVerticalLine(holder.bottomLayout.getMeasuredHeight(), isNewParent(comment, position), isLastOfParent(comment, position));
                if (verticalLine != null) {
                    holder.verticalLayout.setBackgroundDrawable(new BitmapDrawable(verticalLine));
                } else {
                    holder.verticalLayout.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }

    /**
     * Returns false only when both fids parse and this fid is no greater than the next row's; for
     * example fid 5 followed by 7 gives false, and 7 followed by 5 gives true.
     */
    private boolean isLastOfParent(CommentBean comment, int position) {
        int fid = -1;
        int nextFid = -1;
        try {
            // nextFid is parsed before fid, so if the next row fails here, fid also stays -1.
            nextFid = Integer.parseInt(getItem(position + 1).getFid());
            fid = Integer.parseInt(comment.getFid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //不是同一个父节点
        if (!(fid <= nextFid && fid != -1 && nextFid != -1)) {
            // This is also the result when the next row cannot be read or parsed, because both
            // values then stay -1.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the next row has the same fid or when either fid cannot be parsed; for
     * example 4 followed by 4 gives true, and 4 followed by 9 gives false.
     */
    private boolean isNewParent(CommentBean comment, int position) {
        int fid = -1;
        int nextFid = -1;
        try {
            nextFid = Integer.parseInt(getItem(position + 1).getFid());
            fid = Integer.parseInt(comment.getFid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fid == nextFid || fid == -1 || nextFid == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives back null when getItem throws for this position, instead of letting the exception
     * through.
     */
    private CommentBean getCommentAt(int position) {
        CommentBean comment = null;
        try {
            comment = getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * 画出树形线
     */
    public Bitmap drawTreeLines(int depth, float width, float height, int position) {
        // When it returns null, the caller clears the left background to transparent.
        if (depth <= 0 || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Resources r = context.getResources();
        // The tree is a row of square cells, each cellWidth wide, with lines centred in them; cell
        // d has its centre at split_cellWidth + d * cellWidth.
        float cellWidth = DensityUtil.dp2px(context, 25);
        float split_cellWidth = cellWidth / 2;
        int linesColor = r.getColor(R.color.black);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(0.5f);//线的宽度
        paint.setColor(linesColor);
        paint.setAntiAlias(true);

        //画垂直的线
        float stopX = split_cellWidth;
        // The walk starts at this comment's immediate parent and moves up one level on each column
        // that is not the last.
        CommentBean temporyParent = getCommentAt(position).getParent();//向上遍历节点
        for (int d = 0; d < depth; d++) {
            stopX = split_cellWidth + d * cellWidth;
            // The ancestor met on step d belongs to column depth-d-2; for example, at depth 3 the
            // parent is drawn in column 1 and the grandparent in column 0.
            float parentX = split_cellWidth + (depth - d - 2) * cellWidth; //父节点x值

            if (d == depth - 1) {
                // The comment's own column ends half a cell down when it is the last sibling,
                // making an L, and runs the full height otherwise, making a T.
                canvas.drawLine(stopX, 0, stopX, getCommentAt(position).isIs_last_node() ? split_cellWidth : height, paint);
            } else if (temporyParent != null) {
                if (!temporyParent.isIs_last_node()) {
                    // An ancestor that still has later siblings below it gets a full-height line
                    // through this row, so its branch continues past the row.
                    canvas.drawLine(parentX, 0, parentX, height, paint);    //父节点不是最后一个
                }
                temporyParent = temporyParent.getParent();
            }
        }

        //画水平的线
        canvas.drawLine(stopX, split_cellWidth, width, split_cellWidth, paint);
        return bitmap;
    }

    /**
     * 画竖线
     */
    public Bitmap drawVerticalLine(float height, boolean isNewParent, boolean isLastOfParent) {
        if (height <= 0) {
            return null;
        }
        // The bitmap is one 25dp cell wide and as tall as the measured bottom content.
        Bitmap bitmap = Bitmap.createBitmap(DensityUtil.dp2px(context, 25), (int) height, Bitmap.Config.ARGB_8888);
        Resources r = context.getResources();
        float cellWidth = DensityUtil.dp2px(context, 25);
        float split_cellWidth = cellWidth / 2;

        int linesColor = r.getColor(R.color.black);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(0.5f);//线的宽度
        paint.setColor(linesColor);
        paint.setAntiAlias(true);
        // A line is drawn only when both checks are false, that is when both fids parse, differ,
        // and this fid is lower; for example fid 3 followed by 8 draws it, and 3 followed by 3
        // does not.
        if (!isNewParent && !isLastOfParent) {
            canvas.drawLine(split_cellWidth, 0, split_cellWidth, height, paint);
        }
        return bitmap;
    }

    /**
     * 绑定点击事件
     */
    private void bindActions(final CommentViewHolder holder, final int position) {
        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(position);
                }
            }
        });
        holder.upText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int ups = 0;
                    try {
                        // The count is parsed back from the text on screen; if that text is not a
                        // plain integer, 0 is sent.
                        ups = Integer.parseInt(holder.upText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    listener.onUpClick(position, ups);
                }
            }
        });
        holder.downText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int downs = 0;
                    try {
                        downs = Integer.parseInt(holder.downText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    listener.onDownClick(position, downs);
                }
            }
        });

    }


    /**
     * Holds the row's views, looked up once per holder.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public LinearLayout leftLayout;
        public SimpleDraweeView userIcon;
        public TextView nameText;
        public TextView timeText;
        public ImageView labelImage;
        public TextView upText;
        public TextView downText;
        public TextView commentText;
        public LinearLayout userLayout;
        public LinearLayout contentLayout;
        public FrameLayout verticalLayout;
        public LinearLayout bottomLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            leftLayout = (LinearLayout) itemView.findViewById(R.id.ll_left);
            userIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            labelImage = (ImageView) itemView.findViewById(R.id.iv_label);
            upText = (TextView) itemView.findViewById(R.id.tv_up);
            downText = (TextView) itemView.findViewById(R.id.tv_down);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            userLayout = (LinearLayout) itemView.findViewById(R.id.ll_user);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            verticalLayout = (FrameLayout) itemView.findViewById(R.id.fl_vertical);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_content);

            // A tap anywhere on the row is reported through the base adapter's item-click
            // dispatch.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(CommentViewHolder.this, v);
                }
            });
        }
    }


    /**
     * 按顺序平面化
     */
    private void flattenComments(Collection<? extends CommentBean> unflattenedComments) {

        // The new beans are added to the list from getData() itself, and that same list is cleared
        // and refilled in tree order at the end.
        List<CommentBean> flattenedComments = new ArrayList<>();
        // A throwaway bean collects the roots, which are the comments whose depth is "0".
        CommentBean parent = new CommentBean();
        List<CommentBean> allComments = getData();
        allComments.addAll(unflattenedComments);
        //获取父子关系
        for (CommentBean child : allComments) {
            if (child == null) {    //为什么会null呢?
                continue;
            }
            // Every bean whose fid equals this child's id becomes its son; the scan covers every
            // pair, so it takes n squared comparisons.
            for (CommentBean recipient : allComments) {
                if (recipient == null) {    //为什么会null呢?
                    continue;
                }
                if (recipient.getFid().equals(child.getId())) {
                    child.getSonList().add(recipient);
                }
            }

            if (child.getDepth().equals("0")) {
                parent.getSonList().add(child);
            }
        }
        //递归分析父子关系,将其变成平面化的数据
        for (CommentBean child : parent.getSonList()) {
            flattenedComments.add(child);
            appendChildren(child, flattenedComments);
        }

        // Nulls and any non-root comment that no kept comment reaches as a son are left out of the
        // rewritten list.
        allComments.clear();
        allComments.addAll(flattenedComments);
    }

    /**
     * 递归的方法
     */
    private void appendChildren(CommentBean start, List<CommentBean> flattenedComments) {
        if (start == null) return;

        List<CommentBean> sons = start.getSonList();
        for (CommentBean son : sons) {
            if (son == null) continue;
            flattenedComments.add(son);
            appendChildren(son, flattenedComments);
        }
        // Son lists are emptied after use, so the next flatten, which rebuilds them from the whole
        // list, does not add children twice.
        sons.clear();
    }

    /**
     * 父子关联，并将每个同级list中最后一个设置标签
     */
    private void linkParents(List<CommentBean> flattenedComments) {
        // Link up the parents
        List<CommentBean> finds = new ArrayList<>();
        CommentBean lastParent = null;
        for (CommentBean comment : flattenedComments) {
            String fidString = comment.getFid();
            for (CommentBean c : flattenedComments) {
                if (c.getFid().equals(fidString)) {
                    finds.add(c);
                }
                // When no bean matches, lastParent is not reset, so it keeps whatever value it had
                // before.
                if (c.getId().equals(fidString)) {
                    lastParent = c;
                }
            }
            comment.setParent(lastParent);
            // finds is cleared only after the last sibling is marked, so in the example above B is
            // not last, D is last, and C, as B's only son, is last.
            if (comment.equals(finds.get(finds.size() - 1))) {
                comment.setIs_last_node(true);
                finds.clear();
            } else {
                comment.setIs_last_node(false);
            }
        }
    }

    /**
     * The listener is optional; when it is null, taps on the user area and the vote counts do
     * nothing.
     */
    private CommentActionListener listener;

    public interface CommentActionListener {
        void onReplyClick(int position);

        void onUpClick(int position, int ups);

        void onDownClick(int position, int downs);
    }

    public void setActionListener(CommentActionListener listener) {
        this.listener = listener;
    }
}
