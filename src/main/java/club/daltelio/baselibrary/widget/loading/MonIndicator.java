/*
 * Draws an animated loading indicator: a centred row of filled circles whose diameters change a
 * little on every frame. onDraw steps each circle's size through drawCircle and then calls
 * invalidate, so the view keeps redrawing itself for as long as it is drawn. The first circle
 * bounces between zero and full diameter, and the last always takes the diameter the first leaves
 * over. The middle circles grow and shrink on their own but snap back to their start size whenever
 * the first circle is at its start size. Radius and spacing come from XML attributes or from
 * ParamsCreator, and onMeasure asks for just enough room for the row.
 */
package club.daltelio.baselibrary.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import club.daltelio.baselibrary.R;

import java.util.ArrayList;
import java.util.List;

public class MonIndicator extends View {

    /**
     * Animation state for one circle: size is the current diameter in pixels, kept between 0 and
     * maxSize; startSize is where it begins and where middle circles are reset; direction is +1
     * while growing and -1 while shrinking.
     */
    private class CircleWrapper {
        private int size;
        private int maxSize;
        private int startSize;
        private int direction;
    }


    /**
     * One colour per circle, and its length fixes the circle count at three, since setColors only
     * overwrites entries and never resizes the array.
     */
    private int[] colors = new int[]{0xff666666, 0xff666666, 0xff666666};

    private List<CircleWrapper> circles;

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    /**
     * Built while the fields initialise, which runs after the View super constructor, so
     * getContext() already returns the passed context.
     */
    private ParamsCreator params = new ParamsCreator(getContext());

    private int radius;
    private int spacing;

    /**
     * Pixels added to or removed from a diameter on each drawn frame; the one-argument constructor
     * keeps this default of 2.
     */
    private int speed = 2;

    public MonIndicator(Context context) {
        super(context);

        radius = (int) params.circleRadius();
        spacing = (int) params.circleSpacing();

        initCircles();
    }

    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.monindicator);

        radius = (int) array.getDimension(R.styleable.monindicator_circleRadius,
                params.circleRadius());
        spacing = (int) array.getDimension(R.styleable.monindicator_circleSpacing,
                params.circleSpacing());

        int maxdistance = radius * 2;

        // The cycle attribute (default 1000) is split over the gaps between circles: 1000 / (3 -
        // 1) = 500.
        int time = array.getInt(R.styleable.monindicator_cycle, 1000) / (colors.length - 1);

        // Diameter travel divided by about 83 frames per second of that time: with radius 30, 500
        // ms gives 41 frames, and 60 / 41 truncates to 1 pixel per frame.
        speed = (int) (maxdistance * 1.0 / ((int) (time * 1.0 / 1000.0 * 83.0)));
        // Truncation can give 0, which would freeze the animation; radius 10 gives 20 / 41 = 0, so
        // the step is raised to 1.
        speed = speed <= 0 ? 1 : speed;

        initCircles();
    }

    private void initCircles() {
        circles = new ArrayList<>();

        int size = radius * 2;

        if (colors.length < 1) {
            return;
        }

        for (int i = 0; i < colors.length; i++) {
            CircleWrapper circle = new CircleWrapper();
            circle.maxSize = size;
            // Start diameters are staggered downward by index: for diameter 60 and three circles
            // they are 60, 30 and 0.
            circle.startSize = size / (colors.length - 1) * (colors.length - 1 - i);
            circle.size = circle.startSize;

            // The first circle starts at full size, so it must start by shrinking; the others
            // start by growing.
            if (i == 0) {
                circle.direction = -1;
            } else {
                circle.direction = 1;
            }

            circles.add(circle);
        }
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;

        // EXACTLY uses the given size, AT_MOST caps the natural height at the limit, and
        // UNSPECIFIED takes the natural height.
        if (specMode != MeasureSpec.EXACTLY) {
            int desired = getDefaultHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, specSize);
            } else {
                result = desired;
            }
        }
        return result;
    }

    private int getDefaultHeight() {
        return radius * 2;
    }

    private int getDefaultWidth() {
        // Row width: radius 30, spacing 8 and three circles give 60 * 3 + 8 * 2 = 196.
        return radius * 2 * circles.size() + spacing * (circles.size() - 1);
    }

    private void drawCircle(Canvas canvas, int position) {
        paint.setColor(colors[position]);

        CircleWrapper circle = circles.get(position);
        CircleWrapper firstCircle = circles.get(0);

        // Only the first circle moves freely; the clamps below reverse it at either end, so its
        // size stays within 0..maxSize.
        if (position == 0) {
            circle.size += circle.direction * speed;

            if (circle.size >= circle.maxSize) {
                circle.direction = -1;
                circle.size = circle.maxSize;
            }

            if (circle.size <= 0) {
                circle.direction = 1;
                circle.size = 0;
            }
        } else if (position == circles.size() - 1) {
            // Mirrors the first circle, so the two diameters always add up to maxSize.
            circle.size = circle.maxSize - firstCircle.size;
        } else {
            // Middle circles take their start size again each time the first circle is at its
            // start size, so their phase is set anew on every cycle of the first.
            if (firstCircle.size == firstCircle.startSize) {
                circle.size = circle.startSize;
            } else {
                circle.size += circle.direction * speed;

                if (circle.size >= circle.maxSize) {
                    circle.direction = -1;
                    circle.size = circle.maxSize;
                }

                if (circle.size <= 0) {
                    circle.direction = 1;
                    circle.size = 0;
                }
            }
        }

        int totalWidth = radius * 2 * circles.size() + spacing * (circles.size() - 1);
        // Centre of this slot: with width 300, the 196-pixel row starts at 150 - 98 = 52, so
        // circle 1 sits at 52 + 68 + 30 = 150, the middle of the view.
        int x = getWidth() / 2 - totalWidth / 2 + (circle.maxSize + spacing) * position + radius;
        int y = getHeight() / 2;

        // A square of side size centred on (x, y); drawArc over 360 degrees with a fill paint then
        // draws a disc whose diameter is size.
        arcRect.left = x - circle.size / 2;
        arcRect.top = y - circle.size / 2;
        arcRect.right = arcRect.left + circle.size;
        arcRect.bottom = arcRect.top + circle.size;

        canvas.drawArc(arcRect, 0, 360, false, paint);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;

        if (specMode != MeasureSpec.EXACTLY) {
            int desired = getDefaultWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, specSize);
            } else {
                result = desired;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < circles.size(); i++) {
            drawCircle(canvas, i);
        }

        // Requests the next frame at once; the sizes change on each draw, so speed is counted per
        // frame, not per unit of time.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Copies the leading entries into the existing array: null or empty input is ignored, a
     * shorter array changes only the first colours, and entries past the third are dropped.
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            return;
        }

        for (int i = 0; i < colors.length; i++) {
            if (i >= this.colors.length) {
                return;
            }

            this.colors[i] = colors[i];
        }
    }
}
