/*
 * Lazily created holder for the default display size in pixels, plus a date reformatter.
 * getInstance builds the first instance and afterwards only swaps in a non-null context; the size
 * is measured once, at construction.
 */
package app.session2;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenMetrics {

	public static ScreenMetrics getInstance (Context context) {
		if(instance!=null && context!=null)
		instance.context = context;
		if (instance == null)
			instance = new ScreenMetrics (context);
		return instance;
	}

	/**
	 * Reads yyyyMMdd and writes dd/MM/yyyy; null, empty or unparsable input gives an empty string.
	 */
	public String formatDate(String date) {
		if (date != null && date.length() > 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			try {
				Date date1 = df.parse(date);
				SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
				return df1.format(date1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public ScreenMetrics(Context context) {
		if(context==null)return;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	public Context context;
	public int screenWidth = 0, screenHeight = 0;
	public static ScreenMetrics instance;

}
