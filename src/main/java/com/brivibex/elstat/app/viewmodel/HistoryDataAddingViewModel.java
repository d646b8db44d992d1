/*
 * Adds loaded history data to a line chart with a short animation. Collections are queued and
 * applied one at a time, with the busy flag held until the animation ends. Each collection splits
 * the unloaded x ranges around the loaded ones. Valid data is gathered per data set label,
 * creating new data sets where needed, while invalid data grows the pending ranges. An
 * ObjectAnimator then moves dataAddingInterpolation from 0 to 1, and its setter redraws both range
 * kinds between their mapped start and end positions and adds the gathered entries step by step.
 * When the animation ends, continuous data sets and touching pending ranges are merged and the
 * next queued collection starts.
 */
package com.brivibex.elstat.app.viewmodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.support.v4.content.ContextCompat;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.brivibex.elstat.app.activity.ControllerHistoryActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.history.HistoryData;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.history.HistoryDataRange;
import com.brivibex.elstat.utils.history.HistoryDataRangeUtils;
import com.brivibex.elstat.widget.ControllerHistoryChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HistoryDataAddingViewModel {

	/**
	 * Parts of the x axis that have no data yet, drawn with addOpenRange. This starts as the whole
	 * axis and is cut up as data arrives.
	 */
	private Set<HistoryDataRange> currentRanges = new HashSet<>();
	/**
	 * For the running animation, maps each new unloaded range to the range it animates from. It is
	 * cleared at the start and end of every collection.
	 */
	private Map<HistoryDataRange, HistoryDataRange> rangeMapping = new HashMap<>();
	/**
	 * Ranges whose loaded data was flagged invalid, drawn with addClosedRange and joined when they
	 * touch.
	 */
	private Set<HistoryDataRange> pendingRanges = new HashSet<>();
	/**
	 * Animation start for each pending range, keyed the same way as rangeMapping.
	 */
	private Map<HistoryDataRange, HistoryDataRange> pendingMapping = new HashMap<>();
	/**
	 * Keyed by data set index; each list holds entries that applyInterpolation still has to add
	 * during the animation.
	 */
	private Multimap<Integer, List<Entry>> entriesByDataSet = ArrayListMultimap.create();
	private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private ControllerHistoryActivity activity;
	/**
	 * Animation progress from 0 to 1, written by ObjectAnimator through the setter and reset to 0
	 * after each animation.
	 */
	private float dataAddingInterpolation;
	private Deque<HistoryDataCollection> pendingCollections = new ArrayDeque<>();
	/**
	 * True from applyCollection until the animation ends or is cancelled, so collections never
	 * overlap.
	 */
	private boolean busy;
	private ControllerHistoryChart chart;
	private ObjectAnimator interpolationAnimator;

	public HistoryDataAddingViewModel(ControllerHistoryActivity activity, ControllerHistoryChart chart) {
		this.activity = activity;
		this.chart = chart;

		// Seeds the unloaded ranges with the full axis span, rounded to whole periods.
		currentRanges.add(HistoryDataRange.createBuilder()
				.setMinPeriod(Math.round(this.chart.getXAxis().getAxisMinimum()))
				.setMaxPeriod(Math.round(this.chart.getXAxis().getAxisMaximum()))
				.build());
		redrawRanges();
	}

	public void enqueueCollection(HistoryDataCollection collection) {
		pendingCollections.offer(collection);
		// Applies the collection at once when idle; otherwise it waits until onAnimationFinished
		// calls processNextCollection.
		processNextCollection();
	}

	private void processNextCollection() {
		if (!busy) {
			// poll returns null on an empty queue, and applyCollection ignores null.
			applyCollection(pendingCollections.poll());
		}
	}

	private void applyCollection(HistoryDataCollection collection) {
		if (collection != null) {
			chart.addGreenOpenings(collection.getStoreOpenings());
			chart.addRedOpenings(collection.getStoreClosings());

			busy = true;

			// Mappings left from the previous collection are dropped, so only this collection's
			// changes are animated.
			rangeMapping.clear();
			pendingMapping.clear();

			// prepare
			Multimap<String, List<Entry>> collectedEntries = ArrayListMultimap.create();

			// Each loaded range is checked against every unloaded range. currentRanges is replaced
			// after each loaded range, so the next loaded range sees the already split set.
			for (HistoryData loadedRange : collection.getData()) {
				Set<HistoryDataRange> newRanges = new HashSet<>(currentRanges);
				for (HistoryDataRange oldRange : currentRanges) {
					// The loaded range lies inside this unloaded range, which is split around it.
					// Example: old 0..100 with loaded 40..60 gives prev 0..40 and next 60..100,
					// and next is mapped from 40..100, so its left edge slides from 40 to 60.
					if (HistoryDataRangeUtils.containsRange(oldRange, loadedRange.getDataRange())) {
						// mark loaded range as pending
						if (loadedRange.getInvalid()) {
							HistoryDataRange to = HistoryDataRange.createBuilder()
									.setMinPeriod(loadedRange.getDataRange().getMinPeriod())
									.setMaxPeriod(loadedRange.getDataRange().getMaxPeriod())
									.build();
							pendingRanges.add(to);
							// A zero-width start at the loaded minimum makes the closed range grow
							// rightwards as the animation runs.
							HistoryDataRange from = HistoryDataRange.createBuilder()
									.setMinPeriod(loadedRange.getDataRange().getMinPeriod())
									.setMaxPeriod(loadedRange.getDataRange().getMinPeriod())
									.build();
							pendingMapping.put(to, from);
						} else {
							addNewDataSet(collectedEntries, loadedRange.getData());
						}

						// update ranges
						newRanges.remove(oldRange);

						// 1st range
						HistoryDataRange oldPrevMapped = rangeMapping.remove(oldRange);
						HistoryDataRange prev = HistoryDataRange.createBuilder()
								.setMinPeriod(oldRange.getMinPeriod())
								.setMaxPeriod(loadedRange.getDataRange().getMinPeriod())
								.build();
						if (oldPrevMapped != null) {
							rangeMapping.put(prev, HistoryDataRange.createBuilder()
									.setMinPeriod(oldPrevMapped.getMinPeriod())
									.setMaxPeriod(prev.getMaxPeriod())
									.build());
						}
						newRanges.add(prev);

						// 2nd range
						HistoryDataRange next = HistoryDataRange.createBuilder()
								.setMinPeriod(loadedRange.getDataRange().getMaxPeriod())
								.setMaxPeriod(oldRange.getMaxPeriod())
								.build();
						rangeMapping.put(next, HistoryDataRange.createBuilder()
								.setMinPeriod(prev.getMaxPeriod())
								.setMaxPeriod(next.getMaxPeriod())
								.build());
						newRanges.add(next);

					} else if (HistoryDataRangeUtils.containsRange(loadedRange.getDataRange(), oldRange)) {
						if (loadedRange.getInvalid()) {
							addPendingRange(oldRange, oldRange, false);
						} else {
							int leftBound;
							int rightBound;
							ILineDataSet leftDataSet = findDataSet(oldRange, false);
							ILineDataSet rightDataSet = findDataSet(oldRange, true);

							// The bounds are exclusive, so an edge that a neighbouring data set
							// already holds is left out. Example: old 10..20 with a set ending at
							// 10 and none starting at 20 gives bounds 10 and 21, which keeps
							// entries with x from just above 10 through 20.
							if (leftDataSet != null) {
								leftBound = oldRange.getMinPeriod();
							} else {
								leftBound = oldRange.getMinPeriod() - 1;
							}
							if (rightDataSet != null) {
								rightBound = oldRange.getMaxPeriod();
							} else {
								rightBound = oldRange.getMaxPeriod() + 1;
							}

							List<Entry> entries = new ArrayList<>();
							for (Entry e : loadedRange.getData()) {
								if (e.getX() > leftBound && e.getX() < rightBound) {
									entries.add(e);
								}
							}
							if (leftDataSet != null) {
								// merge with previous
								collectedEntries.put(leftDataSet.getLabel(), entries);
							} else if (entries.size() > 0) {
								// add as a new data set
								addNewDataSet(collectedEntries, entries);
							}
						}

						newRanges.remove(oldRange);

						rangeMapping.remove(oldRange);
						// The vanished range collapses to zero width at its old maximum and is
						// mapped from its full old extent, so it shrinks toward the right. Once it
						// is unmapped, redrawRanges removes it if isValid rejects it.
						HistoryDataRange to = HistoryDataRange.createBuilder()
								.setMinPeriod(oldRange.getMaxPeriod())
								.setMaxPeriod(oldRange.getMaxPeriod())
								.build();
						newRanges.add(to);
						rangeMapping.put(to, oldRange);
					} else if (HistoryDataRangeUtils.overlaps(oldRange, loadedRange.getDataRange())) {
						// left means the loaded range starts inside the old one and covers its
						// right part. Example: old 0..100 with loaded 80..150 gives left true and
						// nextRange 0..80; loaded -20..30 gives left false and nextRange 30..100.
						boolean left = HistoryDataRangeUtils.containsValue(oldRange, loadedRange.getDataRange().getMinPeriod());

						if (loadedRange.getInvalid()) {
							addPendingRange(oldRange, loadedRange.getDataRange(), left);
						} else {
							// When left is true, this looks for a set starting at the old maximum;
							// otherwise it looks for a set ending at the old minimum.
							ILineDataSet neighbourDataSet = findDataSet(oldRange, left);

							if (neighbourDataSet != null) {
								List<Entry> entries = new ArrayList<>();
								for (Entry entry : loadedRange.getData()) {
									// Entries past the neighbour's last x are appended. On the
									// left side, entries before its first x are kept and the loop
									// stops at the first one that is not, which relies on the
									// loaded data being sorted by x.
									if (!left) {
										if (entry.getX() > neighbourDataSet.getEntryForIndex(neighbourDataSet.getEntryCount() - 1).getX()) {
											entries.add(entry);
										}
									} else {
										if (entry.getX() < neighbourDataSet.getEntryForIndex(0).getX()) {
											entries.add(entry);
										} else {
											break;
										}
									}
								}
								// merge with previous
								collectedEntries.put(neighbourDataSet.getLabel(), entries);
							} else {
								List<Entry> entries = new ArrayList<>();
								for (Entry entry : loadedRange.getData()) {
									if (!left) {
										// With no neighbour, only entries at or beyond the old
										// range's boundary on the loaded side are kept.
										if (entry.getX() >= oldRange.getMinPeriod()) {
											entries.add(entry);
										}
									} else {
										if (entry.getX() <= oldRange.getMaxPeriod()) {
											entries.add(entry);
										}
									}
								}
								// add as a new data set
								if (!entries.isEmpty()) {
									addNewDataSet(collectedEntries, entries);
								}
							}


						}

						newRanges.remove(oldRange);

						HistoryDataRange oldPreMapped = rangeMapping.remove(oldRange);
						HistoryDataRange nextRange;
						if (left) {
							nextRange = HistoryDataRange.createBuilder()
									.setMinPeriod(oldRange.getMinPeriod())
									.setMaxPeriod(loadedRange.getDataRange().getMinPeriod())
									.build();
						} else {
							nextRange = HistoryDataRange.createBuilder()
									.setMinPeriod(loadedRange.getDataRange().getMaxPeriod())
									.setMaxPeriod(oldRange.getMaxPeriod())
									.build();
						}
						newRanges.add(nextRange);
						// A range that was already animating keeps its earlier left edge as the
						// animation start.
						if (left && oldPreMapped != null) {
							oldRange = HistoryDataRange.createBuilder()
									.setMinPeriod(oldPreMapped.getMinPeriod())
									.setMaxPeriod(oldRange.getMaxPeriod())
									.build();
						}
						// nextRange animates from the full old range down to its trimmed size.
						rangeMapping.put(nextRange, oldRange);
					}
				}

				currentRanges = newRanges;
			}

			// Labels are turned into indexes only after every new data set has been added to the
			// chart.
			populateEntries(collectedEntries);

			startAnimation();
		}
	}

	/**
	 * Grows a pending range next to oldRange, reusing one that already touches it. Example:
	 * pending 100..150, old 50..100 and loaded 80..130 going forwards give 80..150, mapped from
	 * 100..150, so the left edge slides from 100 to 80. Without a touching range, the new range
	 * grows from a zero-width point at the matching edge of oldRange.
	 */
	private void addPendingRange(HistoryDataRange oldRange, HistoryDataRange newRange, boolean iterateForwards) {
		HistoryDataRange mergedRange = null;
		for (Iterator<HistoryDataRange> iterator = pendingRanges.iterator(); iterator.hasNext(); ) {
			HistoryDataRange pendingRange = iterator.next();
			// && binds tighter than ||, so each side is a complete test for one direction.
			if (iterateForwards && pendingRange.getMinPeriod() == oldRange.getMaxPeriod() ||
					!iterateForwards && pendingRange.getMaxPeriod() == oldRange.getMinPeriod()) {
				mergedRange = pendingRange;
				iterator.remove();
				break;
			}
		}
		HistoryDataRange baseRange;
		if (mergedRange != null) {
			baseRange = mergedRange;
		} else {
			baseRange = oldRange;
		}

		int min;
		int max;
		if (iterateForwards) {
			min = newRange.getMinPeriod();
			max = baseRange.getMaxPeriod();
		} else {
			min = baseRange.getMinPeriod();
			max = newRange.getMaxPeriod();
		}
		HistoryDataRange to = HistoryDataRange.createBuilder().setMinPeriod(min).setMaxPeriod(max).build();
		pendingRanges.add(to);
		if (mergedRange != null) {
			pendingMapping.put(to, mergedRange);
		} else {
			int val;
			if (iterateForwards) {
				val = oldRange.getMaxPeriod();
			} else {
				val = oldRange.getMinPeriod();
			}
			pendingMapping.put(to, HistoryDataRange.createBuilder().setMinPeriod(val).setMaxPeriod(val).build());
		}
	}

	/**
	 * Registers the entries under a random label and adds a chart data set that holds only the
	 * first entry; applyInterpolation adds the rest. entries must not be empty, since get(0) would
	 * throw.
	 */
	private void addNewDataSet(Multimap<String, List<Entry>> collectedEntries, List<Entry> entries) {
		String label = UUID.randomUUID().toString();
		collectedEntries.put(label, entries);
		List<Entry> entryList = new ArrayList<>();
		entryList.add(entries.get(0));
		LineDataSet newDataSet = new LineDataSet(entryList, label);
		newDataSet.setDrawCircles(false);
		newDataSet.setColor(ContextCompat.getColor(activity, R.color.background_dark_blue));
		newDataSet.setValueFormatter(getFormatter(activity.getDataType()));
		chart.getData().addDataSet(newDataSet);
	}

	private IValueFormatter getFormatter(HistoryDataCollection.DataType dataType) {
		return dataType == HistoryDataCollection.DataType.DUTY_CYCLE ? percentFormatter : celsiusFormatter;
	}

	/**
	 * With right true, finds the set whose first x equals the old maximum; otherwise, the set
	 * whose last x equals the old minimum. Sets with a null label are skipped, and null is
	 * returned when nothing matches.
	 */
	private ILineDataSet findDataSet(HistoryDataRange oldRange, boolean right) {
		ILineDataSet found = null;
		for (int dataSetIndex = 0; dataSetIndex < chart.getData().getDataSetCount(); dataSetIndex++) {
			ILineDataSet dataSet = chart.getData().getDataSetByIndex(dataSetIndex);
			if (dataSet.getLabel() != null) {
				if (right ?
						dataSet.getEntryForIndex(0).getX() == oldRange.getMaxPeriod() :
						dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getX() == oldRange.getMinPeriod()) {
					found = dataSet;
					break;
				}
			}
		}
		return found;
	}

	private void populateEntries(Multimap<String, List<Entry>> collectedEntries) {
		entriesByDataSet.clear();
		for (Map.Entry<String, List<Entry>> entry : collectedEntries.entries()) {
			// The lookup is case-sensitive, and labels are the UUIDs or existing labels collected
			// above.
			ILineDataSet dataSet = chart.getData().getDataSetByLabel(entry.getKey(), false);
			int index = chart.getData().getIndexOfDataSet(dataSet);
			entriesByDataSet.put(index, entry.getValue());
		}
	}

	private void startAnimation() {
		// With only a target value, the animator reads the start through
		// getDataAddingInterpolation, which is 0 after each reset.
		interpolationAnimator = ObjectAnimator.ofFloat(this, "dataAddingInterpolation", 1f);
		interpolationAnimator.setDuration(300);
		interpolationAnimator.setInterpolator(interpolator);
		interpolationAnimator.addListener(new AnimatorListenerAdapter () {

			@Override
			public void onAnimationCancel(Animator animation) {
				onAnimationFinished();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				onAnimationFinished();
			}
		});
		interpolationAnimator.start();
	}

	private void onAnimationFinished() {
		// Mappings are cleared and progress reset before redrawing, so ranges are drawn at their
		// final positions and unmapped invalid ones are removed. A cancelled animation also ends
		// here, so busy is always released.
		rangeMapping.clear();
		pendingMapping.clear();
		entriesByDataSet.clear();

		dataAddingInterpolation = 0;
		redrawRanges();
		mergeDataSets();
		mergeAdjacentRanges();
		redrawPendingRanges();
		enableValueDrawing();
		chart.postInvalidate();
		busy = false;
		// Continues with the next queued collection, if any.
		processNextCollection();
	}

	private void enableValueDrawing() {
		if (chart.getData() != null) {
			for (int dataSetIndex = 0; dataSetIndex < chart.getData().getDataSetCount(); dataSetIndex++) {
				if (chart.getData().getDataSetByIndex(dataSetIndex).getLabel() != null) {
					chart.getData().getDataSetByIndex(dataSetIndex).setDrawValues(true);
				}
			}
		}
	}

	private void redrawRanges() {
		chart.clearOpenRanges();
		for (Iterator<HistoryDataRange> iterator = currentRanges.iterator(); iterator.hasNext(); ) {
			HistoryDataRange completedRange = iterator.next();
			if (rangeMapping.containsKey(completedRange)) {
				HistoryDataRange preRange = rangeMapping.get(completedRange);
				// Moves linearly from the start range to the final one. Example: start 40..100,
				// final 60..100 and progress 0.5 give round(40 + 20 × 0.5) = 50 as the minimum.
				chart.addOpenRange(HistoryDataRange.createBuilder()
						.setMinPeriod(Math.round(preRange.getMinPeriod()
								+ (completedRange.getMinPeriod() - preRange.getMinPeriod()) * dataAddingInterpolation))
						.setMaxPeriod(Math.round(preRange.getMaxPeriod()
								+ (completedRange.getMaxPeriod() - preRange.getMaxPeriod()) * dataAddingInterpolation)).build());
			} else {
				if (HistoryDataRangeUtils.isValid(completedRange)) {
					chart.addOpenRange(completedRange);
				} else {
					// Removes the range from currentRanges itself, not only from the drawing.
					iterator.remove();
				}
			}
		}
	}

	private void redrawPendingRanges() {
		chart.clearClosedRanges();
		for (HistoryDataRange completedRange : pendingRanges) {
			if (pendingMapping.containsKey(completedRange)) {
				HistoryDataRange preRange = pendingMapping.get(completedRange);
				chart.addClosedRange(HistoryDataRange.createBuilder()
						.setMinPeriod(Math.round(preRange.getMinPeriod()
								+ (completedRange.getMinPeriod() - preRange.getMinPeriod()) * dataAddingInterpolation))
						.setMaxPeriod(Math.round(preRange.getMaxPeriod()
								+ (completedRange.getMaxPeriod() - preRange.getMaxPeriod()) * dataAddingInterpolation)).build());
			} else {
				chart.addClosedRange(completedRange);
			}
		}
	}

	/**
	 * Joins pending ranges where one ends at the same period another begins. Example: 10..20 and
	 * 20..30 become 10..30. Each join restarts the scan through recursion and leaves the current
	 * loops, repeating until no ranges touch.
	 */
	private void mergeAdjacentRanges() {
		outer: for (HistoryDataRange range : pendingRanges) {
			for (Iterator<HistoryDataRange> iterator = pendingRanges.iterator(); iterator.hasNext(); ) {
				HistoryDataRange otherRange = iterator.next();
				if (range.getMaxPeriod() == otherRange.getMinPeriod() && !range.equals(otherRange)) {
					pendingRanges.remove(range);
					pendingRanges.remove(otherRange);

					pendingRanges.add(HistoryDataRange.createBuilder()
							.setMinPeriod(range.getMinPeriod())
							.setMaxPeriod(otherRange.getMaxPeriod())
							.build());

					mergeAdjacentRanges();

					break outer;
				}
			}
		}
	}

	/**
	 * Joins every pair of data sets that isContinuous accepts, in either order, removing the
	 * absorbed set. The scan restarts after each join until no pair qualifies.
	 */
	private void mergeDataSets() {
		if (chart.getData() != null) {
			for (int firstIndex = 0; firstIndex < chart.getData().getDataSetCount(); firstIndex++) {
				for (int secondIndex = 0; secondIndex < chart.getData().getDataSetCount(); secondIndex++) {
					ILineDataSet fromDataSet = chart.getData().getDataSetByIndex(firstIndex);
					ILineDataSet toDataSet = chart.getData().getDataSetByIndex(secondIndex);

					if (fromDataSet.getLabel() != null && toDataSet.getLabel() != null) {
						if (isContinuous(activity.getDataType(), fromDataSet, toDataSet)) {
							appendEntries(fromDataSet, toDataSet);

							chart.getData().removeDataSet(toDataSet);
							mergeDataSets();

							return;
						} else if (isContinuous(activity.getDataType(), toDataSet, fromDataSet)) {
							appendEntries(toDataSet, fromDataSet);

							chart.getData().removeDataSet(fromDataSet);
							mergeDataSets();

							return;
						}
					}
				}
			}
		}
	}

	private static boolean isContinuous(HistoryDataCollection.DataType dataType, ILineDataSet fromDataSet, ILineDataSet toDataSet) {
		// Example: for duty cycle, a set ending at x 120 continues into one starting at 150. For
		// other data types, the step is 1.
		int addPeriods = dataType == HistoryDataCollection.DataType.DUTY_CYCLE ? 30 : 1;
		return Math.round(fromDataSet.getEntryForIndex(fromDataSet.getEntryCount() - 1).getX() + addPeriods)
				== Math.round(toDataSet.getEntryForIndex(0).getX());
	}

	private static void appendEntries(ILineDataSet fromDataSet, ILineDataSet toDataSet) {
		for (int entryIndex = 0; entryIndex < toDataSet.getEntryCount(); entryIndex++) {
			fromDataSet.addEntry(toDataSet.getEntryForIndex(entryIndex));
		}
	}

	public void setDataAddingInterpolation(float dataAddingInterpolation) {
		// prevValue lets applyInterpolation add only the entries between the previous and the
		// current progress on each frame.
		float prevValue = this.dataAddingInterpolation;
		this.dataAddingInterpolation = dataAddingInterpolation;
		redrawRanges();
		redrawPendingRanges();
		applyInterpolation(prevValue);
		chart.postInvalidate();
	}

	public float getDataAddingInterpolation() {
		return dataAddingInterpolation;
	}

	private void applyInterpolation(float prevValue) {
		for (Map.Entry<Integer, List<Entry>> entry : entriesByDataSet.entries()) {
			List<Entry> entries = entry.getValue();

			ILineDataSet dataSet = chart.getData().getDataSetByIndex(entry.getKey());
			if (dataSet != null && !entries.isEmpty()) {
				int start, stop;
				// Entries reaching past the set's end are appended in order. Example: with 10
				// entries, progress going from 0.3 to 0.55 adds indexes 3 and 4.
				if (entries.get(entries.size() - 1).getX() > dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getX()) {
					start = (int) (entries.size() * prevValue);
					stop = (int) (entries.size() * dataAddingInterpolation);
					for (int i = start; i < stop && i < entries.size(); i++) {
						Entry dataSetEntry = null;
						if (dataSet.getEntryCount() > 0) {
							dataSetEntry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
						}
						// The first entry is already in a set created by addNewDataSet, so an
						// entry at the same rounded x as the last one is skipped rather than
						// duplicated.
						if (dataSetEntry == null ||
								Math.round(dataSetEntry.getX()) != Math.round(entries.get(i).getX())) {
							dataSet.addEntry(entries.get(i));
						}
					}
				} else if (entries.get(0).getX() < dataSet.getEntryForIndex(0).getX()) {
					// Entries before the set's start are inserted from the end inward. Example:
					// with 10 entries, progress going from 0.3 to 0.5 gives start 7 and stop 5,
					// inserting indexes 6 and 5.
					start = entries.size() - (int) (entries.size() * prevValue);
					stop = entries.size() - (int) (entries.size() * dataAddingInterpolation);
					for (int i = start - 1; i >= stop && i >= 0; i--) {
						dataSet.addEntryOrdered(entries.get(i));
					}

				}
			}
		}
	}

	/**
	 * One-decimal values with a Celsius suffix, used for every data type except DUTY_CYCLE.
	 */
	private IValueFormatter celsiusFormatter = new IValueFormatter() {

		private final String suffix = "°C";
		private final DecimalFormat format = new DecimalFormat("0.0");

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return format.format(value) + suffix;
		}
	};

	/**
	 * One-decimal percentages, used for DUTY_CYCLE data.
	 */
	private IValueFormatter percentFormatter = new IValueFormatter() {

		private final DecimalFormat format = new DecimalFormat("0.0");

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return format.format(value) + "%";
		}
	};

}
