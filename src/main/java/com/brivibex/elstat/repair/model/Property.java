/*
 * Binds one repair property from XML: its name, an optional command to run on init, whether to
 * wait for that command, and its navigation choices. It also keeps runtime state: the current
 * value, an initialized flag and the event type that was returned. setValue pushes each new value
 * to registered observers, so view code subscribes with addObserver and releases with
 * removeObserver.
 */
package com.brivibex.elstat.repair.model;

import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.navigation.Navigations;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class Property {
    @Attribute(name = "name")
    public String name;

    @Attribute(name = "initWithCommand", required = false)
    public RepairGeneratorConstants.CommandType initWithCommand;

    @Attribute(name = "waitUntilDone", required = false)
    public Boolean waitUntilDone;

    @Element(name = "navigations", required = false)
    public Navigations navigations;

    /**
     * These fields have no annotations, so Simple XML does not read them. They start as false, an
     * empty string and null for each parsed property.
     */
    boolean initialized = false;

    String value = "";

    RepairGeneratorConstants.EventType reutrnedEventType;

    List<RepairViewModel.SinglePropertyObserver> mSinglePropertyObservers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RepairGeneratorConstants.CommandType getInitWithCommand() {
        return initWithCommand;
    }

    public void setInitWithCommand(RepairGeneratorConstants.CommandType initWithCommand) {
        this.initWithCommand = initWithCommand;
    }

    public Boolean getWaitUntilDone() {
        // A missing waitUntilDone attribute counts as true.
        return waitUntilDone != null ? waitUntilDone : true;
    }

    public void setWaitUntilDone(Boolean waitUntilDone) {
        this.waitUntilDone = waitUntilDone;
    }

    public Navigations getNavigations() {
        return navigations;
    }

    public void setNavigations(Navigations navigations) {
        this.navigations = navigations;
    }

    public Boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(Boolean initializedValue) {
        initialized = initializedValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Marks the property initialized even when the value is null or unchanged. It then calls each
     * observer with the new value, in the order they were added.
     */
    public void setValue(String value) {
        setInitialized(true);
        this.value = value;
        if (mSinglePropertyObservers != null){
            for (RepairViewModel.SinglePropertyObserver observer: mSinglePropertyObservers){
                observer.onPropertyChanged(this.value);
            }
        }
    }

    public RepairGeneratorConstants.EventType getReutrnedEventType() {
        return reutrnedEventType;
    }

    public void setReutrnedEventType(RepairGeneratorConstants.EventType reutrnedEventType) {
        this.reutrnedEventType = reutrnedEventType;
    }


    public void addObserver(RepairViewModel.SinglePropertyObserver observer){
        if (mSinglePropertyObservers == null){
            mSinglePropertyObservers = new ArrayList<>();
        }
        // contains uses equals, so a repeated registration is ignored and each observer is called
        // once per change.
        if (!mSinglePropertyObservers.contains(observer)){
            mSinglePropertyObservers.add(observer);
        }
    }

    public void removeObserver(RepairViewModel.SinglePropertyObserver observer){
        // Removing an observer that was never added, or removing before any observer exists, does
        // nothing.
        if (mSinglePropertyObservers != null && mSinglePropertyObservers.contains(observer)){
            mSinglePropertyObservers.remove(observer);
        }
    }
}
