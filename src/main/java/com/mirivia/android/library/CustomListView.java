package com.mirivia.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.mirivia.android.utils.Replication;

public class CustomListView extends ListView {

    /**
     * Density-independent units, converted to pixels in initBounceListView.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    private int mMaxYOverscrollDistance;
    private Context mContext;
    private Replication replication;
    private boolean replicationStarted = false;

    public CustomListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context , attrs);
        mContext = context;
        initBounceListView();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    private void initBounceListView(){
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size

        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Scales to the screen: at density 2.0 this gives 400 pixels of allowed overscroll.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //This is where the magic happens, we have replaced the incoming maxOverScrollY with our own custom variable mMaxYOverscrollDistance;
        if(isTouchEvent && scrollY<0 && replication!=null && !replicationStarted){
            replication.startReplication();
            replicationStarted = true;
        }
        // The caller's maxOverScrollY is ignored and replaced by the density-scaled limit.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // this is what causes the scroll to "bounce back" as soon as you release the finger
        if(scrollY < 0){
            smoothScrollToPosition(0);
        }else if (scrollY > mMaxYOverscrollDistance){
            // Requires an adapter to be set; a null adapter here throws.
            smoothScrollToPosition(getAdapter().getCount());
        }
    }

    public Replication getReplication() {
        return replication;
    }

    public void setReplication(Replication replication) {
        this.replication = replication;
    }

    public boolean isReplicationStarted() {
        return replicationStarted;
    }

    public void setReplicationStarted(boolean replicationStarted) {
        this.replicationStarted = replicationStarted;
    }
}
