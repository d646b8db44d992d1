/*
 * Shows one controller's recorded history for a chosen sensor type as a zoomable line chart, and
 * downloads only the period range currently on screen. Launch extras fix the controller, its
 * period and its firmware. After authentication, the action bar offers a list of data types, and
 * choosing one rebuilds the chart. Scaling or panning schedules a debounced request for the
 * visible period indices, and progress and data come back through the @Subscribe handler into the
 * view model. The request id and navigation choice survive recreation through Icepick, and queued
 * work is cancelled in onPause and rescheduled in onResume.
 */
package com.brivibex.elstat.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.app.dialog.LegendDialogBuilder;
import com.brivibex.elstat.app.utils.ActivityAuthenticator;
import com.brivibex.elstat.app.viewmodel.HistoryDataAddingViewModel;
import com.brivibex.elstat.controller.DateFormatter;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.history.HistoryDataCollection.DataType;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.ControllerHistoryChart;
import com.f2prateek.dart.Dart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerHistoryActivity extends AuthenticatedActivity {

    // Orientation is only forced on API level 27.
    private static final boolean needsOrientationLock = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;

    /**
     * Filled from the launch extras by Dart.inject in onCreate, which must happen before
     * latestPeriodIndex is computed there.
     */
    NexoDevicePeriod controllerPeriod;

    NexoIdentifier nexoIdentifier;

    String firmwareVersion;

    private ActivityAuthenticator authenticator = new ActivityAuthenticator(this);

    @BindView(R.id.content_frame) LinearLayout mContentFrame;

    /**
     * Id of the download in flight; responses with any other id are ignored, and this id is
     * cancelled before each new request and in onPause.
     */
    @State int mHistoryDataRequestId;
    /**
     * Position in the action bar list, reselected in onAuthenticated after recreation.
     */
    @State int mNavigationPosition;
    /**
     * Index into DataType and sensorTypeNames; it differs from the position once the evaporator
     * entry is hidden.
     */
    @State int mNavigationItemId;

    private HistoryDataCollection.DataType dataType = HistoryDataCollection.DataType.APP_TEMP;

    /**
     * Periods shown on the first zoom; set with rollOverThreshold in selectDataType, so both stay
     * zero until a type is chosen.
     */
    private int defaultPeriodCount;
    /**
     * Width of the x axis in periods; negative axis values are wrapped by adding it.
     */
    private int rollOverThreshold;
    /**
     * Index of the newest period and the right end of the x axis, one less than the controller
     * period from the extras.
     */
    private int latestPeriodIndex;

    private HistoryDataAddingViewModel historyDataViewModel;

    private Handler handler;

    /**
     * Set while a delayed range request is queued, and left set if onPause drops the request, so
     * onResume can queue it again.
     */
    private boolean visibleRangeUpdatePending;

    private String[] sensorTypeNames;

    // Formatted time labels, keyed by period index.
    private SparseArray<String> formattedValueCache = new SparseArray<>();

    /**
     * The x axis can start below zero, so negative values wrap to rollOverThreshold plus the
     * value; with a threshold of 100, the value -3 is labelled as period 97.
     */
    private IAxisValueFormatter timeAxisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value < 0) {
                return formatTimeLabel(rollOverThreshold + Math.round(value));
            } else {
                return formatTimeLabel(Math.round(value));
            }
        }
    };

    private IAxisValueFormatter temperatureAxisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so 21.7 shows as 21°C.
            return (int)value + "\u00B0C";
        }
    };

    private IAxisValueFormatter percentAxisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The duty cycle axis runs from -10 to 110, so labels outside 0 to 100 are left blank.
            return value >= 0 && value <= 100 ? (int)value + "%" : "";
        }
    };

    /**
     * Only scale and pan matter; each restarts the debounce so that data is requested once the
     * gesture settles.
     */
    private OnChartGestureListener chartGestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
        @Override
        public void onChartLongPressed(MotionEvent me) {}
        @Override
        public void onChartDoubleTapped(MotionEvent me) {}
        @Override
        public void onChartSingleTapped(MotionEvent me) {}
        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            scheduleVisibleRangeUpdate(getChart());
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            scheduleVisibleRangeUpdate(getChart());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is set before the layout is inflated.
        lockOrientation();

        sensorTypeNames = getResources().getStringArray(R.array.controller_history_sensor_types);

        setContentView(R.layout.activity_controller_history);

        ButterKnife.bind(this);
        // Dart fills the extras and then Icepick restores the saved ints; both must run before
        // controllerPeriod is read below.
        Dart.inject(this);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // For example, a controller period of 50 makes 49 the newest index.
        latestPeriodIndex = controllerPeriod.getPeriod() - 1;

        // A main looper handler makes the delayed requests run on the UI thread, which owns the
        // chart.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.controller_history_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        if (item.getItemId() == android.R.id.home) {
            finish();

            ret = true;
        } else if (item.getItemId() == R.id.action_legend) {
            new LegendDialogBuilder().build().show(getSupportFragmentManager(), null);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The authenticator consumes results from its own login flow; any other result goes to the
        // superclass.
        if (!authenticator.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        authenticator.saveState(outState);
        // Stores the request id and navigation choice for Icepick to restore in onCreate.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        authenticator.restoreState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lockOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getController().getRequestManager().registerListener(this);

        // Requeues a range request that onPause cancelled before it ran.
        if (visibleRangeUpdatePending) {
            scheduleVisibleRangeUpdate(getChart());
        }

        authenticator.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        authenticator.unregister();
        // Drops any queued range request; visibleRangeUpdatePending stays set for onResume.
        handler.removeCallbacksAndMessages(null);
        // Cancels the active download so its updates stop while paused.
        getController().getRequestManager().removeRequest(mHistoryDataRequestId);
        getController().getRequestManager().unregisterListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On the locked API level this requests portrait, reversing the landscape set in onCreate
        // and onStart.
        unlockOrientation();
    }

    @Override
    public boolean shouldRestartOnLogin() {
        return true;
    }

    @Override
    public void onAuthenticated() {
        // Switches the action bar to list navigation over the data types and reselects the
        // position saved by Icepick.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getSupportActionBar().setListNavigationCallbacks(new NavigationAdapter(), new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    boolean ret;

                    // The position is checked against the DataType count, but the item id, not the
                    // position, is used as the ordinal.
                    if (itemPosition >= 0 && itemPosition < DataType.values().length) {
                        mNavigationPosition = itemPosition;
                        mNavigationItemId = (int) itemId;

                        // selectDataType must run first, because buildChart sizes the axis from
                        // the threshold it loads.
                        selectDataType(mNavigationItemId);

                        buildChart();

                        ret = true;
                    } else {
                        ret = false;
                    }

                    return ret;
                }
            });
            getSupportActionBar().setSelectedNavigationItem(mNavigationPosition);
        }
    }

    @Override
    public void showMessage(String message) {
        authenticator.showLogin(message);
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * typeOrdinal must be a valid DataType ordinal, or the array lookup throws.
     */
    private void selectDataType(int typeOrdinal) {
        dataType = DataType.values()[typeOrdinal];
        rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        defaultPeriodCount = getResources().getInteger(R.integer.HISTORY_DEFAULT_NUMBER_OF_2MIN_PERIODS_ON_CHART);
    }

    private void buildChart() {
        // Cancels the previous type's download before its chart is discarded.
        getController().getRequestManager().removeRequest(mHistoryDataRequestId);

        mContentFrame.removeAllViews();

        final ControllerHistoryChart chart = new ControllerHistoryChart(this);

        mContentFrame.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The axis spans rollOverThreshold periods ending at the newest one; a latest index of 49
        // and a threshold of 100 give -50 to 49.
        chart.getXAxis().setAxisMinimum(latestPeriodIndex - rollOverThreshold + 1);
        chart.getXAxis().setAxisMaximum(latestPeriodIndex);
        chart.getXAxis().setValueFormatter(timeAxisFormatter);
        // Duty cycle labels step by at least 30 periods; the other types step by 1.
        chart.getXAxis().setGranularity(dataType == DataType.DUTY_CYCLE ? 30 : 1);
        chart.getXAxis().setLabelCount(5);

        if (dataType != DataType.DUTY_CYCLE) {
            chart.getAxisLeft().setAxisMinimum(getResources().getInteger(R.integer.HISTORY_DATA_MIN_TEMP_VALUE));
            chart.getAxisLeft().setAxisMaximum(getResources().getInteger(R.integer.HISTORY_DATA_MAX_TEMP_VALUE));
            chart.getAxisLeft().setValueFormatter(temperatureAxisFormatter);
        } else {
            // Duty cycle is a percentage, plotted with a 10 point margin on each side.
            chart.getAxisLeft().setAxisMinimum(-10);
            chart.getAxisLeft().setAxisMaximum(110);
            chart.getAxisLeft().setValueFormatter(percentAxisFormatter);
        }

        chart.getAxisRight().setEnabled(false);

        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        chart.setScaleYEnabled(false);

        chart.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once after layout: trims the top and right offsets and zooms to the default range.
                chart.getViewTreeObserver().removeOnPreDrawListener(this);
                // Keeps the left and bottom offsets the chart computed and removes the top and
                // right ones; returning false skips this frame, so the chart draws with the new
                // offsets and zoom.
                chart.setViewPortOffsets(chart.getViewPortHandler().offsetLeft(), 0f, 0f, chart.getViewPortHandler().offsetBottom());

                // Shows the newest defaultPeriodCount periods.
                zoomToRange(chart, latestPeriodIndex - defaultPeriodCount, latestPeriodIndex);

                return false;
            }
        });

        chart.setMaxVisibleValueCount(3);

        // The view model is bound to this chart instance, so it is replaced on every rebuild.
        historyDataViewModel = new HistoryDataAddingViewModel(this, chart);
        // A single transparent point at (0,0) gives the chart data, so it draws its axes before
        // any download arrives.
        setEmptyData(chart);

        chart.setOnChartGestureListener(chartGestureListener);
        chart.postInvalidate();

        // Requests data for the initial visible range after the debounce delay.
        scheduleVisibleRangeUpdate(chart);
    }

    private ControllerHistoryChart getChart() {
        final View contentFrameChild;

        // Returns null before the first chart is built; scheduleVisibleRangeUpdate ignores null,
        // so gesture callbacks need no check.
        if (mContentFrame.getChildCount() > 0 && (contentFrameChild = mContentFrame.getChildAt(0)) instanceof ControllerHistoryChart) {
            return (ControllerHistoryChart) contentFrameChild;
        } else {
            return null;
        }
    }

    private String formatTimeLabel(int periodIndex) {
        // Each index is formatted once and then served from the cache.
        if (formattedValueCache.get(periodIndex) == null) {
            formattedValueCache.put(periodIndex, DateFormatter.dayMonthTimeFormat.format(controllerPeriod.computeDateTimeForPeriod2Min(this, periodIndex)));
        }

        return formattedValueCache.get(periodIndex);
    }

    private void zoomToRange(ControllerHistoryChart chart, int startIndex, int endIndex) {
        // Sets the minimum x zoom so about endIndex minus startIndex periods fit; a threshold of
        // 100 and a range of 20 give 5. It then scrolls the left edge to startIndex.
        chart.setScaleMinima((float) rollOverThreshold / (float) (endIndex - startIndex), 1f);
        chart.moveViewToX(startIndex);
    }

    private static void setEmptyData(ControllerHistoryChart chart) {
        final List<Entry> emptyDataList = new ArrayList<>();

        emptyDataList.add(new Entry(0f, 0f));

        final LineDataSet emptyDataSet = new LineDataSet(emptyDataList, null);

        emptyDataSet.setDrawCircles(false);
        emptyDataSet.setDrawValues(false);
        emptyDataSet.setColor(Color.TRANSPARENT);

        chart.setData(new LineData(emptyDataSet));
    }

    private void scheduleVisibleRangeUpdate(final ControllerHistoryChart chart) {
        if (chart == null) {
            return;
        }

        // Clears any earlier queued request, so a run of gestures yields one request 500 ms after
        // the last.
        handler.removeCallbacksAndMessages(null);
        visibleRangeUpdatePending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before requesting so that a later gesture can schedule again.
                visibleRangeUpdatePending = false;
                requestVisibleRangeData(chart);
            }
        }, 500);
    }

    private void requestVisibleRangeData(ControllerHistoryChart chart) {
        ViewPortHandler viewPortHandler = chart.getViewPortHandler();

        // Converts the content area's corners from pixels to chart values to find the visible x
        // range.
        MPPointD topLeft = chart.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop(), YAxis.AxisDependency.LEFT);
        MPPointD bottomRight = chart.getValuesByTouchPoint(viewPortHandler.contentRight(), viewPortHandler.contentBottom(), YAxis.AxisDependency.LEFT);

        // Floor and ceil widen the range to whole periods; 12.4 to 30.2 becomes 12 to 31.
        long fromPeriod = (long) Math.floor(topLeft.x);
        long toPeriod = (long) Math.ceil(bottomRight.x);

        // Clamps to the axis range; a latest index of 49 and a threshold of 100 limit the indices
        // to -50 through 49.
        int startIndex = fromPeriod < latestPeriodIndex - rollOverThreshold + 1 ? latestPeriodIndex - rollOverThreshold + 1 : (int) fromPeriod;
        int stopIndex = toPeriod > latestPeriodIndex ? latestPeriodIndex : (int) toPeriod;

        // Only one download runs at a time; the new id replaces the old one.
        getController().getRequestManager().removeRequest(mHistoryDataRequestId);
        mHistoryDataRequestId = getController().getHistoryDataController().startDownload(nexoIdentifier, dataType, controllerPeriod, startIndex, stopIndex);
    }

    @Subscribe
    public void onHistoryDataRequest(Requests.HistoryDataRequest request) {
        // Updates from superseded downloads carry old ids and are skipped.
        if (request.getRequestId() == mHistoryDataRequestId) {
            BasicRequest.RequestState state = request.releaseIfFinished(getController());

            switch (state) {
                case LOADING:
                    // Partial data arrives while loading and is queued into the view model; the
                    // second value carries the remaining time.
                    if (request.getFirstValue() != null) {
                        historyDataViewModel.enqueueCollection(request.getFirstValue());
                    }

                    if (request.getSecondValue() != null) {
                        String formattedDuration = request.getSecondValue().isRemainingTimeUnknown() ? getString(R.string.label_no_data_short) : String.valueOf(request.getSecondValue().getRemainingTimeSeconds());

                        if (getSupportActionBar() != null) {
                            // Progress hides the type list behind a title and subtitle; the title
                            // is looked up by item id, not by position.
                            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                            getSupportActionBar().setSubtitle(getString(R.string.label_stub_sync_in_progress_time_left, formattedDuration));
                            getSupportActionBar().setTitle(sensorTypeNames[mNavigationItemId]);
                        }
                    }
                    break;
                case SUCCESS:
                    // Finishing restores the type list and clears the progress subtitle.
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
                        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                        getSupportActionBar().setSubtitle(null);
                    }
                    break;
                case ERROR:
                    // After showing the error, the action bar is restored as on success.
                    showError(request.getError());

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
                        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                        getSupportActionBar().setSubtitle(null);
                    }
                    break;
            }
        }
    }

    void unlockOrientation() {
        if (needsOrientationLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    void lockOrientation() {
        if (needsOrientationLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Supplies the data type labels for the action bar; each row's item id is the DataType
     * ordinal. Labels are matched to DataType by array position, so the string array's order must
     * follow the enum's.
     */
    private class NavigationAdapter extends BaseAdapter {

        private final String[] itemLabels;
        private final int[] itemIndices;

        public NavigationAdapter() {
            // Hide the Evaporator Temp option if the controller firmware does not support it.
            if (getController().getFirmwareHelper().supportsEvapGet(nexoIdentifier.getNexoType(), firmwareVersion)) {
                itemLabels = Arrays.copyOf(sensorTypeNames, sensorTypeNames.length);
                itemIndices = new int[itemLabels.length];

                for (int i = 0; i < itemIndices.length; ++i) {
                    itemIndices[i] = i;
                }
            } else {
                // Without evaporator support, one entry is dropped and the later ids skip its
                // ordinal; if it were ordinal 2 of 4, positions 0 to 2 would carry ids 0, 1 and 3.
                itemLabels = new String[sensorTypeNames.length - 1];
                itemIndices = new int[sensorTypeNames.length - 1];

                for (int i = 0, index = 0; i < sensorTypeNames.length; ++i) {
                    if (i != DataType.EVAP_TEMP.ordinal()) {
                        itemLabels[index] = sensorTypeNames[i];
                        itemIndices[index++] = i;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return itemLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        public String getLabel(int position) {
            return itemLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return itemIndices[position];
        }

        @Override
        public boolean hasStableIds() {
            // Ids are DataType ordinals and stay fixed for the adapter's life.
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ControllerHistoryActivity.this).inflate(R.layout.list_item_controller_history_navigation, parent, false);
            }

            TextView menuItem = (TextView) convertView.findViewById(R.id.text);
            menuItem.setText(getLabel(position));
            // The closed bar view gets no padding and white text; the drop-down rows keep the
            // layout's own styling.
            menuItem.setPadding(0, 0, 0, 0);
            menuItem.setTextColor(ContextCompat.getColor(ControllerHistoryActivity.this, R.color.text_white));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ControllerHistoryActivity.this).inflate(R.layout.list_item_controller_history_navigation, parent, false);
            }

            TextView menuItem = (TextView) convertView.findViewById(R.id.text);
            menuItem.setText(getLabel(position));

            return convertView;
        }
    }

}
