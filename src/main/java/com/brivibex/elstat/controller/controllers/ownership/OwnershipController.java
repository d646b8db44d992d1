/*
 * Reads and updates a customer-ownership table in an SQLite database shipped in the app's assets,
 * and builds a default commissioning config for a device. The constructor picks the database file
 * name from an asset folder. Each query or update in the inner sync object opens that file by
 * name, does its work and closes it. An empty name turns queries into false or UNKNOWN answers and
 * updates into no-ops. Rows are matched by the device serial number in nexo_id, and boolean
 * ownership answers are cached per device tag.
 */
package com.brivibex.elstat.controller.controllers.ownership;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.ownership.database.OwnershipDatabaseHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.commissioning.RetailerConfig;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.device.TargetTag;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class OwnershipController extends BasicController
{
    /**
     * Stays empty when no asset name contains the configured prefix or the folder cannot be
     * listed; the sync methods test it before touching any database.
     */
    private String                  databaseName = "";
    /**
     * An inner-class instance, so its methods read this controller's databaseName and context.
     */
    private OwnershipControllerSync sync;

    /**
     * The result of getOwnershipInfo; assetId is filled only for OWNERSHIP_CONFIRMED, and
     * customerId is the id that was asked about, not the stored one.
     */
    public static class OwnershipInfo
    {
        public enum Status
        {
            OWNERSHIP_CONFIRMED,
            OWNERSHIP_DENIED,
            OWNERSHIP_UNKNOWN
        }

        private final Status status;
        private final String assetId;
        private final int    customerId;

        public OwnershipInfo(Status status, int customerId, String assetId)
        {
            this.status     = status;
            this.customerId = customerId;
            this.assetId    = assetId;
        }

        public Status getStatus()
        {
            return status;
        }

        public String getAssetId()
        {
            return assetId;
        }
    }

    public OwnershipController(Controller controller)
    {
        super(controller);

        // Runs in the constructor, so databaseName is settled before the sync object can be used.
        loadDatabaseName();

        sync = new OwnershipControllerSync();
    }

    private void loadDatabaseName()
    {
        try
        {
            // Takes the first listed asset whose name contains the prefix string resource; later
            // matches are ignored.
            String[] folderAssets = getController().getContext().getAssets().list(getController().getContext().getString(R.string.CUSTOMER_OWNERSHIP_ASSETS_PATH));
            if (folderAssets != null && folderAssets.length > 0)
            {
                for (String asset : folderAssets)
                {
                    if (asset.contains(getController().getContext().getString(R.string.CUSTOMER_OWNERSHIP_DATABASE_PREFIX)))
                    {
                        databaseName = asset;
                        break;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // On a listing failure the exception goes to Crashlytics and databaseName stays empty.
            Crashlytics.logException(e);
        }
    }

    public OwnershipControllerSync getSync()
    {
        return sync;
    }

    public class OwnershipControllerSync
    {
        private boolean            initialized;
        /**
         * Keyed by the TargetTag built from the device and the customer id, so each pair is cached
         * separately; only isCustomerOwner fills it, and setOwnership leaves existing entries
         * unchanged.
         */
        private Map<TargetTag, Boolean> ownershipCache = new HashMap<TargetTag, Boolean>();

        /**
         * Runs its body once per sync object; the flag is set even when there is no database name,
         * so later calls return at once.
         */
        public synchronized void initializeDatabase()
        {
            if (!initialized)
            {
                if (!TextUtils.isEmpty(databaseName))
                {
                    final SQLiteDatabase db;
                    final OwnershipDatabaseHelper helper;

                    helper = new OwnershipDatabaseHelper(getController().getContext(), databaseName);
                    // Only opens a writable database through the helper; neither the helper nor
                    // the handle is kept after this block.
                    db = helper.getWritableDatabase();
                }

                initialized = true;
            }
        }

        /**
         * Copies the asset database into place, then closes the passed helper and releases SQLite
         * memory; if the copy throws, the error is printed, the helper stays open and "" is
         * returned.
         */
        public String prepareDatabaseFile(OwnershipDatabaseHelper helper)
        {

            String databasePath = "";
            try
            {
                databasePath = copyDatabaseFromAssets();
                helper.close();
                SQLiteDatabase.releaseMemory();
            }
            catch (NumberFormatException | IOException e)
            {
                e.printStackTrace();
            }
            return databasePath;
        }

        private String copyDatabaseFromAssets() throws IOException
        {
            // Without a name there is nothing to copy. The exception makes prepareDatabaseFile return
            // "".
            if (TextUtils.isEmpty(databaseName))
                throw new IOException();
            // The target folder is the parent of the path Android assigns to a database with this
            // name.
            final File dbFolder = getController().getContext().getDatabasePath(databaseName).getParentFile();
            // Creates the folder when it is missing, before it is listed.
            if (!dbFolder.exists())
                dbFolder.mkdir();

            File[] allFiles = dbFolder.listFiles();

            // A file that already has exactly this name is reused without copying, so an asset
            // under the same name is copied only once.
            if (allFiles.length != 0)
            {
                for (File file : allFiles)
                {
                    if (file.getName().equals(databaseName))
                    {
                        return file.getAbsolutePath();
                    }
                }
            }

            // Otherwise older ownership database files in that folder are removed before copying
            // (the log database beside them stays).
            for (File file : allFiles)
                if (file.getName().contains(getController().getContext().getString(R.string.CUSTOMER_OWNERSHIP_DATABASE_PREFIX)))
                    file.delete();

            // The same folder resource as in loadDatabaseName, joined with the file name, gives
            // the asset path to open.
            final String assetsName = new File(getController().getContext().getString(R.string.CUSTOMER_OWNERSHIP_ASSETS_PATH), databaseName).getPath();
            final InputStream inputStream = getController().getContext().getAssets().open(assetsName);
            final File file = writeStreamToFile(dbFolder, databaseName, inputStream);

            return file.getAbsolutePath();
        }

        /**
         * Reads the whole stream into memory, writes it over any file of that name, then closes
         * the stream passed in.
         */
        private File writeStreamToFile(File directory, String filename, InputStream inputStream) throws IOException
        {
            File file = new File(directory, filename);
            file.createNewFile();
            byte[] bytes = ByteStreams.toByteArray(inputStream);
            Files.write(bytes, file);
            inputStream.close();
            return file;
        }

        public synchronized boolean isCustomerOwner(int customerId, NexoIdentifier nexoIdentifier)
        {
            // The cache key is built by the identifier from the customer id as text.
            TargetTag targetTag = nexoIdentifier.getTag(String.valueOf(customerId));

            // checking ownership cache
            if (ownershipCache.containsKey(targetTag))
                return ownershipCache.get(targetTag);

            // start querying database only when we do not know ownership state

            String tableName = "ownership";
            String[] tableColumns = new String[]{
                    "nexo_id",
                    "customer_id"
            };

            String whereClause = "nexo_id = ?";
            String[] whereArgs = new String[]{
                    nexoIdentifier.getSerialNumber()
            };

            // Without a database name the answer is false and nothing is cached.
            if (!TextUtils.isEmpty(databaseName))
            {
                // Each call opens its own helper and database; the finally block closes the cursor
                // and the database even when reading throws.
                OwnershipDatabaseHelper helper = new OwnershipDatabaseHelper(getController().getContext(), databaseName);
                SQLiteDatabase db = helper.getReadableDatabase();
                final Cursor cursor = db.query(tableName, tableColumns, whereClause, whereArgs, null, null, null);
                try
                {
                    // -1 stands for no matching row, so the result is false for any customerId
                    // other than -1.
                    int customerIdOwned = -1;

                    // if query result contains something, argument 0 is requested Nexo Id
                    // we will take customer id from column 1
                    if (cursor.moveToFirst())
                        customerIdOwned = cursor.getInt(cursor.getColumnIndexOrThrow("customer_id"));

                    // caching ownership state for faster access in future
                    ownershipCache.put(targetTag, customerIdOwned == customerId);

                    return customerIdOwned == customerId;
                }
                finally
                {
                    cursor.close();
                    db.close();
                }
            }

            return false;
        }

        /**
         * Unlike isCustomerOwner, this method neither reads nor fills the cache, so every call
         * queries the table.
         */
        public synchronized OwnershipInfo getOwnershipInfo(int customerId, NexoIdentifier nexoIdentifier)
        {
            String tableName = "ownership";
            String[] tableColumns = new String[]{
                    "nexo_id",
                    "asset_id",
                    "customer_id"
            };

            String whereClause = "nexo_id = ?";
            String[] whereArgs = new String[]{
                    nexoIdentifier.getSerialNumber()
            };

            if (!TextUtils.isEmpty(databaseName))
            {
                OwnershipDatabaseHelper helper = new OwnershipDatabaseHelper(getController().getContext(), databaseName);
                SQLiteDatabase db = helper.getReadableDatabase();

                final Cursor cursor = db.query(tableName, tableColumns, whereClause, whereArgs, null, null, null);
                try
                {
                    String assetNumber = null;
                    int customerIdOwned = -1;

                    // if query result contains something, argument 0 is requested Nexo Id
                    // we will take assetNumber from column 1, customerId from column 2

                    if (cursor.moveToFirst())
                    {
                        customerIdOwned = cursor.getInt(cursor.getColumnIndexOrThrow("customer_id"));
                        assetNumber = cursor.getString(cursor.getColumnIndexOrThrow("asset_id"));
                    }

                    // The status depends on asset_id, not on the row alone: a row whose asset_id
                    // is null gives OWNERSHIP_UNKNOWN even when customer_id matches.
                    if (assetNumber != null)
                    {
                        // Example: stored customer 7 with asset "A1" gives CONFIRMED for 7, and
                        // DENIED with no asset id for any other customer.
                        if (customerId == customerIdOwned)
                            return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_CONFIRMED, customerId, assetNumber);
                        else
                            return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_DENIED, customerId, null);
                    }
                    else
                        return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_UNKNOWN, customerId, null);
                }
                finally
                {
                    cursor.close();
                    db.close();
                }
            }
            else
                return new OwnershipInfo(OwnershipInfo.Status.OWNERSHIP_UNKNOWN, customerId, null);
        }

        /**
         * Updates asset_id and customer_id on rows whose nexo_id equals the serial number; no row
         * is inserted when none matches, and the ownership cache is not changed.
         */
        public synchronized void setOwnership(int customerId, NexoIdentifier nexoIdentifier, String assetId)
        {
            String tableName = "ownership";

            ContentValues cv = new ContentValues();
            cv.put("asset_id", assetId);
            cv.put("customer_id", customerId);

            String whereClause = "nexo_id = ?";
            String[] whereArgs = new String[]{
                    nexoIdentifier.getSerialNumber()
            };

            if (!TextUtils.isEmpty(databaseName))
            {
                OwnershipDatabaseHelper helper = new OwnershipDatabaseHelper(getController().getContext(), databaseName);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.update(tableName, cv, whereClause, whereArgs);
                db.close();
            }
        }
    }

    /**
     * Builds a config for the device and asset without touching the database; -1, 0, null and ""
     * fill the remaining fields.
     */
    public CommissioningConfig createCommissioningConfig(NexoIdentifier nexoIdentifier, String assetId)
    {
        final CommissioningConfig commissioningConfig = new CommissioningConfig();
        commissioningConfig.setPeriodTimeUTC(new Date());
        // The offset is in minutes, taken from the default time zone at the config's timestamp: an
        // offset of 7200000 ms gives 120.
        commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

        commissioningConfig.setNexoController(new NexoController());
        commissioningConfig.getNexoController().setNexoIdentifier(nexoIdentifier);

        commissioningConfig.setCooler(new CoolerConfig());
        commissioningConfig.getCooler().setCustomerAssetId(assetId);
        commissioningConfig.getCooler().setModelId(-1);
        commissioningConfig.getCooler().setCoolerOtherModelName(null);
        commissioningConfig.getCooler().setSerial(null);

        commissioningConfig.getCooler().setChannelId(-1);
        commissioningConfig.getCooler().setIsLocatedNextToCompetitorCooler(null);
        commissioningConfig.getCooler().setIsLocatedNextToOtherCooler(null);
        commissioningConfig.getCooler().setPositionId(-1);
        commissioningConfig.getCooler().setShelfCount(0);

        commissioningConfig.setRetailer(new RetailerConfig());
        commissioningConfig.getRetailer().setCompetitorCoolerCount(0);
        commissioningConfig.getRetailer().setOtherCoolerCount(0);
        commissioningConfig.getRetailer().setHasCompetitorCoolers(null);
        commissioningConfig.getRetailer().setHasOtherCoolers(null);
        commissioningConfig.getRetailer().setName("");

        return commissioningConfig;
    }
}
