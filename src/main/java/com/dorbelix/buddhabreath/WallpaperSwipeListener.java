/*
 * Touch listener that turns horizontal swipes into a three-step background carousel on a layout of
 * the given activity. A finger-down event records the start point, and the matching finger-up
 * compares it with the end point. A horizontal move beyond 100 pixels steps wallpaperIndex forward
 * or back and swaps the layout's background, while vertical swipes reach two empty hooks.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WallpaperSwipeListener implements View.OnTouchListener {
    private Activity activity;

    /**
     * Looks up the views at construction, so the activity must already have its content view set
     * with both ids present.
     */
    public WallpaperSwipeListener( Activity activity )
    {
        this.activity = activity;
        wallpaperLayout = (LinearLayout) this.activity.findViewById( R.id.wallpaperLayout );
        tempText = (TextView) this.activity.findViewById( R.id.backgroundtemptext );
    }

    private float   downX,
                    downY,
                    upX,
                    upY;

    /**
     * Current wallpaper, 1 to 3; the field initializer runs before the constructor body, so it
     * starts at 1 even though it is declared after the constructor. Values outside 1 to 3 make
     * both step methods do nothing.
     */
    public int      wallpaperIndex = 1;
    LinearLayout    wallpaperLayout;
    TextView        tempText;

    /**
     * Steps backward 1 to 3, 3 to 2, 2 to 1; leaving wallpaper one also clears the temporary text,
     * which no other step touches.
     */
    public void showPreviousWallpaper()
    {
        switch( wallpaperIndex )
        {
            case 1:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpaperthree );
                tempText.setText( "" );
                wallpaperIndex = 3;
                break;
            case 2:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpaperone );
                wallpaperIndex = 1;
                break;
            case 3:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpapertwo );
                wallpaperIndex = 2;
                break;
            default: break;
        }
    }

    public void showNextWallpaper()
    {
        switch( wallpaperIndex )
        {
            case 1:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpapertwo );
                wallpaperIndex = 2;
                break;
            case 2:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpaperthree );
                wallpaperIndex = 3;
                break;
            case 3:
                wallpaperLayout.setBackgroundResource( R.drawable.wallpaperone );
                wallpaperIndex = 1;
                break;
            default: break;
        }
    }

    public void onSwipeDown()
    {

    }

    public void onSwipeUp()
    {

    }

    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on finger-down keeps this view receiving the rest of the gesture,
                // including the finger-up handled below.
                return true;

            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus end, so a finger moving right or down gives a negative
                // value.
                float   deltaX = downX - upX,
                        deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > 100)
                {
                    // left or right
                    if (deltaX < 0) {
                        // E.g. down at x=300, up at x=450: deltaX = -150, past the threshold, so
                        // the next wallpaper shows.
                        showNextWallpaper();
                        return true;
                    }
                    if (deltaX > 0) {
                        showPreviousWallpaper();
                        return true;
                    }
                }
                else {
                    Log.i( "ActivitySwipeDetector", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + 100);
                }

                // swipe vertical?
                if(Math.abs(deltaY) > 100)
                {
                    // top or down
                    if (deltaY < 0) {
                        // Reached only when the horizontal move was 100 pixels or less, because
                        // horizontal swipes return earlier; a downward finger move calls
                        // onSwipeDown.
                        this.onSwipeDown();
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onSwipeUp();
                        return true;
                    }
                }

                else {
                    Log.i( "ActivitySwipeDetector", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + 100);
                    return false; // We don't consume the event
                }
                return false;

        }

        return false;
    }
}
