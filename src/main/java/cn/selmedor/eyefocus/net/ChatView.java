/*
 * Floats an inflated view over the activity as its own window, lets the user drag it, and snaps it
 * to the nearer left or right edge when the drag ends. The constructor adds the window at the
 * right edge and hides it, so show() is needed before it appears. onTouchEvent records the touch
 * point on down, moves the window through updateViewPosition() once movement passes a threshold,
 * and on up calls autoView(). Every move writes the shared wmParams and pushes it with
 * updateViewLayout.
 */
package cn.selmedor.eyefocus.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.selmedor.eyefocus.R;
import cn.selmedor.eyefocus.tool.SPUtils;

public class ChatView extends RelativeLayout {
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    private boolean isScroll;
    private Activity activity;

    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    /**
     * Holds dp2px(90) pixels, the window width, and serves as the right-edge inset and the drag
     * threshold base.
     */
    private int dpi;
    private int screenWidth;
    private int screenHeight;

    public ChatView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.item_chat_feedback, this);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dpi = dp2px(90);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = dp2px(90);
        wmParams.height = dp2px(110);
        // Subtraction binds tighter than >>, so this is (screenHeight - dpi) / 2: a 1920 px screen
        // with dpi 270 puts the top edge at y = 825.
        wmParams.y = screenHeight - dpi >> 1;
        wmParams.x = screenWidth - dpi;
        // Added and then hidden at once, so the view is attached but stays GONE until show() is
        // called.
        windowManager.addView(this, wmParams);
        hide();
    }

    private void updateViewPosition() {
        // x and y are raw screen coordinates and mTouchStartX/Y is where the finger landed inside
        // the view, so the same point of the view stays under the finger; y is also raised by
        // screenHeight / 25, 76 px on a 1920 px screen.
        wmParams.x = (int) (x - mTouchStartX);
        SPUtils.Companion.logE("x==" + x + "---mTouchStartX====" + mTouchStartX + "---wmParams.x====" + wmParams.x, "123");
        wmParams.y = (int) (y - mTouchStartY - (screenHeight / 25));
        windowManager.updateViewLayout(this, wmParams);
    }

    // Snaps the view to the nearer horizontal screen edge
    private void autoView() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Compares the left edge with the one the view would have if centred: on a 1080 px screen
        // with a 270 px wide view the cut-off is 540 - 135 = 405, so 400 snaps to x = 0 and 405
        // snaps to 810.
        if (location[0] < screenWidth / 2 - getWidth() / 2) {
            updateViewPosition(LEFT);
        } else {
            updateViewPosition(RIGHT);
        }
    }

    private void updateViewPosition(int direction) {
        switch (direction) {
            case LEFT:
                wmParams.x = 0;
                break;
            case RIGHT:
                wmParams.x = screenWidth - dpi;
                break;
            case TOP:
                wmParams.y = 0;
                break;
            case BOTTOM:
                wmParams.y = screenHeight - dpi;
                break;
            default:
                break;
        }
        windowManager.updateViewLayout(this, wmParams);
    }

    private int dpi(int densityDpi) {
        int dpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            dpi = 36;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            dpi = 48;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            dpi = 72;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            dpi = 96;
        } else {
            dpi = 108;
        }
        return dpi;
    }

    public int dp2px(int dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 90 dp at density 3.0 gives
        // 270.5, then 270.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isScroll) {
                    updateViewPosition();
                    isScroll = true;
                } else {
                    // Only movement of more than dpi / 3 (90 px when dpi is 270) from the down
                    // point counts as a drag, so small jitters leave the window where it is.
                    if (Math.abs(mTouchStartX - event.getX()) > dpi / 3 || Math.abs(mTouchStartY - event.getY()) > dpi / 3) {
                        updateViewPosition();
                        isScroll = true;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps only after a real drag, then clears the drag state so the next gesture
                // starts fresh.
                if (isScroll) {
                    autoView();
                }
                isScroll = false;
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void show() {
        if (isShown()) {
            return;
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destroy() {
        hide();
        windowManager.removeViewImmediate(this);
    }

}
