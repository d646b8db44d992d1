/*
 * Contract for writing a list of UITraceRoom rows in one call.
 */
package com.brivibex.elstat.room.dao;

import com.brivibex.elstat.room.entities.UITraceRoom;

import java.util.List;

public interface UITraceDao {
    void insert(List<UITraceRoom> uiTraceRoom);
}
