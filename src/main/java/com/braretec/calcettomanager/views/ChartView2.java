package com.braretec.calcettomanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Draws a seven-sided chart in three passes: outline, value polygon, then labels. Every array is
 * read at indexes 0 to 6, so labels and values need at least seven entries.
 */
public class ChartView2 extends View {
	
	/**
	 * Le dimensioni del grafico del quale viene disegnato il contorno (valore 10).
	 * 
	 * Il valore si riferisce a uno schermo alto 1920 px.
	 */
	private final Integer LARGHEZZA_LATO = 60;
	
	/**
	 * L'offset dello spostamento del grafico rispetto al margine alto e sinistro della activity
	 */
	private Integer OFFSET_X = 0;
	private Integer OFFSET_Y = 0;
	
	/**
	 * La dimensione di base del font
	 */
	private final Integer FONT_SIZE = 12;
	
	/**
	 * La dimensione del font medio
	 */
	private final Integer FONT_SIZE_M = 10;
	
	/**
	 * Filled by disegnaContorno on each draw and read by disegnaEtichette, so labels sit on the
	 * outline's vertices.
	 */
	private Point arrPoint[] = new Point[7];
	Paint paint = new Paint();
	Paint paintVal = new Paint();
	DisplayMetrics metrics = new DisplayMetrics();
	
	private Integer fontSize = 0;
	private Integer larghezzaLato = 0;
	private Integer larghezzaLatoPoligono = 0;
	private Integer spessoreBordo = 0;
	
	/**
	 * L'array delle etichette dei nomi dei lati.
	 */
	private String arrEtichette[] = new String[7];
	
	/**
	 * L'array dei valori delle singole caratteristiche.
	 */
	private float arrValori[] = new float[7];
	

	public ChartView2(Context context) {
		super(context);
	}
	
	public ChartView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView2(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	/**
	 * Replaces the array. Fewer than seven labels throws when drawing; extra labels are ignored.
	 */
	public void setEtichette(String ... valori) {
		this.arrEtichette = valori;
	}
	
	/**
	 * Replaces the array. Fewer than seven values throws when drawing; extra values are ignored.
	 */
	public void setValori(float ... valori) {
		this.arrValori = valori;
	}

	private void disegnaContorno(Canvas canvas) {
		int cbg = Color.argb(0xFF, 0xA0, 0x9B, 0x98);
		double pi = 3.1415926;
		double raggio = (double) larghezzaLatoPoligono * 1.152382435; // qui calcolo il raggio del poligono che circoscrive i valori
		
		// valorizzo il paint
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// spessoreBordo and larghezzaLatoPoligono are only set in onMeasure, so drawing relies on
		// a measure pass having run.
		paint.setStrokeWidth(spessoreBordo);
		paint.setColor(cbg);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		int k = 0;
		for (; k < 7; ++k) {
			double x = (OFFSET_X) + (Math.sin((180 + (k*2*pi/7))) * (raggio));
			double y = (OFFSET_Y) + (Math.cos((180 + (k*2*pi/7))) * (raggio));
			Point p = new Point();
			p.set((int) x, (int)y);
			arrPoint[k] = p;
			// The first vertex starts the path and the others extend it. close() then joins the
			// last vertex back to the first.
			if (k==0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		canvas.drawPath(path, paint);
	}
	
	private void disegnaGrafico(Canvas canvas) {
		
		// valorizzo il paint
		paintVal = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintVal.setStrokeWidth(2);
		int c = Color.argb(0xFF, 0x33, 0xBE, 0xD2);
		paintVal.setColor(c);
		paintVal.setStyle(Paint.Style.STROKE);
		paintVal.setAntiAlias(true);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		double pi = 3.1415926;
		int k = 0;
		for (; k < 7; ++k) {
			float val = arrValori[k];
			double raggio = proporzionaValore(val) * 1.152382435; // qui calcolo il raggio del valore
			double x = (OFFSET_X) + (Math.sin((180 + (k*2*pi/7))) * (raggio));
			double y = (OFFSET_Y) + (Math.cos((180 + (k*2*pi/7))) * (raggio));
			Point p = new Point();
			p.set((int) x, (int)y);
			if (k==0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		canvas.drawPath(path, paintVal);
	}
	
	/**
	 * Per calcolare il punto sul raggio in base al valore del singolo lato.
	 * @param valore è il valore del singolo lato del poligono.
	 * @return la distanza dal centro proporzionata al valore.
	 */
	private double proporzionaValore(float valore) {
		// A value of 10 reaches the full side length. With side 60, a value of 5 gives 30.
		return larghezzaLatoPoligono * valore / 10; // qui calcolo il raggio in base al valore
	}
	
	private void disegnaEtichette(Canvas canvas) {
		Paint paintText = new Paint();
		paintText.setColor(Color.BLACK);
	    paintText.setStyle(Paint.Style.FILL);
	    paintText.setTextSize(fontSize);
	    int k = 0;
		for (; k < 7; ++k) {			
			Point p = arrPoint[k];
			String eti = arrEtichette[k];
			
			int x = p.x;
			// prima tre valori
			if (k < 3) {
				x -= (int)paintText.measureText(eti);
			}
			if (k >= 3 && k <= 5) {
				x += (int)paintText.measureText("  ");
			}
			if (k == 6) {
				x -= (int)paintText.measureText("  ");
			}
			
			int y = p.y;
			// Labels at vertices 2 and 3 are pushed down 10 px.
			if (k == 2 || k == 3) {
				y += 10;
			}
			
			if (k == 6) {
				y -= 5;
			}
            canvas.drawText(eti, x, y, paintText);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The outline must be drawn first because it fills arrPoint. The labels dereference those
		// points.
		this.disegnaContorno(canvas);
		this.disegnaGrafico(canvas);
		this.disegnaEtichette(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// calcolo altezza schermo
	   	WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(metrics);
	    
	    // valorizzo la proporzione della dimensione del grafico
	    larghezzaLatoPoligono = LARGHEZZA_LATO;
	    // This is integer arithmetic: height 1920 gives 60, and height 1080 gives 64800 / 1920 =
	    // 33.
	    larghezzaLatoPoligono = LARGHEZZA_LATO * metrics.heightPixels / 1920; // il lato e' proporzionato all'altezza dello schermo rispetto a 1920 px
	    
	    // Screens shorter than 640 px get a thinner border (2) and the smaller font (10).
	    if (metrics.heightPixels < 640) {
	    	larghezzaLato = larghezzaLatoPoligono;
	    	spessoreBordo = 2;
	    	fontSize = FONT_SIZE_M;
	    } else {
	    	larghezzaLato = larghezzaLatoPoligono;
	    	spessoreBordo = 5;
	    	fontSize = FONT_SIZE;
	    }
	    
	    // misuro la dimensione per spostare il grafico
	    OFFSET_X = larghezzaLatoPoligono + (larghezzaLatoPoligono/2);
	    OFFSET_Y = larghezzaLatoPoligono + (larghezzaLatoPoligono/2);
	    
	    // imposto la larghezza totale della view che comprende il lato e lo spostamento
	    Integer width = larghezzaLato + larghezzaLato + OFFSET_X;
		Integer height = larghezzaLato + larghezzaLato + OFFSET_Y;
		setMeasuredDimension(width, height); 
	}
	
	public Integer getFontSize() { return fontSize; }
	
	public void setFontSize(Integer fontSize) {	this.fontSize = fontSize; }

}
