// Stands in for the swipe-menu list library (com.swipemenulistview): a ListView whose rows show the
// menu the creator builds when swiped to the left, and hide it when swiped back to the right;
// a tap on a menu button goes to the OnMenuItemClickListener.
package com.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows one gesture; a mostly horizontal move past the touch slop opens or closes the row's menu. */
    private boolean isSwipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && downPosition != INVALID_POSITION
                        && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // The menu appears at once with no sliding, unlike the library, which scrolls
                    // the row open and shut.
                    openPosition = dx < 0 ? downPosition : INVALID_POSITION;
                    ((MenuAdapter) getAdapter()).notifyChanged();
                }
                return swiping;
            default:
                boolean was = swiping;
                swiping = false;
                return was;
        }
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        ((MenuAdapter) getAdapter()).notifyChanged();
    }

    /** Wraps the caller's adapter: each row is its own view followed by the menu buttons. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private DataSetObserver observer;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        void notifyChanged() {
            if (observer != null) {
                observer.onChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null || row.getChildAt(0) != content) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            while (row.getChildCount() > 1) {
                row.removeViewAt(1);
            }
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackground(item.getBackground());
                    button.setImageDrawable(item.getIcon());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keepOpen = onMenuItemClickListener != null
                                    && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                            if (!keepOpen) {
                                closeMenu();
                            }
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.observer = observer;
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.observer = null;
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
