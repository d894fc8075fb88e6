/*
 * Draws a polar sky plot: a gray disc with dashed rings and spokes, and each satellite as a
 * colored dot placed by azimuth and elevation, labelled with its mPrn and mSnr. The satellite list
 * comes from the list-taking constructor or the two-argument updateView and is kept by reference.
 * needdrawsatellites decides whether onDraw plots it, and the one-argument updateView switches
 * plotting off. onDraw calls init every frame, so sizes and paints follow the view's current width
 * and height before drawCompass and drawAllSatellites use them.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SatellitesView extends View {

    /**
     * Fill colors per constellation: GPS red, BD green, GALILEO blue, GLONASS yellow, SBAS black;
     * backgroundPaint fills the gray disc. All of them are recreated on every init.
     */
    private Paint gpsPaint, bdPaint, galileoPaint, glonassPaint, sbasPaint, backgroundPaint;
    private Paint paintAxes;  //坐标轴
    private Paint paintCoordinate;  //坐标文字
    /**
     * Both are half the view's size in pixels, recomputed by init on every draw.
     */
    private int xPoint;  //原点X
    private int yPoint;  //原点Y
    private int compassRadius;   //圆的半径
    private int width, height;
    /**
     * Pixels kept clear on each side of the disc; init subtracts it twice from each dimension.
     */
    private int margin = 40;

    /**
     * Only the list-taking constructor and the two-argument updateView set this true; the XML
     * constructor leaves it at its false default.
     */
    private boolean needdrawsatellites = false;

    /**
     * Replaced by reference in the list constructor and in updateView, so later changes the caller
     * makes to that list show up on the next redraw.
     */
    private List<ZoomSatelliteInfo> satelliteInfoList = new ArrayList<>();


    public SatellitesView(Context context) {
        super(context);
        needdrawsatellites = false;
    }

    /**
     * Used when the view is inflated from XML; plotting stays off until updateView supplies a
     * list.
     */
    public SatellitesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SatellitesView(Context context, List<ZoomSatelliteInfo> list) {
        super(context);
        needdrawsatellites = true;
        satelliteInfoList = list;

        // A view that has just been constructed has not been laid out, so width and height are 0
        // here and compassRadius comes out as (0 - 80) / 2 = -40; onDraw runs init again with the
        // real size.
        init();
    }

    public void updateView(Context context, List<ZoomSatelliteInfo> list) {
        needdrawsatellites = true;
        satelliteInfoList = list;
        init();
        // invalidate only schedules a redraw; the plotting itself happens in onDraw.
        invalidate();
    }

    public void updateView(Context context) {
        // The stored list is left in place; only plotting is switched off, and the compass is
        // still drawn.
        needdrawsatellites = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-run each frame so size changes take effect and the paints exist even if no
        // list-taking path ever called init.
        this.init();
        //画表盘
        drawCompass(canvas, paintAxes);
        //画卫星
        if (needdrawsatellites)
            drawAllSatellites(canvas, xPoint, yPoint, compassRadius);
    }

    /**
     * 初始化画图所需的尺寸和画笔
     */
    public void init() {
        width = getWidth();
        height = getHeight();
        xPoint = getWidth() / 2;
        yPoint = getHeight() / 2;
        // compassRadius is the smaller half-extent, so the disc fits the shorter side. Example: a
        // 1080 x 800 view gives xr = 500 and yr = 360, so compassRadius = 360.
        int xr = (getWidth() - 2 * margin) / 2, yr = (getHeight() - 2 * margin) / 2;
        if (xr > yr) {
            compassRadius = yr;
        } else {
            compassRadius = xr;
        }

        //坐标轴
        paintAxes = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAxes.setStyle(Paint.Style.STROKE);     //空心
        paintAxes.setColor(Color.WHITE);
        paintAxes.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        paintAxes.setStrokeWidth(1);

        //坐标轴文字
        paintCoordinate = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCoordinate.setColor(Color.WHITE);
        paintCoordinate.setTextSize(22);


        gpsPaint = new Paint();
        gpsPaint.setColor(Color.RED);
        gpsPaint.setStyle(Paint.Style.FILL);
        gpsPaint.setDither(true);
        gpsPaint.setAntiAlias(true);

        bdPaint = new Paint();
        bdPaint.setColor(Color.GREEN);
        bdPaint.setStyle(Paint.Style.FILL);
        bdPaint.setDither(true);
        bdPaint.setAntiAlias(true);

        galileoPaint = new Paint();
        galileoPaint.setColor(Color.BLUE);
        galileoPaint.setStyle(Paint.Style.FILL);
        galileoPaint.setDither(true);
        galileoPaint.setAntiAlias(true);

        glonassPaint = new Paint();
        glonassPaint.setColor(Color.YELLOW);
        glonassPaint.setStyle(Paint.Style.FILL);
        glonassPaint.setDither(true);
        glonassPaint.setAntiAlias(true);

        sbasPaint = new Paint();
        sbasPaint.setColor(Color.BLACK);
        sbasPaint.setStyle(Paint.Style.FILL);
        sbasPaint.setDither(true);
        sbasPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.GRAY);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
    }

    /**
     * 画坐标轴
     */
    private void drawCompass(Canvas canvas, Paint paint) {
        // cos 45° ≈ 0.7071; multiplied by the radius it gives both offsets of the disc-edge point
        // at 45°, so the diagonal spokes end on the disc edge.
        final float sqrt2_2 = (float) Math.cos(degreeToRadian(45));
        float sqrtRadius = compassRadius * sqrt2_2;
        // Rings sit at one and two thirds of the radius, using integer division. With
        // drawSatellite's mapping they mark 60° and 30° elevation, and the disc edge marks 0°.
        // Example: radius 360 gives rings at 120 and 240.
        int middle = compassRadius / 3;

        //画背景
        canvas.drawCircle(xPoint, yPoint, compassRadius, backgroundPaint);

        //3个圆
        canvas.drawCircle(xPoint, yPoint, middle, paint);
        canvas.drawCircle(xPoint, yPoint, middle + middle, paint);

        //左右两个点
        canvas.drawLine(xPoint - compassRadius, yPoint, xPoint + compassRadius, yPoint, paint);
        //上下两个点
        canvas.drawLine(xPoint, yPoint - compassRadius, xPoint, yPoint + compassRadius, paint);

        //45度和-45度角
        canvas.drawLine(xPoint - sqrtRadius, yPoint - sqrtRadius, xPoint + sqrtRadius, yPoint + sqrtRadius, paint);
        canvas.drawLine(xPoint - sqrtRadius, yPoint + sqrtRadius, xPoint + sqrtRadius, yPoint - sqrtRadius, paint);

    }

    /**
     * 画出所有的卫星
     */
    private void drawAllSatellites(Canvas canvas, int centerX, int centerY, int drawRadius) {
        // Each entry is compared with five exact, case-sensitive type strings; an entry that
        // matches none of them is not drawn.
        for (ZoomSatelliteInfo mSatelliteInfo : satelliteInfoList) {
            if (mSatelliteInfo.mType.equals("GPS"))
                drawSatellite(canvas, mSatelliteInfo, centerX, centerY, drawRadius, gpsPaint);

            if (mSatelliteInfo.mType.equals("BD"))
                drawSatellite(canvas, mSatelliteInfo, centerX, centerY, drawRadius, bdPaint);

            if (mSatelliteInfo.mType.equals("GALILEO"))
                drawSatellite(canvas, mSatelliteInfo, centerX, centerY, drawRadius, galileoPaint);

            if (mSatelliteInfo.mType.equals("GLONASS"))
                drawSatellite(canvas, mSatelliteInfo, centerX, centerY, drawRadius, glonassPaint);

            if (mSatelliteInfo.mType.equals("SBAS"))
                drawSatellite(canvas, mSatelliteInfo, centerX, centerY, drawRadius, sbasPaint);
        }
    }

    /**
     * 画出一颗卫星
     */
    private void drawSatellite(Canvas canvas, ZoomSatelliteInfo satelliteInfo, int centerX, int centerY, int drawRadius, Paint paint) {
        //方位角
        double bearing = 360.0 - satelliteInfo.mAzimuth + 90.0;

        // The distance from the center grows as elevation falls: 90° puts the dot at the center
        // and 0° on the disc edge. Example: drawRadius 360 and elevation 60 give 360 × 30 / 90 =
        // 120, on the inner ring. A negative elevation lands outside the disc.
        double radius = drawRadius * ((90.0F - satelliteInfo.mElevation) / 90.0F);

        // Bearing 450 minus azimuth turns compass azimuth into screen angle; since screen y grows
        // downward, the sine is subtracted, so azimuth 0 lands above the centre and azimuth 90 to
        // the right.
        double x = centerX + Math.cos(degreeToRadian(bearing)) * radius;
        // Example: azimuth 180 gives bearing 270, where cos is 0 and sin is -1, so y = centerY +
        // radius and the dot sits straight below the center.
        double y = centerY - Math.sin(degreeToRadian(bearing)) * radius;
        // Fixed 5-pixel dot radius, whatever the view's size.
        canvas.drawCircle((float) x, (float) y, 5, paint);

        // Example: mPrn 12 and mSnr 35 give "#12_35".
        String mText = String.format("#%s_%s", satelliteInfo.mPrn, satelliteInfo.mSnr);
        // The text starts at the dot's x, and its baseline is 6 px below the dot's center, drawn
        // with the white coordinate paint.
        canvas.drawText(mText, (float) x, (float) y + 6.0F, paintCoordinate);
    }

    /**
     * 角度转换为弧度
     */
    private double degreeToRadian(double degree) {
        return degree * Math.PI / 180.0;
    }
}
