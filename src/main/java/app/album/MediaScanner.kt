/*
 * Asks the system media scanner to index one file. The constructor stores the file and opens a
 * connection. The scan is requested only from onMediaScannerConnected, and onScanCompleted
 * disconnects once the scanner reports back.
 */
package app.album

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

class MediaScanner : MediaScannerConnection.MediaScannerConnectionClient {


    private var connection: MediaScannerConnection? = null
    private var file: File? = null

    constructor(context: Context, f: File){
        connectAndScan(context, f)
    }

    fun connectAndScan(context: Context, file: File) {


        this.file = file
        connection = MediaScannerConnection(context, this@MediaScanner)
        connection!!.connect()

    }



    override fun onMediaScannerConnected() {
        connection!!.scanFile(file!!.absolutePath, null);
    }

    override fun onScanCompleted(path: String, uri: Uri?) {

        connection!!.disconnect();
    }


}
