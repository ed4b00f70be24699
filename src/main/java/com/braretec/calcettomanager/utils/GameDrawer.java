/*
 * Renders a screen-sized picture for sharing a game: a bitmap with the display's pixel dimensions,
 * filled white, with the launcher icon in the top-left corner and a fixed caption to its right.
 */
package com.braretec.calcettomanager.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Game;

public class GameDrawer {
	
	public static Bitmap drawGameToBitmap(Context gContext, Game game) {
	    Resources resources = gContext.getResources();
	    float scale = resources.getDisplayMetrics().density;

	    // The bitmap matches the full display in pixels at 4 bytes each, so a 1080x1920 screen
	    // needs 1080*1920*4 = 8,294,400 bytes.
	    Bitmap mFullImage = Bitmap.createBitmap(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);      
	    // opaque white background
	    mFullImage.eraseColor(Color.WHITE);

	    Canvas mCanvas = new Canvas(mFullImage);
	    // Setting the canvas density to the display's keeps drawn bitmaps at their decoded pixel
	    // size instead of rescaling them.
	    mCanvas.setDensity(resources.getDisplayMetrics().densityDpi);

	    float marginTop = 10;
	    float marginRight = 10;
	    float marginBottom = 10;
	    float marginLeft = 10;

	    float rectH = resources.getDisplayMetrics().heightPixels - marginTop - marginBottom;
	    float rectW = resources.getDisplayMetrics().widthPixels - marginLeft - marginRight;

	    float left = marginLeft;
	    float bottom = marginTop + rectH;

	    android.graphics.Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
	    mCanvas.drawBitmap(bmp, marginTop, marginRight, null);

	    // Text size is 15 density-independent units turned into pixels, so at density 2.0 it is 30
	    // px.
	    int textSize = (int)(15 * scale);
	    Paint mPaintText = new Paint();
	    mPaintText.setColor(Color.BLACK);
	    mPaintText.setStrokeWidth(1);
	    mPaintText.setTextSize(textSize);
	    mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
	    // The caption starts after the icon plus both side margins, so a 96 px icon puts the text
	    // at x = 96 + 10 + 10 = 116.
	    float textWidth = bmp.getWidth() + left + marginRight;
	    // The y argument is the text baseline, so adding textSize to the top margin keeps the
	    // glyphs below the margin.
	    mCanvas.drawText("Partita di Calcetto", textWidth, marginTop + textSize, mPaintText);

	    return mFullImage;
	}
}
