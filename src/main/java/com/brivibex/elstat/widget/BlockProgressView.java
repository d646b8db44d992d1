/*
 * Custom view that draws a grid of equal blocks, laid out row by row, and colours each block by
 * its position relative to a current index. The block and column counts are read once from layout
 * attributes in the constructor. setProcessedBlockIndex stores the index and requests a redraw,
 * and onDraw recomputes the whole layout from the measured size on every pass.
 */
package com.brivibex.elstat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brivibex.elstat.live.oem.R;

public class BlockProgressView extends View
{
    private int blockCount;
    private int columnCount;

    private RectF blockRect = new RectF();

    private Paint emptyPaint;
    private Paint completedPaint;
    private Paint processedPaint;
    private Drawable checkIcon;

    /**
     * Starts at 0, so until it is set the first block is drawn as the current one. Blocks below
     * the index are completed and blocks above it are empty.
     */
    private int processedBlockIndex;

    public BlockProgressView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        checkIcon = getResources().getDrawable(R.drawable.ic_check);

        readAttributes(attrs);
        initPaints();
    }

    private void initPaints()
    {
        emptyPaint = new Paint();
        emptyPaint.setColor(getResources().getColor(R.color.background_light_gray));

        completedPaint = new Paint();
        completedPaint.setColor(getResources().getColor(R.color.background_green));

        processedPaint = new Paint();
        processedPaint.setColor(getResources().getColor(R.color.background_blue));
    }

    private void readAttributes(final AttributeSet attrs)
    {
        TypedArray attributes = getContext()
            .obtainStyledAttributes(attrs, com.brivibex.elstat.R.styleable.BlockProgressView);
        // Both default to 0, which leaves the view blank.
        blockCount = attributes.getInteger(R.styleable.BlockProgressView_blockCount, 0);
        columnCount = attributes.getInteger(R.styleable.BlockProgressView_columnCount, 0);

        attributes.recycle();
    }

    public void setProcessedBlockIndex(int processedBlockIndex)
    {
        this.processedBlockIndex = processedBlockIndex;

        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // Also keeps the divisions below from dividing by zero.
        if (columnCount <= 0 || blockCount <= 0)
        {
            return;
        }

        final int columnSpace = 1;
        final float spaceWeight = 0.1f;

        // Ceiling division: 10 blocks in 4 columns gives 9 / 4 + 1 = 3 rows.
        int rowCount = (blockCount - 1) / columnCount + 1;

        // Largest block size that fits both dimensions, with gaps of a tenth of a block between blocks
        float cellSize = Math.min(
            getMeasuredWidth() / ((float) columnCount + spaceWeight * columnSpace * (columnCount - 1)),
            getMeasuredHeight() / ((float) rowCount + spaceWeight * columnSpace * (rowCount - 1)));

        float verticalSpace = spaceWeight * cellSize;
        float horizontalSpace = spaceWeight * cellSize;

        // Blocks stretch to fill the full width and height, and only the gap is taken from
        // cellSize. For a 430 px width with 4 columns limited by width, cellSize = 430 / 4.3 =
        // 100, the gap is 10 and each block is (430 - 30) / 4 = 100 wide.
        float blockWidth = (getMeasuredWidth() - verticalSpace * columnSpace * (columnCount - 1)) / columnCount;
        float blockHeight = (getMeasuredHeight() - horizontalSpace * columnSpace * (rowCount - 1)) / rowCount;

        for (int i = 0; i < blockCount; i++)
        {
            int row = i / columnCount;
            int column = i % columnCount;

            float left = column * (blockWidth + verticalSpace * columnSpace);
            float top = row * (blockHeight + horizontalSpace * columnSpace);

            blockRect.set(left, top, left + blockWidth, top + blockHeight);
            
            // A negative index leaves every block empty, and an index at or past blockCount marks
            // every block completed.
            if (i == processedBlockIndex)
            {
                canvas.drawRect(blockRect, processedPaint);
            }
            else if (i < processedBlockIndex)
            {
                canvas.drawRect(blockRect, completedPaint);

                // The check icon is centred at its intrinsic size and not scaled to the block, so
                // a small block lets it spill over.
                int checkIconLeft = (int) (left + (blockRect.width() - checkIcon.getIntrinsicWidth()) / 2);
                int checkIconTop = (int) (top + (blockRect.height() - checkIcon.getIntrinsicHeight()) / 2);

                checkIcon.setBounds(
                    checkIconLeft,
                    checkIconTop,
                    checkIconLeft + checkIcon.getIntrinsicWidth(),
                    checkIconTop + checkIcon.getIntrinsicHeight());

                checkIcon.draw(canvas);
            }
            else
            {
                canvas.drawRect(blockRect, emptyPaint);
            }
        }
    }
}
