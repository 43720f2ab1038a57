/*
 * Lays children out in wrapped lines along a main axis that runs left to right, right to left, top
 * to bottom or bottom to top. onMeasure measures each visible child and starts a new line when the
 * child does not fit or sets newLine. It stores each child's offsets and sizes in its
 * FlowLayoutParams, and distributeExtraSpace then shifts those offsets for center or fill gravity.
 * onLayout only maps the stored values to coordinates, so it relies on the preceding measure pass.
 */
package com.telnetro.ecal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.R;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {
  private static final int HORIZONTAL = 0;
  private static final int VERTICAL = 1;
  private static final int RIGHT_TO_LEFT = 2;
  private static final int BOTTOM_TO_TOP = 3;

  /**
   * horizontalSpacing separates children within a line and verticalSpacing separates lines. In
   * vertical orientations they therefore act along the vertical and horizontal axes respectively.
   */
  private int horizontalSpacing;
  private int verticalSpacing;
  private int orientation;
  private int gravity;
  private int maxLines;

  // Values recorded by the last measure pass
  private int measuredChildCount;
  private int lastChildWidth;
  private int availableSize;

  /**
   * Built without attributes, every setting stays 0: no spacing, horizontal orientation, no
   * gravity and no line limit.
   */
  public FlowLayout(Context context) {
    super(context);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    readAttributes(context, attrs);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new FlowLayoutParams();
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new FlowLayoutParams(p);
  }

  private int getFittableChildCount() {
    return measuredChildCount == 0 ? 0 : (availableSize / ((getChildCount() * lastChildWidth)
        + ((getChildCount() - 1) * horizontalSpacing))) - 1 - getChildCount();
  }

  private boolean isHorizontal() {
    // RIGHT_TO_LEFT flows along the width, so it is measured like HORIZONTAL. BOTTOM_TO_TOP is
    // measured like VERTICAL.
    return orientation == HORIZONTAL || orientation == RIGHT_TO_LEFT;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    // UNSPECIFIED is treated as unbounded, so lines then break only where a child sets newLine.
    int assumedWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
    int assumedHeight = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);

    assumedWidth -= getPaddingLeft() + getPaddingRight();
    assumedHeight -= getPaddingTop() + getPaddingBottom();

    boolean growWidth = widthMode != MeasureSpec.EXACTLY;
    boolean growHeight = heightMode != MeasureSpec.EXACTLY;
    boolean horizontal = isHorizontal();

    // availableSize is the wrap limit along the main axis. growLine later decides whether lines
    // are aligned against the widest line or against this limit.
    availableSize = horizontal ? assumedWidth : assumedHeight;
    boolean growLine = horizontal ? growWidth : growHeight;

    int childY = 0;
    int currentLineHeight = 0;
    int maxLineWidth = 0;
    int totalHeight = 0;
    int currentLineWidth = 0;

    ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>> chunkSizes = new ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>>();
    ArrayList<FlowLayoutParams> chunkLayoutParams = new ArrayList<FlowLayoutParams>();

    int n = getChildCount();

    for (int i = 0; i < n; i++) {
      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        int w = getChildMeasureSpec(lp.width, assumedWidth, growWidth);
        int h = getChildMeasureSpec(lp.height, assumedHeight, growHeight);

        child.measure(w, h);

        final int childWidth;
        int childHeight;

        // For vertical orientations the sizes are swapped so the line-breaking code below works in
        // main-axis terms. onLayout swaps them back.
        if (horizontal) {
          childWidth = child.getMeasuredWidth();
          childHeight = child.getMeasuredHeight();
        } else {
          childWidth = child.getMeasuredHeight();
          childHeight = child.getMeasuredWidth();
        }

        lp.measuredWidth = childWidth;
        lp.measuredHeight = childHeight;

        int lineWidthWithChild = currentLineWidth + horizontalSpacing + childWidth;

        // The first visible child always starts a line. Example with spacing 4 and widths 10 and
        // 20: offsets are 0 and 14, and the line width becomes 34.
        if (!chunkSizes.isEmpty() && !lp.newLine && lineWidthWithChild <= availableSize) {
          // The child fits on the current line
          lp.offsetX = currentLineWidth + horizontalSpacing;
          currentLineWidth = lineWidthWithChild;
          // Raising childHeight to the line maximum makes currentLineHeight track the tallest
          // child on the line so far.
          childHeight = Math.max(currentLineHeight, childHeight);
        } else {
          // We need to switch to the next line
          maxLineWidth = Math.max(currentLineWidth, maxLineWidth);

          // For the first visible child this stores an empty leading chunk of width 0. It has no
          // children, so distributeExtraSpace changes nothing for it.
          chunkSizes.add(new Pair<ArrayList<FlowLayoutParams>, Integer>(chunkLayoutParams, currentLineWidth));
          chunkLayoutParams = new ArrayList<FlowLayoutParams>();

          // The first line starts at 0. Each later line starts below the previous line's tallest
          // child plus verticalSpacing, so with a line height of 20 and spacing of 5 the second
          // line starts at 25.
          childY += (chunkSizes.size() == 1 ? 0 : verticalSpacing) + currentLineHeight;
          lp.offsetX = 0;
          currentLineWidth = childWidth;
        }

        // chunkSizes.size() equals the 1-based number of the current line. Lines past maxLines
        // still get offsets but no longer add to the measured height.
        if (maxLines == 0 || (maxLines > 0 && chunkSizes.size() <= maxLines)) {
          // childHeight already holds the line's tallest child, so this is the bottom edge of the
          // current line.
          totalHeight = childY + childHeight;
        }

        measuredChildCount = i + 1;
        lastChildWidth = childWidth;

        lp.offsetY = childY;
        chunkLayoutParams.add(lp);

        currentLineHeight = childHeight;
      }
    }

    // Closes the last line, which the loop leaves open.
    chunkSizes.add(new Pair<ArrayList<FlowLayoutParams>, Integer>(chunkLayoutParams, currentLineWidth));

    maxLineWidth = Math.max(currentLineWidth, maxLineWidth);

    distributeExtraSpace(chunkSizes, growLine ? maxLineWidth : availableSize);

    int finalWidth;
    int finalHeight;

    // The main-axis extent comes from the widest line and the cross-axis extent from the stack of
    // lines. Both are mapped back to width and height by orientation, then padding is added. With
    // no visible children, a growing layout measures to its padding only.
    if (horizontal) {
      finalWidth = (growWidth ? maxLineWidth : assumedWidth) + getPaddingLeft() + getPaddingRight();
      finalHeight = (growHeight ? totalHeight : assumedHeight) + getPaddingTop()
          + getPaddingBottom();
    } else {
      finalWidth = (growWidth ? totalHeight : assumedWidth) + getPaddingLeft()
          + getPaddingRight();
      finalHeight = (growHeight ? maxLineWidth : assumedHeight) + getPaddingTop() + getPaddingBottom();
    }

    setMeasuredDimension(finalWidth, finalHeight);
  }

  /**
   * A request of 0 or more becomes an exact size. WRAP_CONTENT, or any request in a parent that
   * can grow, gets at most the available space. MATCH_PARENT in a fixed parent gets exactly that
   * space.
   */
  private static int getChildMeasureSpec(int requestedSpecSize, int availableSpecSize, boolean growing) {
    if (requestedSpecSize >= 0) {
      // If the size is >= 0 we do want to have it however still match
      // up with the rules.
      return MeasureSpec.makeMeasureSpec(requestedSpecSize, MeasureSpec.EXACTLY);
    } else if (growing || requestedSpecSize == LayoutParams.WRAP_CONTENT) {
      return MeasureSpec.makeMeasureSpec(availableSpecSize, MeasureSpec.AT_MOST);
    } else {
      // We do not want to grow so provide a exact number,
      return MeasureSpec.makeMeasureSpec(availableSpecSize, MeasureSpec.EXACTLY);
    }
  }

  /**
   * Shifts offsetX along the main axis only, one line at a time, with totalWidth as the target
   * line length. Cross-axis gravity bits are ignored.
   */
  private void distributeExtraSpace(ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>> chunkSizes, int totalWidth) {
    // Distribute the extra space
    boolean horizontalCenter;
    boolean horizontalFill;
    boolean verticalCenter;
    boolean verticalFill;
    boolean horizontal = isHorizontal();

    if (horizontal) {
      // The fill masks contain the center bit, so a fill gravity also sets the center flag. Fill
      // is therefore handled first, and continue skips centering for that line.
      horizontalCenter = (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL;
      horizontalFill = (gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL;
      verticalCenter = verticalFill = false;
    } else {
      horizontalCenter = horizontalFill = false;
      verticalCenter = (gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL;
      verticalFill = (gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL;
    }

    if (horizontalCenter || horizontalFill || verticalCenter || verticalFill) {
      for (Pair<ArrayList<FlowLayoutParams>, Integer> line : chunkSizes) {
        int lineWidth = line.second;

        int freeSpace = totalWidth - lineWidth;

        ArrayList<FlowLayoutParams> chunkLines = line.first;

        if (horizontalFill || verticalFill) {
          // Fill free space
          final int chunkLinesSize = chunkLines.size();

          if (chunkLinesSize > 1) {
            // Fill splits the free space evenly into the gaps, and child i moves by i gaps.
            // Example: 30 free across three children gives gaps of 15, moving them by 0, 15 and
            // 30. Any remainder from the division is left at the end. A line with a single child
            // is not moved.
            int betweenSpacing = freeSpace / (chunkLinesSize - 1);

            for (int i = 1; i < chunkLinesSize; i++) {
              FlowLayoutParams child = chunkLines.get(i);
              child.offsetX += (betweenSpacing * i);
            }
          }
          continue;
        }

        // Centering moves the whole line by half the free space, so 30 free moves each child by
        // 15.
        int startingOffset = freeSpace / 2;
        for (FlowLayoutParams child : chunkLines) {
          child.offsetX += startingOffset;
        }
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

    int childTop;
    int childBottom;
    int childLeft;
    int childRight;

    int n = getChildCount();
    for (int i = 0; i < n; i++) {
      View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        switch (orientation) {
          case VERTICAL:
            // The stored sizes are main-axis first, so vertical placement maps offsetX to top and
            // offsetY to left, and swaps the sizes back.
            childLeft = lp.offsetY;
            childTop = lp.offsetX;
            childRight = lp.offsetY + lp.measuredHeight;
            childBottom = lp.offsetX + lp.measuredWidth;
            break;
          case RIGHT_TO_LEFT:
            // Mirrors along the content width: with width 100, offsetX 0 and size 30, the child
            // spans 70 to 100.
            childRight = width - lp.offsetX;
            childTop = lp.offsetY;

            childLeft = width - lp.offsetX - lp.measuredWidth;

            childBottom = lp.offsetY + lp.measuredHeight;
            break;
          case BOTTOM_TO_TOP:
            childLeft = lp.offsetY;
            childBottom = height - lp.offsetX;
            childRight = lp.offsetY + lp.measuredHeight;
            childTop = height - lp.offsetX - lp.measuredWidth;
            break;
          default:
            childLeft = lp.offsetX;
            childTop = lp.offsetY;

            childRight = lp.offsetX + lp.measuredWidth;

            childBottom = lp.offsetY + lp.measuredHeight;
            break;
        }

        // Offsets are relative to the content box, so the left and top padding are added last.
        child.layout(childLeft + getPaddingLeft(), childTop + getPaddingTop(),
            childRight + getPaddingLeft(), childBottom + getPaddingTop());
      }
    }
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Params that fail this check are converted by generateLayoutParams(LayoutParams) when a child
    // is added through addView. That keeps the FlowLayoutParams casts in onMeasure and onLayout
    // valid.
    return p instanceof FlowLayoutParams;
  }

  /**
   * Indices follow the R.styleable.FlowLayout order. Orientation defaults to horizontal, and
   * maxLines 0 means no limit.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

    try {
      horizontalSpacing = a.getDimensionPixelSize(2, 0);
      verticalSpacing = a.getDimensionPixelSize(3, 0);
      gravity = a.getInt(0, Gravity.NO_GRAVITY);
      orientation = a.getInt(4, 0);
      maxLines = a.getInt(1, 0);
    } finally {
      a.recycle();
    }
  }
}
