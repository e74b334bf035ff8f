/*
 * Captures the application Context when Android creates this ContentProvider and exposes it
 * statically through the companion's context property. Every data operation does nothing: query,
 * getType and insert return null, and delete and update return -1.
 */
package io.evbenor.webrtc

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class ApplicationContextHolder : ContentProvider() {

    /**
     * Returning true tells Android the provider loaded successfully.
     */
    override fun onCreate(): Boolean {
        // Must run before context is read.
        appContext = requireNotNull(context)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = -1
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ) = -1

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context

        /**
         * Reading this before onCreate has run throws, because appContext is lateinit.
         */
        val context: Context
            get() = appContext
    }
}
