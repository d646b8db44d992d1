/*
 * Groups empty request types that only fix BasicRequest's three type arguments, one each for
 * sharing a barcode image, saving an audit file to disk and sharing an audit file.
 */
package com.brivibex.elstat.oem.request;

import android.net.Uri;

import com.brivibex.elstat.request.BasicRequest;

import java.io.File;

public final class Requests
{
    public static class ShareBarcodeImageRequest extends BasicRequest<Uri, String, Void>
    {

    }

    public static class SaveAuditFileOnDiskRequest extends BasicRequest<File, Void, Void>
    {

    }

    public static class ShareAuditFileRequest extends BasicRequest<Uri, Void, Void>
    {

    }


}
