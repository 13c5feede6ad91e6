/*
 * Turns taps on RecyclerView items into calls on an OnItemClickListener. A GestureDetector
 * recognises single taps and long presses. A tap is dispatched according to the tapped item view's
 * id, either approval or dismiss, and a long press reports the item under the touch point.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerApprovingItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Fed each intercepted event; its result decides whether a tap has completed.
     */
    GestureDetector mGestureDetector;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemApprovedClick(View view, int position);

        void onItemDismissedClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public RecyclerApprovingItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap-up event to
                // onInterceptTouchEvent as a tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // findChildViewUnder returns the item view at the press point, or null over empty
                // space, in which case nothing is reported.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null) {
                    mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition
                            (childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView =
                view.findChildViewUnder(e.getX(), e.getY());
        // Only a completed single tap on an item passes here; down and move events fall through to
        // return false, so scrolling still reaches the RecyclerView.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // The id checked is the item's root view, so items with neither approval nor dismiss
            // ids are consumed without a callback.
            if (childView.getId() == R.id.approval) {
                mListener.onItemApprovedClick(childView, view.getChildAdapterPosition(childView));
            }
            if (childView.getId() == R.id.dismiss) {
                mListener.onItemDismissedClick(childView, view.getChildAdapterPosition(childView));
            }
            // The tap is consumed even when neither id matched.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
