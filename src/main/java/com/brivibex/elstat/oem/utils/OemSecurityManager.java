/*
 * Checks a user key against a check file in the app's private storage directory. writeCheckFile
 * encrypts a fixed text with the key set by setUserKey. isUserKeyValid compares a candidate
 * against the cached key when one is set; otherwise it decrypts the file with the candidate and
 * compares the result with that text. deleteCheckFile removes the file and clears the cached key.
 * One instance is created lazily by getInstance, and the key is held in a static field, so every
 * caller shares it.
 */
package com.brivibex.elstat.oem.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.utils.EncryptionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class OemSecurityManager
{
    // Content written encrypted with the user key into the check file; decrypting it back verifies the key.
    private static String CHECK_CONTENT = "NexoOEMTools";
    private static OemSecurityManager instance;
    /**
     * Stays set for the life of the process until setUserKey or deleteCheckFile changes it, and it
     * decides which path isUserKeyValid takes.
     */
    private static String userKey;

    private OemSecurityManager()
    {
    }

    public static OemSecurityManager getInstance()
    {
        if ( instance == null )
        {
            instance = new OemSecurityManager();
        }
        return instance;
    }

    public void deleteCheckFile( Context context )
    {
        // All four file methods build the same path, from the root folder name and the check file
        // name resources, so changing the location means changing it in each of them.
        File rootDir = context.getDir( context.getString( R.string.STORAGE_ROOT_FOLDER ), Context.MODE_PRIVATE );
        String checkFileName = context.getString( R.string.STORAGE_PREFERENCE_CHECK_FILENAME );
        File dataFile = new File( rootDir, checkFileName );

        if ( dataFile.exists() )
        {
            dataFile.delete();
        }
        // With the cached key cleared and the file gone, isUserKeyValid returns false for every
        // key until a key is set again.
        userKey = null;
    }

    public void setUserKey( String key )
    {
        userKey = key;
    }

    public void writeCheckFile( Context context )
    {
        File rootDir = context.getDir( context.getString( R.string.STORAGE_ROOT_FOLDER ), Context.MODE_PRIVATE );
        String checkFileName = context.getString( R.string.STORAGE_PREFERENCE_CHECK_FILENAME );
        File dataFile = new File( rootDir, checkFileName );

        try
        {
            // createNewFile does nothing if the file already exists, and the stream opened without
            // append truncates the file, so each call replaces the old content.
            dataFile.createNewFile();
            FileOutputStream fos = new FileOutputStream( dataFile, false );
            // Encrypts with the key cached by setUserKey, so that call has to come first.
            OutputStream outputStream = EncryptionUtils.encryptStream( fos, userKey );
            outputStream.write( CHECK_CONTENT.getBytes() );
            outputStream.flush();
            outputStream.close();
        }
        catch ( IOException e )
        {
            // An IOException is only printed, and the method returns normally either way, so the
            // caller cannot tell whether the write succeeded.
            e.printStackTrace();
        }
    }

    public boolean isUserKeyValid( Context context, String key )
    {
        // With a cached key the file is not read at all, and the comparison ignores case: a cached
        // "abc" accepts "ABC".
        if ( !TextUtils.isEmpty( userKey ) )
        {
            return userKey.equalsIgnoreCase( key );
        }
        else
        {
            File rootDir = context.getDir( context.getString( R.string.STORAGE_ROOT_FOLDER ), Context.MODE_PRIVATE );
            String checkFileName = context.getString( R.string.STORAGE_PREFERENCE_CHECK_FILENAME );
            File dataFile = new File( rootDir, checkFileName );
            if ( dataFile.exists() )
            {
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream( dataFile );
                    // The candidate key, not the cached one, decrypts the file. If reading throws
                    // an IOException, the catch closes the file stream and the method falls
                    // through to false.
                    InputStream inputStream = EncryptionUtils.decryptStream( fis, key, false );
                    InputStreamReader inputStreamReader = new InputStreamReader( inputStream );
                    BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so the one-line text written by
                    // writeCheckFile comes back unchanged for the comparison.
                    while ( ( line = bufferedReader.readLine() ) != null )
                    {
                        sb.append( line );
                    }
                    bufferedReader.close();
                    Log.d( OemSecurityManager.class.getSimpleName(), "userKey decrypt" );
                    // Ignores case, the same as the cached-key path. A successful check does not
                    // cache the key; callers use setUserKey for that.
                    boolean b = sb.toString().equalsIgnoreCase( CHECK_CONTENT );
                    return b;
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                    if ( fis != null )
                    {
                        try
                        {
                            fis.close();
                        }
                        catch ( IOException closeException )
                        {
                            closeException.printStackTrace();
                        }
                    }
                }
            }
            // Also reached when no check file exists, so without a cached key and a file every key
            // is rejected.
            return false;
        }
    }

    /**
     * Tests only whether the file exists; it does not check whether it can be decrypted or which
     * key wrote it.
     */
    public boolean hasCheckFile( Context context )
    {
        File rootDir = context.getDir( context.getString( R.string.STORAGE_ROOT_FOLDER ), Context.MODE_PRIVATE );
        String checkFileName = context.getString( R.string.STORAGE_PREFERENCE_CHECK_FILENAME );
        File dataFile = new File( rootDir, checkFileName );
        return dataFile.exists();
    }
}
