/*
 * Draws one tutorial step as a full-screen overlay: a tinted layer with a transparent hole over
 * the highlighted circle or rectangle, plus the step text, a SKIP label and a NEXT or FINISH
 * label. initialize allocates a screen-sized bitmap and works out text and button coordinates from
 * the step's position, centre and diameter and the display density. onDraw paints the overlay into
 * that bitmap once and afterwards only copies it to the screen. The skip geometry methods expose
 * where SKIP was drawn so the owning fragment can hit-test taps, and an OutOfMemoryError during
 * allocation asks the callback to dismiss the dialog.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

public class CircleOverlayView extends View
{
	private Paint clearPaint;
	/**
	 * Set once the bitmap is painted, or when allocation fails, so the bitmap is never repainted.
	 */
	private boolean drawn;
	private Bitmap overlayBitmap;
	private Canvas overlayCanvas;
	private Paint skipPaint;
	private float textX;
	private float textY;
	private int[] size;
	private Paint textPaint;
	private float density;
	private float buttonX;
	private float buttonY;
	private Paint buttonPaint;
	private String buttonLabel;
	private CircleOverlayProperties step;
	private boolean lastStep = false;
	private Activity activity;
	private TutorialCallback callback;

	public CircleOverlayView(Activity activity, CircleOverlayProperties step, TutorialCallback callback)
	{
		super(activity);
		this.drawn = false;
		this.activity = activity;
		this.step = step;
		this.callback = callback;
		initialize();
	}

	public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.drawn = false;
		initialize();
	}

	public CircleOverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.drawn = false;
		initialize();
	}

	public final CircleOverlayView setLastStep(boolean lastStep) {
		this.lastStep = lastStep;
		return this;
	}
	
	private void initialize()
	{
		// Screen width at index 0 and height at index 1; every position below assumes the overlay
		// covers the whole screen.
		this.size = Utils.getScreenWidthAndHeight(activity);
		this.clearPaint = new Paint();
		// Flag 1 is Paint.ANTI_ALIAS_FLAG.
		this.skipPaint = new Paint(1);
		this.textPaint = new Paint(1);
		this.density = getResources().getDisplayMetrics().density;
		this.buttonPaint = new Paint(1);
		// CLEAR erases the pixels it touches, which cuts the see-through hole into the tinted
		// layer.
		this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		this.clearPaint.setAntiAlias(true);

		try
		{
			this.overlayBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(this.size[0], this.size[1], Bitmap.Config.ARGB_8888), this.size[0], this.size[1], false);
			this.overlayCanvas = new Canvas(this.overlayBitmap);

			// position is 1-based, since it is used minus one as an index into the case table.
			int this_step = step.position;
			// positions are mapped to their layout case through the switch map
			switch (PositionSwitchMap.cases[this_step - 1]) {
			default:
				// Text starts at the lower-right corner of the circle's bounding box, and the
				// button sits 20 px right of it and 60 px below it; neither offset is scaled by
				// density.
				this.textX = (this.step.centerX + this.step.diameter / 2.0F);
				this.textY = (this.step.centerY + this.step.diameter / 2.0F);
				this.buttonX = (this.textX + 20.0F);
				this.buttonY = (this.textY + 60.0F);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 1:
				this.textX = (this.step.centerX + this.step.diameter / 2.0F * 2.0F);
				this.textY = (this.step.centerY + this.step.diameter / 2.0F * 3.0F);
				this.buttonX = this.textX;
				this.buttonY = (this.textY + 50.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 3:

				int lines = 1;

				// The gap below the text is 40 dp for single-line text and 70 dp when the text has
				// a line break, because the measured bounds treat it as one line.
				if (!this.step.text.contains("\n")) {
					lines = 40;
				} else {
					lines = 70;
				}

				this.textX = (30.0F * this.density);
				// Example: diameter 100 px at density 2 gives textY 50 + 140 = 190 px, regardless
				// of the circle's centre.
				this.textY = (this.step.diameter / 2.0F + 70.0F * this.density);
				this.buttonX = this.textX;

				this.textPaint.setTextSize(20.0F * this.density);
				Rect textbounds = new Rect();
				textPaint.getTextBounds(step.text, 0, step.text.length(), textbounds);

				int height = textbounds.height();

				this.buttonY = (this.textY + height + lines * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 4:
				this.textX = (this.step.centerX - this.step.diameter / 2.0F * 2.0F);
				this.textY = (this.step.centerY - this.step.diameter / 2.0F * 2.0F);
				this.buttonX = this.textX;
				this.buttonY = (this.textY - 40.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 5:
				float offset = 4.0F;
				if (density >= 2) {
					offset = 6.0F;
				}
				// Integer division on the width, so 1080 px gives textX 216. With density 2 or
				// more the text sits at a sixth of the height, so 1920 px at density 3 gives textY
				// 320 and buttonY 320 + 210 = 530.
				this.textX = this.size[0] / 5;
				this.textY = (this.size[1] / offset);
				this.buttonX = this.textX;
				this.buttonY = (this.textY + 70.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 2:

				// Puts the text up and to the left of the circle, three radii above and six left
				// of the centre, with the button 40 dp above the text.
				this.textX = (this.step.centerX - this.step.diameter / 2.0F * 6.0F);
				this.textY = (this.step.centerY - this.step.diameter / 2.0F * 3.0F);
				this.buttonX = this.textX;
				this.buttonY = (this.textY - 40.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 6:
				float divisor = 2.0F;

				if (density >= 2) {
					divisor = 1.5F;
				}
				this.textX = (30.0F * this.density);
				// Dividing by 1.5 on dense screens puts the text at two thirds of the height
				// instead of half.
				this.textY = (this.size[1] / divisor);
				this.buttonX = this.textX;
				this.buttonY = (this.textY + 70.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			case 7:
				this.textX = (30.0F * this.density);
				this.textY = (this.size[1] / 4);
				this.buttonX = this.textX;
				this.buttonY = (this.textY + 40.0F * this.density);
				Log.e("Positions", this.textY + "-" + this.buttonY);
				break;
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			// setWillNotDraw(true) keeps onDraw, which always draws the bitmap, from running
			// without one, and the callback closes the tutorial.
			this.drawn = true;
			setWillNotDraw(true);
			this.callback.dismissDialog();
		}
	}

	public final Bitmap getBitmap()
	{
		return this.overlayBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Renders only once. The finished bitmap is drawn on every pass, so this block must not
		// run a second time.
		if (!this.drawn)
		{
			// Clear, fill with the background colour, then punch the hole; the order matters
			// because CLEAR only erases what is already painted.
			this.overlayBitmap.eraseColor(Color.TRANSPARENT);
			this.overlayCanvas.drawColor(this.step.backgroundColor);

			if (this.step.highlightRect != null)
				this.overlayCanvas.drawRect(this.step.highlightRect, this.clearPaint);
			else {
				this.overlayCanvas.drawCircle(this.step.centerX, this.step.centerY, this.step.diameter / 2.0F, this.clearPaint);
			}

			this.textPaint.setColor(Color.WHITE);
	
			this.textPaint.setStyle(Paint.Style.FILL);
			this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			this.textPaint.setTextSize(20.0F * this.density);

			// Each line is drawn at the current textY, which then advances by the line height
			// (descent minus ascent); the button position was fixed in initialize and does not
			// follow extra lines.
			String[] lines = this.step.text.split("\n");

			for (String line: lines) {
				this.overlayCanvas.drawText(line, this.textX, this.textY, this.textPaint);
				this.textY += this.textPaint.descent() - this.textPaint.ascent();
			}
			
			// SKIP appears only on steps before the last, and the last step shows FINISH instead
			// of NEXT.
			if (!lastStep) {
				this.buttonLabel = "NEXT";
				
				this.skipPaint.setTextSize(18.0F * this.density);
				this.skipPaint.setColor(Color.WHITE);
				this.skipPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				this.overlayCanvas.drawText("SKIP", getSkipPosition()[0], getSkipPosition()[1], this.skipPaint);
			} else {
				this.buttonLabel = "FINISH";			
			}

			this.buttonPaint.setTextSize(20.0F * this.density);
			this.buttonPaint.setColor(getResources().getColor(R.color.budget));
			this.buttonPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			this.overlayCanvas.drawText(this.buttonLabel, this.buttonX, this.buttonY, this.buttonPaint);

			this.drawn = true;
		}

		// The cached bitmap is drawn at the view's origin on every pass.
		canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, null);
		super.onDraw(canvas);
	}

	public final Rect getSkipTextBounds()
	{
		// The bounds depend on skipPaint's current size, which onDraw sets to 18 dp only on steps
		// that show SKIP.
		Rect bounds = new Rect();
		this.skipPaint.getTextBounds("SKIP", 0, "SKIP".length(), bounds);
		return bounds;
	}

	/**
	 * An approximate centre: the baseline position plus half the text width, minus half the text
	 * height.
	 */
	public final float[] getSkipCenter()
	{
		Rect bounds = getSkipTextBounds();
		return new float[] { getSkipPosition()[0] + bounds.width() / 2, getSkipPosition()[1] - bounds.height() / 2 };
	}

	private float[] getSkipPosition()
	{
		// x centres the label horizontally using the screen half-width in integer pixels, and y is
		// the baseline 50 dp above the bottom of the screen.
		return new float[] { this.size[0] / 2 - this.skipPaint.measureText("SKIP") / 2.0F, this.size[1] - 50.0F * this.density };
	}
}
