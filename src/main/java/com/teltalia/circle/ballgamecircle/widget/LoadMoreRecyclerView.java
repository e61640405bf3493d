/*
 * RecyclerView that wraps the caller's adapter in AutoLoadAdapter, which adds an optional header
 * slot at the top and a loading footer at the bottom. A scroll listener calls the LoadMoreListener
 * once the footer comes into view while scrolling down. It then blocks further calls until
 * notifyMoreFinish reports the page done and whether more remain. The header flags live in the
 * wrapper and the footer flag in the outer view; getItemCount and getItemViewType read them
 * together.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滑到底部自动加载更多的RecyclerView：包装业务adapter，可加一个头部，底部显示“正在加载”
 */
public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * The wrapped adapter receives this value in onCreateViewHolder and must build the header
     * itself. Ordinary rows reach it as TYPE_LIST, not as its own view types.
     */
    private final static int TYPE_HEADER = 1;//头部，由业务adapter按此类型创建和绑定
    private final static int TYPE_FOOTER = 2;//底部加载更多
    private final static int TYPE_LIST = 3;//普通item

    private AutoLoadAdapter mAutoLoadAdapter;
    private LoadMoreListener mListener;
    private boolean mIsFooterEnable = false;//是否允许加载更多
    /**
     * Set when onLoadMore fires; only notifyMoreFinish clears it.
     */
    private boolean mIsLoadingMore = false;//正在加载更多，防止重复调用

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls with a LinearLayoutManager, or a subclass of it, are
                // checked.
                if (mListener != null && mIsFooterEnable && !mIsLoadingMore && dy > 0
                        && getLayoutManager() instanceof LinearLayoutManager) {
                    int lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    // True when the last visible row is the last wrapper item, which is the footer
                    // while loading is enabled. With 10 rows plus a footer, for example, that is
                    // position 10 of 11 items.
                    if (lastVisiblePosition + 1 == mAutoLoadAdapter.getItemCount()) {
                        mIsLoadingMore = true;
                        mListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Must run before setHeaderEnable and addHeaderView, which write into this wrapper.
        mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        super.setAdapter(mAutoLoadAdapter);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean autoLoadMore) {
        mIsFooterEnable = autoLoadMore;
    }

    public void setHeaderEnable(boolean enable) {
        mAutoLoadAdapter.mIsHeaderEnable = enable;
    }

    public void addHeaderView(int resId) {
        mAutoLoadAdapter.mHeaderResId = resId;
    }

    public void notifyDataSetChanged() {
        mAutoLoadAdapter.notifyDataSetChanged();
    }

    /**
     * 加载更多结束，hasMore为false时隐藏底部，不再加载
     */
    public void notifyMoreFinish(boolean hasMore) {
        // hasMore false removes the footer row from getItemCount and turns off the scroll check.
        setAutoLoadMoreEnable(hasMore);
        mIsLoadingMore = false;
        mAutoLoadAdapter.notifyDataSetChanged();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private class AutoLoadAdapter extends Adapter<ViewHolder> {

        private Adapter mInternalAdapter;
        private boolean mIsHeaderEnable;
        private int mHeaderResId;

        AutoLoadAdapter(Adapter adapter) {
            mInternalAdapter = adapter;
        }

        private boolean hasHeader() {
            return mIsHeaderEnable && mHeaderResId > 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The header takes position 0 only when it is enabled and its resource id is above
            // zero.
            if (position == 0 && hasHeader()) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1 && mIsFooterEnable) {
                return TYPE_FOOTER;
            }
            return TYPE_LIST;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(parent.getContext());
                footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                footer.setGravity(Gravity.CENTER);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                footer.setPadding(0, padding, 0, padding);
                footer.setText("正在加载...");
                return new ViewHolder(footer) {
                };
            }
            // Every type except the footer, header included, is created by the wrapped adapter.
            return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) != TYPE_FOOTER) {
                // The position is passed unchanged, so with a header the wrapped adapter gets 0
                // for the header and 1..n for its rows.
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // For example, 10 wrapped items plus a header and a footer give 12, with the footer at
            // position 11.
            int count = mInternalAdapter.getItemCount();
            if (hasHeader()) count++;
            if (mIsFooterEnable) count++;
            return count;
        }
    }
}
