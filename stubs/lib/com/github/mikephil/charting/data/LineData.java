// Stand-in for MPAndroidChart (not served by any registry): the data sets a line chart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
  private final List<ILineDataSet> mDataSets;

  public LineData(ILineDataSet... dataSets) {
    mDataSets = new ArrayList<>(Arrays.asList(dataSets));
  }

  public void addDataSet(ILineDataSet dataSet) {
    mDataSets.add(dataSet);
  }

  public boolean removeDataSet(ILineDataSet dataSet) {
    return mDataSets.remove(dataSet);
  }

  public int getDataSetCount() {
    return mDataSets.size();
  }

  /** Null when the index is out of range. */
  public ILineDataSet getDataSetByIndex(int index) {
    return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
  }

  /** The first set with the label, or null; sets without a label never match. */
  public ILineDataSet getDataSetByLabel(String label, boolean ignoreCase) {
    for (ILineDataSet dataSet : mDataSets) {
      if (dataSet.getLabel() != null && (ignoreCase ? dataSet.getLabel().equalsIgnoreCase(label) : dataSet.getLabel().equals(label))) {
        return dataSet;
      }
    }
    return null;
  }

  public int getIndexOfDataSet(ILineDataSet dataSet) {
    return mDataSets.indexOf(dataSet);
  }
}
