package com.brivibex.elstat.app.viewmodel;

import android.content.Context;

import com.brivibex.elstat.app.fragment.RepairFragment;
import com.brivibex.elstat.ble.manager.NexoBleManager;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.repair.RepairDataContainer;
import com.brivibex.elstat.repair.RepairGeneratorConstants.CommandType;
import com.brivibex.elstat.repair.RepairGeneratorConstants.EventType;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.elstat.repair.model.Property;
import com.brivibex.elstat.repair.model.RepairTools;
import com.brivibex.elstat.repair.model.Screen;
import com.brivibex.elstat.repair.model.Wizard;
import com.brivibex.elstat.repair.model.navigation.Navigation;
import com.brivibex.elstat.repair.model.navigation.NavigationInternal;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * View model of the repair wizards, shared by RepairActivity and its RepairFragment pages. It keeps
 * the wizard properties by name, runs the init commands of a screen's properties when the screen is
 * shown, sends commands to the page on screen and feeds their results back into the properties,
 * the waiting command buttons and the property navigations.
 */
public class RepairViewModel {

	/**
	 * Receives command results. The activity implements it and hands them back to handleEvent, so
	 * results reach the view model only while the activity is resumed.
	 */
	public interface CommandListener {
		void onEvent(EventType eventType, String property, String value);
	}

	public interface PropertyNavigateListener {
		void navigateToWizard(WizardType type, String screenId);
	}

	public interface SinglePropertyObserver {
		void onPropertyChanged(String value);
	}

	public interface CommandButtonCallback {
		void onCommandEvent(EventType eventType);
	}

	public interface PropetiesInitializedObserver {
		void onPropertiesInitialized();
	}

	/**
	 * Controller parameter ids of the defrost termination temperature and of the high temperature
	 * alarm threshold.
	 */
	public static final int PARAMETER_ID_DTT = 32;
	public static final int PARAMETER_ID_HT = 33;

	private final Context context;
	/**
	 * The view model's own properties; the parsed screens only describe them, so values and
	 * observers never end up in the shared wizard data.
	 */
	private final Map<String, Property> properties = new HashMap<>();
	/**
	 * Command buttons whose command reports its result as an event on a property.
	 */
	private final Map<String, CommandButtonCallback> waitingCommandButtons = new HashMap<>();
	private Screen currentScreen;
	private WizardType currentWizardType;
	/**
	 * The page commands are sent to: the one whose screen was fetched last, that resumed last or
	 * that a Back showed again.
	 */
	private WeakReference<RepairFragment> currentFragment = new WeakReference<>(null);
	private CommandListener commandListener;
	private PropertyNavigateListener propertyNavigateListener;
	private PropetiesInitializedObserver propertiesInitializedObserver;

	public RepairViewModel(Context context) {
		this.context = context;
	}

	public RepairTools loadRepairData(Context context) {
		return RepairDataContainer.getInstance(context).getTools();
	}

	/**
	 * The BLE manager through which the commands reach the controller.
	 */
	public NexoBleManager getNexoCommunication(Context context) {
		return Controller.getInstance(context).getBleManager();
	}

	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	public void setPropertyNavigateListener(PropertyNavigateListener propertyNavigateListener) {
		this.propertyNavigateListener = propertyNavigateListener;
	}

	/**
	 * A resumed page becomes the target of the commands. When the properties are already
	 * initialized the observer is told at once.
	 */
	public void setPropertiesInitializedObserver(PropetiesInitializedObserver observer) {
		propertiesInitializedObserver = observer;
		if (observer instanceof RepairFragment) {
			currentFragment = new WeakReference<>((RepairFragment) observer);
		}
		if (observer != null && arePropertiesInitialized()) {
			observer.onPropertiesInitialized();
		}
	}

	/**
	 * Finds the screen and starts the init commands of its properties; those properties count as
	 * uninitialized until their results arrive.
	 */
	public Screen getScreen(RepairFragment fragment, WizardType wizardType, String screenId) {
		currentFragment = new WeakReference<>(fragment);
		currentWizardType = wizardType;
		currentScreen = findScreen(wizardType, screenId);
		if (currentScreen != null && currentScreen.getProperties() != null) {
			for (Property screenProperty : currentScreen.getProperties()) {
				Property property = obtainProperty(screenProperty.getName());
				property.setInitWithCommand(screenProperty.getInitWithCommand());
				property.setWaitUntilDone(screenProperty.getWaitUntilDone());
				property.setNavigations(screenProperty.getNavigations());
				if (property.getInitWithCommand() != null) {
					property.setInitialized(false);
					executeCommand(property.getInitWithCommand(), property.getName());
				}
			}
		}
		return currentScreen;
	}

	/**
	 * A page shown again (its later pages popped) becomes the target of the commands, with its
	 * wizard and screen; its properties keep the values they got when it was first shown.
	 */
	public void showPage(RepairFragment page, WizardType wizardType, String screenId) {
		currentFragment = new WeakReference<>(page);
		currentWizardType = wizardType;
		currentScreen = findScreen(wizardType, screenId);
	}

	private Screen findScreen(WizardType wizardType, String screenId) {
		RepairTools tools = loadRepairData(context);
		if (tools != null && tools.getWizards() != null) {
			for (Wizard wizard : tools.getWizards()) {
				if (wizard.getType() == wizardType && wizard.getScreens() != null) {
					for (Screen screen : wizard.getScreens()) {
						if (screenId != null && screenId.equals(screen.getId())) {
							return screen;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when every property of the current screen that has an init command and waits until
	 * done has got its value.
	 */
	public boolean arePropertiesInitialized() {
		if (currentScreen != null && currentScreen.getProperties() != null) {
			for (Property screenProperty : currentScreen.getProperties()) {
				Property property = obtainProperty(screenProperty.getName());
				if (property.getInitWithCommand() != null && property.getWaitUntilDone() && !property.isInitialized()) {
					return false;
				}
			}
		}
		return true;
	}

	public void observeProperty(String property, SinglePropertyObserver observer) {
		obtainProperty(property).addObserver(observer);
	}

	/**
	 * Never null: an unknown property reads as an empty string.
	 */
	public String getProperty(String property) {
		Property found = properties.get(property);
		return found != null && found.getValue() != null ? found.getValue() : "";
	}

	public void setProperty(String property, String value) {
		obtainProperty(property).setValue(value);
	}

	private Property obtainProperty(String name) {
		Property property = properties.get(name);
		if (property == null) {
			property = new Property();
			property.setName(name);
			properties.put(name, property);
		}
		return property;
	}

	/**
	 * Runs the command of a clicked command button. property is the button's sendProperty (or
	 * null); the callback gets the command's positive or negative event.
	 */
	public void registerCommandButton(CommandType command, String property, CommandButtonCallback callback) {
		runCommand(command, property, callback);
	}

	/**
	 * Runs a command whose result is written to the property.
	 */
	public void executeCommand(CommandType command, String property) {
		runCommand(command, property, null);
	}

	private void runCommand(CommandType command, String property, CommandButtonCallback callback) {
		RepairFragment fragment = currentFragment.get();
		if (command == null || fragment == null || !fragment.isAdded()) {
			return;
		}
		switch (command) {
			case resetRSF:
				// The reset is done on the controller by the technician, so nothing is sent.
				reportEvent(EventType.positive, property, callback);
				break;
			case appSensor:
				// The result comes back as an event on the property.
				waitForPropertyEvent(property, callback);
				fragment.checkAlarmActive(currentWizardType, property, command, null);
				break;
			case htAlarm:
				fragment.checkAlarmActive(WizardType.ht, property, command, callback);
				break;
			case getPf1Cleared:
				fragment.checkAlarmActive(WizardType.pf1, property, command, callback);
				break;
			case getPf2Cleared:
				fragment.checkAlarmActive(WizardType.pf2, property, command, callback);
				break;
			case checkDoorAlarm:
				fragment.checkAlarmActive(currentWizardType, property, command, callback);
				break;
			case checkOtherAlarms:
				// A null wizard type asks for an unresolved alarm of any type.
				fragment.checkAlarmActive(null, property, command, callback);
				break;
			case getDtt:
				fragment.requestParameterList(PARAMETER_ID_DTT, property, command);
				break;
			case getHTTempParam:
				fragment.requestParameterList(PARAMETER_ID_HT, property, command);
				break;
			case setHTParam:
				// The property holds the value typed into the screen's text field.
				float value;
				try {
					value = Float.parseFloat(getProperty(property));
				} catch (NumberFormatException e) {
					reportEvent(EventType.negative, property, callback);
					break;
				}
				fragment.setNexoParameter(PARAMETER_ID_HT, value, command, callback);
				break;
			case compareHtAndTemperature:
				// The page polls the temperatures until they drop below HT, then reports on the
				// property.
				waitForPropertyEvent(property, callback);
				fragment.requestSensorData(true, false, property, command);
				break;
			case checkLightsOn:
			case checkFanOn:
			case checkCompresorOn:
			case checkHeaterOn:
				fragment.requestSensorData(false, false, property, command);
				break;
			case changeLightsState:
				// Switches the relay to the opposite of the state the property holds.
				fragment.setLightRelay(property, !Boolean.valueOf(getProperty(property)));
				break;
			case changeFanState:
				fragment.setFanRelay(property, !Boolean.valueOf(getProperty(property)));
				break;
			case changeCompresorState:
				fragment.setCompressorRelay(property, !Boolean.valueOf(getProperty(property)));
				break;
			case changeHeaterState:
				fragment.setHeaterRelay(property, !Boolean.valueOf(getProperty(property)));
				break;
		}
	}

	private void waitForPropertyEvent(String property, CommandButtonCallback callback) {
		if (callback != null) {
			waitingCommandButtons.put(property, callback);
		}
	}

	/**
	 * An event the view model makes itself: to the button's callback, else through the command
	 * listener onto the property.
	 */
	private void reportEvent(EventType eventType, String property, CommandButtonCallback callback) {
		if (callback != null) {
			callback.onCommandEvent(eventType);
		} else if (commandListener != null) {
			commandListener.onEvent(eventType, property, null);
		}
	}

	/**
	 * A command result: the value (and event, if any) goes to the property and its observers, the
	 * event to a command button waiting on the property, and a navigation of the property bound to
	 * the event is followed.
	 */
	public void handleEvent(String property, String value, EventType eventType) {
		Property target = obtainProperty(property);
		target.setReutrnedEventType(eventType);
		target.setValue(value);

		if (propertiesInitializedObserver != null && arePropertiesInitialized()) {
			propertiesInitializedObserver.onPropertiesInitialized();
		}

		if (eventType == null) {
			return;
		}
		CommandButtonCallback callback = waitingCommandButtons.remove(property);
		if (callback != null) {
			callback.onCommandEvent(eventType);
		}
		if (target.getNavigations() != null && target.getNavigations().getNavigations() != null && propertyNavigateListener != null) {
			for (Navigation navigation : target.getNavigations().getNavigations()) {
				if (navigation.getEventType() == eventType && navigation instanceof NavigationInternal) {
					NavigationInternal internalNavigation = (NavigationInternal) navigation;
					propertyNavigateListener.navigateToWizard(internalNavigation.getWizard(), internalNavigation.getScreenId());
					break;
				}
			}
		}
	}
}
