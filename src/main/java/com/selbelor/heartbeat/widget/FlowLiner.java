/*
 * A LinearLayout that wraps its children into rows like text. Each child goes to the right of the
 * previous one until the next would pass the right padding, and then a new row starts below.
 * onMeasure sums the row heights and keeps the widest row to size the view. onLayout repeats the
 * same wrapping test to place each child inside its margins. Children must carry
 * MarginLayoutParams, as both passes cast to it.
 */
package com.selbelor.heartbeat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class FlowLiner extends LinearLayout {

    private static final String TAG = "FlowRadioGroup";
    public FlowLiner(Context context) {
        super(context);
    }

    public FlowLiner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //wrap_content
        int width = 0;
        int height = 0;

        // Children are measured first with the parent's own specs, since the row test below needs
        // their measured sizes.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        int childCount = getChildCount();
        int childLineWidth = 0;
        int childLineHeight = 0;
        //记录所有行中的最大宽度
        int maxWidth = 0;
        for (int i = 0;i<childCount;i++){
            View childAt = getChildAt(i);
            MarginLayoutParams childMargin = (MarginLayoutParams) childAt.getLayoutParams();
            //得到View占用的宽度和高度
            int childTotalWidth = childMargin.leftMargin+ childAt.getMeasuredWidth() + childMargin.rightMargin;
            int childTotalHeight = childMargin.topMargin + childAt.getMeasuredHeight() + childMargin.bottomMargin;
            //判断是否要换行
            if (childLineWidth + childTotalWidth + getPaddingLeft() + getPaddingRight()>widthSize){
                //换行
                //取本行最大的宽度与之前的最大值比较
                maxWidth = Math.max(childLineWidth,maxWidth);
                //累加上一行的高度
                height+=childLineHeight;
                // The child that did not fit starts the new row, so its own width and height
                // become the row's starting values. Example: available width 300, padding 10 on
                // each side, children 100, 120 and 90 wide with margins. The third child gives
                // 220+90+20 = 330 > 300, so the first row closes at width 220.
                childLineWidth = childTotalWidth;
                childLineHeight = childTotalHeight;
                Log.v(TAG,"maxHeight:"+height+"---maxWidth:"+maxWidth);

            }else{
                //累加
                childLineWidth += childTotalWidth;
                //如果本行的子View高度大于行的最大高度，则取新的值为最大高度
                childLineHeight = Math.max(childLineHeight,childTotalHeight);
            }

            // Rows are closed only when a later child wraps, so the last row is added here. With
            // no children this never runs, and only padding remains.
            if (i == childCount-1){
                //最后一个View
                height += childLineHeight;
                //取最后一行宽度与之前最大宽度比较
                maxWidth = Math.max(childLineWidth,maxWidth);
            }
        }

        //加上内边距，行宽和行高中都未包含padding
        width =getPaddingLeft()+getPaddingRight()+maxWidth;
        height = getPaddingTop()+getPaddingBottom()+height;
        // An exact spec replaces the computed size. For other modes the computed size is used as
        // it is, without comparing it to the spec size.
        if (widthMode ==MeasureSpec.EXACTLY){
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }
        setMeasuredDimension(width,height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        //左上角  记录每个view的位置
        int left =  getPaddingLeft();
        int top = getPaddingTop();

        //当前行最大的高度
        int lineHeight = 0;

        for (int i = 0;i<childCount; i++){
            View child = getChildAt(i);
            MarginLayoutParams childMargin = (MarginLayoutParams) child.getLayoutParams();

            // The same wrap test as onMeasure, but against the width given in this layout pass,
            // r-l.
            if (left + childMargin.leftMargin + child.getMeasuredWidth() + childMargin.rightMargin + getPaddingRight()>(r-l)){
                //换行重置左上角
                left = getPaddingLeft();
                // The next row starts below the tallest child of the previous row, margins
                // included.
                top += lineHeight;
                //新行的高度从当前子View开始计算
                lineHeight = getChildAt(i).getMeasuredHeight()+childMargin.topMargin+childMargin.bottomMargin;
            }else{
                lineHeight =Math.max(lineHeight,child.getMeasuredHeight()+childMargin.topMargin+childMargin.bottomMargin);
            }
            // The child is placed inside its margins at its measured width and height.
            int lc = left + childMargin.leftMargin;
            int tc = top +childMargin.topMargin;
            int rc = lc + child.getMeasuredWidth();
            int dc = tc +child.getMeasuredHeight();
            child.layout(lc,tc,rc,dc);
            // Advances past the child and both its margins, ready for the next child's wrap test.
            left += childMargin.leftMargin+child.getMeasuredWidth()+childMargin.rightMargin;

        }

    }
}
