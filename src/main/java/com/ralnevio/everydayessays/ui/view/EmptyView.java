/*
 * A placeholder frame that switches between a loading child, a failed child with a retry control,
 * and hiding itself entirely. Callers choose the state through switchView with one of the EMPTY_
 * constants. In the failed state, a tap on the retry control reaches onClick, which forwards to
 * the registered OnReloadListener when one is set.
 */
package com.ralnevio.everydayessays.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnevio.everydayessays.R;

public class EmptyView extends FrameLayout implements View.OnClickListener {
    public static final int EMPTY_LOADING = 0;
    public static final int EMPTY_FAILED = 1;
    public static final int EMPTY_NON = 2;
    public static final int EMPTY_NO_SHARE = 3;
    public static final int EMPTY_NO_RECORD = 4;
    private OnReloadListener onReloadListener;

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
    }
    /**
     * Only the loading, failed and none values are handled; any other value, including
     * EMPTY_NO_SHARE and EMPTY_NO_RECORD, changes nothing. The children are looked up on every
     * call, so the inflated layout must contain views with these ids, or the lookup yields null
     * and the call throws.
     */
    public void switchView(int firstViewType) {
        switch (firstViewType){
            case EMPTY_LOADING:
                setVisibility(View.VISIBLE);
                findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
                findViewById(R.id.empty_failed).setVisibility(View.GONE);
                break;
            case EMPTY_FAILED:

                setVisibility(View.VISIBLE);
                findViewById(R.id.empty_loading).setVisibility(View.GONE);
                findViewById(R.id.empty_failed).setVisibility(View.VISIBLE);
                // The click listener is bound here, so a tap reaches onClick only after the failed
                // state has been shown at least once.
                findViewById(R.id.empty_refresh).setOnClickListener(this);
                break;
            case EMPTY_NON:
                setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if(onReloadListener != null){
            onReloadListener.onReload();
        }
    }


    public interface OnReloadListener {
        public void onReload();

    }
}
