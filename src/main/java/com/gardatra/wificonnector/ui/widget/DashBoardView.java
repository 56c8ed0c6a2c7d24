/*
 * Draws an animated speed gauge. setSpeed caps the value at 100 MiB, and computeTargetAngle turns
 * it into a target needle angle. Each onDraw paints the grey dial arc, seven tick dots, a yellow
 * arc and needle at currentAngle, the speed text and a centre dot, and then calls animateStep.
 * animateStep moves currentAngle and currentProgress one step toward their targets and posts
 * another invalidate, so the view keeps redrawing until both settle. All geometry is scaled by
 * dialSize/302, where dialSize is the shorter side of the view.
 */
package com.gardatra.wificonnector.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义速度表
 */
public class DashBoardView extends View {

    private Paint ringPaint; // 畫圈
    private Paint progressPaint; // 進度條
    private Paint needlePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint dotPaint;
    private Paint shadowPaint;

    private int dialSize=0;

    private int strokeWidth=4;
    private int tickSize=2;
    private int tickStrokeWidth=3;
    int startAngle = 140;
    int progressSweep = 260;
    int totalSweep = 260;
    /**
     * Degrees per segment between neighbouring thresholds; ten segments of 26 degrees fill the
     * 260-degree sweep exactly.
     */
    int stepAngle=26;
    /**
     * Spacing of the seven tick dots, which together span 240 degrees, starting from tickRotation.
     */
    float tickAngle=40;
    int tickRotation=-120;
    /**
     * Turns the needle, which is drawn pointing straight up, onto the arc start at 140 degrees, so
     * a currentAngle of 0 points at the start of the dial.
     */
    int needleStartAngle=-130;

    /**
     * Stepped toward targetProgress in animateStep and returned by getProgress; setProgress keeps
     * the target within 0 to 100.
     */
    private int currentProgress; // 目前進度
    private int targetProgress; // 目標進度

    /**
     * Needle and progress-arc angle in degrees, from 0 to 260. currentAngle is what is drawn, and
     * it is stepped toward targetAngle frame by frame.
     */
    int currentAngle=0;
    int targetAngle=0;
    private int speed;
    private int needleLength=110;
    private int innerRadius=45;
    private int needleHalfWidth=3;
    /**
     * Static, so setText on any instance changes the status line of every DashBoardView.
     */
    private static String statusText="testing download speed...";
    private String speedValue="0";
    private String speedUnit="Kb/s";

    private static final int[] ringColors = {0xFFABABAB, 0xFFFCFCFC, 0xFFBBBBBB, 0xFFFAFAFA, 0xFFBBBBBB, 0xFFFEFEFE, 0xFFCCCCCC, 0xFFFAFAFA, 0xFFABABAB};
    private Path arcPath = new Path();

    private static final String[] speedLabels = {"0 K", "256 K", "512 K", "1 M", "2 M", "5 M", "10 M", "20 M","40 M","60 M","100 M"};
    /**
     * Speed breakpoints in the same unit as speed. Breakpoint k sits k*stepAngle degrees along the
     * arc, with linear interpolation between breakpoints.
     */
    private static final int[] speedThresholds = {0, 256 * 1024, 512 * 1024, 1 * 1024 * 1024, 2 * 1024 * 1024, 5 * 1024 * 1024, 10 * 1024 * 1024, 20 * 1024 *1024, 40 * 1024 *1024, 60 * 1024 *1024, 100 * 1024 *1024};


    public DashBoardView(Context context) {
        super(context);
        initPaints(context);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public DashBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    /**
     * Creates the paints once per instance. Sizes that depend on the view are set later in onDraw,
     * except strokeWidth, which is fixed at 4dp here.
     */
    private void initPaints(Context context) {
        BlurMaskFilter outerBlurMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);
        BlurMaskFilter innerBlurMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID);

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);

        // 背景框
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFDCE5EB);


        // 進度條
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFFFBC645);
        progressPaint.setMaskFilter(outerBlurMaskFilter);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setMaskFilter(innerBlurMaskFilter);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(0xFFEDA64B);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.WHITE);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0xFFFBC645);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setColor(0x55000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        strokeWidth=dpToPx(4);
    }

    /**
     * Uses the system display density rather than the view's context and truncates the result; for
     * example, 4dp at density 2.75 gives 11px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Using the shorter side keeps the round dial inside the view; for example, a 600x400 view
        // gives dialSize 400 and a ring radius of 129*400/302 = 170px.
        dialSize=getWidth();
        if(getHeight()<getWidth()){
            dialSize=getHeight();
        }

        // Moves the origin to the view centre, raised by 4/302 of the dial, so all later
        // coordinates are relative to the dial centre.
        canvas.translate(getWidth() / 2, getHeight() / 2-4*dialSize/302);

        RectF bgRect = new RectF(-129 * dialSize / 302, -129 * dialSize / 302, 129 * dialSize / 302, 129 * dialSize / 302);

        RectF centerCircleRect = new RectF(-9 * dialSize / 302, -9 * dialSize / 302, 9 * dialSize / 302, 9 * dialSize / 302);
        RectF outerCircleShadowRect = new RectF(-20 * dialSize / 302, -20 * dialSize / 302, 20 * dialSize / 302, 20 * dialSize / 302);

        tickSize=3 * dialSize / 302;
        tickStrokeWidth = 5*dialSize/302;
        ringPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        needleLength = 110 * dialSize / 302;
        innerRadius= 45 * dialSize / 302;
        needleHalfWidth = 6 * dialSize / 302;
        // The yellow arc follows the animated needle angle rather than the target, so the arc and
        // the needle move together.
        progressSweep = currentAngle;

        // 背影表
        ringPaint.setStrokeCap(Paint.Cap.SQUARE);
        // Android measures arc angles clockwise from 3 o'clock, so 140 plus 260 runs from the
        // lower left, over the top, to the lower right, ending at 40 degrees.
        canvas.drawArc(bgRect, startAngle, totalSweep, false, ringPaint);

        // 刻度
        drawTicks(canvas);

        // 畫進度條
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        arcPath.rewind();
        arcPath.addArc(bgRect, startAngle, progressSweep);
        canvas.drawPath(arcPath, progressPaint);

        // 指針
        canvas.save(); // 儲存畫布
        arcPath.rewind();
        arcPath.addCircle(centerCircleRect.centerX(), centerCircleRect.centerY(), centerCircleRect.width() / 2 + dpToPx(2), Path.Direction.CCW); // 逆時鐘加入中心圓，以 DIFFERENCE 裁掉
        // Excluding a disc 2dp wider than the centre dot hides the needle's base and leaves a thin
        // gap around the dot that is drawn afterwards.
        canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
        drawNeedle(canvas);
        // Restoring drops the clip, so the text and the centre dot below are not cut by it.
        canvas.restore(); // 恢復畫布

        // The text is rebuilt from speed on every frame, so setSpeed needs no separate text
        // update.
        updateSpeedText();
        // 文字
        drawSpeedText(canvas);
        canvas.drawOval(centerCircleRect, dotPaint);

        // Must come last: it changes currentAngle for the next frame and posts the invalidate that
        // keeps the animation going.
        animateStep();
    }

    /**
     * Each tick is a round point at a radius of 120/302 of the dial. It is drawn at the top of a
     * canvas rotated first by tickRotation and then by tickAngle per tick, which gives seven ticks
     * from -120 to +120 degrees around the vertical.
     */
    private void drawTicks(Canvas canvas) {
        canvas.save();
        canvas.rotate(tickRotation);
        for (int i = 0; i <=6; i++) {
            ringPaint.setStrokeWidth(tickStrokeWidth);
            // Tick i turns yellow once currentAngle exceeds i*40; for example, at currentAngle
            // 112, ticks 0 to 2 are yellow.
            if (i*tickAngle < currentAngle) {
                ringPaint.setColor(0xFFFBC645);
            } else {
                ringPaint.setColor(0xFFDCE5EB);

            }
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPoint(0, -120 * dialSize / 302, ringPaint);
            canvas.rotate(tickAngle);
        }
        // ringPaint is shared with the background arc, so its width and colour are restored for
        // the next onDraw.
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0xFFDCE5EB);
        canvas.restore();
    }

    /**
     * Speeds above 1 MiB are shown in Mb/s and others in Kb/s. Padding with zeros guarantees at
     * least five characters, so the string is always cut to five; for example, 1572864 gives 1.5,
     * then "1.500000", then "1.500".
     */
    private void updateSpeedText(){
        if(speed>1024*1024){
            speedValue=""+(speed)/(1024*1024.0);
            speedValue +="00000";
            if(speedValue.length()>=5){
                speedValue = speedValue.substring(0,5);
            }
            speedUnit="Mb/s";
        }else{
            // At or below 1 MiB, for example, 512000 gives 500.0, which is padded to "500.000000"
            // and cut to "500.0".
            speedValue=""+(speed)/(1024.0);
            speedValue +="00000";
            if(speedValue.length()>=5){
                speedValue = speedValue.substring(0,5);
            }
            speedUnit="Kb/s";
        }
    }

    /**
     * Draws the value line at 16dp and the status line at a size scaled with the dial, both at
     * fixed offsets below the centre. The final colour reset leaves textPaint with the colour
     * initPaints gave it.
     */
    private void drawSpeedText(Canvas canvas) {
        textPaint.setTextSize(dpToPx(16));
        textPaint.setColor(Color.BLACK);
        canvas.drawText(speedValue+speedUnit, -40 * dialSize / 302, 92 * dialSize / 302, textPaint);
        textPaint.setTextSize( 16* dialSize / 302);
        textPaint.setColor(0xFFDCE5EB);
        canvas.drawText(statusText, -80 * dialSize / 302, 120 * dialSize / 302, textPaint);
        textPaint.setColor(0xFFEDA64B);
    }

    private void animateStep() {
        // Progress moves up one unit per frame but drops to a lower target at once.
        if (currentProgress != targetProgress) {
            if (currentProgress < targetProgress) {
                currentProgress += 1;
                if (currentProgress > targetProgress) {
                    currentProgress = targetProgress;
                }
            } else {
                currentProgress = targetProgress;
            }
            postInvalidate();

        }

        if (currentAngle != targetAngle) {
            if (currentAngle < targetAngle) {
                // Far from the target, the needle closes a fifth of the gap per frame (a sixth
                // when going down); within 8 degrees it moves 1 degree. For example, going from 0
                // toward 112 gives 22, 40, 54, 65, and so on, ending in single steps.
                int diff = targetAngle - currentAngle;
                if(diff > 8){
                    currentAngle += diff/5;
                }else{
                    currentAngle += 1;
                }
                // Clamping prevents an overshoot past the target.
                if (currentAngle > targetAngle) {
                    currentAngle = targetAngle;
                }
            }
            if (currentAngle > targetAngle) {
                int diff = currentAngle-targetAngle;
                if(diff > 8){
                    currentAngle -= diff/6;
                }else{
                    currentAngle -= 1;
                }
                if (currentAngle < targetAngle) {
                    currentAngle = targetAngle;
                }
            }

            // Requests another frame. Once both values match their targets, no invalidate is
            // posted and redrawing stops.
            postInvalidate();
        }


    }

    /**
     * Builds a thin triangle from a tip needleLength above the origin to a base at a fixed 19px
     * above it, which is not scaled with the dial. It then rotates the triangle by
     * needleStartAngle plus currentAngle.
     */
    private void drawNeedle(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, -needleLength);

        path.lineTo(needleHalfWidth, -19);
        path.lineTo(-needleHalfWidth, -19);
        path.close();

        canvas.save();
        canvas.rotate(needleStartAngle);
        canvas.rotate(currentAngle);

        needlePaint.setColor(0xFFFBC645);
        canvas.drawPath(path, needlePaint);
        canvas.restore();

    }

    /**
     * Finds the highest breakpoint the speed exceeds and interpolates linearly inside that
     * segment. For example, 3 MiB (3145728) exceeds thresholds[4], giving 4*26 +
     * 1048576*26/3145728 = 104 + 8 = 112 degrees with integer division. Negative speeds match no
     * branch and leave targetAngle unchanged.
     */
    private void computeTargetAngle() {
        if (speed > speedThresholds[9]) {
            // At the 100 MiB cap this gives 234 + 26 = 260, the end of the arc. The largest
            // product, 40 MiB times 26, still fits in an int.
            targetAngle =  stepAngle*9+(speed - speedThresholds[9])* stepAngle / (speedThresholds[10] - speedThresholds[9]);
        } else if (speed > speedThresholds[8]) {
            targetAngle =  stepAngle*8+(speed - speedThresholds[8])* stepAngle / (speedThresholds[9] - speedThresholds[8]);
        } else if (speed > speedThresholds[7]) {
            targetAngle =  stepAngle*7+(speed - speedThresholds[7])* stepAngle / (speedThresholds[8] - speedThresholds[7]);
        } else if (speed > speedThresholds[6]) {
            targetAngle =  stepAngle*6+(speed - speedThresholds[6])* stepAngle / (speedThresholds[7] - speedThresholds[6]);
        } else if (speed > speedThresholds[5]) {
            targetAngle =  stepAngle*5+(speed - speedThresholds[5])* stepAngle / (speedThresholds[6] - speedThresholds[5]);
        } else if (speed > speedThresholds[4]) {
            targetAngle =  stepAngle*4+(speed - speedThresholds[4])* stepAngle / (speedThresholds[5] - speedThresholds[4]);
        } else if (speed > speedThresholds[3]) {
            targetAngle =  stepAngle*3+(speed - speedThresholds[3])* stepAngle / (speedThresholds[4] - speedThresholds[3]);
        } else if (speed > speedThresholds[2]) {
            targetAngle =  stepAngle*2+(speed - speedThresholds[2])* stepAngle / (speedThresholds[3] - speedThresholds[2]);
        } else if (speed > speedThresholds[1]) {
            targetAngle =  stepAngle*1+(speed - speedThresholds[1])* stepAngle / (speedThresholds[2] - speedThresholds[1]);
        } else if (speed > speedThresholds[0]) {
            targetAngle =  (speed - speedThresholds[0])* stepAngle / (speedThresholds[1] - speedThresholds[0]);
        } else if(speed==0){
            targetAngle =0;
        }
    }

    public void setText(String text) {
        statusText = text;
        // postInvalidate may be called from a non-UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return currentProgress;
    }

    /**
     * Values below 0 become 0. Values of 100 or more also snap currentProgress to 100, so it skips
     * the one-per-frame climb.
     */
    public void setProgress(int targetProgress) {
        if (targetProgress < 0) {
            this.targetProgress = 0;
        } else if (targetProgress < 100) {
            this.targetProgress = targetProgress;
        } else {
            this.targetProgress = 100;
            currentProgress = 100;
        }
        postInvalidate();
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Caps the speed at 100 MiB, the last breakpoint, but passes negative values through. The new
     * target angle is computed immediately, and the needle animates toward it on the following
     * frames.
     */
    public void setSpeed(int speed) {
        if(speed<100 * 1024 * 1024){
            this.speed = speed;
        }else{
            this.speed=100 * 1024 * 1024;
        }
        computeTargetAngle();
        postInvalidate();

    }
}
