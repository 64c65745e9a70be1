/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text.
 * Releasing a touch on that icon empties the field, and the view can also shake sideways. The
 * focus listener stores the focus state in hasFocus, and the text watcher reads it, so typing only
 * toggles the icon while the view is focused. Every text change and after-edit event is also
 * forwarded to an optional OnMyTextAfterEditListener. Each constructor ends in init, which
 * registers both listeners on the view itself.
 */
package com.selbelor.heartbeat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.selbelor.heartbeat.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    //当前的上下文
    private Context context;
    //删除按钮的引用
    private Drawable mClearDrawable;
    //控件是否有焦点
    private boolean hasFocus;

    // 回调
    private OnMyTextAfterEditListener listener;

    /**
     * Only one listener is kept, so a later call replaces the earlier one. Null stops the
     * callbacks, since both call sites check for null.
     */
    public void setOnMyTextAfterEditListener(OnMyTextAfterEditListener listener) {
        this.listener = listener;
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        //这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * The one- and two-argument constructors both end here, so init runs once however the view is
     * created.
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //获取EditText的DrawableRight,有可能为空
        mClearDrawable = getCompoundDrawables()[2];
        // Index 2 of getCompoundDrawables is the right drawable. When the layout sets none, the
        // login_icon01_normal mipmap is used as the clear icon.
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.login_icon01_normal);
        }

        // setCompoundDrawables, used in setClearIconVisible, draws a drawable at its existing
        // bounds, so the icon gets its intrinsic size here. The touch test also reads the icon
        // height from these bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setClearIconVisible(false);
        //设置焦点改变监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为EditText没有删除按钮的点击事件，这里根据抬起时的触摸位置判断是否点在右侧的清除图标上，
     * 是则清空输入框
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the release of a touch is tested, so a press that starts on the icon and ends
        // elsewhere still clears if it is released on the icon.
        if (mClearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            //根据X,Y坐标来得到Drawable的范围
            //getWidth 是输入框整体的宽度，getTotalPaddingRight() 包含右边图标的宽度，
            // getPaddingRight() 只是右边的内边距
            int x = (int) event.getX();
            // x must fall strictly between the inner edge of the right drawable area and the right
            // padding. With width 400, total right padding 60 and right padding 10, x must be in
            // 341 to 389.
            boolean td_X = x > (getWidth() - getTotalPaddingRight()) && (x < ((getWidth() - getPaddingRight())));

            //这里面获取的是按钮图片的高度
            int height = mClearDrawable.getBounds().height();
            int y = (int) event.getY();
            //获取按钮的Y轴起点位置
            int bottom = (getHeight() - height) / 2;
            // The icon is taken as vertically centered. With view height 100 and icon height 40,
            // bottom is 30 and y must lie strictly between 30 and 70.
            boolean td_Y = y > bottom && y < (height + bottom);

            // setText fires onTextChanged with empty text, so the listener hears of the clear as
            // well. The icon is then hidden here too.
            if (td_X && td_Y) {
                setText("");
                setClearIconVisible(false);
            }
        }
        // The event always goes on to the superclass, so cursor placement and focus handling still
        // run after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 设置右侧清除图标的显示和隐藏，保留左、上、下的图片
     *
     * @param visible
     */
    public void setClearIconVisible(boolean visible) {
        // Passing null for the right slot removes the icon, while the left, top and bottom
        // drawables are put back as they are.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);

    }


    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示和隐藏
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored for onTextChanged, which runs from the text watcher and has no focus argument.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // On gaining focus the icon appears only if text is already present. On losing focus
            // it is always hidden.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 这里是输入改变的监听方法，before和count参数没有用到
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /**
         * 当输入框里面内容发生变化的时候回调的方法
         */
        if (hasFocus) {
            // Without focus the icon is left as it is, so text changed while unfocused does not
            // show it.
            setClearIconVisible(s.length() > 0);
        }
        // The listener gets every change, including the empty text produced by the clear icon.
        if (listener != null) {
            listener.onMyTextChanged(s);
        }
    }


    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        // Five sine cycles within the one-second animation.
        this.startAnimation(shakeAnimation(5));
    }


    /**
     * 当输入改变后,调用接口参数
     */
    public interface OnMyTextAfterEditListener {
        /**
         * 当文字改变时，时刻都会调用
         *
         * @param text
         */
        void onMyTextChanged(CharSequence text);

        /**
         * 当文字改变后的调用
         */
        void OnAfterEdit();
    }

    /**
     * EditText改变前调用的方法
     *
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    /**
     * EditText改变后的调用方法
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, once onTextChanged has already reported the new text.
        if (listener != null) {
            listener.OnAfterEdit();
        }
    }


    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     * @return
     */
    public static Animation shakeAnimation(int counts) {
        // Moves the view along x only, with a peak offset of 10 pixels.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator repeats a sine wave counts times over the 1000 ms duration. The view
        // therefore swings to both sides of its start and ends back at offset zero.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
