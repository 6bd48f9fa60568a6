package com.vellara.ysj.ui;

import static com.vellara.ysj.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the phone list and management screens: taps list items and dialog buttons
 * the way a user does, once the list or dialog is on screen.
 */
public final class Screens {

    private Screens() {}

    /** A touch of the fingers with these ids (finger n a quarter of the width further right), the one at index acting. */
    public static MotionEvent fingers(View screen, int action, int index, int... ids) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = screen.getWidth() * (ids[i] + 1) / 4f;
            coords[i].y = screen.getHeight() / 4f;
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The item view at the position, once the list has laid it out. */
    public static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            list.scrollToPosition(position);
            if (!list.isAttachedToWindow() || list.getWidth() == 0) {
                // 弹窗里的列表：自己排版
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
            }
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }

    /** Taps the item and lets the main thread handle what the tap sent. */
    public static void tapItem(RecyclerView list, int position) {
        item(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapChild(RecyclerView list, int position, int id) {
        item(list, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the popup window on top, once it shows. */
    public static View popup() {
        PopupWindow[] popup = new PopupWindow[1];
        waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        return popup[0].getContentView();
    }

    /** The dialog on top, once it shows. */
    public static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the confirm button of the dialog on top (the common bottom dialog's). */
    public static void confirm() {
        dialog().findViewById(R.id.tv_ui_confirm).performClick();
    }

    /** Types into the input dialog on top and confirms. */
    public static void input(String text) {
        ((EditText) dialog().findViewById(R.id.et_input_message)).setText(text);
        confirm();
    }

    /** Waits for the toast with this text (shown since the last one waited for). */
    public static void toast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }
}
