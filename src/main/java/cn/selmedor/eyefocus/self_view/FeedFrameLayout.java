/*
 * Builds a feedback panel by inflating item_feedback into this LinearLayout, keeps handles to its
 * content frame and input row, and hides the whole panel when tv_hide is tapped.
 */
package cn.selmedor.eyefocus.self_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmedor.eyefocus.R;

public class FeedFrameLayout extends LinearLayout {

    public FrameLayout frameLayout;
    public LinearLayout linearLayout;
    public Context context;

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public FeedFrameLayout(Context context) {
        // Delegates so both constructors run initView() once.
        this(context, null);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Final, so a subclass cannot override a method that runs from the constructor before the
     * subclass's fields are set.
     */
    public final void initView() {
        InputMethodManager im = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // With this as root the children attach here and the returned view is this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback, this);
        frameLayout = view.findViewById(R.id.fl_content);
        linearLayout = view.findViewById(R.id.ll_et);
        ((TextView) view.findViewById(R.id.tv_hide)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called on the enclosing FeedFrameLayout, so the whole panel disappears, not just
                // the tapped text.
                setVisibility(GONE);
            }
        });
    }

    public void setLinearLayoutVisibility(int visibility) {
        linearLayout.setVisibility(visibility);
    }

}
