package app.chart;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

/**
 * One category's line on the stats graph. Its points are computed off the main thread and held
 * until the main thread hands them to the graph with resetData.
 */
public class CategorySeries extends LineGraphSeries<DataPoint> {

    private final long id;
    private double maxValue;
    private DataPoint[] data;

    public CategorySeries(long id, String color, DisplayMetrics metrics) {
        this.id = id;
        setColor(Color.parseColor(color));
        setThickness((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
    }

    public long getId() {
        return id;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The highest value of the last aggregation, which the y axis is scaled to.
     */
    public double getPeakValue() {
        return maxValue;
    }

    public DataPoint[] getOriginalData() {
        return data;
    }

    public void setData(DataPoint[] data) {
        this.data = data;
    }
}
