/*
 * Compresses one file into a new zip archive that holds a single entry named after the file. The
 * archive goes in the given folder, or in a subfolder created under it when subFolderName is
 * non-empty. Any IOException becomes a RequestError of type FILE_NOT_FOUND.
 */
package com.brivibex.elstat.utils;

import com.brivibex.elstat.request.RequestError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static File zipFile(String filePath, String zipName, File folder, String subFolderName) throws RequestError {
        try {
            File fileToZip = new File(filePath);
            if(subFolderName != null && !subFolderName.isEmpty()) {
                File subFolder = new File(folder, subFolderName);
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // zip output fails and ends in the catch.
                subFolder.mkdirs();
                folder = subFolder;
            }
            File zip = new File(folder, zipName);
            // Try-with-resources closes both streams, and closing the zip stream writes the
            // archive's directory.
            try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zip));
                 FileInputStream fileInput = new FileInputStream(fileToZip)) {
                ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                zipOut.putNextEntry(zipEntry);

                byte[] buffer = new byte[1024];
                int len;

                // read returns -1 only at end of file, so a zero-length read just writes nothing
                // and the loop continues.
                while ((len = fileInput.read(buffer)) >= 0) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
            }

            return zip;
        } catch (IOException e) {
            throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
        }
    }
}
