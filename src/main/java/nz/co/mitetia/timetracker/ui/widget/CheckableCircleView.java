/*
 * Draws a filled circle sized from the view width, overlaid by a drawable when checked, or
 * otherwise by the first character of its text. While the view is checkable, taps toggle the
 * checked state through a CheckableClickListener, which then forwards to the listener given via
 * setOnClickListener. onSizeChanged must run before onDraw, because it creates the bounds and
 * centre that drawing reads and fits the checked drawable into them. Most setters skip work when
 * the value is unchanged and otherwise invalidate to redraw.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import nz.co.mitetia.timetracker.R;

/**
 * A circular view that can have a drawable drawn over it when checked.
 */
public class CheckableCircleView extends View implements Checkable {

    private boolean checked;
    /**
     * Starts false, so the constructor's setCheckable(true) is what installs the toggling click
     * listener, and setCheckable(false) there changes nothing.
     */
    private boolean checkable;
    private Drawable checkedDrawable;
    /**
     * Intrinsic size of checkedDrawable, cached when it is set; both are 0 when there is none.
     */
    private int drawableWidth, drawableHeight;
    Paint circlePaint;
    private OnCheckedListener onCheckedListener;
    private Rect bounds;
    private PointF center;
    TextPaint textPaint;
    private String text;
    /**
     * Listener from setOnClickListener, package visible so CheckableClickListener can forward to
     * it after toggling.
     */
    View.OnClickListener clickListener;

    public CheckableCircleView(Context context) {
        this(context, null);
    }

    public CheckableCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableCircleView(Context context, AttributeSet attrs, int defStyle) {
        // Defaults are a red circle, white text, text size 20 sp, checkable and unchecked.
        super(context, attrs, defStyle);

        this.circlePaint = new Paint();
        this.circlePaint.setStyle(Paint.Style.FILL);

        this.textPaint = new TextPaint();
        this.textPaint.density = this.getResources().getDisplayMetrics().density;
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        // Set default from the attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableCircleView, defStyle, 0);

        boolean checkable = true;
        boolean checked = false;
        Drawable checkedDrawable = null;
        int circleColor = Color.RED;
        int textSize = 20;
        int textColor = Color.WHITE;
        String text = null;

        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            int index = a.getIndex(i);
            switch (index) {
                case R.styleable.CheckableCircleView_checkable:
                    checkable = a.getBoolean(index, checkable);
                    break;
                case R.styleable.CheckableCircleView_checked:
                    checked = a.getBoolean(index, checked);
                    break;
                case R.styleable.CheckableCircleView_checkedDrawable:
                    checkedDrawable = a.getDrawable(index);
                    break;
                case R.styleable.CheckableCircleView_circleColor:
                    circleColor = a.getColor(index, circleColor);
                    break;
                case R.styleable.CheckableCircleView_textSize:
                    // The text size is read as a plain integer in sp and converted to pixels by
                    // setTextSize.
                    textSize = a.getInt(index, textSize);
                    break;
                case R.styleable.CheckableCircleView_textColor:
                    textColor = a.getColor(index, textColor);
                    break;
                case R.styleable.CheckableCircleView_text:
                    text = a.getString(index);
                    break;
            }
        }
        a.recycle();

        // Setters run after all attributes are read; setChecked here fires no callback, because no
        // OnCheckedListener can be set yet.
        this.setTextColor(textColor);
        this.setTextSize(textSize);
        this.setCircleColor(circleColor);
        this.setCheckable(checkable);
        this.setCheckedDrawable(checkedDrawable);
        this.setChecked(checked);
        this.setText(text);
    }

    /**
     * Centres the drawable and shrinks it uniformly only when it exceeds the view: for a 48x48
     * view and a 96x64 drawable, scale = min(0.5, 0.75) = 0.5, giving 48x32 placed at left 0 and
     * top (48-32)/2 = 8, so the bounds are 0,8,48,40. A smaller drawable keeps its own size.
     * Before layout the width is 0, so this runs again from onSizeChanged.
     */
    private void updateDrawableBounds() {
        if (checkedDrawable == null) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int intrinsicWidth = drawableWidth;
        int intrinsicHeight = drawableHeight;

        float scale = 1.0f;
        if (intrinsicWidth > viewWidth || intrinsicHeight > viewHeight) {
            scale = Math.min((float) viewWidth / (float) intrinsicWidth,
                    (float) viewHeight / (float) intrinsicHeight);
        }

        int dLeft = (int) ((viewWidth - (intrinsicWidth * scale)) * 0.5f + 0.5f);
        int dTop = (int) ((viewHeight - (intrinsicHeight * scale)) * 0.5f + 0.5f);

        this.checkedDrawable.setBounds(dLeft, dTop,
                dLeft + (int) (intrinsicWidth * scale),
                dTop + (int) (intrinsicHeight * scale));
    }

    public Drawable getCheckedDrawable() {
        return this.checkedDrawable;
    }

    public int getCircleColor() {
        return this.circlePaint.getColor();
    }

    public OnCheckedListener getOnCheckedListener() {
        return onCheckedListener;
    }

    /**
     * The text size in pixels divided by the display density, e.g. 20 sp at density 2 and font
     * scale 1 is 40 px, returning 20.
     */
    public float getScaledTextSize() {
        return textPaint.getTextSize() / textPaint.density;
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textPaint.getColor();
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is center.x, half the width, so a non-square view draws a circle sized by its
        // width.
        canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, this.center.x, this.circlePaint);
        // The checked drawable takes the place of the text; with no drawable set, a checked view
        // still shows its text.
        if (this.checked && this.checkedDrawable != null) {
            this.checkedDrawable.draw(canvas);
        } else if (this.text != null) {
            // The text is centred horizontally, with its baseline at center.y plus
            // getScaledTextSize, e.g. 24 + 20 = 44 px in a 48 px tall view with 20 sp text at
            // density 2.
            canvas.drawText(this.text, center.x, center.y + this.getScaledTextSize(), this.textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.bounds = new Rect(0, 0, w, h);
        this.center = new PointF(w / 2F, h / 2F);
        updateDrawableBounds();
    }

    public void setCheckable(boolean checkable) {
        // Switching to checkable installs a new toggling listener; switching off restores the
        // stored click listener and, when there is none, makes the view unclickable.
        if (this.checkable != checkable) {
            this.checkable = checkable;
            if (this.checkable) {
                super.setOnClickListener(new CheckableClickListener(this));
            } else {
                super.setOnClickListener(this.clickListener);

                if (this.clickListener == null) {
                    this.setClickable(false);
                }
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener is notified only on an actual change and after the field is updated, so
        // isChecked inside the callback already returns the new value.
        if (checked != this.checked) {
            this.checked = checked;
            if (this.onCheckedListener != null) {
                this.onCheckedListener.onCheckedChanged(this.checked);
            }

            this.invalidate();
        }
    }

    public void setCheckedDrawable(Drawable checkedDrawable) {
        if (this.checkedDrawable != checkedDrawable) {
            this.checkedDrawable = checkedDrawable;
            // null clears the drawable, and updateDrawableBounds then skips it.
            this.drawableWidth = checkedDrawable != null ? checkedDrawable.getIntrinsicWidth() : 0;
            this.drawableHeight = checkedDrawable != null ? checkedDrawable.getIntrinsicHeight() : 0;
            // Bounds are recomputed for the current size now; onSizeChanged redoes this after
            // layout.
            this.updateDrawableBounds();
            this.invalidate();
        }
    }

    public void setCheckedResource(int resId) {
        this.setCheckedDrawable(ContextCompat.getDrawable(this.getContext(), resId));
    }

    public void setCircleColor(int color) {
        if (color != this.circlePaint.getColor()) {
            this.circlePaint.setColor(color);
            this.invalidate();
        }
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is always stored; while the view is checkable it is reached only through
        // CheckableClickListener, which calls it after toggling.
        this.clickListener = onClickListener;

        if (!this.checkable) {
            // Only set if extended implementation is not in use.
            super.setOnClickListener(this.clickListener);
        }
    }

    public void setText(String text) {
        // Only the first character is kept, so "Work" becomes "W"; null or empty clears the text.
        this.text = text != null && text.length() > 0 ? text.substring(0, 1) : null;
        this.invalidate();
    }

    public void setTextColor(int color) {
        if (this.textPaint.getColor() != color) {
            this.textPaint.setColor(color);
            this.invalidate();
        }
    }

    public void setTextSize(float size) {
        if (size != this.textPaint.getTextSize()) {
            Resources r = this.getContext().getResources();
            // The size is taken in sp and stored in pixels, e.g. 20 sp at density 2 and font scale
            // 1 becomes 40 px.
            this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, r.getDisplayMetrics()));
            this.invalidate();
        }
    }

    @Override
    public void toggle() {
        this.setChecked(!this.isChecked());
    }

    /**
     * Called by setChecked with the new state, once per actual change.
     */
    public interface OnCheckedListener {

        void onCheckedChanged(boolean checked);
    }
}
