package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

// Stand-in for the support library's DrawerLayout (absent from the served jar r7): its states and listener.
public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    /**
     * This is the only constructor; without the (Context, AttributeSet) one, XML inflation fails,
     * unlike the support library's.
     */
    public DrawerLayout(Context context) {
        super(context);
    }
}
