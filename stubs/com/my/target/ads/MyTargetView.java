// Stand-in for myTarget SDK's MyTargetView (only the members this tree calls).
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }
}
