/*
 * Builds a navigation strip with three image buttons: back, home and menu. It is a vertical layout
 * with two children. A transparent spacer fills all free space, and a 48dp black bar holds the
 * buttons with equal-weight spacers between them, so the bar sits at the bottom. Each button
 * starts with a placeholder handler that plays the press animation and shows a toast. Callers pick
 * a button by type 1, 2 or 3 through getBtn to replace its handler, icon or visibility.
 * setBarOrientation rebuilds the layout params so that in landscape the bar becomes a column on
 * the right edge.
 */
package com.smart.play.api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 描述：底部导航条
 */
public class BottomBar extends LinearLayout {
    /**
     * topLayout only takes up leftover space so bottomLayout is pushed to the end; bottomLayout
     * holds the buttons and spacers.
     */
    private LinearLayout topLayout, bottomLayout;
    private ImageView home, back, menu;

    /**
     * Callback used by setBtnOnClickListener; it receives the clicked view after the press
     * animation has started.
     */
    public interface BtnOnClickListener {
        void onClick(View v);
    }

    public BottomBar(Context context) {
        super(context);
        initView(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        // Zero height with weight 1 makes the spacer take all the height the fixed 48dp bar does
        // not use.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        LinearLayout.LayoutParams pp =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, dpToPx(48));

        topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(params);
        // 仅作占位使用
        topLayout.setBackgroundColor(0);
        addView(topLayout);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(pp);
        bottomLayout.setOrientation(HORIZONTAL);
        bottomLayout.setBackgroundColor(0xFF000000);
        bottomLayout.setGravity(Gravity.CENTER);

        // Children alternate spacer, back, spacer, home, spacer, menu, spacer; the four
        // equal-weight spacers split the free width evenly, e.g. 360dp wide minus 3 × 45dp leaves
        // 56.25dp per spacer.
        bottomLayout.addView(getView(context));

        back = createBtn(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButton(v);
                // 默认事件，请在调用接口后，只用重新设置点击事件
                Toast.makeText(getContext(), "please set click event on back key", Toast.LENGTH_SHORT).show();
            }
        });
        bottomLayout.addView(back);
        bottomLayout.addView(getView(context));
        home = createBtn(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButton(v);
                // 默认事件，请在调用接口后，只用重新设置点击事件
                Toast.makeText(getContext(), "please set click event on home key", Toast.LENGTH_SHORT).show();
            }
        });
        bottomLayout.addView(home);
        bottomLayout.addView(getView(context));
        menu = createBtn(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButton(v);
                // 默认事件，请在调用接口后，只用重新设置点击事件
                Toast.makeText(getContext(), "please set click event on menu key", Toast.LENGTH_SHORT).show();
            }
        });
        bottomLayout.addView(menu);
        bottomLayout.addView(getView(context));

        addView(bottomLayout);
    }

    /**
     * Zero width with weight 1 lets the spacer grow along the bar's orientation to share leftover
     * space with its siblings.
     */
    private View getView(Context context) {
        View v = new View(context);
        LinearLayout.LayoutParams pp =
                new LinearLayout.LayoutParams(
                        0, dpToPx(1), 1.0f);
        v.setLayoutParams(pp);
        return v;
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 45dp at density 1.5 gives 67.5 + 0.5 = 68px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Square 45dp button with transparent background and no image until setBtnIcon is called.
     */
    private ImageView createBtn(Context context, OnClickListener listener) {
        ImageView btn = new ImageView(context);
        LinearLayout.LayoutParams pp =
                new LinearLayout.LayoutParams(
                        dpToPx(45), dpToPx(45));
        btn.setLayoutParams(pp);
        btn.setBackgroundColor(0);
        btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * Unknown types are ignored. The wrapper keeps the press animation before delegating, and
     * btnOnClickListener must be non-null because it is invoked on every click.
     */
    public void setBtnOnClickListener(int btnType, BtnOnClickListener btnOnClickListener) {
        ImageView btn = getBtn(btnType);
        if (btn != null) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateButton(v);
                    btnOnClickListener.onClick(v);
                }
            });
        }
    }

    /**
     * 设置底部导航条背景色
     *
     * @param color 0xAARRGGBB
     */
    public void setBarBackgroud(int color) {
        // Only the button bar changes colour; the spacer above it stays transparent.
        bottomLayout.setBackgroundColor(color);
    }

    /**
     * 设置底部导航条屏幕方向
     *
     * @param orientation Configuration.ORIENTATION_PORTRAIT: 竖屏; Configuration.ORIENTATION_LANDSCAPE:横屏
     */
    public void setBarOrientation(int orientation) {
        // Landscape turns the root horizontal, so the spacer takes the width and the bar becomes a
        // 48dp-wide full-height column at the right.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(HORIZONTAL);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            topLayout.setLayoutParams(params);

            LinearLayout.LayoutParams pp =
                    new LinearLayout.LayoutParams(
                            dpToPx(48), LayoutParams.MATCH_PARENT);
            bottomLayout.setLayoutParams(pp);
            bottomLayout.setOrientation(VERTICAL);
            bottomLayout.setGravity(Gravity.CENTER);

            // Turning the column 180° reverses the button order, putting menu on top and back at
            // the bottom; it also flips the icons, and the per-button 180° below turns them
            // upright again.
            bottomLayout.setRotation(180);

            back.setRotation(180);
            home.setRotation(180);
            menu.setRotation(180);
        } else {
            setOrientation(VERTICAL);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            topLayout.setLayoutParams(params);

            LinearLayout.LayoutParams pp =
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, dpToPx(48));
            bottomLayout.setLayoutParams(pp);
            bottomLayout.setOrientation(HORIZONTAL);
            bottomLayout.setGravity(Gravity.CENTER);

            bottomLayout.setRotation(0);

            back.setRotation(0);
            home.setRotation(0);
            menu.setRotation(0);
        }
    }

    /**
     * 设置底部导航条显示或隐藏
     *
     * @param visibility 参阅View.setVisibility()，常用的为View.INVISIBLE﹑View.VISIBLE
     */
    public void setBarVisibility(int visibility) {
        // Hides or shows the whole view, spacer included.
        setVisibility(visibility);
    }

    public void setBtnIcon(int btnType, int resId) {
        ImageView btn = getBtn(btnType);
        if (btn != null) {
            btn.setImageResource(resId);
            // CENTER draws the icon at its own size in the middle of the 45dp square without
            // scaling, so a larger image is cropped.
            btn.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public void setBtnVisibility(int btnType, int visibility) {
        ImageView btn = getBtn(btnType);
        if (btn != null) {
            btn.setVisibility(visibility);
        }
    }

    /**
     * 1 is back, 2 is home and 3 is menu; any other value yields null, which makes the public
     * setters do nothing.
     */
    private ImageView getBtn(int BtnType) {
        ImageView btn = null;
        switch (BtnType) {
            case 1:
                btn = back;
                break;
            case 2:
                btn = home;
                break;
            case 3:
                btn = menu;
                break;
        }
        return btn;
    }

    private void animateButton(View view) {
        // Shrinks to 80% around the view's centre over 200ms, then repeats once in reverse back to
        // full size, 400ms in all.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleAnimation);
    }
}
