/*
 * Shares and exports config tool data as files: cached barcode bitmaps become PNGs offered through
 * a content Uri, finished cycle records become a semicolon-separated audit file, and an existing
 * file can be copied to the app's Downloads folder. Each public request method creates a typed
 * request, returns its id at once and does the work on the controller's config request executor,
 * calling send with no result, then sendQueued with the produced Uri or File, or sendError. The
 * file work lives in the inner sync class, whose methods throw RequestError for missing storage,
 * failed directory creation or I/O errors. Bitmaps are handed in beforehand through storeBitmap
 * and looked up by the returned UUID.
 */
package com.brivibex.elstat.oem.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;

import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.DateFormatter;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.model.ConfigurationCycleRecord;
import com.brivibex.elstat.oem.request.Requests;
import com.brivibex.elstat.oem.utils.CalendarUtil;
import com.brivibex.elstat.request.RequestError;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ShareConfigToolDataController extends BasicController {
    /**
     * Entries stay here until removeBitmap is called with their key.
     */
    private HashMap<UUID, Bitmap> cachedBitmaps;
    private ShareConfigToolDataControllerSync sync;

    public ShareConfigToolDataController(Controller controller) {
        super(controller);

        cachedBitmaps = Maps.newHashMap();
        sync = new ShareConfigToolDataControllerSync();
    }

    public ShareConfigToolDataControllerSync getSync() {
        return sync;
    }

    /**
     * The random UUID is the handle the caller later passes to shareBarcodeImage and removeBitmap.
     */
    public UUID storeBitmap(Bitmap bitmap) {
        UUID uuid = UUID.randomUUID();
        cachedBitmaps.put(uuid, bitmap);

        return uuid;
    }

    public void removeBitmap(UUID barcodeId) {
        cachedBitmaps.remove(barcodeId);
    }

    /**
     * Returns the request id right away; the outcome is delivered later through send, sendQueued
     * or sendError for that request.
     */
    public int shareBarcodeImage(final String fileName, final UUID barcodeId) {
        final Requests.ShareBarcodeImageRequest request = getController().getRequestManager().createRequest(Requests.ShareBarcodeImageRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request, null);

                // The lookup happens on the executor, so a bitmap removed before this runs yields
                // NOT_FOUND.
                Bitmap bitmap = cachedBitmaps.get(barcodeId);
                if (bitmap != null) {
                    try {
                        // The content Uri is passed together with the image/png MIME type.
                        sendQueued(request, getSync().shareBitmap(fileName, bitmap), "image/png");
                    } catch (RequestError exception) {
                        sendError(request, exception);
                    }
                } else {
                    sendError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND));
                }
            }
        });

        return request.getRequestId();
    }

    public int shareAuditFile() {
        final Requests.ShareAuditFileRequest request = getController().getRequestManager().createRequest(Requests.ShareAuditFileRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request, null);

                try {
                    sendQueued(request, getSync().exportAuditFile());
                } catch (RequestError exception) {
                    sendError(request, exception);
                }
            }
        });

        return request.getRequestId();
    }

    public class ShareConfigToolDataControllerSync {
        /**
         * Writes the bitmap as name.png in the shared cache folder, replacing any earlier file of
         * that name, and returns a content Uri for it.
         */
        private Uri shareBitmap(String fileName, Bitmap bitmap) throws RequestError {
            File file = getSharedFile(getController().getContext(), fileName + ".png");

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality value here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                throw new RequestError(RequestError.RequestErrorType.INVALID_DATA);
            }

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            return FileProvider.getUriForFile(getController().getContext(), "com.brivibex.elstat.live.oem.sharedfileprovider", file);
        }

        @SuppressLint("DefaultLocale")
        private Uri exportAuditFile() throws RequestError {
            // The cutoff is AUDIT_FILE_LIMIT_DAYS days before now, the count taken from an integer
            // resource.
            List<ConfigurationCycleRecord> records = getController().getConfigToolManager().getCycleRecordsSince(CalendarUtil.getDateBefore(Calendar.DAY_OF_MONTH, getResources().getInteger(R.integer.AUDIT_FILE_LIMIT_DAYS)));

            // A null list is treated as no data; an empty list still produces a file holding only
            // the header row.
            if (records == null) {
                throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
            }

            StringBuilder resultSb = new StringBuilder();

            // headers
            resultSb.append("Nexo ID").append(";");
            resultSb.append("Name of OEM").append(";");
            resultSb.append("User Name").append(";");
            resultSb.append("Cooler/fridge").append(";");
            resultSb.append("Nexo Controller").append(";");
            resultSb.append("Nexo Product Type").append(";");
            resultSb.append("Nexo Controller f/w version").append(";");
            resultSb.append("Nexo Parameter File").append(";");
            resultSb.append("Nexo Configuration File").append(";");
            resultSb.append("Customer ID").append(";");
            resultSb.append("Customer Name").append(";");
            resultSb.append("Fridge ID").append(";");
            resultSb.append("Asset Tag ID").append(";");
            resultSb.append("Compressor ID").append(";");
            resultSb.append("Date and Timestamp").append(";");
            resultSb.append("Duration [seconds]").append(";");
            resultSb.append("Pass or Fail").append(";");
            resultSb.append('\n');

            StringBuilder timeSb = new StringBuilder();

            // content rows
            for (final ConfigurationCycleRecord r : records) {
                // Unfinished cycles are left out of the file.
                if (r.getFinishTime() == null) {
                    continue;
                }

                resultSb.append(r.getNexoIdentifier() != null ? r.getNexoIdentifier().getSerialNumber() : null).append(";");
                resultSb.append(r.getUserLogin()).append(";");
                resultSb.append(r.getUserName()).append(";");
                resultSb.append(r.getMetadataId()).append(";");
                resultSb.append(r.getNexoIdentifier() != null ? r.getNexoIdentifier().getSerialNumber() : null).append(";");
                resultSb.append(r.getNexoIdentifier() != null ? r.getNexoIdentifier().getNexoType() : null).append(";");
                resultSb.append(r.getFirmwareVersion()).append(";");
                resultSb.append(r.getParametersId()).append(";");
                resultSb.append(r.getMetadataId()).append(";");
                // The customer id is zero-padded to three digits: 7 becomes 007, while 1234 stays
                // 1234.
                resultSb.append(String.format("%03d", r.getCustomerId())).append(";");
                resultSb.append(r.getCompany()).append(";");
                resultSb.append(r.getFridgeId()).append(";");
                resultSb.append(r.getAssetId()).append(";");
                resultSb.append(r.getCompressorId()).append(";");

                resultSb.append(DateFormatter.dateTimeFormat.format(r.getStartTime())).append(";");
                // Finish time is already known non-null here, so only a missing start time leaves
                // the duration empty through the single separator.
                if (r.getStartTime() == null || r.getFinishTime() == null) {
                    resultSb.append(';');
                } else {
                    // Duration is whole seconds rendered by formatElapsedTime, e.g. 125000 ms
                    // gives 125 s and prints 02:05; timeSb is the recycle buffer reused for every
                    // row.
                    resultSb.append(DateUtils.formatElapsedTime(
                            timeSb,
                            (r.getFinishTime().getTime() - r.getStartTime().getTime()) / 1000
                    )).append(";");
                }

                resultSb.append(r.isSuccess() ? "Pass" : "Fail").append(";");
                resultSb.append('\n');
            }

            File externalCacheDir = getController().getContext().getExternalCacheDir();
            if (externalCacheDir == null || !externalCacheDir.exists()) {
                throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
            }

            // The folder is named after the current time, so each export gets its own folder.
            File exportDir = new File(externalCacheDir, DateFormatter.compactDateTimeFormat.format(new Date()));

            // mkdir returns false if the folder already exists, so a second export with the same
            // timestamp fails with NOT_FOUND.
            if (!exportDir.mkdir()) {
                throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
            }

            File exportFile = new File(exportDir, getResources().getString(R.string.AUDIT_FILE_NAME));

            try {
                // The writer encodes with the platform default charset.
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportFile)));

                try {
                    bufferedWriter.write(resultSb.toString());

                    bufferedWriter.flush();
                } finally {
                    // Closing in finally releases the file even when write or flush throws; that
                    // IOException still becomes INVALID_DATA.
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                throw new RequestError(RequestError.RequestErrorType.INVALID_DATA);
            }

            // Unlike shareBitmap, this returns a plain file Uri rather than a FileProvider content
            // Uri.
            return Uri.parse("file://" + exportFile.getAbsolutePath());
        }

        private File getSharedFile(Context context, String name) throws RequestError {
            File cacheDir = context.getExternalCacheDir();

            if (cacheDir == null || !cacheDir.exists()) {
                throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
            }

            File sharedDir = new File(cacheDir, "shared");
            // mkdir returns false when the folder already exists, so the exists check keeps reuse
            // of the folder from counting as an error.
            if (!sharedDir.mkdir() && !sharedDir.exists()) {
                throw new RequestError(RequestError.RequestErrorType.NOT_FOUND);
            }

            return new File(sharedDir, name);
        }

        /**
         * Copies the file at sourcePath into the app-specific external Downloads folder under the
         * same name and returns the copy.
         */
        public File copyToDownloads(String sourcePath) throws RequestError {
            try {
                File sourceFile = new File(sourcePath);
                File downloads = getController().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (downloads == null) {
                    throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
                }
                //noinspection ResultOfMethodCallIgnored
                downloads.mkdirs();
                File result = new File(downloads, sourceFile.getName());
                // Guava's copy overwrites an existing file of that name.
                Files.copy(sourceFile, result);
                // Asks the media scanner to index the copy; no completion callback is used.
                MediaScannerConnection.scanFile(getController().getContext(), new String[]{result.toString()}, null, null);
                return result;
            } catch (IOException e) {
                // Any I/O failure, including a missing source file, is reported as FILE_NOT_FOUND.
                throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
            }
        }
    }

    /**
     * Follows the same request pattern as the share methods, with the saved File as the queued
     * result.
     */
    public int saveAuditFileOnDisk(final String filePath) {
        final Requests.SaveAuditFileOnDiskRequest request = getController().getRequestManager().createRequest(Requests.SaveAuditFileOnDiskRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request, null);

                try {
                    sendQueued(request, getSync().copyToDownloads(filePath));
                } catch (RequestError exception) {
                    sendError(request, exception);
                }
            }
        });

        return request.getRequestId();
    }
}
