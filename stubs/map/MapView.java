/*
 * Stand-in for the map SDK's view (a renderer is not rebuilt here): each station is drawn as a
 * dot with its name, scaled to fit the view, north up. No map tiles.
 */
package map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> names = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(240, 236, 224));
		paint.setTextSize(28);
	}

	public void addStation(double x, double y, String name) {
		points.add(new double[] { x, y });
		names.add(name);
		invalidate();
	}

	public List<String> getStationNames() {
		return names;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.isEmpty()) {
			return;
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] p : points) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		float margin = 60;
		double scale = Math.min((getWidth() - 2 * margin) / Math.max(maxX - minX, 1e-9),
				(getHeight() - 2 * margin) / Math.max(maxY - minY, 1e-9));
		for (int i = 0; i < points.size(); i++) {
			float x = (float) (margin + (points.get(i)[0] - minX) * scale);
			float y = (float) (getHeight() - margin - (points.get(i)[1] - minY) * scale);
			paint.setColor(Color.rgb(198, 40, 40));
			canvas.drawCircle(x, y, 8, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(names.get(i), x + 12, y + 10, paint);
		}
	}
}
