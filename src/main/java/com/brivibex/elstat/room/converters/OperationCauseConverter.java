/*
 * Turns an operation cause into its toString text, giving an empty string for null.
 */
package com.brivibex.elstat.room.converters;

import com.brivibex.elstat.controller.controllers.LogControllerApi;

public class OperationCauseConverter
{
    public String convertCause(LogControllerApi.OperationCause cause)
    {
        return null == cause ? "" : cause.toString();
    }
}
