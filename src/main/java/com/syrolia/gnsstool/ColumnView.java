package com.syrolia.gnsstool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * SNR bar chart: for each satellite a pair of bars, its first and second signal, under y-axis
 * labels whose last one is the top of the scale. x[0] is a blank slot; x[i + 1] labels satellite i.
 */
public class ColumnView extends View {
    /**
     * The last label sets the top of the scale, so it has to parse as a number.
     */
    private static final String[] DEFAULT_Y_LABELS = {"0", "20", "40", "60"};
    private static final List<Integer> DEFAULT_COLORS =
            Arrays.asList(R.color.colorAccent, R.color.colorPrimary, R.color.blue, R.color.green);
    private static final int MARGIN = 40;

    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One paint serves every bar; drawBar sets its colour before each rectangle.
     */
    private final Paint mBarPaint = new Paint();
    private String[] mXLabels = {" "};
    private String[] mYLabels = DEFAULT_Y_LABELS;
    private List<Integer> mColors = DEFAULT_COLORS;
    private int[] mSnr = new int[0];
    private int[] mSnr2 = new int[0];

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAxisPaint.setColor(Color.BLACK);
        mAxisPaint.setTextSize(22);
    }

    /**
     * Draws the axes alone.
     */
    public void updateView(String[] x, String[] y, List<Integer> colors) {
        updateView(x, y, colors, new int[0], new int[0]);
    }

    /**
     * y and colors may be null: then "0" to "60" and the app's four colours apply. The bars take
     * the first two colours.
     */
    public void updateView(String[] x, String[] y, List<Integer> colors, int[] snr, int[] snr2) {
        mXLabels = x;
        mYLabels = y != null ? y : DEFAULT_Y_LABELS;
        mColors = colors != null ? colors : DEFAULT_COLORS;
        mSnr = snr;
        mSnr2 = snr2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = MARGIN;
        int right = getWidth() - MARGIN / 2;
        int top = MARGIN / 2;
        int bottom = getHeight() - MARGIN;
        canvas.drawLine(left, top, left, bottom, mAxisPaint);
        canvas.drawLine(left, bottom, right, bottom, mAxisPaint);
        // The labels are spread evenly from bottom to top. With a height of 320, top is 20 and
        // bottom is 280, so four labels sit 260 / 3 ≈ 86.7 px apart. Math.max keeps a single label
        // from dividing by zero.
        float labelStep = (bottom - top) / (float) Math.max(mYLabels.length - 1, 1);
        for (int i = 0; i < mYLabels.length; i++) {
            canvas.drawText(mYLabels[i], 0, bottom - i * labelStep, mAxisPaint);
        }
        // Pixels per SNR unit. With "60" on top and a 260 px span, an SNR of 30 reaches 130 px.
        float scale = (bottom - top) / Float.parseFloat(mYLabels[mYLabels.length - 1]);
        // Each satellite gets an equal slot. Math.max avoids a division by zero when there are no
        // bars.
        float slot = (right - left) / (float) Math.max(mSnr.length, 1);
        for (int i = 0; i < mSnr.length; i++) {
            float start = left + i * slot;
            // The first bar spans 10% to 50% of the slot and the second 50% to 90%, which leaves a
            // gap between satellites. mSnr2 needs at least as many entries as mSnr.
            drawBar(canvas, start + slot / 10, start + slot / 2, bottom - mSnr[i] * scale, bottom, mColors.get(0));
            drawBar(canvas, start + slot / 2, start + slot * 9 / 10, bottom - mSnr2[i] * scale, bottom, mColors.get(1));
            // mXLabels needs mSnr.length + 1 entries because x[0] is skipped.
            canvas.drawText(mXLabels[i + 1], start + slot / 4, getHeight() - MARGIN / 4, mAxisPaint);
        }
    }

    private void drawBar(Canvas canvas, float left, float right, float top, float bottom, int colorId) {
        // colorId is a colour resource ID, resolved against the context on every bar.
        mBarPaint.setColor(getContext().getColor(colorId));
        canvas.drawRect(left, top, right, bottom, mBarPaint);
    }
}
