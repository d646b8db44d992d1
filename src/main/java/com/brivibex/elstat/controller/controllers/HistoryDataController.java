/*
 * Downloads device history over BLE and keeps it in a per-user cache, one entry per device serial
 * number. The history covers three temperature series, compressor activity and hourly door counts;
 * compressor activity comes from the APP_TEMP samples. startDownload runs a loop on the device's
 * BLE executor: it rebuilds a chart collection from the cache, sends it as a partial result, finds
 * the period ranges no record covers, downloads the first of them, and repeats until nothing is
 * missing. Cached data sits in fixed-size arrays indexed by period minus one, and periods wrap at
 * roll-over thresholds read from resources. A request period of zero or below names a slot in the
 * previous pass and is shifted by the threshold. A slot counts only while its stored timestamp
 * lies within ten minutes of the time recomputed for its period.
 */
package com.brivibex.elstat.controller.controllers;

import android.util.SparseIntArray;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.cache.HistoryDataMultiCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.device.DeviceTransferProgressListener;
import com.brivibex.elstat.controller.controllers.device.DeviceTransferProgressProcessor;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.history.HistoryData;
import com.brivibex.elstat.model.history.HistoryDataActivity;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.history.HistoryDataRange;
import com.brivibex.elstat.model.history.HistoryDataStorage;
import com.brivibex.elstat.model.history.HistoryDataTemperature;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.github.mikephil.charting.data.Entry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The outer class owns the request lifecycle: creating the request, sending partial, final and
 * error results, and tracking progress. The inner sync object does the blocking BLE reads,
 * decoding and cache writes on whatever thread calls it.
 */
public class HistoryDataController extends BasicController {
    /**
     * Bit of each 16-bit APP_TEMP sample that marks the compressor active; the duty cycle reads it.
     */
    private static final int COMPRESSOR_ACTIVE_FLAG = 0x800;

    /**
     * Created once in the constructor. As an inner-class instance it reaches the controller,
     * resources and cache manager through this outer object.
     */
    private HistoryDataControllerSync sync;

    public HistoryDataController(Controller controller) {
        super(controller);

        sync = new HistoryDataControllerSync();
    }

    public HistoryDataControllerSync getSync() {
        return sync;
    }

    /**
     * Decodes a buffer obtained elsewhere on the config request executor, not on the caller's
     * thread, so this returns before the cache is written. It always goes through the temperature
     * decoder. The buffer must hold (end - start + 1) samples of the type's size, or nothing is
     * stored.
     */
    public void processDownloadedData(final HistoryDataCollection.DataType type, final NexoIdentifier identifier, final NexoDevicePeriod period, final byte[] buffer, final int start, final int end) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getSync().decodeTemperatures(type, identifier, period, buffer, start, end);
            }
        });
    }

    /**
     * Returns the new request id at once. Every later result, progress update or error for it is
     * sent from the runnable queued on the BLE executor chosen by the device's tag.
     */
    public int startDownload(final NexoIdentifier identifier, final HistoryDataCollection.DataType type, final NexoDevicePeriod period, final int start, final int end) {
        final Requests.HistoryDataRequest request = getController().getRequestManager().createRequest(Requests.HistoryDataRequest.class);

        getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
            @Override
            public void run() {
                // An empty collection that already carries the requested range is sent first, so
                // listeners get the range before any cache or BLE work runs.
                final HistoryDataCollection result = HistoryDataCollection.createBuilder()
                        .setDataType(type)
                        .setDataRange(HistoryDataRange.createBuilder()
                                .setMinPeriod(start)
                                .setMaxPeriod(end)
                                .build())
                        .setData(new ArrayList<HistoryData>())
                        .setStoreOpenings(new ArrayList<Float>())
                        .setStoreClosings(new ArrayList<Float>())
                        .build();

                send(request, result);

                try {
                    // Progress updates are sent on the same request with a null collection,
                    // separate from the data results.
                    final DeviceTransferProgressListener listener = new DeviceTransferProgressListener() {
                        @Override
                        public void onProgress(DeviceTransferProgressInfo info) {
                            send(request, null, info);
                        }
                    };

                    // Created only on the first pass that finds gaps, and sized from that pass's
                    // gaps. Later passes reuse it, so the total work stays as first measured even
                    // as gaps shrink.
                    DeviceTransferProgressProcessor processor = null;

                    HistoryDataCollection collection;
                    List<HistoryDataRange> ranges;
                    // Each pass first checks that the request is still registered with the request
                    // manager and stops silently if it is not. It then rebuilds from the cache,
                    // sends that collection, checks again, and downloads only the first gap.
                    // downloadRange reads at most about a hundred periods at a time, so a long gap
                    // takes several passes. The loop ends only when findGapRanges returns nothing.
                    // Failed temperature reads are filled with invalid records, which count as
                    // coverage.
                    do {
                        if (!getController().getRequestManager().containsRequest(request.getRequestId())) {
                            return;
                        }

                        collection = getSync().buildCollection(identifier, type, period, start, end);

                        send(request, collection);

                        if (!getController().getRequestManager().containsRequest(request.getRequestId())) {
                            return;
                        }

                        ranges = getSync().findGapRanges(type, collection.getData(), start, end);
                        if (ranges.size() > 0) {
                            if (processor == null) {
                                processor = createProgressProcessor(listener, type, ranges);
                            }
                            getSync().downloadRange(identifier, period, type, ranges.get(0), processor);
                        }
                    } while (ranges.size() > 0);

                    // Reached only when the last rebuilt collection has no gaps; that collection
                    // goes out through sendQueued as the final result.
                    sendQueued(request, collection);
                } catch (RequestError e) {
                    sendError(request, e);
                } catch (NexoBleError e) {
                    // BLE errors are turned into a RequestError by the controller for this device
                    // before being sent, so listeners see a single error type.
                    sendError(request, getController().toRequestError(identifier, e));
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Total work is the sum of the gap lengths. For example, gaps of 50 and 30 periods give 80.
     * The factor is 2 for DUTY_CYCLE and APP_TEMP, which both read the two-byte APP_TEMP samples,
     * and 1 for the one-byte EVAP_TEMP and HT_TEMP reads. Any other type adds no step.
     */
    private static DeviceTransferProgressProcessor createProgressProcessor(DeviceTransferProgressListener listener, HistoryDataCollection.DataType type, List<HistoryDataRange> ranges) {
        final DeviceTransferProgressProcessor result = new DeviceTransferProgressProcessor(listener);

        int work = 0;
        for (HistoryDataRange range : ranges) {
            work += range.getLength();
        }

        if (type == HistoryDataCollection.DataType.DUTY_CYCLE || type == HistoryDataCollection.DataType.APP_TEMP) {
            result.addScaledStep(work, 2);
        } else if (type == HistoryDataCollection.DataType.EVAP_TEMP || type == HistoryDataCollection.DataType.HT_TEMP) {
            result.addScaledStep(work, 1);
        }

        return result;
    }

    /**
     * Blocking helpers. Each public path reads the cached storage for the signed-in user and
     * device, changes one array, then puts and flushes the whole storage back.
     */
    public class HistoryDataControllerSync {
        /**
         * A separate multi-cache per user email; entries inside it are keyed by the device serial
         * number.
         */
        protected HistoryDataMultiCache getCache(String userEmail) {
            return getController().getCacheManager().getHistoryDataMultiCache(userEmail);
        }

        /**
         * The email of the user held by the credentials controller selects which cache every
         * helper reads and writes.
         */
        private String getUserEmail() {
            return getController().getCredentialsController().getSync().getUser().getEmail();
        }

        /**
         * Each hourly door sample is one byte, and a value above zero marks the hour active. If
         * the buffer is shorter than the requested period count, the whole decode is skipped and
         * the cache is left untouched.
         */
        private void decodeHourlyActivities(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, byte[] buffer, int min, int max) {
            int length = (max - min + 1);

            if (length * 1 > buffer.length) {
                return;
            }

            HistoryDataMultiCache cache = getCache(getUserEmail());

            // The storage returned here is dereferenced by the array getters without a check, so
            // the cache must return an entry for this serial number.
            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());
            HistoryDataActivity[] doorOpenings = getDoorOpeningArray(storage);
            if (doorOpenings != null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);

                ByteBuffer dataBuffer = ByteBuffer.wrap(buffer);
                for (int i = 0; i < length; i++) {
                    // Wraps the period into 1..threshold. With threshold T, period T+1 becomes 1
                    // and T+5 becomes 5, while periods 1..T stay unchanged. Java's % keeps the
                    // sign of a negative operand, so min must already be positive here;
                    // downloadRange shifts non-positive periods before reading.
                    int currentPeriod = ((min + i - 1) % rollOverThreshold) + 1;
                    // Java bytes are signed, so raw values 0x80 to 0xFF read negative and count as
                    // inactive.
                    boolean isActive = dataBuffer.get() > 0;
                    // The timestamp stored is the wall-clock time computed for this period now.
                    // isActivityRecent later compares it with a fresh computation to tell current
                    // slots from stale ones.
                    doorOpenings[currentPeriod - 1] = HistoryDataActivity.createBuilder()
                            .setActive(isActive)
                            .setPeriod(currentPeriod)
                            .setTimestamp(devicePeriod.computeDateTimeForPeriodHourly(getController().getContext(), currentPeriod).getTime())
                            .build();
                }
            }
            // The array is written back even when the decode changed nothing, so after this call
            // the storage always holds a door-opening array.
            saveDoorOpenings(identifier, doorOpenings, cache, storage);
        }

        /**
         * The 16-bit APP_TEMP samples also carry the compressor state. Each sample becomes one
         * activity slot in the 2-minute ring, and the buffer must hold two bytes per period or the
         * decode is skipped.
         */
        private void decode2MinActivities(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, byte[] buffer, int min, int max) {
            int length = (max - min + 1);

            if (length * 2 > buffer.length) {
                return;
            }


            HistoryDataMultiCache cache = getCache(getUserEmail());

            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());
            HistoryDataActivity[] compressorActivities = getCompressorActivityArray(storage);
            if (compressorActivities != null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

                ByteBuffer dataBuffer = ByteBuffer.wrap(buffer);
                // The samples come from the APP_TEMP read and are little-endian, as there.
                dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < length; i++) {
                    int currentPeriod = ((min + i - 1) % rollOverThreshold) + 1;
                    // getShort sign-extends, but that only touches bits above 15, so the flag test
                    // on bit 11 is unaffected.
                    int compressorValue = dataBuffer.getShort();
                    boolean isActive = (compressorValue & COMPRESSOR_ACTIVE_FLAG) > 0;
                    compressorActivities[currentPeriod - 1] = HistoryDataActivity.createBuilder()
                            .setActive(isActive)
                            .setPeriod(currentPeriod)
                            .setTimestamp(devicePeriod.computeDateTimeForPeriod2Min(getController().getContext(), currentPeriod).getTime())
                            .build();
                }
            }
            saveCompressorActivities(identifier, compressorActivities, cache, storage);
        }

        /**
         * One pass decodes every type: the sample size picks one-byte or two-byte reads, and the
         * type picks both the conversion and the storage array written.
         */
        private void decodeTemperatures(HistoryDataCollection.DataType type, NexoIdentifier identifier, NexoDevicePeriod devicePeriod, byte[] buffer, int min, int max) {
            int length = (max - min + 1);
            int sampleSize = getSampleSize(type);

            if (length * sampleSize > buffer.length) {
                return;
            }

            HistoryDataMultiCache cache = getCache(getUserEmail());

            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());
            HistoryDataTemperature[] temperatures = getTemperatureArray(type, storage);
            if (temperatures != null) {
                // All temperature types share the 2-minute roll-over threshold, so their arrays
                // and period numbers line up with the compressor activity array.
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

                ByteBuffer dataBuffer = ByteBuffer.wrap(buffer);
                dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < length; i++) {
                    int currentPeriod = ((min + i - 1) % rollOverThreshold) + 1;
                    // APP_TEMP samples are 16-bit, the others one byte; both are read signed. The
                    // compressor flag is not part of the temperature.
                    float temperature = convertRawTemperature(type, sampleSize == 2 ? dataBuffer.getShort() & ~COMPRESSOR_ACTIVE_FLAG : dataBuffer.get());
                    // Out-of-range readings are still stored, with their value, but flagged
                    // invalid. Charts then draw them as invalid stretches, not points.
                    boolean invalid = isTemperatureOutOfRange(type, temperature);
                    temperatures[currentPeriod - 1] = HistoryDataTemperature.createBuilder()
                            .setTemperature(temperature)
                            .setPeriod(currentPeriod)
                            .setTimestamp(devicePeriod.computeDateTimeForPeriod2Min(getController().getContext(), currentPeriod).getTime())
                            .setInvalid(invalid)
                            .build();
                }
            }
            saveTemperatures(type, identifier, temperatures, cache, storage);
        }

        /**
         * Used when the device refuses a temperature read. Each period in the range gets an
         * invalid 0 reading with a fresh timestamp, so the slot counts as recent and is no longer
         * reported as a gap. This stops startDownload from asking for the same range again.
         */
        private void fillMissingTemperatures(HistoryDataCollection.DataType type, NexoIdentifier identifier, NexoDevicePeriod devicePeriod, int min, int max) {
            int length = (max - min + 1);

            HistoryDataMultiCache cache = getCache(getUserEmail());

            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());
            HistoryDataTemperature[] temperatures = getTemperatureArray(type, storage);
            if (temperatures != null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

                for (int i = 0; i < length; i++) {
                    int currentPeriod = ((min + i - 1) % rollOverThreshold) + 1;
                    temperatures[currentPeriod - 1] = HistoryDataTemperature.createBuilder()
                            .setTemperature(0f)
                            .setPeriod(currentPeriod)
                            .setTimestamp(devicePeriod.computeDateTimeForPeriod2Min(getController().getContext(), currentPeriod).getTime())
                            .setInvalid(true)
                            .build();
                }
            }
            saveTemperatures(type, identifier, temperatures, cache, storage);
        }

        /**
         * Must agree with the device's record width, because decodeTemperatures compares length *
         * size to the buffer length before reading.
         */
        private int getSampleSize(HistoryDataCollection.DataType type) {
            return type == HistoryDataCollection.DataType.APP_TEMP ? 2 : 1;
        }

        /**
         * Further examples: EVAP_TEMP raw 100 gives -30 + 50 = 20, and HT_TEMP raw 51 gives 25.
         * Any other type gives Float.MAX_VALUE, which the range check then marks invalid.
         */
        private float convertRawTemperature(HistoryDataCollection.DataType type, int value) {
            if (type == HistoryDataCollection.DataType.APP_TEMP) {
                // 0.1 degree steps, offset -30
                return -30f + (0.1f * value);
            } else if (type == HistoryDataCollection.DataType.HT_TEMP) {
                // raw value halved (integer division)
                return (value / 2);
            } else if (type == HistoryDataCollection.DataType.EVAP_TEMP) {
                // 0.5 degree steps, offset -30
                return -30f + (0.5f * value);
            }
            return Float.MAX_VALUE;
        }

        private boolean isTemperatureOutOfRange(HistoryDataCollection.DataType type, float value) {
            // HT_TEMP is valid in (0, 125] and the other types in (-30, 125]. An APP_TEMP raw 0
            // converts to exactly -30 and is therefore invalid.
            return type == HistoryDataCollection.DataType.HT_TEMP ? (value <= 0f || value > 125f) : (value <= -30f || value > 125f);
        }

        /**
         * Returns the cached array, or a newly allocated empty one, and saves it back first. After
         * the first call the storage always has an array for this type.
         */
        private HistoryDataTemperature[] loadTemperatures(HistoryDataCollection.DataType type, NexoIdentifier identifier) {
            HistoryDataMultiCache cache = getCache(getUserEmail());
            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());

            HistoryDataTemperature[] temperatures = getTemperatureArray(type, storage);

            saveTemperatures(type, identifier, temperatures, cache, storage);
            return temperatures;
        }

        /**
         * Same load-and-save pattern as loadTemperatures, for the compressor activity ring.
         */
        private HistoryDataActivity[] loadCompressorActivities(NexoIdentifier identifier) {
            HistoryDataMultiCache cache = getCache(getUserEmail());
            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());

            HistoryDataActivity[] compressorActivities = getCompressorActivityArray(storage);

            saveCompressorActivities(identifier, compressorActivities, cache, storage);
            return compressorActivities;
        }

        /**
         * Same pattern for the hourly door ring. It is called again after stale hours are
         * downloaded, so it reflects those reads.
         */
        private HistoryDataActivity[] loadDoorOpenings(NexoIdentifier identifier) {
            HistoryDataMultiCache cache = getCache(getUserEmail());
            HistoryDataStorage storage = (HistoryDataStorage) cache.get(identifier.getSerialNumber());

            HistoryDataActivity[] doorOpenings = getDoorOpeningArray(storage);

            saveDoorOpenings(identifier, doorOpenings, cache, storage);
            return doorOpenings;
        }

        /**
         * A missing array is allocated with one slot per 2-minute period. Null slots mean never
         * downloaded, and the recency checks treat them as missing.
         */
        private HistoryDataTemperature[] getTemperatureArray(HistoryDataCollection.DataType type, HistoryDataStorage storage) {
            HistoryDataTemperature[] temperatures = getStoredTemperatures(type, storage);
            if (temperatures == null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
                temperatures = new HistoryDataTemperature[rollOverThreshold];
            }
            return temperatures;
        }

        private HistoryDataActivity[] getCompressorActivityArray(HistoryDataStorage storage) {
            HistoryDataActivity[] compressorActivities = storage.getCompressorActivity();
            if (compressorActivities == null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
                compressorActivities = new HistoryDataActivity[rollOverThreshold];
            }
            return compressorActivities;
        }

        private HistoryDataActivity[] getDoorOpeningArray(HistoryDataStorage storage) {
            HistoryDataActivity[] doorOpenings = storage.getDoorOpenings();
            if (doorOpenings == null) {
                int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);
                doorOpenings = new HistoryDataActivity[rollOverThreshold];
            }
            return doorOpenings;
        }

        /**
         * Put then flush, keyed by serial number, so each decoded range is persisted before the
         * next BLE read begins.
         */
        private void saveTemperatures(HistoryDataCollection.DataType type, NexoIdentifier identifier, HistoryDataTemperature[] temperatures, HistoryDataMultiCache cache, HistoryDataStorage storage) {
            setStoredTemperatures(type, storage, temperatures);
            cache.put(identifier.getSerialNumber(), storage);
            cache.flush(identifier.getSerialNumber());
        }

        private void saveCompressorActivities(NexoIdentifier identifier, HistoryDataActivity[] compressorActivities, HistoryDataMultiCache cache, HistoryDataStorage storage) {
            storage.setCompressorActivity(compressorActivities);
            cache.put(identifier.getSerialNumber(), storage);
            cache.flush(identifier.getSerialNumber());
        }

        private void saveDoorOpenings(NexoIdentifier identifier, HistoryDataActivity[] doorOpenings, HistoryDataMultiCache cache, HistoryDataStorage storage) {
            storage.setDoorOpenings(doorOpenings);
            cache.put(identifier.getSerialNumber(), storage);
            cache.flush(identifier.getSerialNumber());
        }

        /**
         * HT_TEMP is stored in the condenser temperature array. A type with no array here returns
         * null, and the caller then works on a fresh array that setStoredTemperatures does not
         * keep.
         */
        private HistoryDataTemperature[] getStoredTemperatures(HistoryDataCollection.DataType type, HistoryDataStorage storage) {
            if (type == HistoryDataCollection.DataType.APP_TEMP) {
                return storage.getApplianceTemperatures();
            } else if (type == HistoryDataCollection.DataType.EVAP_TEMP) {
                return storage.getEvaporatorTemperatures();
            } else if (type == HistoryDataCollection.DataType.HT_TEMP) {
                return storage.getCondenserTemperatures();
            }
            return null;
        }

        private void setStoredTemperatures(HistoryDataCollection.DataType type, HistoryDataStorage storage, HistoryDataTemperature[] temperatures) {
            if (type == HistoryDataCollection.DataType.APP_TEMP) {
                storage.setApplianceTemperatures(temperatures);
            } else if (type == HistoryDataCollection.DataType.EVAP_TEMP) {
                storage.setEvaporatorTemperatures(temperatures);
            } else if (type == HistoryDataCollection.DataType.HT_TEMP) {
                storage.setCondenserTemperatures(temperatures);
            }
        }

        /**
         * DUTY_CYCLE is built from compressor activity and every other type from its temperature
         * array. Both paths also collect store opening and closing times from door data.
         */
        private HistoryDataCollection buildCollection(NexoIdentifier identifier, HistoryDataCollection.DataType type, NexoDevicePeriod devicePeriod, int min, int max) throws NexoBleError, RequestError {
            if (type == HistoryDataCollection.DataType.DUTY_CYCLE) {
                return buildDutyCycleCollection(identifier, devicePeriod, min, max);
            } else {
                return buildTemperatureCollection(identifier, type, devicePeriod, min, max);
            }
        }

        private HistoryDataCollection buildDutyCycleCollection(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, int min, int max) throws NexoBleError, RequestError {
            HistoryDataActivity[] compressorActivities = getSync().loadCompressorActivities(identifier);
            if (compressorActivities != null) {
                return buildCollectionFromData(HistoryDataCollection.DataType.DUTY_CYCLE, compressorActivities, identifier, devicePeriod, min, max);
            }
            throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
        }

        private HistoryDataCollection buildTemperatureCollection(NexoIdentifier identifier, HistoryDataCollection.DataType type, NexoDevicePeriod devicePeriod, int min, int max) throws NexoBleError, RequestError {
            HistoryDataTemperature[] temperatures = getSync().loadTemperatures(type, identifier);
            if (temperatures != null) {
                return buildCollectionFromData(type, temperatures, identifier, devicePeriod, min, max);
            }
            throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
        }


        /**
         * min and max are request periods, which may be negative for the previous pass through the
         * ring. With threshold T and a range from -10 to 20, the first append reads slots T-10..T,
         * shifted back to x values -10..0, and the second reads slots 1..20. The records that meet
         * at the 0/1 boundary are then merged. A range that is negative at both ends is read
         * wholly from the top of the ring and shifted.
         */
        private HistoryDataCollection buildCollectionFromData(HistoryDataCollection.DataType type, Object[] data, NexoIdentifier identifier, NexoDevicePeriod devicePeriod, int min, int max) throws NexoBleError {
            int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

            List<HistoryData> historyData = new ArrayList<>();

            List<Float> storeOpenings = new ArrayList<>();
            List<Float> storeClosings = new ArrayList<>();

            // Both the chart records and the opening and closing times are built per segment, with
            // the same shift flag, so their x values share one axis.
            if (min < 0 && max >= 0) {
                appendRecords(devicePeriod, historyData, data, min + rollOverThreshold, rollOverThreshold, true);
                appendRecords(devicePeriod, historyData, data, 1, max, false);
                mergeAdjacentRecords(historyData);

                collectBoundaryTimes(identifier, min + rollOverThreshold, rollOverThreshold, devicePeriod, storeOpenings, storeClosings, true);
                collectBoundaryTimes(identifier, 1, max, devicePeriod, storeOpenings, storeClosings, false);
            } else if (min < 0 && max < 0) {
                appendRecords(devicePeriod, historyData, data, min + rollOverThreshold, max + rollOverThreshold, true);
                collectBoundaryTimes(identifier, min + rollOverThreshold, max + rollOverThreshold, devicePeriod, storeOpenings, storeClosings, true);
            } else {
                appendRecords(devicePeriod, historyData, data, min, max, false);
                collectBoundaryTimes(identifier, min, max, devicePeriod, storeOpenings, storeClosings, false);
            }

            return HistoryDataCollection.createBuilder()
                    .setDataType(type)
                    .setData(historyData)
                    .setDataRange(HistoryDataRange.createBuilder()
                            .setMinPeriod(min)
                            .setMaxPeriod(max)
                            .build())
                    .setStoreOpenings(storeOpenings)
                    .setStoreClosings(storeClosings)
                    .build();
        }

        /**
         * Reads at most about a hundred periods per call: a longer range is cut to min..min+100. A
         * range starting at zero or below is shifted up by T. For example, -40..-10 becomes
         * T-40..T-10, and -5..20 becomes T-5..T+20. The decoders then wrap T+1..T+20 back to slots
         * 1..20.
         */
        private void downloadRange(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, HistoryDataCollection.DataType type, HistoryDataRange range, DeviceTransferProgressProcessor progressProcessor) throws NexoBleError {
            int rollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

            int minPeriod = range.getMinPeriod();
            int maxPeriod = (range.getLength() <= 100) ? (range.getMaxPeriod()) : (minPeriod + 100);

            if (minPeriod <= 0) {
                minPeriod += rollOverThreshold;
                maxPeriod += rollOverThreshold;
            }

            downloadPackets(identifier, devicePeriod, type, progressProcessor, minPeriod, maxPeriod);
        }

        /**
         * Packet progress is only recorded as pending, and the finally block commits it, so
         * progress still moves forward when a read fails. The float progress callback is ignored.
         */
        private void downloadPackets(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, HistoryDataCollection.DataType type, final DeviceTransferProgressProcessor progressProcessor, int minPeriod, int maxPeriod) throws NexoBleError {
            byte[] buffer = null;

            NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
                @Override
                public void onProgress(float value) {
                }

                @Override
                public void onPacketProgress(int value, int count) {
                    progressProcessor.setPendingProgress(value);
                }
            };

            try {
                // DUTY_CYCLE reads APP_TEMP records and keeps only the compressor bit. Its errors
                // are not caught here, so any BLE failure ends the request.
                if (type == HistoryDataCollection.DataType.DUTY_CYCLE) {
                    buffer = getController().getBleManager().getProceduresManager().readAppTempRecords(identifier, minPeriod, maxPeriod, progressCallback);
                    decode2MinActivities(identifier, devicePeriod, buffer, minPeriod, maxPeriod);
                } else {
                    try {
                        if (type == HistoryDataCollection.DataType.APP_TEMP) {
                            buffer = getController().getBleManager().getProceduresManager().readAppTempRecords(identifier, minPeriod, maxPeriod, progressCallback);
                        } else if (type == HistoryDataCollection.DataType.HT_TEMP) {
                            buffer = getController().getBleManager().getProceduresManager().readHtTempRecords(identifier, minPeriod, maxPeriod, progressCallback);
                        } else if (type == HistoryDataCollection.DataType.EVAP_TEMP) {
                            buffer = getController().getBleManager().getProceduresManager().readEvapTempRecords(identifier, minPeriod, maxPeriod, progressCallback);
                        }
                        decodeTemperatures(type, identifier, devicePeriod, buffer, minPeriod, maxPeriod);
                    } catch (NexoBleError e) {
                        // For temperature types, these procedure-level refusals are absorbed by
                        // marking the range invalid, so the download loop can move on. Any other
                        // error type propagates and ends the request with an error.
                        if (e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_ERROR
                                || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED
                                || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM
                                || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE
                                || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE
                                || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_INCORRECT_STATE) {
                            fillMissingTemperatures(type, identifier, devicePeriod, minPeriod, maxPeriod);
                        } else {
                            throw e;
                        }
                    }
                }
            } finally {
                progressProcessor.commitPendingProgress();
            }
        }

        /**
         * Door counts are read one range at a time with no progress callback, and each buffer is
         * decoded as one byte per hour.
         */
        private void downloadRanges(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, List<HistoryDataRange> ranges) throws NexoBleError {
            for (HistoryDataRange range : ranges) {
                byte[] value = getController().getBleManager().getProceduresManager().readDoorCountRecords(identifier, range.getMinPeriod(), range.getMaxPeriod(), null);
                decodeHourlyActivities(identifier, devicePeriod, value, range.getMinPeriod(), range.getMaxPeriod());
            }
        }

        /**
         * Dispatches on the runtime array type. An array of any other type adds no records.
         */
        private void appendRecords(NexoDevicePeriod devicePeriod, List<HistoryData> historyData, Object[] dataObject, int min, int max, boolean sub) {
            if (dataObject instanceof HistoryDataTemperature[]) {
                appendTemperatureRecords(devicePeriod, historyData, (HistoryDataTemperature[]) dataObject, min, max, sub);
            } else if (dataObject instanceof HistoryDataActivity[]) {
                appendActivityRecords(devicePeriod, historyData, (HistoryDataActivity[]) dataObject, min, max, sub);
            }
        }

        /**
         * Compressor slots are grouped into blocks of 30 periods, the same ratio
         * collectBoundaryTimes uses between 2-minute and hourly periods. Only recent slots are
         * counted. A block yields a chart point only when all 30 of its slots are recent, and the
         * value is the percent active. For example, 12 active slots give 40. Runs of consecutive
         * complete blocks become one record each.
         */
        private void appendActivityRecords(NexoDevicePeriod devicePeriod, List<HistoryData> historyData, HistoryDataActivity[] dataArray, int min, int max, boolean sub) {
            // When sub is set, x values and ranges are shifted down by T, so slots from the
            // previous pass plot at zero or below.
            int rollOverThreshold = sub ? getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES) : 0;

            SparseIntArray activeCountArray = new SparseIntArray();
            SparseIntArray totalCountArray = new SparseIntArray();

            for (int i = min; i <= max; i++) {
                if (isActivityRecent(dataArray[i - 1], devicePeriod, false)) {
                    // Periods 1..30 fall in block 1 and 61..90 in block 3: for i = 90, (89 / 30) +
                    // 1 = 3.
                    int block = ((i - 1) / 30) + 1;

                    totalCountArray.put(block, totalCountArray.get(block) + 1);

                    if (dataArray[i - 1].isActive()) {
                        activeCountArray.put(block, activeCountArray.get(block) + 1);
                    }
                }
            }

            int firstBlock = 0;
            List<Entry> entries = null;

            for (int i = 0; i < totalCountArray.size(); i++) {
                int key = totalCountArray.keyAt(i);
                int totalCount = totalCountArray.get(key);
                int activeCount = activeCountArray.get(key);

                // The open run is closed when this block is incomplete or its key does not
                // directly follow the previous key. keyAt(i - 1) is reached only when entries is
                // non-null, which needs i > 0.
                if (entries != null && (totalCount != 30 || totalCountArray.keyAt(i - 1) != (key - 1))) {
                    int startPeriod = (firstBlock - 1) * 30 + 1;
                    // The record spans from the first period of its first block to the last period
                    // of its last block. With firstBlock 3 and two entries, that is 61..120.
                    finishEntryRecord(historyData, entries, startPeriod, entries.size() * 30 + startPeriod - 1, rollOverThreshold);
                    entries = null;
                }

                if (totalCount == 30) {
                    if (entries == null) {
                        entries = new ArrayList<>();
                        firstBlock = key;
                    }
                    // Each point sits at its block's last period, minus the shift; block 3 plots
                    // at 90 - shift.
                    entries.add(new Entry(key * 30 - rollOverThreshold, (float) (activeCount * 100) / totalCount));
                }
            }

            if (entries != null) {
                int startPeriod = (firstBlock - 1) * 30 + 1;
                finishEntryRecord(historyData, entries, startPeriod, entries.size() * 30 + startPeriod - 1, rollOverThreshold);
            }
        }

        /**
         * Each slot is in one of three states. A missing or stale slot closes both open runs and
         * leaves a gap. An invalid slot starts or extends an invalid run and closes the valid run.
         * A valid slot closes the invalid run and adds a point. Ranges are slot periods minus the
         * shift.
         */
        private void appendTemperatureRecords(NexoDevicePeriod devicePeriod, List<HistoryData> historyData, HistoryDataTemperature[] dataArray, int min, int max, boolean sub) {
            int rollOverThreshold = sub ? getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES) : 0;

            Integer invalidPeriodStart = null;

            List<Entry> entries = null;
            int minPeriod = 0;
            for (int i = min; i <= max; i++) {
                if (!isTemperatureRecent(dataArray[i - 1], devicePeriod)) {
                    if (invalidPeriodStart != null) {
                        finishInvalidPeriodRecord(historyData, invalidPeriodStart, i - 1, rollOverThreshold);
                        invalidPeriodStart = null;
                    }
                    if (entries != null) {
                        finishEntryRecord(historyData, entries, minPeriod, i - 1, rollOverThreshold);
                        entries = null;
                    }
                } else if (dataArray[i - 1].getInvalid()) {
                    if (invalidPeriodStart == null) {
                        invalidPeriodStart = i;
                    }
                    if (entries != null) {
                        finishEntryRecord(historyData, entries, minPeriod, i - 1, rollOverThreshold);
                        entries = null;
                    }
                } else {
                    if (invalidPeriodStart != null) {
                        finishInvalidPeriodRecord(historyData, invalidPeriodStart, i - 1, rollOverThreshold);
                        invalidPeriodStart = null;
                    }
                    if (entries == null) {
                        entries = new ArrayList<>();
                        minPeriod = i;
                    }
                    // The stored period equals i here, because decoders always write a period into
                    // slot period - 1.
                    entries.add(new Entry(dataArray[i - 1].getPeriod() - rollOverThreshold, dataArray[i - 1].getTemperature()));
                }
            }

            if (entries != null) {
                finishEntryRecord(historyData, entries, minPeriod, max, rollOverThreshold);
            }
            if (invalidPeriodStart != null) {
                finishInvalidPeriodRecord(historyData, invalidPeriodStart, max, rollOverThreshold);
            }
        }

        /**
         * The list is wrapped as read-only. Callers drop their reference right after, so the
         * record's data does not change later.
         */
        private void finishEntryRecord(List<HistoryData> historyData, List<Entry> entries, int min, int max, int rollOverThreshold) {
            historyData.add(HistoryData.createBuilder()
                    .setData(Collections.unmodifiableList(entries))
                    .setDataRange(HistoryDataRange.createBuilder()
                            .setMinPeriod(min - rollOverThreshold)
                            .setMaxPeriod(max - rollOverThreshold)
                            .build())
                    .setInvalid(false)
                    .build());
        }

        /**
         * Widened by one period on each side so the invalid band reaches the neighbouring valid
         * points. For example, invalid periods 10..12 become a record over 9..13.
         */
        private void finishInvalidPeriodRecord(List<HistoryData> historyData, int invalidPeriodStart, int invalidPeriodEnd, int rollOverThreshold) {
            historyData.add(HistoryData.createBuilder()
                    .setData(new ArrayList<Entry>())
                    .setDataRange(HistoryDataRange.createBuilder()
                            .setMinPeriod(invalidPeriodStart - rollOverThreshold - 1)
                            .setMaxPeriod(invalidPeriodEnd - rollOverThreshold + 1)
                            .build())
                    .setInvalid(true)
                    .build());
        }

        /**
         * Joins records of the same kind that touch: valid ones whose ranges meet, such as ...0
         * and 1..., and invalid ones that meet or overlap. Invalid ones overlap because of their
         * one-period widening; for example, ...1 and 0... overlap. Merge points are collected
         * first and applied from the end, so removals do not shift pending indices. A chain of
         * three touching records therefore collapses into one.
         */
        private void mergeAdjacentRecords(List<HistoryData> historyData) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < historyData.size() - 1; i++) {
                if (historyData.get(i).getInvalid().equals(historyData.get(i + 1).getInvalid())) {
                    int max1 = historyData.get(i).getDataRange().getMaxPeriod();
                    int min2 = historyData.get(i + 1).getDataRange().getMinPeriod();

                    // The overlap test applies only to invalid records; the adjacency test applies
                    // to both kinds.
                    if ((historyData.get(i).getInvalid() && max1 >= min2) || max1 == min2 - 1) {
                        indexes.add(i);
                    }
                }
            }

            for (int i = indexes.size() - 1; i >= 0; i--) {
                HistoryData left = historyData.get(indexes.get(i));
                HistoryData right = historyData.remove(indexes.get(i) + 1);

                List<Entry> mergedData = new ArrayList<>();
                mergedData.addAll(left.getData());
                mergedData.addAll(right.getData());

                historyData.set(indexes.get(i), HistoryData.createBuilder()
                        .setDataRange(HistoryDataRange.createBuilder()
                                .setMinPeriod(left.getDataRange().getMinPeriod())
                                .setMaxPeriod(right.getDataRange().getMaxPeriod())
                                .build())
                        .setData(Collections.unmodifiableList(mergedData))
                        .setInvalid(left.getInvalid())
                        .build());
            }
        }

        /**
         * The 2-minute range is converted to hours with hourlyMin = min / 30 + 1 and hourlyMax =
         * max / 30. For example, 61..300 gives hours 3..10. Stale hours are re-read from the
         * device first, and procedure refusals are ignored. Then, for each calendar day touched,
         * the first active hour becomes an opening and the last active hour a closing. Both are
         * converted back to x values in 2-minute periods.
         */
        private void collectBoundaryTimes(NexoIdentifier identifier, int min, int max, NexoDevicePeriod devicePeriod, List<Float> storeOpenings, List<Float> storeClosings, boolean sub) throws NexoBleError {
            int rollOverThreshold = sub ? getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES) : 0;

            int hourlyMin = (min / 30) + 1;
            int hourlyMax = max / 30;

            // Ranges shorter than two hours produce no opening or closing times.
            if (hourlyMin >= hourlyMax) {
                return;
            }

            List<HistoryDataRange> staleRanges = findStaleRanges(identifier, devicePeriod, hourlyMin, hourlyMax);
            if (staleRanges.size() > 0) {
                try {
                    downloadRanges(identifier, devicePeriod, staleRanges);
                } catch (NexoBleError e) {
                    if (e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_ERROR
                            || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED
                            || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM
                            || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE
                            || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE
                            || e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_INCORRECT_STATE) {
                        // do nothing
                    } else {
                        throw e;
                    }
                }
            }

            // Reloaded after the door downloads so the search below sees the new hourly slots.
            final HistoryDataActivity[] dataArray = loadDoorOpenings(identifier);

            Date minDate = devicePeriod.computeDateTimeForPeriodHourly(getController().getContext(), hourlyMin);
            Date maxDate = devicePeriod.computeDateTimeForPeriodHourly(getController().getContext(), hourlyMax);

            // toDays truncates, so when the end's time of day is earlier the loop covers one extra
            // day. From 10:00 on day 1 to 09:00 on day 3 is 47 hours, so dayDiff is 1, yet three
            // days are touched (i = 0..2). Otherwise dayDiff already reaches the last day and is
            // reduced by one.
            long dayDiff = TimeUnit.MILLISECONDS.toDays(maxDate.getTime() - minDate.getTime());
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(maxDate);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(minDate);
            startCalendar.add(Calendar.DATE, (int) dayDiff);
            if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
                    && startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                dayDiff--;
            }

            Calendar calendar = Calendar.getInstance();
            // The first day records no opening and the last day no closing, because only part of
            // those days lies inside the range. When neither search finds an hour, the sentinels
            // stay in place and nothing is added. A day with an opening at or after its closing is
            // skipped.
            for (int i = 0; i <= dayDiff + 1; i++) {
                calendar.setTime(minDate);
                calendar.add(Calendar.DATE, i);
                final Date date = calendar.getTime();

                int firstOpening = Integer.MIN_VALUE;
                if (i > 0) {
                    firstOpening = findFirstActiveHour(devicePeriod, dataArray, date, hourlyMax);
                }

                int lastClosing = Integer.MAX_VALUE;
                if (i < dayDiff + 1) {
                    lastClosing = findLastActiveHour(devicePeriod, dataArray, date, hourlyMin);
                }

                if (lastClosing > firstOpening) {
                    if (firstOpening != Integer.MIN_VALUE) {
                        // Hourly index times 30 gives the 2-minute x value. For example, hour 10
                        // becomes 300, minus the shift for a previous-pass segment.
                        storeOpenings.add(firstOpening * 30f - rollOverThreshold);
                    }
                    if (lastClosing != Integer.MAX_VALUE) {
                        storeClosings.add(lastClosing * 30f - rollOverThreshold);
                    }
                }
            }
        }

        /**
         * Starts at the hourly period computed for midnight of the date and scans 24 hours
         * forward, never past limit. It returns the first recent active hour, or
         * Integer.MIN_VALUE. Indices into dataArray are used without wrapping.
         */
        private int findFirstActiveHour(NexoDevicePeriod devicePeriod, HistoryDataActivity[] dataArray, Date date, int limit) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date minDate = calendar.getTime();
            int min = devicePeriod.computeHourlyPeriodForDateTime(getController().getContext(), minDate);

            int max = min + 24;
            for (int i = min; i < max && i <= limit; i++) {
                if (isActivityRecent(dataArray[i - 1], devicePeriod, true) && dataArray[i - 1].isActive()) {
                    return i;
                }
            }
            return Integer.MIN_VALUE;
        }

        /**
         * Takes the hourly period computed for 23:59:59.999 of the date and scans down from one
         * below it through 24 below it, never under limit. It returns the first recent active hour
         * found, or Integer.MAX_VALUE.
         */
        private int findLastActiveHour(NexoDevicePeriod devicePeriod, HistoryDataActivity[] dataArray, Date date, int limit) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);

            Date maxDate = calendar.getTime();
            int max = devicePeriod.computeHourlyPeriodForDateTime(getController().getContext(), maxDate);

            int min = max - 24;
            for (int i = max - 1; i >= min && i >= limit; i--) {
                if (isActivityRecent(dataArray[i - 1], devicePeriod, true) && dataArray[i - 1].isActive()) {
                    return i;
                }
            }
            return Integer.MAX_VALUE;
        }

        /**
         * Collects runs of hourly slots that are missing or stale. A run's range ends at the first
         * recent slot after it, so each download also re-reads that one slot. For example, stale
         * hours 5..7 followed by a recent 8 give 5..8. A run still open at the end closes at max.
         */
        private List<HistoryDataRange> findStaleRanges(NexoIdentifier identifier, NexoDevicePeriod devicePeriod, int min, int max) {
            List<HistoryDataRange> result = new ArrayList<>();

            int stalePeriodStart = Integer.MIN_VALUE;

            final HistoryDataActivity[] dataArray = loadDoorOpenings(identifier);

            if (dataArray != null) {
                for (int i = min; i <= max; i++) {
                    if (!isActivityRecent(dataArray[i - 1], devicePeriod, true)) {
                        if (stalePeriodStart == Integer.MIN_VALUE) {
                            stalePeriodStart = i;
                        }
                        continue;
                    }
                    if (stalePeriodStart != Integer.MIN_VALUE) {
                        result.add(HistoryDataRange.createBuilder()
                                .setMinPeriod(stalePeriodStart)
                                .setMaxPeriod(i)
                                .build());
                        stalePeriodStart = Integer.MIN_VALUE;
                    }
                }
            }

            if (stalePeriodStart != Integer.MIN_VALUE) {
                result.add(HistoryDataRange.createBuilder()
                        .setMinPeriod(stalePeriodStart)
                        .setMaxPeriod(max)
                        .build());
            }

            return result;
        }


        /**
         * Records are walked in order, and a gap opens wherever a record starts after the end of
         * the previous one. Gap ranges share their end periods with the neighbouring records, so a
         * record starting exactly at gapStart creates no gap.
         */
        private List<HistoryDataRange> findGapRanges(HistoryDataCollection.DataType type, List<HistoryData> data, int min, int max) {
            List<HistoryDataRange> result = new ArrayList<>();

            int gapStart = min;
            if (type == HistoryDataCollection.DataType.DUTY_CYCLE) {
                // For DUTY_CYCLE the start is rounded up to a block start, because only complete
                // 30-period blocks produce records; for example, min 45 becomes 61. Math.floor on
                // a float rounds negatives down, whereas integer division would round them toward
                // zero: min -45 gives -29 this way but 1 with integer division.
                gapStart = (int) ((Math.floor((min - 1) / 30f) + 1) * 30 + 1);
            }

            for (HistoryData entry : data) {
                if (entry.getDataRange().getMinPeriod() > gapStart) {
                    result.add(HistoryDataRange.createBuilder()
                            .setMinPeriod(gapStart)
                            .setMaxPeriod(entry.getDataRange().getMinPeriod())
                            .build());
                }
                gapStart = entry.getDataRange().getMaxPeriod();
            }

            if (type == HistoryDataCollection.DataType.DUTY_CYCLE) {
                // The end is rounded down to a block end for the same reason; for example, max 100
                // becomes 90.
                max = (int) (Math.floor((max - 1) / 30f) * 30);
            }

            if (gapStart < max) {
                result.add(HistoryDataRange.createBuilder()
                        .setMinPeriod(gapStart)
                        .setMaxPeriod(max)
                        .build());
            }

            return result;
        }

        private boolean isTemperatureRecent(HistoryDataTemperature temperature, NexoDevicePeriod devicePeriod) {
            // A slot is current only when it exists and its stored timestamp is within 600000 ms
            // (ten minutes) of the time computed now for its period. Any other slot counts as
            // missing, so findGapRanges reports it and the loop downloads it again.
            return temperature != null && Math.abs(temperature.getTimestamp() - devicePeriod.computeDateTimeForPeriod2Min(getController().getContext(), temperature.getPeriod()).getTime()) < 1000 * 60 * 10;
        }

        /**
         * Same ten-minute test for activity slots. The hourly flag picks whether the hourly or the
         * 2-minute clock computes the expected time, and it must match the ring the slot came
         * from.
         */
        private boolean isActivityRecent(HistoryDataActivity activity, NexoDevicePeriod devicePeriod, boolean hourly) {
            boolean result = false;
            if (activity != null) {
                long activityTimestamp = hourly ? devicePeriod.computeDateTimeForPeriodHourly(getController().getContext(), activity.getPeriod()).getTime() : devicePeriod.computeDateTimeForPeriod2Min(getController().getContext(), activity.getPeriod()).getTime();
                result = Math.abs(activity.getTimestamp() - activityTimestamp) < 1000 * 60 * 10;
            }
            return result;
        }
    }
}
