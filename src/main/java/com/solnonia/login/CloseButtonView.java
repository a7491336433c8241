/*
 * Draws a close button in code: the constructor sets the paints and a minimum size, and onDraw
 * fits a dark disc and a white X into the shorter side of the laid-out bounds.
 */
package com.solnonia.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round close button of the given size, drawn in code: a white X on a dark disc.
 */
public class CloseButtonView extends View {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseButtonView(Context context, int size) {
        super(context);
        disc.setColor(Color.DKGRAY);
        cross.setColor(Color.WHITE);
        // Stroke is a tenth of size with a 2 px floor; size 48 gives 4.8.
        cross.setStrokeWidth(Math.max(2, size / 10f));
        cross.setStrokeCap(Paint.Cap.ROUND);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
        setContentDescription("close");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float c = size / 2f;
        canvas.drawCircle(c, c, c, disc);
        // Each arm spans half the diameter: a 60 px side gives centre 30 and arms from 15 to 45.
        float d = size / 4f;
        canvas.drawLine(c - d, c - d, c + d, c + d, cross);
        canvas.drawLine(c + d, c - d, c - d, c + d, cross);
    }
}
