package com.vellenex.juegosparabeber.roulette;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.data.RouletteTest;

import java.util.ArrayList;
import java.util.Random;

/**
 * Spinning wheel drawn as equal sectors, one per test; after a spin the host is told which sector
 * is under the pointer.
 */
public class RuletaView extends View {
	// Paint y Path
	private Paint sectorPaint;
	private Paint borderPaint;
	private Paint textPaint;
	private Paint outlinePaint;
	private Path textPath;
	private Path circlePath;
	
	private RectF bounds;
	// Proporción del radio que puede ocupar el texto de una sección.
	private float textWidthRatio = .55f;
	// Indica si el tamaño del texto ya se ajustó; pasa a true tras el primer
	// dibujado.
	private boolean textSizeAdjusted = false;
	//Modelo
	private Advice[] sectors;
	// Números en pixeles de las coordenadas x e y del centro de la ruleta y su
	// radio.
	float centerX, centerY, radius;
	// Grados acumulados que ha girado la ruleta.
	private float rotationDegrees = 0;
	// Booleano para controlar que solo gire una vez en onTouch.
	private boolean spinning = false;
	// colores por defecto.
	public int[] defaultColors = { Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.GRAY,
			Color.CYAN, Color.MAGENTA, Color.WHITE };
	private ColorPickerCircle centerCircle;
	// Color del aro exterior y del círculo central; tras girar toma el del sector señalado.
	private int neutralColor = Color.LTGRAY;
	// Tamaño inicial de texto. Cambia para que quepa en sección.
	private int textSize = 30;
	// Grosor en pixeles del aro exterior.
	private int stripWidth = 18;
	// Duración del giro de ruleta.
	private int spinDuration = 5000;
	// Grados de circunferencia completa.
	private float fullCircle = 360;
	// Margen en pixeles entre el borde de la vista y la rueda.
	private int padding = stripWidth / 2 + 20;
	// Vueltas completas de cada giro.
	private int spinTurns = 3;
	// factor del interpolador de desaceleración hasta la parada
	private float interpolatorFactor = 1.5f;
	// los grados finales de giro a sumar a los ya girados
	private float totalSpinDegrees = fullCircle * spinTurns;
	// Interfaz para que el host lea la posición de puntero tras girar.
	private RotationListener rotationListener;
	
	// Posicion angular de puntero, calculada tras los giros
	private float pointerAngle = 0;
	private TestEditDialog.TestActionListener testEditListener;
	private String[] easterEggMessages; 
	private int easterEggIndex = 0;
	public int[] currentColors;

	public RuletaView(Context context) {
		super(context);
		initView();
	}

	public RuletaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RuletaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setCircleCenter(ColorPickerCircle centerCircle){
		this.centerCircle = centerCircle;
		if (this.centerCircle != null) this.centerCircle.setColor(neutralColor);
	}
	
	/**
	 * Used to know when it has just spun and which sector is pointed.
	 * 
	 * @param listener
	 *            that will be called only after the spin is complete.
	 */
	public void setRotationListener(RotationListener listener) {
		this.rotationListener = listener;
	}

	/**
	 * Contains initializations.
	 */
	private void initView() {
		//Choose colors from default or reduced sets of colors
		chooseColorSet();
		// creamos pinceles
		sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sectorPaint.setAntiAlias(true);
		sectorPaint.setDither(true);
		sectorPaint.setStyle(Paint.Style.FILL);
		initStrokePaint();
		initTextPaints();
		circlePath = new Path();
		// rotación inicial de la vista
		setRotation(270.0F);
		loadEasterEggs();
	}
	
	private void loadEasterEggs(){
		Resources resources = getContext().getResources();
		easterEggMessages = resources.getStringArray(R.array.roulette_easter_egg_01);
	}

	private void initStrokePaint() {
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}
	
	private void initTextPaints() {
		// create the textPaint (the foreground)
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);

		// create the text outline
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setDither(true);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setTextSize(textSize);
		outlinePaint.setStrokeWidth(3);
	}
	
	/**
	 * @param tests
	 *            sectors to be represented in the wheel.
	 */
	public void setData(RouletteTest[] tests) {
		// Throws if tests is null; an empty array leaves no sectors, and later code that takes
		// sectors[0] would fail.
		sectors = new Advice[tests.length];
		for (int i = 0; i < tests.length; i++){ // crear secciones con tests pasados
			sectors[i] = new Advice(tests[i]);
		}
	}
	
	/**
	 * Mide la vista como un cuadrado del menor de los dos tamaños.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec with the smaller size, as in the shadow view, so the wheel stays square and
		// inside both bounds.
		int parentSize = MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
		super.onMeasure(parentSize, parentSize);
	}
	
	/**
	 * Dibuja las secciones de la ruleta con sus textos y el aro exterior.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int min = Math.min(getMeasuredHeight(), getMeasuredWidth());
		centerX = min / 2;
		centerY = min / 2;
		// delimita el área y centro
		bounds = new RectF(0 + padding, 0 + padding, min - padding, min - padding);
		radius = bounds.width() / 2;
		
		if(sectors != null){//si están cargadas, dibujar
			// dibujar cada sección de rueda
			float[] angles = computeSweepAngles(); // ángulos barridos
			float startAngle = 0;
			for (int i = 0; i < angles.length; i++) {
				Advice sector = sectors[i];
				float sweepAngle = angles[i];
				// color del sector
				sectorPaint.setColor(sector.getColor());
				// Each sector records its angle range here; pointer and touch lookups depend on
				// this having been drawn at least once.
				sectors[i].setAngles(startAngle, startAngle+sweepAngle);
				// relleno de la sección
				canvas.drawArc(bounds, startAngle, sweepAngle, true, sectorPaint);
				// borde de la sección
				canvas.drawArc(bounds, startAngle, sweepAngle, true, borderPaint);
				// Ángulo central de cada sección
				float textAngle = startAngle + (sweepAngle / 2F);
				// Punto del borde en ese ángulo
				float[] textPoint = pointOnCircle(textAngle);
				// Path de texto desde el borde hasta el centro
				textPath = new Path();
				// pointOnCircle is relative to the bounds corner, so padding is added back to
				// reach view coordinates.
				textPath.moveTo(textPoint[0] + padding, textPoint[1] + padding);
				textPath.lineTo(centerX, centerY);
				// Comprueba si el tamaño del texto cabe en la sección
				if (!textSizeAdjusted) {
					setSectorTextSize(sector);
					// Loops while the text is too wide, despite the name; it relies on
					// decreaseTextSize eventually making it fit.
					while (textFits(sector.getText(), outlinePaint)) {
						// disminuir tamaño tantas veces hasta caber
						sector.decreaseTextSize();
						setSectorTextSize(sector);
					}
				}
				outlinePaint.setTextSize(sector.getTextSize());
				textPaint.setTextSize(sector.getTextSize());
				// dibuja dos veces esa ruta de texto con dos pinturas elegidas y resetea tamaño
				canvas.drawTextOnPath(sector.getText(), textPath, 15, sector.getTextSize() / 3, outlinePaint);
				canvas.drawTextOnPath(sector.getText(), textPath, 15, sector.getTextSize() / 3, textPaint);
				resetTextSize();
				// avanza a la siguiente sección
				startAngle += sweepAngle;
				// Wraps a full turn back to 0 so angles stay inside 0 to 360.
				if(startAngle == 360) startAngle = 0;
			}
			textSizeAdjusted = true;
		}else{
			//Colocar secciones de color para verse bien
			fillPlaceholderSectors();
			invalidate();
		}
		drawCenterRing(canvas);
	}

	// Dibuja el aro exterior de la rueda: negro con el color neutro encima.
	private void drawCenterRing(Canvas canvas) {
		circlePath.reset();
		circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(stripWidth);
		p.setColor(Color.BLACK);
		canvas.drawPath(circlePath, p);
		// The thinner colored stroke over the black one leaves a black edge on both sides of the
		// ring.
		p.setStrokeWidth(stripWidth * 2 / 3);
		p.setColor(neutralColor);
		canvas.drawPath(circlePath, p);
	}
	
	/**
	 * Every sector gets the same share: with 4 sectors each sweeps 90 degrees.
	 */
	private float[] computeSweepAngles() {
		float sectorsNumber = sectors.length, svgBarridos;
		// devuelve un array con grados que barrerá cada sección
		// si hay 4 secciones, 1 sección barre 1/4 de 360
		float[] angles = new float[sectors.length];
		for (int i = 0; i < sectors.length; i++) {
			svgBarridos = (1 / sectorsNumber) * fullCircle;
			angles[i] = svgBarridos;
		}
		return angles;
	}

	/**
	 * Devuelve el punto de la circunferencia en el ángulo dado, relativo a la
	 * esquina superior izquierda del área de la rueda.
	 */
	private float[] pointOnCircle(double degrees) {
		float[] point = { 0, 0 };
		// Adding 1 before scaling by the radius shifts the circle so the result lies within 0 to
		// 2r from the bounds corner.
		point[0] = radius * ((float)Math.cos(Math.toRadians(degrees)) + 1); 
		point[1] = radius * ((float)Math.sin(Math.toRadians(degrees)) + 1);
		return point;
	}
	
	public void spin(){
		if (!spinning) {
			spinning = true; // evitar hacer girar varias veces seguidas.
			// The spinning flag blocks repeated spins and touch handling until the animation ends.
			setDrawingCacheEnabled(true);
			// Grados aleatorios que avanza además de las vueltas completas
			final float startAngle = randomStartAngle();
			// Each spin goes three full turns plus a random extra of 0 to 360 degrees from the
			// current rotation.
			float endAngle = rotationDegrees + totalSpinDegrees + startAngle;
			AnimationSet anims = new AnimationSet(true);
			anims.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
			anims.setFillEnabled(true);
			anims.setFillBefore(true);
			anims.setFillAfter(true);
			// Animate rotation of the wheel
			RotateAnimation rotate = new RotateAnimation(rotationDegrees,
					endAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);

			rotate.setDuration(spinDuration);
			rotate.setFillAfter(true);
			anims.addAnimation(rotate);
			anims.setAnimationListener(new Animation.AnimationListener() {
				@Override
				@SuppressLint("NewApi")
				public void onAnimationStart(Animation anim) {
					setLayerTypeHardware(true);
				}
				@Override
				@SuppressLint("NewApi")
				public void onAnimationEnd(Animation anim) {
					// Order matters: rotationDegrees must hold the final angle before
					// updatePointer reads it, and the pointed sector is picked from that pointer.
					setStartRotationPointDegrees(startAngle);
					// Readjust pointerAngle
					updatePointer();
					announcePointedSector();
					if (centerCircle != null) centerCircle.setColor(neutralColor);
					invalidate();
					setDrawingCacheEnabled(false);
					spinning = false;
					setLayerTypeHardware(false);
				}
				@Override
				public void onAnimationRepeat(Animation anim) {
					// Empty
				}
			});
			startAnimation(anims);
		}
	}

	/**
	 * Falls back to the first sector when no range contains the pointer.
	 */
	public Advice getPointedSector() {
		Advice pointedSector = null;
		int i = 0;
		boolean pointerFound = false;
		while (!pointerFound && i < sectors.length) {
			Advice section = sectors[i];
			if (section.containsPointer(pointerAngle)) {
				pointedSector = section;
				pointerFound = true;
			}
			i++;
		}
		return (pointedSector != null)?pointedSector:sectors[0];
	}
	
	private void announcePointedSector() {
		Advice pointedSector = getPointedSector();
		neutralColor = pointedSector.getColor();
		// The listener is called without a null check, so one must be set before a spin ends.
		rotationListener.onSpinFinished(pointedSector);
	}

	private float randomStartAngle() {
		float startAngle;

		Random random = new Random(System.nanoTime());
		startAngle = random.nextFloat() * fullCircle;
		return startAngle;
	}

	public void updatePointer() {
		//Calcula nueva posición de puntero
		pointerAngle = fullCircle - rotationDegrees;
	}

	/**
	 * A reset to the new rotation point, previously set due to a spin.
	 * 
	 * @param rotationAngle
	 *            start point of rotation in degrees
	 */
	private void setStartRotationPointDegrees(float rotationAngle) {
		float startAngle = rotationAngle;
		// En API 10 o inferior se suman 90 grados
		if (Build.VERSION.SDK_INT <= 10) {
			startAngle += 90;
		}
		// Kept modulo 360: for example 300 plus 100 stores 40.
		rotationDegrees = (rotationDegrees + startAngle) % fullCircle;
	}

	/**
	 * Checks the text width against the space available in a section.
	 * 
	 * @param text
	 *            to be added to a section
	 * @param textPaint
	 *            paint used to measure the text
	 * @return true if the text does not fit
	 */
	private boolean textFits(String text, Paint textPaint) {
		// Text may take up to 55% of the radius; with a 200 px radius that is 110 px.
		boolean fits = textPaint.measureText(text) <= ((radius) * textWidthRatio);
		return !fits;
	}

	/**
	 * Sets text size for dedicated sector text paint; outline and fill.
	 * 
	 * @param sector
	 *            sector whose text size is applied
	 */
	private void setSectorTextSize(Advice sector) {
		outlinePaint.setTextSize(sector.getTextSize());
		textPaint.setTextSize(sector.getTextSize());
	}

	/**
	 * Resets the default text size after drawing each section's text.
	 */
	private void resetTextSize() {
		textSize = 30;
		outlinePaint.setTextSize(textSize);
		textPaint.setTextSize(textSize);
	}

	/**
	 * Returns null when no sector's range contains the angle.
	 */
	private Advice sectorAt(double degrees) {
		Advice sector = null;
		int i = 0;
		boolean sectorFound = false;
		while (i < sectors.length && !sectorFound) {
			Advice section = sectors[i];
			if (section.containsAngle((float) degrees)) {
				sector = section;
				sectorFound = true;
			}
			i++;
		}
		return sector;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if (AppUtils.isSdkAbove(9) && !spinning){
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Solo actúa si el toque cae dentro del círculo de la ruleta
				if ((event.getX() - centerX) * (event.getX() - centerX)
						+ (event.getY() - centerY) * (event.getY() - centerY) > radius * radius) {
					break;
				} else {
					double touchDegrees = Math.toDegrees(Math.atan2(
							event.getY() - centerY, event.getX() - centerX));
					// normaliza el ángulo a 0-360
					if (touchDegrees < 0) {
						touchDegrees = 360 + touchDegrees;
					}
					// Subtracts the accumulated rotation to turn a screen angle into a wheel angle
					// that matches the stored sector ranges.
					double x = touchDegrees - rotationDegrees;
					if (x < 0) {
						x = 360 + x;
					}
					double currentAngle = x;
					Advice section = sectorAt(currentAngle);
					SectorOptionsDialog sectorOptionsDialog = new SectorOptionsDialog(getContext(), null, section.getTest(), testEditListener);
					sectorOptionsDialog.show();
				}
				break;
			}
		}
		return true;
	}

	public void setOnTestEditListener(TestEditDialog.TestActionListener listener){
		this.testEditListener = listener;
	}

	
	public boolean removeTest(RouletteTest test) {
		boolean isTestDeleted = false;
		// At least two sectors always remain; below that the test is kept and the next easter egg
		// message is shown, stopping at the last.
		if(sectors.length > 2){
			ArrayList<Advice> newSectors = new ArrayList<Advice>();
			for (Advice sector : sectors) {
				RouletteTest sectorTest = sector.getTest();
				if(sectorTest.getId() != test.getId()){
					// Sectors are rebuilt from their tests, and the removal is matched by id.
					newSectors.add(new Advice(sectorTest));
				}
			}
			sectors = newSectors.toArray(new Advice[newSectors.size()]);
			textSizeAdjusted = false;
			invalidate();
			isTestDeleted = true;
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.test_removed), Toast.LENGTH_SHORT).show();
		}else{//Easter Eggs
			Toast.makeText(getContext(), easterEggMessages[easterEggIndex], Toast.LENGTH_LONG).show();
			if(easterEggIndex < easterEggMessages.length - 1){
				easterEggIndex++;
			}
		}
		return isTestDeleted;
	}

	public boolean editTest(RouletteTest test) {
		boolean isTestEdited = false;

		for (Advice sector : sectors) {
			RouletteTest sectorTest = sector.getTest();
			if(sectorTest.getId() == test.getId()){
				sectorTest.setTitle(test.getTitle());
				sectorTest.setExplanation(test.getExplanation());
				sectorTest.setColor(test.getColor());
				isTestEdited = true;
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.test_edited), Toast.LENGTH_SHORT).show();
			}
		}
		textSizeAdjusted = false;
		invalidate();
		return isTestEdited;
	}

	/**
	 * Set layerType to hardware or not on the API level 11 or higher. Reset on
	 * a new thread after waiting 200ms in order to really set visible the
	 * previous changes.
	 */
	public void setLayerTypeHardware(boolean useHardware) {
		if (AppUtils.isSdkAbove(10)) {
			int layerType;

			if (useHardware) {
				layerType = View.LAYER_TYPE_HARDWARE;
			} else {
				layerType = View.LAYER_TYPE_NONE;
			}
			// At most, it will try 5 times to reset it with a 200ms delay.
			new LayerTypeTask(layerType, 5).execute();

		}
	}

	public boolean isSpinning() {
		return spinning;
	}

	public void releaseResources() {
		
	}

	private void fillPlaceholderSectors() {
		sectors = new Advice[20];
		// Colors repeat in a cycle: with 8 colors, sector 9 takes index 1.
		for (int i = 0, colorIndex = 0; i < sectors.length; i++, colorIndex++) {
			sectors[i] = new Advice(new RouletteTest(-1, "", "",
					currentColors[colorIndex % currentColors.length],true));
		}
	}
	
	/**
	 * An async task that sets the view as hardware accelerated; since it can
	 * fail the first time just when the view is being animated, it also retries
	 * otherwise
	 * 
	 */
	private class LayerTypeTask extends AsyncTask {
		int layerType, triesNumber;

		{
			layerType = -1;
			triesNumber = -1;
		}

		public LayerTypeTask(int layerType, int retries) {
			this.layerType = layerType;
			this.triesNumber = retries;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Object result) {
			if (triesNumber > 0) {
				try {
					setLayerType(layerType, null);
				} catch (Exception e) {
					new LayerTypeTask(layerType, (triesNumber - 1)).execute();
				}
			}
		}
	}
	
	public interface RotationListener {
		public void onSpinFinished(Advice sectorMessage);
	}

	public void setAreTextSizeAdjusted(boolean areTextSizeAdjusted) {
		this.textSizeAdjusted = areTextSizeAdjusted;
		
	}
	
	//Which color set will be used for sectors and inner ring
	//IMPORTANT: first set is default, second is reduced
	public static final int[] colorSetOptions = {0,1};
	/**
	 * Picks one of the two color resources at random each time a wheel is created.
	 */
	public void chooseColorSet(){
		Random random = new Random(System.currentTimeMillis());
		switch(colorSetOptions [random.nextInt(colorSetOptions.length)]){
		case 0:
			currentColors = getContext().getResources().getIntArray(R.array.color_picker_colors);
			break;
		case 1:
			currentColors = getContext().getResources().getIntArray(R.array.colors_ruleta_reducido);
			break;
		default:
			currentColors = getContext().getResources().getIntArray(R.array.color_picker_colors);
		}
	}
	
	public int[] getCurrentSetColors(){
		return currentColors;
	}
}
