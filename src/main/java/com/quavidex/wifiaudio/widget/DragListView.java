/*
 * Lets the user regroup devices in a DeviceAdapter list by long press and drag.
 * onInterceptTouchEvent records the pressed row and the press time. onTouchEvent starts a drag on
 * a move that comes more than a second later, and prepareDrag snapshots the row into a floating
 * window image that onDrag moves and uses to auto-scroll. A dragged main device gets a dashed
 * connector from draw, and onDrop over another main device hands both UDNs to the adapter; a sub
 * device dragged off the rows is unbound. The last adapter row is never a source or target.
 */
package com.quavidex.wifiaudio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.DeviceAdapter;
import com.quavidex.wifiaudio.entity.DeviceSlaveEntity;
import com.quavidex.wifiaudio.playcontrol.RenderController;

import java.util.HashMap;

import org.cybergarage.upnp.Device;

/**
 * 可以拖拽的listview
 */
public class DragListView extends ListView {
    /**
     * Distance in pixels a touch can move before it counts as a scroll; prepareDrag uses it to
     * push the auto-scroll bands away from the touch point.
     */
    private int scaledTouchSlop;

    /**
     * 设备拖拽时开启的窗口
     */
    private WindowManager windowManager;
    /**
     * Layout of the floating drag image; onDrag rewrites its y on each move so the image follows
     * the finger in screen coordinates.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * 用于拖动的view
     */
    private ImageView dragImageView;

    /**
     * 拖动开始时按下的点在内容区域中的Y坐标
     */
    private int dragPoint;

    /**
     * 拖动开始时listview在屏幕中的Y偏移
     */
    private int dragOffset;

    /**
     * 开始触摸的时间点，用于判断是否开始拖动效果
     */
    private long touchStartTime;

    /**
     * 上一次按下的Y坐标
     */
    private int downY;

    /**
     * 基准线，如果拖动距离超出基准，则触发滚动事件
     */
    private int upScrollBounce;
    /**
     * During a drag, a touch above upScrollBounce or below downScrollBounce scrolls the list by 30
     * px on each move event.
     */
    private int downScrollBounce;

    /**
     * 标示当前是否在滚动，不允许同时的滚动事件
     */
    private boolean isScrolling;

    /**
     * 当前处于拖动状态的ListItem
     */
    private View dragSrcItem;
    /**
     * Prompt shown in place of a dragged sub device, telling the user whether releasing will
     * cancel or unbind.
     */
    private TextView dragSubSrcPrompt;

    /**
     * 当前处于拖动状态的ListItem的背景
     */
    private View dragSrcItemBg;

    /**
     * Adapter position where the drag started; it stays fixed while dragPosition follows the
     * finger.
     */
    private int dragSrcPosition;
    /**
     * Adapter position under the finger, which keeps its last valid value when the finger is over
     * no row.
     */
    private int dragPosition;

    /**
     * 当前是否需要画连接线
     */
    private boolean needDrawLine;

    /**
     * 当前拖动的终点位置坐标，在draw()中使用
     */
    private int moveX, moveY;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll sets the flag, while fling and idle clear it; while
                // it is set, onTouchEvent will not start a drag or treat a release as a tap.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    default:
                        isScrolling = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    /**
     * 设备拖拽前的一些准备工作，初始化操作
     */
    private boolean prepareDrag(MotionEvent ev) {

        // The adapter is marked as dragging first, and each rejection path below clears the flag
        // again.
        DeviceAdapter adapter = (DeviceAdapter) getAdapter();
        adapter.setListItemIsDragging(true);

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        dragSrcPosition = dragPosition = pointToPosition(x, y);

        if (dragPosition == INVALID_POSITION) {
            // Clearing touchStartTime stops onTouchEvent from calling prepareDrag again on later
            // moves of the same gesture.
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        Device dragItem = (Device) adapter.getItem(dragPosition);
        if (null == dragItem) {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        String dragItemUdn;
        boolean bIsSubDevice;
        // A sub device is keyed by its sub UDN, both for the play-state lookup and for choosing
        // which views to float and hide.
        if (null != dragItem.getUDNSub()) {
            dragItemUdn = dragItem.getUDNSub();
            bIsSubDevice = true;
        } else {
            dragItemUdn = dragItem.getUDN();
            bIsSubDevice = false;
        }

        HashMap<String, RenderController> playDevices = adapter.getDvPlayState();
        RenderController renderCP = playDevices.get(dragItemUdn);
        // A device whose controller reports isSyncMain cannot be dragged.
        if (renderCP != null && renderCP.isSyncMain()) {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
            return false;
        }

        // getChildAt takes an index among the visible children, so the adapter position is
        // converted by subtracting the first visible position.
        ViewGroup curItemViewGroup = (ViewGroup) getChildAt(dragPosition
                - getFirstVisiblePosition());

        // dragPoint is the touch's offset inside the row and dragOffset is the list's top on
        // screen (raw Y minus local Y); for example, raw 700, local 500 and row top 460 give 40
        // and 200.
        dragPoint = y - curItemViewGroup.getTop();
        dragOffset = (int) (ev.getRawY() - y);

        if (bIsSubDevice) {
            dragSrcItem = curItemViewGroup.findViewById(R.id.layout_sub_device);
            dragSrcItemBg = curItemViewGroup.findViewById(R.id.sub_device_container);
        } else {
            dragSrcItem = curItemViewGroup.findViewById(R.id.layout_device_item);
            dragSrcItemBg = curItemViewGroup.findViewById(R.id.layout_device_item_bg);
        }

        // 按下点位于可拖拽视图左边界附近以右时才开始拖拽
        if (dragSrcItem != null && x > dragSrcItem.getLeft() - 20) {
            ImageView ivIconConnect = (ImageView) curItemViewGroup.findViewById(R.id.image_connect);
            if (!bIsSubDevice) {
                dragSrcItemBg.setBackgroundResource(R.drawable.devicemanage_item_bg_trans);
            } else {
                ivIconConnect.setVisibility(View.INVISIBLE);
            }

            // The bands start at the outer thirds of the list but are pushed past the touch point:
            // with height 900, y 500 and slop 16, up is min(484, 300) = 300 and down is max(516,
            // 600) = 600.
            upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
            downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);

            // The cache is copied into a new bitmap so the floating image keeps the row's look
            // after the row's views are hidden below.
            curItemViewGroup.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(curItemViewGroup.getDrawingCache());
            startDrag(bm, y);

            // A main device hides its row and turns on the connector line; a sub device keeps its
            // row but swaps the content for the drag prompt and shows the connect icon again.
            if (!bIsSubDevice) {
                needDrawLine = true;
                dragSrcItem.setVisibility(View.GONE);
            } else {
                needDrawLine = false;
                dragSrcItemBg.setVisibility(View.GONE);
                dragSubSrcPrompt = (TextView) curItemViewGroup.findViewById(R.id.drag_prompt);
                dragSubSrcPrompt.setVisibility(View.VISIBLE);
                ivIconConnect.setVisibility(View.VISIBLE);
            }
        } else {
            touchStartTime = 0;
            adapter.setListItemIsDragging(false);
        }
        return true;
    }

    /**
     * 开始拖动效果
     */
    public void startDrag(Bitmap bm, int y) {
        // Any earlier floating image is removed first, so no more than one drag window exists.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        // Touch Y minus its offset in the row plus the list's screen offset gives the row's top on
        // screen, for example 500 - 40 + 200 = 660; onDrag uses the same formula.
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window takes neither focus nor touches, so every event keeps reaching this list, and
        // it is laid out in full-screen coordinates to match raw Y values.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        // "window" is the Context.WINDOW_SERVICE name.
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
        logshow("startDrag");
    }

    /**
     * 停止拖动效果
     */
    public void stopDrag() {
        if (dragImageView != null) {
            logshow("stopDrag");
            // windowManager was set by the startDrag that created dragImageView, so it is present
            // whenever this branch runs.
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                int x = (int) ev.getX();
                downY = (int) ev.getY();
                // Only ACTION_DOWN is inspected here; super still decides interception, so child
                // views keep getting their events.
                dragSrcPosition = dragPosition = pointToPosition(x, downY);

                // 最后一个元素不需要拖动
                if (dragSrcPosition == getAdapter().getCount() - 1) {
                    // An invalid last row leaves touchStartTime at 0, so no drag can start from
                    // it.
                    dragPosition = INVALID_POSITION;
                    dragSrcPosition = INVALID_POSITION;
                }

                if (dragPosition == INVALID_POSITION) {
                    touchStartTime = 0;
                    break;
                }
                // The press time lets onTouchEvent require a hold of more than one second before a
                // move starts a drag.
                touchStartTime = System.currentTimeMillis();
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean isTouchHandle = true;
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                long timeGap = System.currentTimeMillis() - touchStartTime;
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();

                // A drag starts on the first move after a press held more than 1000 ms with no
                // finger scroll, and later moves go to onDrag; a touchStartTime of 0 blocks this
                // even though the computed gap is then huge.
                if (dragImageView == null && touchStartTime != 0 && timeGap > 1000
                        && !isScrolling) {
                    prepareDrag(ev);
                } else if (dragImageView != null && dragPosition != INVALID_POSITION) {
                    onDrag(moveX, moveY);
                } else {
                    isTouchHandle = super.onTouchEvent(ev);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                int upX = (int) ev.getX();
                int upY = (int) ev.getY();

                // The floating image is removed before onDrop, which then restores or rearranges
                // the rows.
                if ((dragImageView != null) && (dragPosition != INVALID_POSITION)) {
                    stopDrag();
                    onDrop(upX, upY);
                } else {
                    // A release within 30 px vertically of the press, with no finger scroll,
                    // counts as a tap and is dispatched by hand, because this list handles the
                    // whole gesture itself.
                    if (Math.abs(upY - downY) < 30 && !isScrolling) {
                        onListItemClick(upX, upY);
                    } else {
                        // pass to super class for selection
                        isTouchHandle = super.onTouchEvent(ev);
                    }
                }
                break;
            }
            // ACTION_DOWN returns true without calling super, so the rest of the gesture is
            // delivered here.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag restores the row the same way as a drop that changes nothing:
                // light background and visible row for a main device, hidden prompt and visible
                // background for a sub device.
                if (dragImageView != null) {
                    stopDrag();
                    if (needDrawLine) {
                        dragSrcItemBg.setBackgroundResource(R.drawable.devicemanage_item_bg_light);
                        dragSrcItem.setVisibility(View.VISIBLE);
                    } else {
                        dragSubSrcPrompt.setVisibility(View.GONE);
                        dragSrcItemBg.setVisibility(View.VISIBLE);
                    }
                    needDrawLine = false;
                    invalidate();
                    ((DeviceAdapter) getAdapter()).setListItemIsDragging(false);
                }
                isTouchHandle = super.onTouchEvent(ev);
                break;
            default:
                isTouchHandle = super.onTouchEvent(ev);
                break;
        }

        return isTouchHandle;
    }

    public void onDrag(int x, int y) {
        if (dragImageView != null) {
            // The image turns 80 percent opaque once it moves and is repositioned so the touch
            // point stays fixed within it.
            windowParams.alpha = 0.8f;
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }

        int tempPosition = pointToPosition(x, y);
        // The last valid position is kept when the finger is between or outside rows.
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }

        DeviceAdapter adapter = ((DeviceAdapter) getAdapter());
        Device dragItem = (Device) adapter.getItem(dragSrcPosition);
        if (null == dragItem) {
            return;
        }

        boolean bIsSubDevice;
        if (null != dragItem.getUDNSub()) {
            bIsSubDevice = true;
        } else {
            bIsSubDevice = false;
        }

        if (bIsSubDevice) {
            // The inside test runs from the top of the first visible child to the bottom of the
            // second-to-last one, which leaves out the last row; releasing inside cancels,
            // releasing outside unbinds, and the prompt says which will happen.
            if ((tempPosition != INVALID_POSITION) && (y >= getChildAt(0).getTop())
                    && (y <= getChildAt(getChildCount() - 2).getBottom())) {
                dragSubSrcPrompt.setText(R.string.loosen_to_cancel);
            } else {
                dragSubSrcPrompt.setText(R.string.loosen_to_untie);
            }
        }

        int scrollHeight = 0;

        // A positive height moves the target row down and scrolls toward earlier items, while a
        // negative one scrolls toward later items.
        if (y < upScrollBounce) {
            scrollHeight = 30;
        } else if (y > downScrollBounce) {
            scrollHeight = -30;
        }

        if (scrollHeight != 0) {
            // Scrolling is anchored on the row under the finger, and nothing scrolls if that row
            // is off screen.
            View dragPosi = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragPosi != null) {
                setSelectionFromTop(dragPosition, dragPosi.getTop() + scrollHeight);
                logshow("onDrag setSelectionFromTop");
            }
        }
        // Only main-device drags redraw here, so draw can move the connector to the new finger
        // position.
        if (needDrawLine) {
            invalidate();
        }
    }

    public void onDrop(int x, int y) {
        logshow("onDrop");
        // The connector is switched off before any outcome, so the next draw removes it.
        needDrawLine = false;
        invalidate();

        DeviceAdapter adapter = ((DeviceAdapter) getAdapter());
        if (adapter.getCount() == 0) {
            // 扫描到的设备为0时,如果此时正在拖动,此时是不能drop的,要不会有异常,所以直接返回
            logshow("It seems device is empty now, give up drop!");
            adapter.setListItemIsDragging(false);
            return;
        }

        int tempPosition = pointToPosition(x, y);
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }

        // A release above the list targets row 0, and one below the second-to-last visible child
        // targets count - 2, the last row that may take a drop; six rows give 4.
        if (y < getChildAt(0).getTop()) {
            dragPosition = 0;
        } else if (y > getChildAt(getChildCount() - 2).getBottom()) {
            // 最后一个元素不能往里拖
            dragPosition = adapter.getCount() - 2;
        }

        Device dragFromItem = (Device) adapter.getItem(dragSrcPosition);
        if (null == dragFromItem) {
            return;
        }

        boolean bIsSubDevice;
        if (null != dragFromItem.getUDNSub()) {
            bIsSubDevice = true;
        } else {
            bIsSubDevice = false;
        }

        if (bIsSubDevice) {
            dragSubSrcPrompt.setVisibility(View.GONE);
            if ((tempPosition != INVALID_POSITION) && (y >= getChildAt(0).getTop())
                    && (y <= getChildAt(getChildCount() - 2).getBottom())) {
                // 这里是取消拖动操作, 直接显示回去即可
                dragSrcItemBg.setVisibility(View.VISIBLE);
                adapter.setListItemIsDragging(false);
                return;
            } else {
                // 这里是解绑操作
                HashMap<String, RenderController> playDevices = adapter.getDvPlayState();
                RenderController subRender = playDevices.get(dragFromItem.getUDNSub());
                // With no controller or no sync sub device entry there is nothing to unbind, so
                // the row is shown again and the dragging flag is cleared.
                if (subRender == null) {
                    dragSrcItemBg.setVisibility(View.VISIBLE);
                    adapter.setListItemIsDragging(false);
                    return;
                }
                DeviceSlaveEntity subDevice = subRender.getSyncSubDevice();
                if (subDevice == null) {
                    dragSrcItemBg.setVisibility(View.VISIBLE);
                    adapter.setListItemIsDragging(false);
                    return;
                }

                // unbind the sub device
                adapter.remove(dragFromItem);
                // The sub device's row is removed from the list, and the adapter gets the parent
                // UDN and MAC to detach; this path does not clear the dragging flag itself.
                adapter.removeSubDevice(subDevice.getParentUDN(), subDevice.getMac());

                return;
            }
        }

        // 拖动类型是主设备
        boolean isChangingMainDevice = false;
        // An invalid drop, an out-of-range position, the last row or the source row itself leaves
        // the grouping unchanged.
        if (tempPosition == INVALID_POSITION
                || dragPosition < 0
                || dragPosition >= adapter.getCount() - 1
                || dragPosition == dragSrcPosition) {
            // drop的位置无效、为最后一个元素或为自身时不切换主设备
            isChangingMainDevice = false;
        } else {
            Device dragToItem = (Device) adapter.getItem(dragPosition);
            if (null == dragToItem) {
                return;
            }

            // Dropping onto a sub device is ignored and the row is restored.
            if (null != dragToItem.getUDNSub()) {
                // drop的位置正好在副设备上
                if (dragSrcItem != null) {
                    dragSrcItemBg.setBackgroundResource(R.drawable.devicemanage_item_bg_light);
                    dragSrcItem.setVisibility(View.VISIBLE);
                }
                adapter.setListItemIsDragging(false);
                return;
            } else {
                isChangingMainDevice = true;
            }
        }

        if (isChangingMainDevice) {
            Device dragToItem = (Device) adapter.getItem(dragPosition);
            if (null == dragToItem) {
                return;
            }

            String dragToItemUDN = dragToItem.getUDN();
            String dragItemUdn = dragFromItem.getUDN();
            // The dragged main device leaves the list, its hidden row view is made visible again,
            // and pushMainDeviceJson receives the target UDN first and the dragged UDN second.
            adapter.remove(dragFromItem);

            dragSrcItem.setVisibility(View.VISIBLE);
            // With dragSrcItem null, the restore branches that check it skip this view.
            dragSrcItem = null;

            adapter.pushMainDeviceJson(dragToItemUDN, dragItemUdn);
        } else {
            if (dragSrcItem != null) {
                dragSrcItemBg.setBackgroundResource(R.drawable.devicemanage_item_bg_light);
                dragSrcItem.setVisibility(View.VISIBLE);
            }

            adapter.setListItemIsDragging(false);
        }
    }

    private void onListItemClick(int x, int y) {

        int tempPosition = pointToPosition(x, y);

        if (tempPosition != INVALID_POSITION) {
            // Taps on the last row are ignored; other rows go to the OnItemClickListener with id
            // 0, so a listener must be set.
            if (tempPosition >= 0 && tempPosition < getAdapter().getCount() - 1) {
                ViewGroup view = (ViewGroup) getChildAt(tempPosition - getFirstVisiblePosition());
                getOnItemClickListener().onItemClick(DragListView.this, view, tempPosition, 0);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The connector is drawn after the rows so it sits on top of them.
        super.draw(canvas);

        if (!needDrawLine) {
            return;
        }

        // The same rules as onDrop decide whether a connector is shown, so it appears only when
        // releasing would make a main-device change.
        if (pointToPosition(moveX, moveY) != INVALID_POSITION
                && dragPosition >= 0
                && dragPosition < getAdapter().getCount() - 1
                && dragPosition != dragSrcPosition) {

            DeviceAdapter adapter = ((DeviceAdapter) getAdapter());
            Device dragToItem = (Device) adapter.getItem(dragPosition);
            if (null == dragToItem) {
                return;
            }

            // 主设备才画线
            if (null == dragToItem.getUDNSub()) {
                ViewGroup curItemViewGroup = (ViewGroup) getChildAt(dragPosition
                        - getFirstVisiblePosition());

                int localX = curItemViewGroup.getLeft();
                int localY = curItemViewGroup.getTop() + curItemViewGroup.getHeight() / 2;
                int dragX = localX; // 所拖拽的设备图标的中间点位置的x,y坐标
                // dragY approximates the centre of the floating image: its top in list coordinates
                // (moveY - dragPoint) plus half the target row's height.
                int dragY = moveY - dragPoint + curItemViewGroup.getHeight() / 2;

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(6);

                // The path runs from the middle of the target row's left edge out to x = 3, along
                // the margin to the dragged image's centre height, and back in to the row's left
                // edge, forming a bracket in the left margin.
                Path path = new Path();
                path.moveTo(localX, localY);
                path.lineTo(3, localY);
                path.lineTo(3, dragY);
                path.lineTo(dragX, dragY);

                float[] intervals = new float[] {
                        10, 10, 10, 10
                };
                // The dashes are 10 px long with 10 px gaps, and the pattern starts 1 px in.
                PathEffect effects = new DashPathEffect(intervals, 1);
                paint.setPathEffect(effects);

                canvas.drawPath(path, paint);
            }
        }
    }

    private void logshow(String log) {
    }
}
