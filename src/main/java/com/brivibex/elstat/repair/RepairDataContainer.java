/*
 * Process-wide holder that parses the repair/RepairTools.xml asset into a RepairTools model with
 * Simple XML and hands that model to callers. The first getInstance call loads it using the given
 * context. Later calls return the same object and ignore their context.
 */
package com.brivibex.elstat.repair;

import android.content.Context;
import android.util.Log;

import com.brivibex.elstat.repair.model.RepairTools;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RepairDataContainer {
    /**
     * Repair tools loaded from the repair/RepairTools.xml asset.
     */
    private RepairTools tools;

    private static RepairDataContainer instance;

    private RepairDataContainer() {
    }

    private RepairDataContainer(Context context) {
        loadTools(context);
    }

    /**
     * @param context is used to open the xml file from assets.
     * @return the single instance of the container.
     */
    public static RepairDataContainer getInstance(Context context) {
        if (instance == null) {
            instance = new RepairDataContainer(context);
        }
        return instance;
    }


    /**
     * Passing false makes the read non-strict, so the XML may carry elements or attributes the
     * model does not map. Any failure is printed and leaves tools null, so getTools can then
     * return null.
     */
    private void loadTools(Context context) {
        try (InputStream input = context.getAssets().open("repair/RepairTools.xml")) {
            Serializer serializer = new Persister();

            tools = serializer.read(RepairTools.class, input, false);
            Log.d(RepairTools.class.getSimpleName(), tools.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RepairTools getTools() {
        return tools;
    }

}
