package com.renvitro.app.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws one bitmap centered on a transparent surface and can spin it about the center. aroundFlag
 * is true while a spin is running.
 */
public class AroundView extends SurfaceView {
	
	SurfaceHolder holder;
	AtomicBoolean aroundFlag;
	Bitmap bitmap;
	
	AroundTask task;
	long duration;
	
	int scaleMode; //缩放模式
	public static final int SCALE_DIAGONAL = 1; //图片对角线缩放，图片不变形
	public static final int SCALE_EDGE = 2; //图片边按SurfaceView的size缩放，图片变形
	
	public AroundView(Context context) {
		super(context);
		init(context);
	}
	
	public AroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		holder = getHolder();
		// The transparent format and top z-order let cleared pixels show the window beneath the
		// surface.
		holder.setFormat(PixelFormat.TRANSPARENT);
		this.setZOrderOnTop(true);
		aroundFlag = new AtomicBoolean();
		aroundFlag.set(false);
		
		// SurfaceView skips onDraw by default. Without this the resting frame is never drawn.
		setWillNotDraw(false);
		
		scaleMode = SCALE_DIAGONAL;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While spinning, the task draws every frame, so only the unrotated resting frame is drawn
		// here.
		if (!aroundFlag.get()) {
			drawBitmap(0);
		}
	}
	
	/**
	 * 设置图片
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (!aroundFlag.get()) {
			drawBitmap(0);
		}
	}
	/**
	 * 设置Drawable
	 * @param drawable
	 * 
	 */
	public void setDrawable(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		setBitmap(bitmap);
	}
	
	/**
	 * 设置旋转周期，单位毫秒
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void setScaleMode(int mode) {
		scaleMode = mode;
	}
	
	/**
	 * 按指定角度在SurfaceView上绘制图片
	 * @param degree 旋转角度
	 */
	private void drawBitmap(float degree) {
		// Drawing a recycled bitmap throws, so there is nothing to do without a usable bitmap.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null when the surface is not available, for example before it is
		// created.
		if (canvas == null) {
			return;
		}
		// 清空Canvas为透明
		/*
		 * PorterDuffXfermode 图像的过渡转换 DstOut：剪切效果，即删除交集部分。 
		 * SRC 模式：直接绘制源图形，丢掉目标图形。 
		 * DST 模式：直接绘制目标图形，丢掉源图形。 
		 * SRC_IN 模式：仅绘制两个图像中都存在的图像部分，其余的透明
		 */
		Paint paint = new Paint();
		// Wipes the previous frame to transparent. Without it, rotated frames would leave trails.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// 在canvas上画图片
		Matrix matrix = new Matrix();
		switch (scaleMode) {
		case SCALE_DIAGONAL:
			// 图像的两个点a，b，a点为图像的最左下角，即a = (0, 0); b点为图像的最右上角，即b =
			// (bitmap.getWidth(), bitmap.getHeight()); A, B是a, b经过缩放和移动后的点，即对应的a,
			// b在Canvas上的点。
			//
			// A的x坐标 = 0 * scale + m = m = (canvas.getWidth() / 2.0f - bitmap.getWidth()
			// / 2.0f * scale);
			// A的y坐标 = 0 * scale + n = n = (canvas.getHeight() / 2.0f - bitmap.getHeight()
			// / 2.0f * scale);
			// B的x坐标 = bitmap.getWidth() * scale + m = (canvas.getWidth() / 2.0f -
			// bitmap.getWidth() / 2.0f * scale) + scale * bitmap.getWidth() = (canvas.getWidth()
			// / 2.0f + bitmap.getWidth() / 2.0f * scale)
			// B的y坐标 = bitmap.getHeight() * scale + n = canvas.getHeight() / 2.0f + bitmap.getHeight()
			// / 2.0f * scale
			//
			// 图像前后的两个点的差值:
			// x = B的x坐标 - A的x坐标 = (canvas.getWidth() / 2.0f + bitmap.getWidth() /
			// 2.0f * scale) - (canvas.getWidth() / 2.0f - bitmap.getWidth() / 2.0f * scale)
			// = bitmap.getWidth() * scale
			// x = B的y坐标 - A的y坐标 = (canvas.getHeight() / 2.0f + bitmap.getHeight() /
			// 2.0f * scale) - (canvas.getHeight() / 2.0f - bitmap.getHeight() / 2.0f * scale)
			// = bitmap.getHeight() * scale
			//
			// 新图像对角线 = sqrt( (bitmap.getWidth() * scale) * (bitmap.getWidth() * scale) +
			// (bitmap.getHeight() * scale) * (bitmap.getHeight() * scale) )
			// 新图像对角线 / 原图对角线 = scale
			// 因为图像旋转的时候希望它平滑的旋转出视图区并略带弹性效果，所以就要控制新图像对角线和canvas的最短边的长度。
			// 新图像对角线  = min(canvas.getWidth(), canvas.getHeight())
			// 原图对角线 = sqrt( (bitmap.getWidth()) * (bitmap.getWidth()) + (bitmap.getHeight())
			// * (bitmap.getHeight()) ) <= sqrt(2 * max(bitmap.getWidth(), bitmap.getHeight())^2)
			// = sqrt(2) * max(bitmap.getWidth(), bitmap.getHeight())
			// scale = min(canvas.getWidth(), canvas.getHeight()) / [sqrt(2) *
			// max(bitmap.getWidth(), bitmap.getHeight())]
			float scale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / (Math
					.sqrt(2.0) * Math.max(bitmap.getWidth(), bitmap.getHeight())));
			// The scaled diagonal equals the canvas's shorter side, so the picture stays inside at
			// any angle. For example, a 400x400 canvas and a 200x100 bitmap give scale ≈ 1.414,
			// and the scaled diagonal is ≈ 316.
			matrix.postScale(scale, scale);
			// The translation comes after the scale so the scaled picture is centered.
			matrix.postTranslate(canvas.getWidth() / 2.0f - bitmap.getWidth()
					/ 2.0f * scale, canvas.getHeight() / 2.0f - bitmap
					.getHeight()
					/ 2.0f * scale);
			break;
		case SCALE_EDGE:
			// Stretches to fill the canvas. The following translation works out to (0, 0).
			float scaleX = (float) canvas.getWidth() / bitmap.getWidth();
			float scaleY = (float) canvas.getHeight() / bitmap.getHeight();
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(canvas.getWidth() / 2.0f - bitmap.getWidth()
					/ 2.0f * scaleX, canvas.getHeight() / 2.0f - bitmap
					.getHeight()
					/ 2.0f * scaleY);
			break;
		}
		// The rotation is applied last, so it turns the already placed picture about the canvas
		// center.
		matrix.postRotate(degree, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.drawBitmap(bitmap, matrix, null);
		// Every successful lockCanvas must be posted. All early returns happen before the lock.
		holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * 开启线程，图片旋转:
	 * 画面的刷新一般放在异步线程中。这样有两个好处，
	 * 一个是效果流畅，另一个是不会影响主线程的正常运行。 
	 */
	public void startAround() {
		// A zero period gives no step size, so no spin starts.
		if (duration == 0)
			return;
		// Cancels the previous task so two loops never draw at once.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new AroundTask();
		aroundFlag.set(true);
		// Runs on its own pool so the endless loop does not hold AsyncTask's default serial
		// executor.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 停止线程
	 * @param force: 是否立即停止
	 */
	public void stopAround(boolean force) {
		// Without force, only the flag is cleared. The task finishes its current turn and then
		// ends.
		if (force && task != null) {
			task.cancel(true);
		}
		aroundFlag.set(false);
	}
	
	/**
	 * 是否正在旋转
	 */
	public boolean isArounding() {
		return aroundFlag.get();
	}
	
	private class AroundTask extends AsyncTask<Void, Float, Void> {
		
		long space = 20;
		/**
		 * Degrees per 20 ms frame, fixed when the task is created: a duration of 1000 gives 50
		 * steps of 7.2°.
		 */
		float perDegree = 360.0f / (duration / space);

		@Override
		protected Void doInBackground(Void... params) {
			float degree = 0;
			while (!this.isCancelled()) {
				degree += perDegree;
				if (degree >= 360.0f) {
					degree = 0;
					// The flag is checked only when a turn completes, so a soft stop always lets
					// the full circle finish.
					if (!aroundFlag.get()) { // 再转一圈恢复原位
						publishProgress(degree);
						return null;
					}
				}
				publishProgress(degree);
				try {
					// cancel(true) interrupts this sleep. The loop condition then ends the task.
					Thread.sleep(space);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Float... degree) {
			// Runs on the UI thread, so every frame is drawn there.
			drawBitmap(degree[0]);
		}
		
	}
}
