/*
 * An image button whose drawable switches between two images, one for pressed and one for every
 * other state.
 */
package com.talvetro.ad.adx.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * 按钮视图：普通与按下两种状态的图片
 */
public class StateView extends ImageView {

    public StateView(Context pContext) {
        super(pContext);
    }

    public void setViewStates(Drawable pNormal, Drawable pPressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first, because a StateListDrawable uses the first matching
        // entry and the empty state set matches everything.
        if (pPressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pPressed);
        }
        if (pNormal != null) {
            drawable.addState(new int[]{}, pNormal);
        }
        // A null image is skipped; when both are null, an empty drawable is set.
        setImageDrawable(drawable);
    }
}
