/*
 * Draws a spinning red arc whose length swells and shrinks. start launches a background thread
 * that every 30 ms advances startAngle and sweepAngle and posts an empty message. The handler,
 * bound to the looper of the thread that built the view, calls invalidate, so onDraw paints the
 * arc with the current angles. stop only raises a flag that the thread checks between frames, and
 * the angle fields are written by that thread while onDraw reads them on the UI thread.
 */
package com.rennemex.jfpalpay_v2_ui.wid.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * 圆环自定义控件
 */
public class ProgressView extends View {


    private  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private  RectF arcRect;

    //起始菊花角度
    private   int startAngle = 0;
    //菊花弧长
    private   int sweepAngle = 300;

    //控件宽高
    private  int viewWidth = 0;
    private  int viewHeight = 0;

    //菊花宽度
    private final  int strokeWidth = 10;
    //菊花弧长步长
    private final  int sweepStep = 5;
    //菊花最大弧长
    private final  int maxSweep = sweepAngle;
    //菊花最小弧长
    private final  int minSweep = 90;
    //整圆角度
    private final  int fullCircle = 360;
    //菊花长度步长
    private final  int sweepDelta = 5;
    //菊花旋转步长
    private final  int rotateStep = 10;
    private  boolean growing;


    // 是否已经启动了
    private  boolean spinning;
    // 是否应该停止绘制
    private volatile boolean stopRequested;
    private  final int frameDelay = 30;


    /**
     * 刷新UI
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public ProgressView(Context context) {
        super(context);
        initLayout();
        initPaint();
    }


    /**
     * dp转px
     */
    private float dpToPx(float dpVal)
    {
        // For example, at density 2.0, 56 dp gives 112 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }


    /**
     * 初始化布局
     */
    private void initLayout() {
        // A fixed 56 dp square, centred, sized for a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) dpToPx(56), (int) dpToPx(56));
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        // A random start in [0, 300), because sweepAngle is still 300 at this point, so separate
        // spinners do not line up.
        startAngle = new Random().nextInt(sweepAngle);
    }

    /**
     * 循环绘制
     */
    public void start() {

        // A call while the loop runs starts nothing more. The thread ends only after stop() sets
        // the flag, at most one 30 ms frame later.
        if (spinning && !stopRequested) {
            return;
        }
        spinning = true;
        stopRequested = false;
        new Thread(new Runnable() {
            public void run() {
                while (!stopRequested) {
                    spinning = true;
                    try {
                        // An interrupt during the sleep is swallowed and the loop carries on; only
                        // stopRequested ends it.
                        Thread.sleep(frameDelay);

                        // startAngle wraps before the add, so it runs 10, 20 ... 360 and then back
                        // to 10.
                        if (startAngle >= fullCircle) {
                            startAngle = 0;
                        }
                        startAngle += rotateStep;

                        // sweepAngle bounces between 90 and 300 in steps of 5. From 300 it falls
                        // through 295, 290 ... 90, where growing flips and it climbs back to 300.
                        // One full cycle is 84 frames, about 2.5 s.
                        if (sweepAngle <= minSweep) {
                            growing = true;
                        } else if (sweepAngle >= maxSweep) {
                            growing = false;
                            sweepAngle = maxSweep;
                        }

                        if (!growing && sweepAngle > minSweep &&
                                sweepAngle <= maxSweep) {
                            sweepAngle -= sweepDelta;
                        } else if (growing && sweepAngle <= maxSweep) {
                            sweepAngle += sweepDelta;
                        }
                        handler.sendEmptyMessage(-1);
                    } catch (Exception ignored) {
                    }
                }
                // spinning stays true while the loop runs and is cleared once stopRequested ends
                // the loop.
                spinning = false;
            }
        }).start();
    }

    public void stop() {
        // The thread sees the flag only after its current sleep, so one more frame may still be
        // posted.
        stopRequested = true;
    }

    /**
     * 绘制弧线
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each edge is inset by half the stroke (5px) so the stroke is not clipped, and the ring
        // fills the view's own size.
        arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
    }

    /**
     * 测量view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super's result stands unless a dimension is AT_MOST, and an AT_MOST side becomes 51 dp;
        // for example, a wrap_content width with an exact 300 px height measures 51 dp by 300 px.
        // A parent turns the fixed 56 dp params from initLayout into EXACTLY specs, so the 51 dp
        // size applies only to wrap_content params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.viewWidth = (int) dpToPx(51);
        viewHeight = (int) dpToPx(51);

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(viewWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, viewHeight);
        }

    }
}
