/*
 * Graph of per-category series from a ChartDataLoader, which calls back here. onSeriesReady
 * supplies the x labels and their line count; onComplete sets the x range and then calls
 * updateSeries, which shows only series whose ids are in the active set and scales the y maximum
 * to the tallest of them. The view also formats its own axis labels and fixes the viewport
 * minimums at 0.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.chart.AxisLabelFormatter;
import app.chart.ChartDataLoader;
import app.chart.CategorySeries;
import app.chart.TimeRange;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.Viewport;

import java.util.HashSet;
import java.util.List;

public class StatsGraphView extends GraphView implements LabelFormatter, ChartDataLoader.LoadListener {

    private final ChartDataLoader seriesHelper;
    private List<String> labels;
    /**
     * Only every labelStep-th x label is shown, so at most seven are drawn.
     */
    private int labelStep;
    private HashSet<Long> activeSeries;

    public StatsGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.activeSeries = new HashSet<>();

        this.seriesHelper = new ChartDataLoader(context, this);
        this.configureGridLabels();
    }

    private void configureGridLabels() {
        final GridLabelRenderer gridLabelRenderer = this.getGridLabelRenderer();
        gridLabelRenderer.setGridColor(Color.GRAY);
        gridLabelRenderer.setVerticalLabelsColor(Color.GRAY);
        gridLabelRenderer.setHorizontalLabelsColor(Color.GRAY);
        gridLabelRenderer.setVerticalAxisTitleTextSize(-this.getGridLabelRenderer().getPadding());
        gridLabelRenderer.setVerticalAxisTitle(" ");
        final int sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                this.getResources().getDisplayMetrics());
        gridLabelRenderer.setTextSize(sp);
        gridLabelRenderer.setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        gridLabelRenderer.setLabelVerticalWidth(0);
        gridLabelRenderer.setNumVerticalLabels(3);
        gridLabelRenderer.setVerticalLabelsAlign(Paint.Align.LEFT);
        gridLabelRenderer.setLabelFormatter(this);
    }

    /**
     * Update the series on the graph.
     */
    public void updateSeries() {
        // Get the maximum values of the enabled series
        double maxValue = 0D;

        // Before the data has loaded, no series change and the y maximum falls to the default of
        // 1.
        if (this.seriesHelper.isDataLoaded()) {
            for (final CategorySeries series : this.seriesHelper.getSeries()) {
                final boolean active = this.activeSeries.contains(series.getId());
                // Series are compared with those already on the graph, so each call adds newly
                // active ones and removes deactivated ones without touching the rest.
                final boolean shown = getSeries().contains(series);

                if (active) {
                    maxValue = Math.max(maxValue, series.getPeakValue());
                }

                if (active && !shown) {
                    addSeries(series);
                } else if (!active && shown) {
                    removeSeries(series);
                }
            }
        }

        // Rounds the peak up: 2.3 gives 3 and 0.75 gives 1; below 0.75 it rounds up to the next
        // quarter, so 0.6 gives 0.75 and 0.1 gives 0.25; with no active peak the maximum is 1.
        if(maxValue >= 0.75) {
            maxValue = Math.ceil(maxValue);
        } else if (maxValue == 0) {
            maxValue = 1;
        } else {
            maxValue = 0.25 * Math.ceil(maxValue / 0.25);
        }

        // Set Y max to highest active series value, rounded up to the next number (or quarter below 0.75)
        this.getViewport().setMaxY(maxValue);
    }

    @Override
    public void onComplete(int lastIndex) {
        // lastIndex is the last x index, so there are lastIndex + 1 labels and the x axis runs
        // from 0 to lastIndex; e.g. lastIndex 6 gives 7 labels over 0 to 6.
        this.getGridLabelRenderer().setNumHorizontalLabels(lastIndex + 1);
        this.getViewport().setMaxX(lastIndex);
        this.updateSeries();
    }

    @Override
    public void onSeriesReady(List<String> labels, int labelLineCount) {
        this.labels = labels;

        // Up to 7 labels use step 1; more use ceil(size / 7), e.g. 10 labels give step 2 (0, 2, 4,
        // 6, 8) and 30 labels give step 5.
        if (this.labels.size() < 8) {
            this.labelStep = 1;
        } else {
            this.labelStep = (int) Math.ceil(labels.size() / 7f);
        }

        // Reserves 15 dp per label line below the axis, e.g. 2 lines at density 2 gives 60 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                this.getResources().getDisplayMetrics());
        this.getGridLabelRenderer().setLabelHorizontalHeight(height * labelLineCount);
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
            String label = "";

            // Before onSeriesReady, labels is null and every x label is blank; values past the end
            // of the list are blank too.
            if (this.labels != null && value < this.labels.size()) {
                // A label appears only at whole multiples of labelStep; any fractional x value
                // fails the remainder test and gets no label.
                if (value == 0 || value % this.labelStep == 0) {
                    label = this.labels.get((int) value);
                }
            }

            return label;
        } else {
            return AxisLabelFormatter.format(value);
        }
    }

    public TimeRange getDateRange() {
        return this.seriesHelper.getRange();
    }

    @Override
    public int getGraphContentLeft() {
        return 0;
    }

    @Override
    public int getGraphContentWidth() {
        return this.getWidth() - this.getGridLabelRenderer().getLabelVerticalWidth();
    }

    public ChartDataLoader getSeriesHelper() {
        return this.seriesHelper;
    }

    /**
     * The set is kept by reference and takes effect on the next updateSeries call.
     */
    public void setActiveSeries(HashSet<Long> activeSeries) {
        this.activeSeries = activeSeries;
    }

    @Override
    public void setViewport(Viewport viewport) {
        // Configures the given viewport with no scrolling, manual bounds on both axes and minimums
        // of 0; the maximums come from onComplete and updateSeries.
        viewport.setScrollable(false);
        viewport.setXAxisBoundsManual(true);
        viewport.setYAxisBoundsManual(true);
        viewport.setMinX(0);
        viewport.setMinY(0);
    }
}
